/*
 * Checks two dialogs of the studio screen. The tutorial end screen shows the completed percentage,
 * and it reports the user's choice through the answer that ShadowShowSkipFinishTutorial records.
 * The issue report form keeps Send disabled until its fields are valid, then posts them to a local
 * HTTP server. That server stands in for the report endpoint and keeps the decoded request body
 * for the asserts.
 */
package com.taltabex.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taltabex.common.nString;
import com.taltabex.songtree.SongtreeTestServer;

import engine.ShadowShowSkipFinishTutorial;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialAndReportTest {
    StudioActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs whatever those steps posted, so each test starts from a settled screen.
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tutorialEndScreen() {
        // At 60 percent the tutorial is unfinished, so the dialog offers a continue button as well
        // as the finish button.
        ShowSkipFinishTutorial.Create(activity, 60);
        Dialog d = ShadowDialog.getLatestDialog();
        // The message template holds a "[percent]" token, and the dialog fills it with the value
        // and a percent sign, for example "60%".
        assertEquals(nString.get(58188).replace("[percent]", "60%"), ((TextView) d.findViewById(R.id.completed_perc)).getText().toString());
        d.findViewById(R.id.button_continue_tutorial).performClick();
        // Continuing records answer 0, and finishing records answer 1, as checked below.
        assertEquals(0, ShadowShowSkipFinishTutorial.answer);
        assertFalse(d.isShowing());

        ShowSkipFinishTutorial.Create(activity, 100);
        d = ShadowDialog.getLatestDialog();
        // At 100 percent the layout has no continue button at all, so findViewById gives null
        // rather than a hidden view.
        assertNull(d.findViewById(R.id.button_continue_tutorial));
        d.findViewById(R.id.button_finish_tutorial).performClick();
        assertEquals(1, ShadowShowSkipFinishTutorial.answer);
    }

    @Test
    public void anIssueReportIsPosted() throws Exception {
        // The handler lambda cannot assign a local variable, so it writes into this one-element
        // array instead.
        String[] posted = {null};
        // Port 0 lets the system choose a free port, which is read back below to build the server
        // address.
        HttpServer reports = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reports.createContext("/api/app_report_issue.php", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // The body arrives form-encoded, so decoding it lets the asserts compare plain
                // text such as "user_text=The metronome is late".
                posted[0] = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            }
            // The length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        reports.start();
        try {
            // BetaUtils takes its server from this system property, so the report goes to the
            // local server.
            System.setProperty(BetaUtils.SERVER_PROPERTY, "http://127.0.0.1:" + reports.getAddress().getPort());
            BetaUtils.ReportIssue(activity, "Report", "from the test", false);
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            View v = shadowOf(form).getView();
            Button send = form.getButton(AlertDialog.BUTTON_POSITIVE);
            Spinner kind = v.findViewById(R.id.spinner);
            EditText text = v.findViewById(R.id.editText);
            EditText email = v.findViewById(R.id.editEmail);

            // Send needs a kind, a text of more than 10 characters and, for a question, an e-mail
            text.setText("The metronome is late");
            assertFalse(send.isEnabled());
            // Kind 3 requires an e-mail, so Send stays off until one is typed. Idling the looper
            // lets the spinner's selection listener run first.
            kind.setSelection(3);
            ShadowLooper.idleMainLooper();
            assertFalse(send.isEnabled());
            email.setText("me@example.org");
            assertTrue(send.isEnabled());
            // "Too short" has only 9 characters, so it fails the rule of more than 10.
            text.setText("Too short");
            assertFalse(send.isEnabled());
            text.setText("The metronome is late");
            assertTrue(send.isEnabled());

            send.performClick();
            // The request can land after performClick returns, so the test polls until the handler
            // has stored the body.
            SongtreeTestServer.Await(() -> posted[0] != null);
            assertTrue(posted[0].contains("user_text=The metronome is late"));
            assertTrue(posted[0].contains("report_kind=3"));
            assertTrue(posted[0].contains("email=me@example.org"));
            assertTrue(posted[0].contains("subscription_level=0"));
            assertTrue(posted[0].contains("additional_info=from the test"));
        } finally {
            // The server is stopped and the property cleared even when an assert fails, so later
            // tests fall back to their own server setting.
            reports.stop(0);
            System.clearProperty(BetaUtils.SERVER_PROPERTY);
        }
    }
}
