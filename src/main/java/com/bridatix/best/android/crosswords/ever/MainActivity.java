/*
 * Runs the app's one screen. On creation it builds the Games sign-in client, starts ads, asks for
 * ad consent, and posts a splash with a random tip. Four seconds later it adds the menu fragment
 * to the stage layout and hides the splash. Stage fragments are then swapped through fragment
 * transactions. Each resume re-measures the screen and tries a silent Google Play Games sign-in.
 * Manual sign-in results arrive through request code 9001, and both paths keep the achievements
 * and players clients and the static playerId in step with the sign-in state. Analytics events
 * record sign-in, consent, rate-prompt and splash outcomes, and most text sizes are fractions of
 * the screen width stored in SettingsManager.
 */
package com.bridatix.best.android.crosswords.ever;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static, so it is shared by every instance. It holds the empty string while signed out and is
     * only filled once the current-player fetch in onConnected succeeds.
     */
    static String playerId = "";
    /**
     * Built in onCreate. It must exist before onResume calls signInSilently, and startSignIn and
     * confirmSignOut also use it.
     */
    private GoogleSignInClient signInClient;
    private PlayersClient playersClient;
    /**
     * Null while disconnected. showAchievements checks it as well as isSignedIn, because a cached
     * account can exist without this client.
     */
    public AchievementsClient achievementsClient;
    FirebaseAnalytics analytics;
    SettingsManager settings;
    InterstitialManager adController;
    /**
     * Stays null until the first showRatePopup call. onBackPressed uses its null-ness to choose
     * between showing the prompt and finishing.
     */
    PopupWindow ratePopup = null;
    ConsentForm consentForm = null;
    InitialMenuFragment mainMenuFragment;
    /**
     * Set only by addFragment, and only when the added fragment's class is exactly
     * CrosswordGameFragment.
     */
    CrosswordGameFragment gameFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 9001 is the request code passed by startSignIn, so only results of the manual sign-in
        // flow are handled here.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // Throws ApiException when the sign-in intent carries a failed or cancelled
                // sign-in, which sends control to the catch branch.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
                Bundle bundle = new Bundle();
                bundle.putString("Screen", "Main_Activity");
                bundle.putString("Store", "Google Play");
                bundle.putString("Result", "Success");
                analytics.logEvent("Play_Games_Manually_SignIn_Try", bundle);
            } catch (ApiException apiException) {
                // The snackbar appears only if the menu or game fragment is visible. The clients
                // are cleared either way.
                showErrorSnackbar(apiException, getString(R.string.signin_other_error));
                onDisconnected();
                Bundle bundle = new Bundle();
                bundle.putString("Screen", "Main_Activity");
                bundle.putString("Store", "Google Play");
                bundle.putString("Result", "Fail");
                analytics.logEvent("Play_Games_Manually_SignIn_Try", bundle);
            }
        }
    }

    private void onDisconnected() {
        Log.d("CW_APP", "onDisconnected()");
        // Only the Games clients and playerId are reset here. isSignedIn reads the cached account,
        // so it can still report true after this runs.
        achievementsClient = null;
        playersClient = null;
        playerId = "";
        // The menu is refreshed only while it is visible, so a hidden menu keeps its old sign-in
        // display.
        if (mainMenuFragment != null && mainMenuFragment.isVisible())
            mainMenuFragment.updateSignInState();
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("CW_APP", "onConnected(): connected to Google APIs");
        // Both clients are bound to the given account, so they must be rebuilt on every new
        // connection.
        achievementsClient = Games.getAchievementsClient
                (this, googleSignInAccount);
        playersClient = Games.getPlayersClient
                (this, googleSignInAccount);
        // The player fetch is asynchronous. Until it completes, playerId keeps whatever value it
        // had before.
        Task<Player> task = playersClient.getCurrentPlayer();
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    Player currentPlayer = task.getResult();
                    playerId = currentPlayer.getPlayerId();
                    // The menu refresh runs after playerId is assigned, so the menu sees the new
                    // id.
                    if (mainMenuFragment != null && mainMenuFragment.isVisible())
                        mainMenuFragment.updateSignInState();
                } else {
                    Exception e = task.getException();
                    showErrorSnackbar(e, getString(R.string.error_fetching_information));
                    // A failed fetch leaves the clients in place but clears the id.
                    playerId = "";
                }
            }
        });
    }

    private void showErrorSnackbar(Exception e, String message) {
        // The snackbar is anchored to the visible fragment's view, with the menu checked before
        // the game. If neither is visible, nothing is shown.
        View rootViewWhereIsVisible = null;
        if (mainMenuFragment != null && mainMenuFragment.isVisible())
            rootViewWhereIsVisible = mainMenuFragment.getView();
        else if (gameFragment != null && gameFragment.isVisible())
            rootViewWhereIsVisible = gameFragment.getView();
        else
            return;

        final Snackbar snackbar = Snackbar.make(rootViewWhereIsVisible, message, Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // The snackbar spans the full stored screen width. Text size is 5.5% of that width; for
        // example, 1080 px gives 59.4 px text.
        layout.setMinimumWidth(SettingsManager.getScreenWidth());
        layout.setBackgroundResource(R.color.colorAccent);

        TextView snackbarTextView = layout.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.055f);
        snackbarTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbarTextView.setTypeface(snackbarTextView.getTypeface(), Typeface.BOLD);

        snackbar.show();
    }

    void shareApp() {
        // The store details link is built from this app's package name and sent as plain text
        // through a chooser titled with the app name.
        String shareURL = "https://market.android.com/details?id=" + getPackageName();

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + shareURL);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));

        Log.w("CW_APP", "SHARE = " + shareURL);
    }

    void dismissPopup(PopupWindow popup) {
        // Null-safe and a no-op when the popup is not showing, so callers can pass ratePopup
        // before it was ever built.
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    /**
     * Detaching and then attaching in one transaction destroys and rebuilds the fragment's view
     * hierarchy. The slide animations play over that rebuild.
     */
    public void reattachFragmentWithSlide(StageFragment fragment) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.from_right_to_center, R.anim.from_center_to_left);
        transaction.detach(fragment);
        transaction.attach(fragment);
        transaction.commit();
    }

    public void removeFragmentWithAnim(StageFragment fragment, int animInID, int animOutID) {

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(animInID, animOutID);
        transaction.remove(fragment);
        // Besides the removal, the top back-stack entry is popped; addFragment pushes such an
        // entry when addToBackStack is true.
        fragmentManager.popBackStack();
        transaction.commit();
    }

    /**
     * Besides removing the fragment, the menu is reset and switched to the puzzle list for the
     * given language and grid codes, so mainMenuFragment must already exist.
     */
    public void closeGameAndShowPuzzleList(StageFragment fragment, int animInID, int animOutID, int language, int gridType) {
        removeFragmentWithAnim(fragment, animInID, animOutID);
        mainMenuFragment.dismissAllPopups();
        // The int codes are converted back to their enum types before the menu shows the list.
        mainMenuFragment.showPuzzleList(SettingsManager.Language.fromCode(language), PuzzleListAdapter.PuzzleItem.GridType.fromCode(gridType));
    }

    void addFragment(StageFragment fragment, int animInID, int animOutID, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(animInID, animOutID);
        // Every stage fragment is added into the same container, main_activity_layout_stage.
        transaction.add(R.id.main_activity_layout_stage, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity state was already saved. That can
        // happen when the four-second splash timer fires after the activity has paused.
        transaction.commitAllowingStateLoss();

        if (fragment.getClass().equals(CrosswordGameFragment.class))
            gameFragment = (CrosswordGameFragment) fragment;
    }

    void openApp(String packageName) {
        // If the package is installed, its launcher intent is started. If that intent is null,
        // nothing happens. If the package is missing, its store page opens instead.
        if (isPackageInstalled(packageName)) {
            Intent i = getPackageManager().getLaunchIntentForPackage(packageName);

            if (i != null)
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.w("CW_APP", e.getMessage());
                }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://market.android.com/details?id=" + packageName));
            startActivity(intent);
        }
    }

    void initAds(boolean nonPersonalizedAds) {
        // Each call creates a new InterstitialManager and replaces adController.
        // nonPersonalizedAds is passed through unchanged.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adController = new InterstitialManager(this, nonPersonalizedAds);
    }

    /**
     * A missing package is reported as false instead of an exception.
     */
    boolean isPackageInstalled(String packageName) {
        PackageManager pm = getBaseContext().getPackageManager();
        try {
            // Only whether the lookup succeeds matters. The returned package info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void startSignIn() {
        // The result comes back to onActivityResult under request code 9001.
        startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    @Override
    public void onBackPressed() {
        // The visible game fragment gets the back press first. When neither fragment is visible,
        // as during the splash, the press is ignored and super is not called.
        if (gameFragment != null && gameFragment.isVisible()) {
            gameFragment.handleBack();
        } else if (mainMenuFragment != null && mainMenuFragment.isVisible()) {
            // The menu may consume the back press itself
            if (mainMenuFragment.handleBackPressed()) {
                return;
            }

            // On the menu, the first unconsumed back press shows the rate prompt. Once ratePopup
            // exists, a later press dismisses it and finishes the activity.
            if (ratePopup == null)
                showRatePopup();
            else {
                dismissPopup(ratePopup);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Uses the default Games sign-in scope. The client built from it serves the silent, manual
        // and sign-out flows.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);

        // analytics is assigned before showSplashWhenReady and requestConsent, because their error
        // paths and callbacks log to it.
        analytics = FirebaseAnalytics.getInstance(this);
        settings = SettingsManager.getInstance(this);

        showSplashWhenReady();
        // Ads start personalized before consent is known. requestConsent may later replace
        // adController according to the user's status.
        loadPersonalizedAds();

        requestConsent();

        ITSGNotification.scheduleNotification(this);
    }

    @Override
    protected void onPause() {
        // Only the visible fragment is paused or cleaned up. When neither is visible, as during
        // the splash, nothing happens.
        if (gameFragment != null && gameFragment.isVisible())
            gameFragment.pauseGame();
        else if (mainMenuFragment != null && mainMenuFragment.isVisible())
            mainMenuFragment.cleanup();

        super.onPause();
        Log.w("CW_APP", "OnPAuse");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen size is re-measured on every resume, so sizes derived from SettingsManager
        // follow changes in the layout.
        updateScreenSize();

        // A silent sign-in runs on every resume, including the first one right after onCreate.
        signInSilently();
    }

    public void showAchievements() {
        // When not signed in, or signed in with no client after a failed silent sign-in, the
        // client fields are cleared instead of opening the achievements screen.
        if (isSignedIn() && achievementsClient != null) {
            achievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Code 5001 is not handled in onActivityResult, so the achievements
                            // screen's result is ignored.
                            startActivityForResult(intent, 5001);
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            showErrorSnackbar(e, getString(R.string.achievements_exception));
                        }
                    });
        } else
            onDisconnected();
    }

    public void signInSilently() {
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        // The listener is tied to this activity, so the Tasks library drops it when the activity
        // stops.
        task.addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    // Games pop-ups, such as achievement unlock notices, are drawn over the stage
                    // layout.
                    Games.getGamesClient(MainActivity.this, task.getResult())
                            .setViewForPopups(findViewById(R.id.main_activity_layout_stage));
                    Log.d("CW_APP", "signInSilently(): success");
                    onConnected(task.getResult());
                    Bundle bundle = new Bundle();
                    bundle.putString("Screen", "Main_Activity");
                    bundle.putString("Store", "Google Play");
                    bundle.putString("Result", "Success");
                    analytics.logEvent("Play_Games_Silently_SignIn_Try", bundle);
                } else {
                    Log.d("CW_APP", "signInSilently(): failure", task.getException());
                    // A failed silent sign-in clears the clients and playerId, the same as an
                    // explicit sign-out.
                    onDisconnected();
                    Bundle bundle = new Bundle();
                    bundle.putString("Screen", "Main_Activity");
                    bundle.putString("Store", "Google Play");
                    bundle.putString("Result", "Fail");
                    analytics.logEvent("Play_Games_Silently_SignIn_Try", bundle);
                }
            }
        });
    }

    void confirmSignOut() {
        Log.d("CW_APP", "signOut()");
        // The check uses the cached last signed-in account. If there is none, the dialog is not
        // shown.
        if (!isSignedIn()) {
            Log.w("CW_APP", "signOut() called, but was not signed in!");
            return;
        }

        AlertDialog dialogSignOut = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_sign_out))
                .setIcon(R.drawable.ic_games_controller)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onDisconnected runs whether or not the sign-out task succeeded, so local
                        // state is always cleared once the user confirms.
                        signInClient.signOut().addOnCompleteListener(MainActivity.this, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Log.d("CW_APP", "signOut(): " + (task.isSuccessful() ? "success" : "failed"));
                                onDisconnected();
                                Bundle bundle = new Bundle();
                                bundle.putString("Screen", "Main_Activity");
                                bundle.putString("Store", "Google Play");
                                analytics.logEvent("Play_Games_SignOut", bundle);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();

        // These views exist only after show() has built the dialog, which is why styling comes
        // after the builder chain.
        TextView dialogMessage = dialogSignOut.findViewById(android.R.id.message);
        TextView yesButton = dialogSignOut.findViewById(android.R.id.button1);
        TextView noButton = dialogSignOut.findViewById(android.R.id.button2);
        // The message is 1.2 times the button size. At 1080 px width, that gives 58.32 px for the
        // message and 48.6 px for each button.
        dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.045f * 1.2f);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.045f);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.045f);
        yesButton.setTextColor(getResources().getColor(R.color.colorAccentDark));
        noButton.setTextColor(getResources().getColor(R.color.colorAccentDark));

        Window dialogWindow = dialogSignOut.getWindow();
        // The dialog is 95% of screen width, so 1026 px on a 1080 px screen, with height wrapping
        // its content.
        dialogWindow.setLayout((int) (SettingsManager.getScreenWidth() * 0.95d), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    boolean isSignedIn() {
        // Only the cached account is checked. Whether the Games clients exist is not.
        return GoogleSignIn.getLastSignedInAccount
                (this) != null;
    }

    void loadPersonalizedAds() {
        // false means personalized ads.
        initAds(false);
    }

    void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        String[] publisherIds = {"pub-0000000000000000"};
        // The update is asynchronous. Ads keep the personalized setup from onCreate until this
        // callback decides otherwise.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                    Log.w("CW_APP", "isRequestLocationInEeaOrUnknown - TRUE");
                    // The EEA-or-unknown flag is recorded in SettingsManager only in this branch;
                    // outside the EEA nothing here changes.
                    SettingsManager.setInEeaOrUnknown(true);

                    // PERSONALIZED re-initialises personalized ads, NON_PERSONALIZED switches to
                    // non-personalized ads, and UNKNOWN asks the user through the consent form.
                    if (ConsentStatus.PERSONALIZED.equals(consentStatus)) {
                        Log.w("CW_APP", "ConsentStatus - PERSONALIZED");
                        loadPersonalizedAds();
                    } else if (ConsentStatus.NON_PERSONALIZED.equals(consentStatus)) {
                        Log.w("CW_APP", "ConsentStatus - NON_PERSONALIZED");
                        initAds(true);
                    } else if (ConsentStatus.UNKNOWN.equals(consentStatus)) {
                        Log.w("CW_APP", "ConsentStatus - UNKNOWN");
                        showConsentForm();
                    }
                } else {
                    Log.w("CW_APP", "isRequestLocationInEeaOrUnknown - FALSE - PERSONALIZED");
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    void showConsentForm() {
        final Bundle bundle = new Bundle();
        bundle.putString("Screen", "InitialMenu_Ask_To_Rate_Me");
        bundle.putString("Store", "Google Play");
        analytics.logEvent("Show_GDPR_Option", bundle);

        // If the URL fails to parse, privacyUrl stays null and the form is still built with it.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policy.example/privacy.rtf");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form is assigned to the field before load() runs, so the loaded callback can find it
        // and show it.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.w("CW_APP", "ConsentFormListener - onConsentFormLoaded");

                        // The form is shown only after it has finished loading asynchronously.
                        if (consentForm != null)
                            consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.w("CW_APP", "ConsentFormListener - onConsentFormError | " + errorDescription);
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.w("CW_APP", "ConsentFormListener - onConsentFormLoaded");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.

                        Log.w("CW_APP", "ConsentFormListener - onConsentFormClosed - consentStatus = " + consentStatus.name());

                        // adController is dropped before one of the two initAds paths builds a new
                        // one.
                        adController = null;

                        // Only NON_PERSONALIZED gives non-personalized ads. Any other closing
                        // status, including UNKNOWN, gives personalized ads.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            Log.w("CW_APP", "ConsentFormListener - onConsentFormClosed - selected " + ConsentStatus.NON_PERSONALIZED.name());
                            initAds(true);
                            Bundle bundle = new Bundle();
                            bundle.putString("Screen", "InitialMenu_Ask_To_Rate_Me");
                            bundle.putString("Store", "Google Play");
                            bundle.putString("GDPR_Option", "Non_Personalized");
                            analytics.logEvent("Click_Choose_DGPR_Option", bundle);
                        } else {
                            Log.w("CW_APP", "ConsentFormListener - onConsentFormClosed - selected " + ConsentStatus.PERSONALIZED.name());
                            loadPersonalizedAds();
                            Bundle bundle = new Bundle();
                            bundle.putString("Screen", "InitialMenu_Ask_To_Rate_Me");
                            bundle.putString("Store", "Google Play");
                            bundle.putString("GDPR_Option", "Personalized");
                            analytics.logEvent("Click_Choose_DGPR_Option", bundle);
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Starts the asynchronous load. The form appears in onConsentFormLoaded.
        consentForm.load();
    }

    void showThanksPopup() {
        // Inflate the Layout
        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate
                (R.layout.thanks_layout,
                        (ViewGroup) findViewById(R.id.thanks_layout_stage));
        // Creating the Toast object
        Toast toast = new Toast(getBaseContext());
        // Gravity.FILL with a long duration makes the custom toast cover the screen for its
        // display time.
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);//setting the view of custom toast layout

        TextView txtThanks = (TextView) layout.findViewById(R.id.text_thanks);
        TextView txtStars = (TextView) layout.findViewById(R.id.text_thanks_stars);
        TextView txtFeedback = (TextView) layout.findViewById(R.id.text_feedback);

        // Text sizes are 12%, 13% and 8% of screen width; for example, 1080 px gives 129.6, 140.4
        // and 86.4 px.
        txtThanks.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.12f);
        txtStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.13f);
        txtFeedback.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.08f);

        layout.findViewById
                (R.id.thanks_layout_stage).setBackgroundResource
                (R.drawable.bg_vote);

        txtThanks.setTextColor(android.support.v4.content.ContextCompat.getColor
                (getBaseContext(), R.color.cwLogoTextColor));
        txtStars.setTextColor(android.support.v4.content.ContextCompat.getColor
                (getBaseContext(), R.color.colorAccent));
        txtFeedback.setTextColor(android.support.v4.content.ContextCompat.getColor
                (getBaseContext(), R.color.cwLogoTextColor));

        // The store page is requested before the toast is shown, and the toast is not tied to this
        // activity's window.
        openVotePage(this);

        toast.show();
    }

    /**
     * Opens this app's store page; used by the rate prompts and the vote screen.
     */
    static void openVotePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://market.android.com/details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    void showRatePopup() {

        // The show event is logged on every call, including repeat showings of the same cached
        // popup.
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "InitialMenu_Ask_To_Rate_Me");
        bundle.putString("Store", "Google Play");
        analytics.logEvent("Show_Ask_To_Rate", bundle);

        // The popup is built and wired once, and later calls only show it again. MATCH_PARENT in
        // both directions makes it cover the screen.
        if (ratePopup == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_rate_me, null);
            ratePopup = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            ratePopup.setAnimationStyle(R.style.AnimationSlideMenu);

            // A default ColorDrawable is transparent and gives the popup a non-null background.
            ratePopup.setBackgroundDrawable(new ColorDrawable());

            TextView txtHavingFun = (TextView) popupView.findViewById(R.id.text_having_fun);
            TextView txtPleaseRate = (TextView) popupView.findViewById(R.id.text_pelase_rate);
            TextView txtRateStars = (TextView) popupView.findViewById(R.id.text_rate_stars);

            Button btnYes = (Button) popupView.findViewById(R.id.btn_rate_me_yes);
            Button btnNo = (Button) popupView.findViewById(R.id.btn_rate_me_no);

            txtRateStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.13f);
            txtHavingFun.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.12f);
            txtPleaseRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.085f);
            btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.058f);
            btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.05f);

            popupView.findViewById
                    (R.id.rate_me_layout_stage).setBackgroundResource
                    (R.drawable.bg_vote);

            // Both buttons are 80% of screen width and 7.5% of screen height; for example,
            // 1080x1920 gives 864x144 px.
            btnYes.setWidth((int) (SettingsManager.getScreenWidth() * 0.8d));
            btnNo.setWidth((int) (SettingsManager.getScreenWidth() * 0.8d));
            btnYes.setHeight((int) (SettingsManager.getScreenHeight() * 0.075d));
            btnNo.setHeight((int) (SettingsManager.getScreenHeight() * 0.075d));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only the yes button gets the vertical margins of 4% of screen width, which is 43 px
            // at 1080 px.
            params.setMargins(0, (int) (SettingsManager.getScreenWidth() * 0.04d), 0
                    , (int) (SettingsManager.getScreenWidth() * 0.04d));

            btnYes.setLayoutParams(params);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Screen", "InitialMenu_Ask_To_Rate_Me");
                    bundle.putString("Store", "Google Play");
                    bundle.putBoolean("Ask_to_Rate_Response", true);
                    analytics.logEvent("Click_Ask_To_Rate", bundle);

                    // A yes answer leaves the rate popup showing while the thanks toast and the
                    // store page open.
                    showThanksPopup();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A no answer dismisses the popup and then closes the activity.
                    dismissPopup(ratePopup);

                    Bundle bundle = new Bundle();
                    bundle.putString("Screen", "InitialMenu_Ask_To_Rate_Me");
                    bundle.putString("Store", "Google Play");
                    bundle.putBoolean("Ask_to_Rate_Response", false);
                    analytics.logEvent("Click_Ask_To_Rate", bundle);

                    finish();
                }
            });
        }

        // The popup is placed at the top-left of the stage layout and fills the screen through its
        // MATCH_PARENT size.
        ratePopup.showAtLocation((View) findViewById(R.id.main_activity_layout_stage), Gravity.NO_GRAVITY, 0, 0);
    }

    void showSplashWhenReady() {
        try {
            // Posting to the stage view delays the work until after layout, so updateScreenSize
            // can read the real view size instead of falling back to the display metrics.
            findViewById(R.id.main_activity_layout_stage).post(new Runnable() {
                @Override
                public void run() {
                    updateScreenSize();
                    showSplash();
                    showStageAfterDelay();
                }
            });
        } catch (Exception e) {
            Log.w("CW_APP", "Error_Showing_Splash");
            Bundle bundle = new Bundle();
            bundle.putString("Screen", "Main_Activity");
            bundle.putString("Store", "Google Play");

            analytics.logEvent("Error_findStageThenShowSplash", bundle);

            // Even when posting fails, the menu is still scheduled, so startup never stops at the
            // splash.
            showStageAfterDelay();
        }
    }

    void updateScreenSize() {
        final View layout = findViewById(R.id.main_activity_layout_stage);

        int width = layout.getWidth();
        int height = layout.getHeight();

        // Before layout, the view reports zero width, so the full display metrics are used for
        // both dimensions. Only width is checked for this fallback.
        if (width == 0) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        SettingsManager.setScreenWidth(width);
        SettingsManager.setScreenHeight(height);
    }

    void showSplash() {
        try {
            TextView titleItsg = findViewById(R.id.splash_layout_itsg_name);
            // The title is 25% of screen width. The span halves the first five characters, so the
            // string needs at least five characters or setSpan throws and the catch below logs it.
            titleItsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.25f);
            SpannableString title = new SpannableString
                    (getString(R.string.itsg));
            title.setSpan(new RelativeSizeSpan(0.5f), 0, 5, 0);
            titleItsg.setText(title);

            String[] tips = this.getResources().getStringArray(R.array.tip_array);

            // The seed comes from the current time. nextInt(tips.length) picks an index from 0 to
            // length minus 1, and an empty array makes it throw, which the catch logs.
            final Random random = new Random(System.currentTimeMillis());
            TextView tip = findViewById(R.id.splash_layout_tip);
            // Padding is 8% of screen width on every side; for example, 1080 px gives 86 px.
            int padding = (int) (SettingsManager.getScreenWidth() * 0.08d);
            tip.setPadding(padding, padding, padding, padding);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsManager.getScreenWidth() * 0.055f);
            tip.setText(tips[random.nextInt(tips.length)]);
        } catch (Exception e) {
            Log.w("CW_APP", "Error_Showing_Splash");
            Bundle bundle = new Bundle();
            bundle.putString("Screen", "Main_Activity");
            bundle.putString("Store", "Google Play");
            analytics.logEvent("Error_Showing_Splash", bundle);
        }
    }

    void hideSplash() {
        // GONE removes the splash from layout as well as hiding it, so the stage fragments take
        // its space.
        findViewById(R.id.splash_layout).setVisibility(View.GONE);
    }

    void showStageAfterDelay() {
        // The Handler is created on the main thread, which calls this both from the posted
        // runnable and from the catch path. The menu therefore appears 4000 ms later on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new menu fragment, adds it with fades and a back-stack
                // entry, and only then hides the splash.
                mainMenuFragment = InitialMenuFragment.newInstance();
                addFragment(mainMenuFragment, R.anim.fade_in, R.anim.fade_out, true);

                hideSplash();
            }
        }, 4000);
    }
}
