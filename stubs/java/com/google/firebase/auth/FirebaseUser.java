// Stand-in for the Firebase Auth SDK: FirebaseUser, the signed-in account (kept in memory).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String email;
    private String displayName;

    FirebaseUser(String email) {
        this.email = email;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }
}
