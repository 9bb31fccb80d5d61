// Stand-in for the Google Mobile Ads SDK: only what the app calls; it contacts no ad service.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
