/*
 * Checks QuickAlert's dialogs in a started activity. A message box reports one answer per box to
 * the engine shadow. An audio device error resets the chosen input device and leads to the audio
 * settings. The info and wait dialogs show their text, and HideWait hides the wait splash again.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.StudioActivity;
import engine.ShadowQuickAlert;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickAlertTest {
    @Test
    public void messageBoxHandsTheAnswerToTheEngineOnce() {
        Start();
        QuickAlert.MessageBox("Save", "Save the song?", "Yes", "No", "", 42);
        Idle();
        AlertDialog box = (AlertDialog) Latest();
        // With an empty third label, the negative button is hidden.
        assertEquals(View.GONE, box.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Click(box, DialogInterface.BUTTON_POSITIVE);
        // Cancelling after the click adds nothing, so 42 is reported once, as the final list
        // shows.
        box.cancel();
        QuickAlert.MessageBox("Save", "Save the song?", "Yes", null, null, 43);
        Idle();
        // Cancelling this box reports 0 for id 43, while the positive click above reported 2.
        Latest().cancel();
        Idle();
        assertEquals(List.of("42 2", "43 0"), ShadowQuickAlert.results);
    }

    @Test
    public void audioDeviceErrorLeadsToTheSettingsOnceThenOffersAReport() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StudioActivity activity = Start();
        assertTrue(DiapasonApp.GetAudioPermissionGranted());
        // Input device 7 is saved so the next assert can show the error put it back to the
        // default.
        PrefManager.SaveInt(AudioDevice.PREF_AUDIO_INPUT_DEVICE_ID, 7);
        QuickAlert.Error("Audio device", "Cannot open the device", "");
        Idle();
        AlertDialog error = (AlertDialog) Latest();
        assertEquals("Cannot open the device", Message(error));
        assertEquals(AudioDevice.DefaultDeviceId, AudioDevice.GetCurrentInputDeviceId());
        assertEquals(View.GONE, error.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        Click(error, DialogInterface.BUTTON_NEGATIVE);
        Idle();
        // The negative button opens the audio settings dialog, found by its fragment tag.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("audio_settings_dialog"));

        QuickAlert.Error("Audio device", "Cannot open the device", "");
        Idle();
        // The neutral button is hidden on the first error and is visible on the second.
        assertEquals(View.VISIBLE, ((AlertDialog) Latest()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void infoAndWaitSplash() {
        Start();
        QuickAlert.Info("Title", "Something to know");
        Idle();
        assertEquals("Something to know", Message(Latest()));
        QuickAlert.ShowWait("Please wait");
        Idle();
        Dialog splash = Latest();
        assertTrue(splash.isShowing());
        assertNotNull(Find(splash.getWindow().getDecorView(), "Please wait"));
        QuickAlert.HideWait();
        Idle();
        assertFalse(splash.isShowing());
    }
}
