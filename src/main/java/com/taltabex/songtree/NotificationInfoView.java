/*
 * Binds one NotificationInfo into a row of avatar, text and relative time. SetNotificationInfo
 * builds the text with Describe, shows unread items bold on the brighter background, sets the
 * default avatar, then requests the real one through apiListener, which sets it when the image
 * arrives. A tap on an unread item with a positive id tells the server it is read, updates the
 * local flag and rebinds the row, then calls the listener.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.studio.R;

/**
 * One notification row: who, what and when, unread ones in bold. A tap marks it read on the server
 * and goes to the listener, which opens its target.
 */
public class NotificationInfoView extends LinearLayout implements View.OnClickListener
{
    interface Listener
    {
        void OnNotificationInfoClicked(NotificationInfoView sender);
    }

    /**
     * The item last bound. onClick and GetNotificationInfo read it, so SetNotificationInfo must
     * run before the row can be tapped.
     */
    private NotificationInfo info;
    private Listener listener = null;
    private final ImageView avatar;
    private final TextView text;
    private final TextView time;

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnImageReceived(boolean success, String path, int id)
        {
            // A failed or pathless answer leaves the default avatar in place.
            if (success && path != null)
                avatar.setImageURI(Uri.parse(path));
        }
    };

    public NotificationInfoView(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = RenderingUtils.DipToPix(6);
        setPadding(pad, pad, pad, pad);
        avatar = new ImageView(context);
        int size = RenderingUtils.DipToPix(40);
        addView(avatar, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.songtree_text));
        text.setTextSize(14);
        time = new TextView(context);
        time.setTextColor(getResources().getColor(R.color.songtree_text_soft));
        time.setTextSize(12);
        texts.addView(text);
        texts.addView(time);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(this);
    }

    void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    NotificationInfo GetNotificationInfo()
    {
        return info;
    }

    void SetNotificationInfo(NotificationInfo info)
    {
        this.info = info;
        text.setText(Describe(info));
        // A null typeface keeps the default font family and changes only the style.
        text.setTypeface(null, info.isRead ? Typeface.NORMAL : Typeface.BOLD);
        time.setText(TimeHelper.TimeDistanceFromNow(info.timeStamp));
        setBackgroundResource(info.isRead ? R.color.songtree_background : R.color.songtree_background_bright);
        // The default image is set first, so a recycled row does not keep the previous item's
        // avatar while the new one loads.
        avatar.setImageResource(R.drawable.default_avatar);
        // Requests still pending from an earlier binding of this row are cancelled before the new
        // avatar is asked for.
        apiListener.CancelAllRequests();
        SongtreeApi.GetImage(Avatar(info), info.id, apiListener);
    }

    /**
     * Treats null, the empty string and the literal text "null" alike as missing.
     */
    private static boolean Has(String s)
    {
        return s != null && !s.isEmpty() && !s.equals("null");
    }

    /** The server's text, or one made from who did what. */
    static String Describe(NotificationInfo n)
    {
        if (Has(n.text))
            return n.text;
        // Used only when the server sent no text. For example, a Repost by member X of song S
        // gives "X reposted S". MentionComment and MentionSongNotes share one sentence, and any
        // other action falls back to newScreenName alone.
        switch (n.action)
        {
            case NewFollower: return n.followerScreenName + " started following you";
            case PrivateMessage: return n.messageSenderScreenName + ": " + n.messageText;
            case Rating: return n.voterScreenName + " likes " + n.newSongName;
            case Repost: return n.reposter_screenname + " reposted " + n.newSongName;
            case Overdub: return n.newScreenName + " overdubbed " + n.oldSongName;
            case Comment: return n.newScreenName + " commented on " + n.newSongName;
            case Invite: return n.newScreenName + " invites you to overdub " + n.newSongName;
            case MentionComment:
            case MentionSongNotes: return n.newScreenName + " mentioned you in " + n.newSongName;
            case Tag: return "You got the badge " + n.badge;
            case PendingRemix: return "New remix of your song: " + n.song.name + ". Adopt it or ignore it.";
            default: return n.newScreenName;
        }
    }

    /**
     * Each action keeps the acting member's picture in a different field, so the field is chosen
     * by action; other actions use the generic avatar.
     */
    private static String Avatar(NotificationInfo n)
    {
        switch (n.action)
        {
            case NewFollower: return n.followerAvatar;
            case PrivateMessage: return n.messageSenderAvatar;
            case Rating: return n.voterAvatar;
            case Repost: return n.reposter_avatar;
            case PendingRemix: return n.song.member_avatar;
            default: return n.avatar;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only unread items with a positive id are reported to the server; the rest go straight to
        // the listener.
        if (!info.isRead && info.id > 0)
        {
            SongtreeApi.FlushNotifications(SongtreeApi.GetUserToken(), Integer.toString(info.id), null);
            info.isRead = true;
            // Rebinding redraws the row in the read style at once, without waiting for the
            // server's answer.
            SetNotificationInfo(info);
        }
        if (listener != null)
            listener.OnNotificationInfoClicked(this);
    }
}
