/*
 * Renders one entry of the conversations list: the other member's name with the relative time of
 * the last message, then that message on one line. SetMessagesInfo keeps the info so getFriendName
 * and getSenderId can report whom the row stands for, and taps go to the listener.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.studio.R;

/**
 * One conversation in the messages list: the other member, the last message and its date. A tap
 * goes to the listener; a long press is left to the list (its "Delete this chat" menu).
 */
public class MessagesFeedInfoView extends LinearLayout implements View.OnClickListener
{
    interface Listener
    {
        void OnMessagesInfoClicked(MessagesFeedInfoView sender);
    }

    private Listener listener = null;
    private MessagesFeedInfo info = null;
    private final TextView name;
    private final TextView message;

    public MessagesFeedInfoView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.songtree_background_bright);
        int pad = RenderingUtils.DipToPix(8);
        setPadding(pad, pad, pad, pad);
        name = new TextView(context);
        name.setTextColor(getResources().getColor(R.color.songtree_main_bright));
        name.setTextSize(15);
        message = new TextView(context);
        message.setTextColor(getResources().getColor(R.color.songtree_text));
        message.setTextSize(13);
        // A long message is kept to a single line in the list.
        message.setSingleLine(true);
        addView(name);
        addView(message);
        setOnClickListener(this);
        // The view stays long-clickable alongside its own click listener, so a long press is still
        // possible on the row.
        setLongClickable(true);
    }

    void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    void SetMessagesInfo(MessagesFeedInfo info)
    {
        this.info = info;
        // A middle dot between double spaces separates the name from the relative time of the last
        // message.
        name.setText(info.screenname + "  \u00b7  " + TimeHelper.TimeDistanceFromNow(info.date));
        message.setText(info.message);
    }

    /**
     * Valid only after SetMessagesInfo; until then info is null.
     */
    String getFriendName()
    {
        return info.screenname;
    }

    /**
     * The id of the other member, which is the one a conversation is opened with.
     */
    int getSenderId()
    {
        return info.senderid;
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
            listener.OnMessagesInfoClicked(this);
    }
}
