/*
 * Shows a paged, filterable list of songs in a vertical layout: a header row with a filter
 * spinner, a tappable filter bar, and a pull-to-refresh ListView whose footers are a loading label
 * and an empty-list message. ShowList stores sort, filter, filter value and type in the shared
 * params object, picks which header parts are visible, syncs the spinner and calls
 * ClearAndRepopulateList, which resets paging and asks SongtreeApi.GetSongsList for the first
 * page. Every page comes back through apiRequestListener, which appends songs, advances
 * params.pagingStart and detects the last page, while the scroll listener asks for the next page
 * near the end of the list. The flags alreadyRequestedMoreSongs and noMoreSongs gate that paging;
 * detaching cancels requests and remembers one in flight, and attaching either reloads once
 * refreshCounter has expired or resumes that request. Play taps on rows go to the AudioPlayer and
 * are then forwarded to an external item listener.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.common.Tristate;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The view is its own listener for the tab bar, the swipe-to-refresh gesture, each row's settings
 * view and each row's actions, so all of these feed back into the same params and reload path.
 */
public class SongListView extends LinearLayout implements
        SimpleTabBar.Listener<SongSort>,
        SwipeRefreshLayout.OnRefreshListener,
        SongSettingsView.Listener,
        SongListItem.SongListItemListener
{
    /**
     * Spinner positions are mapped to these constants by ordinal, both when a selection is read in
     * onItemSelected and when one is set in UpdateFilterSpinner, so the declaration order must
     * line up with the entries of the spinner's string array.
     */
    enum FilterSpinnerItems {
        Latest,
        Featured,
        Popular,
        Bookmarks,
        Likes,
        Following,
        WantInst
    }

    /**
     * Any change made through a row's settings view reloads the whole list from the first page,
     * whatever the action was.
     */
    @Override
    public void OnSongSettingsChanged(SongSettingsView editView, SongSettingsView.Action action) {
        ClearAndRepopulateList();
    }

    /**
     * PLAY toggles playback: it pauses if this song is the one playing, otherwise it starts the
     * player on the whole list at the song's index. Every action is then forwarded to the external
     * listener, except a PLAY that arrives with no player set, which returns before forwarding.
     */
    @Override
    public void OnSongItemAction(SongListItem item, SongListItem.Action action) {
        switch(action)
        {
            case PLAY: {
                SongInfo info = item.GetSongInfo();
                // Without a player nothing can play, and the early return also skips the
                // forwarding below.
                if (player == null)
                    return;
                if(player.IsPlaying(info))
                    player.Pause();
                else
                if(player.Play(GetSongList(), item.GetSongInfo().positionInSongList))
                    item.SetPlayButtonState(Tristate.State.Waiting);
                break;
            }
        }
        if(externalItemsListener != null)
            externalItemsListener.OnSongItemAction(item, action);
    }

    @Override
    public boolean IsSongItemPlaying(SongListItem item) {
        // The playing state comes only from the external listener; with none set, every row
        // reports not playing.
        return externalItemsListener != null && externalItemsListener.IsSongItemPlaying(item);
    }

    /**
     * Receives taps on the filter bar together with the filter and song type currently in effect.
     */
    public interface Listener {
        public abstract void OnSongListFilterBarClicked(SongListView listView, SongFilter filter, SongType type);
    }

    /**
     * The filter is stored before Init, so the spinner selection made during setup already
     * reflects it; no songs are requested until ShowList or an attach-time refresh runs.
     */
    public SongListView(Context context, SongFilter filter) {
        super(context);
        params.filter = filter;
        Init();
    }

    public SongListView(Context context) {
        super(context);
        Init();
    }

    public SongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public SongListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * Returns the live params object rather than a copy, so the caller sees later changes such as
     * paging progress.
     */
    public SongtreeApi.SongListParams GetSongListState()
    {
        return params;
    }

    /**
     * Swaps in a new params object without reloading or resyncing the spinner; the next request or
     * reload uses it as given.
     */
    public void SetSongListState(SongtreeApi.SongListParams p)
    {
        params = p;
    }

    public void ShowListBookmarked() {
        ShowList(SongSort.Date, SongFilter.Bookmarked, "", SongType.All);
    }

    public void ShowListLiked() {
        ShowList(SongSort.Date, SongFilter.Liked, "", SongType.All);
    }

    public void ShowListByInstrument(String instrument, boolean onlyOverdubbable) {
        // onlyOverdubbable selects Loops, otherwise only Normal songs are listed; the genre
        // variant below follows the same rule.
        ShowList(SongSort.Date, SongFilter.Instrument, instrument, onlyOverdubbable ? SongType.Loops : SongType.Normal);
    }

    public void ShowListByGenre(String genre, boolean onlyOverdubbable) {
        ShowList(SongSort.Date, SongFilter.Genre, genre, onlyOverdubbable ? SongType.Loops : SongType.Normal);
    }

    /**
     * The artist id travels as its decimal string in the filter value, as does the artist filter
     * on the next line.
     */
    public void ShowRepostsByArtist(int artistID) { ShowList(SongSort.Date, SongFilter.Reposts, Integer.toString(artistID), SongType.All); }
    public void ShowListByArtist(int artistID) {
        ShowList(SongSort.Date, SongFilter.Artist, Integer.toString(artistID), SongType.All);
    }

    public void ShowListUnfiltered(SongSort sort) {
        ShowList(sort, SongFilter.None, "", SongType.All);
    }

    /**
     * For the user's own songs the filter value is the current user token.
     */
    public void ShowListMySongs() { ShowList(SongSort.Date, SongFilter.MySongs, SongtreeApi.GetUserToken(), SongType.All);}

    protected LinearLayout header;

    /**
     * Counts only the songs held by the array adapter, not the ListView's footer views, and treats
     * a missing adapter as empty.
     */
    public boolean IsEmpty() {
        return adapter == null || adapter.getCount() == 0;
    }

    public SongFilter GetFilterType() {
        return params.filter;
    }

    public String GetFilterValue() {
        return params.filterValue;
    }

    public ListView GetListView() {
        return theList;
    }

    /**
     * Restarts the list from page zero. Outstanding requests on the shared listener are cancelled
     * first, and alreadyRequestedMoreSongs is set so the scroll listener cannot start a parallel
     * page request while the first page loads. That flag is only cleared when a non-null page
     * arrives. Resetting refreshCounter postpones the next attach-time reload.
     */
    private void ClearAndRepopulateList()
    {
        refreshCounter.Reset();
        listRefreshContainer.setRefreshing(true);

        apiRequestListener.CancelAllRequests();

        params.pagingStart = 0;
        alreadyRequestedMoreSongs = true;
        noMoreSongs = false;
        ShowEmptyListMessage(false);
        ShowLoadingFooter(true);
        ClearSongList();
        SongtreeApi.GetSongsList(params, apiRequestListener);
    }

    // The tab bars are not shown in this view.
    private void SetupTabs() {
    }

    private void ShowTabs(boolean show) {
    }

    private void SetupFavoriteTabs() {
    }

    private void ShowFavoriteTabs(boolean show) {
    }

    /**
     * Counts automatic reloads of an empty unfiltered list. Only the filtered cases below set it
     * back to zero; a non-empty result leaves it as it is.
     */
    private int retryCount = 0;

    /**
     * Toggles the empty-list footer. When shown, it hides the loading footer and chooses a message
     * from the active filter.
     */
    private void ShowEmptyListMessage(boolean show) {
        noSongsView.setVisibility(show ? View.VISIBLE : View.GONE);

        if(show)
            ShowLoadingFooter(false);

        String msg;
        if (show) {
            switch (params.filter) {
                case Instrument:
                    msg = "Sorry, no songs played with this instrument!";
                    retryCount = 0;
                    break;
                case Genre:
                    msg = "Sorry, no songs belonging to this genre yet!";
                    retryCount = 0;
                    break;
                case MySongs:
                    msg = "You haven't uploaded any song or overdub yet...";
                    retryCount = 0;
                    break;
                case Following:
                    msg = "Sorry, no songs from the artists you are following!";
                    retryCount = 0;
                    break;
                case Bookmarked:
                    msg = "You didn't bookmark any song yet...";
                    retryCount = 0;
                    break;
                case Liked:
                    msg = "You didn't like any song yet...";
                    retryCount = 0;
                    break;
                case Artist:
                    msg = "No songs from this artist yet...";
                    retryCount = 0;
                    break;
                case Reposts:
                    msg = getContext().getString(R.string.no_reposts);
                    retryCount = 0;
                    break;
                case LookingForInstrument:
                case CoverArtist:
                    msg = "No songs!";
                    retryCount = 0;
                    break;
                default:
                    // An unfiltered list should never be empty: retry a few times before giving up
                    if (retryCount++ >= 3) {
                        msg = "Please check your connection and tap here to retry";
                    } else {
                        // This reload calls ShowEmptyListMessage(false), which hides the footer
                        // again and shows the loading footer. The "Refreshing" text is therefore
                        // set on a hidden view, and the user sees the loading label instead.
                        ClearAndRepopulateList();
                        msg = "Refreshing";
                    }
                    break;
            }
            noSongsView.setText(msg);
        }
    }

    /**
     * Binds SongInfo rows to SongListItem views, reusing the recycled view when one is passed in.
     */
    public class SongListItemAdapter extends ArrayAdapter<SongInfo> {
        public SongListItemAdapter(Context context, List<SongInfo> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SongListItem itemView = (SongListItem) convertView;
            if (null == itemView)
                itemView = new SongListItem(parent.getContext());

            SongInfo song = getItem(position);
            // Stores the row index on the shared SongInfo each time the row is bound; playback and
            // songInfoUpdated rely on it.
            song.positionInSongList = position;

            itemView.SetListener(SongListView.this);
            itemView.GetSettingsView().SetListener(SongListView.this);
            itemView.SetSongInfo(song);
            itemView.SetPlayer(player);
            // Settings are shown only with a user token, and then either on the user's own songs
            // or when community user info is loaded and the service status is positive.
            itemView.ShowSongSettings((SongtreeApi.HaveUserToken() &&
                    (params.filter == SongFilter.MySongs || (SongtreeCommunityFragment.lastUserInfo != null && SongtreeApi.GetSongtreeStatus() > 0))));
            return itemView;
        }
    }

    /**
     * songList is the same ArrayList the adapter was built on, so clearing it in place and
     * notifying is enough to empty the ListView.
     */
    public void ClearSongList() {
        songList.clear();
        adapter.notifyDataSetChanged();
    }

    private TextView noSongsView;
    private boolean noMoreSongs = false;
    private ListView theList = null;
    private TextView filterBar = null;

    private SwipeRefreshLayout listRefreshContainer = null;
    /**
     * Reset on every full reload. onAttachedToWindow reloads the list once IsExpired reports true.
     */
    private TimeHelper.TimeCounter refreshCounter = new TimeHelper.TimeCounter(60);

    private SongListItemAdapter adapter = null;
    private ArrayList<SongInfo> songList = null;

    /**
     * Sort, filter, filter value, type, paging start and avatar size for every list request. It is
     * also handed out and replaced through GetSongListState and SetSongListState.
     */
    SongtreeApi.SongListParams params = new SongtreeApi.SongListParams();

    Spinner filterSpinner;

    TextView lookingForInstrumentLabel;

    /**
     * True only while onItemSelected runs, so that UpdateFilterSpinner, reached through ShowList
     * from that callback, does not set the spinner again.
     */
    boolean insideSpinnerCallback = false;
    /**
     * Position that UpdateFilterSpinner set itself, so that the selection event it causes is
     * ignored once; -1 means none is pending.
     */
    int spinnerSkipSelection = -1;

    SimpleTabBar.Listener<SongFilter> favoriteTabsListener = new SimpleTabBar.Listener<SongFilter>() {
        public void OnTabSelected(SongFilter filter) {
                ShowList(SongSort.Date, filter, "", SongType.All);
        }
    };

    /**
     * Registered on attach and removed on detach. It replaces every entry with the same id by the
     * updated object, keeps the old row index, then refreshes the rows.
     */
    SongtreeCommunityFragment.SongInfoDelegate delegate = new SongtreeCommunityFragment.SongInfoDelegate()
    {
        @Override
        public void songInfoUpdated(SongInfo info)
        {
            for (int i = 0; i < songList.size(); ++i)
            {
                if (songList.get(i).id == info.id )
                {
                    info.positionInSongList = songList.get(i).positionInSongList;
                    songList.set(i, info);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private AudioPlayer player = null;

    private Listener listener;

    private SongListItem.SongListItemListener externalItemsListener = null;

    TextView foot = null;
    /**
     * Loads the next page while the user scrolls. onScroll also fires when nothing is scrolling,
     * so the scrolling flag limits requests to a non-idle scroll state.
     */
    private AbsListView.OnScrollListener onScrollListener =
            new AbsListView.OnScrollListener() {
                private boolean scrolling = false;
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(!scrolling || listDisabled)
                        return;
                    // Example: totalItemCount 40, firstVisibleItem 30 and visibleItemCount 6 leave
                    // 4 rows below the screen, fewer than 5, so a request starts unless one is
                    // already pending or the last page was reached.
                    final int preload = 5;
                    if(totalItemCount-(firstVisibleItem+visibleItemCount)<preload && !alreadyRequestedMoreSongs && !noMoreSongs)
                    {
                        alreadyRequestedMoreSongs = true;
                        // pagingStart was advanced by the previous response, so this asks for the
                        // page after the songs already shown.
                        SongtreeApi.GetSongsList(params, apiRequestListener);
                    }
                }
            };

    /**
     * The external listener gets every row action after this view handles it, and answers
     * IsSongItemPlaying.
     */
    public void SetItemsListener(SongListItem.SongListItemListener listener) {
        externalItemsListener = listener;
    }

    /**
     * Views are added in header, filter bar, list order, which is their top-to-bottom order. The
     * no-songs view is set up after the list because it becomes one of the list's footers.
     */
    private void Init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.songtree_background));

        SetupHeader();
        SetupFilterBar();
        SetupList();
        SetupNoSongsView();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels;
        // The avatar size sent with requests is half the display width in pixels; for example, a
        // 1080-pixel-wide display gives 540.
        params.setAvatarSize(width/2);
    }

    protected boolean listDisabled = false;

    /**
     * While disabled, scroll paging stops and OnSongListReceived drops any response, so a page
     * arriving then neither appears nor clears alreadyRequestedMoreSongs. The swipe gesture is
     * turned off to match.
     */
    public void SetListDisabled(boolean disable) {
        listDisabled = disable;
        if (disable) {
            noSongsView.setVisibility(View.GONE);
            ShowLoadingFooter(false);
        }

        listRefreshContainer.setEnabled(!listDisabled);
    }


    /**
     * Builds the filter bar text. For loops, "Loops f" plus "iltered by genre: " gives "Loops
     * filtered by genre: ", otherwise "F" gives "Filtered by genre: ". Filters other than None,
     * Instrument, Genre and LookingForInstrument log an error and show a placeholder.
     */
    private void ShowFilterBar(boolean show) {
        filterBar.setVisibility(show ? VISIBLE : GONE);

        if (!show)
            return;

        String msg;
        String modeStr;
        if(params.type == SongType.Loops)
            modeStr = "Loops f";
        else
            modeStr = "F";

        switch(params.filter) {
            case None: {
                msg = "Show all songs";
                break;
            }

            case Instrument: {
                msg = modeStr+"iltered by instrument: " + params.filterValue;
                break;
            }

            case Genre: {
                msg = modeStr+"iltered by genre: " + params.filterValue;
                break;
            }

            case LookingForInstrument:
                msg = "Looking for: " + params.filterValue;
                break;

            default:
                Log.e("Filter bar", "Unsupported filter type");
                msg = "Unsupported filter";
                break;
        }
        filterBar.setText(msg);
    }

    /**
     * foot is the "Loading..." footer; hiding it is how the end of the data is shown.
     */
    private void ShowLoadingFooter(boolean show) {
        foot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Inside this method the local params is the layout params, so the click handler reaches the
     * song list params through SongListView.this. The bar starts hidden.
     */
    private void SetupFilterBar() {
        filterBar = new TextView(getContext());
        filterBar.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        filterBar.setLayoutParams(params);

        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnSongListFilterBarClicked(SongListView.this, SongListView.this.params.filter, SongListView.this.params.type);
            }
        });

        int dip = RenderingUtils.DipToPix(5);
        filterBar.setPadding(dip, dip, dip, dip);
        filterBar.setBackgroundColor(getResources().getColor(R.color.songtree_main));
        addView(filterBar);
        ShowFilterBar(false);
    }

    /**
     * A 45dp header row holding the filter spinner. UpdateFilterSpinner at the end needs the
     * spinner to exist, so it runs last.
     */
    private void SetupHeader() {
        int headerHeight = RenderingUtils.DipToPix(45);
        header = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        header.setLayoutParams(params);

        addView(header);

        SetupTabs();
        SetupFavoriteTabs();

        filterSpinner = new Spinner(getContext());

        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        spinnerParams.gravity = Gravity.CENTER;
        filterSpinner.setLayoutParams(spinnerParams);

        filterSpinner.setBackground(getResources().getDrawable(R.drawable.filter_spinner_background));
        filterSpinner.setPopupBackgroundResource(R.color.songtree_background_bright);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),
                R.layout.filter_spinner_item, getContext().getResources().getStringArray(R.array.filter_spinner_choices));
        filterSpinner.setAdapter(adapter);
        header.addView(filterSpinner);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set for the whole callback so that ShowList, reached through the cases below,
                // leaves the spinner alone.
                insideSpinnerCallback = true;
                // Selections made programmatically by UpdateFilterSpinner are ignored once
                if (spinnerSkipSelection == position) {
                    spinnerSkipSelection = -1;
                } else {
                    spinnerSkipSelection = -1;
                    ShowFilterBar(false);

                    // The position indexes the enum directly. WantInst only opens the instrument
                    // dialog, so nothing reloads until an instrument is picked. Without a login,
                    // Bookmarks, Likes and Following only show a toast and leave params and the
                    // list as they were.
                    switch (FilterSpinnerItems.values()[position]) {
                        case Latest:
                            ShowListUnfiltered(SongSort.Date);
                            break;
                        case Featured:
                            ShowListUnfiltered(SongSort.Rank);
                            break;
                        case Popular:
                            ShowListUnfiltered(SongSort.Rating);
                            break;
                        case WantInst:
                            ShowWantInstSelection();
                            break;
                        case Bookmarks:
                            ShowListBookmarked();
                            break;
                        case Likes:
                            ShowListLiked();
                            break;
                        case Following:
                            ShowList(SongSort.Date, SongFilter.Following, "", SongType.All);
                            break;
                    }
                }
                insideSpinnerCallback = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        UpdateFilterSpinner();
    }

    /**
     * The adapter is built on songList itself, so ClearSongList and AddToSongList change the list
     * in place and only need to notify.
     */
    private void InitSongList() {
        songList = new ArrayList<SongInfo>();
        adapter = new SongListItemAdapter(getContext(), songList);
        theList.setAdapter(adapter);
    }

    private void AddToSongList(List<SongInfo> list) {
        songList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * A zero height with weight 1 makes the refresh container take all the vertical space left
     * under the header and filter bar.
     */
    private void SetupList() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;

        listRefreshContainer = new SwipeRefreshLayout(getContext());
        listRefreshContainer.setLayoutParams(params);

        int milesOfRoom = RenderingUtils.DipToPix(-40);
        int extraMiles = RenderingUtils.DipToPix(36);
        // The refresh spinner starts 40dp above the top edge and comes to rest 36dp down.
        listRefreshContainer.setProgressViewOffset(false, milesOfRoom, extraMiles);
        listRefreshContainer.setOnRefreshListener(this);
        listRefreshContainer.setProgressBackgroundColorSchemeResource(R.color.songtree_background);
        listRefreshContainer.setColorSchemeResources(R.color.songtree_main, R.color.songtree_accent);
        addView(listRefreshContainer);

        theList = new ListView(getContext());
        ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        theList.setLayoutParams(listParams);
        theList.setOnScrollListener(onScrollListener);

        theList.setDivider(null);
        int hostMargin = RenderingUtils.DipToPix(4);
        int padding = RenderingUtils.DipToPix(4);
        theList.setDividerHeight(padding);
        theList.setPadding(hostMargin, padding, hostMargin, padding);
        theList.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        // The loading label is the first footer, so it sits directly under the last song and above
        // the no-songs footer added later.
        foot = new TextView(getContext());
        foot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        foot.setPadding(RenderingUtils.DipToPix(8), RenderingUtils.DipToPix(8), RenderingUtils.DipToPix(8), RenderingUtils.DipToPix(8));
        foot.setTextSize(16);

        if (listDisabled)
            ;
        else
            foot.setText("Loading...");

        foot.setGravity(Gravity.CENTER);
        theList.addFooterView(foot);
        InitSongList();

        listRefreshContainer.addView(theList);
    }

    /**
     * The empty-list message is a second footer with tall padding, 18dp at the sides and 108dp
     * above and below. It starts hidden, and a tap on it reloads the list.
     */
    private void SetupNoSongsView() {
        AbsListView.LayoutParams noSongsViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        noSongsView = new TextView(getContext());
        int padding = RenderingUtils.DipToPix(18);
        noSongsView.setPadding(padding, padding * 6, padding, padding * 6);
        noSongsView.setLayoutParams(noSongsViewParams);
        noSongsView.setGravity(Gravity.CENTER);
        noSongsView.setTextColor(getResources().getColor(R.color.songtree_text));

        noSongsView.setTextSize(16);
        noSongsView.setText("No songs!");
        theList.addFooterView(noSongsView);
        noSongsView.setVisibility(GONE);
        noSongsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongListView.this.ClearAndRepopulateList();
            }
        });
    }

    /**
     * With withFullListOption, only instruments with positive priority are listed, followed by a
     * blank row and a "show full list" row; without it, every instrument is listed.
     */
    void ShowInstrumentsSelection(final ArrayList<SongtreeApi.InstrumentInfo> instruments, final boolean withFullListOption) {
        if (instruments == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle(R.string.select_instrument);
        int count = 0;

        ArrayList<CharSequence> vec = new ArrayList<>();
        for (int i = 0; i < instruments.size(); ++i) {
            if (!withFullListOption || instruments.get(i).priority > 0) {
                vec.add(instruments.get(i).name);
                count += 1;
            }
        }

        // Names are ordered by String.compareTo, which is case-sensitive, so uppercase names come
        // before lowercase ones.
        Collections.sort(vec, new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence first, CharSequence second) {
                return first.toString().compareTo(second.toString());
            }
        });

        if (withFullListOption) {
            vec.add("");
            count += 1;
            vec.add(getResources().getString(R.string.show_full_list));
        }
        // Index of the "show full list" entry, after the empty separator
        final int iFullListOption = count;
        final CharSequence[] cs = vec.toArray(new CharSequence[vec.size()]);

        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Picking the last row reopens the dialog with every instrument and no extra rows.
                // The blank row is ignored, and any other row filters by the chosen name taken
                // from the sorted array.
                if (withFullListOption && iFullListOption == item) {
                    dialog.dismiss();
                    ShowInstrumentsSelection(instruments, false);
                    return;
                }
                if (withFullListOption && iFullListOption - 1 == item)
                    return;
                ShowList(SongSort.Date, SongFilter.LookingForInstrument, cs[item].toString(), SongType.All);
            }
        });
        builder.show();
    }

    /**
     * A failed fetch shows nothing. On success, the dialog is built on the main thread through the
     * main looper, whatever thread delivers the callback.
     */
    public void ShowWantInstSelection() {
        SongtreeApi.GetInstrumentList(new SongtreeApi.RequestListener() {
            @Override
            void OnInstrumentsListReceived(final ArrayList<SongtreeApi.InstrumentInfo> instruments, boolean fail, boolean fromCache) {
                if (fail)
                    return;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ShowInstrumentsSelection(instruments, true);
                    }
                });
            }
        }, false, false);
    }

    /**
     * Applies a new query. Favourite filters need a login and otherwise return with a toast before
     * params change. Then params are set, the header parts are shown for the filter's group, the
     * spinner is resynced and the list is reloaded from page zero.
     */
    public void ShowList(SongSort sort, SongFilter filter, String filterValue, SongType type) {
        boolean showFavoriteTabs = false;
        boolean showGenreInstrumentFilter = false;
        boolean showUserSongsFilter = false;

        if( filter == SongFilter.Bookmarked ||
            filter == SongFilter.Liked ||
            filter == SongFilter.Following )
        {
            showFavoriteTabs = true;
        }

        if( filter == SongFilter.Genre ||
            filter == SongFilter.Instrument ) {
            showGenreInstrumentFilter = true;
        }

        if( filter == SongFilter.MySongs ||
            filter == SongFilter.Artist ||
            filter == SongFilter.Reposts) {
            showUserSongsFilter = true;
        }

        if(showFavoriteTabs && !SongtreeApi.HaveUserToken())
        {
            Toast.makeText(getContext(), "Log-in to show your favourite songs", Toast.LENGTH_SHORT ).show();
            return;
        }

        params.sort = sort;
        params.filter = filter;
        params.filterValue = filterValue;
        params.type = type;

        // The branches are tested in order. A cover-artist list hides the header and filter bar
        // entirely, and a genre or instrument list, for example, hides the header but shows
        // "Filtered by genre: ..." in the filter bar.
        if( filter == SongFilter.CoverArtist )
        {
            header.setVisibility(GONE);
            ShowFilterBar(false);
            ShowFavoriteTabs(false);
            ShowTabs(false);
        }
        else
        if(filter == SongFilter.LookingForInstrument)
        {
            header.setVisibility(VISIBLE);
            ShowFilterBar(true);
        }
        else
        if(showFavoriteTabs)
        {
            header.setVisibility(VISIBLE);
            ShowFavoriteTabs(true);
            ShowTabs(false);
            ShowFilterBar(false);
        }
        else
        if(showGenreInstrumentFilter)
        {
            header.setVisibility(GONE);
            ShowFilterBar(true);
            ShowFavoriteTabs(false);
            ShowTabs(false);
        }
        else
        if(showUserSongsFilter)
        {
            header.setVisibility(GONE);
            ShowFilterBar(false);
            ShowFavoriteTabs(false);
            ShowTabs(false);
        }
        else
        {
            header.setVisibility(VISIBLE);
            ShowTabs(true);
            ShowFavoriteTabs(false);
            ShowFilterBar(false);
        }

        UpdateFilterSpinner();
        ClearAndRepopulateList();
    }

    /**
     * alreadyRequestedMoreSongs is true while a page request is outstanding. resumeRequestOnAttach
     * records that such a request was cut off by a detach.
     */
    private boolean alreadyRequestedMoreSongs = false;
    private boolean resumeRequestOnAttach = false;

    /**
     * One listener carries every list request, so CancelAllRequests in ClearAndRepopulateList and
     * onDetachedFromWindow covers them all. Here the params argument shadows the field, which is
     * why the field is reached through SongListView.this.
     */
    private SongtreeApi.RequestListener apiRequestListener = new SongtreeApi.RequestListener() {
        void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams params, int pagingOffset) {
            if(listDisabled)
                return;

            listRefreshContainer.setRefreshing(false);

            // A null list only stops the refresh spinner and rechecks the empty state; the paging
            // flags and pagingStart stay as they were.
            if(songs==null) {
            } else {
                // Uses the response's own params. Example: a page size of 20 with 12 songs
                // returned marks the last page, hides the loading footer and advances pagingStart
                // by 12; an offset of 0 also ends paging.
                if(pagingOffset == 0 || pagingOffset<params.pageSize)
                {
                    noMoreSongs = true;
                    ShowLoadingFooter(false);
                }
                AddToSongList(songs);
                alreadyRequestedMoreSongs = false;
                SongListView.this.params.pagingStart += pagingOffset;
            }
            // Runs after every response, so an empty unfiltered result can start the automatic
            // retries in ShowEmptyListMessage.
            ShowEmptyListMessage(IsEmpty());
        }
    };

    private SongInfo GetSongAt(int idx) {
        if(songList ==null || idx<0 || idx>= songList.size())
            return null;

        return songList.get(idx);
    }

    private ArrayList<SongInfo> GetSongList() {
        return songList;
    }

    /**
     * Notifying makes visible rows rebind, and getView hands each one the new player.
     */
    public void SetPlayer(AudioPlayer player) {
        this.player = player;

        if ( adapter != null )
            adapter.notifyDataSetChanged();
    }

    public void SetListener(SongListView.Listener listener) {
        this.listener = listener;
    }

    /**
     * An expired refreshCounter forces a full reload. Otherwise a page request cut off at detach
     * is sent again with the unchanged pagingStart. The resume flag is cleared either way, and the
     * update delegate is registered only while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if ( refreshCounter.IsExpired() ) {
           Log.i("", "SONG LIST REFRESH - refresh!");
           ClearAndRepopulateList();
        } else if (resumeRequestOnAttach) {
           SongtreeApi.GetSongsList(params, apiRequestListener);
        }
        resumeRequestOnAttach = false;

        SongtreeCommunityFragment.onSongInfoUpdated.add( delegate );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending flag must be read before the cancel. It stays true afterwards, so scroll
        // paging remains blocked until the request resent on attach, or a reload, answers.
        resumeRequestOnAttach = alreadyRequestedMoreSongs;
        apiRequestListener.CancelAllRequests();

        SongtreeCommunityFragment.onSongInfoUpdated.remove( delegate );
    }

    @Override
    public void onRefresh() {
        ClearAndRepopulateList();
    }

    /**
     * Only shows or hides the refresh indicator; it does not request songs.
     */
    public void setRefreshing( boolean refresh ) { listRefreshContainer.setRefreshing(refresh); }

    @Override
    public void OnTabSelected(SongSort sort) {
        ShowListUnfiltered(sort);
    }

    /**
     * Chooses the spinner entry for the current params, Featured by default, and filters without
     * their own entry map to Following. Example: filter None with sort Rating gives Popular,
     * ordinal 2. Skip is set to 2 before setSelection, so the callback that follows ignores it and
     * does not reload again.
     */
    void UpdateFilterSpinner() {
        FilterSpinnerItems item = FilterSpinnerItems.Featured;
        switch(params.filter)
        {
            case LookingForInstrument:
                item = FilterSpinnerItems.WantInst;
                break;

            case Bookmarked:
                item = FilterSpinnerItems.Bookmarks;
                break;

            case Liked:
                item = FilterSpinnerItems.Likes;
                break;

            case Instrument:
            case Genre:
            case Following:
            case Artist:
            case MySongs:
            case Reposts:
            case CoverArtist:
                item = FilterSpinnerItems.Following;
                break;

            case None:
                switch (params.sort) {
                    case Rank:
                        item = FilterSpinnerItems.Featured;
                        break;

                    case Date:
                        item = FilterSpinnerItems.Latest;
                        break;

                    case Rating:
                    case PlayCount:
                        item = FilterSpinnerItems.Popular;
                        break;
                }
                break;
        }

        // From inside the spinner's own callback no selection is set, so a reload started by a
        // user pick cannot queue another selection event.
        if(!insideSpinnerCallback) {
            spinnerSkipSelection = item.ordinal();
            filterSpinner.setSelection(spinnerSkipSelection);
        }
    }
}
