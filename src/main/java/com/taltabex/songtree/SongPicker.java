/*
 * A full-screen pager of SongDetailView pages, with a SongFilterView laid over it in the same
 * frame. Choosing a filter hides the overlay and loads the first page of songs from SongtreeApi.
 * Each selected page plays its song, and getting within five pages of the end fetches the next
 * batch. Two flags shared between the page listener and the request callback keep at most one list
 * request in flight and stop requests once the end of the list is reached.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.List;

public class SongPicker extends FrameLayout implements SongFilterView.Listener {

    /**
     * Pages are keyed by their SongInfo; the views for them are kept in mBindedViews by position,
     * and views of destroyed pages are reused from mDiscardedViews.
     */
    private class SongDetailsPageAdapter extends PagerAdapter{

        Context ctx;

        public SongDetailsPageAdapter(Context ctx){
            this.ctx = ctx;
        }

        /**
         * Detail views taken off the pager, kept for reuse by instantiateItem.
         */
        private final List<SongDetailView> mDiscardedViews = new ArrayList<SongDetailView>();
        /**
         * The detail view currently bound to each pager position.
         */
        private final SparseArray<SongDetailView> mBindedViews = new SparseArray<SongDetailView>();
        private final ArrayList<SongInfo> mItems = new ArrayList<>();

        public SongInfo GetItem(int position){
            return mItems.get(position);
        }

        public void addAll(List<SongInfo> list){
            mItems.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Unlike addAll, this does not notify the pager of the change.
         */
        public void add(SongInfo sInfo) {
            mItems.add(sInfo);
        }

        public void clear(){
            mItems.clear();
            notifyDataSetChanged();
        }

        public SongInfo remove(int index){
            SongInfo result = mItems.remove(index);
            notifyDataSetChanged();
            return result;
        }

        /**
         * Each bound view, reused or new, gets the picker's current player and listener before its
         * song, so a reused view loses its previous bindings.
         */
        public void initView(SongDetailView detail, SongInfo sInfo, int position) {
            detail.SetPlayer(player);
            detail.SetListener(detailListener);
            detail.SetSongInfo(sInfo);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SongDetailView detail = null;

            // A new view is created only when there is none to reuse.
            if (mDiscardedViews.isEmpty()) {
                detail = new SongDetailView(ctx);
                detail.Init(true);
            } else {
                detail = mDiscardedViews.remove(0);
            }

            SongInfo sInfo = mItems.get(position);
            initView(detail, sInfo, position);

            mBindedViews.append(position, detail);
            container.addView(detail, 0);

            // The SongInfo, not the view, is returned as the page key; isViewFromObject maps it
            // back to its view.
            return sInfo;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Finds the key's position in the list, then the view bound there; a key that is no
            // longer listed gives index -1 and matches no view.
            return view == mBindedViews.get(mItems.indexOf(object));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            SongInfo item = (SongInfo) obj;
            // A missing item returns -2, which the pager library treats as POSITION_NONE, so that
            // page is destroyed and rebuilt after notifyDataSetChanged.
            if (mItems.contains(item)) {
                return mItems.indexOf(item);
            } else {
                // item no longer present
                return -2;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position; if nothing is bound there, nothing is removed.
            SongDetailView view = mBindedViews.get(position);
            if (view != null) {
                mDiscardedViews.add(view);
                mBindedViews.remove(position);
                container.removeView(view);
            }
        }
    }

    private AudioPlayer player = null;
    private SongDetailView.Listener detailListener = null;
    /**
     * Shared by every request; Populate resets it and each reply advances pagingStart.
     */
    private SongtreeApi.SongListParams params = new SongtreeApi.SongListParams();
    /**
     * True while a list request is pending, so only one request is in flight at a time.
     */
    private boolean alreadyRequestedMoreSongs = false;
    /**
     * Set once a reply returns fewer songs than a page; after that, no more requests are made
     * until the next Populate.
     */
    private boolean noMoreSongs = false;

    private ViewPager picker = null;
    private SongFilterView filter = null;

    private SongDetailsPageAdapter adapter;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d("", "PAGER - on page selected: " + position);

            if (player != null) {
                // Selecting a page plays its song right away.
                player.Play(adapter.GetItem(position));
            }

            // Loads more when the selected page is among the last five, e.g. with 20 songs,
            // selecting position 15 or later triggers a request.
            if(position >= adapter.getCount() - 5) {
                RequestMoreSongs();
            }
        }
    };

    SongtreeApi.RequestListener apiRequestListener;


    public void SetPlayer(AudioPlayer player) {
        this.player = player;
    }

    public void SetSongDetailListener(SongDetailView.Listener listener) {
        detailListener = listener;
    }

    /**
     * Starts a new date-sorted listing for the chosen filter: pending requests are cancelled and
     * the pages cleared before the first request goes out.
     */
    private void Populate(SongFilter filterType, String value, boolean genre){
        params.sort = SongSort.Date;
        params.filter = filterType;
        params.filterValue = value;
        params.avatarSize = RenderingUtils.DipToPix(350);

        params.pageSize = 20;
        params.pagingStart = 0;

        apiRequestListener.CancelAllRequests();
        adapter.clear();

        noMoreSongs = false;
        // Set before the request so page selections during the load do not send a second request.
        alreadyRequestedMoreSongs = true;
        SongtreeApi.GetSongsList(params, apiRequestListener);
    }

    public SongPicker(Context context) {
        super(context);

        picker = new ViewPager(getContext());
        picker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter = new SongDetailsPageAdapter(getContext());
        picker.setAdapter(adapter);
        picker.addOnPageChangeListener(pageChangeListener);
        addView(picker);

        filter = new SongFilterView(getContext());
        filter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        filter.SetFilterType(SongFilter.Genre, false);
        filter.SetListener(this);
        addView(filter);

        apiRequestListener = new SongtreeApi.RequestListener() {
            @Override
            void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams initialParams, int total) {
                Log.i("", "PAGER - got new songs");

                // A null list means the request failed; the flag is cleared so a later page change
                // can retry.
                if(songs == null){
                    QuickAlert.ShortToast("Error getting song list");
                    alreadyRequestedMoreSongs = false;
                    return;
                }

                // A reply smaller than a page marks the end, e.g. with pageSize 20, a total of 7
                // stops further requests.
                if (total == 0 || total < initialParams.pageSize) { // indicates end of song list
                    noMoreSongs = true;
                }

                // Only the first batch after the list is emptied starts playback, since the
                // adapter is still empty then.
                if(adapter.getCount() == 0 && player != null && !songs.isEmpty()) {
                    // request playback of the first song right away
                    player.Play(songs.get(0));
                }
                adapter.addAll(songs);
                alreadyRequestedMoreSongs = false;

                // update paging index for next request
                params.pagingStart += total;
            }
        };
    }

    /**
     * Builds the same pager, filter and request callback as the single-argument constructor.
     */
    public SongPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        picker = new ViewPager(getContext());
        picker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter = new SongDetailsPageAdapter(getContext());
        picker.setAdapter(adapter);
        picker.addOnPageChangeListener(pageChangeListener);
        addView(picker);

        filter = new SongFilterView(getContext());
        filter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        filter.SetFilterType(SongFilter.Genre, false);
        filter.SetListener(this);
        addView(filter);

        apiRequestListener = new SongtreeApi.RequestListener() {
            @Override
            void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams initialParams, int total) {
                Log.i("", "PAGER - got new songs");

                if(songs == null){
                    QuickAlert.ShortToast("Error getting song list");
                    alreadyRequestedMoreSongs = false;
                    return;
                }

                if (total == 0 || total < initialParams.pageSize) { // indicates end of song list
                    noMoreSongs = true;
                }

                if(adapter.getCount() == 0 && player != null && !songs.isEmpty()) {
                    // request playback of the first song right away
                    player.Play(songs.get(0));
                }
                adapter.addAll(songs);
                alreadyRequestedMoreSongs = false;

                // update paging index for next request
                params.pagingStart += total;
            }
        };

    }

    public void ShowFilter(){
        filter.setVisibility(VISIBLE);
    }

    /**
     * Sends a request only when no request is pending and the end has not been reached.
     */
    private void RequestMoreSongs() {

        if(!noMoreSongs && !alreadyRequestedMoreSongs) {
            Log.i("", "PAGER - requested more songs");
            alreadyRequestedMoreSongs = true;
            SongtreeApi.GetSongsList(params, apiRequestListener);
        }
    }

    @Override
    public void OnSongFilterSelected(String value, SongFilter type, boolean genre){
        Populate(type, value, genre);
        filter.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending list requests so no reply is handled after the view leaves the window.
        apiRequestListener.CancelAllRequests();
    }
}
