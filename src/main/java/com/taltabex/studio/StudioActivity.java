package com.taltabex.studio;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.taltabex.audioroute.IAudiorouteService;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.FilebrowserHandler;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.RateApp;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.CommunityActivityFullscreen;
import com.taltabex.songtree.RecorderActivity;
import com.taltabex.songtree.SongtreeCommunityFragment;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.songtree.SongtreeUploadDialog;
import com.taltabex.tuner.TunerFragment;
import com.taltabex.tuner.TunerProManager;

import java.io.File;

/**
 * The studio's main screen. The song, its tracks and the panels are drawn by the native engine;
 * this activity hosts them and answers the engine's and the menus' requests.
 */
public class StudioActivity extends nTrackBaseActivity implements FilebrowserHandler, FragmentViewListener, TunerProManager {
    static final String TRANSPORT_TAG = "the_transport";
    static final String EQUALIZER_TAG = "the_equalizer";

    public PurchaseManagerStudio purchaseManager = new PurchaseManagerStudio();
    // Set when the user picked a shared folder to save in; a new save dialog starts without it.
    static boolean openSharedDirectory = false;

    native public boolean IsTutorialRunning();
    native public void StartTutorial();
    native void ShowAddonManager();
    native public void ShowQuickGrooveDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkCreateOk())
            return;
        setContentView(R.layout.studio);
        if (savedInstanceState == null)
            AddStudioFragments();
        purchaseManager.StartSetup(this, null);
        SongtreeLoginDialog.loginPurchaseListener = purchaseManager;
        // an offer restored with the activity gets the purchase manager it cannot save
        SubscriptionInviteDialog invite = (SubscriptionInviteDialog) Find(SubscriptionInviteDialog.THE_TAG);
        if (invite != null)
            invite.SetupPurchaseManagerOnRestore(purchaseManager);
        if (DiapasonApp.needsMigration())
            GetApplication().checkPromptMigration(this);
        RateApp.appLaunched(this, null);
        SetupNotificationSystem(); // the community's push registration
        StartAudioroute(getIntent());
    }

    @Override
    protected void onDestroy() {
        purchaseManager.Dispose();
        if (audiorouteBound) {
            try {
                if (audiorouteModule != null)
                    audiorouteModule.disconnect();
            } catch (RemoteException e) {
                Log.e("StudioActivity", "Audioroute: " + e);
            }
            unbindService(audiorouteConnection);
        }
        super.onDestroy();
    }

    // Started by the Audioroute host app with its launch data: the studio becomes one of its modules.
    private AudioModulenTrack audiorouteModule;
    private boolean audiorouteBound;
    private final ServiceConnection audiorouteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audiorouteModule = new AudioModulenTrack();
            try {
                audiorouteModule.connect(IAudiorouteService.Stub.asInterface(binder), getPackageName(), null);
            } catch (RemoteException e) {
                Log.e("StudioActivity", "Audioroute: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audiorouteModule = null;
        }
    };

    void StartAudioroute(Intent intent) {
        if (intent == null || !intent.hasExtra("launchData"))
            return;
        AudioModulenTrack.activateAudioRoutePlugin(intent.getIntExtra("startMode", 0), intent.getIntExtra("uniqueID", 0), intent.getStringExtra("launchData"));
        if (audiorouteBound)
            return;
        Intent service = new Intent(IAudiorouteService.class.getName());
        ResolveInfo host = getPackageManager().resolveService(service, 0);
        if (host != null)
            audiorouteBound = bindService(service.setClassName(host.serviceInfo.packageName, host.serviceInfo.name), audiorouteConnection, BIND_AUTO_CREATE);
    }

    // From the community: a song to overdub (its extras), or an upload done (my profile there);
    // from the Audioroute host: its launch data.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RecorderActivity.OpenSongFromIntent(intent);
        StartAudioroute(intent);
        if (SongtreeCommunityFragment.SHOW_MY_PROFILE_ACTION.equals(intent.getAction()))
            startActivity(new Intent(this, CommunityActivityFullscreen.class).setAction(intent.getAction()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FilebrowserFragment.SAVE_PICKER_CALLBACK_CODE && resultCode == RESULT_OK)
            openSharedDirectory = true;
        AddInstrumentDialog.handleActivityResult(requestCode, resultCode, data, this);
    }

    public PurchaseManagerStudio GetPurchaseManager() {
        return purchaseManager;
    }

    /**
     * Without the level the user is shown the subscription offer when asked to.
     */
    @Override
    public boolean HasLevel(int level, boolean inAppPurchaseMode, String reason) {
        if (purchaseManager.HasLevel(level))
            return true;
        if (inAppPurchaseMode)
            ShowSubscriptionInvite(level, reason);
        return false;
    }

    public static boolean WantsToSaveInSharedDirectory() {
        return openSharedDirectory;
    }

    public static void ResetOpenSharedDirectory() {
        openSharedDirectory = false;
    }

    public void ShowAddonManagerCheckLogin() {
        if (SongtreeApi.HaveUserToken())
            ShowAddonManager();
        else
            SongtreeLoginDialog.CreateAndShow(this, () -> ShowAddonManager(), false);
    }

    /**
     * The effect chain of a channel; asked again while it shows (its Close button does so), the
     * box closes.
     */
    @Override
    public void ShowEffectBox(int channelId) {
        Fragment box = Find(FX_BOX_TAG);
        if (box != null) {
            ((EffectBox) box).dismissAllowingStateLoss();
            return;
        }
        EffectBox.NewInstanceWithID(channelId, getResources().getDisplayMetrics().heightPixels)
                .show(getFragmentManager(), FX_BOX_TAG);
    }

    @Override
    public void ShowMetronomeDialog() {
        MetronomeFragment.CreateAndShow(this, false);
    }

    LatencyEstimator latencyEstimator = null;

    // onstart: asked before a recording, whose "Not now" records without the measurement.
    @Override
    public void ShowLatencyEstimationDialog(boolean onstart) {
        DismissLatencyEstimationDialog();
        latencyEstimator = LatencyEstimator.Show(this, onstart);
    }

    @Override
    public void DismissLatencyEstimationDialog() {
        if (latencyEstimator != null)
            latencyEstimator.Dismiss();
        latencyEstimator = null;
    }

    @Override
    public void OnLatencyEstimationRefused() {
        if (GetTransport() != null)
            GetTransport().DoStartRecording(false);
    }

    @Override
    public void AskToAddAudioTrack() {
        Song.AddTrack();
    }

    // Mode 0 picks the instrument of the new track; any other mode adds a plain MIDI track.
    @Override
    public void AskToAddMIDITrack(int mode) {
        if (mode == 0)
            AddMidiTrackDialog.CreateAndShow(this, false);
        else
            Song.AddMIDITrack();
    }

    // A step sequencer playing an instrument of its own when allowed, else a plain one.
    @Override
    public void AskToAddStepSequencerTrack(boolean allow_midi_stepsequencer) {
        if (allow_midi_stepsequencer)
            AddMidiTrackDialog.CreateAndShow(this, true);
        else
            Song.AddStepSequencerTrack();
    }

    @Override
    public void AskToAddInstrument() {
        BrowseSoundfont();
    }

    // Level 3 (the suite) opens the offer on its own page.
    @Override
    public void ShowSubscriptionInvite(int level, String reason) {
        SubscriptionInviteDialog.CreateAndShow(this, purchaseManager, reason,
                level >= 3 ? SubscriptionInviteDialog.JumpToSuite : 0);
    }

    // A promo code, checked for the logged-in account (logging in first).
    public void RedeemCode() {
        if (!SongtreeApi.HaveUserToken()) {
            SongtreeLoginDialog.CreateAndShow(this, () -> RedeemCode(), false);
            return;
        }
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Redeem a code")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> purchaseManager.RedeemCode(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Exports the song in the given format, then offers the file to other apps.
    public void Share(String filename, Song.Format format, int quality) {
        SaveDialog.SaveForSharing(this, filename, format, quality);
    }

    public void ShowShareChooser(String path, boolean exported) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/octet-stream");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, new File(path).getName()));
    }

    /**
     * job is the file type to browse: FILETYPE_SONG opens the picked song, FILETYPE_AUDIO and
     * FILETYPE_MIDI import each picked file into the current song.
     */
    @Override
    public void OpenFilebrowser(final int job, String openInSpecificFolder) {
        FragmentManager fm = getFragmentManager();
        FilebrowserFragment browser = (FilebrowserFragment) fm.findFragmentByTag("the_filebrowser");
        if (browser != null && browser.isAdded())
            fm.beginTransaction().remove(browser).commitAllowingStateLoss();
        browser = new FilebrowserFragment();
        if (openInSpecificFolder != null)
            browser.openInSpecificFolder = openInSpecificFolder;
        browser.SetExtensionsFilter(job);
        browser.SetFilebrowserHandler(new FilebrowserFragment.FilebrowserListener() {
            @Override
            public void OnFilebrowserConfirm(FilebrowserFragment f, File file) {
                f.dismiss();
                String path = file.getAbsolutePath();
                if (job == FilebrowserFragment.FILETYPE_SONG)
                    Song.Open(path, true, StudioActivity.this);
                else if (job == FilebrowserFragment.FILETYPE_MIDI)
                    Song.ImportMIDIFile(path);
                else if (path.toLowerCase().endsWith(".mp3"))
                    ImportMp3(path);
                else
                    Song.ImportAudioFile(path);
            }

            @Override
            public void OnFilebrowserCancel(FilebrowserFragment f) {
                f.dismiss();
            }
        });
        browser.show(fm.beginTransaction(), "the_filebrowser");
    }

    // An mp3 is decoded to a wave file first, which is then imported.
    void ImportMp3(final String path) {
        Mp3Decoder.DecodeAsync(path, new Mp3Decoder.OnDecodeFinishedListener() {
            @Override
            public void OnDecodeCompleted(String wavePath) {
                Song.ImportAudioFile(wavePath);
            }

            @Override
            public void OnDecodeFailed() {
                QuickAlert.Toast("Could not decode " + new File(path).getName());
            }
        }, this);
    }

    // The studio's fixed views: the transport bar, the track names, the timeline and the VU meter.
    void AddStudioFragments() {
        getFragmentManager().beginTransaction()
                .add(R.id.container_transport, new TransportFragment(), TRANSPORT_TAG)
                .add(R.id.container_namebar, new NamebarFragment(), NamebarFragment.TAG)
                .add(R.id.container_timeline, new TimelineFragment(), TimelineFragment.TAG)
                .add(R.id.container_vumeter, new VumeterFragment(), VumeterFragment.TAG)
                .commit();
    }

    TransportFragment GetTransport() {
        return (TransportFragment) Find(TRANSPORT_TAG);
    }

    /** The engine asks for a docked panel (BottomPanelFragment.WhichWindow*) on its dock window. */
    @Override
    public void CreateAndroidHostWindow(int windowType, long dockWindow) {
        ShowPanel(windowType, dockWindow);
    }

    @Override
    public void OnMIDIKeyboardButtonClicked() {
        TogglePanel(BottomPanelFragment.WhichWindowMIDIKeyboard);
    }

    @Override
    public void OnMainMixerButtonClicked() {
        TogglePanel(BottomPanelFragment.WhichWindowMainMixer);
    }

    void TogglePanel(int which) {
        BottomPanelFragment panel = (BottomPanelFragment) Find(BottomPanelFragment.TAG);
        if (panel != null && panel.whichWindow == which)
            panel.ClosePanel();
        else
            ShowPanel(which, 0);
    }

    void ShowPanel(int which, long dockWindow) {
        BottomPanelFragment panel = new BottomPanelFragment();
        panel.whichWindow = which;
        panel.dockWindow = dockWindow;
        panel.AddListener(this);
        // a closed panel's slide-out left the container off screen
        findViewById(R.id.container_bottompanel).setTranslationY(0);
        getFragmentManager().beginTransaction()
                .replace(R.id.container_bottompanel, panel, BottomPanelFragment.TAG).commitAllowingStateLoss();
    }

    // The transport lights the button of the docked panel.
    @Override
    public void OnFragmentViewCreated(Fragment fragment, View view, ViewParent parent) {
        if (fragment instanceof BottomPanelFragment && GetTransport() != null)
            GetTransport().UpdateButtonsForViews(fragment, true);
    }

    @Override
    public void OnFragmentViewDestroyed(Fragment fragment) {
        Fragment docked = Find(BottomPanelFragment.TAG);
        if (fragment instanceof BottomPanelFragment && GetTransport() != null && (docked == null || docked == fragment))
            GetTransport().UpdateButtonsForViews(null, true);
    }

    // The engine's per-track mixer strip, at the side of the timeline.
    public void ShowMixerStripe() {
        if (Find(MixerStripeFragment.TAG) != null)
            return;
        findViewById(R.id.container_mixerstripe).getLayoutParams().width = MixerStripeFragment.Width();
        getFragmentManager().beginTransaction()
                .add(R.id.container_mixerstripe, new MixerStripeFragment(), MixerStripeFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void CloseMixerStripeIfVisible() {
        Fragment stripe = Find(MixerStripeFragment.TAG);
        if (stripe != null)
            getFragmentManager().beginTransaction().remove(stripe).commitAllowingStateLoss();
    }

    // Nothing may keep showing the song that is closing: panels, effect box, mixer strip, menus.
    @Override
    public void OnSongBeforeClose() {
        FragmentManager fm = getFragmentManager();
        for (String tag : new String[]{BottomPanelFragment.TAG, MixerStripeFragment.TAG, FX_BOX_TAG}) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null)
                fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
        nTrackPopupMenu.DismissExistingMenus();
    }

    /** The channel equalizer: the tuner's spectrum view in its studio form, over the timeline. */
    @Override
    public void ToggleEqualizer() {
        Fragment eq = Find(EQUALIZER_TAG);
        if (eq != null) {
            getFragmentManager().beginTransaction().remove(eq).commitAllowingStateLoss();
            return;
        }
        TunerFragment tuner = new TunerFragment();
        Bundle args = new Bundle();
        args.putInt("visualization_mode", TunerFragment.EQ_SPECTRUM_VIEW);
        tuner.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.container_equalizer, tuner, EQUALIZER_TAG).commitAllowingStateLoss();
    }

    // The channel equalizer's analyser views are the studio's paid features: they come with a level.
    @Override
    public boolean IsAdsRemovalPurchased() {
        return HasLevel(1, false, "");
    }

    // The studio shows no ads.
    @Override
    public void ShowAds(boolean show) {
    }

    @Override
    public void StartPurchaseForAdsRemoval(int purchaseType) {
        ShowSubscriptionInvite(1, "");
    }

    @Override
    public String GetTunerProPurchasePrice(int purchaseType) {
        return purchaseManager.GetSubscriptionPrice(1);
    }

    @Override
    public int IsEqualizerVisible() {
        return Find(EQUALIZER_TAG) != null ? 1 : 0;
    }

    // The engine's export button: a mixdown of the song.
    @Override
    public void OnExportSongRequested() {
        SaveDialog.ShowAudioExportDialog(this, null);
    }

    public void AskToExportMIDIFile() {
        SaveDialog.ShowMIDIExportDialog(this, null);
    }

    public void ToggleHelp() {
        OpenHelpPage();
    }

    // The user guide, in the browser.
    public void OpenHelpPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/manual.php")));
        } catch (android.content.ActivityNotFoundException e) {
            QuickAlert.Toast("No browser to show the user guide");
        }
    }

    public void ShareSgw() {
        Share(Song.GetRelativeName(), Song.Format.PACKED_SONG, -1);
    }

    public void ShareMp3() {
        Share(Song.GetRelativeName(), Song.Format.MP3, -1);
    }

    public void UploadToSongtree() {
        SongtreeUploadDialog.CreateAndShow(this);
    }

    @Override
    public void ShareSong() {
        ShareDialog.Show(this, true);
    }

    @Override
    public void StartSongtreeCommunity() {
        startActivity(new Intent(this, CommunityActivityFullscreen.class));
    }

    // The icon of an installed app (an Audioroute plugin), or null.
    public Drawable getPackageIcon(String packageName) {
        if (packageName == null)
            return null;
        try {
            return getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
