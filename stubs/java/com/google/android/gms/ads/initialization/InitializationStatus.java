// Stand-in for the Google Mobile Ads SDK: InitializationStatus. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
