/*
 * A fragment with a title and one button for each entry in CHOICES. Each button carries its string
 * resource id as its tag, and onClick switches on that tag. It must sit inside a
 * SongtreeCommunityFragment: a click casts the parent fragment, then either asks it to record a
 * new song or tells its content fragment which page to load.
 */
package com.taltabex.songtree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

/**
 * The first screen of the community app (not of the studio): record a song of your own, sing on
 * a song that looks for vocals, sing or play a cover, or browse the songs. It sits over the
 * content of the community's content fragment.
 */
public class SongtreeStudioWizard extends Fragment implements View.OnClickListener
{
    /**
     * Sets the button order from top to bottom. The same ids are the keys in onClick, so each new
     * entry needs a matching case there.
     */
    private static final int[] CHOICES = {R.string.wizard_record, R.string.wizard_vocals,
            R.string.wizard_sing_cover, R.string.wizard_play_cover, R.string.wizard_browse};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundResource(R.color.songtree_background);
        int pad = RenderingUtils.DipToPix(16);
        view.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getActivity());
        title.setText(R.string.wizard_title);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.songtree_text));
        view.addView(title);
        for (int text : CHOICES)
        {
            Button b = new Button(getActivity());
            b.setText(text);
            // The tag is the boxed resource id, unboxed again in onClick.
            b.setTag(text);
            b.setOnClickListener(this);
            view.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // The cast needs the parent fragment to be a SongtreeCommunityFragment. The content
        // fragment is fetched on every click, including the record choice, which does not use it.
        SongtreeCommunityFragment community = (SongtreeCommunityFragment) getParentFragment();
        CommunityContentFragment content = community.GetContentFragment();
        switch ((Integer) v.getTag())
        {
            case R.string.wizard_record:
                community.RecordNewSong();
                break;
            case R.string.wizard_vocals:
                content.LoadSongsPageLookingForVocals();
                break;
            case R.string.wizard_sing_cover:
                // true is the sing-a-cover choice; the play-a-cover case below passes false.
                content.ShowCoversList(true);
                break;
            case R.string.wizard_play_cover:
                content.ShowCoversList(false);
                break;
            case R.string.wizard_browse:
                content.LoadSongsPage();
                break;
        }
    }
}
