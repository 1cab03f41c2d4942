// Stand-in for the Google Mobile Ads consent SDK: its consent form is served from Google and
// cannot be reached from these machines. show() offers the choices in a plain dialog, stores the
// one taken through ConsentInformation and reports it through onConsentFormClosed.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() { };
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /** Nothing to fetch: reports onConsentFormLoaded, posted on the main looper. */
    public void load() {
        // Always reports onConsentFormLoaded and never onConsentFormError, unlike the real SDK,
        // whose load fetches the form over the network and can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    /** Positive button: personalised ads; negative button: non-personalised ads. */
    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setMessage("This app is free thanks to ads. May our partners use your data to show ads "
                        + "that fit you, or do you prefer ads that are less relevant?"
                        + (privacyUrl != null ? "\n\nPrivacy policy: " + privacyUrl : ""))
                .setCancelable(false);
        if (personalizedOption) {
            dialog.setPositiveButton("Yes, personalised ads", choice(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedOption) {
            dialog.setNegativeButton("No, non-personalised ads", choice(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        listener.onConsentFormOpened();
    }

    private DialogInterface.OnClickListener choice(final ConsentStatus status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ConsentInformation.getInstance(context).setConsentStatus(status);
                // The ad-free flag is always FALSE here, unlike the real form, which can report
                // TRUE when built with an ad-free option.
                listener.onConsentFormClosed(status, Boolean.FALSE);
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption = false;
        private boolean nonPersonalizedOption = false;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
