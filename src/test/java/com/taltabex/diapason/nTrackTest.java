/*
 * Runs the nTrack screen: the button found by the text Copy assets to cache puts silence.wav in
 * the cache folder, and Launch Tests writes that file's name and byte size into the screen's tv
 * view.
 */
package com.taltabex.diapason;

import static com.taltabex.common.CoreTests.Find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class nTrackTest {
    @Test
    public void copiesTheTestAssetsThenShowsTheEngineTestResult() {
        nTrack screen = Robolectric.buildActivity(nTrack.class).setup().get();
        View root = screen.getWindow().getDecorView();
        Find(root, "Copy assets to cache").performClick();
        File copied = new File(screen.getCacheDir(), "silence.wav");
        assertTrue(copied.isFile());
        Find(root, "Launch Tests").performClick();
        // The expected size is read from the copied file itself, so the check holds for any size
        // of the asset.
        assertEquals("silence.wav: " + copied.length() + " bytes\n", screen.tv.getText().toString());
    }
}
