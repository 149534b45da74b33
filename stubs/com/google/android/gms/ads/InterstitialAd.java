package com.google.android.gms.ads;

/** Stand-in for Google's interstitial ad: none ever loads, so there is nothing to show. */
public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
