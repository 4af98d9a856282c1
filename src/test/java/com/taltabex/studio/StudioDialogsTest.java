/*
 * Drives the studio's editing dialogs through their buttons and spinners in a Robolectric
 * activity. It checks both the text the dialogs show and the values they hand back, as recorded in
 * the static fields of the engine shadow classes. Each test opens one dialog the way the studio
 * does, idles the main looper so posted work runs, and clicks views by id. The metronome test
 * registers a static listener and removes it on its last line, because the listener list is shared
 * across tests.
 */
package com.taltabex.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import engine.ShadowMetronomeFragment;
import engine.ShadowMultiplePasteDialog;
import engine.ShadowPatternSettingsDialog;
import engine.ShadowTempoChangeProperties;
import engine.ShadowTransposePartDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The studio's editing dialogs, opened as the transport bar and the engine open them. */
@RunWith(RobolectricTestRunner.class)
public class StudioDialogsTest {
    /**
     * Built fresh for every test by setUp.
     */
    StudioActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume; idling afterwards lets work posted during
        // start-up finish before a test touches the UI.
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the text of the view with the given id under root, which must be a TextView.
     */
    static String Text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void metronomeSettings() {
        // A one-element array lets the lambda write a flag it captures; it turns true when the
        // listener is called with on set to true.
        boolean[] heard = {false};
        MetronomeFragment.AddMetronomeListener(on -> heard[0] = on);
        // Opening the dialog twice checks that a second request does not add a second metronome
        // fragment, so CountMetronomes must see exactly one.
        activity.ShowMetronomeDialog();
        ShadowLooper.idleMainLooper();
        activity.ShowMetronomeDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(1, CountMetronomes());
        // The fragment is found by its tag, so this string must match the tag the activity shows
        // it under.
        View v = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("metronome_dialog")).getView();
        // The tempo starts at 120; one plus click gives 121, both in the metronome and in the
        // shown text.
        assertEquals("120", Text(v, R.id.display_bpm));
        v.findViewById(R.id.btn_bpm_plus).performClick();
        assertEquals(121, MetronomeFragment.GetBpm());
        assertEquals("121", Text(v, R.id.display_bpm));
        v.findViewById(R.id.btn_division_plus).performClick();
        assertEquals("8", Text(v, R.id.display_division));
        // switching it on also switches the count-in on
        v.findViewById(R.id.btn_activate).performClick();
        assertTrue(ShadowMetronomeFragment.enabled);
        assertTrue(heard[0]);
        assertTrue(Transport.GetCountin());
        ((Spinner) v.findViewById(R.id.spinner_sound)).setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, MetronomeFragment.GetSound());
        // a fast song at division 32 can still be slowed down
        ShadowMetronomeFragment.bpm = 140;
        ShadowMetronomeFragment.division = 32;
        v.findViewById(R.id.btn_bpm_minus).performClick();
        assertEquals(139, MetronomeFragment.GetBpm());
        // Removes the listener registered above so later tests don't write into this test's array.
        MetronomeFragment.ClearMetronomeListeners();
    }

    /**
     * Counts MetronomeFragment instances among all fragments the activity's manager holds,
     * whatever their tags.
     */
    int CountMetronomes() {
        int n = 0;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof MetronomeFragment)
                n++;
        return n;
    }

    @Test
    public void tempoAndTimeSignatureChanges() {
        // The fifth argument picks the kind of event: 0 is a tempo, which the sixth argument
        // carries in thousandths, so 120000 shows as 120; the position 3, 1, 0 shows as 3:1:0.
        TempoChangeProperties.ShowTempoChangeProperties(activity, 55, 3, 1, 0, 0, 120000, 4);
        ShadowLooper.idleMainLooper();
        // getLatestDialog returns the most recently shown dialog, so it is read after the looper
        // has run the show.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("3:1:0", Text(d.getWindow().getDecorView(), R.id.positionEdit));
        d.findViewById(R.id.btn_bpm_plus).performClick();
        assertEquals("121", Text(d.getWindow().getDecorView(), R.id.display_bpm));
        // The shadow's finished array is checked after dismiss; it holds the position, the new
        // tempo 121000 and the unchanged 4.
        d.dismiss();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[]{55, 3, 1, 0, 121000, 4, 1}, ShadowTempoChangeProperties.finished);
        // a typed tempo is taken on closing
        TempoChangeProperties.ShowTempoChangeProperties(activity, 57, 3, 1, 0, 0, 120000, 4);
        ShadowLooper.idleMainLooper();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.display_bpm)).setText("98.5");
        d.dismiss();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[]{57, 3, 1, 0, 98500, 4, 1}, ShadowTempoChangeProperties.finished);

        // a time signature: 3/4, the denominator doubles up to 128 at most
        TempoChangeProperties.ShowTempoChangeProperties(activity, 56, 5, 1, 0, 1, 3, 64);
        ShadowLooper.idleMainLooper();
        d = ShadowDialog.getLatestDialog();
        // The tempo display is hidden for a time signature.
        assertEquals(View.GONE, d.findViewById(R.id.display_bpm).getVisibility());
        d.findViewById(R.id.btn_beats_plus).performClick();
        d.findViewById(R.id.btn_division_plus).performClick();
        d.findViewById(R.id.btn_division_plus).performClick();
        d.dismiss();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[]{56, 5, 1, 0, 4, 128, 1}, ShadowTempoChangeProperties.finished);
    }

    @Test
    public void patternSettingsAreAppliedOnOkOnly() {
        // Opens settings for pattern 7; the shadow exposes the edited pattern and the set of
        // settings objects still open.
        PatternSettingsDialog.Show(activity, 7);
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        assertEquals("16", Text(d.getWindow().getDecorView(), R.id.display_numsteps));
        d.findViewById(R.id.btn_numsteps_plus).performClick();
        d.findViewById(R.id.btn_numnotes_minus).performClick();
        // The clicks alone leave the pattern at 16 steps; OK then writes 17 steps and 11 notes
        // back.
        assertEquals(16, ShadowPatternSettingsDialog.pattern.numSteps);
        d.findViewById(R.id.patt_sett_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(17, ShadowPatternSettingsDialog.pattern.numSteps);
        assertEquals(11, ShadowPatternSettingsDialog.pattern.numNotes);
        // An empty open set means the settings object was freed after OK.
        assertTrue(ShadowPatternSettingsDialog.open.isEmpty());

        // closed without OK: nothing changes, and the settings object is still freed
        PatternSettingsDialog.Show(activity, 8);
        d = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // in a major scale the start note steps over the notes outside it
        ((Spinner) d.findViewById(R.id.spinner_scale_mode)).setSelection(1);
        ShadowLooper.idleMainLooper();
        d.findViewById(R.id.btn_startnote_plus).performClick();
        assertEquals("D2", Text(d.getWindow().getDecorView(), R.id.display_startnote));
        // Close, not OK: the start note stays 36, and the settings object is freed just as after
        // OK.
        d.findViewById(R.id.patt_sett_btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(36, ShadowPatternSettingsDialog.pattern.startNote);
        assertTrue(ShadowPatternSettingsDialog.open.isEmpty());
    }

    @Test
    public void multiplePaste() {
        // Opens the paste dialog for piano roll 99; the first child of its content is the copies
        // spinner and the second the spread checkbox, so the child order matters.
        MultiplePasteDialog.CreateAndShow(activity, 99);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout content = (LinearLayout) shadowOf(d).getView();
        ((Spinner) content.getChildAt(0)).setSelection(4);
        ((CheckBox) content.getChildAt(1)).setChecked(true);
        // The positive button hands the piano roll, the copies and the spread flag to the shadow.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(99, ShadowMultiplePasteDialog.pianoRoll);
        assertEquals(5, ShadowMultiplePasteDialog.copies);
        assertTrue(ShadowMultiplePasteDialog.spread);
    }

    @Test
    public void transposePart() {
        // The content's first child holds three rows, each with its value TextView at index 1;
        // 14.5 shows as 1, 2 and 50, that is 1 × 12 + 2 + 0.50.
        TransposePartDialog.CreateDialog(activity, 14.5f);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        ViewGroup halftones = (ViewGroup) rows.getChildAt(1);
        assertEquals("1", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("2", ((TextView) halftones.getChildAt(1)).getText().toString());
        assertEquals("50", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
        // Child 2 of the halftones row adds one halftone: 14.5 becomes 15.5, compared within 1e-4
        // because it is a float.
        halftones.getChildAt(2).performClick();
        assertEquals(15.5f, ShadowTransposePartDialog.transpose, 1e-4);
    }
}
