package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TristateButton that shows a number after its label, e.g. "Like 12". The label is the text the
 * button had when it was built.
 */
public class CounterTextButton extends TristateButton {
    private final CharSequence label;

    public CounterTextButton(Context context) { super(context); label = getText(); }
    public CounterTextButton(Context context, AttributeSet attrs) { super(context, attrs); label = getText(); }
    public CounterTextButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); label = getText(); }

    public void SetCounterValue(int value) {
        setText(label + " " + value);
    }
}
