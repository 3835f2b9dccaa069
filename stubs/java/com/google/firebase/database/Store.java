// Stand-in for the Firebase Realtime Database SDK: the in-memory tree shared by the whole process.
// Not an SDK class: the package-private engine behind FirebaseDatabase, DatabaseReference, Query
// and DataSnapshot. Nodes are TreeMaps in Firebase key order, leaves are String, Long, Double or
// Boolean. A write copies the maps along its path, so a published node never changes and a
// snapshot can keep it as it is. Listener callbacks are posted to the Android main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Store {

    static final int VALUE = 0;
    static final int SINGLE = 1;
    static final int CHILD = 2;

    /** Keys that are 32-bit integers come first, by number; then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIntKey(a);
        Integer ib = asIntKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /** orderByValue: null, false, true, numbers, strings, then nodes; ties by key. */
    private static final Comparator<Map.Entry<String, Object>> VALUE_ORDER = (a, b) -> {
        int c = compareValues(a.getValue(), b.getValue());
        return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
    };

    private static final Object LOCK = new Object();
    private static Object root;
    private static final TreeMap<String, Object> INFO = new TreeMap<>(KEY_ORDER);
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Map<String, Object> onDisconnectWrites = new LinkedHashMap<>();

    static {
        // The connection flag is fixed at true here, while the SDK's .info/connected follows the
        // real connection state and can turn false.
        INFO.put("connected", Boolean.TRUE);
    }

    private Store() {
    }

    /** One listener on one path, with the view it was last told about. */
    private static final class Registration {
        final Query query;
        final int kind;
        final Object listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, int kind, Object listener) {
            this.query = query;
            this.kind = kind;
            this.listener = listener;
        }
    }

    // ---------------------------------------------------------------- paths

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) out.add(segment);
        }
        return out;
    }

    static List<String> join(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        out.addAll(split(path));
        return out;
    }

    static String lastKey(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private static Integer asIntKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }

    // ---------------------------------------------------------------- reading

    private static Object read(List<String> path) {
        Object node = root;
        int start = 0;
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = INFO;
            start = 1;
        }
        for (int i = start; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** What a query sees: the node, or its children in the query's order, cut to its limit. */
    private static Object view(Query query) {
        Object node = read(query.path);
        if (!(node instanceof Map) || (!query.byValue && query.limit < 0)) return node;
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (query.byValue) entries.sort(VALUE_ORDER);
        if (query.limit >= 0 && entries.size() > query.limit) entries = entries.subList(0, query.limit);
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- writing

    static void write(List<String> path, Object value) {
        Object normalized = normalize(value, System.currentTimeMillis());
        synchronized (LOCK) {
            if (!path.isEmpty() && path.get(0).equals(".info")) return;
            root = put(root, path, 0, normalized);
            List<Runnable> events = new ArrayList<>();
            for (Registration reg : new ArrayList<>(registrations)) {
                if (reg.kind != SINGLE) collectChanges(reg, events);
            }
            for (Runnable event : events) post(event);
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(children(node));
        String key = path.get(i);
        Object child = put(copy.get(key), path, i + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /**
     * The write is only kept in onDisconnectWrites and nothing here ever applies it, whereas the
     * SDK performs it on the server when the client disconnects.
     */
    static void recordOnDisconnect(List<String> path, Object value) {
        synchronized (LOCK) {
            onDisconnectWrites.put(String.join("/", path), value);
        }
    }

    /** Turns what the app writes into the stored form (numbers as Long when whole). */
    private static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) v;
            // TIMESTAMP is filled from the device clock at the moment of the write here, while the
            // SDK has the server put in its own time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now; // ServerValue.TIMESTAMP
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) out.put(String.valueOf(e.getKey()), child);
            }
        } else if (v instanceof Collection || v.getClass().isArray() || v instanceof Character) {
            // A List is rejected here, whereas the SDK stores it as children keyed 0, 1, 2 and so
            // on.
            throw new DatabaseException("Type not supported by this stand-in: " + v.getClass().getName());
        } else {
            // A plain object: its public instance fields, by name.
            for (Field f : v.getClass().getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                try {
                    Object child = normalize(f.get(v), now);
                    if (child != null) out.put(f.getName(), child);
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Cannot read field " + f.getName(), e);
                }
            }
        }
        return out.isEmpty() ? null : out;
    }

    // ---------------------------------------------------------------- listeners

    static void listen(Query query, int kind, Object listener) {
        synchronized (LOCK) {
            Registration reg = new Registration(query, kind, listener);
            reg.last = view(query);
            registrations.add(reg);
            final Object current = reg.last;
            if (kind == CHILD) {
                String previous = null;
                for (Map.Entry<String, Object> e : children(current).entrySet()) {
                    final DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
                    final String prev = previous;
                    post(() -> {
                        if (reg.active) ((ChildEventListener) listener).onChildAdded(child, prev);
                    });
                    previous = e.getKey();
                }
            } else {
                final DataSnapshot snapshot = new DataSnapshot(lastKey(query.path), current);
                post(() -> {
                    if (!reg.active) return;
                    if (kind == SINGLE) {
                        synchronized (LOCK) {
                            reg.active = false;
                            registrations.remove(reg);
                        }
                    }
                    ((ValueEventListener) listener).onDataChange(snapshot);
                });
            }
        }
    }

    static void unlisten(List<String> path, Object listener) {
        synchronized (LOCK) {
            for (Registration reg : new ArrayList<>(registrations)) {
                if (reg.listener == listener && reg.query.path.equals(path)) {
                    reg.active = false;
                    registrations.remove(reg);
                }
            }
        }
    }

    private static void collectChanges(Registration reg, List<Runnable> events) {
        Object now = view(reg.query);
        Object before = reg.last;
        if (Objects.equals(before, now)) return;
        reg.last = now;
        if (reg.kind == VALUE) {
            DataSnapshot snapshot = new DataSnapshot(lastKey(reg.query.path), now);
            ValueEventListener l = (ValueEventListener) reg.listener;
            events.add(() -> {
                if (reg.active) l.onDataChange(snapshot);
            });
            return;
        }
        ChildEventListener l = (ChildEventListener) reg.listener;
        Map<String, Object> oldChildren = children(before);
        Map<String, Object> newChildren = children(now);
        for (Map.Entry<String, Object> e : oldChildren.entrySet()) {
            if (!newChildren.containsKey(e.getKey())) {
                DataSnapshot gone = new DataSnapshot(e.getKey(), e.getValue());
                events.add(() -> {
                    if (reg.active) l.onChildRemoved(gone);
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : newChildren.entrySet()) {
            DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
            String prev = previous;
            if (!oldChildren.containsKey(e.getKey())) {
                events.add(() -> {
                    if (reg.active) l.onChildAdded(child, prev);
                });
            } else if (!Objects.equals(oldChildren.get(e.getKey()), e.getValue())) {
                events.add(() -> {
                    if (reg.active) l.onChildChanged(child, prev);
                });
            }
            previous = e.getKey();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void reset() {
        synchronized (LOCK) {
            root = null;
            for (Registration reg : registrations) reg.active = false;
            registrations.clear();
            onDisconnectWrites.clear();
        }
    }

    // ---------------------------------------------------------------- converting for the app

    /** A copy the app may change: nodes become LinkedHashMaps (keeping their order). */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children(node).entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        if (type == Object.class) return toPlain(node);
        if (type == String.class) {
            if (node instanceof String) return node;
        } else if (type == Boolean.class || type == boolean.class) {
            if (node instanceof Boolean) return node;
        } else if (type == Long.class || type == long.class) {
            if (node instanceof Number) return ((Number) node).longValue();
        } else if (type == Integer.class || type == int.class) {
            if (node instanceof Number) return ((Number) node).intValue();
        } else if (node instanceof Map) {
            return toObject(children(node), type);
        }
        // Double is not among the handled types, so asking for Double.class throws here, unlike
        // the SDK, which converts a stored number to Double.
        throw new DatabaseException("Failed to convert a value of type "
                + node.getClass().getName() + " to " + type.getName());
    }

    /** A plain object made with its no-arg constructor, its public fields filled by name. */
    private static Object toObject(Map<String, Object> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object out = constructor.newInstance();
            // Only public fields are filled here, while the SDK also fills an object through its
            // public setters.
            for (Field f : type.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)) continue;
                Object child = node.get(f.getName());
                if (child == null) continue;
                f.setAccessible(true);
                f.set(out, convert(child, f.getType()));
            }
            return out;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " has no no-arg constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot fill " + type.getName(), e);
        }
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
