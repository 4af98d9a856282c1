/*
 * Exercises the subscription invite dialog end to end: the offers shown to an unpaid user,
 * redeeming a promo code against a local HTTP server, and a subscription read from a songtree
 * account. The dialog is found by its fragment tag after idling the looper. Store purchases are
 * seen through the billing helper's log lines, and granted levels through the activity's HasLevel.
 * tearDown clears the server override property and the dialog's static subscription info, which
 * would otherwise carry into later tests.
 */
package com.taltabex.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taltabex.common.nString;
import com.taltabex.common.ntrackapi.NtrackApi;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.songtree.SongtreeTestServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.SongtreeServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionInviteTest {
    StudioActivity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test; idling lets posted start-up work run.
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        System.clearProperty(NtrackApi.SERVER_PROPERTY);
        SubscriptionInviteDialog.lastSubscriptionInfo = null;
    }

    /**
     * Idles first so that a pending show or dismiss has happened; returns null when no invite
     * fragment is attached, which is how the tests see the dialog closed.
     */
    View Invite() {
        ShadowLooper.idleMainLooper();
        SubscriptionInviteDialog d = (SubscriptionInviteDialog) activity.getFragmentManager().findFragmentByTag(SubscriptionInviteDialog.THE_TAG);
        return d == null ? null : d.getView();
    }

    static String Text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A store request is detected by the exact message logged under the IabHelper tag, so a change
     * in that wording breaks these checks.
     */
    static boolean StoreAskedFor(String sku) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IabHelper"))
            if (item.msg.equals("launchPurchaseFlow subs " + sku))
                return true;
        return false;
    }

    @Test
    public void offersAreShownUnpaidAndTheStoreAnswersUnpaid() {
        // Level 2 is asked for with a message, which appears in the limited-feature text.
        activity.ShowSubscriptionInvite(2, "Effects are locked.");
        View v = Invite();
        assertEquals(nString.get(65197), Text(v, R.id.textview_subscribe_title));
        assertEquals("Effects are locked.", Text(v, R.id.text_limited_feature));
        // No price is known from the store here, so the standard price button shows N/A and the
        // manage link stays hidden.
        assertTrue(Text(v, R.id.button_price_std).contains("N/A"));
        assertEquals(View.GONE, v.findViewById(R.id.manage_subscriptions).getVisibility());

        // Standard asks the store for the monthly sku; as the store never confirms, level 1 stays
        // off.
        v.findViewById(R.id.button_std).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StoreAskedFor("studio.subscription.standard.monthly"));
        assertFalse(activity.HasLevel(1, false, ""));

        // the suite: its annual offer, with a free trial
        v.findViewById(R.id.button_suite).performClick();
        ShadowLooper.idleMainLooper();
        v.findViewById(R.id.buttonStartNow).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StoreAskedFor("studio.subscription.suite.annual"));
        assertFalse(activity.HasLevel(3, false, ""));

        // Back returns to the first page, and not now closes the dialog.
        v.findViewById(R.id.button_back_to_page_oneannual).performClick();
        v.findViewById(R.id.button_not_now).performClick();
        assertNull(Invite());
    }

    @Test
    public void aRedeemedCodeIsRefusedByThePromoService() throws Exception {
        String[] asked = {null};
        // Port 0 lets the system pick a free port, which is then put into the server property so
        // that the API calls this server.
        HttpServer promo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the query string and always answers result 0 with error code -101.
        promo.createContext("/promo_activate.php", exchange -> {
            asked[0] = exchange.getRequestURI().getQuery();
            byte[] body = "{\"result\":0,\"error_code\":-101,\"error_description\":\"Invalid code\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        promo.start();
        try {
            System.setProperty(NtrackApi.SERVER_PROPERTY, "http://127.0.0.1:" + promo.getAddress().getPort());
            // The user token is sent as the email parameter, as the later check on the query
            // shows.
            SongtreeApi.SetUserToken("member-token");
            activity.ShowSubscriptionInvite(2, "");
            View v = Invite();
            // five taps on the title show the redeem link
            for (int i = 0; i < 5; i++)
                v.findViewById(R.id.textview_subscribe_title).performClick();
            assertEquals(View.VISIBLE, v.findViewById(R.id.textview_redeem_code).getVisibility());
            v.findViewById(R.id.textview_redeem_code).performClick();
            assertNull(Invite());
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText("FREE-SUITE");
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The request runs off the main thread; Await waits until a new alert has replaced the
            // prompt.
            SongtreeTestServer.Await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
            // The refusal is shown as a message, and no level is granted.
            assertEquals("The code was not accepted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(asked[0].contains("promocode=FREE-SUITE"));
            assertTrue(asked[0].contains("email=member-token"));
            assertFalse(activity.HasLevel(1, false, ""));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            promo.stop(0);
        }
    }

    @Test
    public void anAccountSubscriptionIsShownAndManaged() {
        // Starts an in-process songtree server with one user whose fields mark a subscription with
        // auto-renew.
        SongtreeServer server = SongtreeTestServer.Start();
        int ann = server.AddUser("Ann", "ann@example.org", "ann-password");
        server.SetUserFields(ann, "subscription=2099-01-01", "autorenew=1");
        String token = server.TokenOf(ann);
        SongtreeApi.SetUserToken(token);
        // after the login the login dialog has the account's subscription checked
        SongtreeLoginDialog.loginPurchaseListener.VerifyExistingSubscriptions();
        SongtreeTestServer.Await(() -> activity.purchaseManager.hasLevel3FromAccount);
        assertTrue(activity.HasLevel(3, false, ""));

        activity.ShowSubscriptionInvite(2, "");
        View v = Invite();
        // With level 3 the title names the Suite edition, the status shows a check mark and the
        // manage link is shown.
        assertEquals("You have the Suite edition.", Text(v, R.id.textview_subscribe_title));
        assertEquals(activity.getString(R.string.fa_check), Text(v, R.id.textViewSubStatus));
        assertTrue(Text(v, R.id.textSubStatusText).startsWith(nString.get(65385)));
        assertEquals(nString.get(65234), Text(v, R.id.manage_subscriptions));
        v.findViewById(R.id.manage_subscriptions).performClick();
        // Manage opens the store's purchases page with the user token added as a query parameter.
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/lk/mypurchases_android?token=" + token, manage.getDataString());

        // the next offer is skipped once; after a logout the account's suite is gone
        SubscriptionInviteDialog.SkipNext();
        v.findViewById(R.id.button_not_now).performClick();
        activity.ShowSubscriptionInvite(2, "");
        assertNull(Invite());
        // Per the comment above, this acts as a logout: the account's level 3 and the stored
        // subscription info are both cleared.
        activity.purchaseManager.DeactivateNow();
        assertFalse(activity.HasLevel(3, false, ""));
        assertNull(SubscriptionInviteDialog.lastSubscriptionInfo);
    }
}
