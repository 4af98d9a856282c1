package com.taltabex.songtree;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.studio.EffectBox;
import com.taltabex.studio.R;
import com.taltabex.studio.TimelineFragment;
import com.taltabex.studio.TransportFragment;
import com.taltabex.studio.nTrackFragment;

/**
 * The recorder: the engine's timeline and the transport. Started with the extras of a community
 * song (its info as JSON and its downloaded audio), it opens that song as the parent to overdub.
 * SimpleRecorderActivity shapes it into the one-button recorder through the overridable members.
 */
public class RecorderActivity extends nTrackBaseActivity {
    public static final String RECORDER_TAG = "the_recorder";

    protected nTrackFragment recFrag = null;
    protected boolean createNextActivity = false;
    private boolean nativeFragmentsRemoved = false;

    protected boolean isSimpleRecorder() { return false; }

    protected boolean wantRemoveNativeFragment() { return true; }

    protected void CheckOnCreate() {
        setContentView(R.layout.recorder);
    }

    protected nTrackFragment CreateRecorderFragment() {
        return new TimelineFragment();
    }

    protected void AddRecorderFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.container_timeline, recFrag, RECORDER_TAG);
        ft.add(R.id.container_transport, new TransportFragment(), "the_transport");
        ft.commit();
    }

    protected void AfterFragmentCreated() {}

    /** Removes the fragments other than the recorder's own that hold native views. */
    protected void DoRemoveNativeFragments(FragmentTransaction ft) {}

    /** Opens the activity asked for before the native fragments were removed. */
    protected void CheckCreateNextActivity() {}

    protected void SetUserAvatar(String avatarPath) {}

    protected void SetParentAvatar(String avatarPath, boolean hasParentAvatar) {}

    public void OnSongSetupCompleted() {}

    /**
     * The engine's views live in one activity at a time: they are taken out before the next
     * recorder screen opens, and put back when this one shows again.
     */
    protected void RemoveNativeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (wantRemoveNativeFragment() && recFrag != null)
            ft.remove(recFrag);
        DoRemoveNativeFragments(ft);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        nativeFragmentsRemoved = true;
        CheckCreateNextActivity();
    }

    private void SetupRecorderFragment() {
        recFrag = CreateRecorderFragment();
        AddRecorderFragment();
        AfterFragmentCreated();
    }

    /**
     * Opens the song of the intent's extras (an overdub from the community), if it has them.
     */
    public static boolean OpenSongFromIntent(Intent intent) {
        if (intent == null)
            return false;
        String json = intent.getStringExtra(SongtreeCommunityFragment.INTENT_EXTRA_SONGINFO);
        String file = intent.getStringExtra(SongtreeCommunityFragment.INTENT_EXTRA_SONGFILE);
        if (json == null || file == null)
            return false;
        return SongtreeUtils.OpenParentSong(json, file);
    }

    private void SetupAvatars() {
        SetUserAvatar(SongtreeApi.GetUserAvatar());
        final SongInfo parent = SongtreeUtils.IsSongOverdubbingAParent() ? SongtreeUtils.LoadParentSongInfo() : null;
        if (parent == null) {
            SetParentAvatar("", false);
            return;
        }
        SetParentAvatar("", true);
        SongtreeApi.GetImage(parent.avatar, parent.memberId, new SongtreeApi.RequestListener() {
            @Override
            void OnImageReceived(boolean success, String path, int id) {
                if (success && path != null && !isFinishing())
                    SetParentAvatar(path, true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkCreateOk())
            return;
        CheckOnCreate();
        if (savedInstanceState == null) {
            OpenSongFromIntent(getIntent());
            SetupRecorderFragment();
        } else {
            recFrag = (nTrackFragment) getFragmentManager().findFragmentByTag(RECORDER_TAG);
        }
        SetupAvatars();
        OnSongSetupCompleted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeFragmentsRemoved) {
            nativeFragmentsRemoved = false;
            FragmentManager fm = getFragmentManager();
            if (recFrag != null && recFrag.isAdded())
                fm.beginTransaction().remove(recFrag).commitAllowingStateLoss();
            SetupRecorderFragment();
        }
    }

    @Override
    public void ShowEffectBox(int trackUid) {
        EffectBox.NewInstanceWithID(trackUid, getResources().getDisplayMetrics().heightPixels)
                .show(getFragmentManager(), FX_BOX_TAG);
    }
}
