// Stand-in for the Firebase Realtime Database SDK: DatabaseError. The in-memory database never
// fails, so no listener receives one; the type is here for the app's onCancelled methods.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
