/*
 * Lets the user choose the song's picture from their own photos. onCreateView builds a message
 * over a scrolling FlowLayout and asks the server for the photos. OnPhotosResponse adds one tile
 * per photo, tagged with its id, and requests each picture; OnImageReceived puts the picture into
 * the tile found by that tag. Tapping a tile posts its id as the song's picture, and
 * OnGenericRequestResult then refetches and publishes the song and dismisses the dialog.
 * onDestroyView cancels pending requests and sets grid to null, which the photo and image
 * callbacks check before touching views.
 */
package com.taltabex.songtree;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltabex.common.FlowLayout;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.List;

/**
 * Picks the picture of song songid among the user's photos; the current one (existingImageId) is
 * marked. After the server took the choice, the song is fetched again and handed to every view
 * registered in SongtreeCommunityFragment.onSongInfoUpdated.
 */
public class PickUserPhoto extends DialogFragment implements View.OnClickListener {
    /**
     * Must be set before the dialog is shown: it is both the song whose picture is posted and the
     * one refetched after success.
     */
    public int songid;
    /**
     * The tile whose photo has this id gets the accent background; with the default -1 no tile is
     * marked unless a photo has that id.
     */
    public int existingImageId = -1;
    private FlowLayout grid;
    private TextView message;

    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnPhotosResponse(String token, int userid, List<SearchResult> info) {
            // The view is gone because onDestroyView ran, so a late reply is dropped.
            if(grid == null) return;
            message.setText(info == null ? "Cannot load your photos, please retry"
                    : info.isEmpty() ? "No photos yet: add some in your profile" : "Pick the picture of the song");
            // An empty list falls through and adds no tiles, leaving only the message.
            if(info == null) return;
            int size = RenderingUtils.DipToPix(80), margin = RenderingUtils.DipToPix(4);
            for(SearchResult photo : info) {
                ImageView v = new ImageView(grid.getContext());
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setImageResource(R.drawable.default_avatar);
                // The boxed id is the key both for findViewWithTag in OnImageReceived and for the
                // Integer cast in onClick.
                v.setTag(photo.id);
                v.setOnClickListener(PickUserPhoto.this);
                if(photo.id == existingImageId) v.setBackgroundColor(grid.getResources().getColor(R.color.songtree_accent));
                v.setPadding(margin, margin, margin, margin);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(margin, margin);
                lp.width = size;
                lp.height = size;
                grid.addView(v, lp);
                // This listener receives the reply, and photo.id comes back as the id that finds
                // the tile.
                SongtreeApi.GetImage(photo.avatar, photo.id, this);
            }
        }

        @Override
        void OnImageReceived(boolean success, String path, int id) {
            ImageView v = grid == null ? null : (ImageView) grid.findViewWithTag(id);
            if(v != null && success && path != null) v.setImageURI(Uri.parse(path));
        }

        @Override
        void OnGenericRequestResult(String[] args, String result) {
            // Any reply other than result 1, including text that does not parse, counts as failure
            // and leaves the dialog open for another try.
            RequestResult r = RequestResult.FromJSONString(result);
            if(r == null || !r.success) {
                QuickAlert.ShortToast("Cannot set the song picture, please retry");
                return;
            }
            SongtreeApi.RetrieveSongInfo(songid, new SongtreeApi.RequestListener() {
                @Override
                void OnSongInfoRetrieved(SongInfo info) { SongActions.PublishSongInfo(info); }
            });
            // isAdded guards against dismissing a dialog that was already removed while the
            // request was pending.
            if(isAdded()) dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = RenderingUtils.DipToPix(8);
        layout.setPadding(pad, pad, pad, pad);
        message = new TextView(getActivity());
        message.setText("Loading...");
        layout.addView(message);
        ScrollView scroll = new ScrollView(getActivity());
        grid = new FlowLayout(getActivity());
        scroll.addView(grid);
        layout.addView(scroll);
        SongtreeApi.GetUserPhotos(SongtreeApi.GetUserToken(), 0, apiListener);
        return layout;
    }

    @Override
    public void onDestroyView() {
        apiListener.CancelAllRequests();
        grid = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        SongtreeApi.SetSongAvatar(getActivity(), songid, (Integer) v.getTag(), SongtreeApi.GetUserToken(), apiListener);
    }
}
