// Stand-in for the Firebase Realtime Database SDK: OnDisconnect. The in-memory database never
// loses its connection, so the write is only recorded.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class OnDisconnect {

    private final List<String> path;

    OnDisconnect(List<String> path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        Store.recordOnDisconnect(path, value);
        return Tasks.forResult(null);
    }
}
