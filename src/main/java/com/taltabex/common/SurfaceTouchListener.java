/*
 * Forwards touch, mouse, key and right-click input for a view to a native window handle. onTouch
 * optionally feeds each event to a gesture detector and a scale detector, which report long press,
 * double tap and pinch through NativeOnGesture. It then sends every pointer's id and position,
 * together with a band index, through NativeOnTouch. The setters switch the detectors, the band
 * split and the one-time swallowing of a touch-up on and off between events.
 */
package com.taltabex.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Hands the touches, mouse events and keys of a NativeView to its native root window. Nothing is
 * sent before the root window exists (SetNativeRootWindow).
 */
public class SurfaceTouchListener implements View.OnTouchListener
{
    public static final int GESTURE_LONG_PRESS = 1;
    public static final int GESTURE_DOUBLE_TAP = 2;
    public static final int GESTURE_PINCH = 3;

    private native boolean NativeOnTouch(long rootWindow, int action, int actionIndex, int[] ids, float[] xs, float[] ys, int splitIndex);
    private native boolean NativeOnGesture(long rootWindow, int gesture, float x, float y, float value);
    private native boolean NativeOnMouse(long rootWindow, int action, float x, float y, int buttons, float scroll);
    private native void NativeOnRightClick(long rootWindow, float x, float y, short modifiers, int flags);
    private native boolean NativeOnKey(long rootWindow, int action, int keyCode, boolean shift, boolean alt, boolean ctrl);

    private final NativeView view;
    /**
     * Zero means there is no native window yet. Every dispatch method checks it first and returns
     * false, or does nothing, while it is zero.
     */
    private long rootWindow = 0;
    private boolean gestures = false;
    private boolean pinch = false;
    /**
     * Holds for one touch-up only: onTouch clears it when it swallows the next ACTION_UP.
     */
    private boolean eatNextTouchUp = false;
    // with a split, the view is cut into this many horizontal bands and each touch names its band
    private int verticalSplit = 0;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SurfaceTouchListener(Context context, NativeView view)
    {
        this.view = view;
        // The detector callbacks read rootWindow at the moment a gesture fires, not at
        // construction, so a later SetNativeRootWindow applies to them too.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // onLongPress returns nothing, so the native result is dropped. The value argument
                // is 0 for long press and double tap, and the scale factor for pinch.
                NativeOnGesture(rootWindow, GESTURE_LONG_PRESS, e.getX(), e.getY(), 0);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return NativeOnGesture(rootWindow, GESTURE_DOUBLE_TAP, e.getX(), e.getY(), 0);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return NativeOnGesture(rootWindow, GESTURE_PINCH, d.getFocusX(), d.getFocusY(), d.getScaleFactor());
            }
        });
    }

    public void SetNativeRootWindow(long rootWindowPtr) { rootWindow = rootWindowPtr; }
    public void SetGestureDetection(boolean value) { gestures = value; }
    public void SetPinchDetectionModeEnabled(boolean value) { pinch = value; }
    public void SetEatNextTouchUp(boolean value) { eatNextTouchUp = value; }
    public void DisableVerticalSplit() { verticalSplit = 0; }
    public void EnableVerticalSplit(int count) { verticalSplit = count; }

    int SplitIndex(float y)
    {
        // With no split (0 or 1), or before layout has given the view a height, every touch is in
        // band 0, which also avoids dividing by zero.
        if (verticalSplit <= 1 || view.getHeight() <= 0)
            return 0;
        // For example, with a split of 3 and a height of 900, y = 450 gives 450*3/900 = 1. y = 900
        // would give 3 and is clamped to 2, and a negative y is clamped to 0.
        return Math.max(0, Math.min(verticalSplit - 1, (int) (y * verticalSplit / view.getHeight())));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (rootWindow == 0)
            return false;
        // The detectors only watch the stream: their results are ignored, so the raw touch still
        // goes to the native side below.
        if (gestures)
            gestureDetector.onTouchEvent(event);
        if (pinch)
            scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The up is swallowed before the pointer arrays are built, so the native side never sees
        // it, though the detectors above already have.
        if (eatNextTouchUp && action == MotionEvent.ACTION_UP) {
            eatNextTouchUp = false;
            return true;
        }
        // All current pointers are sent each time, with the index of the pointer that changed. The
        // band is taken from that pointer's y.
        int n = event.getPointerCount();
        int[] ids = new int[n];
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        NativeOnTouch(rootWindow, action, event.getActionIndex(), ids, xs, ys, SplitIndex(event.getY(event.getActionIndex())));
        // Returns true even when the native side did not handle the event, so the view keeps
        // getting the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * This is not part of View.OnTouchListener, so it runs only when called directly. The button
     * state and the vertical scroll axis are passed on as they are.
     */
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        if (rootWindow == 0)
            return false;
        return NativeOnMouse(rootWindow, event.getActionMasked(), event.getX(), event.getY(), event.getButtonState(),
                event.getAxisValue(MotionEvent.AXIS_VSCROLL));
    }

    // action: 0 key down, 1 key up
    public boolean DispatchKeyEvent(int action, int keyCode, boolean shift, boolean alt, boolean ctrl)
    {
        if (rootWindow == 0)
            return false;
        return NativeOnKey(rootWindow, action, keyCode, shift, alt, ctrl);
    }

    /**
     * Unlike the other dispatchers it returns nothing, and only the pointer's x and y are used.
     */
    public void DispatchRightMouseClick(MotionEvent.PointerCoords p, short modifiers, int flags)
    {
        if (rootWindow != 0)
            NativeOnRightClick(rootWindow, p.x, p.y, modifiers, flags);
    }
}
