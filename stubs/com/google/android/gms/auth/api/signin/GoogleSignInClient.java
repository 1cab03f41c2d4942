// Stand-in for Google Sign-In: no account service can be reached from these machines.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** Status of a silent sign-in with no account to use (CommonStatusCodes.SIGN_IN_REQUIRED). */
    private static final int SIGN_IN_REQUIRED = 4;

    GoogleSignInClient() {
    }

    /** The system account picker for Google accounts; its result carries GoogleSignIn.EXTRA_ACCOUNT_NAME. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    /** Succeeds with the last signed-in account, fails with ApiException without one. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedInAccount == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(GoogleSignIn.lastSignedInAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
