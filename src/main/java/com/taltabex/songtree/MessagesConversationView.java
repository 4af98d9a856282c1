/*
 * Shows one conversation with the member userId and lets the user write to that member. Attaching
 * to the window calls Refresh, which asks the server for the latest PAGE_SIZE messages.
 * apiListener then rebuilds the list oldest first and scrolls to the bottom. Send posts the
 * trimmed text, and a result of 1 clears the field and loads again. Detaching cancels the requests
 * of apiListener while the view is off screen.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * A conversation with one member: the messages from the server, a field to write and Send, and
 * Inbox to go back to the list of conversations.
 */
public class MessagesConversationView extends LinearLayout
{
    /** Also told of taps on single messages. */
    interface Listener extends MessageInfoView.Listener
    {
        void OnMessagesBackToInfoClicked();
    }

    /**
     * Only the first 50 messages in the server's order are requested, at offset 0; older ones are
     * not loaded.
     */
    private static final int PAGE_SIZE = 50;

    private final int userId;
    private Listener listener = null;
    /**
     * Backing list of adapter. It is rebuilt in place, so the adapter keeps seeing the same
     * object.
     */
    private final ArrayList<MessageInfo> messages = new ArrayList<>();
    private final ArrayAdapter<MessageInfo> adapter;
    private final ListView list;
    private final EditText input;

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnMessagesReceived(ArrayList<MessageInfo> received)
        {
            // A null list means the request failed; the messages already shown stay as they were.
            if (received == null)
            {
                QuickAlert.Toast("Can't get messages, please retry!");
                return;
            }
            // The server sends the newest first; the newest is shown at the bottom.
            messages.clear();
            // Inserting each message at index 0 reverses the order: a newest-first reply [c, b, a]
            // becomes [a, b, c].
            for (MessageInfo m : received)
                messages.add(0, m);
            adapter.notifyDataSetChanged();
            // Scrolls to the last row, which holds the newest message.
            list.setSelection(messages.size() - 1);
        }

        @Override
        void OnMessageSent(int resultCode)
        {
            if (resultCode == SongtreeApi.MessageSendResultBlocked)
            {
                QuickAlert.Toast("This member does not accept your messages");
                return;
            }
            // Any code other than the blocked value and 1 counts as a failure, and the text stays
            // in the field for a retry.
            if (resultCode != 1)
            {
                QuickAlert.Toast("Message not sent, please retry");
                return;
            }
            // The field is cleared only after the server answers 1, so a failed send keeps what
            // the user wrote.
            input.setText("");
            Refresh();
        }
    };

    public MessagesConversationView(Context context, int userId, String userName)
    {
        super(context);
        this.userId = userId;
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.songtree_background);
        int pad = RenderingUtils.DipToPix(6);

        LinearLayout header = new LinearLayout(context);
        header.setBackgroundResource(R.color.songtree_main);
        header.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(userName);
        title.setTextSize(16);
        title.setTextColor(getResources().getColor(R.color.songtree_text));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button inbox = new Button(context);
        inbox.setText(R.string.inbox);
        inbox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.OnMessagesBackToInfoClicked();
            }
        });
        header.addView(inbox);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        list = new ListView(context);
        list.setDivider(null);
        adapter = new ArrayAdapter<MessageInfo>(context, 0, messages)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Recycled rows are reused, and the listener and content are set on every bind, so
                // a row never keeps the data of its previous position.
                MessageInfoView row = convertView != null ? (MessageInfoView) convertView : new MessageInfoView(getContext());
                row.SetListener(listener);
                // A message counts as the user's own when its sender is not the conversation
                // partner userId.
                row.SetMessageInfo(getItem(position), getItem(position).senderid != userId);
                return row;
            }
        };
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(context);
        input = new EditText(context);
        input.setHint(R.string.message_hint);
        input.setTextColor(getResources().getColor(R.color.songtree_text));
        input.setHintTextColor(getResources().getColor(R.color.songtree_text_soft));
        bottom.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText(R.string.invite_send_short);
        send.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text is trimmed first, so blank or whitespace-only input sends nothing.
                String text = input.getText().toString().trim();
                if (!text.isEmpty())
                    SongtreeApi.SendMessage(text, SongtreeApi.GetUserToken(), MessagesConversationView.this.userId, apiListener);
            }
        });
        bottom.addView(send);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void SetMessageListener(Listener listener)
    {
        this.listener = listener;
        // Rebinds the visible rows so they get the new listener, because getView sets it on each
        // row.
        adapter.notifyDataSetChanged();
    }

    void Refresh()
    {
        apiListener.CancelAllRequests();
        // Requests the first PAGE_SIZE messages with userId; the answer arrives in
        // OnMessagesReceived.
        SongtreeApi.GetMessages(SongtreeApi.GetUserToken(), userId, apiListener, PAGE_SIZE, 0);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Refresh();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        apiListener.CancelAllRequests();
    }
}
