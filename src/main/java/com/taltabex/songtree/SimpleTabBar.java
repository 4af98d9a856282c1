/*
 * A horizontal row of equal-width buttons that act as exclusive tabs, each keyed by an identifier.
 * AddChoice appends a button tagged with its id, and the first one added becomes the selection. A
 * tap recolours every button so that only the tapped one shows the main colour, records it as the
 * selection, and notifies the listener unless it was already selected.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltabex.studio.R;

import java.util.HashMap;
import java.util.Map;

public class SimpleTabBar<IdType extends Object> extends LinearLayout implements View.OnClickListener {

    public interface Listener<IdType extends Object> {
        public void OnTabSelected(IdType identifier);
    }

    private Map<IdType, Button> choices = new HashMap<IdType, Button>();
    private IdType lastSelection;

    public void SetListener(Listener<IdType> newListener) {
        listener = newListener;
    }

    private Listener<IdType> listener = null;

    public SimpleTabBar(Context context) {
        super(context);
        Init();
    }

    public SimpleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public SimpleTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    private void Init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * A zero width with weight 1 makes all buttons share the row equally, so three choices each
     * take a third.
     */
    public void AddChoice(IdType id, String buttonTitle) {
        Button b = new Button(getContext());
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        b.setLayoutParams(params);
        b.setPadding(0, 0, 0, 0);
        b.setGravity(Gravity.CENTER);
        b.setText(buttonTitle);
        b.setTag(id);
        b.setOnClickListener(this);

        addView(b);
        choices.put(id, b);
        if (choices.size() == 1) {
            SetEnabled(id, true);
            lastSelection = id;
        } else {
            SetEnabled(id, false);
        }
    }

    /**
     * Only changes colour. An id that is not in choices makes get return null.
     */
    public void SetEnabled(IdType id, boolean enabled) {
        if (enabled) {
            choices.get(id).setBackgroundColor(getResources().getColor(R.color.songtree_main));
        } else {
            choices.get(id).setBackgroundColor(getResources().getColor(R.color.songtree_background));
        }
    }

    /**
     * Returns false and changes nothing for an unknown id; otherwise it greys every button before
     * lighting the chosen one.
     */
    public boolean SetSelection(IdType id) {
        if (choices.containsKey(id)) {
            for (IdType otherId : choices.keySet()) {
                SetEnabled(otherId, false);
            }
            SetEnabled(id, true);
            lastSelection = id;
        } else {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override public void onClick(View v) {
        IdType id = (IdType) v.getTag();
        // Compared by reference, so a repeat tap on the current tab is ignored and the listener is
        // not notified.
        if (id == lastSelection) return;
        SetSelection(id);
        if (null != listener) {
            listener.OnTabSelected(id);
        }
    }
}
