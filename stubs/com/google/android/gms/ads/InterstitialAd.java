package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad SDK's interstitial: there is no ad network here, so it never loads. */
public class InterstitialAd {
    public InterstitialAd(Context context) {}
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) {}
    public void loadAd(AdRequest request) {}
    /**
     * Always false here, unlike the SDK, where it's true once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }
    public void show() {}
}
