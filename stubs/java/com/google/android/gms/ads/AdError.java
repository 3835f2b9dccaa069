// Stand-in for the Google Mobile Ads SDK: AdError. The stand-in ads never fail, so none is made;
// the type is here for the app's onAdFailedToShowFullScreenContent methods.
package com.google.android.gms.ads;

public class AdError {

    AdError() {
    }
}
