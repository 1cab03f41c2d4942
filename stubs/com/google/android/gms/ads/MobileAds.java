// Stand-in for Google Mobile Ads (AdMob): no ad network can be reached from these machines.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.w("MobileAds", "initialize " + applicationCode + ": no ad network here");
    }
}
