package com.taltabex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class nTrackUtils {
    /**
     * The Activity a view's context stands for, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity GetActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
