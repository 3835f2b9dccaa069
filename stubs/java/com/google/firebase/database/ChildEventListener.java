// Stand-in for the Firebase Realtime Database SDK: ChildEventListener. previousChildName is the
// key of the child before this one in order (null for the first). onChildMoved is never called:
// the app listens for children only in key order, where a child cannot move.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
