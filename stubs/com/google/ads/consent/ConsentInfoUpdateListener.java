// Stand-in for the Google Mobile Ads consent SDK: its consent server cannot be reached from these machines.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
