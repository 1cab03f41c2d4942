// Stand-in for Google Sign-In: no account service can be reached from these machines.
// An account is only its name, as the account picker returned it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
