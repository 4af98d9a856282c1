/*
 * Search sends the text to one source per chosen filter: server searches by name for members and
 * songs, the followed-members list filtered here by the text, and a synchronous query of e-mail
 * contacts. Each reply lands in found under its filter through SetFound. Refresh then rebuilds
 * shown, the adapter's own backing list, in filter order. Avatars are fetched lazily from getView
 * and tracked in avatarPaths. CancelRequests runs on each new search, on ShowTheseResults and on
 * detach.
 */
package com.taltabex.songtree;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A list of search results (members, songs, e-mail contacts). Search(text) asks each source
 * chosen with Show: members and songs from the server, the members the user follows whose name
 * holds the text, and the phone's contacts with an e-mail. ShowTheseResults shows a given list
 * instead. Items are SearchResult objects.
 */
public class SearchFilterView extends ListView
{
    public enum Filter { Users, Contacts, Following, Songs }

    /**
     * Set by Show; its order fixes both which sources are asked and the order of their groups in
     * the list.
     */
    private final ArrayList<Filter> filters = new ArrayList<>();
    /**
     * Latest results per source; cleared on each search, so a source that has not answered yet
     * shows nothing.
     */
    private final Map<Filter, List<SearchResult>> found = new LinkedHashMap<>();
    /**
     * Backing list handed to ResultsAdapter, so it is changed in place and never replaced.
     */
    private final ArrayList<SearchResult> shown = new ArrayList<>();
    /**
     * Keyed by type and id, such as "Song:42". No key means never requested, a null value means
     * requested and awaited, and a string is the downloaded path.
     */
    private final Map<String, String> avatarPaths = new HashMap<>();
    /**
     * Trimmed text of the last search; the Following reply is filtered against it.
     */
    private String query = "";
    private ResultsAdapter adapter;

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnSearchResponse(SongtreeApi.SearchAction a, String q, String extra, List<SearchResult> results)
        {
            // A failed request adds nothing, so that source stays empty until the next search.
            if (results == null)
                return;
            switch (a)
            {
                case User:
                    SetFound(Filter.Users, results);
                    break;
                case Song:
                    SetFound(Filter.Songs, results);
                    break;
                case Following:
                    // The server returns the followed members rather than matches; the match is a
                    // case-insensitive substring, so "ann" keeps "Joanna".
                    ArrayList<SearchResult> matching = new ArrayList<>();
                    for (SearchResult r : results)
                        if (r.name != null && r.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                            matching.add(r);
                    SetFound(Filter.Following, matching);
                    break;
            }
        }

        // On success, every shown result with that id and an avatar URL records the path, and the
        // rows redraw. On failure, the null markers for that id are removed, so the next getView
        // asks again.
        @Override
        void OnImageReceived(boolean success, String path, int id)
        {
            // Avatars are requested once per result; the rows show them when they arrive.
            if (success && path != null)
            {
                for (SearchResult r : shown)
                    if (r.id == id && r.avatar != null)
                        avatarPaths.put(r.type + ":" + r.id, path);
                adapter.notifyDataSetChanged();
            }
            else
                for (SearchResult r : shown)
                    if (r.id == id && avatarPaths.get(r.type + ":" + r.id) == null)
                        avatarPaths.remove(r.type + ":" + r.id);
        }
    };

    public SearchFilterView(Context context)
    {
        super(context);
        Init();
    }

    public SearchFilterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    private void Init()
    {
        adapter = new ResultsAdapter(getContext());
        setAdapter(adapter);
        setBackgroundResource(R.color.songtree_background);
        setDivider(null);
    }

    public void Show(ArrayList<Filter> which)
    {
        filters.clear();
        filters.addAll(which);
    }

    public void Search(String text)
    {
        // Text of only whitespace becomes empty and just clears the list.
        query = text.trim();
        CancelRequests();
        found.clear();
        if (query.isEmpty())
        {
            Refresh();
            return;
        }
        for (Filter f : filters)
        {
            switch (f)
            {
                case Users:
                    SongtreeApi.Search(SongtreeApi.SearchAction.User, query, "", apiListener);
                    break;
                case Songs:
                    SongtreeApi.Search(SongtreeApi.SearchAction.Song, query, "", apiListener);
                    break;
                case Following:
                    UserInfo me = SongtreeCommunityFragment.lastUserInfo;
                    // Without a valid logged-in user the Following source is skipped and shows
                    // nothing.
                    if (me != null && me.valid)
                        SongtreeApi.Search(SongtreeApi.SearchAction.Following, Integer.toString(me.id), "", apiListener);
                    break;
                case Contacts:
                    // Contacts are read at once; server sources fill in later through their
                    // replies.
                    SetFound(Filter.Contacts, SearchContacts(query));
                    break;
            }
        }
        // Clears the previous results from the list even when every chosen source answers later.
        Refresh();
    }

    /**
     * Shows the given list as is, ignoring the filters; pending requests are cancelled first.
     */
    public void ShowTheseResults(List<SearchResult> results)
    {
        CancelRequests();
        found.clear();
        shown.clear();
        if (results != null)
            shown.addAll(results);
        adapter.notifyDataSetChanged();
    }

    private void SetFound(Filter f, List<SearchResult> results)
    {
        // A later reply for the same filter replaces the earlier one.
        found.put(f, results);
        Refresh();
    }

    /** The shown list follows the order of the filters. */
    private void Refresh()
    {
        // With filters Users then Songs, a song reply arriving first shows alone; when members
        // arrive they are put before the songs.
        shown.clear();
        for (Filter f : filters)
            if (found.containsKey(f))
                shown.addAll(found.get(f));
        adapter.notifyDataSetChanged();
    }

    private List<SearchResult> SearchContacts(String text)
    {
        ArrayList<SearchResult> results = new ArrayList<>();
        // Without the contacts permission the source yields no rows.
        if (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return results;
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String name = ContactsContract.Contacts.DISPLAY_NAME;
        String address = ContactsContract.CommonDataKinds.Email.ADDRESS;
        // Matches Email data rows, so a contact with two addresses appears twice; the pattern puts
        // a % wildcard on each side of the text.
        Cursor c = getContext().getContentResolver().query(uri, new String[]{name, address},
                name + " LIKE ? OR " + address + " LIKE ?", new String[]{"%" + text + "%", "%" + text + "%"}, null);
        if (c == null)
            return results;
        while (c.moveToNext())
        {
            SearchResult r = new SearchResult();
            r.type = SearchResult.Type.Mail;
            // Column indexes follow the projection order: 0 is the name, 1 the address.
            r.name = c.getString(0);
            r.mail = c.getString(1);
            results.add(r);
        }
        c.close();
        return results;
    }

    private class ResultsAdapter extends ArrayAdapter<SearchResult>
    {
        ResultsAdapter(Context context)
        {
            // Resource id 0 is unused because getView builds its rows itself; shown supplies the
            // items.
            super(context, 0, shown);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A reused row keeps its children in order: avatar at 0, name at 1, kind label at 2.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null)
            {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int pad = RenderingUtils.DipToPix(6);
                row.setPadding(pad, pad, pad, pad);
                int size = RenderingUtils.DipToPix(36);
                row.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(getContext());
                name.setTextColor(getResources().getColor(R.color.songtree_text));
                name.setTextSize(15);
                name.setPadding(pad, 0, pad, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                TextView kind = new TextView(getContext());
                kind.setTextColor(getResources().getColor(R.color.songtree_text_soft));
                kind.setTextSize(12);
                row.addView(kind);
            }
            SearchResult r = getItem(position);
            ImageView avatar = (ImageView) row.getChildAt(0);
            String path = avatarPaths.get(r.type + ":" + r.id);
            if (path != null)
                avatar.setImageURI(Uri.parse(path));
            else
            {
                avatar.setImageResource(R.drawable.default_avatar);
                // Mail contacts have no server image. Others are requested once, with a null
                // marker stored first so redraws before the reply do not request again.
                if (r.type != SearchResult.Type.Mail && !avatarPaths.containsKey(r.type + ":" + r.id))
                {
                    avatarPaths.put(r.type + ":" + r.id, null);
                    SongtreeApi.GetImage(r.avatar, r.id, apiListener);
                }
            }
            ((TextView) row.getChildAt(1)).setText(r.name);
            ((TextView) row.getChildAt(2)).setText(r.type == SearchResult.Type.Mail ? r.mail : r.type == SearchResult.Type.Song ? "song" : "");
            return row;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Pending requests are cancelled once the list leaves the window.
        CancelRequests();
    }

    /** Pending requests are dropped; an avatar still awaited is asked for again when next shown. */
    private void CancelRequests()
    {
        apiListener.CancelAllRequests();
        // Only the awaited markers go; downloaded paths stay cached across searches.
        avatarPaths.values().removeAll(Collections.singleton(null));
    }
}
