/*
 * Tests nTrackBaseActivity through StudioActivity. Each case starts an activity, calls entry
 * points the engine uses and drives the dialog or permission request that follows. It then asserts
 * on what is shown or on what engine shadows recorded. The cases cover microphone prompts, the
 * refused-permission retry, the back button preference, the color picker, fade options, wave file
 * deletion, login, take mode, the heavy effect warning and recreation after a GPU failure.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.Spinner;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.studio.StudioActivity;
import engine.ShadowAudioDevice;
import engine.ShadowSong;
import engine.ShadowTakeModeDialog;
import engine.ShadownTrackBaseActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class nTrackBaseActivityTest {
    /**
     * The two permissions a microphone prompt requests, in this order, since the requests are
     * compared as arrays.
     */
    static final String[] MIC = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};

    @Test
    public void micPermissionAskedThenAudioStartsAndTheEngineIsTold() {
        StudioActivity activity = Start();
        // Audio is stopped first, so the running check below shows that granting started it again.
        AudioDevice.Stop();
        ((nTrackBaseActivity) activity).ShowMicPermissionPrompt(5);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(MIC, asked.requestedPermissions);
        // A Robolectric permission request grants nothing by itself, so the application is granted
        // too; otherwise checkSelfPermission would still report denial to code reacting to the
        // result.
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        activity.onRequestPermissionsResult(asked.requestCode, MIC, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Idle();
        // The callback carries the prompt's id 5 and 1 for granted.
        assertEquals(List.of("OnPermissionCallback 5 1"), ShadownTrackBaseActivity.results);
        assertTrue(ShadowAudioDevice.running);
        assertTrue(DiapasonApp.GetAudioPermissionGranted());
    }

    @Test
    public void refusedPermissionShowsTheMessageAndItsRetryAsksAgain() {
        StudioActivity activity = Start();
        activity.GetApplication().requestPermissions(activity, new DiapasonApp.requestPermissionResultListener() {
            public void onPermissionResult(int success) { ShadownTrackBaseActivity.results.add("result " + success); }
            public boolean wantRetry() { return true; }
            public android.app.Activity getActivity() { return activity; }
        }, MIC, false, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, MIC, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Idle();
        // With both permissions denied, the listener gets 0.
        assertEquals(List.of("result 0"), ShadownTrackBaseActivity.results);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(Find(content, DiapasonApp.getPermissionMessage(activity, true)));
        // Clicking the view whose text is nString.get(65246) issues a fresh request for the same
        // two permissions, as the next two asserts check.
        Click(Find(content, nString.get(65246)));
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(MIC, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backButtonFollowsItsPreference() {
        StudioActivity activity = Start();
        // This preference does nothing, so the single undo counted below comes from the next
        // press.
        PrefManager.SaveInt(nTrackBaseActivity.BACK_BUTTON_PREF, nTrackBaseActivity.BACK_BUTTON_NOTHING);
        activity.onBackPressed();
        PrefManager.SaveInt(nTrackBaseActivity.BACK_BUTTON_PREF, nTrackBaseActivity.BACK_BUTTON_UNDO);
        activity.onBackPressed();
        assertEquals(1, ShadowSong.undos);
        PrefManager.SaveInt(nTrackBaseActivity.BACK_BUTTON_PREF, nTrackBaseActivity.BACK_BUTTON_ASK);
        activity.onBackPressed();
        assertEquals("Are you sure you want to exit Studio?", Message(Latest()));
        // The negative button keeps the activity open; the positive one on the next press finishes
        // it.
        Click(Latest(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Click(Latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // A second activity is started because the first is already finishing.
        StudioActivity second = Start();
        PrefManager.SaveInt(nTrackBaseActivity.BACK_BUTTON_PREF, nTrackBaseActivity.BACK_BUTTON_EXIT);
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void colorPickerHandsTheChosenSwatchBackAsAbgr() {
        StudioActivity activity = Start();
        activity.ShowColorPicker(7, 0xff0000);
        Dialog picker = Latest();
        GridLayout grid = First(picker.getWindow().getDecorView(), GridLayout.class);
        assertEquals(20, grid.getChildCount());
        // Clicking swatch 0 with alpha ff gives, in ABGR order, alpha ff, blue 40, green 40 and
        // red ff, so ff4040ff for request id 7.
        Click(grid.getChildAt(0));
        // swatch 0 is #FF4040 (hue 0): red in the low byte
        assertEquals(List.of("ColorPickerResult 7 ff4040ff"), ShadownTrackBaseActivity.results);
    }

    @Test
    public void fadeOptionsShowTheModeAndSetTheChosenOne() {
        StudioActivity activity = Start();
        // Fade modes are keyed by the three arguments joined with spaces, "1 3 9"; mode 2 is
        // preselected in the spinner.
        ShadowSong.fadeModes.put("1 3 9", 2);
        activity.ShowFadeOptions(1, 3, 9);
        AlertDialog dialog = (AlertDialog) Latest();
        Spinner modes = First(dialog.getWindow().getDecorView(), Spinner.class);
        assertEquals(2, modes.getSelectedItemPosition());
        modes.setSelection(4);
        Click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button writes the spinner's position back under the same key.
        assertEquals(Integer.valueOf(4), ShadowSong.fadeModes.get("1 3 9"));
    }

    @Test
    public void waveFilesDeletionIsAnsweredAtOnce() {
        StudioActivity activity = Start();
        activity.ShowWavefilesDeletionDialog(9, new String[] {"a.wav"});
        // The engine shadow already holds the answer, false, when the call returns, before any
        // dialog is touched.
        assertEquals(List.of("NativeDeleteWavefiles 9 false"), ShadownTrackBaseActivity.results);
    }

    @Test
    public void loginFromTheEngineOpensTheLoginDialog() {
        StudioActivity activity = Start();
        activity.ShownTrackLogin(11);
        Idle();
        SongtreeLoginDialog login = (SongtreeLoginDialog) activity.getFragmentManager().findFragmentByTag(SongtreeLoginDialog.THE_TAG);
        assertTrue(login.isVisible());
    }

    @Test
    public void takeModeChoiceGoesToTheEngine() {
        StudioActivity activity = Start();
        ShadowTakeModeDialog.mode = 1;
        activity.ShowTakeMode();
        Idle();
        ListView modes = ((TakeModeDialog) activity.getFragmentManager().findFragmentByTag("take_mode_selection")).list;
        assertEquals(1, modes.getCheckedItemPosition());
        shadowOf(modes).performItemClick(3);
        assertEquals(3, ShadowTakeModeDialog.mode);
        ShadowTakeModeDialog.mode = 0;
        activity.ShowTakeMode();
        // The second ShowTakeMode, with no Idle, moves the same list's checked item to the new
        // mode 0.
        assertEquals(0, modes.getCheckedItemPosition());
    }

    @Test
    public void heavyEffectWarningCanBeSkippedFromThenOn() {
        StudioActivity activity = Start();
        ((nTrackBaseActivity) activity).ShowHeavyEffectWarning("Convolverb");
        Dialog warning = Latest();
        assertTrue(Message(warning).startsWith("Convolverb adds"));
        CheckBox dontShow = (CheckBox) Find(warning.getWindow().getDecorView(), nString.get(58093));
        dontShow.setChecked(true);
        Click(warning, DialogInterface.BUTTON_POSITIVE);
        ((nTrackBaseActivity) activity).ShowHeavyEffectWarning("Convolverb");
        // With the box ticked, a second warning for the same effect opens no new dialog, so the
        // latest one is still the first.
        assertEquals(warning, Latest());
    }

    @Test
    public void recreateAfterGpuFailureTurnsGpuDrawingOff() {
        ActivityController<StudioActivity> controller = Robolectric.buildActivity(StudioActivity.class).setup();
        controller.get().RecreateActivity();
        Idle();
        assertEquals(List.of("OnActivityRecreated"), ShadownTrackBaseActivity.results);
        // The default true is passed, so false shows that the preference was stored as false.
        assertFalse(PrefManager.LoadBool("UseGraphicsAcceleration", true));
        assertTrue(Message(Latest()).contains("GPU drawing is now disabled"));
    }
}
