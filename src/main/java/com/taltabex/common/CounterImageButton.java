package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A profile counter: the icon text of the layout followed by the number, e.g. "\u25B6 120".
 */
public class CounterImageButton extends Button {
    private final CharSequence label;

    public CounterImageButton(Context context) { super(context); label = getText(); }
    public CounterImageButton(Context context, AttributeSet attrs) { super(context, attrs); label = getText(); }

    public void SetCounterValue(int value) {
        setText(label + " " + value);
    }
}
