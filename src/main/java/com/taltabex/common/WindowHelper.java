/*
 * Puts a window into sticky immersive mode by setting the layout and hide flags for the status and
 * navigation bars on its decor view.
 */
package com.taltabex.common;

import android.view.View;
import android.view.Window;

public class WindowHelper
{
    /**
     * Always returns true, even when the window or decor view is null and nothing changes.
     */
    static public boolean ActivateImmersiveMode( Window window )
    {
        if( null == window )
            return true;

        View decorView = window.getDecorView();

        if ( null == decorView )
            return true;

        decorView.setSystemUiVisibility
            (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

        return true;
    }
}
