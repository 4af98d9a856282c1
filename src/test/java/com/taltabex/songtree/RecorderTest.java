/*
 * Exercises the one-button recorder and the review of its takes under Robolectric. Click,
 * ClickDialog and Wait drive the UI and run the work it posts to the main looper, and Next checks
 * which activity a screen started and builds that activity from the intent. setUp grants the audio
 * permissions, clears a static flag and the shadows' state, and gives the storage path free space,
 * so each test starts from a recorder with nothing recorded unless it records takes itself. The
 * tests cover a take recorded after the count-in, one recorded without it, and the review's take
 * picker, volume and back navigation.
 */
package com.taltabex.songtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;
import com.taltabex.studio.Transport;

import engine.ShadowSongtreeUtils;
import engine.ShadowTransport;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The one-button recorder and the take review (SimpleRecorderActivity, ReviewRecordingActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderTest {
    @Before
    public void setUp() {
        // Both permissions are granted before any recorder is built, so the recording paths run
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Static, so a value set by an earlier test's review would carry into this one; the last
        // test checks a recorder built right after a review.
        SimpleRecorderActivity.comingFromReviewRec = false;
        ShadowSongtreeUtils.reset();
        ShadowTransport.reset();
        // room on the device for the recordings
        DiapasonApp app = (DiapasonApp) RuntimeEnvironment.getApplication();
        // Registers 1 << 20 = 1,048,576 blocks as total, free and available for the app's storage
        // path, so a free-space check there finds room.
        ShadowStatFs.registerStats(app.GetStoragePath(), 1 << 20, 1 << 20, 1 << 20);
    }

    static void Click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so the asserts that follow see its
        // effect.
        ShadowLooper.idleMainLooper();
    }

    static void Wait(long ms) {
        // Moves the main looper's clock ahead by ms and runs whatever falls due, which is how
        // count-in and recording time pass in these tests.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Clicks a button of the dialog on top. */
    static void ClickDialog(int id) {
        // Only the newest dialog is reached; the recorder's dialogs come one after another, so
        // each call handles the one just shown.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T Next(Activity from, Class<T> expected) {
        // Takes the next intent the activity started, checks that it names the expected class, and
        // builds that activity from it so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void recordsAfterTheCountinThenTheReviewPlaysTheTakeWithQuickEffects() {
        SimpleRecorderActivity rec = Robolectric.buildActivity(SimpleRecorderActivity.class).setup().get();
        Click(rec, R.id.button_simple_rec);
        // Two dialogs come before recording: the latency one is dismissed with its extra button,
        // then headphone use is confirmed.
        ClickDialog(R.id.latency_extrabutton); // latency estimation: not now
        ClickDialog(R.id.buttonOk); // use headphones
        TextView countin = rec.findViewById(R.id.countintxt);
        Wait(1100);
        // Recording already runs while the count-in still shows 3, 1.1 s after the dialogs.
        assertTrue(Transport.IsRecording());
        assertEquals(View.VISIBLE, countin.getVisibility());
        assertEquals("3", countin.getText().toString());
        // After 1100 + 13000 = 14100 ms the count-in text is gone, yet the take below measures
        // about 12.1 s, so part of the elapsed time is not in the take.
        Wait(13000);
        assertEquals(View.GONE, countin.getVisibility());
        Click(rec, R.id.button_simple_rec);

        assertFalse(Transport.IsRecording());
        assertEquals(1, ShadowSongtreeUtils.takes.size());
        assertEquals(12.1, ShadowSongtreeUtils.takes.get(0), 0.1);
        // Stopping starts the review activity, which is built here from that intent.
        ReviewRecordingActivity review = Next(rec, ReviewRecordingActivity.class);
        Click(review, R.id.button_simple_play);
        assertTrue(Transport.IsPlaying());
        Click(review, R.id.fx_hall);
        assertTrue(review.findViewById(R.id.fx_hall).isSelected());
        // One entry per active effect, written as the effect type's ordinal followed by "/1";
        // tapping the same effect again empties the list.
        assertEquals(List.of(QuickEffect.Type.hallReverb.ordinal() + "/1"), ShadowSongtreeUtils.effectsOn);
        Click(review, R.id.fx_hall);
        assertEquals(List.of(), ShadowSongtreeUtils.effectsOn);
    }

    @Test
    public void withoutCountinRecordingStartsAtOnce_andProSwitchesToTheFullRecorder() {
        ActivityController<SimpleRecorderActivity> c = Robolectric.buildActivity(SimpleRecorderActivity.class).setup();
        SimpleRecorderActivity rec = c.get();
        // Turns the count-in off before recording starts.
        Click(rec, R.id.countin_button);
        Click(rec, R.id.button_simple_rec);
        ClickDialog(R.id.latency_extrabutton);
        ClickDialog(R.id.buttonOk);
        assertFalse(Transport.GetCountin());
        assertEquals(View.GONE, rec.findViewById(R.id.countintxt).getVisibility());
        // 3000 ms pass between start and stop, and the song length of 3.0 s shows that recording
        // began at once.
        Wait(3000);
        Click(rec, R.id.button_simple_rec);
        assertEquals(3.0, SongtreeUtils.GetSongLengthSeconds(), 0.1);
        Next(rec, ReviewRecordingActivity.class);
        // With the review on top, the recorder's VU meter fragment has been removed.
        assertNull(rec.getFragmentManager().findFragmentByTag(SimpleRecorderActivity.VUMETER_TAG));
        // back from the review: the recorder's meter is there again
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(rec.getFragmentManager().findFragmentByTag(SimpleRecorderActivity.VUMETER_TAG).isAdded());

        // The pro switch starts the full RecorderActivity, which adds its recorder fragment.
        Click(rec, R.id.button_switch_pro);
        RecorderActivity pro = Next(rec, RecorderActivity.class);
        assertTrue(pro.getFragmentManager().findFragmentByTag(RecorderActivity.RECORDER_TAG).isAdded());
    }

    @Test
    public void reviewPicksATakeSetsTheVolumeAndGoesBackToRecordOnAnEmptyTake() {
        // Two takes, of 12 and 14, are recorded in the shadow before the recorder is built.
        ShadowSongtreeUtils.Recorded(12);
        ShadowSongtreeUtils.Recorded(14);
        // track 1 holds audio: the recorder opens the review at once
        SimpleRecorderActivity rec = Robolectric.buildActivity(SimpleRecorderActivity.class).setup().get();
        ReviewRecordingActivity review = Next(rec, ReviewRecordingActivity.class);
        Spinner takes = review.findViewById(R.id.takes_spinner);
        assertEquals(View.VISIBLE, takes.getVisibility());
        assertEquals(2, takes.getCount());
        // The last take, at position 1 of the two, starts out selected.
        assertEquals(1, takes.getSelectedItemPosition());
        // Selecting the first take makes it the selected take of the user track.
        takes.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, SongtreeUtils.GetSelectedUserTrackTake());

        SeekBar volume = review.findViewById(R.id.volume_slider);
        // The listener is called directly, as a user drag would; progress 40 becomes volume 0.4 on
        // track 1.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(0.4f, ShadowSongtreeUtils.volumes.get(1), 1e-6);

        // Back from the review finishes it and appends an empty take of 0.0 after 12 and 14, which
        // becomes the selected one.
        review.onBackPressed();
        assertTrue(review.isFinishing());
        assertEquals(List.of(12.0, 14.0, 0.0), ShadowSongtreeUtils.takes);
        assertTrue(SongtreeUtils.IsSelectedTakeEmpty());
        // a recorder made again right after the review does not bounce back to it
        SimpleRecorderActivity again = Robolectric.buildActivity(SimpleRecorderActivity.class).setup().get();
        // No activity is started: with the selected take empty, the new recorder does not open the
        // review.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
