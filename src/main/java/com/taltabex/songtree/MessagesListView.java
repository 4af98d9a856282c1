/*
 * A FrameLayout that shows a pull-to-refresh list of message conversations, loaded with
 * SongtreeApi.GetMessagesFeed and updated live from push broadcasts. Init builds the views: a
 * SwipeRefreshLayout found in the inflated songtree_chat layout wraps a ListView that has a
 * "Loading..." footer, and an empty-state text sits underneath. Refresh empties the adapter and
 * requests the feed, and apiListener appends the response and settles the spinner, footer and
 * empty text. The broadcast receiver is registered during construction and on attach, guarded by a
 * flag, and is unregistered on detach, which also cancels pending feed requests. A type-1 push for
 * a listed sender rewrites that conversation's text and moves it to the top, while a type-1 push
 * for an unlisted sender triggers a full Refresh.
 */
package com.taltabex.songtree;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.songtree.notifications.GcmBroadcastReceiver;
import com.taltabex.studio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MessagesListView extends FrameLayout {

    /**
     * Footer row shown while more items may load; ShowLoadingFooter adds and removes it.
     */
    TextView foot = null;
    ListView theList;
    View title;
    TextView noConversationsText = null;
    MessagesListAdapter nAdapter;
    SwipeRefreshLayout refresher = null;
    /**
     * Lets RegisterReceiver run from both Init and onAttachedToWindow without double registration,
     * and lets onDetachedFromWindow unregister only what was registered.
     */
    private boolean receiverRegistered = false;

    public MessagesListView(Context context) {
        super(context);
        Init(context);
    }
    public MessagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    /**
     * Reset to false by Refresh; while true, SetRefreshing(false) keeps the loading footer hidden.
     */
    boolean noMoreConversations = false;
    /**
     * Set when Refresh issues a feed request and cleared when any feed response, including a
     * failed one, arrives.
     */
    boolean alreadyRequestedConversation = false;

    /**
     * Feed callback; a null result is treated as a failed request.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {

        @Override
        void OnMessagesFeedsReceived(ArrayList<MessagesFeedInfo> result) {

            alreadyRequestedConversation = false;

            // On failure the list keeps whatever Refresh left in it, which is empty after a
            // successful clear.
            if (result == null) {
                QuickAlert.Toast("Can't get feeds, please retry!");
                SetRefreshing(false);
                ShowLoadingFooter(false);
                return;
            }

            // This runs before the items are added, so it sees an empty adapter and makes the
            // empty text visible; the check at the end corrects that once items exist.
            SetRefreshing(false);

            if (nAdapter == null) {
                nAdapter = new MessagesListAdapter(getContext(), null);
                MessagesListView.this.theList.setAdapter(nAdapter);
            } else {
                // Appends to the adapter that Refresh emptied, so the list holds the new response
                // in the order received.
                nAdapter.addAll(result);
            }

            ShowLoadingFooter(false);

            CheckShowEmptyList();
        }
    };
    private Fragment fragmentParent;
    MessagesFeedInfoView.Listener messageFeedViewListener = null;

    /**
     * Shows the empty-state text when the adapter is missing or has no rows, and hides it
     * otherwise.
     */
    private void CheckShowEmptyList() {
        if (nAdapter == null || nAdapter.isEmpty()) {
            noConversationsText.setVisibility(VISIBLE);
        } else {
            noConversationsText.setVisibility(GONE);
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private boolean scrolling = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolling = scrollState != SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
        }
    };

    /**
     * While refreshing, the footer is hidden and the empty text reads "Loading...". When done, the
     * footer returns unless noMoreConversations is set, and the text is hidden only if rows exist.
     * For example, false with an empty adapter leaves "No messages yet" visible. nAdapter is used
     * without a null check, so the adapter must already be set up.
     */
    private void SetRefreshing(boolean b) {
        refresher.setRefreshing(b);

        ShowLoadingFooter(!b && !noMoreConversations);
        noConversationsText.setText(b ? "Loading..." : "No messages yet");
        noConversationsText.setVisibility(!b && !nAdapter.isEmpty() ? GONE : VISIBLE) ;
    }

    /**
     * The footer count check keeps foot from being added twice or removed when absent; it assumes
     * foot is the list's only footer.
     */
    private void ShowLoadingFooter(boolean b) {
        if (!b) {
            if (theList.getFooterViewsCount() != 0)
                theList.removeFooterView(foot);
        } else {
            if (theList.getFooterViewsCount() == 0)
                theList.addFooterView(foot);
        }
    }

    /**
     * Handles push broadcasts carrying "message", "kind" and "sendid" extras. A missing kind or id
     * becomes 0, and a non-numeric one drops the whole broadcast.
     */
    private GcmBroadcastReceiver receiver = new GcmBroadcastReceiver() {

        private static final String TAG = "GcmBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();
            if (b == null)
                return;
            String message = b.getString("message");
            String _kind = b.getString("kind");
            String _id = b.getString("sendid");
            int kind;
            int him;
            try {
                kind = _kind != null ? Integer.parseInt(_kind) : 0;
                him = _id != null ? Integer.parseInt(_id) : 0;
            } catch (NumberFormatException ex) {
                return;
            }
            String name = "";

            // Linear scan by sender id; if a sender appears more than once, the last match wins,
            // and hisPos stays -1 when none matches.
            int hisPos = -1;
            for (int i = 0; i < nAdapter.getCount(); ++i) {
                if (him == nAdapter.getItem(i).senderid) {
                    name = nAdapter.getItem(i).screenname;
                    hisPos = i;
                }
            }

            // Prefix stripped from the push text. For example, sender "Ann" and message "Ann: hi"
            // give "hi"; an unmatched sender leaves the prefix as ": ".
            String coded = name + ": ";

            if (hisPos == -1 && kind == 1) { // new message but not in list I will refresh
                Refresh();
                return;
            }

            // Only kind 1 is acted on, and by this point its sender has a valid row index; other
            // kinds are ignored.
            switch (kind) {
                case 1:
                    if (message == null)
                        return;
                    String newMessage = ParseMessage(coded, message);
                    nAdapter.moveItemToTop(hisPos, newMessage);
                    break;
            }
        }
    };

    /**
     * Strips the first literal occurrence of the sender prefix, since Pattern.quote stops
     * characters such as '.' in a name from acting as regex syntax. It then URL-decodes and turns
     * four HTML entities back into characters.
     */
    private String ParseMessage(String replace, String message) {

        // the sender prefix is removed literally
        String s = message.replaceFirst(Pattern.quote(replace), "");
        // Percent signs are shielded so URL decoding only turns '+' into spaces and keeps any
        // "%xx" text literal. For example, "50%+off" becomes "50(!percent!) off" and then "50%
        // off".
        s = s.replace("%","(!percent!)");
        try {
            s = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch cannot run in practice.
            throw new AssertionError("UTF-8 is unknown");
        }
        s = s.replace("(!percent!)","%");

        // evaluate common html codes (only some)
        s = s.replace("&amp;","&");
        s = s.replace("&gt;",">");
        s = s.replace("&lt;","<");
        s = s.replace("&nbsp;"," ");

        return s;
    }

    /**
     * Listens for the GCM RECEIVE action and accepts only senders holding the C2DM SEND
     * permission.
     */
    private void RegisterReceiver() {
        if (receiverRegistered)
            return;
        getContext().registerReceiver(receiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), "com.google.android.c2dm.permission.SEND", null);
        receiverRegistered = true;
    }

    private void Init(Context context) {
        RegisterReceiver();

        setBackgroundResource(R.color.songtree_background);

        // The inflated layout holds the refresher; the list is created in code and placed inside
        // it below.
        title = FrameLayout.inflate(context, R.layout.songtree_chat, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(p);

        // pull down to refresh
        refresher = title.findViewById(R.id.refresher);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        refresher.setLayoutParams(pp);
        // The spinner starts 40dp above the top edge and comes to rest 36dp below it.
        int spinnerStart = RenderingUtils.DipToPix(-40);
        int spinnerEnd = RenderingUtils.DipToPix(36);
        refresher.setProgressViewOffset(false, spinnerStart, spinnerEnd);
        refresher.setOnRefreshListener(refreshListener);
        refresher.setProgressBackgroundColorSchemeResource(R.color.songtree_background_bright);
        refresher.setColorSchemeResources(R.color.songtree_main, R.color.songtree_accent);

        theList = new ListView(context);
        ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        theList.setLayoutParams(pl);
        theList.setOnScrollListener(onScrollListener);

        // With no divider drawable, the 3dp divider height leaves plain gaps between rows that
        // match the 3dp padding.
        theList.setDivider(null);
        int margin = RenderingUtils.DipToPix(3);
        theList.setDividerHeight(margin);
        theList.setPadding(margin, margin, margin, margin);

        foot = new TextView(context);
        foot.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int e = RenderingUtils.DipToPix(8);
        foot.setPadding(e, e, e, e);
        foot.setTextSize(16.0f);
        foot.setText("Loading...");
        foot.setGravity(Gravity.CENTER);
        // The footer is added before SetupAdapter sets the adapter, so the list starts out showing
        // "Loading...".
        theList.addFooterView(foot);

        refresher.addView(theList);

        // SetupAdapter must run here because SetRefreshing and Refresh call nAdapter without a
        // null check.
        SetupAdapter();
        noConversationsText = new TextView(getContext());
        ViewGroup.LayoutParams pa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noConversationsText.setLayoutParams(pa);
        noConversationsText.setPadding(e, e, e, e);
        noConversationsText.setTextSize(13.0f);
        noConversationsText.setText("No conversations yet");
        noConversationsText.setGravity(Gravity.CENTER);
        // Added before title, so in this FrameLayout the title layout is drawn on top of the
        // empty-state text.
        addView(noConversationsText);


        addView(title);

    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Refresh();
        }

    };

    /**
     * Without a user token, the list is emptied and every loading indicator is hidden. Otherwise
     * in-flight requests are cancelled first, so an older response cannot land on top of the new
     * one, then the list is cleared and the feed is requested again.
     */
    public void Refresh() {

        if (!SongtreeApi.HaveUserToken()) {
            QuickAlert.Toast("You must be logged in to read notifications!");
            SetRefreshing(false);
            ShowLoadingFooter(false);
            nAdapter.clear();
            return;
        }

        SetRefreshing(true);

        apiListener.CancelAllRequests();
        alreadyRequestedConversation = true;
        noMoreConversations = false;
        if (nAdapter != null)
            nAdapter.clear();
        SongtreeApi.GetMessagesFeed(SongtreeApi.GetUserToken(), apiListener);
    }

    /**
     * The list exists once a constructor has run, so this can be called any time after
     * construction.
     */
    public void SetFragment(Fragment fragment) {
        fragmentParent = fragment;
        fragmentParent.registerForContextMenu(theList);
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, and getView hands each row the new listener.
     */
    void SetMessageListener(MessagesFeedInfoView.Listener listener) {
        messageFeedViewListener = listener;
        if (nAdapter != null)
            nAdapter.notifyDataSetChanged();
    }

    void SetupAdapter() {
        ArrayList<MessagesFeedInfo> items = new ArrayList<MessagesFeedInfo>();
        nAdapter = new MessagesListAdapter(getContext(), items);
        theList.setAdapter(nAdapter);
    }


    /**
     * Each row is a MessagesFeedInfoView that is reused when the list passes one back, and every
     * bind sets the current messageFeedViewListener on it.
     */
    public class MessagesListAdapter extends ArrayAdapter<MessagesFeedInfo> {

        public MessagesListAdapter(Context context, List<MessagesFeedInfo> _items) {
            super(context, 0, _items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MessagesFeedInfoView m = (MessagesFeedInfoView) view;
            if (m == null) {
                m = new MessagesFeedInfoView(getContext());
            }
            m.SetListener(messageFeedViewListener);
            MessagesFeedInfo n = getItem(position);
            m.SetMessagesInfo(n);

            return m;
        }

        /**
         * An out-of-range index does nothing. Otherwise the item gets the new text and the date
         * "Just now", every item is copied into a temporary adapter, and the list is rebuilt with
         * that item first and the rest in their old order. For example, [A,B,C] with hisPos 2
         * becomes [C,A,B].
         */
        public void moveItemToTop(int hisPos, String newMessage) {
            if (hisPos < 0 || hisPos >= nAdapter.getCount())
                return;

            // cache all items
            MessagesListAdapter cached = new MessagesListAdapter(getContext(), new ArrayList<MessagesFeedInfo>());
            nAdapter.getItem(hisPos).message = newMessage;
            nAdapter.getItem(hisPos).date = "Just now";
            for (int i = 0; i < nAdapter.getCount(); ++i) {
                cached.add(nAdapter.getItem(i));
            }

            // re-create ordered list
            nAdapter.clear();
            nAdapter.add(cached.getItem(hisPos));
            for (int i = 0; i < cached.getCount(); ++i) {
                if (i != hisPos)
                    nAdapter.add(cached.getItem(i));
            }

        }
    }

    /**
     * Registers the receiver again, since an earlier detach may have unregistered it, and reloads
     * the feed on each attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RegisterReceiver();

        Refresh();
    }

    /**
     * Reads the friend name and sender id from the long-pressed row view and offers "Delete this
     * chat". On confirmation, %%WHO%% in the confirm_delete_chat string is replaced by the name,
     * DeleteChat is called, and the list refreshes when the deletion callback arrives.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final String selectedWord = ((MessagesFeedInfoView) info.targetView).getFriendName();
        final long selectedWordId  = ((MessagesFeedInfoView) info.targetView).getSenderId();

        menu.add("Delete this chat").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String question = getResources().getString(R.string.confirm_delete_chat);
                String confirmation = question.replace("%%WHO%%", selectedWord);
                new AlertDialog.Builder(getContext())
                        .setMessage(confirmation)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                SongtreeApi.DeleteChat(SongtreeApi.GetUserToken(), selectedWordId, new SongtreeApi.RequestListener() {

                                    @Override
                                    void OnMessageDeleted(long newid) {
                                        Refresh();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

                return true;
            }
        });

    }

    /**
     * Cancelling stops feed callbacks from reaching a detached view; clearing the flag lets the
     * next attach register the receiver again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        apiListener.CancelAllRequests();
        if (receiverRegistered) {
            getContext().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }
}
