// Stand-in for the Google Mobile Ads SDK: LoadAdError. The stand-in ads always load, so none is
// made; the type is here for the app's onAdFailedToLoad methods.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    LoadAdError() {
    }
}
