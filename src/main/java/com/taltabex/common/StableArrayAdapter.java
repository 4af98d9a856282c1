package com.taltabex.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * An ArrayAdapter whose item ids follow the items, not their positions: an item keeps its id when
 * the list is reordered, as DynamicListView needs while it swaps rows.
 */
public class StableArrayAdapter<T> extends ArrayAdapter<T> {
    private final Map<T, Long> ids = new IdentityHashMap<>();
    private long nextId = 0;

    public StableArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount())
            return -1;
        T item = getItem(position);
        Long id = ids.get(item);
        if (id == null) {
            id = nextId++;
            ids.put(item, id);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void clear() {
        ids.clear();
        super.clear();
    }
}
