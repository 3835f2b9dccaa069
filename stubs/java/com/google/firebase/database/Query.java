// Stand-in for the Firebase Realtime Database SDK: Query, a view of the children of one path,
// in key order or by value, optionally cut to the first n, with its listeners.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final boolean byValue;
    final int limit;

    Query(List<String> path, boolean byValue, int limit) {
        this.path = path;
        this.byValue = byValue;
        this.limit = limit;
    }

    public Query orderByValue() {
        return new Query(path, true, limit);
    }

    public Query orderByKey() {
        return new Query(path, false, limit);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer");
        return new Query(path, byValue, limit);
    }

    /** Called at once with the current value, then on every change of this view. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, Store.VALUE, listener);
        return listener;
    }

    /** Called once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listen(this, Store.SINGLE, listener);
    }

    /** onChildAdded for each current child, then added / changed / removed on every change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(this, Store.CHILD, listener);
        return listener;
    }

    /** Removes the listener from this path, whatever ordering or limit it was added with. */
    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.unlisten(path, listener);
    }
}
