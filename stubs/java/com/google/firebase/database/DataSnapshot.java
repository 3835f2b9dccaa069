// Stand-in for the Firebase Realtime Database SDK: DataSnapshot, an unchanging copy of one node
// of the in-memory database (or of a query's view of it).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** path is '/'-separated; a missing child gives a snapshot that does not exist. */
    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String segment : Store.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            childKey = segment;
        }
        return new DataSnapshot(childKey, node);
    }

    /** String, Long, Double, Boolean, a Map of these, or null. */
    public Object getValue() {
        return Store.toPlain(value);
    }

    /** The value as the given type; a class is made with its no-arg constructor and its public fields filled. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Store.convert(value, valueType);
    }

    /** The children in key order (or in the query's order). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
