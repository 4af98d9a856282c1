/*
 * Keeps one drawable resource id per state, indexed by the state's ordinal, and shows the one for
 * the current state. Ids can be set before or after SetState.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that shows one drawable per Tristate.State (e.g. play, wait, pause).
 */
public class TristateImageButton extends ImageButton {
    /**
     * A zero entry means no drawable for that state, and SetState then leaves the current image in
     * place.
     */
    private final int[] drawables = new int[Tristate.State.values().length];
    private Tristate.State state = Tristate.State.Normal;

    public TristateImageButton(Context context) { super(context); }
    public TristateImageButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public TristateImageButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void SetDrawableResource(Tristate.State s, int resId) {
        drawables[s.ordinal()] = resId;
        // Only a change to the current state's drawable shows right away.
        if(s == state) setImageResource(resId);
    }

    public void SetState(Tristate.State s) {
        state = s;
        if(drawables[s.ordinal()] != 0) setImageResource(drawables[s.ordinal()]);
    }

}
