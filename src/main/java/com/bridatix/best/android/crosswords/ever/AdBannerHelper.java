/*
 * Shows a banner ad inside a container view and walks a chain of three ad units: the constructor
 * starts with unit 1, a failure on unit 1 or 2 schedules the next unit one second later, and a
 * failure on unit 3 swaps in an AppBrain house banner. Each loadAd call first tears down the
 * previous AdView through clearBanner, so at most one AdView sits in the container at a time. The
 * shared counter noFloorLoadCount carries successful unit 3 loads across calls, and reaching its
 * limit restarts the chain from unit 1 after a delay. Each new Handler binds to the looper of the
 * thread that creates it.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class AdBannerHelper {
    private AdView adView = null;

    private int noFloorLoadCount = 0;
    private final int noFloorAdIndex = 3;
    private final int maxNoFloorLoads = 4;
    private final int floorResetDelayMs = 50000;
    private final int failRetryDelayMs = 1000;

    private Activity activity;
    /**
     * Found by id in the constructor; the cast throws if that view is not a LinearLayout.
     */
    LinearLayout bannerContainer;

    public AdBannerHelper(Activity activity, View v) {
        this.activity = activity;
        bannerContainer = (LinearLayout) v.findViewById(R.id.bannerContainer);
        // Entry point of the fallback chain.
        loadAd( 1 );
    }

    void clearBanner() {
         if ( adView != null ) {
             // Pinning the container to the old banner's height keeps the layout from collapsing
             // while the next ad loads; a height of 0 means the banner was never laid out, so the
             // container size is left alone.
             if ( adView.getHeight() != 0 ) {
                 bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adView.getHeight()));
             }
             // Pause, remove children and destroy release the old ad before the container itself
             // is emptied.
             adView.pause();
             adView.removeAllViews();
             adView.destroy();
             bannerContainer.removeAllViews();
         }
    }

    void loadAd( final int index ) {
        clearBanner();

        Log.w("ITSG_CW", "AdBannerHelper loadAd call = " + index);

        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);

        // Any index other than 1 or 2 maps to the third unit, and retries only pass 2 or 3 here.
        if ( index == 1 ) {
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_1");
        } else if ( index == 2 ) {
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_2");
        } else {
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_3");
        }

        bannerContainer.addView(adView);

        final AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The listener captures index, so each callback knows which unit in the chain it belongs
        // to.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.w("ITSG_CW", "AdBannerHelper onAdLoaded = " + index);
                // Only unit 3 loads are counted; after 4 of them the count restarts at 0 and unit 1
                // is tried again 50 seconds later.
                if ( index == noFloorAdIndex ) {        // "Low" ad loaded - tracking no floor
                    noFloorLoadCount++;
                    Log.w("ITSG_CW", "AdBannerHelper loadedBannersWithNoFloor = " + noFloorLoadCount);
                    if ( noFloorLoadCount >= maxNoFloorLoads ) {
                        Log.w("ITSG_CW", "AdBannerHelper maxLoadedBannersWithNoFloor Reached");
                        noFloorLoadCount = 0;
                        // Example: the fourth unit 3 load makes the count 4, which is at least 4,
                        // so it goes back to 0 and loadAd(1) runs after 50000 ms, clearing the
                        // unit 3 banner then showing.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.w("ITSG_CW", "AdBannerHelper loadedBannersWithNoFloor Reached  loadAd(1)");
                                loadAd(1);
                            }
                        }, floorResetDelayMs );
                    }
               }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.w("ITSG_CW", "AdBannerHelper onAdFailedToLoad = " + index);
                // Example: unit 1 fails, so loadAd(2) runs after 1000 ms; unit 2 fails, so
                // loadAd(3) runs; unit 3 fails and takes the house-ad branch with no further
                // retry.
                if ( index < noFloorAdIndex ) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd( index + 1 );
                        }
                    }, failRetryDelayMs );
                } else {
                    clearBanner();
                    final int[] colors = {0, 1, 3, 4, 10, 13};
                    // Seeding with the current time picks one of the six color values at random
                    // for each house ad.
                    int colorIndex = new Random(System.currentTimeMillis()).nextInt(colors.length);
                    com.appbrain.AppBrainBanner houseAd = new com.appbrain.AppBrainBanner(activity);
                    houseAd.setColors( colors[colorIndex] );
                    houseAd.setButtonTextIndex(1);
                    houseAd.setDesign( 0 );
                    houseAd.setTitleIndex(2);
                    bannerContainer.addView(houseAd);
                    // Only this branch sets the container visible; the AdView path leaves its
                    // visibility unchanged.
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
