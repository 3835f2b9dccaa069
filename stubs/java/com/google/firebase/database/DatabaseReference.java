// Stand-in for the Firebase Realtime Database SDK: DatabaseReference, one path of the in-memory
// database, to read (as a Query), write or remove.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, false, -1);
    }

    /** path is '/'-separated and relative to this reference. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(Store.join(this.path, path));
    }

    /**
     * Strings, Booleans, numbers (whole ones are kept as Long), Maps, ServerValue.TIMESTAMP and
     * plain objects (by their public fields). null removes the node.
     */
    public Task<Void> setValue(Object value) {
        Store.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        Store.write(path, null);
        return Tasks.forResult(null);
    }

    public void removeValue(CompletionListener listener) {
        Store.write(path, null);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }
}
