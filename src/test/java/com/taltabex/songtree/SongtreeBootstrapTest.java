/*
 * Checks how the community screen starts when its server cannot be reached. A test server is
 * started only to learn a port and then stopped, which leaves the app's server URL pointing where
 * nothing answers, and the error box must show the unreachable message. A server is then started
 * again on that same port with one song. After Retry is clicked, the test waits until the song's
 * title is visible and the box is gone.
 */
package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltabex.launch.RunApp;
import com.taltabex.studio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SongtreeServer;

/**
 * The community's start when its server can't be reached: the error box, and Retry once it can.
 */
@RunWith(RobolectricTestRunner.class)
public class SongtreeBootstrapTest {
    private SongtreeServer server;

    @After
    public void tearDown() {
        server.Stop();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text exactly; a view
     * that is not VISIBLE ends the search of its whole subtree, so text under a hidden group never
     * counts.
     */
    private static boolean Shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (Shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void failedBootstrapShowsTheErrorBoxAndRetryRecovers() {
        server = SongtreeTestServer.Start();
        // The port is the text after the last ':' of the URL, so a URL ending in ":5123" gives
        // 5123; SongtreeTestServer.Start has already pointed the app at this URL.
        int port = Integer.parseInt(server.Url().substring(server.Url().lastIndexOf(':') + 1));
        server.Stop(); // the app is pointed at a port where nothing answers
        RunApp.BindPlayerService();
        Activity activity = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
        View box = activity.findViewById(R.id.error_msg_box);
        Await(() -> box.getVisibility() == View.VISIBLE);
        assertEquals("Cannot reach Songtree server", ((TextView) box.findViewById(R.id.request_error_text)).getText().toString());

        // The same port is needed because the app still holds the old URL, so Retry can only
        // succeed if the new server answers there.
        server = SongtreeServer.Start(port);
        server.AddSong(server.AddUser("Ann", "ann@example.org", "pw"), "Morning Riff", "Rock", "Guitar", 0);
        box.findViewById(R.id.request_error_retry).performClick();
        Await(() -> Shows(activity.getWindow().getDecorView(), "Morning Riff"));
        assertEquals(View.GONE, box.getVisibility());
    }
}
