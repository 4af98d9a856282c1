/*
 * Draws one chat bubble whose text is the message followed by how long ago it was sent.
 * SetMessageInfo colours and aligns the bubble by ownership, and a tap on the row goes to the
 * listener.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.studio.R;

/**
 * One message of a conversation: the user's own on the right, the other member's on the left.
 */
public class MessageInfoView extends LinearLayout implements View.OnClickListener
{
    interface Listener
    {
        void OnMessageClicked(MessageInfoView sender);
    }

    private Listener listener = null;
    private final TextView text;

    public MessageInfoView(Context context)
    {
        super(context);
        int pad = RenderingUtils.DipToPix(4);
        setPadding(pad, pad, pad, pad);
        text = new TextView(context);
        // The bubble's inner padding is three and two times the outer pad: with pad from 4 dip,
        // that gives 12 dip at the sides and 8 dip at top and bottom.
        text.setPadding(3 * pad, 2 * pad, 3 * pad, 2 * pad);
        text.setTextColor(getResources().getColor(R.color.songtree_text));
        text.setTextSize(14);
        addView(text);
        setOnClickListener(this);
    }

    void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    void SetMessageInfo(MessageInfo info, boolean mine)
    {
        // The date goes through TimeHelper.TimeDistanceFromNow, so the second line reads relative
        // to now and changes only when the row is bound again.
        text.setText(info.message + "\n" + TimeHelper.TimeDistanceFromNow(info.date));
        text.setBackgroundResource(mine ? R.color.songtree_main : R.color.songtree_background_bright);
        // Gravity on this LinearLayout moves its single text child, which pushes own messages to
        // the right edge.
        setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
            listener.OnMessageClicked(this);
    }
}
