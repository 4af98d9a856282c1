/*
 * Shows a song's detail view above its comments in a single scrolling column, loaded by song id.
 * SetSongId asks the server for the song info, and apiListener hands the reply to the detail view.
 * The comments view gets the same id and loads its own list.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.taltabex.common.QuickAlert;
import com.taltabex.studio.R;

/**
 * The song focus page: the full song detail with the song's comments below it, in one scrolling
 * column.
 */
public class SongFocusView extends ScrollView {
    private final SongDetailView detail;
    private final CommentsView comments;

    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongInfoRetrieved(SongInfo info) {
            // On a null reply the detail keeps whatever it showed before, and the user only sees a
            // short message.
            if(info == null) {
                QuickAlert.ShortToast("Can't get song info, please check your connection");
                return;
            }
            detail.SetSongInfo(info);
        }
    };

    public SongFocusView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.songtree_background));
        // Stretches the column to at least the screen height when the content is short.
        setFillViewport(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        detail = new SongDetailView(context);
        detail.Init(false);
        column.addView(detail, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        comments = new CommentsView(context);
        column.addView(comments, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column);
    }

    public SongDetailView GetSongDetailView() { return detail; }

    public CommentsView GetCommentsView() { return comments; }

    /**
     * Loads song songId into the detail and its comments.
     */
    public void SetSongId(int songId) {
        // Cancelling first keeps a slow reply for an earlier song from overwriting this one.
        apiListener.CancelAllRequests();
        SongtreeApi.RetrieveSongInfo(songId, apiListener);
        comments.SetSongId(songId);
    }
}
