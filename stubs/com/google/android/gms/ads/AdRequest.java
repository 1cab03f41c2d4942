// Stand-in for Google Mobile Ads (AdMob): no ad network can be reached from these machines.
// A request carries nothing; it only has to be built and handed to loadAd.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error every load reports here: no ad came back. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
