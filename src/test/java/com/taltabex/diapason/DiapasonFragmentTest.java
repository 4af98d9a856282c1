/*
 * Robolectric tests of the tuning fork page in TunerPagerActivity: starting and stopping the tone,
 * the free frequency slider, the key, alteration and octave buttons, settings kept across a
 * restart, calibration of the base frequency, and pro-only settings. TunerTestSupport.Start builds
 * the activity and hands back its controller, so a test can tear it down and start a fresh one.
 * ShadowDiapasonFragment.frequency records the frequency handed to the engine. The frequency label
 * drops digits after the first decimal, for example 523.25 Hz shows as 523.2.
 */
package com.taltabex.diapason;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltabex.common.PrefManager;
import com.taltabex.studio.R;
import com.taltabex.tuner.TunerPagerActivity;
import com.taltabex.tuner.TunerTestSupport;
import engine.ShadowDiapasonFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

@RunWith(RobolectricTestRunner.class)
public class DiapasonFragmentTest {
    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String Text(TunerPagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Replays a user drag through the bar's own listener. setProgress on its own reports the
     * change as not from the user; the explicit onProgressChanged call reports it again as a user
     * change, between the start and stop of tracking.
     */
    static void Drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void forkPlaysKeysOctavesFreeFrequenciesAndKeepsItsSettingsForTheNextStart() {
        ActivityController<TunerPagerActivity> controller = TunerTestSupport.Start();
        TunerPagerActivity a = controller.get();
        DiapasonApp app = (DiapasonApp) a.getApplication();
        PulsatorLayout pulsator = a.findViewById(R.id.pulsator);
        // The page opens on A4 at 440 Hz.
        assertEquals("440.0", Text(a, R.id.textViewFrequency));

        a.findViewById(R.id.toggleSound).performClick();
        assertTrue(app.isPlaying);
        assertTrue(pulsator.isStarted());

        // the free slider: 10^(log 20 + 1.5) Hz, no key
        Drag(a.findViewById(R.id.seekBarFrequency), 500);
        // 20 × 10^1.5 = 20 × 31.62 ≈ 632.46, shown truncated as 632.4.
        assertEquals("632.4", Text(a, R.id.textViewFrequency));
        // -1 is the RadioGroup value for no checked button, so a slider frequency clears the key.
        assertEquals(-1, ((android.widget.RadioGroup) a.findViewById(R.id.radioGroupKeys)).getCheckedRadioButtonId());

        // C is 3 semitones above A4; flat leaves C, sharp makes C#; one octave up
        a.findViewById(R.id.radioC).performClick();
        // 440 × 2^(3/12) ≈ 523.25 Hz, shown as 523.2.
        assertEquals("523.2", Text(a, R.id.textViewFrequency));
        a.findViewById(R.id.buttonAlteration).performClick();
        assertEquals("C", Text(a, R.id.radioC));
        a.findViewById(R.id.buttonAlteration).performClick();
        // 440 × 2^(4/12) ≈ 554.37 Hz for C#, shown as 554.3; the octave button below doubles it to
        // about 1108.73, shown as 1108.7.
        assertEquals("554.3", Text(a, R.id.textViewFrequency));
        a.findViewById(R.id.buttonPlus).performClick();
        assertEquals("1108.7", Text(a, R.id.textViewFrequency));
        assertEquals("C#5", Text(a, R.id.radioC));
        // The volume is set so that the restart below can check it was kept.
        Drag(a.findViewById(R.id.seekBarVolume), 30);

        a.findViewById(R.id.toggleSound).performClick();
        assertFalse(app.isPlaying);
        assertFalse(pulsator.isStarted());

        // The first activity is fully torn down, so the second start can only show these values if
        // they were saved.
        controller.pause().stop().destroy();
        ActivityController<TunerPagerActivity> second = TunerTestSupport.Start();
        TunerPagerActivity b = second.get();
        assertTrue(((RadioButton) b.findViewById(R.id.radioC)).isChecked());
        assertEquals("1108.7", Text(b, R.id.textViewFrequency));
        assertEquals("C#5", Text(b, R.id.radioC));
        assertEquals(30, ((SeekBar) b.findViewById(R.id.seekBarVolume)).getProgress());
        // The tone does not resume on its own at the next start.
        assertFalse(((ToggleButton) b.findViewById(R.id.toggleSound)).isChecked());

        // a free frequency is handed to the engine again at the next start
        Drag(b.findViewById(R.id.seekBarFrequency), 500);
        second.pause().stop().destroy();
        // Cleared so that the check below passes only if the third start hands a frequency to the
        // engine again.
        ShadowDiapasonFragment.frequency = 0;
        TunerTestSupport.Start();
        assertEquals(632.4, ShadowDiapasonFragment.frequency, 0.1);
    }

    @Test
    public void forkCalibratesTheBaseFrequencyAtThePickedPitch() {
        ActivityController<TunerPagerActivity> controller = TunerTestSupport.Start();
        TunerPagerActivity a = controller.get();
        // B is 2 semitones above A4: 440 × 2^(2/12) ≈ 493.88 Hz, and the picker's whole-number
        // value is 493.
        a.findViewById(R.id.radioB).performClick();
        a.findViewById(R.id.textViewFrequency).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frequency_picker).getVisibility());
        assertEquals(493, ((NumberPicker) a.findViewById(R.id.picker_frequency)).getValue());

        a.findViewById(R.id.button_picker_calibrate).performClick();
        // Lets posted work run before the toast is read.
        TunerTestSupport.Settle();
        // Computed as a float because the toast and the settings button print the value with float
        // formatting.
        float b4 = (float) (440 * Math.pow(2, 2 / 12.0));
        assertEquals("Calibrated at " + b4 + " Hz", ShadowToast.getTextOfLatestToast());
        // the calibrated pitch is the new A4
        assertTrue(((RadioButton) a.findViewById(R.id.radioA)).isChecked());
        // B4 is now the base, so the A key is checked and shows the calibrated 493.88 Hz as 493.8.
        assertEquals("493.8", Text(a, R.id.textViewFrequency));
        a.findViewById(R.id.buttonSettings).performClick();
        assertEquals("Calibrate base frequency (" + b4 + " Hz)", Text(a, R.id.button_calibrate_base_freq));

        // The preference is read only after pause, so the check relies on the value having been
        // saved by then.
        controller.pause();
        assertEquals(b4, PrefManager.GetCommonPreferences().getFloat("baseFrequency", 0), 0.001);
    }

    @Test
    public void temperamentAndNamingAreRevertedWithTheProPageUntilTheAdsAreRemoved() throws Exception {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        a.findViewById(R.id.buttonSettings).performClick();
        TunerTestSupport.Settle();
        Spinner naming = a.findViewById(R.id.spin_note_naming);
        // Without the ads-removal purchase, choosing naming 1 is undone back to 0 and the pro page
        // is shown instead.
        naming.setSelection(1);
        TunerTestSupport.Settle();
        assertEquals(0, naming.getSelectedItemPosition());
        AlertDialog proPage = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(proPage.isShowing());
        assertEquals(a.getString(R.string.tuner_onboarding_pro), shadowOf(proPage).getMessage().toString());
        proPage.dismiss();

        // After the purchase is owned the remove-ads entry is hidden and the same choice is kept.
        TunerTestSupport.OwnAdsRemoval(a);
        assertEquals(View.GONE, a.findViewById(R.id.remove_ads).getVisibility());
        naming.setSelection(1);
        TunerTestSupport.Settle();
        assertEquals(1, naming.getSelectedItemPosition());
        // Naming 1 labels A as La.
        assertEquals("La", Text(a, R.id.radioA));
    }
}
