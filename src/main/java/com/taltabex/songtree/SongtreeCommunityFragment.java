/*
 * Hosts the community screen as a fragment. It fills child containers with a top bar, a menu and a
 * content fragment, binds to and starts a player service, and reacts to server-setup, login,
 * avatar and song-download callbacks from SongtreeApi. Startup is staged: onCreateView starts the
 * player service and onActivityCreated adds the menu and starts server setup when needed. The
 * content and top bar are built only once the player service has connected and the server
 * configuration is ready, with the mustSetupAfterServerConfigured flag bridging whichever event
 * comes last. Static fields let other screens reach the live fragment and share the last user
 * info, and incoming intents (notifications, songtreeapp links, the show-my-profile action) pick
 * the first page.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.facebook.FacebookSdk;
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
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;
import com.taltabex.studio.Song;
import com.taltabex.studio.StudioActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.MissingResourceException;

/**
 * Implements the callbacks of its child fragments, dialogs, error box and Google API client, so
 * those parts report back to this fragment rather than to the activity.
 */
public class SongtreeCommunityFragment extends Fragment

        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        TopbarFragment.TopbarListener,
        MenuFragment.MenuListener,
        SongtreeLoginDialog.LoginDialogListener,
        AccountMenu.AccountMenuListener,
        RequestErrorBox.RequestErrorBoxListener,
        CommunityContentFragment.Listener,
        AvatarDelegate

{

    static int i = 0;
    /**
     * Tags under which the top bar, content and menu children are added, so RestoreObjects and the
     * setup transactions can find instances the fragment manager restored after recreation.
     */
    public static final String TOPBAR_TAG = "the_community_top_bar";
    public static final String SONGLIST_TAG = "the_community_song_list";
    public static final String MENU_TAG = "the_community_menu_bar";
    /**
     * Actions tested by ShouldShowNotifications and ShouldShowMyProfile; SetupView sets the
     * activity intent's action to an empty string after acting on one, so the same intent does not
     * select that page again.
     */
    public static final String NOTIFICATION_ACTION = "com.taltabex.songtree.GOT_NOTIFICATION";
    public static final String SHOW_MY_PROFILE_ACTION = "com.taltabex.songtree.SHOW_MY_PROFILE";
    /**
     * Extra keys StartRecorder uses to hand the downloaded song's local file path and its JSON
     * info to the recorder activity.
     */
    public static final String INTENT_EXTRA_SONGFILE = "Songtree_intent_extra_song_filename";
    public static final String INTENT_EXTRA_SONGINFO = "Songtree_intent_extra_song_json_info";
    /**
     * Request code handed to the Play Services error dialog in CheckPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Avatar edge in dp; GetUserInfo converts it with RenderingUtils.DipToPix before sending it
     * with the request.
     */
    private static final int AVATAR_SIZE = 100;

    private static final String TAG = "SongtrCommAct";

    public static final int REDEEM_REQ_CODE = 2112;
    public static final int GOOGLE_LOGIN_REQUEST = 0;
    /**
     * Both avatar codes lead to the same upload in onActivityResult; the only difference is the
     * boolean passed to UploadAvatar, true for the MAIN code.
     */
    public static final int AVATAR_PICK_REQUEST  = 1;
    public static final int AVATAR_PICK_REQUEST_MAIN  = 3;
    /**
     * A return from the system settings opened with this code triggers a new server setup in
     * onActivityResult.
     */
    public static final int CONNECTION_SETTINGS_REQUEST = 2;
    public static final int NTRACK_PURCHASE_REQUST = 11111;

    /**
     * Each fragment adds itself in onCreateView and removes itself in onDestroy; RefreshUserInfo
     * calls every entry, so all open community screens reload user info after an avatar change.
     */
    public static ArrayList<AvatarDelegate> avatarDelegate = new ArrayList<>();

    /**
     * Last valid user info from the server, shared across instances so UpdateUserInfoUI can fill a
     * newly created top bar without waiting for a new request.
     */
    public static UserInfo lastUserInfo;


    /**
     * Callback for listeners kept in the static onSongInfoUpdated list.
     */
    public interface SongInfoDelegate {
        public void songInfoUpdated(SongInfo info);
    }

    public static ArrayList<SongInfoDelegate> onSongInfoUpdated = new ArrayList<>();

    private void SetupAnalyticsTracker() {
        AnalyticsTracker.SendScreenView("Community Activity");
    }

    /**
     * True only when an active network exists and is connected or connecting. Needs an attached
     * activity, because the activity is dereferenced to get the connectivity service.
     */
    public boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSongtreeActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null
                && connManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Each child is null until created; RestoreObjects re-finds topbar and webpage by tag when the
     * fragment manager recreated them.
     */
    TopbarFragment topbar = null;
    MenuFragment menu = null;
    CommunityContentFragment webpage = null;

    /**
     * Added in onActivityCreated and removed in onDestroy, so a logout elsewhere updates this
     * screen only while the fragment exists.
     */
    DiapasonApp.LogoutListener logoutListener = new DiapasonApp.LogoutListener() {

        // DiapasonApp.Logout tells its listeners, so this only shows the logged-out state.
        @Override
        public void OnLogout() {
            // The content fragment only exists after SetupFragments, so a logout before that just
            // clears the top bar through RefreshUserDisplayedInfo.
            if (webpage != null) {
                webpage.Logout();
            }
            RefreshUserDisplayedInfo();
        }
    };

    public static int lastUploadedSongId = -1;

    /**
     * Clears the current recording before a new one: the Songtree flavour resets its channels 0
     * and 1, any other flavour closes the whole song instead.
     */
    void CleanupSong()
    {
        if(DiapasonApp.IsSongtree())
        {
           SongtreeUtils.ResetChannelState(0);
           SongtreeUtils.ResetChannelState(1);
        }
        else
        {
            Song.Close(true,false);
        }
    }

    /**
     * Set in onCreateView when the fragment comes back from a saved state and cleared in onStop.
     * setupViewsAfterAllOk then reuses the children the system restored instead of building new
     * ones.
     */
    boolean lastSavedInstanceStateExisted = false;

    boolean viewSetupUp = false;
    /**
     * Set when the player service connects before the server configuration is downloaded;
     * AfterServerSetupCompleted clears it and builds the view at that point.
     */
    boolean mustSetupAfterServerConfigured = false;

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so it listens
     * only while the screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = null;

    protected void CreateNotificationsBroadcastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries no result; the outcome is read from the stored flag, and a
                // missing flag defaults to false, which also shows the warning.
                boolean sentToken = PrefManager.LoadBool("songtree_notifications_sent_token_to_gcm_server", false);
                if (!sentToken) {
                    QuickAlert.Toast("Notifications won't work!");
                }
            }
        };
    }

    protected void RegisterNotificationsBroadcastReceiver() {
        // Needs CreateNotificationsBroadcastReceiver to have run first; onCreateView does that
        // before any onResume.
        LocalBroadcastManager.getInstance(getSongtreeActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("songtree_notifications_gcm_registration_complete"));
    }

    protected void UnregisterNotificationsBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getSongtreeActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Returns true only for SUCCESS. Otherwise it shows the system resolution dialog when the user
     * can fix the problem, or a toast when not, and returns false.
     */
    private boolean CheckPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getSongtreeActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getSongtreeActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                QuickAlert.Toast("Unable to setup notification system");
            }
            return false;
        }
        return true;
    }

    /**
     * Re-finds the top bar and content fragment by tag when the fields are null, then pushes
     * cached user info to the top bar and wires listeners and the player into the content
     * fragment. Does nothing while detached from the activity.
     */
    void RestoreObjects() {

        nTrackLog.i("Activity", "SongtreeCommunityFragment RestoreObjects");

        if (getSongtreeActivity() == null) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();

        if (fm == null) {
            return;
        }

        // Only null fields are looked up, so instances just created by SetupFragments are kept
        // rather than swapped for stale ones.
        if (topbar == null) {
            topbar = (TopbarFragment) fm.findFragmentByTag(TOPBAR_TAG);
        }

        if (webpage == null) {
            webpage = (CommunityContentFragment) fm.findFragmentByTag(SONGLIST_TAG);
        }

        if (null != webpage) {
            boolean isVisible = webpage.isVisible();
            Log.d("webpage", "IsAdded: " + Boolean.toString(webpage.isAdded()) + " isVisible: " + Boolean.toString(isVisible));
        }

        UpdateUserInfoUI();

        if (webpage != null) {
            webpage.SetCommunityListener(this);

            // The player is handed over only once the service is bound; before that, playerBinder
            // is null and the content fragment gets no player from this call.
            if(playerBinder != null) {
                webpage.SetPlayer(playerBinder.getPlayer());
            }

            if (webpage != null) {
                webpage.SetListener(this);
            }

            // The top bar listener is set only inside the content-fragment branch, so without a
            // content fragment this call leaves the top bar unwired.
            if (topbar != null) {
                topbar.SetListener(this);
            }
        }

    }

    /**
     * Builds children for a starting page. With a cover-artist filter the top bar is removed;
     * otherwise a new top bar replaces or is added to its container. A new content fragment then
     * replaces or joins the webview container. The top bar choice reads the field
     * coverArtistIdToFilter, while the content gets the parameter. RestoreObjects runs before to
     * pick up restored children and after to wire the new ones.
     */
    void SetupFragments(Page page, int coverArtistIdToFilter) {

        nTrackLog.i("Activity", "SongtreeCommunityFragment SetupFragments");

        RestoreObjects();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction;

        if (this.coverArtistIdToFilter != -1) {
            if (fm.findFragmentByTag(TOPBAR_TAG) != null) {
                fragmentTransaction = fm.beginTransaction().remove(fm.findFragmentByTag(TOPBAR_TAG));
                // commitAllowingStateLoss lets the transaction run even after the activity saved
                // its state, at the price of the change being absent from that saved state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            topbar = TopbarFragment.Create();

            if (fm.findFragmentByTag(TOPBAR_TAG) != null) {
                fragmentTransaction = fm.beginTransaction().replace(R.id.container_topbar, topbar, TOPBAR_TAG);
            } else {
                fragmentTransaction = fm.beginTransaction().add(R.id.container_topbar, topbar, TOPBAR_TAG);
            }

            fragmentTransaction.commitAllowingStateLoss();
        }

        // Example: SetupView with coverArtistIdToFilter 42 calls this with Page.CoverArtistFilter
        // and 42, so the top bar is removed and the content fragment is created for that page and
        // id.
        webpage = CommunityContentFragment.Create(page, coverArtistIdToFilter);

        // The content container exists only in layouts that include it; without it the new content
        // fragment is created but never attached.
        if ((getSongtreeActivity().findViewById(R.id.container_webview) != null)) {
            nTrackLog.i("Activity", "SongtreeCommunityFragment webview not null");
            Fragment current = fm.findFragmentByTag(SONGLIST_TAG);

            FragmentTransaction fragtrans = fm.beginTransaction();

            if (current != null) {
                fragtrans.replace(R.id.container_webview, webpage, SONGLIST_TAG);
                fragtrans.commitAllowingStateLoss();
                nTrackLog.i("Activity", "SongtreeCommunityFragment replaced community fragment");
            } else {
                fragtrans.add(R.id.container_webview, webpage, SONGLIST_TAG).commitAllowingStateLoss();
                nTrackLog.i("Activity", "SongtreeCommunityFragment added community fragment");
            }
        }


        RestoreObjects();
    }

    /**
     * Reset to -1 in onPause and onNewIntent, so a filter set before showing lasts for a single
     * setup.
     */
    public int coverArtistIdToFilter = -1;

    /**
     * Tells the community to only show the covers from a certain user
     * @param id the user whose covers are shown, -1 for no filter
     */
    public void setCoverArtistIdToFilter(int id) {
        coverArtistIdToFilter = id;
    }

    public void ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode which)
    {
       ShowLoginDialog(which,false);
    }

    public void ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode which,boolean cancelMsg)
    {

        // The requested mode is applied only if CreateAndShow returned a dialog; cancelMsg is
        // passed through unchanged.
        SongtreeLoginDialog dlg = SongtreeLoginDialog.CreateAndShow(getSongtreeActivity(),null,cancelMsg);
        if (null != dlg) {
            dlg.SetMode(which);
        }

    }

    /**
     * Returns false without a content fragment, leaving back handling to the host; otherwise the
     * content fragment decides.
     */
    public boolean onBackPressed() {
        return webpage != null && webpage.OnBackPressed();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }



    /**
     * Holds the fragment behind the static onCommunityStaticReference, so static helpers such as
     * RefreshLoginBar and StaticShowUserProfile reach the live instance.
     */
    class CommunityStaticReference
    {
        SongtreeCommunityFragment activity;

        public void Refresh(LoginResult l)
        {
            activity.UpdateLoginTopBar(l);
        }

        public void RefreshUserInfo()
        {
            activity.RefreshUserInfo();
        }

        public void ShowUserProfile(int userId)
        {
            activity.ShowUserProfile(userId);
        }
    }

    /**
     * Replaced in each onCreateView and cleared in onDestroy only if it still points at this
     * fragment, so destroying an older instance does not drop a newer one's reference.
     */
    static CommunityStaticReference onCommunityStaticReference;

    /**
     * Starts a download into the activity's cache directory, with the result arriving in
     * apiRequestListener.OnSongDownloaded. An empty URL is logged and ignored; a null URL or a
     * detached activity throws NullPointerException, which is caught and logged.
     */
    void DoDownloadSong(String songId, String songUrl)
    {
        try
        {
            if (songUrl.isEmpty()) {
                Log.e(TAG, "song filename url string is empty!");
                return;
            }

            SongtreeApi.DownloadSong(songId, songUrl, getSongtreeActivity().getCacheDir()+"/", apiRequestListener);
        }
        catch (NullPointerException e)
        {
            nTrackLog.d("CommunityActivity","Null pointer in DoDownloadSong");
        }
    }




    /**
     * Asks before replacing existing audio with a downloaded song: the Songtree flavour checks
     * only track 1, other flavours any track. Yes clears the song and downloads; Cancel only
     * closes the dialog; with no audio the download starts at once.
     */
    public void OnRecClicked(final String id, final String songUrl, String songTitle) {

        boolean songIsNotEmpty = false;

        if (DiapasonApp.IsSongtree()) {
            if (SongtreeUtils.AnyAudioOnTrack(1)) songIsNotEmpty = true;
        } else {
            if (Song.NumTracks() > 0) songIsNotEmpty = true;
        }

        if (songIsNotEmpty) {
            //Show dialog asking user if they really want to replace song with recording
            AlertDialog.Builder builder = new AlertDialog.Builder(getSongtreeActivity());
            builder.setTitle(R.string.delete_existing_rec);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CleanupSong();
                    DoDownloadSong(id, songUrl);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // Returning here means the download only runs from the Yes button.
            return;
        }

        DoDownloadSong(id, songUrl);
    }

    public void OnWebpageLoadingError()
    {
        ShowRequestErrorBox("Cannot show the page you asked", null);
    }

    /**
     * Returns the SHA-1 of the first signing certificate as URL-safe Base64 with no padding or
     * line breaks, so the 20-byte digest becomes 27 characters. Returns null when the context,
     * package manager, package info, signatures or the algorithm are unavailable.
     */
    public static String getApplicationSignature(Context context) {
        if(context==null) return null;
        PackageManager packageManager = context.getPackageManager();
        if(packageManager==null) return null;
        String packageName = context.getPackageName();

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Signature[] signatures = packageInfo.signatures;
        if(signatures==null || signatures.length==0) return null;

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        messageDigest.update(packageInfo.signatures[0].toByteArray());
        return Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE|
                                                            Base64.NO_PADDING|Base64.NO_WRAP);
    }

    /**
     * The context must be an Activity, since it is cast. Songs that IsSongTooShort rejects show an
     * info box and log an analytics event instead of opening the upload dialog.
     */
    public static void OnShareButtonClicked(Context context, String category) {
        AnalyticsTracker.SendEvent(category, "Share clicked");
        Activity activity = (Activity) context;
        QuickAlert.SetContext(activity);
        if (SongtreeUtils.IsSongTooShort()) {
            AnalyticsTracker.SendEvent(category, "Song too short");
            QuickAlert.Info(context.getResources().getString(R.string.song_too_short),
                    context.getResources().getString(R.string.length_10_sec));
            return;
        }
        SongtreeUploadDialog.CreateAndShow(activity);
    }

    /**
     * After an upload, opens the studio activity reordered to front, or the fullscreen community
     * activity in a fresh task, with SHOW_MY_PROFILE_ACTION so ShouldShowMyProfile selects the
     * profile page there.
     */
    public static void OnSongUploaded(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        int flags;
        if (DiapasonApp.IsStudioStatic()) {
            intent = new Intent(context, StudioActivity.class);
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        } else {
            intent = new Intent(context, CommunityActivityFullscreen.class);
            // NEW_TASK together with CLEAR_TASK clears any existing task before the community
            // activity starts.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        intent.addFlags(flags);
        intent.setAction(SHOW_MY_PROFILE_ACTION);
        context.startActivity(intent);
    }

    /**
     * Binds to and starts the player service.
     */
    private void StartPlayerService(){

        // Binding needs a live activity, so setup stops when there is none or it is finishing.
        boolean stopFlow = false;
        if (getSongtreeActivity() == null) {
            stopFlow = true;
        }

        else if (getSongtreeActivity().isFinishing()){
            stopFlow = true;
        }

        //NOTE: isFinishing() will return true if either the activity is destroyed or finish() has been called

        if (stopFlow == true){
            return;
        }

        String exceptionStr = "RuntimeException startin player service ";

        //Don't always overwrite the original intent, check if it's null first
        try {
            if (playIntent == null){
                playIntent = new Intent(getSongtreeActivity(), SongtreePlayerService.class);

                //Define action information so Android can use it to start our service the intended way
                playIntent.setAction("songtree_player_service_intent_action_INIT");
            }

            Log.d(TAG, "PLAYSERV - bind activity " + getSongtreeActivity().toString() + " to player service");
            // The bind delivers the binder to playerServiceConnection; starting the service as
            // well keeps it running apart from this binding. OR-ing keeps playerServiceBound true
            // if an earlier bind succeeded and a later one fails.
            boolean success = getSongtreeActivity().bindService(playIntent, playerServiceConnection, Context.BIND_AUTO_CREATE);
            playerServiceBound |= success;
            Log.d(TAG, "PLAYSERV - bind success? " + success + " Now, start the player service");

            //Started Service
            ComponentName cmpName = getSongtreeActivity().startService(playIntent);
            Log.d(TAG, "  PLAYSERV - started service " + cmpName.toString());
            return;
        }
        catch (IllegalStateException e){
            exceptionStr = "IllegalStateException startin player service ";
        }
        catch (RuntimeException exception){
        }
        Log.d(TAG, exceptionStr);
    }


    //Connect to the service
    private ServiceConnection playerServiceConnection = new ServiceConnection(){

        // On every connection, listeners of the previous player move to the new one before the
        // view setup, so parts registered earlier keep receiving events after a reconnect.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder){

            AudioPlayer oldPlayerObject = null;
            if (null != playerBinder) {
                oldPlayerObject = playerBinder.getPlayer();
            }

            //Get the LocalBinder
            playerBinder = (SongtreePlayerService.SongtreePlayerBinder)binder;

            //Transfer listeners from old AudioPlayer to the new one
            if (null != oldPlayerObject) {
                playerBinder.getPlayer().TransferListenersFrom(oldPlayerObject);
            }

            Log.d(TAG, "PLAYSERV - service  " + playerBinder.getService() + " connected to activity " + SongtreeCommunityFragment.this);

            //Call Post Service setup
            AfterPlayerServiceSetup();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            //This call seems to act as the counterpart to when we unbind from the service using
            //getSongtreeActivity().unbindService() so is it ok to just set the binder to null?
            Log.d(TAG, "PLAYSERV - service " + playerBinder.getService() + " DISCONNECTED from activity " + SongtreeCommunityFragment.this);
            // With the binder cleared, StopCommunityPlayback and UnbindFromPlayerService skip the
            // player until the next connection.
            playerBinder = null;
        }

    };

    /**
     * One half of the startup gate: builds the view now if the server configuration is ready,
     * otherwise leaves the flag for AfterServerSetupCompleted.
     */
    private void AfterPlayerServiceSetup(){

        //Check to see if the server has been downloaded, if so,
        if(SongtreeUrl.ServerIsDownloaded() == true){
            setupViewsAfterAllOk();
        }
        else{
            //Set a flag to call setupViewsAfterAllOk() after the server has been downloaded
            mustSetupAfterServerConfigured = true;
        }
    }

    /**
     * Builds the view only if the player service connected first and set the flag. Clearing the
     * flag before setup means a later server setup, such as one after a retry, does not build the
     * view again.
     */
    private void AfterServerSetupCompleted(){

        if(mustSetupAfterServerConfigured == true){
            mustSetupAfterServerConfigured = false;
            setupViewsAfterAllOk();
        }
    }

    /**
     * A fresh start builds new children through SetupView; after recreation the system has
     * restored them, so they are only re-found and user info is refreshed.
     */
    void setupViewsAfterAllOk(){

        if(lastSavedInstanceStateExisted == false){
            SetupView(false);
        }
        else {
            RestoreObjects();
            RefreshUserInfo();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        QuickAlert.SetContext(getSongtreeActivity());

        // The Facebook SDK is initialised in every flavour except the tuner.
        if (!DiapasonApp.IsTunerStatic()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.sdkInitialize(getSongtreeActivity().getApplicationContext());
        }

        FragmentManager fm = getChildFragmentManager();

        // A menu found by tag is replaced with a new one rather than reused, so the listener set
        // below is on the instance actually shown.
        MenuFragment menuFr = (MenuFragment) fm.findFragmentByTag(MENU_TAG);
        FragmentTransaction fragmentTransaction;


        menu = MenuFragment.Create(getSongtreeActivity());

        if ((null != menuFr)) {
            fragmentTransaction = fm.beginTransaction().replace(R.id.container_menubar, menu, MENU_TAG);
        } else {
            fragmentTransaction = fm.beginTransaction().add(R.id.container_menubar, menu, MENU_TAG);
        }

        fragmentTransaction.commitAllowingStateLoss();

        menu.SetListener(this);

        // The error box is a view in this fragment's layout, so it can be found here after
        // onCreateView has returned.
        RequestErrorBox box = GetRequestErrorBox();
        if (null != box) {
            box.SetListener(this);
        }


        // Either starts downloading the server configuration, whose completion comes through
        // apiRequestListener.OnServerSetupCompleted, or runs the completion step directly when it
        // is already present.
        if (!SongtreeUrl.ServerIsDownloaded()) {
            SongtreeApi.SetupServers(apiRequestListener);
        } else {
            Log.d("", "ASYNC SETUP - serve setup completed from oncreate");
            AfterServerSetupCompleted();
        }

        DiapasonApp.AddLogoutListener(logoutListener);
    }

    private PhotosListView.PhotosListener photosListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to N-A when the locale has no ISO3 country, because getISO3Country throws
        // MissingResourceException in that case.
        String cln = "N-A";

        try {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            cln = configuration.locale.getISO3Country();
        } catch (MissingResourceException e) {
            nTrackLog.i(TAG, "Error getting country code");
        }

        SongtreeApi.SetCountryCode(cln);

        // Publishes this instance for the static helpers; a later instance overwrites it.
        onCommunityStaticReference = new CommunityStaticReference();
        onCommunityStaticReference.activity = this;

        Log.d(TAG, "PLAYSERV - activity " + this + " onCreate");

        // Binding starts here, so the service may connect before or after onActivityCreated starts
        // server setup; AfterPlayerServiceSetup and AfterServerSetupCompleted handle either order.
        StartPlayerService();

        CreateNotificationsBroadcastReceiver();

        // A saved state means the fragment manager will restore the children, which
        // setupViewsAfterAllOk then reuses.
        if(savedInstanceState == null){
            Log.d(TAG, "ROTATION - no saved instance state");
        }
        else{
            lastSavedInstanceStateExisted = true;
            Log.d("", "ROTATION - there's a saved instance state, setting lastSavedInstanceStateExisted true");
        }

        // The photos list gets a listener that opens the picker for a non-main avatar; onDestroy
        // clears the static slot only if it still holds this listener.
        PhotosListView.photosListener = photosListener = new PhotosListView.PhotosListener() {
            @Override
            public void OnAddPhoto(int userId) {
                ShowAddAvatarIntent(false);
            }
        };
        avatarDelegate.add(this);

        // The studio flavour inflates its own layout.
        return inflater.inflate(DiapasonApp.IsStudioStatic() ? R.layout.songtree_community_ntrack : R.layout.songtree_community, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();


        nTrackLog.i("Activity", "SongtreeCommunityFragment onResume");

        RegisterNotificationsBroadcastReceiver();

        QuickAlert.SetContext(getSongtreeActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen drops the cover-artist filter, so the next setup shows the normal
        // list.
        coverArtistIdToFilter = -1;

        Log.d(TAG, "ASYNC SETUP - activity onPause()");

        UnregisterNotificationsBroadcastReceiver();

        // Only the studio flavour stops community playback on pause.
        if (DiapasonApp.IsStudioStatic()) {
            StopCommunityPlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "PERSISTENCE - activity " + this + " onStart()");

        SetupAnalyticsTracker();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "PLAYSERV - activity " + this + "onStop()");

        getChildFragmentManager();

        // Cleared so the flag only describes the creation that followed a saved state.
        lastSavedInstanceStateExisted = false;
    }

    /**
     * Detaches listeners while the binder is still known, then unbinds only after a successful
     * bind, because unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private void UnbindFromPlayerService(){
        if(playerBinder != null){

            Log.d(TAG, "PLAYSERV - unbind activity " + this + " from service " + playerBinder.getService());

            playerBinder.getService().DetachPlayerListeners();
        }
        if (playerServiceBound) {
            playerServiceBound = false;
            getSongtreeActivity().unbindService(playerServiceConnection);
        }
    }


    @Override
    public void onDestroy(){

        // Pending requests on apiRequestListener are cancelled before the rest of the teardown.
        apiRequestListener.CancelAllRequests();

        avatarDelegate.remove(this);

        if (topbar != null) {
            topbar.SetListener(null);
        }
        if (DiapasonApp.IsSongtree()) {
            // QuickAlert's context is cleared only in the Songtree flavour.
            QuickAlert.ClearContext(getSongtreeActivity());
        }

        Log.d(TAG, "PLAYSERV - activity " + this + " ondestroy()");

        UnbindFromPlayerService();

        if (onCommunityStaticReference != null && onCommunityStaticReference.activity == this) {
            onCommunityStaticReference = null;
        }
        if (PhotosListView.photosListener == photosListener) {
            PhotosListView.photosListener = null;
        }

        DiapasonApp.RemoveLogoutListener(logoutListener);

        super.onDestroy();
    }

    /**
     * Handles an intent sent to the running activity, in order: notification, song deep link, then
     * my profile. A later check runs only if an earlier one did not return.
     */
    public void onNewIntent(Intent intent) {
        coverArtistIdToFilter = -1;

        if (webpage == null) {
            RestoreObjects();
        }

        if (CheckShowNotifications(intent)) {
            return;
        }

        int songId = GetSongFromDeeplinkIntent(intent);
        if (-1 != songId && webpage != null) {
            webpage.ShowSongFocus(songId);
            return;
        }

        // ShouldShowMyProfile also schedules the share prompt for a just-uploaded song, even when
        // the content fragment is missing.
        if (ShouldShowMyProfile(getSongtreeActivity(), intent) && webpage != null) {
            webpage.ShowMyProfile();
        }
    }



    /**
     * With a token, fetches user info from the server; without one, clears name and avatar on the
     * top bar.
     */
    void RefreshUserDisplayedInfo() {
        if (SongtreeApi.HaveUserToken() == true){
            GetUserInfo();
        } else {
            if(topbar != null) {
                topbar.ClearUserName();
                topbar.ClearUserAvatar();
            }
        }
    }

    /**
     * Besides this fragment's own fetch, every registered AvatarDelegate is notified, this
     * fragment included, and its OnAvatarUploadedDelegate issues another GetUserInfo.
     */
    public void RefreshUserInfo() {
        GetUserInfo();
        for (AvatarDelegate delegate : avatarDelegate) {
            delegate.OnAvatarUploadedDelegate();
        }
    }

    private void PerformLogout() {
        DiapasonApp.Logout(getActivity());
    }

    /**
     * Request saved when Retry must first re-run server setup; requestRetryListener executes it
     * once setup succeeds.
     */
    private SongtreeApi.SongtreeAsyncRequest requestToRetry = null;
    /**
     * Set by each ShowRequestErrorBox call; decides whether Retry re-runs server setup before the
     * failed request.
     */
    private boolean retryServerSetupFirst = false;


    /**
     * Null before the view exists or after it is destroyed, so callers check the result.
     */
    private RequestErrorBox GetRequestErrorBox() {
        if(getView() == null){
            return null;
        }
        return (RequestErrorBox)getView().findViewById(R.id.error_msg_box);
    }

    /**
     * This overload always asks for server setup to run again before the retried request.
     */
    private void ShowRequestErrorBox(String msg, SongtreeApi.SongtreeAsyncRequest requestToRetry) {
       ShowRequestErrorBox(msg, requestToRetry, true);
    }

    public void ShowRequestErrorBox(String msg, SongtreeApi.SongtreeAsyncRequest requestToRetry, boolean retryServerSetupFirst) {

        this.retryServerSetupFirst = retryServerSetupFirst;

        RequestErrorBox box = GetRequestErrorBox();
        if (null != box) {
            box.Show(msg, requestToRetry);
        }
    }

    private void HideRequestErrorBox() {
        RequestErrorBox box = GetRequestErrorBox();
        if (null != box) {
            box.Hide();
        }
    }

    public CommunityContentFragment GetContentFragment() {
        return webpage;
    }

    private SlidingPaneLayout GetPane() {
        return (SlidingPaneLayout) getView().findViewById(R.id.sliding_pane_layout);
    }

    /**
     * Receives results of API calls made by this fragment. OnServerSetupCompleted posts its work
     * to the main looper, and the other callbacks use views directly.
     */
    private SongtreeApi.RequestListener apiRequestListener = new SongtreeApi.RequestListener() {


        @Override
        void OnRegisterRequestCompleted(String email, LoginResult result) {
            if (null != result) {
                topbar.SetUserName(result.screenName);
            }
        }

        @Override
        void OnLoginRequestCompleted(LoginResult result) {
            topbar.SetUserName(result.screenName);
        }

        // A null path clears the top bar avatar and stores an empty avatar path; otherwise the
        // file is decoded, shown and remembered as the user's avatar.
        @Override
        void OnImageReceived(boolean success, String localPath, int requestId) {
            if (null == topbar) return;

            if (localPath == null) {
                topbar.ClearUserAvatar();
                SongtreeApi.SetUserAvatar("");
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeFile(localPath);

                topbar.SetUserAvatar(bitmap);

                SongtreeApi.SetUserAvatar(localPath);
            }
        }

        @Override
        void OnUserInfoReceived(int requestId, UserInfo userInfo) {

                if (null == topbar)
                    return;
                if (null != userInfo && userInfo.valid) {
                    lastUserInfo = userInfo;

                    UpdateUserInfoUI();

                    // A positive showBlockingInvite is passed to InviteView to show that
                    // invitation in a dialog.
                    if (userInfo.showBlockingInvite > 0){
                        //Show the pending invitation in a dialog

                        final SongtreeCommunityFragment thisFrag = SongtreeCommunityFragment.this;

                        Activity activity = thisFrag.getSongtreeActivity();

                        InviteView.ShowInDialog(activity, userInfo.showBlockingInvite, false, true, null);
                    }

                } else {
                    // is user not logged in

                    if (!SongtreeApi.HaveUserToken()) {
                        topbar.ClearUserName();
                        topbar.ClearUserAvatar();

                    } else {
                        ShowRequestErrorBox("Something went wrong with login", CloneCurrentRequest());
                    }
                }

                LoginResult l = new LoginResult();
                l.avatar = (null == userInfo) ? null : userInfo.avatar;
                l.screenName = (null == userInfo) ? null : userInfo.screenname;
                l.valid = (null == userInfo || !userInfo.valid) ? false : true;

            // RefreshLoginBar goes through the static reference, so it updates the fragment that
            // registered last, which may be a different instance.
            RefreshLoginBar(l);
        }

        @Override
        void OnAvatarUploaded(RequestResult result) {
            // On failure the error box offers a retry of the cloned request; on success all
            // registered screens refresh their user info.
            if (false == result.success)
            {
                ShowRequestErrorBox("Cannot upload profile picture", CloneCurrentRequest());
                return;
            }
            RefreshUserInfo();
        }

        @Override
        void OnSongDownloaded(final SongInfo info,final File downloadedFile) {

            // Either value missing counts as a failed download.
            if (null == downloadedFile || null == info) {
                ShowRequestErrorBox("Cannot download the song!", CloneCurrentRequest());
                return;
            }

            // The song's JSON and local file path go to the recorder as intent extras.
            StartRecorder(info.json, downloadedFile.getPath());
        }

        @Override
        public void OnServerSetupCompleted(boolean isOk) {

            // The request is captured before posting; the rest runs on the main thread because it
            // touches views.
            final SongtreeApi.SongtreeAsyncRequest theRequest = CloneCurrentRequest();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (true == isOk) {
                        Log.d(TAG, "ROTATION - calling after server setup complete from request listner");
                        AfterServerSetupCompleted();
                    } else {
                        // Passing false makes Retry execute the captured request directly, without
                        // another server setup first.
                        ShowRequestErrorBox("Cannot reach Songtree server", theRequest, false);
                    }
                }
            });
        }
    };

    @Override
    public void OnRequestErrorActionButtonClicked(RequestErrorBox.Action action, SongtreeApi.SongtreeAsyncRequest channelRequest) {

        if (RequestErrorBox.Action.RETRY == action) {


            if(null != channelRequest) {
                if (retryServerSetupFirst == true) {
                    SongtreeApi.SetupServers(requestRetryListener);
                    requestToRetry = channelRequest;
                }
                else{
                    channelRequest.Exec();
                }


            }
            return;
        }

        if (RequestErrorBox.Action.SETTINGS == action) {
            GoToSystemConnectionSettings();
            return;
        }
    }

    private SongtreeApi.RequestListener requestRetryListener = new SongtreeApi.RequestListener() {


        @Override
        public void OnServerSetupCompleted(boolean isOk) {

            if (true == isOk) {
                // The pending request is cleared before Exec, so each successful setup runs it
                // once.
                SongtreeApi.SongtreeAsyncRequest r = requestToRetry;
                requestToRetry = null;
                if (r != null) {
                    r.Exec();
                }
            } else {
                // The two-argument overload sets retryServerSetupFirst again, so the next Retry
                // re-runs setup and keeps the same pending request.
                ShowRequestErrorBox("Still unable to talk to Songtree server...", requestToRetry);
            }
        }
    };

    /**
     * Does nothing without a top bar or cached info; the avatar is requested with a fixed request
     * id and arrives in OnImageReceived.
     */
    public void UpdateUserInfoUI() {
        if (topbar != null) {
            if (lastUserInfo != null) {
                topbar.SetUserName(lastUserInfo.screenname);
                SongtreeApi.GetImage(lastUserInfo.avatar, 123456789, apiRequestListener);
            }
        }
    }

    /**
     * A valid login sets name and avatar and reloads the content fragment, which must exist at
     * that point; a null or invalid result clears the top bar.
     */
    void UpdateLoginTopBar(LoginResult l)
    {
        if (topbar != null) {

            if (null != l && true == l.valid) {
                topbar.SetUserName(l.screenName);
                SongtreeApi.GetImage(l.avatar, 123456789, apiRequestListener);
                webpage.Refresh();

            } else {
                topbar.ClearUserName();
                topbar.ClearUserAvatar();
            }
        }
    }

    /**
     * Static entry for other screens; does nothing when no fragment is registered.
     */
    public static void RefreshLoginBar(LoginResult l)
    {
        if (null != onCommunityStaticReference)
            onCommunityStaticReference.Refresh(l);
    }

    public static void RefreshUserInfoStatic()
    {
        if (null != onCommunityStaticReference)
            onCommunityStaticReference.RefreshUserInfo();
    }


    /**
     * Every activity lookup in this fragment goes through here; it returns null while the fragment
     * is detached.
     */
    Activity getSongtreeActivity() {
        return getActivity();
    }

    void OnUserButtonClicked() {
        AccountMenu.CreateAndShow(getSongtreeActivity(), this);
    }

    /**
     * Opens a chooser for any image type; isMain selects the request code, which onActivityResult
     * turns into UploadAvatar's boolean.
     */
    public void ShowAddAvatarIntent(boolean isMain)
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Pick image using"), isMain ? AVATAR_PICK_REQUEST_MAIN : AVATAR_PICK_REQUEST);
    }

    @Override
    public void OnAccountOptionSelected(AccountMenu parent, AccountMenu.AccountMenuOption which) {
        switch (which) {
            case Login:
                ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
                break;
            case CompleteRegistration:
               Log.d(TAG, "Complete registration");

                SongtreeLoginDialog dlg = SongtreeLoginDialog.CreateAndShow(getSongtreeActivity(),null,false);
                if (null != dlg) {
                    dlg.SetMode(SongtreeLoginDialog.LoginDialogMode.CompleteRegistration);
                }
                break;
            case Logout:
                if(!SongtreeApi.IsUserFullyRegistered()) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getSongtreeActivity());
                    builder.setTitle("Log-out: are you sure?");
                    builder.setMessage("Your account is not completely registered, if you log out now you will lose it forever. Continue?");
                    builder.setPositiveButton("Yes, log out", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PerformLogout();
                        }
                    });
                    // A null listener makes No only close the dialog.
                    builder.setNegativeButton("No", null);
                        builder.create().show();
               }
                else{
                    PerformLogout();
                }
                break;
            case Menu:
                if (DiapasonApp.IsSongtree()) {
                    GetPane().openPane();
                }
                break;
            case SelectAvatar:
                ShowAddAvatarIntent(true);
                break;
            case Picker:
                if (null != webpage)
                    webpage.ShowSongPicker(true);
                break;
            case Report:
                BetaUtils.ReportIssue(getSongtreeActivity(), " Songtree user report", "", false);
                break;
        }
    }

    @Override
    public void OnAvatarUploadedDelegate() {
        GetUserInfo();
    }

    @Override
    public void OnLoginDialogCancelled(SongtreeLoginDialog sender) {

    }

    @Override
    public void OnLoginChanged(SongtreeLoginDialog sender, LoginResult result) {

    }

    @Override
    public boolean OnMenuItemSelected(MenuFragment sender, Page page) {
        if (webpage == null) {
            return false;
        }
        switch (page) {
            case SongList:
                return webpage.LoadSongsPage();
            case Loops:
                return webpage.LoadLoopsPage();
            case Genres:
                return webpage.LoadGenresPage();
            case MyProfile:
                return webpage.LoadMySongsPage();
            case Messages:
                return webpage.LoadMessagesPage();
            case Notifications:
                return webpage.LoadNotificationsPage();
            case Info:
                return webpage.LoadInfoPage();
            default:
                Log.w(TAG, "Un-handled songtree menu item selected event");
                return false;
        }
    }

    @Override
    public void OnMenuRecordButtonClicked(MenuFragment sender) {
        DoShowRecorder();
    }

    @Override
    public void OnTopbarButtonClicked(TopbarFragment sender, TopbarFragment.TopbarButton button) {
        switch (button) {
            case USER:
                OnUserButtonClicked();
                break;
            case RECORDER:
                DoShowRecorder();
                break;
            case SEARCH:
                if (null != webpage)
                    webpage.ShowSearchView();
                break;
            default:
                Log.w(TAG, "Unhandled top bar button click");
                break;
        }
    }

    /**
     * The reply arrives in apiRequestListener.OnUserInfoReceived, which caches and shows it.
     */
    void GetUserInfo() {
        SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), RenderingUtils.DipToPix(AVATAR_SIZE), apiRequestListener);
    }

    public void RecordNewSong() {
        StartRecorder(null,null);
    }

    private void GoToSystemConnectionSettings() {
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), CONNECTION_SETTINGS_REQUEST);
    }

    /**
     * With no audio on either channel the recorder opens directly. Otherwise Yes clears the parent
     * info and the song before recording, while No keeps the existing audio and still opens the
     * recorder.
     */
    void DoShowRecorder() {
        if ((false == SongtreeUtils.AnyAudioOnTrack(0)) && (false == SongtreeUtils.AnyAudioOnTrack(1))) {
            StartRecorder(null, null);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getSongtreeActivity());
        builder.setTitle(R.string.delete_existing_rec);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SongtreeUtils.ClearParentInfo();
                dialog.dismiss();
                CleanupSong();
                StartRecorder(null, null);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                StartRecorder(null, null);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }




    void StopCommunityPlayback(){

        if(playerBinder != null){
            playerBinder.getPlayer().Stop();
        }
    }

    /**
     * Community playback stops before the recorder opens. The target is the studio activity in the
     * studio flavour, RecorderActivity outside Songtree, otherwise SimpleRecorderActivity. Extras
     * are added only when non-empty, and the analytics value is 2 for a downloaded song and 1 for
     * a new recording.
     */
    private void StartRecorder(String songInfo, String filename) {


        AnalyticsTracker.SendEvent("Community", "Start recorder", "Start", null != songInfo ? 2L : 1L);

        StopCommunityPlayback();


        boolean isInstanceOfRecorderActivity = !DiapasonApp.IsSongtree();

        Intent i;
        Class<?> c;
        if (DiapasonApp.IsStudioStatic()) {
            c = StudioActivity.class;
            i = new Intent(getSongtreeActivity(), c);
        }
        else {
            if (isInstanceOfRecorderActivity) {
                c = RecorderActivity.class;
                i = new Intent(getSongtreeActivity(), c);
            } else {
                c = SimpleRecorderActivity.class;
                i = new Intent(getSongtreeActivity(), c);
            }
        }

        if (songInfo != null && !songInfo.isEmpty())
            i.putExtra(INTENT_EXTRA_SONGINFO, songInfo);

        if (filename != null && !filename.isEmpty()) {
            i.putExtra(INTENT_EXTRA_SONGFILE, filename);
        }

        startActivity(i);
    }

    /**
     * Keeps the menu selection in step with the page the content fragment shows.
     */
    @Override
    public void OnContentFragmentPageShown(CommunityContentFragment content, Page page) {
        if (menu != null) {
            menu.SelectMenuItem(page);
        }
    }

    /**
     * Besides testing the action, this consumes SongtreeUploadDialog.lastUploadedSongId: a
     * non-zero id is reset to 0 and a share prompt for that song's page is posted 100 ms later.
     * Because of the reset, each upload prompts at most once, whichever caller, IsIntentForMe
     * included, sees the id first.
     */
    private static boolean ShouldShowMyProfile(Activity activity, Intent intent) {

        if(intent == null){
            return false;
        }

        String intentAction = intent.getAction();
        boolean ret = (intentAction != null && intentAction.equals(SHOW_MY_PROFILE_ACTION));

        final int lastId = SongtreeUploadDialog.lastUploadedSongId;
        if (lastId != 0) {
            SongtreeUploadDialog.lastUploadedSongId = 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intents.ShareLink(activity,"Listen to this song on Songtree",
                            SongtreeUrl.GetSongPage(lastId,SongtreeUploadDialog.lastUploadedScreenName, SongtreeUploadDialog.lastUploadedName), lastId);
                }
            }, 100);
        }

        return ret;
    }

    void ShowUserProfile(int userId) {
            if(webpage != null)
            webpage.ShowUserProfile(userId);
    }

    public static void StaticShowUserProfile(int userId) {

        if (null != onCommunityStaticReference)
            onCommunityStaticReference.ShowUserProfile(userId);
    }

    private static boolean ShouldShowNotifications(Intent intent) {
        //The Intent passed into this method is most likely getIntent() from the activity

        if(intent == null){
            return false;
        }

        String intentAction = intent.getAction();
        return (intentAction != null && intentAction.equals(NOTIFICATION_ACTION));
    }

    static int GetSongFromDeeplinkIntent(Intent intent) {

        int ret = -1;

        if (null == intent)
            return ret;

        String errStr = "runtime exception in GetSongFromDeeplinkIntent";

        try {

            String intentAction = intent.getAction();
            if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
                //The user has  clicked on a songtree link
                Uri data = intent.getData();
                if (data == null){
                    //Nothing to do here
                    return ret;
                }

                String songtreeStr = data.getScheme();
                if (songtreeStr != null && songtreeStr.equals("songtreeapp")){
                     String songIdStr = data.getQueryParameter("songid");

                     if (songIdStr == null || songIdStr.isEmpty()){
                         return ret;
                     }

                    //Convert to int
                    int songFullListId = Integer.parseInt(songIdStr);
                    return songFullListId;
                }
            }
            return ret;
        } catch (NumberFormatException e) {
            errStr = "parameter songid is not a number";
        } catch (RuntimeException e) {
        }

        Log.e("songtree", errStr);
        return ret;
    }

    /**
     * Returns true for notification intents so onNewIntent stops there. If the server
     * configuration is ready, the notifications page loads at once; otherwise server setup starts,
     * and this call does not load the page.
     */
    private boolean CheckShowNotifications(Intent intent) {

        Log.d("REQUESTDEBUG", "CheckShowNotifications: " + intent.getAction());

        if (!ShouldShowNotifications(intent)) {
            return false;
        }

        Log.d(TAG, "NOTIFY REQUESTDEBUG - notification intent");

        if (SongtreeUrl.ServerIsDownloaded() == true){
            Log.d(TAG, "NOTIFY REQUESTDEBUG - server already downloaded");
            if (webpage != null)
                webpage.LoadNotificationsPage();
        }
        else{
            Log.d(TAG, "NOTIFY REQUESTDEBUG - server not downloaded");
            SongtreeApi.SetupServers(apiRequestListener);
        }

        return true;
    }

    /**
     * Tests whether an intent targets the community screen; calling it has ShouldShowMyProfile's
     * side effect of scheduling a pending upload share.
     */
    public static boolean IsIntentForMe(Activity activity,Intent intent) {
        // Has the user clicked on a sent notification?

        if (ShouldShowNotifications(intent)) {
            return true;
        }

        // Was the user redirected to the community
        int songId = GetSongFromDeeplinkIntent(intent);
        if (-1 != songId) {
            return true;
        }

        // Was the user redirected to one of his songs via my profile
        if (ShouldShowMyProfile(activity,intent)) {
            return true;
        }

        return false;
    }

    /**
     * Null while detached from the activity or when no child has the tag.
     */
    protected Fragment Find(String tag)
    {
        if (getSongtreeActivity() == null)
            return null;
        FragmentManager fm = getChildFragmentManager();
        if(fm == null){
            return null;
        }

        return fm.findFragmentByTag(tag);
    }


    /**
     * Set by playerServiceConnection and cleared on disconnect; playerServiceBound records a
     * successful bindService, so unbinding happens only once.
     */
    private SongtreePlayerService.SongtreePlayerBinder playerBinder = null;

    private boolean playerServiceBound = false;

    private Intent playIntent = null;

    /**
     * Rebuilds the children from the activity's current intent through SetupView.
     */
    public void ShowSongListFromActivity()
    {
        SetupView(true);
    }

    /**
     * Picks the first page in priority order: cover-artist filter, my profile, notifications, song
     * deep link, else the song list. The second value is the filter id, 0 for my profile, the song
     * id for a deep link, and -1 otherwise. Example: a songtreeapp link with songid=57 gives
     * Page.SongFocus and 57.
     */
    private void SetupView(boolean forceNewIntent) {


        if (getSongtreeActivity() == null) {
            return;
        }

        Page page = Page.SongList;
        int any = -1;

        if (coverArtistIdToFilter != -1) {
            page = Page.CoverArtistFilter;
            any = coverArtistIdToFilter;
        } else if (ShouldShowMyProfile(getSongtreeActivity(), getSongtreeActivity().getIntent())) {
            // Show the My songs page

            page = Page.MyProfile;
            any = 0;

            if (getSongtreeActivity().getIntent() != null) {
                // Clearing the action keeps the same activity intent from reopening this page on a
                // later setup.
                getSongtreeActivity().getIntent().setAction("");
            }

        } else if (ShouldShowNotifications(getSongtreeActivity().getIntent())) {
            // if the activity has been started from a notification
            page = Page.Notifications;

            Log.d("REQUESTDEBUG", "ASYNC SETUP showing notifications");

            if (getSongtreeActivity().getIntent() != null) {
                // Same clearing as for my profile, so the notifications page is chosen once per
                // intent.
                getSongtreeActivity().getIntent().setAction("");
            }
        } else if (-1 != (any = GetSongFromDeeplinkIntent(getSongtreeActivity().getIntent()))) {
            page = Page.SongFocus;
        }

        SetupFragments(page, any);

        RefreshUserDisplayedInfo();

        viewSetupUp = true;
    }

    void RefreshContentFragment()
    {
        Log.d("", "ASYNC SETUP - activity load starting page");
        if (webpage != null) {
            webpage.Refresh();
        }
    }

    /**
     * The login dialog, found by its fixed tag, gets the first chance at every result. Unhandled
     * avatar picks look up the file path and upload it, and a return from connection settings
     * restarts server setup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Attempt to give the Google login dialog a chance to use the result before handing it to the user screen or browser

        SongtreeLoginDialog dlg = (SongtreeLoginDialog)(Find("only_one_songtree_login_dialog_at_a_time"));
        if (dlg != null){
            if (dlg.HandleActivityResult(requestCode, resultCode, data)){
                return; //Call was handled
            }
        }

        //Call wasn't handled or signin dialog doesn't exist, proceed with the original method below
        //Now handling all of our pick adding as one thing.
        if(requestCode == AVATAR_PICK_REQUEST || requestCode == AVATAR_PICK_REQUEST_MAIN) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // When the query gives no cursor, no row or no DATA column, picturePath stays null
                // and the pick is ignored without a message.
                Cursor cursor = getSongtreeActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        // The finally block closes the cursor even if reading throws.
                        cursor.close();
                    }
                }

                if (null == picturePath) {
                    return;
                }

                // The MAIN request code becomes UploadAvatar's boolean; the result arrives in
                // apiRequestListener.OnAvatarUploaded.
                SongtreeApi.UploadAvatar(picturePath, requestCode == AVATAR_PICK_REQUEST_MAIN, SongtreeApi.GetUserToken(), apiRequestListener);

            } else {
                // Cancelling the picker also ends here, because it returns a non-OK result code.
                QuickAlert.Info("Avatar selection error", "Please try again or select a different image.");
            }

            return;
        }
        else if(requestCode == CONNECTION_SETTINGS_REQUEST){
            SongtreeApi.SetupServers(apiRequestListener);
            return;
        }

        //If we've reached here, it means the code was not handled above
        Log.d(TAG, "... call super.onactivityresult()");
    }


}
