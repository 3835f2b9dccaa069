// Stand-in for the UMP consent SDK: FormError. The stand-in forms never fail, so none is made;
// the type is here for the app's error listeners.
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
