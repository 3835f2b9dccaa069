// Stand-in for the Google Mobile Ads SDK: OnPaidEventListener (never called by the stand-in ads).
package com.google.android.gms.ads;

public interface OnPaidEventListener {

    void onPaidEvent(AdValue adValue);
}
