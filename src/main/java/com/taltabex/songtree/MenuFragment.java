/*
 * Shows the community menu, reports taps to a MenuListener and keeps the highlight on the page
 * last accepted. ITEM_IDS and ITEM_PAGES are parallel, so index i ties a view id to its page, and
 * both arrays must keep the same length and order. SelectMenuItem stores the page even before the
 * view exists, and onViewCreated applies it again once the layout is inflated. The record button
 * is handled on its own path and never changes the highlight.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.studio.R;

/**
 * The community menu: songs, loops, genres, my profile, messages, notifications, info, and the
 * record button. The item of the page shown is highlighted; a choice the listener refuses (e.g.
 * login needed) leaves the highlight as it was.
 */
public class MenuFragment extends Fragment implements View.OnClickListener
{
    interface MenuListener
    {
        /**
         * Returns true when the page was opened; only then does the highlight move.
         */
        boolean OnMenuItemSelected(MenuFragment sender, Page page);
        void OnMenuRecordButtonClicked(MenuFragment sender);
    }

    /**
     * Parallel to ITEM_PAGES: ITEM_IDS[i] is the view that stands for ITEM_PAGES[i].
     */
    private static final int[] ITEM_IDS = {R.id.menu_songs, R.id.menu_loops, R.id.menu_genres,
            R.id.menu_my_profile, R.id.menu_messages, R.id.menu_notifications, R.id.menu_info};
    private static final Page[] ITEM_PAGES = {Page.SongList, Page.Loops, Page.Genres,
            Page.MyProfile, Page.Messages, Page.Notifications, Page.Info};

    private MenuListener listener = null;
    private Page selected = Page.None;

    /**
     * The activity argument is not used, and each call gives a new fragment.
     */
    static MenuFragment Create(Activity activity)
    {
        return new MenuFragment();
    }

    void SetListener(MenuListener listener)
    {
        this.listener = listener;
    }

    void SelectMenuItem(Page page)
    {
        selected = page;
        View v = getView();
        if (v == null)
            return;
        // At most one item gets the main colour, the one whose page equals page. With Page.None,
        // or a page that has no menu item such as SongFocus, every item goes transparent.
        for (int i = 0; i < ITEM_IDS.length; i++)
            v.findViewById(ITEM_IDS[i]).setBackgroundResource(ITEM_PAGES[i] == page ? R.color.songtree_main : android.R.color.transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.songtree_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        for (int id : ITEM_IDS)
            view.findViewById(id).setOnClickListener(this);
        view.findViewById(R.id.menu_record).setOnClickListener(this);
        // Reapplies a selection made while the view did not exist yet.
        SelectMenuItem(selected);
    }

    @Override
    public void onClick(View v)
    {
        if (listener == null)
            return;
        if (v.getId() == R.id.menu_record)
        {
            listener.OnMenuRecordButtonClicked(this);
            return;
        }
        for (int i = 0; i < ITEM_IDS.length; i++)
            if (ITEM_IDS[i] == v.getId() && listener.OnMenuItemSelected(this, ITEM_PAGES[i]))
                SelectMenuItem(ITEM_PAGES[i]);
    }
}
