/*
 * Refresh clears the list, asks the server for the first PAGE_SIZE notifications of every state
 * and, for each song id in the logged-in user's remixToAsk, asks for that song's info. Both
 * answers come back to apiListener. Notifications are appended with invalid ones skipped, while
 * each pending remix is inserted at the front, so remixes stay above notifications whatever order
 * the replies arrive in. The status line shows the loading, error or empty text and is hidden once
 * there are items.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * The notifications page: the user's notifications from the server, after the remixes of the
 * user's songs that still wait for an answer. It loads when put on screen and on Refresh.
 */
public class NotificationsView extends LinearLayout
{
    private static final int PAGE_SIZE = 50;

    private NotificationInfoView.Listener listener = null;
    private final ArrayList<NotificationInfo> items = new ArrayList<>();
    private final ArrayAdapter<NotificationInfo> adapter;
    private final TextView status;

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnNotificationsReceived(int start, int pageSize, ArrayList<NotificationInfo> list)
        {
            // A null list means the load failed; items already added, such as pending remixes,
            // stay shown.
            if (list == null)
            {
                status.setText("Cannot get your notifications, please retry");
                return;
            }
            // Entries that fail IsValid are dropped without notice.
            for (NotificationInfo n : list)
                if (n.IsValid())
                    items.add(n);
            adapter.notifyDataSetChanged();
            // Emptiness is decided after the filter, so a page made only of invalid entries shows
            // "No notifications yet".
            status.setText(items.isEmpty() ? "No notifications yet" : "");
            status.setVisibility(items.isEmpty() ? VISIBLE : GONE);
        }

        @Override
        void OnSongInfoRetrieved(SongInfo song)
        {
            // A missing or invalid song adds nothing and leaves the status line as it is.
            if (song == null || !song.valid)
                return;
            // Index 0 puts each remix before every notification, so several remixes end up in
            // reverse order of arrival.
            items.add(0, NotificationInfo.CreatePendingRemix(song));
            adapter.notifyDataSetChanged();
            status.setVisibility(GONE);
        }
    };

    public NotificationsView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.songtree_background);

        status = new TextView(context);
        int pad = RenderingUtils.DipToPix(12);
        status.setPadding(pad, pad, pad, pad);
        status.setGravity(Gravity.CENTER);
        status.setTextColor(getResources().getColor(R.color.songtree_text));
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setDivider(null);
        adapter = new ArrayAdapter<NotificationInfo>(context, 0, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                NotificationInfoView row = convertView != null ? (NotificationInfoView) convertView : new NotificationInfoView(getContext());
                // Set on each bind, so a recycled row uses the current listener.
                row.SetListener(listener);
                row.SetNotificationInfo(getItem(position));
                return row;
            }
        };
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    void SetNotificationListener(NotificationInfoView.Listener listener)
    {
        this.listener = listener;
        // Rebinds the visible rows so they pick up the new listener.
        adapter.notifyDataSetChanged();
    }

    void Refresh()
    {
        apiListener.CancelAllRequests();
        items.clear();
        adapter.notifyDataSetChanged();
        status.setText("Loading...");
        status.setVisibility(VISIBLE);
        SongtreeApi.GetNotifications(SongtreeApi.NotificationState.All, 0, PAGE_SIZE, SongtreeApi.GetUserToken(), apiListener);
        // Pending remixes come from the last user info held by SongtreeCommunityFragment. When
        // none is loaded, only the notifications are requested.
        UserInfo me = SongtreeCommunityFragment.lastUserInfo;
        if (me != null)
            for (String songId : me.remixToAsk)
                SongtreeApi.RetrieveSongInfo(Integer.parseInt(songId), apiListener);
    }

    /** Each time the page is put on screen it loads again. */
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
