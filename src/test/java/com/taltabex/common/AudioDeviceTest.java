/*
 * Checks that turning on Bluetooth audio switches SCO on. A SCO-connected broadcast must then
 * bring a toast and exactly one more start of the engine.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import com.taltabex.studio.StudioActivity;
import engine.ShadowAudioDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioDeviceTest {
    @Test
    public void bluetoothAudioTurnsScoOnAndRestartsTheEngineWhenItConnects() {
        StudioActivity activity = Start();
        AudioDevice.ActivateBluetoothAudio(activity);
        assertTrue(activity.getSystemService(AudioManager.class).isBluetoothScoOn());
        // The start count is read after activation, so the check below counts only the start that
        // the broadcast causes.
        int starts = ShadowAudioDevice.starts;
        activity.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        // The broadcast reaches its receiver only when the main looper runs.
        Idle();
        assertTrue(ShadowToast.showedToast("SCO AUDIO STATE CONNECTED"));
        assertEquals(starts + 1, ShadowAudioDevice.starts);
        assertTrue(ShadowAudioDevice.running);
    }
}
