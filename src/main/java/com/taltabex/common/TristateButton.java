/*
 * Keeps the state in a field and applies it on each SetState: the selected flag follows Checked,
 * and the text colour is looked up in colorIds by the state's ordinal. The ids must therefore come
 * in enum order: Normal, Waiting, Checked.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A text button with three states, each with its own text colour (SetColorIds). Checked also
 * marks the button selected.
 */
public class TristateButton extends Button {
    private Tristate.State state = Tristate.State.Normal;
    private int[] colorIds = null;

    public TristateButton(Context context) { super(context); }
    public TristateButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public TristateButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void SetColorIds(int normal, int waiting, int checked) {
        colorIds = new int[] { normal, waiting, checked };
        // Applies the current state again so the new colours show at once.
        SetState(state);
    }

    public void SetState(Tristate.State s) {
        state = s;
        setSelected(s == Tristate.State.Checked);
        // Until SetColorIds runs, the text keeps its own colour.
        if(colorIds != null) setTextColor(getResources().getColor(colorIds[s.ordinal()]));
    }

    public Tristate.State GetState() { return state; }

    public void SetChecked(boolean checked) {
        SetState(checked ? Tristate.State.Checked : Tristate.State.Normal);
    }
}
