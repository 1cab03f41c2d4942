/*
 * Checks the rules beneath the menus without driving the UI: daily id generation, the record of
 * played days, grid progress storage with its cleanup and reset, the adapter's hide-completed
 * filter, and the timing of interstitials and banners. Tests obtain SettingsManager from an
 * activity that is built but not created, write through it, idle the looper, then read back both
 * through the manager and straight from the SharedPreferences files it writes. Private fields of
 * the ad classes are read and set by reflection, so their names are part of what these tests
 * depend on.
 */
package com.bridatix.best.android.crosswords.ever;

import static com.bridatix.best.android.crosswords.ever.SettingsManager.Language.ENGLISH;
import static com.bridatix.best.android.crosswords.ever.SettingsManager.Language.PORTUGUESE;
import static com.bridatix.best.android.crosswords.ever.SettingsManager.Language.SPANISH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;
import com.bridatix.best.android.crosswords.ever.PuzzleListAdapter.PuzzleItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules under the lists, the progress store and the ads. */
public class SettingsRulesTest extends AppTest {

    /** An interstitial that is ready, which no ad network here delivers. */
    static class LoadedAd extends InterstitialAd {
        /**
         * Counts show() calls; the interstitial test expects exactly two.
         */
        int shown;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            // Always ready, so only the manager's own timing decides whether show() is reached.
            return true;
        }

        @Override
        public void show() {
            shown++;
        }
    }

    /**
     * getInstance receives an activity that is built but not created; after resetState a new call
     * reads the stored settings afresh, as the three-per-day check needs.
     */
    private static SettingsManager settings() {
        return SettingsManager.getInstance(Robolectric.buildActivity(MainActivity.class).get());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String dailies() {
        return prefs("dailyPuzzlesList").getString("dailyPuzzlesList", "");
    }

    /**
     * BASIC_ISO_DATE formats a LocalDate as yyyyMMdd, the day form used in daysPlayed and the
     * daily ids.
     */
    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Appends the two-digit number to the day: daily(1, "05") is yesterday's yyyyMMdd followed by
     * 05.
     */
    private static int daily(int daysAgo, String number) {
        return Integer.parseInt(day(daysAgo) + number);
    }

    /**
     * getDeclaredField sees only fields declared on type itself, so the declaring class must be
     * passed, as AdView is for adUnitId.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * With six per day the 42 ids run day by day from today, 01 to 06 within each, so index 6 is
     * yesterday's 01 and index 41 is the 06 of six days back. With three per day index 3 is
     * yesterday's 01 and index 20 the last.
     */
    @Test
    public void dailyIdsSpanSevenDaysTodayFirstForSixAndForThree() throws Exception {
        SettingsManager settings = settings();
        List<String> six = settings.getDailyPuzzleIds();
        assertEquals(42, six.size());
        assertEquals(day(0) + "01", six.get(0));
        assertEquals(day(0) + "06", six.get(5));
        assertEquals(day(1) + "01", six.get(6));
        assertEquals(day(6) + "06", six.get(41));

        settings.setDailiesMaxCount(false);
        // resetState comes in between, so the three-per-day list is read from a freshly obtained
        // manager.
        resetState();
        List<String> three = settings().getDailyPuzzleIds();
        assertEquals(21, three.size());
        assertEquals(day(1) + "01", three.get(3));
        assertEquals(day(6) + "03", three.get(20));
    }

    /**
     * Days 1 and 3 back are stored. Each call adds today once, and wasPlayedRecently(n) needs all
     * n days ending today: 2 finds today and yesterday, 3 misses the day two back, 1 needs only
     * today. Today is prepended a single time.
     */
    @Test
    public void playedRecentlyRecordsTodayOnceAndNeedsEveryDayOfTheRun() {
        prefs("ITSG_CW_settings").edit().putString("daysPlayed", day(1) + ";" + day(3) + ";").commit();
        SettingsManager settings = settings();

        assertTrue(settings.wasPlayedRecently(2));
        assertFalse(settings.wasPlayedRecently(3));
        assertTrue(settings.wasPlayedRecently(1));
        assertEquals(day(0) + ";" + day(1) + ";" + day(3) + ";",
                prefs("ITSG_CW_settings").getString("daysPlayed", ""));
    }

    /**
     * Dailies are listed once each in first-save order, the later save of today replacing its
     * letters and percent; a standard puzzle saved at 100% keeps its percent but gets an empty
     * letter serial.
     */
    @Test
    public void savedProgressKeepsLettersUntilCompleteAndListsEachDailyOnce() {
        SettingsManager settings = settings();
        int today = daily(0, "02"), yesterday = daily(1, "05");
        settings.saveGridProgress(ENGLISH, today, "A,.,", 40);
        settings.saveGridProgress(ENGLISH, yesterday, "B,", 10);
        settings.saveGridProgress(ENGLISH, today, "A,B,", 60);
        settings.saveGridProgress(SPANISH, 7, "C,", 100);
        idle(2);

        assertEquals(today + "," + yesterday + ",", dailies());
        assertEquals("A,B,", settings.getUserGridSerial(ENGLISH, today));
        assertEquals(60, settings.getPercent(ENGLISH, today));
        assertEquals("", settings.getUserGridSerial(SPANISH, 7));
        assertEquals(100, settings.getPercent(SPANISH, 7));
    }

    /**
     * With true, only dailies older than six days go: seven days back is dropped, six days back
     * kept. With false every daily and its progress is dropped.
     */
    @Test
    public void cleanupDropsOnlyDailiesOlderThanSevenDaysOrAllOfThem() {
        SettingsManager settings = settings();
        int old = daily(7, "01"), kept = daily(6, "06");
        settings.saveGridProgress(ENGLISH, old, "A,", 30);
        settings.saveGridProgress(ENGLISH, kept, "B,", 50);
        idle(2);

        settings.cleanupDailyPuzzles(true);
        assertEquals(kept + ",", dailies());
        assertEquals(0, settings.getPercent(ENGLISH, old));
        assertEquals(50, settings.getPercent(ENGLISH, kept));

        settings.cleanupDailyPuzzles(false);
        assertEquals("", dailies());
        assertEquals(0, settings.getPercent(ENGLISH, kept));
    }

    /**
     * The last puzzle of each language, 400, 65 and 100, and today's daily must all read 0
     * afterwards, with the daily list emptied.
     */
    @Test
    public void resetAllGridsClearsTheLastPuzzleOfEachLanguageAndTheDailies() {
        SettingsManager settings = settings();
        int today = daily(0, "01");
        settings.saveGridProgress(ENGLISH, 400, "A,", 10);
        settings.saveGridProgress(PORTUGUESE, 65, "A,", 20);
        settings.saveGridProgress(SPANISH, 100, "A,", 30);
        settings.saveGridProgress(ENGLISH, today, "A,", 40);
        idle(2);

        settings.resetAllGrids();
        assertEquals(0, settings.getPercent(ENGLISH, 400));
        assertEquals(0, settings.getPercent(PORTUGUESE, 65));
        assertEquals(0, settings.getPercent(SPANISH, 100));
        assertEquals(0, settings.getPercent(ENGLISH, today));
        assertEquals("", dailies());
    }

    /**
     * Items at 100, 99 and 0 percent: hiding leaves 99 and 0 in order, showing all puts 100 back
     * first, and each call notifies observers once, giving two changes.
     */
    @Test
    public void hideCompletedHidesOnlyFullPuzzlesUntilTurnedOff() {
        List<PuzzleItem> items = new ArrayList<>();
        for (int percent : new int[] {100, 99, 0}) {
            PuzzleItem item = new PuzzleItem();
            item.percent = percent;
            items.add(item);
        }
        PuzzleListAdapter adapter = new PuzzleListAdapter(
                Robolectric.buildActivity(MainActivity.class).get(), new ArrayList<>(), null);
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        adapter.updateItems(items, true);
        assertEquals(2, adapter.getCount());
        assertEquals(99, adapter.getPuzzleAt(0).percent);
        adapter.filterItems(false);
        assertEquals(3, adapter.getCount());
        assertEquals(100, adapter.getPuzzleAt(0).percent);
        assertEquals(2, changes[0]);
    }

    /**
     * An unloaded ad is not shown. Once a loaded one has shown, another is refused at once and 170
     * s later but accepted 181 s later, so the gap lies between those; show() runs twice in all.
     */
    @Test
    public void interstitialShowsOnlyALoadedAdAndAtMostOnceInThreeMinutes() throws Exception {
        MainActivity main = startMenu();
        InterstitialManager ads = new InterstitialManager(main, false);
        idle(10); // the stand-in's failures and retries play out
        Field ad = InterstitialManager.class.getDeclaredField("interstitial");
        Field last = InterstitialManager.class.getDeclaredField("lastShownTime");
        ad.setAccessible(true);
        last.setAccessible(true);

        assertFalse(ads.showInterstitial());
        LoadedAd loaded = new LoadedAd(main);
        ad.set(ads, loaded);
        assertTrue(ads.showInterstitial());
        assertFalse(ads.showInterstitial());
        last.setLong(ads, Calendar.getInstance().getTimeInMillis() - 170_000);
        assertFalse(ads.showInterstitial());
        last.setLong(ads, Calendar.getInstance().getTimeInMillis() - 181_000);
        assertTrue(ads.showInterstitial());
        assertEquals(2, loaded.shown);
    }

    /**
     * Units 1, 2 and 3 are tried in turn, then an AppBrainBanner replaces them as the only child.
     * Four unit-one loads and three unit-three loads add no view within 60 s; the fourth
     * unit-three load adds a new unit-1 view after 50 s, not by 49 s.
     */
    @Test
    public void bannerTriesUnitsOneTwoThreeThenHouseBannerAndUnitOneAgainAfterFourUnitThreeLoads()
            throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LinearLayout container = new LinearLayout(activity);
        container.setId(R.id.bannerContainer);
        List<View> added = new ArrayList<>();
        // Every child ever added is recorded, including views later removed, so added counts
        // attempts while the container holds only the current one.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // The helper is not kept; it works through the container passed in.
        new AdBannerHelper(activity, container);
        idle(60);
        assertEquals(4, added.size());
        for (int unit = 1; unit <= 3; unit++)
            assertEquals("YOUR_BANNER_AD_UNIT_ID_" + unit, field(added.get(unit - 1), AdView.class, "adUnitId"));
        assertTrue(added.get(3) instanceof AppBrainBanner);
        assertEquals(1, container.getChildCount());
        assertSame(added.get(3), container.getChildAt(0));

        // The AdViews' private listeners are taken and called directly to simulate loads.
        AdListener unitOne = (AdListener) field(added.get(0), AdView.class, "adListener");
        AdListener unitThree = (AdListener) field(added.get(2), AdView.class, "adListener");
        for (int i = 0; i < 4; i++)
            unitOne.onAdLoaded();
        for (int i = 0; i < 3; i++)
            unitThree.onAdLoaded();
        idle(60);
        assertEquals(4, added.size());
        unitThree.onAdLoaded();
        idle(49);
        assertEquals(4, added.size());
        idle(1);
        assertEquals(5, added.size());
        assertEquals("YOUR_BANNER_AD_UNIT_ID_1", field(added.get(4), AdView.class, "adUnitId"));
    }
}
