// Stand-in for the Firebase Realtime Database SDK: ServerValue. Written anywhere in a value,
// TIMESTAMP is stored as the current time in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
