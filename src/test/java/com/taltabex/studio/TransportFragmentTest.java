/*
 * Tests the transport's play and record buttons through TransportFragment's click handlers, with
 * free storage, permissions, audio focus and USB input set up through Robolectric and engine
 * shadows. Recording is gated by checks run in turn: the one-time headphones advice, the record
 * permission, audio focus, a measured latency when asked for, and free space. Each refusal leaves
 * the transport not recording. The last test shows that USB recording without the extended level
 * is cut off by a timer on the main looper, which then offers a subscription.
 */
package com.taltabex.studio;

import static com.taltabex.studio.StudioTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;

import com.taltabex.common.LatencyCompensation;
import com.taltabex.diapason.DiapasonApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TransportFragmentTest {
    /**
     * Registers stats for the app's storage path in 4096-byte blocks: 2^32 bytes gives 1048576
     * free blocks, and 1 << 20 gives 256 blocks, about 1 MB; the total is one block more than the
     * free count.
     */
    static void FreeSpace(long bytes) {
        DiapasonApp app = (DiapasonApp) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.GetStoragePath(), (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /**
     * checkLatency true makes the transport require a known latency before recording.
     */
    static void Record(TransportFragment t, boolean checkLatency) {
        t.OnRecClicked(checkLatency);
        Idle();
    }

    @Test
    public void playAndRecordStartAndStop() {
        StudioActivity a = Start();
        TransportFragment t = a.GetTransport();
        FreeSpace(1L << 32);
        t.OnPlayClicked();
        assertTrue(Transport.IsPlaying());
        t.OnPlayClicked();
        assertFalse(Transport.IsPlaying());

        // the first recording waits for the headphones advice
        Record(t, false);
        Dialog advice = ShadowDialog.getLatestDialog();
        assertTrue(advice instanceof UseHeadphonesDialog);
        assertFalse(Transport.IsRecording());
        advice.findViewById(R.id.buttonOk).performClick();
        assertTrue(Transport.IsRecording());
        // The second click stops the recording; the third starts one straight away, without the
        // advice.
        Record(t, false);
        assertFalse(Transport.IsRecording());
        Record(t, false);
        assertTrue("advised once", Transport.IsRecording());
    }

    @Test
    public void recordingChecksPermissionFocusLatencyAndSpaceInTurn() {
        StudioActivity a = Start();
        TransportFragment t = a.GetTransport();
        FreeSpace(1L << 32);
        // Marking the advice as seen keeps it out of the way of the checks below.
        com.taltabex.common.PrefManager.SaveBool(UseHeadphonesDialog.USE_HEADPHONES_PROMPT_VIEWED, true);

        // With the record permission denied, nothing starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Record(t, false);
        assertFalse(Transport.IsRecording());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // another app takes the audio and keeps it
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Focus is lost to another app through the listener from the studio's last request, and
        // the next request is made to fail; recording is refused with the focus error alert.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Idle();
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        Record(t, false);
        assertFalse(Transport.IsRecording());
        assertEquals(a.getString(R.string.audio_focus_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

        // no latency measured yet: the estimate comes first
        Record(t, true);
        assertFalse(Transport.IsRecording());
        LatencyCompensation.Set(512);

        // With about 1 MB free, a warning says no more than 5 seconds fit, and its positive button
        // records anyway.
        FreeSpace(1 << 20);
        Record(t, true);
        assertFalse(Transport.IsRecording());
        AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(low).getMessage().toString().startsWith("You cannot record more than 5 seconds."));
        low.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle();
        assertTrue("recorded anyway", Transport.IsRecording());
    }

    @Test
    public void usbRecordingWithoutTheExtendedLevelStopsWhenItsFreeTimeIsUsedUp() {
        StudioActivity a = Start();
        TransportFragment t = a.GetTransport();
        FreeSpace(1L << 32);
        com.taltabex.common.PrefManager.SaveBool(UseHeadphonesDialog.USE_HEADPHONES_PROMPT_VIEWED, true);
        // A USB device is registered and chosen as the active input, so recording goes through
        // USB.
        engine.ShadowAudioDevice.usbInterfaces.put("USB Audio", "1234:5678");
        engine.ShadowAudioDevice.active.in = "USB Audio";
        Record(t, false);
        assertTrue(Transport.IsRecording());
        // Called by hand here, as the engine calls it when a USB recording starts.
        t.LimitUsbRecording(); // the engine, as a recording through USB starts
        // Advancing the looper 31 s lets the cut-off run: recording stops and the subscription
        // invite opens; a further record click then stays off.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertFalse(Transport.IsRecording());
        assertNotNull(a.getFragmentManager().findFragmentByTag(SubscriptionInviteDialog.THE_TAG));
        Record(t, false);
        assertFalse("the free time is used up", Transport.IsRecording());
    }
}
