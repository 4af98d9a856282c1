/*
 * Tests adding tracks and instruments from the studio, with the engine's song and sampler replaced
 * by shadows that record each added track as a string in ShadowSong.tracks. The transport adds
 * audio and step-sequencer tracks directly, while MIDI tracks and the step sequencer with its own
 * instrument go through a patch grid dialog. Soundfont instruments come either from the app's
 * cache or, with a subscription, from a file chosen in the system picker. Without a subscription,
 * that picker and the patch dialog's soundfont menu stay locked and a subscription invite is shown
 * instead. Tests that copy soundfonts poll with Await.
 */
package com.taltabex.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.taltabex.common.NativeUtility;
import com.taltabex.common.StoreTestSupport;

import engine.ShadowSampler;
import engine.ShadowSong;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddTrackTest {
    StudioActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    TransportFragment Transport() {
        return (TransportFragment) activity.getFragmentManager().findFragmentByTag(StudioActivity.TRANSPORT_TAG);
    }

    // The soundfont copies run on a worker thread and report on the main looper.
    static void Await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds of a 10 ms sleep followed by an idle, about 5 s, and then checks
        // once more so that a timeout fails as an assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static File Soundfont(File folder, String name) throws Exception {
        folder.mkdirs();
        File f = new File(folder, name);
        // The file holds only the four bytes "RIFF", the tag SF2 files begin with; mkdirs lets the
        // folder be new.
        Files.write(f.toPath(), new byte[]{'R', 'I', 'F', 'F'});
        return f;
    }

    @Test
    public void tracksAreAddedFromTheTransport() {
        Transport().AskToAddAudioTrack();
        Transport().AskToAddStepSequencerTrack();
        // Both calls add their track at once, and the shadow keeps them in the order added.
        assertEquals(Arrays.asList("audio", "stepsequencer"), ShadowSong.tracks);

        // a MIDI track: the dialog lists the General MIDI patches; a tap adds the track and closes it
        Transport().AskToAddMIDITrack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = dialog.findViewById(3);
        // The grid offers four patches, and position 1 is "Electric Bass".
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Electric Bass", grid.getAdapter().getItem(1));
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        // Picking position 1 logs the track as "midi  33 0" and closes the dialog.
        assertEquals("midi  33 0", ShadowSong.tracks.get(2));
        assertFalse(dialog.isShowing());
        // A General MIDI patch must not load anything into the sampler.
        assertTrue(ShadowSampler.lists.isEmpty());

        // the engine's step sequencer with an instrument of its own
        activity.AskToAddStepSequencerTrack(true);
        grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(3);
        grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
        // Position 3 of this grid logs "stepsequencer  0 9"; audio, step sequencer, MIDI and this
        // one make the four tracks the song reports.
        assertEquals("stepsequencer  0 9", ShadowSong.tracks.get(3));
        assertEquals(4, Song.NumTracks());
    }

    @Test
    public void anInstrumentComesFromACachedSoundfont() throws Exception {
        File cache = new File(activity.GetApplication().GetCachePath(), AddInstrumentDialog.SOUNDFONTS_CACHE_FOLDER);
        Soundfont(cache, "Strings.sf2");
        activity.AskToAddInstrument();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // With one cached soundfont, the list has two entries, and entry 0 is that file.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The copy runs off the main looper, and the track names the file through the
        // [SOUNDSFOLDER] prefix, which is where it must then exist.
        Await(() -> !ShadowSong.tracks.isEmpty());
        assertEquals("instrument [SOUNDSFOLDER]Strings.sf2", ShadowSong.tracks.get(0));
        assertTrue(new File(NativeUtility.GetSongFolder() + "/Sounds/Strings.sf2").isFile());
    }

    @Test
    public void customSoundfontsNeedLevelOne() throws Exception {
        activity.BrowseSoundfont();
        // Without a subscription, the first browse entry starts no activity and shows the
        // subscription invite.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getFragmentManager().findFragmentByTag(SubscriptionInviteDialog.THE_TAG));

        // the patch dialog's soundfont menu is locked too
        activity.AskToAddMIDITrack(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Button) dialog.findViewById(1)).performClick();
        assertNull(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu());

        // with the level: the file picked in the system picker becomes the instrument and is cached
        StoreTestSupport.Own(activity.purchaseManager, "studio.subscription.standard.monthly");
        activity.BrowseSoundfont();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        // The picker is started for a result with ACTION_OPEN_DOCUMENT, and receiveResult returns
        // the file's URI to the activity as if it had been chosen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = Soundfont(new File(activity.getFilesDir(), "picked"), "Horns.sf2");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The test waits for both the new track and the copy in SoundfontCache, since they finish
        // separately.
        Await(() -> !ShadowSong.tracks.isEmpty()
                && new File(activity.GetApplication().GetCachePath() + "/SoundfontCache/Horns.sf2").isFile());
        assertEquals("instrument [SOUNDSFOLDER]Horns.sf2", ShadowSong.tracks.get(0));
    }
}
