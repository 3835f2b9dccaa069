/*
 * Process-wide registry of Firebase ValueEventListeners attached under "status/<path>". It keeps
 * the listener objects so they can be detached later, one path at a time or all at once. The same
 * objects passed to addValueEventListener are passed back to removeEventListener.
 */
package com.syrelix.angelgmedina.zanga;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerManagerfb {
    private static ListenerManagerfb instance;
    /**
     * Key is the child path under "status"; a path can hold several listeners, in the order they
     * were added.
     */
    private final Map<String, List<ValueEventListener>> listenersMap;

    private ListenerManagerfb() {
        listenersMap = new HashMap<>();
    }

    /**
     * synchronized lazy creation gives one instance even if two threads make the first call at the
     * same time.
     */
    public static synchronized ListenerManagerfb getInstance() {
        if (instance == null) {
            instance = new ListenerManagerfb();
        }
        return instance;
    }

    public void addListener(String path, ValueEventListener listener) {
        // The listener is attached before it is stored. Adding the same listener twice to a path
        // stores it twice, and removeListeners then removes it twice.
        FirebaseDatabase.getInstance().getReference("status").child(path).addValueEventListener(listener);
        if (!listenersMap.containsKey(path)) {
            listenersMap.put(path, new ArrayList<ValueEventListener>());
        }
        listenersMap.get(path).add(listener);
    }

    /**
     * An unknown path does nothing; a known one is detached and then dropped from the map.
     */
    public void removeListeners(String path) {
        if (listenersMap.containsKey(path)) {
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("status").child(path);
            for (ValueEventListener listener : listenersMap.get(path)) {
                ref.removeEventListener(listener);
            }
            listenersMap.remove(path);
        }
    }

    public void clearAllListeners_old() {
        // Walks a copy of the keys, because removeListeners removes each one from the map.
        for (String path : new ArrayList<>(listenersMap.keySet())) {
            removeListeners(path);
        }
    }

    /**
     * iterator.remove deletes each entry while walking the map; calling listenersMap.remove inside
     * a for-each over the map would throw ConcurrentModificationException.
     */
    public void clearAllListeners() {
        Iterator<Map.Entry<String, List<ValueEventListener>>> iterator = listenersMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ValueEventListener>> entry = iterator.next();
            String path = entry.getKey();
            List<ValueEventListener> listeners = entry.getValue();
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("status").child(path);
            for (ValueEventListener listener : listeners) {
                ref.removeEventListener(listener);
            }
            iterator.remove();
        }
    }

}
