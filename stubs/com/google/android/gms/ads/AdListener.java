package com.google.android.gms.ads;

/** Stand-in for the ad SDK's listener: there is no ad network here, so nothing calls it. */
public interface AdListener {
    void onAdLoaded();
    void onAdFailedToLoad(int errorCode);
    void onAdOpened();
    void onAdLeftApplication();
    void onAdClosed();
}
