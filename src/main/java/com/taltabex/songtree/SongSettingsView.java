/*
 * Two side-by-side buttons that let a signed-in user hide or unhide a song, or delete it, on the
 * server. SetSongInfo stores the song and labels the hide button from its status. A click sends
 * the request with the user token, and apiListener handles the reply: on success it updates the
 * stored status and tells the listener which action went through. A failure only shows a toast,
 * and the listener hears nothing.
 */
package com.taltabex.songtree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltabex.common.QuickAlert;

/**
 * The owner's (or a moderator's) settings of a song: make it private or public again, and delete
 * it after a confirmation. The listener hears each change the server accepted.
 */
public class SongSettingsView extends LinearLayout implements View.OnClickListener {

    public enum Action { Delete, Hide }

    public interface Listener {
        void OnSongSettingsChanged(SongSettingsView view, Action action);
    }

    private Listener listener = null;
    /**
     * Null until SetSongInfo runs; clicks are ignored while it is null.
     */
    private SongInfo sInfo = null;
    private final Button hideButton;
    private final Button deleteButton;

    public SongSettingsView(Context context) { this(context, null); }

    public SongSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hideButton = new Button(context);
        deleteButton = new Button(context);
        deleteButton.setText("Delete");
        for(Button b : new Button[] { hideButton, deleteButton }) {
            b.setOnClickListener(this);
            // Width 0 with weight 1 on each button splits the row into equal halves.
            addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void SetListener(Listener l) { listener = l; }

    /**
     * A status other than 0 is a private (hidden) song.
     */
    public void SetSongInfo(SongInfo info) {
        sInfo = info;
        hideButton.setText(IsHidden() ? "Make public" : "Make private");
    }

    /**
     * Null info counts as not hidden, so the button then offers "Make private".
     */
    private boolean IsHidden() { return sInfo != null && sInfo.status != 0; }

    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongHidden(int songid, boolean setHide, boolean result) {
            if(!result) { QuickAlert.ShortToast("Cannot change the song, please retry"); return; }
            // The local status changes only when the reply's id matches the stored song. For
            // example, hiding song 5 while song 5 is shown sets its status to 1, and SetSongInfo
            // then relabels the button "Make public".
            if(sInfo != null && sInfo.id == songid) sInfo.status = setHide ? 1 : 0;
            SetSongInfo(sInfo);
            if(listener != null) listener.OnSongSettingsChanged(SongSettingsView.this, Action.Hide);
        }

        @Override
        void OnSongDeleted(int songId, boolean success) {
            if(!success) { QuickAlert.ShortToast("Cannot delete the song, please retry"); return; }
            // Nothing local changes on delete; what happens to the view is left to the listener.
            if(listener != null) listener.OnSongSettingsChanged(SongSettingsView.this, Action.Delete);
        }
    };

    @Override
    public void onClick(View v) {
        // With no song info or no user token, the click is ignored.
        if(sInfo == null || !SongtreeApi.HaveUserToken()) return;
        if(v == hideButton) {
            // Requests the opposite of the current state: a visible song (status 0) is sent with
            // setHide true.
            SongtreeApi.HideSong(sInfo.id, !IsHidden(), SongtreeApi.GetUserToken(), apiListener);
            return;
        }
        // Any click other than the hide button reaches here. The delete request is sent only after
        // the user confirms.
        new AlertDialog.Builder(getContext()).setMessage("Delete \"" + sInfo.name + "\"?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sInfo and the token are read when the user presses yes, not when the
                        // dialog opened.
                        SongtreeApi.DeleteSong(sInfo.id, SongtreeApi.GetUserToken(), apiListener);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
