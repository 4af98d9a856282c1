/*
 * Tests RateApp's rating prompt with TunerPagerActivity. Launched rewrites the prompt counters as
 * if the app had run before. Starting the activity or calling appLaunched then shows the dialog
 * when the counters allow it, and the test clicks through its like and rating pages and checks the
 * stored answers. Shown returns the latest dialog only while it is showing, so null means no
 * prompt is up.
 */
package com.taltabex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.taltabex.common.PrefManager;
import com.taltabex.studio.R;
import com.taltabex.tuner.TunerPagerActivity;
import com.taltabex.tuner.TunerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** The prompt's counters as if the app had been launched before. */
    static void Launched(long launches, long firstLaunchDaysAgo, long laterPressedDaysAgo) throws Exception {
        // Dates are now minus the given days, and a negative laterPressedDaysAgo stores 0;
        // Launched(9, 11, -1) puts the first launch 11 × DAY = 950,400,000 ms back.
        android.app.Application app = RuntimeEnvironment.getApplication();
        PrefManager.SetCommonPreferences(app);
        long now = SystemClock.uptimeMillis(); // the app's clock under Robolectric
        // Clearing first drops flags from earlier steps, such as PREF_DONT_SHOW, so each call
        // starts a fresh history.
        PrefManager.GetCommonPreferences().edit().clear()
                .putInt(RateApp.PREF_APP_VERSION_CODE, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
                .putLong(RateApp.PREF_LAUNCH_COUNT, launches)
                .putLong(RateApp.PREF_DATE_FIRST_LAUNCHED, now - firstLaunchDaysAgo * DAY)
                .putLong(RateApp.PREF_DATE_REMINDER_PRESSED, laterPressedDaysAgo < 0 ? 0 : now - laterPressedDaysAgo * DAY)
                .commit();
    }

    static Dialog Shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String Text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void tenthLaunchAfterTenDaysAsksForALikeThenForARating() throws Exception {
        // Nine launches are recorded, so starting the activity makes the tenth, as the final
        // launch count of 10 confirms.
        Launched(9, 11, -1);
        TunerPagerActivity a = TunerTestSupport.Start().get();
        Dialog d = Shown();
        assertEquals("I LIKE IT", Text(d, R.id.apprate_rate_text));
        assertEquals("I DONT LIKE IT", Text(d, R.id.apprate_rateLater_text));
        assertEquals(View.GONE, d.findViewById(R.id.apprate_cancel).getVisibility());

        // The first rate click moves from the like page to the rating page instead of closing.
        d.findViewById(R.id.apprate_rate).performClick();
        assertEquals("Rate " + a.getString(R.string.app_name), Text(d, R.id.apprate_rate_text));
        assertEquals(View.VISIBLE, d.findViewById(R.id.apprate_cancel).getVisibility());
        d.findViewById(R.id.apprate_rate).performClick();
        TunerTestSupport.Settle();
        assertFalse(d.isShowing());
        assertTrue(PrefManager.GetCommonPreferences().getBoolean(RateApp.PREF_RATE_CLICKED, false));
        assertEquals(10, PrefManager.GetCommonPreferences().getLong(RateApp.PREF_LAUNCH_COUNT, 0));
    }

    @Test
    public void promptRulesAndAnswers() throws Exception {
        // Started before any Launched call, so the counters below are judged only by the direct
        // appLaunched calls.
        Activity a = TunerTestSupport.Start().get();
        SharedPreferences prefs = PrefManager.GetCommonPreferences();
        // too few launches, too few days, "later" less than three days ago: no prompt
        Launched(3, 30, -1);
        RateApp.appLaunched(a, null);
        assertNull(Shown());
        Launched(20, 2, -1);
        RateApp.appLaunched(a, null);
        assertNull(Shown());
        Launched(20, 30, 1);
        RateApp.appLaunched(a, null);
        assertNull(Shown());

        // "later" on the rating page waits three more days
        Launched(20, 30, 4);
        RateApp.appLaunched(a, null);
        Dialog d = Shown();
        d.findViewById(R.id.apprate_rate).performClick();
        d.findViewById(R.id.apprate_rateLater).performClick();
        assertFalse(d.isShowing());
        // "Later" on the rating page stores the current time as the reminder date.
        assertTrue(SystemClock.uptimeMillis() - prefs.getLong(RateApp.PREF_DATE_REMINDER_PRESSED, 0) < DAY);

        // a new prompt starts on the like page; "never" stops the prompts
        Launched(20, 30, -1);
        RateApp.appLaunched(a, null);
        d = Shown();
        assertEquals(View.GONE, d.findViewById(R.id.apprate_cancel).getVisibility());
        d.findViewById(R.id.apprate_rate).performClick();
        // Cancel on the rating page sets PREF_DONT_SHOW, and the next appLaunched shows nothing.
        d.findViewById(R.id.apprate_cancel).performClick();
        assertTrue(prefs.getBoolean(RateApp.PREF_DONT_SHOW, false));
        RateApp.appLaunched(a, null);
        assertFalse(d.isShowing());
        assertNull(Shown());

        // "I don't like it" goes to the issue report and stops the prompts
        Launched(20, 30, -1);
        RateApp.appLaunched(a, null);
        d = Shown();
        // On the like page this button reads "I DONT LIKE IT"; it closes the dialog and sets
        // PREF_DONT_SHOW.
        d.findViewById(R.id.apprate_rateLater).performClick();
        assertFalse(d.isShowing());
        assertNotSame(d, Shown());
        assertTrue(prefs.getBoolean(RateApp.PREF_DONT_SHOW, false));
    }
}
