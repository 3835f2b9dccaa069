// Stand-in for the Google Mobile Ads SDK: FullScreenContentCallback. The app overrides the ones it
// wants; a stand-in ad's show() calls showed, impression, then dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
