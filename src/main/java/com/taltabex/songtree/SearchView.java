/*
 * Stacks a single-line text field over a SearchFilterView that asks only for members and songs,
 * with members listed first. Each text change reruns the search with the whole current text. A
 * tapped row's SearchResult goes to the listener.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * The search page: a text field and the members and songs whose names hold its text. Choosing a
 * result goes to the listener.
 */
public class SearchView extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener
{
    interface Listener
    {
        /**
         * Gets the view that raised the event and the chosen row, which may be a member or a song.
         */
        void OnSearchResultSelected(SearchView sender, SearchResult selected);
    }

    private Listener listener = null;
    private final EditText input;
    private final SearchFilterView results;

    public SearchView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.songtree_background);

        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.search_hint);
        input.setTextColor(getResources().getColor(R.color.songtree_text));
        input.setHintTextColor(getResources().getColor(R.color.songtree_text_soft));
        int pad = RenderingUtils.DipToPix(8);
        input.setPadding(pad, pad, pad, pad);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        results = new SearchFilterView(context);
        ArrayList<SearchFilterView.Filter> filters = new ArrayList<>();
        filters.add(SearchFilterView.Filter.Users);
        filters.add(SearchFilterView.Filter.Songs);
        results.Show(filters);
        results.setOnItemClickListener(this);
        // Height 0 with weight 1 makes the list fill the space under the field.
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Registered last, once results exists, since every change calls into it.
        input.addTextChangedListener(this);
    }

    void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Without a listener, taps are ignored.
        if (listener != null)
            listener.OnSearchResultSelected(this, (SearchResult) parent.getItemAtPosition(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Runs on each keystroke; Search trims the text and drops the previous text's results.
        results.Search(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
