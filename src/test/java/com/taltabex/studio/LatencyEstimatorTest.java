/*
 * Checks the latency estimation dialogs against the engine shadow ShadowLatencyEstimator and the
 * value kept in LatencyCompensation. Every accepted figure is stored negated, so a round trip of N
 * becomes a compensation of -N. Two tests press the dialogs' buttons, one calls the estimator's
 * callbacks directly to feed chosen results, and the last refuses the measurement before a
 * recording. Each test starts from a freshly built activity.
 */
package com.taltabex.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltabex.common.LatencyCompensation;

import engine.ShadowLatencyEstimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LatencyEstimatorTest {
    StudioActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the message text an AlertDialog was given, through its Robolectric shadow.
     */
    static String Message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void measuredLatencyIsKept() {
        activity.ShowLatencyEstimationDialog(false);
        Dialog start = ShadowDialog.getLatestDialog();
        ((SeekBar) start.findViewById(R.id.measurements_seekbar)).setProgress(2);
        start.findViewById(R.id.latency_go).performClick();
        ShadowLooper.idleMainLooper();
        // The shadow reports ROUND_TRIP as the measured value; it is kept as its negation.
        assertEquals(-ShadowLatencyEstimator.ROUND_TRIP, LatencyCompensation.Get());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The trailing space makes the match end at the number: with a round trip of 12, a message
        // reading "120 ms" would otherwise pass.
        assertTrue(Message(result).contains(ShadowLatencyEstimator.ROUND_TRIP + " "));
        // a good result is final: no repeat is offered
        assertEquals("Ok", result.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A hidden positive button means no repeat is offered; the negative one reads "Ok".
        assertFalse(result.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void latencyIsSetByHand() {
        activity.ShowLatencyEstimationDialog(false);
        Dialog start = ShadowDialog.getLatestDialog();
        // With nothing stored yet the dialog shows "Current: 0 " followed by its unit.
        assertTrue(((TextView) start.findViewById(R.id.current_latency)).getText().toString().startsWith("Current: 0 "));
        start.findViewById(R.id.latency_extrabutton).performClick();
        AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(manual).getView()).setText("250");
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-250, LatencyCompensation.Get());

        activity.ShowLatencyEstimationDialog(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.latency_extrabutton).performClick();
        manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(manual).getView()).setText("-");
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-250, LatencyCompensation.Get());
    }

    // The engine's results: the good ones are averaged; a failed run keeps the old value and
    // offers to repeat.
    @Test
    public void resultsAreAveragedAndFailuresOfferARepeat() {
        LatencyEstimator e = LatencyEstimator.Show(activity, false);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.measurements_seekbar)).setProgress(3);
        // measurementsToMake is set directly so that three results complete the series;
        // ShowProgress comes first, as it would in the dialog flow.
        e.measurementsToMake = 3;
        e.ShowProgress();
        e.ShowResultDialog(-100, LatencyEstimator.LATENCY_MEASUREMENT_GOOD);
        e.ShowResultDialog(-104, LatencyEstimator.LATENCY_MEASUREMENT_LOUSY);
        e.ShowResultDialog(-109, LatencyEstimator.LATENCY_MEASUREMENT_GOOD);
        e.OnShutdownComplete();
        // The three values sum to -313, and -313 / 3 = -104.33 is kept as -104; their distances
        // from it, 4, 0 and 5, give an average error of 3 and a worst of 5.
        assertEquals(-104, LatencyCompensation.Get());
        assertEquals(3, e.measurementResult.averageError);
        assertEquals(5, e.measurementResult.worstError);

        e = LatencyEstimator.Show(activity, false);
        e.ShowProgress();
        // An error result is fed; the -104 from the series above must be left as it was.
        e.ShowResultDialog(0, LatencyEstimator.LATENCY_MEASUREMENT_ERROR);
        e.OnShutdownComplete();
        assertEquals(-104, LatencyCompensation.Get());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The result dialog's positive button repeats, which shows the start dialog again.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Before a recording the user may refuse: the recording then starts without the measurement
    // (after the one-time headphones advice).
    @Test
    public void refusedBeforeRecording() {
        // StatFs for the app's storage path is given large block counts, so the recording started
        // below sees room on that path.
        ShadowStatFs.registerStats(activity.GetApplication().GetStoragePath(), 1000000, 1000000, 1000000);
        activity.ShowLatencyEstimationDialog(true);
        Dialog start = ShadowDialog.getLatestDialog();
        // In the before-recording mode the extra button refuses the measurement: the start dialog
        // closes and the headphones advice follows, whose Ok starts recording with compensation
        // still 0.
        start.findViewById(R.id.latency_extrabutton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(start.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Transport.IsRecording());
        assertEquals(0, LatencyCompensation.Get());
    }
}
