// Stand-in for the Firebase Realtime Database SDK: FirebaseDatabase, the entry point to one
// in-memory database shared by the whole process (see Store).
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /** path is '/'-separated from the root, e.g. "mesa_61" or ".info/connected". */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Store.split(path));
    }

    /** For tests: empties the database, drops every listener and every recorded onDisconnect write. */
    public static void reset() {
        Store.reset();
    }
}
