// Stand-in for LinkedIn Spyglass MentionsEditText: a plain EditText (the code only uses
// EditText members on it).
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MentionsEditText extends EditText {

    public MentionsEditText(Context context) {
        super(context);
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
