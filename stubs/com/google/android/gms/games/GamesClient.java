// Stand-in for Google Play Games services: they cannot be reached from these machines.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

    GamesClient() {
    }

    /** No popups are ever shown here, so the view is not kept. */
    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
