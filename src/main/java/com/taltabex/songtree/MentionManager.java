/*
 * Drives @-mention suggestions for one MentionsEditText, which SetupMentionEdit must receive
 * before any typing. After each text change, mention spans the user edited are dropped and
 * FindQuery takes the word before the cursor; a new word clears found and starts a user search,
 * and ShowSuggestions merges extra, the remembered users and found, keeping names that start with
 * the word regardless of case. Pick inserts the chosen user over the "@word" text and moves that
 * user to the front of a remembered list of at most 20, saved in preferences under memoryKey as
 * one "id TAB name" line each.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.taltabex.common.PrefManager;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Mentions in a text box: typing "@" and the start of a name lists the members that match (the
 * extra ones given, the ones mentioned before, which are remembered under memoryKey, and the
 * server's search); picking one puts the mention in the text.
 */
public class MentionManager {
    private final Activity activity;
    private final String memoryKey;
    /**
     * Users given by setExtraMentionables; they come first in the suggestions.
     */
    private final ArrayList<UserMentionable> extra = new ArrayList<>();
    /**
     * Search results for the current query; emptied whenever the query text changes.
     */
    private final ArrayList<UserMentionable> found = new ArrayList<>();
    private MentionsEditText edit;
    ListPopupWindow popup;
    private ArrayAdapter<UserMentionable> adapter;
    /**
     * null while no mention is being typed; ShowSuggestions then does nothing, even when a search
     * answer arrives.
     */
    private String query = null;
    /**
     * Index of the '@' that starts the current query; Pick replaces text from here to the cursor.
     */
    private int queryStart;

    public MentionManager(Activity activity, String memoryKey) {
        this.activity = activity;
        this.memoryKey = memoryKey;
    }

    public void setExtraMentionables(ArrayList<UserMentionable> users) {
        // Replaces the previous extra users rather than adding to them.
        extra.clear();
        extra.addAll(users);
    }

    private SongtreeApi.RequestListener searchListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSearchResponse(SongtreeApi.SearchAction a, String q, String x, List<SearchResult> info) {
            // A null answer is ignored and the current suggestions stay; only User results are
            // added, each id once.
            if (info == null)
                return;
            for (SearchResult r : info)
                if (r != null && r.type == SearchResult.Type.User)
                    Add(found, new UserMentionable(r.id, r.name));
            // The suggestions are filtered against the current query, so results whose names do
            // not start with it are not shown.
            ShowSuggestions();
        }
    };

    public void SetupMentionEdit(MentionsEditText e) {
        edit = e;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<UserMentionable>());
        popup = new ListPopupWindow(activity);
        popup.setAnchorView(edit);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener((parent, view, position, id) -> Pick(adapter.getItem(position)));
        edit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable text) {
                // Edited mention spans are dropped before the query is looked for, so a broken
                // mention does not count as a mention.
                UserMentionable.DropEditedMentions(text);
                FindQuery(text, edit.getSelectionEnd());
            }
        });
    }

    /** The word being typed right before the cursor, when it starts with "@". */
    private void FindQuery(Editable text, int cursor) {
        // getSelectionEnd gives -1 when the text has no selection, and then nothing changes.
        if (cursor < 0)
            return;
        int start = cursor;
        // Walks back to the start of the word: in "hi @jo" with the cursor at 6, start stops at 4,
        // so the query is "jo" and queryStart is 3.
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)) && text.charAt(start - 1) != '@')
            start--;
        boolean inMention = text.getSpans(cursor, cursor, UserMentionable.Span.class).length > 0;
        // Closes the popup when the word has no '@' before it, when nothing follows the '@' yet,
        // or when the cursor sits inside an existing mention.
        if (start == 0 || text.charAt(start - 1) != '@' || start == cursor || inMention) {
            query = null;
            popup.dismiss();
            return;
        }
        queryStart = start - 1;
        String q = text.subSequence(start, cursor).toString();
        // A search is sent only when the query text changes, so moving the cursor within the same
        // word sends none.
        if (!q.equals(query)) {
            query = q;
            found.clear();
            SongtreeApi.Search(SongtreeApi.SearchAction.User, q, "", searchListener);
        }
        ShowSuggestions();
    }

    private void ShowSuggestions() {
        if (query == null)
            return;
        // Order is extra, then remembered, then found; Add keeps the first entry for each id.
        ArrayList<UserMentionable> all = new ArrayList<>(extra);
        for (UserMentionable u : LoadRemembered()) Add(all, u);
        for (UserMentionable u : found) Add(all, u);
        adapter.clear();
        for (UserMentionable u : all)
            if (u.name.toLowerCase().startsWith(query.toLowerCase()))
                adapter.add(u);
        // The popup is shown only when the edit box is attached to a window.
        if (adapter.isEmpty())
            popup.dismiss();
        else if (!popup.isShowing() && edit.getWindowToken() != null)
            popup.show();
    }

    void Pick(UserMentionable user) {
        UserMentionable.Insert(edit.getText(), queryStart, edit.getSelectionEnd(), user, activity.getResources().getColor(R.color.songtree_main));
        query = null;
        popup.dismiss();
        ArrayList<UserMentionable> remembered = LoadRemembered();
        // The chosen user is moved to the front so the most recent comes first; only the first 20
        // are written back.
        remembered.removeIf(u -> u.id == user.id);
        remembered.add(0, user);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < remembered.size() && i < 20; i++)
            s.append(i > 0 ? "\n" : "").append(remembered.get(i).id).append('\t').append(remembered.get(i).name);
        PrefManager.SaveString(memoryKey, s.toString());
    }

    private ArrayList<UserMentionable> LoadRemembered() {
        ArrayList<UserMentionable> users = new ArrayList<>();
        // An empty preference gives one empty line, which has no tab and is skipped; split with
        // limit 2 keeps any later tab inside the name.
        for (String line : PrefManager.LoadString(memoryKey, "").split("\n")) {
            String[] f = line.split("\t", 2);
            if (f.length == 2)
                Add(users, new UserMentionable(Integer.parseInt(f[0]), f[1]));
        }
        return users;
    }

    /** Adds a user once. */
    private static void Add(List<UserMentionable> users, UserMentionable user) {
        // Compares by id only, so the first name seen for an id wins.
        for (UserMentionable u : users)
            if (u.id == user.id)
                return;
        users.add(user);
    }
}
