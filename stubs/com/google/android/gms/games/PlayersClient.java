// Stand-in for Google Play Games services: they cannot be reached from these machines.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The player id is the account name up to its '@' ("ana@example.com" plays as "ana"). */
    public Task<Player> getCurrentPlayer() {
        // Play Games player ids are opaque, not derived from the email.
        String name = account.getEmail();
        int at = name.indexOf('@');
        return Tasks.forResult(new Player(at > 0 ? name.substring(0, at) : name));
    }
}
