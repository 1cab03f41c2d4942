// Stand-in for Google Mobile Ads (AdMob): no ad network can be reached from these machines.
package com.google.android.gms.ads;

public class AdSize {
    /** Full width, height chosen by the network (-1 and -2 as in the real SDK). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
