/*
 * Helpers that the core tests share. Start, Idle, Click and WaitFor run the main looper, so the
 * work each step posts is done before the next assertion. Find and First walk the view tree depth
 * first and return the first match in child order, or null.
 */
package com.taltabex.common;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.taltabex.studio.StudioActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the core's tests share: the start, dialogs and their texts, waiting for workers. */
public class CoreTests {
    public static StudioActivity Start() {
        // setup takes the activity through create, start and resume; idling afterwards runs what
        // those steps posted.
        StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static void Idle() {
        ShadowLooper.idleMainLooper();
    }

    public static Dialog Latest() {
        // The dialog shown most recently, as the shadow records it.
        return ShadowDialog.getLatestDialog();
    }

    public static void Click(View v) {
        v.performClick();
        Idle();
    }

    public static void Click(Dialog d, int button) {
        // Works only for AlertDialogs. The button is a DialogInterface constant such as
        // BUTTON_POSITIVE.
        Click(((AlertDialog) d).getButton(button));
    }

    public static String Message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        // A dialog without a message view gives "" rather than null, so Messages holds one entry
        // for each shown dialog.
        return m == null ? "" : m.getText().toString();
    }

    public static List<String> Messages() {
        List<String> all = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            all.add(Message(d));
        return all;
    }

    /** The first view under v that shows text (a TextView or a Button). */
    public static TextView Find(View v, String text) {
        // The text must match as a whole, not as a part, and the root itself is tested before its
        // children.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = Find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first view of that type under v. */
    public static <T extends View> T First(View v, Class<T> type) {
        // isInstance also matches subclasses, so First(v, TextView.class) can return a Button.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = First(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main looper until done holds (work on other threads posts back to it). */
    public static void WaitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 400 rounds of 25 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            Idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
