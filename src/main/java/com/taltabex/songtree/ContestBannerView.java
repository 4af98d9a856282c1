/*
 * Shows a song's contest text, or "Contest" when that text is empty, and opens the song's contest
 * URL in the browser when tapped.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taltabex.common.Intents;

/**
 * The banner of a contest song: the contest text; a tap opens the contest page.
 */
public class ContestBannerView extends TextView implements View.OnClickListener {
    private String url = "";

    public ContestBannerView(Context context) { super(context); setOnClickListener(this); }
    public ContestBannerView(Context context, AttributeSet attrs) { super(context, attrs); setOnClickListener(this); }

    public void SetSongInfo(SongInfo info) {
        // contestUrl may be null, which onClick checks; contestText must not be null.
        url = info.contestUrl;
        setText(info.contestText.isEmpty() ? "Contest" : info.contestText);
    }

    @Override
    public void onClick(View v) {
        // A null or empty URL makes the tap do nothing.
        if(url != null && !url.isEmpty()) Intents.OpenInBrowser(getContext(), url);
    }
}
