/*
 * Hosts the Songtree community screen as a fragment. It binds a player service, gets the server
 * configuration, and then builds a top bar, a menu and a content fragment whose first page comes
 * from the launching intent: a cover-artist filter, the user's own profile, notifications or a
 * deep-linked song. Two async events gate the setup: the player service connecting and the server
 * setup finishing. The mustSetupAfterServerConfigured flag lets whichever of the two finishes last
 * call setupViewsAfterAllOk. Network results arrive through apiRequestListener, which updates the
 * top bar or opens a RequestErrorBox that can retry the failed request, optionally after redoing
 * server setup. Static fields let other classes reach the live instance to refresh login, user
 * info or a profile.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.Intents;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nTrackLog;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.notifications.SongtreeRegistrationIntentService;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;

/**
 * Implements the listener interfaces of its child fragments, dialogs and error box so each of them
 * can call back here. The Google API client callbacks near the end have empty bodies.
 */
public class CommunityActivity extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AccountMenu.AccountMenuListener,
        AvatarDelegate,
        CommunityContentFragment.Listener,
        MenuFragment.MenuListener,
        RequestErrorBox.RequestErrorBoxListener,
        SongtreeLoginDialog.LoginDialogListener,
        TopbarFragment.TopbarListener {

    public static final int GOOGLE_LOGIN_REQUEST = 0;
    /**
     * Request codes for startActivityForResult. In onActivityResult, codes 1 and 3 lead to an
     * avatar upload, with 3 marking the main avatar, and code 2 reruns server setup. An open login
     * dialog gets the first chance at any code.
     */
    public static final int AVATAR_PICK_REQUEST = 1;
    public static final int CONNECTION_SETTINGS_REQUEST = 2;
    public static final int AVATAR_PICK_REQUEST_MAIN = 3;
    /**
     * Matched by ShouldShowMyProfile. OnSongUploaded sets the same literal so that the target
     * screen opens the user's own profile.
     */
    public static final String SHOW_MY_PROFILE_ACTION = "com.taltabex.songtree.SHOW_MY_PROFILE";
    private static final String TAG = "SongtrCommAct";
    private static final int AVATAR_SIZE = 100;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Tags used to look up existing fragments so a rebuilt screen replaces them instead of
     * stacking duplicates. The code below repeats these literals instead of using the constants.
     */
    public static final String TOPBAR_TAG = "the_community_top_bar";
    public static final String MENU_TAG = "the_community_menu_bar";
    public static final String SONGLIST_TAG = "the_community_song_list";
    /**
     * Extras that StartRecorder attaches to the recorder intent, each only when its value is
     * non-empty.
     */
    public static final String INTENT_EXTRA_SONGINFO = "Songtree_intent_extra_song_json_info";
    public static final String INTENT_EXTRA_SONGFILE = "Songtree_intent_extra_song_filename";
    /**
     * Action matched by ShouldShowNotifications. When an intent carries it, the notifications page
     * opens.
     */
    public static final String NOTIFICATION_ACTION = "com.taltabex.songtree.GOT_NOTIFICATION";
    public static final int NTRACK_PURCHASE_REQUST = 11111;
    public static final int REDEEM_REQ_CODE = 2112;
    public static int lastUploadedSongId = -1;
    /**
     * Shared by all instances. OnUserInfoReceived sets it only for a valid UserInfo, and
     * UpdateUserInfoUI reads it to repaint the top bar after a rebuild.
     */
    public static UserInfo lastUserInfo;
    /**
     * Each instance adds itself in onCreateView and removes itself in onDestroy. RefreshUserInfo
     * walks this list so every live instance refetches user info after an avatar upload.
     */
    public static ArrayList<AvatarDelegate> avatarDelegate = new ArrayList();
    public static ArrayList<CommunityActivity.SongInfoDelegate> onSongInfoUpdated = new ArrayList();
    /**
     * Replaced in each onCreateView and set to null in onDestroy. The static helpers forward
     * through it and do nothing while it is null.
     */
    static CommunityActivity.CommunityStaticReference onCommunityStaticReference;
    static int count = 0;
    /**
     * -1 means no filter. Any other value makes SetupView open the CoverArtistFilter page for that
     * id and makes SetupFragments remove the top bar. onPause and onNewIntent reset it to -1.
     */
    public int coverArtistIdToFilter;
    /**
     * Null until the player service connects and again after it disconnects. Code that reaches the
     * player checks it first.
     */
    private SongtreePlayerService.SongtreePlayerBinder playerBinder;
    private Intent playIntent;
    private ServiceConnection playerServiceConnection;
    TopbarFragment topbar;
    MenuFragment menu;
    CommunityContentFragment webpage;
    DiapasonApp.LogoutListener logoutListener;
    /**
     * Set when onCreateView receives saved state and cleared in onStop. setupViewsAfterAllOk reads
     * it to decide between rewiring restored fragments and building new ones.
     */
    boolean lastSavedInstanceStateExisted;
    boolean viewSetupUp;
    /**
     * Set when the player service connects before the server configuration is downloaded.
     * AfterServerSetupCompleted then finishes the view setup and clears it, so the setup runs
     * once.
     */
    boolean mustSetupAfterServerConfigured;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private SongtreeApi.RequestListener apiRequestListener;
    /**
     * Request that requestRetryListener runs once a retried server setup succeeds. It is cleared
     * before it executes.
     */
    private SongtreeApi.SongtreeAsyncRequest requestToRetry;
    /**
     * Chooses what a Retry click does: true redoes server setup and then runs the request, false
     * runs the request directly. Each ShowRequestErrorBox call overwrites it.
     */
    private boolean retryServerSetupFirst;
    private SongtreeApi.RequestListener requestRetryListener;

    public CommunityActivity() {
        this.coverArtistIdToFilter = -1;
        this.playerBinder = null;
        this.playIntent = null;
        this.playerServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // On a reconnect, the listeners registered on the old binder's player are moved to
                // the new player so the UI keeps receiving its events.
                AudioPlayer oldPlayer = null;
                if (playerBinder != null) {
                    oldPlayer = playerBinder.getPlayer();
                }

                playerBinder = (SongtreePlayerService.SongtreePlayerBinder) service;
                if (oldPlayer != null) {
                    playerBinder.getPlayer().TransferListenersFrom(oldPlayer);
                }

                Log.d("SongtrCommAct", "PLAYSERV - service  " + playerBinder.getService() + " connected to activity " + CommunityActivity.this);
                // From here the view setup either runs now or waits for the server configuration,
                // as decided in AfterPlayerServiceSetup.
                CommunityActivity.this.AfterPlayerServiceSetup();
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.d("SongtrCommAct", "PLAYSERV - service " + playerBinder.getService() + " DISCONNECTED from activity " + CommunityActivity.this);
                // Dropping the binder makes later player calls, such as StopCommunityPlayback or
                // RestoreObjects, skip the player until the service connects again.
                playerBinder = null;
            }
        };
        this.topbar = null;
        this.menu = null;
        this.webpage = null;
        this.logoutListener = new DiapasonApp.LogoutListener() {
            public void OnLogout() {
                CommunityActivity.this.PerformLogout();
            }
        };
        this.viewSetupUp = false;
        this.mustSetupAfterServerConfigured = false;
        this.mRegistrationBroadcastReceiver = null;
        // Receives the results of the SongtreeApi calls made by this fragment. onDestroy cancels
        // its pending requests so no result reaches a destroyed screen.
        this.apiRequestListener = new SongtreeApi.RequestListener() {
            void OnLoginRequestCompleted(LoginResult loginResult) {
                if (loginResult != null) {
                    topbar.SetUserName(loginResult.screenName);
                }
            }

            void OnRegisterRequestCompleted(String username, LoginResult loginResult) {
                if (loginResult != null) {
                    topbar.SetUserName(loginResult.screenName);
                }
            }

            // Work is posted to the main looper because the UI is touched afterwards. The current
            // request is cloned before posting so the error box retries what was in flight.
            // Passing false makes Retry re-execute that clone directly instead of redoing server
            // setup.
            public void OnServerSetupCompleted(final boolean success) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                final SongtreeApi.SongtreeAsyncRequest theRequest = CloneCurrentRequest();
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (success) {
                            Log.d("SongtrCommAct", "ROTATION - calling after server setup complete from request listner");
                            AfterServerSetupCompleted();
                        } else {
                            ShowRequestErrorBox("Cannot reach Songtree server", theRequest, false);
                        }

                    }
                });
            }

            // On success, the song's JSON and local file path go to StartRecorder. If either is
            // missing, the error box offers a retry of the download.
            void OnSongDownloaded(SongInfo songInfo, File songFile) {
                if (songFile != null && songInfo != null) {
                    StartRecorder(songInfo.json, songFile.getPath());
                } else {
                    ShowRequestErrorBox("Cannot download the song!", this.CloneCurrentRequest());
                }

            }

            // A null filename clears the avatar and stores an empty avatar path. Otherwise the
            // file is decoded for the top bar and its path is stored. The tag argument is not
            // inspected.
            void OnImageReceived(boolean success, String filename, int tag) {
                if (topbar != null) {
                    if (filename == null) {
                        topbar.ClearUserAvatar();
                        SongtreeApi.SetUserAvatar("");
                    } else {
                        Bitmap iconBitmap = BitmapFactory.decodeFile(filename);
                        topbar.SetUserAvatar(iconBitmap);
                        SongtreeApi.SetUserAvatar(filename);
                    }

                }
            }

            void OnUserInfoReceived(int error, UserInfo userInfo) {
                if (topbar != null) {
                    // Three cases: valid info is cached and shown, and may open a blocking invite
                    // dialog. Without a user token, the bar is cleared. With a token but no valid
                    // info, a login error is shown.
                    if (userInfo != null && userInfo.valid) {
                        CommunityActivity.lastUserInfo = userInfo;
                        UpdateUserInfoUI();
                        if (userInfo.showBlockingInvite > 0) {
                            InviteView.ShowInDialog(getSongtreeActivity(), userInfo.showBlockingInvite, false, true, null);
                        }
                    } else if (!SongtreeApi.HaveUserToken()) {
                        topbar.ClearUserName();
                        topbar.ClearUserAvatar();
                    } else {
                        ShowRequestErrorBox("Something went wrong with login", CloneCurrentRequest());
                    }

                    // A LoginResult is built from the same info and, whichever case ran, passed
                    // through RefreshLoginBar to UpdateLoginTopBar. For valid info that sets the
                    // name again, requests the avatar and refreshes the content page.
                    LoginResult loginResult = new LoginResult();
                    loginResult.avatar = userInfo != null ? userInfo.avatar : null;
                    loginResult.screenName = userInfo != null ? userInfo.screenname : null;
                    loginResult.valid = userInfo != null && userInfo.valid;
                    CommunityActivity.RefreshLoginBar(loginResult);
                }
            }

            // A successful upload leads to RefreshUserInfo, which refetches info here and in every
            // other registered AvatarDelegate.
            void OnAvatarUploaded(RequestResult result) {
                if (!result.success) {
                    ShowRequestErrorBox("Cannot upload profile picture", CloneCurrentRequest());
                } else {
                    RefreshUserInfo();
                }
            }
        };
        this.requestToRetry = null;
        this.retryServerSetupFirst = false;
        // Used only when retryServerSetupFirst is true. After a successful setup, the saved
        // request runs once. On failure, the box opens again with the same request and the default
        // retry mode, so another Retry redoes setup too.
        this.requestRetryListener = new SongtreeApi.RequestListener() {
            public void OnServerSetupCompleted(boolean success) {
                if (success) {
                    SongtreeApi.SongtreeAsyncRequest r = requestToRetry;
                    requestToRetry = null;
                    if (r != null) {
                        r.Exec();
                    }
                } else {
                    ShowRequestErrorBox("Still unable to talk to Songtree server...", requestToRetry);
                }

            }
        };
    }

    /**
     * True when the intent asks for notifications, a deep-linked song or the user's profile.
     * Through ShouldShowMyProfile, calling it can also schedule the share prompt for the last
     * upload.
     */
    public static boolean IsIntentForMe(Activity theactivity, Intent intent) {
        return ShouldShowNotifications(intent) || -1 != GetSongFromDeeplinkIntent(intent) || ShouldShowMyProfile(theactivity, intent);
    }

    /**
     * Only VIEW intents whose URI scheme is songtreeapp count. For example, query songid=42
     * returns 42, while a missing, empty or non-numeric songid returns -1, as does any other
     * intent.
     */
    static int GetSongFromDeeplinkIntent(Intent intent) {
        if (intent == null) {
            return -1;
        } else {
            String action = intent.getAction();
            if (action != null && action.equals("android.intent.action.VIEW")) {
                Uri uri = intent.getData();
                String scheme = uri != null ? uri.getScheme() : null;
                if (uri != null && scheme != null && scheme.equals("songtreeapp")) {
                    String songId = uri.getQueryParameter("songid");
                    if (songId == null || songId.isEmpty()) {
                        return -1;
                    }

                    try {
                        return Integer.parseInt(songId);
                    } catch (NumberFormatException e) {
                        Log.e("songtree", "parameter songid is not a number");
                    }
                }

                return -1;
            } else {
                return -1;
            }
        }
    }

    /**
     * The context must be an Activity because it is cast. Songs judged too short get an info alert
     * and an analytics event, and longer ones open the upload dialog.
     */
    public static void OnShareButtonClicked(Context context, String category) {
        AnalyticsTracker.SendEvent(category, "Share clicked");
        Activity activity = (Activity) context;
        QuickAlert.SetContext(activity);
        if (SongtreeUtils.IsSongTooShort()) {
            AnalyticsTracker.SendEvent(category, "Song too short");
            QuickAlert.Info(context.getResources().getString(R.string.song_too_short), context.getResources().getString(R.string.length_10_sec));
        } else {
            SongtreeUploadDialog.CreateAndShow(activity);
        }

    }

    /**
     * Forwards to the live instance through the static reference. Nothing happens when no instance
     * exists.
     */
    public static void StaticShowUserProfile(int userId) {
        if (onCommunityStaticReference != null) {
            onCommunityStaticReference.ShowUserProfile(userId);
        }

    }

    /**
     * Opens the studio or the fullscreen community screen, each with its own launch flags. The
     * SHOW_MY_PROFILE action makes that screen open the uploader's profile.
     */
    public static void OnSongUploaded(Context theContext) {
        if (theContext != null) {
            Intent newIntent;
            int flags;
            if (DiapasonApp.IsStudioStatic()) {
                newIntent = new Intent(theContext, StudioActivity.class);
                flags = 131072;
            } else {
                newIntent = new Intent(theContext, CommunityActivityFullscreen.class);
                flags = 268468224;
            }

            newIntent.addFlags(flags);
            newIntent.setAction("com.taltabex.songtree.SHOW_MY_PROFILE");
            theContext.startActivity(newIntent);
        }

    }

    /**
     * True only for intents whose action equals NOTIFICATION_ACTION. A null intent or a null
     * action gives false.
     */
    private static boolean ShouldShowNotifications(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            String action = intent.getAction();
            return action != null && action.equals("com.taltabex.songtree.GOT_NOTIFICATION");
        }
    }

    /**
     * Besides checking the action, this consumes SongtreeUploadDialog.lastUploadedSongId whatever
     * the action is. A nonzero id is reset to 0 and, 100 ms later, a share link for that song
     * opens. The reset means the prompt appears once per upload, although IsIntentForMe, SetupView
     * and onNewIntent all call this.
     */
    private static boolean ShouldShowMyProfile(final Activity activity, Intent intent) {
        if (intent == null) {
            return false;
        } else {
            String action = intent.getAction();
            boolean ret = action != null && action.equals("com.taltabex.songtree.SHOW_MY_PROFILE");
            if (SongtreeUploadDialog.lastUploadedSongId != 0) {
                final int lastId = SongtreeUploadDialog.lastUploadedSongId;
                SongtreeUploadDialog.lastUploadedSongId = 0;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intents.ShareLink(activity, "Listen to this song on Songtree", SongtreeUrl.GetSongPage(lastId, SongtreeUploadDialog.lastUploadedScreenName, SongtreeUploadDialog.lastUploadedName), lastId);
                    }
                }, 100L);
            }

            return ret;
        }
    }

    /**
     * Relays a login result to the live instance's UpdateLoginTopBar. It does nothing when no
     * instance exists.
     */
    public static void RefreshLoginBar(LoginResult loginResult) {
        if (onCommunityStaticReference != null) {
            onCommunityStaticReference.Refresh(loginResult);
        }

    }

    /**
     * Lets other classes trigger RefreshUserInfo on the live instance, which also notifies every
     * avatar delegate.
     */
    public static void RefreshUserInfoStatic() {
        if (onCommunityStaticReference != null) {
            onCommunityStaticReference.RefreshUserInfo();
        }

    }

    // Base64 (URL-safe, no padding) of the SHA-1 digest of the app's first signing certificate
    public static String getApplicationSignature(Context context) {
        // Each failure step, from a missing context to an unknown package, a missing signature or
        // no SHA-1 provider, returns null instead of throwing.
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // Only the first signature is digested, so a package with several signers is identified by
        // signatures[0] alone.
        digest.update(packageInfo.signatures[0].toByteArray());
        // SHA-1 gives 20 bytes, which is 160 bits. At 6 bits per character that becomes 27
        // characters with no trailing equals signs or newline, using - and _ in place of + and /.
        return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private void SetupAnalyticsTracker() {
        // Called from onStart, so a screen view is reported each time the fragment becomes
        // visible.
        AnalyticsTracker.SendScreenView("Community Activity");
    }

    /**
     * Starts the notification registration service. The receiver registered in onResume listens
     * for the matching registration-complete broadcast.
     */
    private void SetupNotificationSystem() {
        if (this.getSongtreeActivity() != null) {
            Intent intent = new Intent(this.getSongtreeActivity(), SongtreeRegistrationIntentService.class);
            this.getSongtreeActivity().startService(intent);
        }
    }

    /**
     * The first page is chosen in priority order: cover-artist filter, own profile, then a
     * deep-linked song when the intent is not a notification, otherwise notifications. The
     * forceShowSearch argument is not read.
     */
    private void SetupView(boolean forceShowSearch) {
        if (this.getSongtreeActivity() != null) {
            this.SetupNotificationSystem();
            Page mainPage = Page.SongList;
            int mainPageItemId = -1;
            if (-1 != this.coverArtistIdToFilter) {
                mainPage = Page.CoverArtistFilter;
                mainPageItemId = this.coverArtistIdToFilter;
            } else if (ShouldShowMyProfile(this.getSongtreeActivity(), this.getSongtreeActivity().getIntent())) {
                mainPage = Page.MyProfile;
                mainPageItemId = 0;
                if (this.getSongtreeActivity().getIntent() != null) {
                    // Clearing the action stops a later rebuild that reads the same activity
                    // intent from opening the profile or notifications page again.
                    this.getSongtreeActivity().getIntent().setAction("");
                }
            } else if (!ShouldShowNotifications(this.getSongtreeActivity().getIntent())) {
                // When no song id is found this returns -1, so the page stays SongList with item
                // id -1.
                mainPageItemId = GetSongFromDeeplinkIntent(this.getSongtreeActivity().getIntent());
                if (-1 != mainPageItemId) {
                    mainPage = Page.SongFocus;
                }
            } else {
                Log.d("REQUESTDEBUG", "ASYNC SETUP showing notifications");
                mainPage = Page.Notifications;
                if (this.getSongtreeActivity().getIntent() != null) {
                    this.getSongtreeActivity().getIntent().setAction("");
                }
            }

            this.SetupFragments(mainPage, mainPageItemId);
            this.RefreshUserDisplayedInfo();
            this.viewSetupUp = true;
        }

    }

    /**
     * RestoreObjects runs first to pick up existing fragments and runs again at the end to wire
     * listeners and the player into the newly created ones. commitAllowingStateLoss lets these
     * commits happen even after the activity state was saved.
     */
    void SetupFragments(Page mainPage, int mainPageItemId) {
        this.RestoreObjects();
        FragmentManager fragmentManager = this.getSongtreeActivity().getFragmentManager();
        boolean forceShowSearch = -1 != this.coverArtistIdToFilter;
        // A cover-artist filter hides the top bar by removing it. The topbar field may still hold
        // the fragment found by RestoreObjects.
        if (forceShowSearch) {
            if (fragmentManager.findFragmentByTag("the_community_top_bar") != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("the_community_top_bar"));
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            this.topbar = TopbarFragment.Create();
            FragmentTransaction fragmentTransaction;
            if (fragmentManager.findFragmentByTag("the_community_top_bar") != null) {
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.container_topbar, this.topbar, "the_community_top_bar");
            } else {
                fragmentTransaction = fragmentManager.beginTransaction().add(R.id.container_topbar, this.topbar, "the_community_top_bar");
            }

            fragmentTransaction.commitAllowingStateLoss();
        }

        this.webpage = CommunityContentFragment.Create(mainPage, mainPageItemId);
        // The content fragment is added only when the inflated layout has a webview container.
        // Otherwise webpage keeps the new but unattached instance.
        if (this.getSongtreeActivity().findViewById(R.id.container_webview) != null) {
            Fragment oldWebpage = fragmentManager.findFragmentByTag("the_community_song_list");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (oldWebpage != null) {
                fragmentTransaction.replace(R.id.container_webview, this.webpage, "the_community_song_list");
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.add(R.id.container_webview, this.webpage, "the_community_song_list").commitAllowingStateLoss();
            }
        }

        this.RestoreObjects();
    }

    void CleanupSong() {
        // Resets both channels, 0 and 1, the same pair that DoShowRecorder checks for audio.
        SongtreeUtils.ResetChannelState(0);
        SongtreeUtils.ResetChannelState(1);
    }

    public CommunityContentFragment GetContentFragment() {
        return this.webpage;
    }

    public void ShowSongListFromActivity() {
        // Rebuilds every fragment and picks the first page again from the filter and the intent.
        this.SetupView(true);
    }

    public void setCoverArtistIdToFilter(int coverArtistIdToFilter) {
        this.coverArtistIdToFilter = coverArtistIdToFilter;
    }

    void GetUserInfo() {
        // The avatar size is 100 dp converted to pixels, the same number as AVATAR_SIZE.
        SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), RenderingUtils.DipToPix(100), this.apiRequestListener);
    }

    public void OnWebpageLoadingError() {
        // A null request means the error box has nothing to retry for page loading errors.
        this.ShowRequestErrorBox("Cannot show the page you asked", null);
    }

    /**
     * Returns true for any notification intent, whether or not a page loads. With the server
     * already downloaded, the notifications page loads now. Otherwise only server setup is
     * requested here.
     */
    private boolean CheckShowNotifications(Intent intent) {
        Log.d("REQUESTDEBUG", "CheckShowNotifications: " + intent.getAction());
        if (!ShouldShowNotifications(intent)) {
            return false;
        } else {
            Log.d("SongtrCommAct", "NOTIFY REQUESTDEBUG - notification intent");
            if (SongtreeUrl.ServerIsDownloaded()) {
                Log.d("SongtrCommAct", "NOTIFY REQUESTDEBUG - server already downloaded");
                if (this.webpage != null) {
                    this.webpage.LoadNotificationsPage();
                }
            } else {
                Log.d("SongtrCommAct", "NOTIFY REQUESTDEBUG - server not downloaded");
                SongtreeApi.SetupServers(this.apiRequestListener);
            }

            return true;
        }
    }

    /**
     * Fills null topbar and webpage fields from the fragment manager by tag and repaints the top
     * bar from lastUserInfo. When a content fragment exists, it registers this fragment as its
     * listener and the top bar's, and hands over the player if one is bound. Calling it again only
     * sets the same listeners again.
     */
    void RestoreObjects() {
        if (this.getSongtreeActivity() != null) {
            FragmentManager fragmentManager = this.getSongtreeActivity().getFragmentManager();
            if (fragmentManager != null) {
                if (this.topbar == null) {
                    this.topbar = (TopbarFragment) fragmentManager.findFragmentByTag("the_community_top_bar");
                }

                if (this.webpage == null) {
                    this.webpage = (CommunityContentFragment) fragmentManager.findFragmentByTag("the_community_song_list");
                }

                if (this.webpage != null) {
                    boolean isVisible = this.webpage.isVisible();
                    Log.d("webpage", "IsAdded: " + Boolean.toString(this.webpage.isAdded()) + " isVisible: " + Boolean.toString(isVisible));
                }

                this.UpdateUserInfoUI();
                if (this.webpage != null) {
                    this.webpage.SetCommunityListener(this);
                    if (this.playerBinder != null) {
                        this.webpage.SetPlayer(this.playerBinder.getPlayer());
                    }

                    if (this.webpage != null) {
                        this.webpage.SetListener(this);
                    }

                    if (this.topbar != null) {
                        this.topbar.SetListener(this);
                    }
                }

            }
        }
    }

    private boolean CheckPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getSongtreeActivity());
        // Any nonzero availability code fails. Recoverable errors show the Play services dialog
        // with request code 9000, the value of PLAY_SERVICES_RESOLUTION_REQUEST, and others show a
        // toast.
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this.getSongtreeActivity(), 9000).show();
            } else {
                QuickAlert.Toast("Unable to setup notification system");
            }

            return false;
        } else {
            return true;
        }
    }

    protected Fragment Find(String tag) {
        // Returns null instead of throwing when the fragment is detached or has no fragment
        // manager.
        return this.getSongtreeActivity() == null ? null : (this.getSongtreeActivity().getFragmentManager() == null ? null : this.getSongtreeActivity().getFragmentManager().findFragmentByTag(tag));
    }

    public boolean onBackPressed() {
        // False when there is no content fragment, so the caller can handle Back itself.
        return this.webpage != null && this.webpage.OnBackPressed();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the locale has no ISO3 country code, the country sent to SongtreeApi stays "N-A".
        String country = "N-A";

        try {
            country = this.getResources().getConfiguration().locale.getISO3Country();
        } catch (MissingResourceException e) {
            nTrackLog.i("SongtrCommAct", "Error getting country code");
        }

        SongtreeApi.SetCountryCode(country);
        // The newest instance takes over the static reference, so static calls reach whichever
        // fragment was created last.
        onCommunityStaticReference = new CommunityActivity.CommunityStaticReference();
        onCommunityStaticReference.activity = this;

        Log.d("SongtrCommAct", "PLAYSERV - activity " + this + " onCreate");
        // Binding starts here, before the view exists. The connection callback later leads into
        // the view setup.
        this.StartPlayerService();
        // Only creates the receiver. onResume registers it and onPause unregisters it.
        this.CreateNotificationsBroadcastReceiver();
        if (savedInstanceState == null) {
            Log.d("SongtrCommAct", "ROTATION - no saved instance state");
        } else {
            this.lastSavedInstanceStateExisted = true;
            Log.d("", "ROTATION - there's a saved instance state, setting lastSavedInstanceStateExisted true");
        }

        // The listener is static, so the most recently created instance handles add-photo taps,
        // always as a secondary avatar.
        PhotosListView.photosListener = new PhotosListView.PhotosListener() {
            public void OnAddPhoto(int position) {
                CommunityActivity.this.ShowAddAvatarIntent(false);
            }
        };
        avatarDelegate.add(this);

        int resource = R.layout.songtree_community;
        if (DiapasonApp.IsStudioStatic())
            resource = R.layout.songtree_community_ntrack;
        return inflater.inflate(resource, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void GoToSystemConnectionSettings() {
        // Opens Wi-Fi settings. On return, onActivityResult reruns server setup for code 2.
        Intent in = new Intent("android.settings.WIFI_SETTINGS");
        this.startActivityForResult(in, CONNECTION_SETTINGS_REQUEST);
    }

    private void HideRequestErrorBox() {
        RequestErrorBox box = this.GetRequestErrorBox();
        if (box != null) {
            box.Hide();
        }

    }

    private void ShowRequestErrorBox(String errorMsg, SongtreeApi.SongtreeAsyncRequest failedRequest) {
        // Defaults to redoing server setup before the retry.
        this.ShowRequestErrorBox(errorMsg, failedRequest, true);
    }

    /**
     * The retry mode is stored on the fragment, not on the box. If the box is missing, nothing
     * shows, but the mode is still overwritten.
     */
    public void ShowRequestErrorBox(String errorMsg, SongtreeApi.SongtreeAsyncRequest failedRequest, boolean retryServerSetup) {
        this.retryServerSetupFirst = retryServerSetup;
        RequestErrorBox box = this.GetRequestErrorBox();
        if (box != null) {
            box.Show(errorMsg, failedRequest);
        }

    }

    public void OnRequestErrorActionButtonClicked(RequestErrorBox.Action action, SongtreeApi.SongtreeAsyncRequest failedRequest) {
        // Retry with a null request does nothing, as for page loading errors. SETTINGS opens the
        // system Wi-Fi settings.
        if (RequestErrorBox.Action.RETRY == action && failedRequest != null) {
            if (this.retryServerSetupFirst) {
                this.requestToRetry = failedRequest;
                SongtreeApi.SetupServers(this.requestRetryListener);
            } else {
                failedRequest.Exec();
            }
        } else if (RequestErrorBox.Action.SETTINGS == action) {
            this.GoToSystemConnectionSettings();
        }

    }

    /**
     * Runs after onCreateView, so getView and the error box lookup are available. It builds the
     * menu, wires the error box and starts server setup unless the configuration is already
     * downloaded.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QuickAlert.SetContext(this.getSongtreeActivity());

        AppEventsLogger.activateApp(this.getSongtreeActivity().getApplicationContext());
        FragmentManager fragmentManager = this.getSongtreeActivity().getFragmentManager();
        MenuFragment oldMenu = (MenuFragment) fragmentManager.findFragmentByTag("the_community_menu_bar");
        this.menu = MenuFragment.Create(this.getSongtreeActivity());
        FragmentTransaction fragmentTransaction;
        if (oldMenu != null) {
            fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.container_menubar, this.menu, "the_community_menu_bar");
        } else {
            fragmentTransaction = fragmentManager.beginTransaction().add(R.id.container_menubar, this.menu, "the_community_menu_bar");
        }

        fragmentTransaction.commitAllowingStateLoss();
        this.menu.SetListener(this);
        this.GetRequestErrorBox().SetListener(this);
        if (!SongtreeUrl.ServerIsDownloaded()) {
            // The result arrives in apiRequestListener.OnServerSetupCompleted, which calls
            // AfterServerSetupCompleted on the main thread.
            SongtreeApi.SetupServers(this.apiRequestListener);
        } else {
            Log.d("", "ASYNC SETUP - serve setup completed from oncreate");
            // This only builds the views if the player service already connected and set
            // mustSetupAfterServerConfigured. Otherwise the connection callback does it.
            this.AfterServerSetupCompleted();
        }

        DiapasonApp.AddLogoutListener(this.logoutListener);
    }

    private RequestErrorBox GetRequestErrorBox() {
        // Needs the fragment's view. Calling it before onCreateView returns or after the view is
        // destroyed fails.
        return (RequestErrorBox) this.getView().findViewById(R.id.error_msg_box);
    }

    private void AfterPlayerServiceSetup() {
        // Without a server configuration, the setup is deferred until AfterServerSetupCompleted
        // sees the flag.
        if (!SongtreeUrl.ServerIsDownloaded()) {
            this.mustSetupAfterServerConfigured = true;
            return;
        }

        this.setupViewsAfterAllOk();
    }

    void setupViewsAfterAllOk() {
        // With saved state, the fragments restored by the framework are reused and only rewired,
        // and user info is refetched. Otherwise the whole view is built.
        boolean webpageExists = this.lastSavedInstanceStateExisted;

        if (!webpageExists) {
            this.SetupView(false);
        } else {
            this.RestoreObjects();
            this.RefreshUserInfo();
        }

    }

    private void AfterServerSetupCompleted() {
        // The flag is cleared before setup so a second server-setup callback cannot build the
        // views twice.
        if (this.mustSetupAfterServerConfigured) {
            this.mustSetupAfterServerConfigured = false;
            this.setupViewsAfterAllOk();
        }

    }

    /**
     * Pending API requests are cancelled first so their callbacks do not touch this fragment while
     * it is torn down. The static reference and the logout listener are dropped so nothing outside
     * can call into it afterwards.
     */
    public void onDestroy() {
        this.apiRequestListener.CancelAllRequests();
        avatarDelegate.remove(this);
        if (this.topbar != null) {
            this.topbar.SetListener(null);
        }

        if (DiapasonApp.IsSongtree()) {
            QuickAlert.ClearContext(this.getSongtreeActivity());
        }

        Log.d("SongtrCommAct", "PLAYSERV - activity " + this + " ondestroy()");
        this.UnbindFromPlayerService();
        onCommunityStaticReference = null;
        DiapasonApp.RemoveLogoutListener(this.logoutListener);
        super.onDestroy();
    }

    /**
     * Player listeners are detached from the service before unbinding. Nothing happens if the
     * service never connected.
     */
    private void UnbindFromPlayerService() {
        if (this.playerBinder != null) {
            Log.d("SongtrCommAct", "PLAYSERV - unbind activity " + this + " from service " + this.playerBinder.getService());
            this.playerBinder.getService().DetachPlayerListeners();
            this.getSongtreeActivity().unbindService(this.playerServiceConnection);
        }

    }

    public void onConnected(Bundle bundle) {
    }

    public void onConnectionSuspended(int i) {
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login dialog, found by its tag, may own the result. Only results it does not handle
        // fall through to the switch.
        SongtreeLoginDialog loginDialog = (SongtreeLoginDialog) this.Find("only_one_songtree_login_dialog_at_a_time");
        if (loginDialog == null || !loginDialog.HandleActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
                case CONNECTION_SETTINGS_REQUEST:
                    SongtreeApi.SetupServers(this.apiRequestListener);
                    break;
                case AVATAR_PICK_REQUEST:
                case AVATAR_PICK_REQUEST_MAIN:
                    // The image's file path is read from the _data column. If the provider gives
                    // no row, no such column or a null value, the method returns without uploading
                    // or warning.
                    if (resultCode == -1 && data != null) {
                        Uri selectedImageUri = data.getData();
                        String[] projection = new String[]{"_data"};
                        Cursor cursor = this.getSongtreeActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
                        String imagePath = null;
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(projection[0]);
                                    if (columnIndex >= 0) {
                                        imagePath = cursor.getString(columnIndex);
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        if (imagePath == null) {
                            return;
                        }

                        // The boolean marks the main avatar, which is true for request code 3. The
                        // result comes back in OnAvatarUploaded.
                        SongtreeApi.UploadAvatar(imagePath, requestCode == AVATAR_PICK_REQUEST_MAIN, SongtreeApi.GetUserToken(), this.apiRequestListener);
                    } else {
                        QuickAlert.Info("Avatar selection error", "Please try again or select a different image.");
                    }
                    break;
                default:
                    // Unknown request codes are only logged.
                    Log.d("SongtrCommAct", "... call super.onactivityresult()");
            }

        }
    }

    public void onStart() {
        super.onStart();
        Log.d("SongtrCommAct", "PERSISTENCE - activity " + this + " onStart()");
        this.SetupAnalyticsTracker();
    }

    public void onStop() {
        super.onStop();
        Log.d("SongtrCommAct", "PLAYSERV - activity " + this + "onStop()");
        // The fragment manager call's result is not used. The flag reset means a later setup
        // without new saved state builds fresh fragments.
        this.getSongtreeActivity().getFragmentManager();
        this.lastSavedInstanceStateExisted = false;
    }

    public void onNewIntent(Intent intent) {
        // A new intent drops any cover-artist filter. Then a notification is handled first, then a
        // deep-linked song, then the own-profile action.
        this.coverArtistIdToFilter = -1;
        if (this.webpage == null) {
            this.RestoreObjects();
        }

        if (this.CheckShowNotifications(intent)) {
            ;
        } else {
            int songId = GetSongFromDeeplinkIntent(intent);
            if (-1 != songId && this.webpage != null) {
                this.webpage.ShowSongFocus(songId);
            } else if (ShouldShowMyProfile(this.getSongtreeActivity(), intent) && this.webpage != null) {
                this.webpage.ShowMyProfile();
            }

        }
    }

    public void onPause() {
        super.onPause();
        this.coverArtistIdToFilter = -1;
        Log.d("SongtrCommAct", "ASYNC SETUP - activity onPause()");
        // Pairs with the registration in onResume. In the studio flavor, community playback also
        // stops when the fragment pauses.
        this.UnregisterNotificationsBroadcastReceiver();
        FragmentManager fragmentManager = this.getSongtreeActivity().getFragmentManager();
        if (DiapasonApp.IsStudioStatic()) {
            StopCommunityPlayback();
        }

    }

    public void onResume() {
        super.onResume();
        Log.d("SongtrCommAct", "ASYNC SETUP - activity onResume()");
        this.RegisterNotificationsBroadcastReceiver();
        QuickAlert.SetContext(this.getSongtreeActivity());
    }

    public void OnContentFragmentPageShown(CommunityContentFragment sender, Page page) {
        // Keeps the menu's selection in sync with the page the content fragment actually shows.
        if (this.menu != null) {
            this.menu.SelectMenuItem(page);
        }

    }

    public boolean OnMenuItemSelected(MenuFragment sender, Page page) {
        // Returns whatever the page loader returns. It returns false with no content fragment or
        // for a page that has no loader, the latter with a warning.
        if (this.webpage == null) {
            return false;
        } else {
            boolean success = false;
            switch (page) {
                case SongList:
                    success = this.webpage.LoadSongsPage();
                    break;
                case Loops:
                    success = this.webpage.LoadLoopsPage();
                    break;
                case Genres:
                    success = this.webpage.LoadGenresPage();
                    break;
                case MyProfile:
                    success = this.webpage.LoadMySongsPage();
                    break;
                case Messages:
                    success = this.webpage.LoadMessagesPage();
                    break;
                case Notifications:
                    success = this.webpage.LoadNotificationsPage();
                    break;
                case Info:
                    success = this.webpage.LoadInfoPage();
                    break;
                default:
                    Log.w("SongtrCommAct", "Un-handled songtree menu item selected event");
            }

            return success;
        }
    }

    public void OnMenuRecordButtonClicked(MenuFragment sender) {
        // Same path as the top bar's recorder button, including the prompt about existing audio.
        this.DoShowRecorder();
    }

    public void OnTopbarButtonClicked(TopbarFragment sender, TopbarFragment.TopbarButton b) {
        switch (b) {
            case USER:
                this.OnUserButtonClicked();
                break;
            case RECORDER:
                this.DoShowRecorder();
                break;
            case SEARCH:
                if (this.webpage != null) {
                    this.webpage.ShowSearchView();
                }
                break;
            default:
                Log.w("SongtrCommAct", "Unhandled top bar button click");
        }

    }

    protected void CreateNotificationsBroadcastReceiver() {
        // The receiver checks a stored preference, false when absent, and warns with a toast if
        // the registration token was not sent.
        this.mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean sentToken = PrefManager.LoadBool("songtree_notifications_sent_token_to_gcm_server", false);
                if (!sentToken) {
                    QuickAlert.Toast("Notifications won't work!");
                }

            }
        };
    }

    protected void RegisterNotificationsBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this.getSongtreeActivity()).registerReceiver(this.mRegistrationBroadcastReceiver, new IntentFilter("songtree_notifications_gcm_registration_complete"));
    }

    protected void UnregisterNotificationsBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this.getSongtreeActivity()).unregisterReceiver(this.mRegistrationBroadcastReceiver);
    }

    /**
     * Valid results set the name, request the avatar image and refresh the content page. Invalid
     * or null results clear the name and avatar. Nothing happens when there is no top bar.
     */
    void UpdateLoginTopBar(LoginResult loginResult) {
        if (this.topbar != null) {
            if (loginResult != null && loginResult.valid) {
                this.topbar.SetUserName(loginResult.screenName);
                SongtreeApi.GetImage(loginResult.avatar, 123456789, this.apiRequestListener);
                this.webpage.Refresh();
            } else {
                this.topbar.ClearUserName();
                this.topbar.ClearUserAvatar();
            }
        }

    }

    void OnUserButtonClicked() {
        AccountMenu.CreateAndShow(this.getSongtreeActivity(), this);
    }

    void ShowUserProfile(int userId) {
        if (this.webpage != null) {
            this.webpage.ShowUserProfile(userId);
        }

    }

    void StopCommunityPlayback() {
        if (this.playerBinder != null) {
            this.playerBinder.getPlayer().Stop();
        }

    }

    void RefreshContentFragment() {
        Log.d("", "ASYNC SETUP - activity load starting page");
        if (this.webpage != null) {
            this.webpage.Refresh();
        }

    }

    Activity getSongtreeActivity() {
        // Null while the fragment is detached. Several callers check for null, but others call it
        // directly.
        return this.getActivity();
    }

    void DoShowRecorder() {
        // Existing audio on either track leads to a prompt. Yes clears the parent info and both
        // channels before recording, and No keeps the audio but still opens the recorder.
        boolean existingAudio = SongtreeUtils.AnyAudioOnTrack(0) || SongtreeUtils.AnyAudioOnTrack(1);
        if (existingAudio) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getSongtreeActivity());
            builder.setTitle(R.string.delete_existing_rec);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SongtreeUtils.ClearParentInfo();
                    dialog.dismiss();
                    CommunityActivity.this.CleanupSong();
                    CommunityActivity.this.StartRecorder(null, null);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommunityActivity.this.StartRecorder(null, null);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            this.StartRecorder(null, null);
        }

    }

    public void RecordNewSong() {
        this.StartRecorder(null, null);
    }

    void DoDownloadSong(String songId, String originalFilename) {
        // An empty filename is only logged. The download goes to the cache directory, and the
        // result arrives in OnSongDownloaded. The catch covers a null filename or a detached
        // activity.
        try {
            if (originalFilename.isEmpty()) {
                Log.e("SongtrCommAct", "song filename url string is empty!");
            } else {
                SongtreeApi.DownloadSong(songId, originalFilename, this.getSongtreeActivity().getCacheDir() + "/", this.apiRequestListener);
            }
        } catch (NullPointerException e) {
            nTrackLog.d("CommunityActivity", "Null pointer in DoDownloadSong");
        }

    }

    public void OnRecClicked(final String songId, final String originalFilename, final String username) {
        // Only track 1 is checked. Yes clears both channels and downloads, and Cancel leaves
        // everything as it was.
        boolean existingAudio = SongtreeUtils.AnyAudioOnTrack(1);
        if (existingAudio) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getSongtreeActivity());
            builder.setTitle(R.string.delete_existing_rec);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommunityActivity.this.CleanupSong();
                    CommunityActivity.this.DoDownloadSong(songId, originalFilename);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            this.DoDownloadSong(songId, originalFilename);
        }

    }

    void RefreshUserDisplayedInfo() {
        // With a token, user info is fetched and the top bar is filled in later by the listener.
        // Without one, the top bar is cleared at once.
        if (SongtreeApi.HaveUserToken()) {
            this.GetUserInfo();
        } else if (this.topbar != null) {
            this.topbar.ClearUserName();
            this.topbar.ClearUserAvatar();
        }

    }

    public boolean isConnected() {
        // True when a network is connected or still connecting, and false when there is no active
        // network.
        ConnectivityManager cm = (ConnectivityManager) this.getSongtreeActivity().getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    public void RefreshUserInfo() {
        // Fetches this user's info, then notifies every registered delegate. This fragment is in
        // the list too, so its own OnAvatarUploadedDelegate issues another GetUserInfo.
        this.GetUserInfo();
        Iterator<AvatarDelegate> iterator = avatarDelegate.iterator();

        while (iterator.hasNext()) {
            AvatarDelegate deleg = iterator.next();
            deleg.OnAvatarUploadedDelegate();
        }

    }

    public void UpdateUserInfoUI() {
        // Needs both a top bar and a cached UserInfo. The avatar arrives later through
        // OnImageReceived.
        if (this.topbar != null && lastUserInfo != null) {
            this.topbar.SetUserName(lastUserInfo.screenname);
            SongtreeApi.GetImage(lastUserInfo.avatar, 123456789, this.apiRequestListener);
        }

    }

    public void OnAccountOptionSelected(AccountMenu sender, AccountMenu.AccountMenuOption option) {
        switch (option) {
            case Picker:
                if (this.webpage != null) {
                    this.webpage.ShowSongPicker(true);
                }
                break;
            case CompleteRegistration:
                Log.d("SongtrCommAct", "Complete registration");
                SongtreeLoginDialog dlg = SongtreeLoginDialog.CreateAndShow(this.getSongtreeActivity(), null, false);
                if (dlg != null) {
                    dlg.SetMode(SongtreeLoginDialog.LoginDialogMode.CompleteRegistration);
                }
                break;
            case Login:
                this.ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
                break;
            case Logout:
                // A fully registered user logs out at once. Otherwise a confirmation dialog warns
                // that the account will be lost, and No does nothing.
                if (SongtreeApi.IsUserFullyRegistered()) {
                    this.PerformLogout();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getSongtreeActivity());
                    builder.setTitle("Log-out: are you sure?");
                    builder.setMessage("Your account is not completely registered, if you log out now you will lose it forever. Continue?");
                    builder.setPositiveButton("Yes, log out", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommunityActivity.this.PerformLogout();
                        }
                    });
                    builder.setNegativeButton("No", (DialogInterface.OnClickListener) null);
                    builder.create().show();
                }
                break;
            case Menu:
                // The sliding pane opens only in the Songtree flavor.
                if (DiapasonApp.IsSongtree())
                    this.GetPane().openPane();
                break;
            case Report:
                BetaUtils.ReportIssue(this.getSongtreeActivity(), " Songtree user report", "", false);
                break;
            case SelectAvatar:
                this.ShowAddAvatarIntent(true);
        }

    }

    private SlidingPaneLayout GetPane() {
        // Needs the fragment's view to contain the sliding pane layout.
        return (SlidingPaneLayout) this.getView().findViewById(R.id.sliding_pane_layout);
    }

    /**
     * Logs out app-wide, tells the content fragment, then refreshes the top bar, which is cleared
     * when no user token remains.
     */
    private void PerformLogout() {
        DiapasonApp.Logout(this.getActivity());
        if (this.webpage != null) {
            this.webpage.Logout();
        }

        this.RefreshUserDisplayedInfo();
    }

    public void ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode mode) {
        this.ShowLoginDialog(mode, false);
    }

    public void ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode mode, boolean showCancelButton) {
        // CreateAndShow may return null, in which case no mode is set.
        SongtreeLoginDialog dlg = SongtreeLoginDialog.CreateAndShow(this.getSongtreeActivity(), null, showCancelButton);
        if (dlg != null) {
            dlg.SetMode(mode);
        }

    }

    public void OnLoginChanged(SongtreeLoginDialog sender, LoginResult loginResult) {
    }

    public void OnLoginDialogCancelled(SongtreeLoginDialog sender) {
    }

    /**
     * Opens an image chooser. The request code records whether the picked image becomes the main
     * avatar, and onActivityResult uploads it.
     */
    public void ShowAddAvatarIntent(boolean mainAvatar) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.PICK");
        this.startActivityForResult(Intent.createChooser(intent, "Pick image using"), mainAvatar ? AVATAR_PICK_REQUEST_MAIN : AVATAR_PICK_REQUEST);
    }

    public void OnAvatarUploadedDelegate() {
        // Called through the avatarDelegate list after any instance uploads an avatar. It
        // refetches user info so this top bar shows the new picture.
        this.GetUserInfo();
    }

    /**
     * Binds and also starts the service with the INIT action; a started service keeps running
     * after this fragment unbinds. Nothing happens when the activity is missing or finishing. The
     * intent is created once and reused.
     */
    private void StartPlayerService() {
        if (this.getSongtreeActivity() != null && !this.getSongtreeActivity().isFinishing()) {
            if (this.playIntent == null) {
                this.playIntent = new Intent(this.getSongtreeActivity(), SongtreePlayerService.class);
                this.playIntent.setAction("songtree_player_service_intent_action_INIT");
            }

            Log.d("SongtrCommAct", "PLAYSERV - bind activity " + this.getSongtreeActivity().toString() + " to player service");
            boolean success = this.getSongtreeActivity().bindService(this.playIntent, this.playerServiceConnection, 1);
            Log.d("SongtrCommAct", "PLAYSERV - bind success? " + success + " Now, start the player service");
            Log.d("SongtrCommAct", "  PLAYSERV - started service " + this.getSongtreeActivity().startService(this.playIntent).toString());

        }
    }

    private void StartRecorder(String songInfoJson, String songFilename) {
        // The analytics value is 2 when recording over a downloaded song and 1 for a new
        // recording. Community playback stops before the recorder opens.
        AnalyticsTracker.SendEvent("Community", "Start recorder", "Start", songInfoJson != null ? 2L : 1L);
        this.StopCommunityPlayback();
        boolean isSingleAudio = !DiapasonApp.IsSongtree();
        Intent i;

        // The studio flavor opens StudioActivity. A non-Songtree app opens RecorderActivity, and
        // Songtree opens SimpleRecorderActivity.
        if (DiapasonApp.IsStudioStatic())
            i = new Intent(this.getSongtreeActivity(), StudioActivity.class);
        else if (isSingleAudio)
            i = new Intent(this.getSongtreeActivity(), RecorderActivity.class);
        else
            i = new Intent(this.getSongtreeActivity(), SimpleRecorderActivity.class);

        if (songInfoJson != null && !songInfoJson.isEmpty()) {
            i.putExtra("Songtree_intent_extra_song_json_info", songInfoJson);
        }

        if (songFilename != null && !songFilename.isEmpty()) {
            i.putExtra("Songtree_intent_extra_song_filename", songFilename);
        }

        this.startActivity(i);
    }

    /**
     * Callback type held by the static onSongInfoUpdated list.
     */
    public interface SongInfoDelegate {
        void songInfoUpdated(SongInfo songInfo);
    }

    /**
     * Inner forwarder that onCreateView points at the live fragment. The static helpers call
     * through it, and onDestroy drops it.
     */
    class CommunityStaticReference {
    	CommunityActivity activity;

        public CommunityStaticReference() {
        }

        public void Refresh(LoginResult loginResult) {
            this.activity.UpdateLoginTopBar(loginResult);
        }

        public void RefreshUserInfo() {
            this.activity.RefreshUserInfo();
        }

        public void ShowUserProfile(int userId) {
            this.activity.ShowUserProfile(userId);
        }
    }
}
