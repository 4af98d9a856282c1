/*
 * Drives TunerFragment on a TunerPagerActivity under Robolectric. Each test opens the tuner page
 * from the fork screen and raises its surface through TunerTestSupport. It then clicks the options
 * panel, spinners and pickers, and checks three things: the preferences saved, the values passed
 * to the ShadowTunerNativeView engine shadow, and the dialogs and toasts shown. Settle runs the
 * main looper and advances the clock 600 ms after each step, so posted and slightly delayed work
 * finishes before the next assert. One test instead hosts the fragment as the equalizer of
 * StudioActivity.
 */
package com.taltabex.tuner;

import static com.taltabex.tuner.TunerTestSupport.CreateSurface;
import static com.taltabex.tuner.TunerTestSupport.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.PrefManager;
import com.taltabex.studio.R;

import engine.ShadowTunerNativeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TunerFragmentTest {
    /** The fork's tuner button, then the surface comes up. */
    static TunerFragment ShowTuner(TunerPagerActivity a) {
        // The tuner button replaces the fork page with the tuner page. CreateSurface then reports
        // an 800×480 surface to the fragment's native view, as Android would.
        a.findViewById(R.id.buttonShowTuner).performClick();
        Settle();
        return CreateSurface(a);
    }

    /**
     * Selecting a spinner position posts the selection callback, and Settle runs that callback so
     * the fragment reacts before the caller asserts.
     */
    static void Pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        Settle();
    }

    static String Text(TunerPagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when no alert dialog exists or the latest one was dismissed, so callers can
     * assert that a dialog is still open.
     */
    static String LatestDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    @Test
    public void tunerCalibratesTheBaseFrequencyFromThePickerAndResetsItTo440() {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        TunerFragment tuner = ShowTuner(a);
        // The calibrate button sits in the options panel, which is opened first.
        tuner.ToggleOptionsMenu();
        Button calibrate = a.findViewById(R.id.button_calibrate_base_freq);
        // nothing is tracked, so the button offers the picker
        assertEquals("Calibrate (440.0 Hz)", calibrate.getText().toString());
        // Tapping calibrate closes the options panel and shows the frequency picker in its place.
        calibrate.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.options_panel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frequency_picker).getVisibility());

        ((NumberPicker) a.findViewById(R.id.picker_frequency)).setValue(442);
        a.findViewById(R.id.button_picker_calibrate).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.frequency_picker).getVisibility());
        // The chosen frequency is stored as the float "baseFrequency" in the common preferences,
        // for example 442 from the picker.
        assertEquals(442f, PrefManager.GetCommonPreferences().getFloat("baseFrequency", 0), 0);
        // With a calibrated value stored, the same button now offers the reset and shows the
        // current value, 442.0.
        assertEquals("Reset base frequency to 440 Hz (442.0 Hz)", calibrate.getText().toString());

        tuner.ToggleOptionsMenu();
        // This second tap resets to 440 at once, with a toast, instead of opening the picker
        // again.
        calibrate.performClick();
        Settle();
        assertEquals(a.getString(R.string.base_frequency_back_to_default), ShadowToast.getTextOfLatestToast());
        assertEquals(440f, PrefManager.GetCommonPreferences().getFloat("baseFrequency", 0), 0);
        tuner.ToggleOptionsMenu();
        // The label is read after the panel opens again, and it has gone back to the calibrate
        // offer.
        assertEquals("Calibrate (440.0 Hz)", calibrate.getText().toString());
    }

    @Test
    public void optionsPanelSavesEachChoiceAndHandsItToTheEngine() {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        TunerFragment tuner = ShowTuner(a);
        // Shadow.extract gives the engine shadow of this fragment's native view, which records
        // what the options panel passes to it.
        ShadowTunerNativeView engine = Shadow.extract(tuner.nativeView);
        // Mode 0 is MODE_PRIVATE. The panel's choices are written to this file, apart from the
        // recording preset, which goes to PrefManager.
        SharedPreferences prefs = a.getSharedPreferences(TunerFragment.tunerPrefs, 0);
        // In sonogram mode the options panel shows the sonogram rows, such as the vertical
        // gradient spinner.
        tuner.SwitchVisualizationMode(TunerFragment.EQ_SONOGRAM_VIEW, false);
        tuner.ToggleOptionsMenu();
        Settle();
        Pick(a.findViewById(R.id.spin_sonogram_vertical_gradient), 2);
        // The engine gets the gradient index as soon as the spinner changes. The preference is
        // written only when Done is tapped.
        assertEquals(2, engine.GetVerticalShadeIndex());
        a.findViewById(R.id.button_options_done).performClick();
        assertEquals(2, prefs.getInt("sonogram_vertical_gradient", -1));

        // back on the tuner page the panel shows the spectrum options; the peak rows follow the display type
        a.findViewById(R.id.button_close_fragment).performClick();
        Settle();
        // Leaving and reopening creates a new fragment with a new native view, so the engine
        // shadow is extracted again.
        tuner = ShowTuner(a);
        engine = Shadow.extract(tuner.nativeView);
        tuner.ToggleOptionsMenu();
        Settle();
        // the default detection technique uses no preset; the default display type shows no peaks
        assertEquals(View.GONE, a.findViewById(R.id.tuner_preset_line).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.peak_reset_line).getVisibility());
        // Display type 1 shows peaks, so the peak reset row appears.
        Pick(a.findViewById(R.id.spin_display_type), 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.peak_reset_line).getVisibility());
        a.findViewById(R.id.button_peak_reset).performClick();
        Pick(a.findViewById(R.id.spin_ampl_range), 5);
        ((CheckBox) a.findViewById(R.id.check_rounded_corners)).performClick();
        assertTrue(engine.GetIfRoundedCorners());
        Spinner preset = a.findViewById(R.id.spin_tuner_recording_preset);
        // Picks a position other than the current one. If first is 1, other is 2; for any other
        // first, other is 1. For example, first 0 gives other 1.
        int first = preset.getSelectedItemPosition(), other = first == 1 ? 2 : 1;
        Pick(preset, other);
        // The stored preset is the spinner position plus one, so position 1 is saved as 2.
        assertEquals(other + 1, PrefManager.LoadInt("audiosettings_recordingpreset", -1));
        // Picking the first position again checks the reverse mapping and leaves the shared preset
        // as it was found.
        Pick(preset, first);
        assertEquals(first + 1, PrefManager.LoadInt("audiosettings_recordingpreset", -1));
        a.findViewById(R.id.button_options_done).performClick();
        assertEquals(5, prefs.getInt("ampl_range", -1));
        assertEquals(1, prefs.getInt("display_type", -1));
        assertTrue(prefs.getBoolean("rounded_corners", false));
    }

    @Test
    public void customTemperamentIsAProOptionThatOpensItsDialog() throws Exception {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        TunerFragment tuner = ShowTuner(a);
        tuner.ToggleOptionsMenu();
        Settle();
        Spinner temperament = a.findViewById(R.id.spin_temperament);
        // Position 17 is the custom temperament, which needs the pro edition.
        Pick(temperament, 17);
        // In the free edition the spinner snaps back to 0 and the pro onboarding page opens
        // instead.
        assertEquals(0, temperament.getSelectedItemPosition());
        assertEquals(a.getString(R.string.tuner_onboarding_pro), LatestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Owning the ads removal unlocks the pro features. The panel is reopened so its rows
        // reflect the new state.
        TunerTestSupport.OwnAdsRemoval(a);
        tuner.ToggleOptionsMenu();
        Settle();
        Pick(temperament, 17);
        assertEquals(17, temperament.getSelectedItemPosition());
        Button edit = a.findViewById(R.id.custom_temperament_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Once the selection is accepted, the edit button shows and the custom temperament dialog
        // opens at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void engineCallsIntoTheTunerWork() {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        TunerFragment tuner = ShowTuner(a);

        // These are the calls the engine makes into the fragment. Each is made directly, and its
        // visible effect is checked.
        tuner.OpenTunerTemperamentDialog();
        assertTrue(((Spinner) a.findViewById(R.id.spin_temperament)).isPopupShowing());
        tuner.OpenTunerCalibrationDialog();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frequency_picker).getVisibility());
        // With no calibration stored, the picker opens at the default 440 Hz.
        assertEquals(440, ((NumberPicker) a.findViewById(R.id.picker_frequency)).getValue());

        tuner.SwitchVisualizationMode(TunerFragment.GONIOMETER, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.container_eq_buttons).getVisibility());
        // A selected view button has no colour filter, so null marks the goniometer as the active
        // view.
        assertNull(((ImageButton) a.findViewById(R.id.button_goniometer)).getColorFilter());
        // The calls that follow up to the spectrum restart are only required to run without
        // throwing.
        tuner.UpdateView(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_monitor_mode).getVisibility());
        tuner.UpdateAndroidTunerButtons(true);
        tuner.SetRadialButtonsVisibility();
        tuner.StopSpectrum();
        tuner.RestartSpectrum();

        assertFalse(tuner.IsTunerPro());
        assertFalse(tuner.CheckProFeature());
        // No store price is known in the test, so the price reads "N/A".
        assertEquals("N/A", tuner.GetTunerProPurchasePrice(0));
        tuner.ShowGetProPanel();
        Settle();
        assertEquals(a.getString(R.string.tuner_onboarding_pro), LatestDialogMessage());
        tuner.DismissOnboarding();
        // The purchase attempt fails in the test and shows a toast starting with "Purchase error".
        // The ads removal stays unowned.
        tuner.DoTunerProPurchase(0);
        Settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase error"));
        assertFalse(a.IsAdsRemovalPurchased());

        tuner.OpenOnboardingPage(0);
        Settle();
        assertEquals(a.getString(R.string.tuner_onboarding_mic), LatestDialogMessage());
        // isOgoning stays true while an onboarding page is open, and SetOnboardingFinished clears
        // it.
        assertTrue(TunerOnboarding.isOgoning);
        tuner.SetOnboardingFinished();
        assertFalse(TunerOnboarding.isOgoning);
        tuner.DismissOnboarding();
        // Activity start already asked for the microphone. Moving the clock 21 s past that lets a
        // new request through, and it is compared with the old one by identity.
        TunerTestSupport.Later(21000);
        Object asked = shadowOf(a).getLastRequestedPermission();
        tuner.RequestMicPermission();
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void theStudioOpensTogglesAndClosesTheChannelEqualizer() {
        // StudioActivity hosts the same fragment in container_equalizer as its channel equalizer.
        com.taltabex.studio.StudioActivity studio = org.robolectric.Robolectric.buildActivity(com.taltabex.studio.StudioActivity.class).setup().get();
        studio.ToggleEqualizer();
        Settle();
        TunerFragment eq = (TunerFragment) studio.getFragmentManager().findFragmentById(R.id.container_equalizer);
        // The surface is reported by hand, as Android would report it, before a view mode is
        // chosen.
        eq.nativeView.OnSurfaceCreated(null, 0, 800, 480);
        eq.SwitchVisualizationMode(TunerFragment.EQ_SPECTRUM_VIEW, false);
        Settle();
        // IsEqualizerVisible answers 1 or 0, not a boolean.
        assertEquals(1, studio.IsEqualizerVisible());
        // Monitor and Tuner flip on each tap: an active button has no colour filter
        for (int id : new int[] {R.id.button_monitor_mode, R.id.button_toggle_tuner}) {
            ImageButton button = studio.findViewById(id);
            // Each button is tapped twice. Whatever state it starts in, one tap must flip it and
            // the second must restore it.
            boolean active = button.getColorFilter() == null;
            button.performClick();
            assertEquals(!active, button.getColorFilter() == null);
            button.performClick();
            assertEquals(active, button.getColorFilter() == null);
        }
        studio.ToggleEqualizer();
        Settle();
        assertEquals(0, studio.IsEqualizerVisible());
    }
}
