// Stand-in for the Firebase Auth SDK: AuthResult, the result of a successful sign-in. The app only
// checks that the Task succeeded, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
