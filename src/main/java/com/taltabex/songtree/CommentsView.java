/*
 * Lists a song's comments and posts new ones through SongtreeApi, with one apiListener for both.
 * SetSongId clears the list, cancels pending requests and loads the comments, and ShowComments
 * builds a CommentInfoView for each. Send trims the input, asks for login when there is no user
 * token and repeats itself after a successful login, then disables the button while PostComment
 * runs; on success the field is cleared and the comments are loaded again. Avatar taps from each
 * row come back through CommentInfoView.Listener and go on to this view's listener.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.nTrackUtils;
import com.taltabex.studio.R;

import java.util.List;

/**
 * The comments of a song (GetComments) and a field to post a new one (PostComment; login asked
 * first). A tap on a comment's avatar goes to the listener.
 */
public class CommentsView extends LinearLayout implements View.OnClickListener, CommentInfoView.Listener {

    public interface Listener {
        void OnCommentAvatarClicked(CommentInfo info);
    }

    private Listener listener = null;
    /**
     * 0 until SetSongId is called; posts and reloads use this id.
     */
    private int songId = 0;
    private final TextView title;
    private final LinearLayout list;
    private final EditText input;
    private final Button send;

    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnCommentsReceived(List<CommentInfo> comments) {
            ShowComments(comments);
        }

        @Override
        void OnCommentPosted(boolean success, int messageid) {
            // Re-enabled on success and on failure, so the user can send again.
            send.setEnabled(true);
            if(!success) {
                QuickAlert.ShortToast("Cannot post your comment, please retry");
                return;
            }
            input.setText("");
            // Reloads with the same listener, so a later CancelAllRequests also stops this
            // request.
            SongtreeApi.GetComments(songId, this);
        }
    };

    public CommentsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = RenderingUtils.DipToPix(8);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(getResources().getColor(R.color.songtree_text));
        addView(title);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        addView(list);
        LinearLayout row = new LinearLayout(context);
        input = new EditText(context);
        input.setHint("Write a comment");
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(this);
        row.addView(send);
        addView(row);
    }

    public void SetListener(Listener l) { listener = l; }

    public void SetSongId(int id) {
        songId = id;
        list.removeAllViews();
        title.setText("Comments");
        // Stops a load or post for the previous song so its answer cannot fill this list; a
        // cancelled post never calls back, hence the button is re-enabled next.
        apiListener.CancelAllRequests();
        send.setEnabled(true);
        SongtreeApi.GetComments(id, apiListener);
    }

    private void ShowComments(List<CommentInfo> comments) {
        list.removeAllViews();
        // A null list leaves the rows empty under the plain title.
        if(comments == null) {
            title.setText("Comments");
            return;
        }
        // For example three comments give "Comments (3)".
        title.setText(comments.isEmpty() ? "No comments yet" : "Comments (" + comments.size() + ")");
        for(CommentInfo c : comments) list.addView(new CommentInfoView(getContext(), c, this));
    }

    @Override
    public void OnCommentAvatarClicked(CommentInfo info) {
        if(listener != null) listener.OnCommentAvatarClicked(info);
    }

    @Override
    public void onClick(View v) {
        // Blank or spaces-only input sends nothing.
        final String text = input.getText().toString().trim();
        if(text.isEmpty()) return;
        // null when the context does not wrap an Activity.
        Activity activity = nTrackUtils.GetActivityFromContext(getContext());
        if(!SongtreeApi.HaveUserToken()) {
            SongtreeLoginDialog.CreateAndShow(activity, new SongtreeLoginDialog.SongActionContinuation() {
                @Override
                public void OnLoginSuccessful() { onClick(send); }
            }, false);
            return;
        }
        // Stays disabled until OnCommentPosted, so one text cannot be posted twice by repeated
        // taps.
        send.setEnabled(false);
        SongtreeApi.PostComment(songId, SongtreeApi.GetUserToken(), text, 0, apiListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled post never reaches OnCommentPosted, so the button is re-enabled here.
        apiListener.CancelAllRequests();
        send.setEnabled(true);
        super.onDetachedFromWindow();
    }
}
