// Stand-in for Google Mobile Ads (AdMob): no ad network can be reached from these machines.
// The callbacks the app overrides; every load here ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
