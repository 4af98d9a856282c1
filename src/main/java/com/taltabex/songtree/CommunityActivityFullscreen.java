package com.taltabex.songtree;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.taltabex.songtree.dummy.CoverArtistItemsList;
import com.taltabex.studio.R;

/**
 * Full-screen activity that hosts the community (SongtreeCommunityFragment). Started by the studio
 * (nTrackBaseActivity.StartSongtreeCommunity), the player notification, an uploaded song
 * (SongtreeCommunityFragment.OnSongUploaded), a push notification and songtreeapp:// links; new
 * intents and the back key go to the fragment. Also hands a cover list choice to the content.
 */
public class CommunityActivityFullscreen extends Activity implements SongtreeCoverListFragment.OnCoverListFragmentInteractionListener
{
    static final String COMMUNITY_TAG = "songtree_community_fragment";

    SongtreeCommunityFragment community;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_fullscreen);

        FragmentManager fm = getFragmentManager();
        community = (SongtreeCommunityFragment) fm.findFragmentByTag(COMMUNITY_TAG);
        if (community == null)
        {
            community = new SongtreeCommunityFragment();
            fm.beginTransaction().add(R.id.community_container, community, COMMUNITY_TAG).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        community.onNewIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        if (!community.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onCoverListFragmentInteraction(CoverArtistItemsList.CoverArtistItem item, boolean wantVocals)
    {
        if (community.GetContentFragment() != null)
            community.GetContentFragment().LoadCoverArtistPage(item.id, wantVocals);
    }
}
