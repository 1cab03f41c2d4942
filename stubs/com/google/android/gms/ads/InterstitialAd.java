// Stand-in for Google Mobile Ads (AdMob): no ad network can be reached from these machines.
// Every loadAd ends in onAdFailedToLoad, posted on the main looper, so isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener is read when the failure is delivered, so it may be set after loadAd. */
    public void loadAd(AdRequest adRequest) {
        Log.w("InterstitialAd", "loadAd " + adUnitId + ": no ad network here");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
        Log.w("InterstitialAd", "show " + adUnitId + ": not loaded");
    }
}
