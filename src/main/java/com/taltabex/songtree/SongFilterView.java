/*
 * Shows a titled list of the genres or instruments that the server reports, each with its song
 * count, and reports which one the user taps. SetFilterType records the kind of list and the loops
 * flag, cancels pending requests and asks SongtreeApi for the matching list. The reply arrives in
 * apiListener, which passes it to ShowList. ShowList fills two lists with the same order: values
 * holds the bare names and the adapter holds the labels on screen, so a tap at position n sends
 * values[n]. Requests are cancelled again when the view leaves its window.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * The genres or instruments that songs (or loops) on the server use, with their song counts.
 * Choosing one goes to the listener with the filter and the loops flag.
 */
public class SongFilterView extends LinearLayout implements AdapterView.OnItemClickListener
{
    /**
     * The host implements this to get the tapped name together with the filter kind and loops flag
     * that were set when the list was requested.
     */
    interface Listener
    {
        void OnSongFilterSelected(String value, SongFilter filter, boolean isLoop);
    }

    private Listener listener = null;
    /**
     * Genre and no loops until SetFilterType runs; onItemClick passes both back unchanged.
     */
    private SongFilter filter = SongFilter.Genre;
    private boolean loops = false;
    private final TextView title;
    private final ArrayAdapter<String> adapter;
    /**
     * Bare names in the same order as the adapter's labels; it stays empty when the load failed,
     * so the error row has no matching entry.
     */
    private final ArrayList<String> values = new ArrayList<>();

    /**
     * Both callbacks ignore inUse and isLoops, so a genre list and an instrument list are shown in
     * the same way.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnGenresListReceived(ArrayList<SongtreeApi.InstrumentInfo> list, boolean inUse, boolean isLoops)
        {
            ShowList(list);
        }

        @Override
        void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> list, boolean inUse, boolean isLoops)
        {
            ShowList(list);
        }
    };

    public SongFilterView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.songtree_background);

        title = new TextView(context);
        int pad = RenderingUtils.DipToPix(8);
        title.setPadding(pad, pad, pad, pad);
        title.setTextSize(16);
        title.setTextColor(getResources().getColor(R.color.songtree_text));
        title.setBackgroundResource(R.color.songtree_main);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, R.layout.filter_spinner_item, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Height 0 with weight 1 makes the list fill all the space below the title.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    void SetFilterType(SongFilter filter, boolean loops)
    {
        this.filter = filter;
        this.loops = loops;
        // Any filter other than Instrument is treated as genre, both in the title and in the
        // request. For example, SetFilterType(Genre, true) shows "Loops by genre".
        String what = filter == SongFilter.Instrument ? "instrument" : "genre";
        title.setText(loops ? "Loops by " + what : "Songs by " + what);
        // Cancelling first keeps a late reply for the previous kind of list from replacing the new
        // one.
        apiListener.CancelAllRequests();
        if (filter == SongFilter.Instrument)
            SongtreeApi.GetInstrumentList(apiListener, true, loops);
        else
            SongtreeApi.GetGenreList(apiListener, true, loops);
    }

    private void ShowList(ArrayList<SongtreeApi.InstrumentInfo> list)
    {
        // Both lists are cleared together so they stay in the same order.
        values.clear();
        adapter.clear();
        // A null list means the request failed. One message row is shown and values stays empty.
        if (list == null)
        {
            adapter.add("Cannot get the list from the server");
            return;
        }
        for (SongtreeApi.InstrumentInfo info : list)
        {
            values.add(info.name);
            // Name "Rock" with songCount 12 shows "Rock (12)", while values gets "Rock".
            adapter.add(info.name + " (" + info.songCount + ")");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The size check makes a tap on the error row do nothing, because values is empty then.
        if (position < values.size() && listener != null)
            listener.OnSongFilterSelected(values.get(position), filter, loops);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops pending replies from updating a view that is no longer shown.
        apiListener.CancelAllRequests();
    }
}
