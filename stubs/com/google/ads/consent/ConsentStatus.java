// Stand-in for the Google Mobile Ads consent SDK: its consent server cannot be reached from these machines.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
