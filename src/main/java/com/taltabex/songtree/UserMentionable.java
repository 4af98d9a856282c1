package com.taltabex.songtree;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.linkedin.android.spyglass.ui.MentionsEditText;

import java.util.Arrays;

/**
 * A member who can be mentioned in a text. In the text box a mention shows as the member's name,
 * marked; the text sent to the server carries it as "@name".
 */
public class UserMentionable {
    public final int id;
    public final String name;

    public UserMentionable(int id, String name) {
        this.id = id;
        this.name = name;
    }

    String GetDisplayText() { return name; }

    String GetEncodedText() { return "@" + name; }

    @Override
    public String toString() { return name; }

    /** Marks a mention in the text box. */
    static class Span extends ForegroundColorSpan {
        final UserMentionable user;

        Span(UserMentionable user, int color) {
            super(color);
            this.user = user;
        }
    }

    /**
     * The text of the box with each mention in its server form.
     */
    public static String GetParsedMessage(MentionsEditText edit) {
        Editable text = edit.getText();
        Span[] spans = text.getSpans(0, text.length(), Span.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (Span s : spans) {
            out.append(text, pos, text.getSpanStart(s)).append(s.user.GetEncodedText());
            pos = text.getSpanEnd(s);
        }
        return out.append(text, pos, text.length()).toString();
    }

    /** Mentions whose text was edited are plain text again. */
    static void DropEditedMentions(Editable text) {
        for (Span s : text.getSpans(0, text.length(), Span.class)) {
            if (!text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString().equals(s.user.GetDisplayText()))
                text.removeSpan(s);
        }
    }

    static void Insert(Editable text, int start, int end, UserMentionable user, int color) {
        String shown = user.GetDisplayText();
        text.replace(start, end, shown + " ");
        text.setSpan(new Span(user, color), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
