// Stand-in for Google Sign-In: no account service can be reached from these machines.
// A sign-in succeeds only when the result intent carries an account name (EXTRA_ACCOUNT_NAME, as
// the system account picker returns it); that account is then the last signed-in one, kept in
// memory for the process, until signOut.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The result-intent extra holding the chosen account name ("authAccount"). */
    public static final String EXTRA_ACCOUNT_NAME = AccountManager.KEY_ACCOUNT_NAME;

    /** Status of a sign-in the user did not complete (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored, unlike the SDK; every client shares one signed-in account.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountName = data != null ? data.getStringExtra(EXTRA_ACCOUNT_NAME) : null;
        if (accountName == null || accountName.isEmpty()) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        lastSignedInAccount = new GoogleSignInAccount(accountName);
        return Tasks.forResult(lastSignedInAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
