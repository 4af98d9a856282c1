/*
 * Drives the community screen's login dialog as a user fills it in, against a test server started
 * before each test. An account is made in two steps, first a screen name and then email, password
 * and privacy consent. Along the way the test checks that "already a member" leaves the second
 * step, and it waits for a user token. It then clears the token, opens a fresh dialog and logs in
 * with a wrong password, which must give an error alert and no token, and then retries with the
 * right one.
 */
package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taltabex.studio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.SongtreeServer;

/**
 * The account job through the login dialog, as a user fills it in, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SongtreeLoginDialogTest {
    private SongtreeServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        com.taltabex.launch.RunApp.BindPlayerService();
        activity = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.Stop();
    }

    private View Show() {
        // Each call makes a new dialog; idling the main looper runs the work posted by showing it
        // before its view is read.
        SongtreeLoginDialog dialog = SongtreeLoginDialog.CreateAndShow(activity, null, false);
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    private static void Type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    @Test
    public void createsAnAccountAndTellsOfAWrongPassword() {
        View v = Show();
        v.findViewById(R.id.login_first_time).performClick();
        Type(v, R.id.songtree_create_username, "Ann");
        v.findViewById(R.id.songtree_create_account_ok_btn).performClick();
        // The create step is a request to the server whose reply arrives through the main looper,
        // so the test polls instead of checking at once.
        Await(() -> v.findViewById(R.id.login_complete_registration_panel).getVisibility() == View.VISIBLE);
        // "already a member" leads back to the login
        v.findViewById(R.id.login_already_member_complete).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.login_complete_registration_panel).getVisibility());
        v.findViewById(R.id.login_first_time).performClick();
        // The screen name typed earlier is still in its field, so the create step is sent again
        // without retyping it.
        v.findViewById(R.id.songtree_create_account_ok_btn).performClick();
        Await(() -> v.findViewById(R.id.login_complete_registration_panel).getVisibility() == View.VISIBLE);
        Type(v, R.id.songtree_registration_email, "ann@example.org");
        Type(v, R.id.songtree_registration_password, "pw1");
        ((CheckBox) v.findViewById(R.id.checkbox_privacy)).setChecked(true);
        v.findViewById(R.id.songtree_registration_ok_btn).performClick();
        // A stored user token marks the end of registration, and IsUserFullyRegistered must then
        // report true as well.
        Await(SongtreeApi::HaveUserToken);
        assertTrue(SongtreeApi.IsUserFullyRegistered());

        // With the token cleared, HaveUserToken is false, so the later waits on it pass only after
        // a fresh login.
        SongtreeApi.ClearUserToken();
        View login = Show();
        login.findViewById(R.id.login_with_email).performClick();
        Type(login, R.id.songtree_login_email, "ann@example.org");
        Type(login, R.id.songtree_login_password, "wrong");
        login.findViewById(R.id.songtree_login_ok_btn).performClick();
        // The error alert appears only once the server has answered the login request.
        Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong password.", shadowOf(error).getMessage().toString());
        assertTrue(!SongtreeApi.HaveUserToken());

        // The same dialog is reused: the email is still filled in, so only the password is typed
        // again.
        Type(login, R.id.songtree_login_password, "pw1");
        login.findViewById(R.id.songtree_login_ok_btn).performClick();
        Await(SongtreeApi::HaveUserToken);
    }
}
