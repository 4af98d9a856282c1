/*
 * Runs the sign-in dialog for email and password login, account creation, and Facebook or Google
 * sign-in, with every request going through SongtreeApi and most results handled by the shared
 * apiListener. currentMode chooses which panels RefreshMode shows, and onClick either changes mode
 * or starts a request. Facebook and Google sign-ins first try a login that does not create an
 * account. If that fails, they store a callback and switch to an opt-in mode, and the registration
 * button there runs the callback. The host must forward activity results to HandleActivityResult
 * so both sign-ins can finish. Closing the dialog cancels pending requests and may open genre
 * selection.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.taltabex.common.DownloadFileFromURL;
import com.taltabex.common.DownloadListener;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackLog;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements RequestErrorBoxListener so the error box's retry button reaches
 * OnRequestErrorActionButtonClicked, and View.OnClickListener so the dialog's own buttons reach
 * onClick.
 */
public class SongtreeLoginDialog extends DialogFragment implements View.OnClickListener, RequestErrorBox.RequestErrorBoxListener {

    /**
     * Static, so it is shared by every instance. It is called after a successful full login or a
     * registration, and only when DiapasonApp.IsStudioStatic() is true.
     */
    public static LoginPurchaseListener loginPurchaseListener;

    /**
     * Each value maps to one panel layout in RefreshMode. CompleteRegistration asks for an email
     * and password for a screen name that was already checked. CompleteRegistrationThirdPartyLogin
     * hides those fields and only confirms the newsletter opt-in.
     */
    public enum LoginDialogMode {
        Login,
        CreateAccount,
        CompleteRegistration,
        LoginWithEmail,
        CompleteRegistrationThirdPartyLogin,
    }

    /**
     * Run once login or registration has fully succeeded, after the dialog has been dismissed as a
     * success.
     */
    public interface SongActionContinuation {
        public void OnLoginSuccessful();
    }
    SongActionContinuation continuation;

    /**
     * OnLoginChanged fires for every valid login or registration result, even when registration is
     * still incomplete. OnLoginDialogCancelled fires from onDismiss only when the close counts as
     * a cancel.
     */
    public interface LoginDialogListener {
        public void OnLoginDialogCancelled(SongtreeLoginDialog dialog);
        public void OnLoginChanged(SongtreeLoginDialog dialog, LoginResult result);
    }
    private LoginDialogListener listener = null;

    /**
     * When true, the skip link is shown (unless fornTrack is set) and the title-bar close button
     * is hidden.
     */
    boolean initialOnboarding = false;

    /**
     * Shows the nTrack label, swaps the styled first-time text for plain text, hides the skip link
     * and makes onDismiss return before genre selection.
     */
    boolean fornTrack = false;

    /**
     * Starts true, so any close not made through Dismiss(false), such as the back key, is reported
     * to the listener as a cancel.
     */
    private boolean isCancelled = true;

    private LoginDialogMode currentMode = LoginDialogMode.Login;

    public interface LoginPurchaseListener {
        public void VerifyExistingSubscriptions();

    }

    public static final String TAG = "Login dialog";

    /**
     * Fragment tag that CreateAndShow uses to find and remove an existing instance, so only one
     * dialog is shown.
     */
    public static final String THE_TAG = "only_one_songtree_login_dialog_at_a_time";

    public interface CreateAccountOptinConfirmationCallback {
        public void ConfirmCreateAccount(boolean optin);
    }

    /**
     * Stored by ShowCreateAccountOptinConfirmation and run by OnCompleteRegistrationClicked in
     * CompleteRegistrationThirdPartyLogin mode, with the newsletter checkbox state passed as
     * optin.
     */
    CreateAccountOptinConfirmationCallback createAccountOptinConfirmationCallback;

    /**
     * Screen name that passed CheckScreenName. While it is null, the registration button sends the
     * user back to CreateAccount instead of registering.
     */
    String lastScreenname = null;

    public void SetListener(LoginDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shared handler for email login, registration, the confirmed third-party login and user info.
     * onDismiss calls CancelAllRequests on it, so replies that arrive after closing are dropped.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {

        @Override
        void OnLoginRequestCompleted(LoginResult result) {

            // A reply can arrive after the host activity has gone. Touching views or getActivity()
            // at that point would fail.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            // A null result is treated as a failed exchange. The error box offers a retry of a
            // clone of the current request.
            if (result == null) {
                ShowErrorBox(nString.get(65248), CloneCurrentRequest());
                return;
            }

            if( result.valid == false ) {
                ShowLoginErrorDialog(result.errorCode, nString.get(65284) + ": "+ nString.get(40078), result.errorDescription);
                return;
            }

            if( listener != null )
                listener.OnLoginChanged(SongtreeLoginDialog.this, result);

            // A valid login can still lack an email and password registration. In that case the
            // dialog stays open in CompleteRegistration rather than closing.
            if( SongtreeApi.IsUserFullyRegistered() ) {
                QuickAlert.ShortToast(nString.get(65291));
                SongtreeLoginDialog.this.Dismiss(false);
                if (DiapasonApp.IsStudioStatic() && loginPurchaseListener != null)
                    loginPurchaseListener.VerifyExistingSubscriptions();
                if( continuation != null )
                    continuation.OnLoginSuccessful();
                SongtreeCommunityFragment.RefreshLoginBar(result);
            } else {
                SetMode(LoginDialogMode.CompleteRegistration);
            }

            // upload the social login profile image when the user has no avatar yet
            if( lastFacebookImageUrl != null && lastFacebookImageUrl.length() > 0 &&
                    (result.avatar == null || result.avatar.length() == 0) ) {
                // Cleared before the download starts, so a later login result cannot upload the
                // same image a second time.
                String downloadUrl = lastFacebookImageUrl;
                lastFacebookImageUrl = null;
                DownloadFileFromURL d = new DownloadFileFromURL();
                // The file goes into the cache directory under a prefixed name guessed from the
                // URL. That name may not carry an extension matching the image content.
                d.outputPath = getActivity().getCacheDir().getAbsolutePath() + "/com.taltabex." + URLUtil.guessFileName(downloadUrl, null, null);
                d.listener = new DownloadListener() {
                    @Override
                    public void OnFileDownloaded(boolean success, String filename) {
                        if( success ) {
                            // Detects the type from the file's bytes. For example, PNG data gives
                            // ".png", which is appended to the name so the upload carries a real
                            // image extension.
                            String ext = GetImageExtensionFromPath(filename);
                            if( ext != null && ext.length() > 0 ) {
                                // add the extension matching the detected image type
                                String withExt = filename + ext;
                                File src = new File(filename);
                                File dst = new File(withExt);
                                src.renameTo(dst);
                                filename = withExt;
                            }
                            // filename is reassigned above, so an effectively final copy is needed
                            // for the anonymous upload listener.
                            final String actualFilename = filename;
                            SongtreeApi.UploadAvatar(filename, true, SongtreeApi.GetUserToken(), new SongtreeApi.RequestListener() {
                                @Override
                                void OnAvatarUploaded(RequestResult result) {
                                    // delete the file, refresh user info
                                    try {
                                        // The temporary file is removed after the upload, whatever
                                        // the upload result. User info is then reloaded so the new
                                        // avatar shows; exceptions here are ignored.
                                        File f = new File(actualFilename);
                                        f.delete();
                                        SongtreeCommunityFragment.RefreshUserInfoStatic();
                                    } catch( Exception e) {

                                    }
                                }
                            });
                        }
                    }
                };
                d.execute(downloadUrl);
            }

        }

        // Unlike a login, a valid registration always finishes the flow: toast, listener, dismiss
        // as success, continuation, subscription check, then a refresh of the login bar.
        @Override
        void OnRegisterRequestCompleted(final String screenname, LoginResult result) {
            if( result == null ) {
                ShowErrorBox("Can't complete registration", CloneCurrentRequest());
                return;
            }

            if( result.valid == false ) {
                ShowLoginErrorDialog(result.errorCode, nString.get(65284) + ": "+ nString.get(40078), result.errorDescription);
                return;
            }

            QuickAlert.ShortToast(nString.get(65284) + ": " + nString.get(65292));

            if( listener != null )
                listener.OnLoginChanged(SongtreeLoginDialog.this, result);
            SongtreeLoginDialog.this.Dismiss(false);
            if( continuation != null )
                continuation.OnLoginSuccessful();
            if( DiapasonApp.IsStudioStatic() && loginPurchaseListener != null )
                loginPurchaseListener.VerifyExistingSubscriptions();
            SongtreeCommunityFragment.RefreshLoginBar(result);
        }

        @Override
        void OnUserInfoReceived(int requestId, UserInfo user) {
            if( user == null || !user.valid ) {
                QuickAlert.ShortToast("Can't complete registration, please retry");
                return;
            }
            final String email = ((EditText) FindView(R.id.songtree_registration_email)).getText().toString();
            final String password = ((EditText) FindView(R.id.songtree_registration_password)).getText().toString();

            if( email == null || email.isEmpty() || password == null || password.isEmpty() ) {
                return;
            }

            if( !email.contains("@") || !email.contains(".") ) {
                QuickAlert.ShortToast(nString.get(65293));
                return;
            }

            CheckBox checkBoxOptin = (CheckBox)FindView(R.id.checkbox_newsletter);
            // The newsletter checkbox state is passed as the opt-in flag for the new registration.
            SongtreeApi.Register(email, password, user.screenname, SongtreeApi.GetUserToken(), apiListener, checkBoxOptin.isChecked());
        }
    };

    /**
     * Wraps the Google sign-in client. SetupGoogleApiClient builds it, Connect launches the
     * sign-in activity with request code 0, and handleSignInResult turns the returned intent into
     * an account and starts the server login.
     */
    class GoogleSignin {
        GoogleSignInClient mGoogleSignInClient;
        String accountIdTokenForVerification;
        String email, firstName, lastName;

        boolean mIntentInProgress = false;

        public void Disconnect() {
        }

        public void CheckReconnect() {
        }

        /**
         * getResult rethrows a sign-in failure as ApiException. updateUI(null) then returns before
         * any request is made, so a failed sign-in leaves the dialog as it was.
         */
        void doHandleSigninResult(Task<GoogleSignInAccount> task) {
            try {
                updateUI(task.getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() + " execption: " + e);
                updateUI(null);
            }
        }

        public void Connect() {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Started from the fragment with request code 0. HandleActivityResult checks that code
            // to send the result back to handleSignInResult.
            startActivityForResult(signInIntent, 0);
        }

        private boolean mSignInClicked = false;

        /**
         * Copies the account fields into this object so the later confirmation callback can resend
         * them, then tries a server login that does not create an account.
         */
        void updateUI(GoogleSignInAccount acct) {

            if( acct == null ) {
                return;
            }

            email = acct.getEmail();
            accountIdTokenForVerification = acct.getIdToken();
            firstName = acct.getGivenName();
            lastName = acct.getFamilyName();
            Uri photoUri = acct.getPhotoUrl();
            if( photoUri != null ) {
                lastFacebookImageUrl = photoUri.toString();
                // indexOf finds the first '='. If it lies within the last four characters, the
                // size value after it is replaced. For example, "…/photo=s96" becomes
                // "…/photo=500". The URL is kept in lastFacebookImageUrl so apiListener can upload
                // it as the avatar.
                int idx = lastFacebookImageUrl.indexOf("=");
                if( idx >= lastFacebookImageUrl.length() - 4 ) // is the last parameter the image size?
                    lastFacebookImageUrl = lastFacebookImageUrl.substring(0, idx) + "=500";
            }

            // On a null or invalid result, the user is asked to confirm account creation. The same
            // Google login is then repeated with the chosen opt-in and a final true, routed to
            // apiListener. A valid result goes straight to apiListener.
            SongtreeApi.RequestListener listener = new SongtreeApi.RequestListener() {
                @Override
                void OnLoginRequestCompleted(LoginResult result) {
                    if (result == null || !result.valid) {
                        ShowCreateAccountOptinConfirmation(new CreateAccountOptinConfirmationCallback() {
                            @Override
                            public void ConfirmCreateAccount(boolean optin) {
                                SongtreeApi.LoginWithGoogle(email, accountIdTokenForVerification, firstName + " " + lastName, apiListener, optin, true);
                            }
                        });
                    } else
                        apiListener.OnLoginRequestCompleted(result);
                }
            };

            // The first attempt passes false for both trailing flags; only the confirmation
            // callback sends true.
            SongtreeApi.LoginWithGoogle(email, accountIdTokenForVerification, firstName + " " + lastName, listener, false, false);
        }

        public void handleSignInResult(Intent data) {
            // Result returned from launching the sign-in intent
            mIntentInProgress = false;
            // Clears the in-progress flag first, then lets doHandleSigninResult extract the
            // account or the failure from the intent.
            doHandleSigninResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }

        public void SetupGoogleApiClient() {
            mSignInClicked = false;
            mIntentInProgress = false;

            // requestIdToken makes the signed-in account carry an ID token, which is sent to the
            // server as accountIdTokenForVerification together with the email.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .build();

            // Needs getActivity(), so it runs from onViewCreated through SetupGoogleButton, after
            // the fragment is attached.
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
    }

    GoogleSignin googleSignin = new GoogleSignin();

    public static SongtreeLoginDialog CreateAndShow(Activity activity, SongActionContinuation continuation, boolean initialOnboarding) {
        return CreateAndShow(activity, continuation, initialOnboarding, false);
    }

    /**
     * Removes an attached instance with the same tag in the same transaction, then shows the new
     * one. It returns null when the activity is finishing or the transaction throws
     * IllegalStateException. The nTrack flag is also set globally on SongtreeApi before showing.
     */
    public static SongtreeLoginDialog CreateAndShow(Activity activity, SongActionContinuation continuation, boolean initialOnboarding, boolean forNtrack) {

        try {
            if (activity.isFinishing())
                return null;
            FragmentTransaction ft;
            ft = activity.getFragmentManager().beginTransaction();

            Fragment fragment = activity.getFragmentManager().findFragmentByTag(SongtreeLoginDialog.THE_TAG);
            if( fragment != null && fragment.isAdded() )
                ft.remove(fragment);
            SongtreeLoginDialog result = new SongtreeLoginDialog();
            result.initialOnboarding = initialOnboarding;
            result.fornTrack = forNtrack;
            SongtreeApi.SetCurrentLoginIsFornTrack(forNtrack);
            result.show(ft, SongtreeLoginDialog.THE_TAG);
            result.continuation = continuation;
            return result;
        } catch ( IllegalStateException e ) {
            return null;
        }
    }

    /**
     * Records whether this close counts as a cancel before dismissing, because onDismiss reads
     * isCancelled. dismissAllowingStateLoss lets network callbacks close the dialog even after
     * state is saved.
     */
    private void Dismiss(boolean cancelled) {
        isCancelled = cancelled;
        try {
            dismissAllowingStateLoss();
        } catch (IllegalStateException e) {
            nTrackLog.d("SongtreeLogin", "IllegalStateException on dismiss");
        }
    }

    public enum Event { FacebookLoginOk, GoogleLoginOk, SongtreeLoginOk }

    /**
     * Created in SetupFacebookButton. HandleActivityResult offers it every activity result before
     * checking for Google.
     */
    CallbackManager callbackManager;

    AccessTokenTracker fbTokenTracker;

    /**
     * Returns "" for a null path, an unreadable file or an unrecognised stream. Otherwise it
     * returns a dot plus the MimeTypeMap extension, so "image/png" gives ".png".
     */
    static String GetImageExtensionFromPath(String filepath) {
        if( filepath == null )
            return "";
        String type = null;
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filepath)))) {
            type = URLConnection.guessContentTypeFromStream(bis);
            if( type == null )
                return "";
        } catch (IOException e) {
            return "";
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return "." + extension;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised only when the app is not the tuner build, before any
        // view sets up the Facebook button.
        if( !DiapasonApp.IsTunerStatic() ) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        // No system title, because the layout has its own title bar with icon, text and close
        // button.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // AccessTokenTracker begins tracking when it is constructed, so onDestroy must call
        // stopTracking to release it.
        fbTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.songtree_login_dialog, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fbTokenTracker.stopTracking();
    }

    /**
     * Profile image URL from the last Facebook or Google sign-in. apiListener uploads it as the
     * avatar when the account has none, then clears it.
     */
    private String lastFacebookImageUrl = null;

    /**
     * After a Facebook login, a Graph "me" request fetches email, name and picture. A login that
     * does not create an account is tried next, and on failure the opt-in confirmation is shown,
     * as in the Google flow.
     */
    FacebookCallback<com.facebook.login.LoginResult> fbCallback = new FacebookCallback<com.facebook.login.LoginResult>() {
        @Override
        public void onSuccess(com.facebook.login.LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // The Graph reply is asynchronous and may arrive after the activity has
                    // closed.
                    if( getActivity() == null || getActivity().isFinishing() )
                        return;
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (token == null || object == null) {
                        QuickAlert.ShortToast("Facebook login failed!");
                        return;
                    }
                    final String email = object.optString("email");
                    final String name = object.optString("name");
                    JSONObject pictureObject = object.optJSONObject("picture");
                    if( pictureObject != null ) {
                        JSONObject dataObject = pictureObject.optJSONObject("data");
                        if( dataObject != null ) {
                            // A silhouette is the default placeholder picture, so it is not stored
                            // for avatar upload.
                            boolean silhouette = dataObject.optBoolean("is_silhouette");
                            if( !silhouette ) { // this is a real image!
                                String urlString = dataObject.optString("url");
                                if (urlString != null && urlString.length() > 0)
                                    lastFacebookImageUrl = urlString;
                            }
                        }
                    }
                    SongtreeApi.LoginWithFacebook(email, token.getUserId(), name, false, false, new SongtreeApi.RequestListener() {
                        @Override
                        void OnLoginRequestCompleted(LoginResult result) {
                            if( result == null || !result.valid ) { // create account with confirmation
                                ShowCreateAccountOptinConfirmation(new CreateAccountOptinConfirmationCallback() {
                                    @Override
                                    public void ConfirmCreateAccount(boolean optin) {
                                        // Repeats the Facebook login with the chosen opt-in and
                                        // creation set to true, this time routed to apiListener
                                        // for the normal success handling.
                                        SongtreeApi.LoginWithFacebook(email, token.getUserId(), name, optin, true, apiListener);
                                    }
                                });
                            } else {
                                apiListener.OnLoginRequestCompleted(result);
                            }
                        }
                    });
                }
            });
            Bundle parameters = new Bundle();
            // picture.type(large) makes the reply include the picture.data object read above.
            parameters.putString("fields", "id,name,email,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {
            QuickAlert.ShortToast("Can't login with facebook! Please retry...");
        }
    };

    /**
     * Request picked for retry from the error box. It is held until server setup finishes, then
     * run once and cleared.
     */
    private SongtreeApi.SongtreeAsyncRequest requestToRetry = null;

    /**
     * SetupServers must finish before the retried request runs. If setup fails, the error box is
     * shown again with the same request so it can be retried again.
     */
    private SongtreeApi.RequestListener requestRetryListener = new SongtreeApi.RequestListener() {
        @Override
        public void OnServerSetupCompleted(boolean success) {
            if( success ) {
                SongtreeApi.SongtreeAsyncRequest request = requestToRetry;
                requestToRetry = null;
                if( request != null )
                    request.Exec();
            } else {
                ShowErrorBox("Cannot talk to Songtree server!", requestToRetry);
            }
        }
    };


    /**
     * Hides the settings action on the box. Does nothing when the view or the error box is
     * missing.
     */
    private void ShowErrorBox(String errorMessage, final SongtreeApi.SongtreeAsyncRequest request) {
        if( getView() == null )
            return;
        RequestErrorBox box = (RequestErrorBox)getView().findViewById(R.id.error_box);
        if( box == null )
            return;
        try {
            box.Show(errorMessage, request);
            box.ShowAction(RequestErrorBox.Action.SETTINGS, false);
        } catch( NullPointerException e) {
            nTrackLog.d("SongtreeLoginDialog", "Null pointer in ShowErrorBox");
        }
    }

    @Override
    public void OnRequestErrorActionButtonClicked(RequestErrorBox.Action action, SongtreeApi.SongtreeAsyncRequest requestToRetry) {
        if( action == RequestErrorBox.Action.RETRY ) {
            if( requestToRetry != null ) {
                this.requestToRetry = requestToRetry;
                SongtreeApi.SetupServers(requestRetryListener);
            }
        }
    }

    /**
     * Maps known server error codes to messages, and -115 and -105 share one. Any other code shows
     * the code and the server description, so -7 with "x" gives "An error occured. Error code: -7
     * [x]".
     */
    private void ShowLoginErrorDialog(int errc, String title, String errd) {
        String msg = "";
        switch( errc ) {
            case -1004:
                msg = "Wrong password.";
                break;

            case -1002:
                msg = "Unknown Email.";
                break;

            case -115:
            case -105:
                msg = "User name already in use.";
                break;

            case -124:
                msg = "Email already registered.";
                break;

            default:
                msg = "An error occured. Error code: "+ errc + " [" + errd + "]";
                break;
        }

        QuickAlert.Info(title, msg);
    }

    @Override
    public void onStop() {
        super.onStop();
        // disconnect from google when the dialog is stopped
        googleSignin.Disconnect();
    }

    private void GoogleButtonClicked() {
        // User clicked the sign-in button, so begin the sign-in process.
        Log.d("g", "Google login button clicked");
        // The flag is reset in HandleActivityResult when Google returns a non-OK result.
        googleSignin.mSignInClicked = true;
        googleSignin.Connect();
    }

    /**
     * Returns null until the view exists. RefreshMode and onViewCreated assume the ids are present
     * in the layout.
     */
    private TextView FindTextView(int id) {
        if( getView() == null )
            return null;
        return (TextView)getView().findViewById(id);
    }

    private View FindView(int id) {
        if( getView() == null )
            return null;
        return getView().findViewById(id);
    }

    /**
     * icon is a string resource holding a glyph, shown through the Awesome typeface set on
     * title_bar_icon in onViewCreated.
     */
    private void SetTitleBar(int icon, String title) {
        if( FindTextView(R.id.title_bar_text) != null ) {
            FindTextView(R.id.title_bar_text).setText(title);
            FindTextView(R.id.title_bar_icon).setText(icon);
        }
    }

    /**
     * Each mode sets the visibility of the panels it depends on, because panels keep whatever the
     * previous mode left. For example, CompleteRegistration shows again the email and password
     * fields that CompleteRegistrationThirdPartyLogin hid.
     */
    private void RefreshMode() {

        // SetMode can be called before the view exists. This returns early in that case, and
        // onViewCreated calls RefreshMode again.
        if( getView() == null )
            return;

        switch( currentMode ) {
            case Login:
                SetTitleBar(R.string.fa_sign_in, nString.get(65285));
                FindView(R.id.login_complete_registration_panel).setVisibility(View.GONE);
                FindView(R.id.login_create_account_panel).setVisibility(View.GONE);
                FindView(R.id.login_panel).setVisibility(View.GONE);
                FindView(R.id.login_social_buttons).setVisibility(View.VISIBLE);
                FindView(R.id.songtree_login_manual).setVisibility(View.VISIBLE);
                break;

            case CreateAccount:
                SetTitleBar(R.string.fa_user, nString.get(65281));
                FindView(R.id.login_panel).setVisibility(View.GONE);
                FindView(R.id.login_complete_registration_panel).setVisibility(View.GONE);
                FindView(R.id.login_create_account_panel).setVisibility(View.VISIBLE);
                FindView(R.id.login_social_buttons).setVisibility(View.GONE);
                FindView(R.id.songtree_login_manual).setVisibility(View.GONE);
                break;

            case CompleteRegistration:
                SetTitleBar(R.string.fa_check_circle, nString.get(65289));
                FindView(R.id.login_panel).setVisibility(View.GONE);
                FindView(R.id.login_create_account_panel).setVisibility(View.GONE);
                FindView(R.id.songtree_registration_email).setVisibility(View.VISIBLE);
                FindView(R.id.songtree_registration_password).setVisibility(View.VISIBLE);
                FindView(R.id.login_complete_registration_panel).setVisibility(View.VISIBLE);

                FindView(R.id.login_social_buttons).setVisibility(View.GONE);
                FindView(R.id.songtree_login_manual).setVisibility(View.GONE);
                FindView(R.id.button_spacer).setVisibility(View.GONE);
                break;

            case CompleteRegistrationThirdPartyLogin:
                SetTitleBar(R.string.fa_check_circle, nString.get(65289));
                FindView(R.id.login_panel).setVisibility(View.GONE);
                FindView(R.id.login_create_account_panel).setVisibility(View.GONE);
                FindView(R.id.login_complete_registration_panel).setVisibility(View.VISIBLE);
                FindView(R.id.button_spacer).setVisibility(View.VISIBLE);
                FindView(R.id.songtree_registration_email).setVisibility(View.GONE);
                FindView(R.id.songtree_registration_password).setVisibility(View.GONE);
                FindView(R.id.login_social_buttons).setVisibility(View.GONE);
                FindView(R.id.songtree_login_manual).setVisibility(View.GONE);
                break;

            case LoginWithEmail:
                SetTitleBar(R.string.fa_sign_in, nString.get(65285));
                FindView(R.id.login_complete_registration_panel).setVisibility(View.GONE);
                FindView(R.id.login_create_account_panel).setVisibility(View.GONE);
                FindView(R.id.login_panel).setVisibility(View.VISIBLE);
                FindView(R.id.login_social_buttons).setVisibility(View.GONE);
                FindView(R.id.songtree_login_manual).setVisibility(View.GONE);
                break;

        }
    }

    /**
     * The visible button forwards clicks to the hidden LoginButton, so the Facebook widget runs
     * the flow behind a custom look. setFragment returns its activity result to this fragment,
     * where callbackManager handles it.
     */
    private void SetupFacebookButton() {
        LoginButton loginButton = GetFbButton();
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, fbCallback);

        FindTextView(R.id.songtree_login_facebook_icon).setTypeface(Font.Awesome(getActivity()));

        FindView(R.id.songtree_login_facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetFbButton().performClick();
            }
        });
    }

    private void SetupGoogleButton() {
        FindView(R.id.songtree_login_google_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleButtonClicked();
            }
        });
        // Must run after the fragment is attached, since the client is built from getActivity().
        googleSignin.SetupGoogleApiClient();
    }

    private LoginButton GetFbButton() {
        return (LoginButton)FindView(R.id.songtree_login_facebook_hidden_btn);
    }

    /**
     * Mode changes and dismiss return at once. The OK buttons start requests whose results arrive
     * later through listeners.
     */
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {

            case R.id.privacy_policy:
                try {
                    // The browser is opened in a new task, and any failure to start it is ignored.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://music-community.example/privacy-policy.php"));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                } catch(Exception e) {

                }
                return;

            case R.id.login_already_member:
            case R.id.login_already_member_complete:
                SetMode(LoginDialogMode.Login);
                return;

            case R.id.login_first_time:
            case R.id.login_first_time_manual:
                SetMode(LoginDialogMode.CreateAccount);
                return;

            case R.id.title_bar_dismiss:
            case R.id.login_skip:
                // true marks this close as a cancel, so onDismiss notifies the listener and skips
                // the genre opt-out.
                Dismiss(true);
                return;

            case R.id.songtree_create_account_ok_btn:
                OnCreateAccountClicked();
                break;

            case R.id.songtree_registration_ok_btn:
                OnCompleteRegistrationClicked();
                break;

            case R.id.songtree_login_ok_btn:
                OnLoginClicked();
                break;

            case R.id.login_with_email_lay:
            case R.id.login_with_email:
                SetMode(LoginDialogMode.LoginWithEmail);
                break;

        }
    }

    /**
     * There are three paths. In third-party confirmation mode, the stored callback runs. With no
     * checked screen name, the user goes back to CreateAccount. Otherwise, an existing token
     * triggers a user-info fetch so OnUserInfoReceived registers that account, and without a token
     * a new account is registered with lastScreenname and an empty token.
     */
    private void OnCompleteRegistrationClicked() {

        if( currentMode == LoginDialogMode.CompleteRegistrationThirdPartyLogin ) {
            CheckBox checkBoxOptin = (CheckBox)FindView(R.id.checkbox_newsletter);
            createAccountOptinConfirmationCallback.ConfirmCreateAccount(checkBoxOptin.isChecked());
            return;
        }

        if( lastScreenname == null ) {
            SetMode(LoginDialogMode.CreateAccount);
            RefreshMode();
            return;
        }

        final String email = ((EditText) FindView(R.id.songtree_registration_email)).getText().toString();
        final String password = ((EditText) FindView(R.id.songtree_registration_password)).getText().toString();

        if( email == null || email.isEmpty() || password == null || password.isEmpty() ) {
            return;
        }

        if( !email.contains("@") || !email.contains(".") ) {
            QuickAlert.ShortToast(nString.get(65293));
            return;
        }

        CheckBox checkBoxOptin = (CheckBox)FindView(R.id.checkbox_newsletter);
        if( SongtreeApi.GetUserToken() != null && SongtreeApi.GetUserToken().length() > 0 )
            SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, apiListener);
        else
            SongtreeApi.Register(email, password, lastScreenname, "", apiListener, checkBoxOptin.isChecked());
    }

    /**
     * Empty fields do nothing. Errors and success come back through apiListener.
     */
    private void OnLoginClicked() {
        final String email = ((EditText) FindView(R.id.songtree_login_email)).getText().toString();
        final String password = ((EditText) FindView(R.id.songtree_login_password)).getText().toString();

        if( email == null || email.isEmpty() || password == null || password.isEmpty() ) {
            return;
        }

        SongtreeApi.Login(email, password, apiListener);
    }

    /**
     * The name is checked on the server. Only a valid name that is not in use is remembered in
     * lastScreenname and moves the dialog to CompleteRegistration.
     */
    private void OnCreateAccountClicked() {
        final String name = ((EditText) FindView(R.id.songtree_create_username)).getText().toString();

        if( name == null || name.isEmpty() )
            return;

        SongtreeApi.CheckScreenName(name, new SongtreeApi.RequestListener() {
            @Override
            void OnScreenNameChecked(boolean validName, boolean inUse, String attemptedScreenName) {

                if( getActivity() == null ) {
                    return;
                }

                if( !validName ) {
                    Toast.makeText(getActivity(), nString.get(65248), Toast.LENGTH_LONG).show();
                    return;
                }

                if( inUse ) {
                    // "{TAG}" in the localized message becomes the quoted name, so bob becomes
                    // 'bob'.
                    Toast.makeText(getActivity(), nString.get(920).replace("{TAG}", '\'' + name + '\''), Toast.LENGTH_LONG).show();
                } else {
                    lastScreenname = name;
                    SetMode(LoginDialogMode.CompleteRegistration);
                }
            }
        });
    }

    /**
     * Public so the host can open the dialog in a given mode. The panels update at once only if
     * the view already exists.
     */
    public void SetMode(LoginDialogMode mode) {
        currentMode = mode;
        RefreshMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HandleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public so a host activity can forward results. Returns true when handled. Facebook's
     * callback manager gets the first try, and request code 0 is then treated as Google sign-in.
     */
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("g", "login dialog's onActivityResult");
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            Log.d("g", "activity result handled by facebook callback manager");
            return true;
        }

        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e("g", "google login result NOT ok...");
                googleSignin.mSignInClicked = false;
            }
            // handle the sign-in result even if the activity did not return OK
            googleSignin.handleSignInResult(data);
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both login buttons are wired first. The remaining setup reads views from the same layout
        // and sets click listeners before RefreshMode shows the starting mode.
        super.onViewCreated(view, savedInstanceState);

        SetupFacebookButton();
        SetupGoogleButton();

        if( !DiapasonApp.IsSongtree() ) {
            FindView(R.id.textView3).setVisibility(View.GONE);
            FindView(R.id.login_logo).setVisibility(View.GONE);

        }

        if( FindTextView(R.id.title_bar_dismiss) != null ) {
            FindTextView(R.id.title_bar_dismiss).setTypeface(Font.Awesome(getActivity()));
            FindTextView(R.id.title_bar_icon).setTypeface(Font.Awesome(getActivity()));
            FindView(R.id.title_bar_dismiss).setOnClickListener(this);
        }

        FindTextView(R.id.songtree_login_google_icon).setTypeface(Font.Awesome(getActivity()));

        // Builds an italic prompt followed by an underlined, colored action word from two
        // localized strings.
        Spanned first_login = Html.fromHtml("<i>"+nString.get(65283)+"  </i><u><font color=#14A29D>"  + nString.get(65284) + "</font></u>");
        FindTextView(R.id.login_already_member).setText(first_login);

        Spanned register = Html.fromHtml(nString.get(65282)+"  <u><font color=#14A29D>"  + nString.get(65281) + "</font></u>");

        FindTextView(R.id.login_first_time).setText(register);

        FindTextView(R.id.login_first_time_manual).setText(register);

        FindTextView(R.id.login_skip).setOnClickListener(this);

        if( fornTrack )
            FindView(R.id.login_ntrack_label).setVisibility(View.VISIBLE);

        nString.Text(getView(), R.id.login_ntrack_label, 65280);

        // The skip link appears only during initial onboarding outside nTrack. The close button is
        // hidden during onboarding, so onboarding is left by skipping or by logging in.
        getView().findViewById(R.id.login_skip).setVisibility(initialOnboarding && !fornTrack ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.title_bar_dismiss).setVisibility(initialOnboarding ? View.GONE : View.VISIBLE);

        if( fornTrack ) {
            // In nTrack mode the first-time link loses the styled markup set above and shows plain
            // text.
            FindTextView(R.id.login_first_time).setText(nString.get(65282) + " " + nString.get(65281));
        }

        FindView(R.id.songtree_login_ok_btn).setOnClickListener(this);
        FindView(R.id.songtree_create_account_ok_btn).setOnClickListener(this);
        FindView(R.id.songtree_registration_ok_btn).setOnClickListener(this);

        FindView(R.id.login_first_time).setOnClickListener(this);
        FindView(R.id.login_already_member).setOnClickListener(this);
        FindView(R.id.login_already_member_complete).setOnClickListener(this);
        FindView(R.id.login_with_email_lay).setOnClickListener(this);
        FindView(R.id.login_first_time_manual).setOnClickListener(this);
        FindView(R.id.privacy_policy).setOnClickListener(this);

        // Tapping outside cannot close the dialog, so it closes only through its buttons, the back
        // key or a successful login.
        getDialog().setCanceledOnTouchOutside(false);
        ((RequestErrorBox)FindView(R.id.error_box)).SetListener(this);

        RefreshMode();

        SetLocalizedStrings(view);

        ((TextView) FindView(R.id.login_dial_already_member)).setTypeface(Font.Awesome(getActivity()));
    }

    /**
     * Fills the "[service]" placeholder of the same localized template for each sign-in button and
     * sets hints and button labels.
     */
    void SetLocalizedStrings(View content) {
        TextView t = null;

        t = (TextView)content.findViewById(R.id.songtree_login_google_text);
        if ( t != null ) {
            t.setText(nString.get(65286).replace("[service]", "Google"));
        }

        t = (TextView)content.findViewById(R.id.songtree_login_facebook_text);
        if ( t != null ) {
            t.setText(nString.get(65286).replace("[service]", "Facebook"));
        }

        t = (TextView)content.findViewById(R.id.login_with_email);
        if ( t != null ) {
            t.setText(nString.get(65286).replace("[service]", nString.get(65287)));
        }

        t = (EditText)content.findViewById(R.id.songtree_registration_email);
        if ( t != null ) {
            t.setHint(nString.get(918));
        }

        t = (EditText)content.findViewById(R.id.songtree_registration_password);
        if ( t != null ) {
            t.setHint(nString.get(919));
        }

        t = (EditText)content.findViewById(R.id.songtree_create_username);
        if ( t != null ) {
            t.setHint(nString.get(65288));
        }

        nString.Text(content, R.id.login_already_member_complete, 65290);

        nString.Text(content, R.id.login_dial_or, 65152);

        CheckBox checkbox = (CheckBox) content.findViewById(R.id.checkbox_privacy);
        // "{PRIVACY_POLICY_TAG}" is replaced with an HTML link. LinkMovementMethod makes that link
        // clickable inside the checkbox label.
        checkbox.setText(Html.fromHtml(nString.get(916)
                .replace("{PRIVACY_POLICY_TAG}", "<a href='https://studio-vendor.example/privacy-policy.php'>" +
                        nString.get(65328) + "</a>")));

        checkbox.setMovementMethod(LinkMovementMethod.getInstance());
        // the registration button is enabled only once the privacy policy is accepted
        checkbox.setOnCheckedChangeListener((button, isChecked) -> {
            Button okBtn = content.findViewById(R.id.songtree_registration_ok_btn);
            okBtn.setEnabled(isChecked);
            okBtn.setBackground(getActivity().getDrawable(isChecked ? R.drawable.rounded_corners : R.drawable.rounded_corners_grayed));
            okBtn.setTextColor(isChecked ? Color.WHITE : Color.GRAY);
        });

        nString.Button(content, R.id.songtree_registration_ok_btn, 58192);

        checkbox = (CheckBox) content.findViewById(R.id.checkbox_newsletter);
        checkbox.setText(nString.get(917));

        nString.Button(content, R.id.songtree_create_account_ok_btn, 65301);

        nString.Button(content, R.id.songtree_login_ok_btn, 65284);
    }

    /**
     * The window layout is set in onStart because the dialog window exists by then. The width
     * comes from RenderingUtils.GetDialogWidth(450), and the height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        int width = RenderingUtils.GetDialogWidth(450);
        int height = (int)(ViewGroup.LayoutParams.WRAP_CONTENT);

        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The callback is stored first, then the mode switch shows the opt-in panel whose OK button
     * runs it.
     */
    void ShowCreateAccountOptinConfirmation(CreateAccountOptinConfirmationCallback callback) {
        createAccountOptinConfirmationCallback = callback;
        SetMode(LoginDialogMode.CompleteRegistrationThirdPartyLogin);
    }

    /**
     * Pending requests are cancelled first, so late replies do not act on a closed dialog. The
     * listener hears of a cancel only when isCancelled is set. For nTrack it stops there.
     * Otherwise, with a user token, genre selection opens, and only after a successful close is
     * the saved "Song filter tag" sent as a genre opt-out.
     */
    @Override
    public void onDismiss(DialogInterface di) {
        apiListener.CancelAllRequests();
        if( listener != null && isCancelled )
            listener.OnLoginDialogCancelled(this);
        super.onDismiss(di);
        if( fornTrack )
            return;
        // show the genre selection screen if the user is logged in
        if( SongtreeApi.HaveUserToken() ) {
            SelectGenreFragment.CreateAndShow(getActivity(), false);
            String skippedTag = PrefManager.LoadString("Song filter tag");
            if( skippedTag.length() > 0 && !isCancelled )
                SongtreeApi.SetGenresOptout(skippedTag, new SongtreeApi.RequestListener() {
                    @Override
                    void OnGenreOptoutSet() { }
                });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
