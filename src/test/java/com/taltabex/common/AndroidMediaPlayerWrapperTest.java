/*
 * Checks that a preview Play releases the previous player before starting its own. It also checks
 * that Stop releases the current player and clears mp.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.Idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AndroidMediaPlayerWrapperTest {
    @Test
    public void previewPlaysReplacesTheLastOneAndStops() {
        // The shadow player can only prepare sources registered here; each gets a length of 5000
        // ms and no preparation delay.
        for (String uri : new String[] {"file:///preview/a.wav", "file:///preview/b.wav"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AndroidMediaPlayerWrapper.Play("file:///preview/a.wav");
        // Idle runs what Play posted to the main looper before the player is checked.
        Idle();
        MediaPlayer first = AndroidMediaPlayerWrapper.mp;
        assertTrue(first.isPlaying());
        AndroidMediaPlayerWrapper.Play("file:///preview/b.wav");
        Idle();
        // END is the shadow state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = AndroidMediaPlayerWrapper.mp;
        assertTrue(second.isPlaying());
        AndroidMediaPlayerWrapper.Stop();
        assertNull(AndroidMediaPlayerWrapper.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }
}
