/*
 * Gives native code a SurfaceView surface to draw on. The holder callbacks record the new surface
 * and size first. They then queue the subclass hooks OnSurfaceCreated, OnSurfaceChanged and
 * OnSurfaceDestroyed through PerformActionOnThread.Serialize, so those hooks run one after another
 * in call order. The long pointer returned by the hooks is kept in nativeRootWindowPtr and passed
 * to the touch listener and to the native position and animation calls. Touch, generic motion and
 * most key events go to the SurfaceTouchListener built in Init. Each queued create or change step
 * is preceded by PendingSurfaceMessage(1) and ends with PendingSurfaceMessage(-1).
 */
package com.taltabex.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.taltabex.studio.ListPopupMenuNative;

import java.util.ArrayList;

/**
 * This class is used to provide a (SurfaceView) view backed by a native root window.
 * The children implement OnSurfaceCreated, OnSurfaceChanged and OnSurfaceDestroyed.
 * This class takes care of creating and destroying the surface and forwarding touch and key events.
 */

public abstract class NativeView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Sends the view's screen coordinates to the native window identified by the pointer; callers
     * here ignore the returned long.
     */
    private native long 		NativeSetViewAbsolutePosition(int _x, int _y, long rootWindowPtr);
    private native void         NativeOnAnimationFinished(long nativeRootWindowPtr);
    private native void         PendingSurfaceMessage(int i);

    public static final int nTrackTransitionMs = 125;
    /**
     * Subclass hook run on the serialized queue once a surface exists; its return value becomes
     * nativeRootWindowPtr and is also handed to the touch listener.
     */
    protected abstract long OnSurfaceCreated(Surface surface, int width, int height, int pixelFormat);
    /**
     * Receives the current nativeRootWindowPtr as value and returns the pointer to keep, so an
     * override can keep the existing native window across a resize or replace it.
     */
    protected abstract long OnSurfaceChanged(Surface surface, int width, int height, int pixelFormat, long value);
    /**
     * Runs after nativeRootWindowPtr, isSurfaceCreated and the touch listener's window are all
     * set, so overrides can already use the native window.
     */
    protected void AfterNativeViewCreated()
    {

    }
    protected void AfterNativeViewChanged()
    {

    }

    /**
     * Receives the pointer as it stands when the queued destroy step runs; that step does not zero
     * nativeRootWindowPtr, it only clears isSurfaceCreated.
     */
    protected abstract void OnSurfaceDestroyed(long rootWindow);

    private SurfaceTouchListener touchListener = null;
    /**
     * Zero means no native window yet, or one dropped through ResetNativeRootWindowPtr;
     * OnAnimationFinished tests for zero to decide whether to defer.
     */
    protected long nativeRootWindowPtr = 0;
    /**
     * Set true only inside the queued create step and false only inside the queued destroy step,
     * so it lags behind the holder callbacks themselves.
     */
    boolean isSurfaceCreated = false;
    public void OnMinimizeRequested() { }
    public void OnMaximizeRequested() { }
    public void OnRestoreRequested() { }
    public void OnDestroyRequested() { }
    public void OnSetGeometryRequested(int x, int y, int w, int h, int per_mon, int state) { }
    public void OnMinimizeForDrag() { }
    Surface theSurface = null;
    /**
     * Returns 0 until the queued create step has run and again after destroy, even while
     * nativeRootWindowPtr still holds an old value.
     */
    protected long GetNativeRootWindowPtr() { if (!isSurfaceCreated) return 0; else return nativeRootWindowPtr; }

    /**
     * Set when an animation ends before any native window exists; the queued create step clears it
     * and replays OnAnimationFinished once.
     */
    boolean animationFinishedDelayed = false;
    /**
     * With no native window the notification is only recorded. Otherwise the screen position is
     * pushed first, so native code already has current coordinates when it is told the animation
     * ended.
     */
    public void OnAnimationFinished()
    {
        if (0 == nativeRootWindowPtr)
        {
            Log.d("Tutorial", "animationFinishedDelayed");
            animationFinishedDelayed = true;
        }
        else
        {
            UpdateAbsolutePosition();
            NativeOnAnimationFinished(nativeRootWindowPtr);
        }
    }

    /**
     * getLocationOnScreen writes x into index 0 and y into index 1; if nativeRootWindowPtr is
     * still 0, that zero is passed to native code unchanged.
     */
    public void UpdateAbsolutePosition()
    {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        NativeSetViewAbsolutePosition(location[0], location[1], nativeRootWindowPtr);
    }

    // Constructors
    public NativeView(Context context)
    {
        super(context);
        Init();
    }
    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public NativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * Shared by all three constructors. Gesture detection starts off, and haptics stay off until
     * DoPerformHapticFeedback. Registering this object as the holder callback is what makes
     * surfaceCreated, surfaceChanged and surfaceDestroyed run at all.
     */
    private void Init()
    {
        animationFinishedDelayed = false;
        touchListener = new SurfaceTouchListener(getContext(), this);
        touchListener.SetGestureDetection(false);
        setOnTouchListener(touchListener);
        setHapticFeedbackEnabled(false);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        getHolder().addCallback(this);
    }

    public void DisableVerticalSplit()
    {
        touchListener.DisableVerticalSplit();
    }
    public void EnableVerticalSplit(int verticalCount)
    {
        touchListener.EnableVerticalSplit(verticalCount);
    }
    public void SetGesturesEnabled(boolean value) {
        touchListener.SetGestureDetection(value);
    }
    public void SetPinchDetectionModeEnabled(boolean value) {
        touchListener.SetPinchDetectionModeEnabled(value);
    }

    /**
     * Holds pointer 0 of the latest generic motion event; onKeyUp reuses it as the position of the
     * right click that a mouse back button produces.
     */
    MotionEvent.PointerCoords lastPointer = new MotionEvent.PointerCoords();

    public void SetEatNextTouchUp(boolean value)
    {
        touchListener.SetEatNextTouchUp(value);
    }

    /**
     * FLAG_IGNORE_GLOBAL_SETTING plays the long-press feedback even when the system haptic setting
     * is off; haptics remain enabled on this view afterwards.
     */
    public void DoPerformHapticFeedback()
    {
        this.setHapticFeedbackEnabled(true);
        this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    /**
     * Copies three parallel arrays into lists by index, so keyIds and userData must be at least as
     * long as items or indexing throws. An empty items array shows an empty menu anchored at the
     * given point.
     */
    public void ShowContextMenu(int xOnScreen, int yOnScreen, String[] items, int[] keyIds, long[] userData,
                                int selectedItem, boolean highlightActive, int highlightItemOrder) {
        ArrayList<String> add_items = new ArrayList<>();
        ArrayList<Integer> add_types = new ArrayList<>();
        ArrayList<Long> add_data = new ArrayList<>();
        for(int i = 0; i<items.length; i++)
        {
            add_items.add(items[i]);
            add_types.add(keyIds[i]);
            add_data.add(userData[i]);
        }
        ListPopupMenuNative mainMenu = new ListPopupMenuNative(this);
        mainMenu.SetItems(add_items, add_types, add_data);
        mainMenu.SetSelectedItem(selectedItem);
        mainMenu.SetPositionInsideAnchor(xOnScreen, yOnScreen);
        mainMenu.highlightItemOrder = highlightItemOrder;
        mainMenu.Show(highlightActive);
    }

    /**
     * callSite 0 prints as a key down and any other value as a key up, producing lines such as
     * "onKeyDown: 29 CTRL NOALT NOSHIFT".
     */
    void LogKey(int callSite, int keyId, KeyEvent ev)
    {
        String line = "";
        String preamble =  (callSite == 0) ?  "onKeyDown" : "onKeyUp";
        line += ": "+Integer.toString(keyId);
        line += ev.isCtrlPressed() ?" CTRL " : " NOCTRL ";
        line += ev.isAltPressed() ?" ALT " : " NOALT ";
        line += ev.isShiftPressed() ?" SHIFT " : " NOSHIFT ";

        Log.d("KEYBOARD", preamble+line);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A mouse button press takes focus, so later key events are delivered to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS) {
            requestFocus();
        }
        // Records the coordinates before the listener sees the event, whether or not the listener
        // consumes it.
        event.getPointerCoords(0, lastPointer);
        if (touchListener.onGenericMotionEvent(event))
            return true;
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int arg0_keyId, KeyEvent ev)
    {
        switch (arg0_keyId)
        {
            // A back key down from a mouse is consumed so it does not act as system back; the
            // matching key up becomes a right click in onKeyUp.
            case KeyEvent.KEYCODE_BACK:
                if ( ev.getSource() == InputDevice.SOURCE_MOUSE) {
                    return true; // block back from mice
                }
                return super.onKeyUp(arg0_keyId, ev);
            // These system keys skip the touch listener and keep their default behaviour.
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BUTTON_16:
            case KeyEvent.KEYCODE_HOME:

                return super.onKeyDown(arg0_keyId, ev);
            default:
                // All other keys go to the listener as a key down with the current modifier state;
                // if it declines them, default handling applies.
                LogKey(0, arg0_keyId, ev);
                if (touchListener.DispatchKeyEvent(0, arg0_keyId, ev.isShiftPressed(), ev.isAltPressed(), ev.isCtrlPressed()))
                    return true;
                else
                    return super.onKeyDown(arg0_keyId, ev);
        }
    }

    @Override
    public boolean onKeyUp(int arg0_keyId, KeyEvent ev)
    {
        switch (arg0_keyId)
        {
            // A mouse back key up becomes a right click at the last generic motion position. A
            // back key from any other source falls through to the system-key group below and
            // reaches super.onKeyUp.
            case KeyEvent.KEYCODE_BACK:
                if ( ev.getSource() == InputDevice.SOURCE_MOUSE) {
                    MotionEvent.PointerCoords p = new MotionEvent.PointerCoords();
                    p.x = 0;
                    p.y = 0;
                    if (lastPointer != null) {
                        p = lastPointer;
                    }
                    touchListener.DispatchRightMouseClick(p, (short) 0, 0);
                    return true;
                }
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BUTTON_16:
            case KeyEvent.KEYCODE_HOME:
                return super.onKeyUp(arg0_keyId, ev);
            default:
                LogKey(1, arg0_keyId, ev);
                if (touchListener.DispatchKeyEvent(1, arg0_keyId, ev.isShiftPressed(), ev.isAltPressed(), ev.isCtrlPressed()))
                    return true;
                else
                    return super.onKeyUp(arg0_keyId, ev);
        }
    }

    /**
     * Setting a click listener removes the touch listener, so taps become plain clicks; passing
     * null reinstalls it. A drag listener that declines every drag event is attached in both
     * cases.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        super.setOnClickListener(listener);
        setOnTouchListener(listener != null ? null : touchListener);
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
    }

    /**
     * Packs screen x into the low 32 bits and y into the high 32 bits; masking x with 0xFFFFFFFFL
     * stops a negative x from filling the y half. Example: x = -1 and y = 2 give
     * 0x00000002FFFFFFFF.
     */
    public long GetRootPosition()
    {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return (location[0] & 0xFFFFFFFFL) | (((long)location[1]) << 32);
    }

    public void ResetNativeRootWindowPtr()
    {
        nativeRootWindowPtr = 0;
    }

    /**
     * reenter counts surfaceCreated calls so that a nested call can be detected. The last* fields
     * hold the latest surface size and format; -1, -1 and -999 mean no surface.
     */
    int reenter = 0;
    int lastWidth = -1;
    int lastHeight = -1;
    int lastFormat = -999;

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height)
    {
        Log.i("", "SURF - changed: "+ width+ "x" + height);

        // A holder format different from the wanted one triggers setFormat. lastFormat still
        // records the reported format, while the native hook receives the wanted pixel format.
        int pixelFormat = RenderingUtils.GetPixelFormat();

        if (format != pixelFormat)
        {
            holder.setFormat(pixelFormat);
        }

        // re-acquire the surface, it may have changed!
        final Surface surface = holder.getSurface();
        theSurface = surface;

        lastWidth = width;
        lastHeight = height;
        lastFormat = format;
        PendingSurfaceMessage(1);

        final int pixelFormat_ = pixelFormat;

        // The native pointer passed to the hook is read when Run executes, not now, so it picks up
        // a pointer set by an earlier queued create step. The position is refreshed before the
        // hook runs.
        PerformActionOnThread.Serialize(new PerformActionOnThread.SerializeAction() {
            @Override
            public void Run() {
                UpdateAbsolutePosition();

                nativeRootWindowPtr = OnSurfaceChanged(surface, width, height, pixelFormat_, nativeRootWindowPtr);
                AfterNativeViewChanged();

                PendingSurfaceMessage(-1);
            }});
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.i("", "SURF - created");
        // The frame size is captured now; the queued step reads it later.
        final Rect r = holder.getSurfaceFrame();
        final int pixelFormat = RenderingUtils.GetPixelFormat();
        reenter++;
        // A nested call raises reenter past this saved value, so after setFormat returns only the
        // innermost call goes on to queue the native create.
        final int reenterSave = reenter;
        lastFormat = pixelFormat;

        holder.setFormat(pixelFormat);

        // setFormat may re-enter this callback; only the latest call continues
        if (reenterSave != reenter) return;

        // re-acquire the surface, it may have changed!
        Surface s = holder.getSurface();
        Debug.Assert(s != null);
        theSurface = s;

        // Paired with PendingSurfaceMessage(-1) at the end of the queued step.
        PendingSurfaceMessage(1);

        PerformActionOnThread.Serialize(new PerformActionOnThread.SerializeAction()
        {
            @Override
            public void Run()
            {
                Debug.Assert(s != null);

                // take this over to the actual UI android thread
                nativeRootWindowPtr = OnSurfaceCreated(s, r.width(), r.height(), pixelFormat);
                lastWidth = r.width();
                lastHeight = r.height();
                // Only from here on does GetNativeRootWindowPtr return a non-zero pointer.
                isSurfaceCreated = true;

                touchListener.SetNativeRootWindow(nativeRootWindowPtr);

                AfterNativeViewCreated();

                PendingSurfaceMessage(-1);
                // Replays an animation end that arrived too early; if OnSurfaceCreated returned 0,
                // the replay is deferred again.
                if (animationFinishedDelayed)
                {
                    animationFinishedDelayed = false;
                    OnAnimationFinished();
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.i("", "SURF - destroyed");

        // Serialized so that this runs after all pending resize/create actions
        PerformActionOnThread.Serialize(new PerformActionOnThread.SerializeAction()
        {
            @Override
            public void Run()
            {
                // Also queued, so it runs after earlier queued create and change steps. The size
                // and format fields return to their no-surface values, and the touch listener is
                // given 0 as its window.
                OnSurfaceDestroyed(nativeRootWindowPtr);
                isSurfaceCreated = false;
                touchListener.SetNativeRootWindow(0);
                theSurface = null;
                lastHeight = -1;
                lastWidth = -1;
                lastFormat = -999;
            }
        });
    }
}
