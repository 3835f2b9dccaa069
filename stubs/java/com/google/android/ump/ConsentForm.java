// Stand-in for the UMP consent SDK: ConsentForm, here only for its dismissal listener (the app
// passes lambdas of this type to UserMessagingPlatform).
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed without an error. */
        void onConsentFormDismissed(FormError formError);
    }
}
