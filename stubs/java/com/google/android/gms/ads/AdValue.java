// Stand-in for the Google Mobile Ads SDK: AdValue. The stand-in ads earn nothing, so no paid event
// is raised and none is made; the type is here for the app's OnPaidEventListener.
package com.google.android.gms.ads;

public class AdValue {

    private AdValue() {
    }
}
