/*
 * Keeps one interstitial ad preloaded, shows it at most once per interval, and runs a deferred
 * fragment transaction when the ad opens. Loading alternates between two ad units: a failure on
 * the first unit tries the second, and a failure on the second retries the first after a delay
 * while retriesLeft stays positive; any successful load restores that budget. Callers may register
 * a fragment with setPending and a popup with setPopup before calling showInterstitial, and when
 * the ad opens clearPending adds the fragment through MainActivity and dismisses the popup. Every
 * load, failure, open and show attempt is logged as an analytics event carrying the shared store
 * parameter.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class InterstitialManager {
    private InterstitialAd interstitial;
    private MainActivity mainActivity;
    private PopupWindow popup;
    /**
     * With 2: the second unit fails, retriesLeft drops to 1 and the first unit is retried after
     * 4000 ms; if the second unit fails again the count reaches 0 and no retry is scheduled.
     */
    private int maxRetries = 2;
    private int retryDelayMs = 4000;
    private int retriesLeft;
    private Bundle eventParams;
    private StageFragment pendingFragment;
    /**
     * These three are boxed so null can mark that no transaction is pending; clearPending nulls
     * them all.
     */
    private Integer pendingAnimIn;
    private Integer pendingAnimOut;
    private Boolean pendingAddToBackStack;
    /**
     * Starting at 0 lets the first showInterstitial call pass the interval check.
     */
    private long lastShownTime = 0l;
    /**
     * Three minutes, which is 180000 ms.
     */
    private int minShowIntervalMs = 3 * 60 * 1000;

    public InterstitialManager(Activity activity, boolean nonPersonalizedAds) {
        mainActivity = (MainActivity) activity;
        eventParams = new Bundle();
        eventParams.putString("Store","Google Play");
        resetRetries();
        // The budget is set before the first load so a failure chain starts with the full retry
        // count.
        loadFirstInterstitial();
    }

    private void loadFirstInterstitial() {
        interstitial = null;
        interstitial = new InterstitialAd(mainActivity);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // listener for ad actions
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A success restores the budget so a later failure chain again gets maxRetries
                // attempts.
                resetRetries();
                mainActivity.analytics.logEvent("Load_InGame_Interstitial_1F", eventParams );
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Cloning keeps Error_Code out of the shared eventParams that other events reuse.
                Bundle errorParams = (Bundle) eventParams.clone();
                errorParams.putInt("Error_Code",errorCode);
                mainActivity.analytics.logEvent("Fail2Load_InGame_Interstitial_1F", errorParams );
                loadSecondInterstitial();
            }

            @Override
            public void onAdOpened() {
                // Running the pending transaction on open means the fragment change happens behind
                // the ad.
                clearPending();
                mainActivity.analytics.logEvent("Show_InGame_Interstitial_1F", eventParams );
            }

            // The first unit reloads the same ad object, while the second unit's close handler
            // builds a fresh first-unit ad.
            @Override
            public void onAdClosed() {
                // Load the next ad
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        } );
    }

    private void loadSecondInterstitial() {
        interstitial = null;
        interstitial = new InterstitialAd(mainActivity);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // listener for ad actions
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                resetRetries();
                mainActivity.analytics.logEvent("Load_InGame_Interstitial_2F", eventParams );
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Bundle errorParams = (Bundle) eventParams.clone();
                errorParams.putInt("Error_Code",errorCode);
                mainActivity.analytics.logEvent("Fail2Load_InGame_Interstitial_2F", errorParams );
                // Only failures on the second unit use up the budget, so one round trip through
                // both units costs one retry.
                retriesLeft--;
                if ( retriesLeft > 0 ) {
                    final android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFirstInterstitial();
                        }
                    }, retryDelayMs);
                }
            }

            @Override
            public void onAdOpened() {
                clearPending();
                mainActivity.analytics.logEvent("Show_InGame_Interstitial_2F", eventParams );
            }

            @Override
            public void onAdClosed() {
                // Load the next ad
                loadFirstInterstitial();
            }
        } );
    }

    private void resetRetries() {
        retriesLeft = maxRetries;
    }

    /**
     * The fields are cleared whether or not a fragment was pending, so each setPending is used by
     * at most one ad open.
     */
    private void clearPending() {
        if ( pendingFragment != null ) {
            mainActivity.addFragment(pendingFragment, pendingAnimIn, pendingAnimOut, pendingAddToBackStack);
        }
        pendingFragment = null;
        pendingAnimIn = null;
        pendingAnimOut = null;
        pendingAddToBackStack = null;
        // Close popup after 1/4 second
        if ( popup != null && popup.isShowing() ) {
            final android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        popup.dismiss();
                    }catch ( Exception e ) {}
                    popup = null;
                }
            }, 250);
        } else {
            popup = null ;
        }

    }

    private boolean isShowIntervalElapsed() {
        boolean result = false;
        long timeNow = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict, so exactly 180000 ms after the last show is still too early.
        if (  ( timeNow - lastShownTime ) > minShowIntervalMs ) {
            result = true;
        }
        return result;
    }

    public void setPopup(PopupWindow popup) {
        this.popup = popup;
    }

    public void setPending(StageFragment pendingFragment, int animIn, int animOut, boolean addToBackStack) {
        this.pendingFragment = pendingFragment ;
        this.pendingAnimIn = animIn ;
        this.pendingAnimOut = animOut ;
        this.pendingAddToBackStack = addToBackStack ;
    }

    /**
     * Returns true only when show() was called without throwing; a not-loaded ad, a short interval
     * or an exception all give false.
     */
    boolean showInterstitial() {
        try {
            boolean isShown = false;

            if (isShowIntervalElapsed() && interstitial != null && interstitial.isLoaded()) {
                // The time is stored before show(), so the interval counts from this attempt even
                // if show() throws.
                lastShownTime = Calendar.getInstance().getTimeInMillis();
                interstitial.show();
                mainActivity.analytics.logEvent("Show_InGame_Interstitial", eventParams );
                isShown = true;
            } else {
                // One event covers both an interval that has not passed and an ad that is not
                // loaded.
                mainActivity.analytics.logEvent("NotTime_Show_InGame_Interstitial", eventParams );
            }

            return isShown;
        } catch (Exception e ) {
            mainActivity.analytics.logEvent("Error_Showing_Interstitial_Ads", eventParams );
            return false;
        }
    }


}
