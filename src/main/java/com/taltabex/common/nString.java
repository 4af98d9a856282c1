/*
 * Fills buttons and text views with strings fetched by numeric id from the native get method. The
 * four helpers differ only in whether the view is found in a layout View or in a Dialog, and each
 * one returns silently when the container or the view is missing.
 */
package com.taltabex.common;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class nString {
    /**
     * The id is passed unchanged to native code, which supplies the string.
     */
    public static native String get(int id);

    public static void Button(View layout, int viewId, int stringId) {
        if (layout == null)
            return;

        // The cast throws ClassCastException if the id finds a view that is not a Button.
        Button b = (Button)layout.findViewById(viewId);
        if (b == null)
            return;

        b.setText(get(stringId));
    }

    public static void Text(View layout, int viewId, int stringId) {
        if (layout == null)
            return;

        TextView t = (TextView)layout.findViewById(viewId);
        if (t == null)
            return;

        t.setText(get(stringId));
    }

    public static void Button(Dialog dialog, int viewId, int stringId) {
        if (dialog == null)
            return;

        Button b = (Button)dialog.findViewById(viewId);
        if (b == null)
            return;

        b.setText(get(stringId));
    }

    public static void Text(Dialog dialog, int viewId, int stringId) {
        if (dialog == null)
            return;

        TextView t = (TextView)dialog.findViewById(viewId);
        if (t == null)
            return;

        t.setText(get(stringId));
    }

}
