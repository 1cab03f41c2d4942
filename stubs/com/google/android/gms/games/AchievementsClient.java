// Stand-in for Google Play Games services: they cannot be reached from these machines.
// Unlocks and increments are kept in memory per achievement id for the process; the achievements
// screen intent carries them as extras.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    /** Extra of the achievements intent: ArrayList<String> of the unlocked ids. */
    public static final String EXTRA_UNLOCKED = "unlocked";
    /** Extra of the achievements intent: Bundle of id to the steps incremented. */
    public static final String EXTRA_STEPS = "steps";

    /**
     * Static for the process and shared by every account, unlike Play Games, which keeps
     * achievements per player.
     */
    private static final Set<String> unlocked = new LinkedHashSet<String>();
    private static final Map<String, Integer> steps = new HashMap<String, Integer>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        unlocked.add(id);
        Log.i("AchievementsClient", "unlock " + id);
    }

    public void increment(String id, int numSteps) {
        Integer current = steps.get(id);
        steps.put(id, (current == null ? 0 : current) + numSteps);
        Log.i("AchievementsClient", "increment " + id + " by " + numSteps + " = " + steps.get(id));
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(unlocked));
        Bundle stepsBundle = new Bundle();
        for (Map.Entry<String, Integer> entry : steps.entrySet()) {
            stepsBundle.putInt(entry.getKey(), entry.getValue());
        }
        intent.putExtra(EXTRA_STEPS, stepsBundle);
        return Tasks.forResult(intent);
    }
}
