/*
 * Fills the row from a user search: ShowFollowers, ShowFollowing and ShowLikers set the caption
 * title and call SongtreeApi.Search, whose answer reaches ShowResults through apiListener.
 * ShowResults replaces every view after the caption with round avatars, each tagged with its
 * user's id so OnImageReceived can find it with findViewWithTag when the picture arrives. Clear
 * cancels pending requests and shows an empty list; the constructor uses it to start blank.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with a caption and count ("Followers 12") and the first avatars of a list of users: the
 * followers or followings of a user, or the likers of a song. The whole row is one click target;
 * GetResults gives the full list.
 */
public class AvatarListView extends LinearLayout {
    /**
     * Only this many avatars are drawn, but the caption counts the whole list: 30 followers show
     * "Followers 30" and 8 avatars.
     */
    private static final int MAX_AVATARS = 8;
    /**
     * Replaced by each answer, not copied; GetResults hands out this same list.
     */
    private List<SearchResult> results = new ArrayList<>();
    private final TextView caption;
    /**
     * Empty until a Show call, which leaves the caption blank instead of showing a bare count.
     */
    private String title = "";

    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSearchResponse(SongtreeApi.SearchAction a, String query, String extra, List<SearchResult> info) {
            // A null answer is shown as an empty list, so the caption reads a count of 0.
            ShowResults(info != null ? info : new ArrayList<SearchResult>());
        }

        @Override
        void OnImageReceived(boolean success, String path, int id) {
            // A view removed by a newer ShowResults is no longer found, and its image is ignored.
            ImageView v = (ImageView) findViewWithTag(id);
            if(v == null) return;
            if(success && path != null) v.setImageURI(Uri.parse(path));
            else v.setImageResource(R.drawable.default_avatar);
        }
    };

    public AvatarListView(Context context) { this(context, null); }

    public AvatarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        caption = new TextView(context);
        caption.setPadding(0, 0, RenderingUtils.DipToPix(6), 0);
        addView(caption);
        Clear();
    }

    public void ShowFollowers(int userId) { Show("Followers", SongtreeApi.SearchAction.Followers, userId); }
    public void ShowFollowing(int userId) { Show("Following", SongtreeApi.SearchAction.Following, userId); }
    public void ShowLikers(int songId) { Show("Likes", SongtreeApi.SearchAction.Likers, songId); }

    private void Show(String title, SongtreeApi.SearchAction action, int id) {
        this.title = title;
        // Cancels what this listener still waits for, so an answer for the previous user or song
        // cannot replace the new list.
        apiListener.CancelAllRequests();
        SongtreeApi.Search(action, Integer.toString(id), "", apiListener);
    }

    public void Clear() {
        apiListener.CancelAllRequests();
        ShowResults(new ArrayList<SearchResult>());
    }

    public List<SearchResult> GetResults() { return results; }

    private void ShowResults(List<SearchResult> list) {
        results = list;
        // Index 0 is the caption, which stays; only the avatars are removed.
        removeViews(1, getChildCount() - 1);
        caption.setText(title.isEmpty() ? "" : title + " " + list.size());
        int size = RenderingUtils.DipToPix(28), margin = RenderingUtils.DipToPix(2);
        for(int i = 0; i < list.size() && i < MAX_AVATARS; i++) {
            RoundedImageView avatar = new RoundedImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setImageResource(R.drawable.default_avatar);
            avatar.setTag(list.get(i).id);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(avatar, lp);
            // The user id goes with the request; OnImageReceived uses the id it gets back to find
            // the tagged view.
            SongtreeApi.GetImage(list.get(i).avatar, list.get(i).id, apiListener);
        }
    }
}
