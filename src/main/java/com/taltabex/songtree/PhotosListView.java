/*
 * Shows the photos of a profile as a grid of thumbnails. DoInit builds the layout and must run
 * before CallServerApi, which remembers the user, shows Add only on the own profile and asks the
 * server for the photo list. apiListener turns that list into tagged thumbnails and fills each one
 * as its image arrives. After a set-main or delete request it reloads both the profile and this
 * list. onClick tells the Add button from a thumbnail and opens either a large view or the
 * own-photo menu.
 */
package com.taltabex.songtree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltabex.common.FlowLayout;
import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Photos tab of a profile: the user's pictures. A tap shows a picture large; on the own
 * profile it offers "set as main" and "delete" instead, and an Add button asks photosListener to
 * pick a new picture.
 */
public class PhotosListView extends LinearLayout implements View.OnClickListener {

    public interface PhotosListener {
        void OnAddPhoto(int userId);
    }

    /**
     * Static, so one handler serves every instance. It stays null until set, and Add does nothing
     * until then.
     */
    public static PhotosListener photosListener = null;

    /**
     * Read on each CallServerApi and each thumbnail tap, so set it before loading.
     */
    public boolean isMyProfile = false;
    private int userId = 0;
    /**
     * The list shown last; FindPhoto looks thumbnails up here by id.
     */
    private List<SearchResult> photos = new ArrayList<>();
    private Button addButton;
    private TextView emptyText;
    private FlowLayout grid;

    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnPhotosResponse(String token, int userid, List<SearchResult> info) {
            // A failed load shows an empty grid, then the error text replaces the "No photos yet"
            // that ShowPhotos set, so these two lines must stay in this order.
            ShowPhotos(info != null ? info : new ArrayList<SearchResult>());
            if(info == null) emptyText.setText("Cannot load the photos, please retry");
        }

        @Override
        void OnImageReceived(boolean success, String path, int id) {
            // Thumbnails are tagged with the boxed photo id, and findViewWithTag compares with
            // equals, so the returned id finds its view. A reply for a thumbnail no longer in the
            // grid is ignored.
            ImageView v = (ImageView) grid.findViewWithTag(id);
            if(v != null && success && path != null) v.setImageURI(Uri.parse(path));
        }

        @Override
        void OnGenericRequestResult(String[] args, String result) {
            // set main / delete done: the profile and this list reload through the avatar delegates
            SongtreeCommunityFragment.RefreshUserInfoStatic();
            // Reloads with the user id of the last load; CallServerApi does not use the action
            // argument.
            CallServerApi(SongtreeApi.SearchAction.User, userId);
        }
    };

    public PhotosListView(Context context) {
        // The view stays empty until DoInit is called.
        super(context);
    }

    public void DoInit() {
        setOrientation(VERTICAL);
        addButton = new Button(getContext());
        addButton.setText("Add photo");
        addButton.setOnClickListener(this);
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        emptyText = new TextView(getContext());
        addView(emptyText);
        ScrollView scroll = new ScrollView(getContext());
        grid = new FlowLayout(getContext());
        scroll.addView(grid);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the photos of userId (0 = the logged-in user).
     */
    public void CallServerApi(SongtreeApi.SearchAction action, int userId) {
        this.userId = userId;
        addButton.setVisibility(isMyProfile ? VISIBLE : GONE);
        emptyText.setText("Loading...");
        apiListener.CancelAllRequests();
        SongtreeApi.GetUserPhotos(SongtreeApi.GetUserToken(), userId, apiListener);
    }

    private void ShowPhotos(List<SearchResult> list) {
        photos = list;
        // Old thumbnails are removed first, so a reload replaces the grid instead of adding to it.
        grid.removeAllViews();
        emptyText.setText(list.isEmpty() ? "No photos yet" : "");
        emptyText.setVisibility(list.isEmpty() ? VISIBLE : GONE);
        // Each thumbnail is a 100 dip square with 4 dip margins, cropped to fill.
        int size = RenderingUtils.DipToPix(100), margin = RenderingUtils.DipToPix(4);
        for(SearchResult photo : list) {
            ImageView v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder stays until OnImageReceived sets the downloaded picture.
            v.setImageResource(R.drawable.default_avatar);
            v.setTag(photo.id);
            v.setOnClickListener(this);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(margin, margin);
            lp.width = size;
            lp.height = size;
            grid.addView(v, lp);
            SongtreeApi.GetImage(photo.avatar, photo.id, apiListener);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == addButton) {
            if(photosListener != null) photosListener.OnAddPhoto(userId);
            return;
        }
        // Any view other than the Add button that reaches here is a thumbnail whose tag is its
        // Integer photo id. A photo no longer in the list is ignored.
        final SearchResult photo = FindPhoto((Integer) v.getTag());
        if(photo == null) return;
        if(!isMyProfile) {
            BigAvatarPopup popup = new BigAvatarPopup(getContext(), false);
            popup.SetImage(SongtreeApi.GetImageCachedPath(photo.avatar, photo.id));
            popup.show();
            return;
        }
        // On the current main photo the first item is only a label, and choosing it sends nothing.
        String[] options = { photo.isMainImage ? "Main photo" : "Set as main photo", "Delete" };
        new AlertDialog.Builder(getContext()).setTitle(photo.name).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index in options: 0 sets the photo as main, 1 deletes it. Both
                // reply to apiListener, which reloads the list.
                if(which == 0 && !photo.isMainImage) SongtreeApi.SetAvatarMain(getContext(), photo.id, SongtreeApi.GetUserToken(), apiListener);
                else if(which == 1) SongtreeApi.DeleteAvatar(getContext(), photo.id, SongtreeApi.GetUserToken(), apiListener);
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Linear search that returns the first photo with that id, or null.
     */
    private SearchResult FindPhoto(int id) {
        for(SearchResult p : photos) if(p.id == id) return p;
        return null;
    }
}
