/*
 * Shared helpers that start the studio with its permissions granted and then work its menus and
 * file browsers the way a user does. Each helper that acts ends with Idle, so pending work settles
 * before the caller asserts anything. StartController should come first in a test, because it
 * clears song listeners left by earlier tests and grants the audio and storage permissions before
 * the activity is built. Idle mixes looper idling with short sleeps, so results from background
 * threads can be posted back to the main looper.
 */
package com.taltabex.studio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltabex.common.FilebrowserFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowLooper;

/** Starts the studio as the launcher does and acts on it as a user would. */
class StudioTesting {
    static ActivityController<StudioActivity> StartController() {
        Song.ClearListeners();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<StudioActivity> studio = Robolectric.buildActivity(StudioActivity.class).setup();
        Idle();
        return studio;
    }

    static StudioActivity Start() {
        return StartController().get();
    }

    /** Lets the main looper and the background listings run out. */
    static void Idle() {
        // Ten rounds of idling plus a 10 ms sleep give background threads about 100 ms to post
        // their results; an interrupt ends the wait early and skips the last idle.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
        // A final idle runs whatever the last sleep let in.
        ShadowLooper.idleMainLooper();
    }

    static PopupWindow OpenMainMenu(StudioActivity a) {
        a.GetTransport().OpenCloseMainMenu(1);
        Idle();
        // The most recent popup the application shadow recorded must be the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void Click(PopupWindow menu, int id) {
        // The id is looked up in the popup's content view, so it must belong to that menu.
        menu.getContentView().findViewById(id).performClick();
        Idle();
    }

    /** Taps the row named name (null: the first row) in the open file browser. */
    static void PickFile(StudioActivity a, String tag, String name) {
        Idle();
        FilebrowserFragment browser = (FilebrowserFragment) a.getFragmentManager().findFragmentByTag(tag);
        ViewGroup list = browser.getView().findViewById(com.taltabex.studio.R.id.listview_files);
        // The list is measured 800 wide and at most 2000 high, then laid out by hand, so that it
        // creates its row views as children before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        // The first matching row is clicked; if none matches, an AssertionError names the missing
        // row.
        for (int i = 0; i < list.getChildCount(); i++)
            if (name == null || HasText(list.getChildAt(i), name)) {
                list.getChildAt(i).performClick();
                Idle();
                return;
            }
        throw new AssertionError("no row " + name);
    }

    /**
     * Searches depth first for a TextView whose whole text equals text; a partial match does not
     * count.
     */
    static boolean HasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (HasText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
