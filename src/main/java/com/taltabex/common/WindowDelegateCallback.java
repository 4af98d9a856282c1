/*
 * Delays actions until a window has its decor view. If there is no decor view yet,
 * onDecorViewReady queues the action in a static list and replaces the window's Window.Callback
 * with a wrapper that forwards every call to the saved callback. On its first onContentChanged the
 * wrapper runs and clears the queue, restores the saved callback and then calls that callback's
 * onContentChanged. If the decor view already exists, the action runs at once. The queue is
 * static, so one drain runs actions queued for any window.
 */
package com.taltabex.common;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

public class WindowDelegateCallback
{

    static public interface CallbackInterface
    {
        /**
         * Work to run once the decor view is ready.
         */
        void action();
    }

    /**
     * Shared by all windows; doOnContentChanged drains every queued action, whichever window
     * queued it.
     */
    static ArrayList<CallbackInterface> onContentChangedCallbacks = new ArrayList<CallbackInterface>();
    /**
     * Holds the most recently replaced callback; each wrapper uses its own captured copy instead.
     */
    static Window.Callback callbackReplaced;

    /**
     * Runs queued actions in insertion order and then empties the queue, so each queued action
     * runs at most once.
     */
    static public void doOnContentChanged() {

        ArrayList<CallbackInterface> list = new ArrayList<CallbackInterface>();

        for (CallbackInterface ci : onContentChangedCallbacks)
            ci.action();

        onContentChangedCallbacks.clear();
    }

    static public void onDecorViewReady( final Window window, CallbackInterface ci )
    {
        // peekDecorView returns null rather than creating the decor view, so this check does not
        // force it into existence.
        if( window.peekDecorView() == null )
        {
            onContentChangedCallbacks.add(ci);
            // If a second call comes before the content changes, the new wrapper W2 wraps the
            // first wrapper W1. On a content change W2 runs both actions and restores W1, then W1
            // finds the queue empty and restores the original callback, so the chain unwinds
            // completely.
            final Window.Callback original = window.getCallback();
            callbackReplaced = original;
            window.setCallback( new Window.Callback()
            {
                // Captured per wrapper, so restoring uses the callback this wrapper replaced and
                // not the static field that a later call may overwrite.
                final Window.Callback callbackReplaced = original;

                @Override
                public boolean dispatchGenericMotionEvent( MotionEvent event )
                {
                    // Every method except onContentChanged passes straight through to the saved
                    // callback.
                    return callbackReplaced.dispatchGenericMotionEvent(event);
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    return callbackReplaced.dispatchKeyEvent(event);
                }

                @Override
                public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                    return callbackReplaced.dispatchKeyShortcutEvent(event);
                }

                @Override
                public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event )
                {
                    return callbackReplaced.dispatchPopulateAccessibilityEvent(event);
                }

                @Override
                public boolean dispatchTouchEvent( MotionEvent event )
                {
                    return callbackReplaced.dispatchTouchEvent(event);
                }

                @Override
                public boolean dispatchTrackballEvent( MotionEvent event )
                {
                    return callbackReplaced.dispatchTrackballEvent(event);
                }

                @Override
                public void onActionModeFinished( android.view.ActionMode mode )
                {
                    callbackReplaced.onActionModeFinished(mode);
                }

                @Override
                public void onActionModeStarted( android.view.ActionMode mode )
                {
                    callbackReplaced.onActionModeStarted(mode);
                }

                @Override
                public void onAttachedToWindow() {
                    callbackReplaced.onAttachedToWindow();
                }

                @Override
                public void onContentChanged() {
                    // Queued actions run before the original onContentChanged. The saved
                    // callback is reinstated first, so the wrapper handles only one content change.
                    doOnContentChanged();
                    window.setCallback( callbackReplaced );
                    callbackReplaced.onContentChanged();
                }

                @Override
                public boolean onCreatePanelMenu( int featureId, Menu menu )
                {
                    return callbackReplaced.onCreatePanelMenu(featureId, menu);
                }

                @Override
                public android.view.View onCreatePanelView( int featureId )
                {
                    return callbackReplaced.onCreatePanelView(featureId);
                }

                @Override
                public void onDetachedFromWindow() {
                    callbackReplaced.onDetachedFromWindow();
                }

                @Override
                public boolean onMenuItemSelected( int featureId, android.view.MenuItem item )
                {
                    return callbackReplaced.onMenuItemSelected(featureId, item);
                }

                @Override
                public boolean onMenuOpened( int featureId, Menu menu )
                {
                    return callbackReplaced.onMenuOpened(featureId, menu);
                }

                @Override
                public void onPanelClosed( int featureId, Menu menu )
                {
                    callbackReplaced.onPanelClosed( featureId, menu );
                }

                @Override
                public boolean onPreparePanel( int featureId, android.view.View view, Menu menu )
                {
                    return callbackReplaced.onPreparePanel( featureId, view, menu );
                }

                @Override
                public boolean onSearchRequested() {
                    return callbackReplaced.onSearchRequested();
                }

                @Override
                public boolean onSearchRequested(SearchEvent searchEvent) {
                    return callbackReplaced.onSearchRequested(searchEvent);
                }

                @Override
                public void onWindowAttributesChanged( android.view.WindowManager.LayoutParams attrs )
                {
                    callbackReplaced.onWindowAttributesChanged(attrs);
                }

                @Override
                public void onWindowFocusChanged( boolean hasFocus )
                {
                    callbackReplaced.onWindowFocusChanged(hasFocus);
                }

                @Override
                public ActionMode onWindowStartingActionMode( ActionMode.Callback callback )
                {
                    return callbackReplaced.onWindowStartingActionMode(callback);
                }

                @Override
                public ActionMode onWindowStartingActionMode( android.view.ActionMode.Callback callback, int type )
                {
                    return callbackReplaced.onWindowStartingActionMode(callback, type);
                }
            });

        }
        else
            ci.action();
    }

}
