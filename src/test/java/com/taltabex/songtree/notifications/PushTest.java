/*
 * Tests push notifications against a test server holding one user, bob. Register builds the
 * studio, checks that the studio started the registration intent service, and runs that service's
 * command. When logged out, the service must store SENT_TOKEN_TO_SERVER as false. When logged in
 * as bob, it must store it as true, and the server must come to list the device's push token among
 * bob's. A broadcast of the receive action must post a notification that shows the message and
 * whose tap carries the community's notification action.
 */
package com.taltabex.songtree.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltabex.common.PrefManager;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeCommunityFragment;
import com.taltabex.songtree.SongtreeTestServer;
import com.taltabex.studio.StudioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.SongtreeServer;

/** Push notifications: the device's registration with the server, and a push message arriving. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    SongtreeServer server;
    int bob;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        bob = server.AddUser("bob", "bob@example.org", "secret");
    }

    @After
    public void tearDown() {
        server.Stop();
    }

    /** The studio's start starts the registration. */
    static void Register() {
        Activity studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        Intent service = shadowOf(studio).getNextStartedService();
        assertEquals(SongtreeRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // The preference is read right after Register returns, so the service's work that stores
        // it must be done by the time startCommand returns.
        Robolectric.buildService(SongtreeRegistrationIntentService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void theRegistrationSendsThePushTokenOfTheLoggedInMember() {
        SongtreeApi.ClearUserToken();
        Register();
        // LoadBool is given true as the default, so this passes only if false was actually stored,
        // not if the key is missing.
        assertFalse(PrefManager.LoadBool(SongtreeRegistrationIntentService.SENT_TOKEN_TO_SERVER, true));

        SongtreeApi.SetUserToken(server.TokenOf(bob));
        Register();
        // Here the default is false, so true must have been stored.
        assertTrue(PrefManager.LoadBool(SongtreeRegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
        // The token reaches the server in a request that can finish later than the preference is
        // written, hence the poll.
        SongtreeTestServer.Await(() -> server.PushIds(bob).contains(SongtreeNotifications.GetGcmToken()));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheCommunitysNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is itself the sender of the broadcast below, so it is given this permission
        // before sending.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent push = new Intent(GcmBroadcastReceiver.RECEIVE_ACTION).setPackage(app.getPackageName());
        // The receiver reads the kind and message extras; the message becomes the notification
        // text checked below.
        push.putExtra("kind", "1");
        push.putExtra("message", "ann: hello");
        app.sendBroadcast(push);
        // Idling lets the receiver's work finish and post the notification.
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("ann: hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // what a tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SongtreeCommunityFragment.NOTIFICATION_ACTION, tap.getAction());
    }
}
