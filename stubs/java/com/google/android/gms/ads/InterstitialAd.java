// Stand-in for the Google Mobile Ads interstitial: "loads" at once and shows nothing; counts the shows it was asked for.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static int shows;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shows++;
        loaded = false;
        listener.onAdOpened();
        // Closed at once, not on user dismissal.
        listener.onAdClosed();
    }
}
