package com.taltabex.studio;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.FilebrowserHandler;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeLoginDialog;

import java.io.File;

/**
 * The studio's main screen. The song, its tracks and the panels are drawn by the native engine;
 * this activity hosts them and answers the engine's and the menus' requests.
 */
public class StudioActivity extends nTrackBaseActivity implements FilebrowserHandler {
    public PurchaseManagerStudio purchaseManager = new PurchaseManagerStudio();
    // Set when the user picked a shared folder to save in; a new save dialog starts without it.
    static boolean openSharedDirectory = false;

    native public boolean IsTutorialRunning();
    native public void StartTutorial();
    native void ShowAddonManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkCreateOk())
            return;
        setContentView(R.layout.studio);
        purchaseManager.StartSetup(this, null);
        GetApplication().checkPromptMigration(this);
    }

    @Override
    protected void onDestroy() {
        purchaseManager.Dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FilebrowserFragment.SAVE_PICKER_CALLBACK_CODE && resultCode == RESULT_OK)
            openSharedDirectory = true;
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

    @Override
    public void ShowEffectBox(int trackUid) {
    }

    // Exports the song in the given format, then offers the file to other apps.
    public void Share(String filename, Song.Format format, int quality) {
        SaveDialog.SaveForSharing(this, filename, format, quality);
    }

    public void ShowShareChooser(String path, boolean exported) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/octet-stream");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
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
}
