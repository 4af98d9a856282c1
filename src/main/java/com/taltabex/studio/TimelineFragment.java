/*
 * Hosts a native-drawn timeline: CreateView builds a TimelineView, whose surface lifecycle
 * callbacks go straight to native code. The only Java state that crosses into the engine is the
 * simpleRecorder flag, handed over when the surface is created, so SetSimpleRecorder has to run
 * before the view gets its surface.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.NativeView;

/**
 * The song's tracks along time, drawn by the engine: the studio's main view and the recorder's
 * timeline.
 */
public class TimelineFragment extends nTrackFragment {
    public final static String TAG = "Timeline";

    // the recorder's reduced timeline; read when the native window is made
    boolean simpleRecorder = false;
    TimelineView timeline = null;

    public void SetSimpleRecorder(boolean simple) {
        simpleRecorder = simple;
    }

    public native void SetTimelineWindowForSongtree(boolean forSongtree, boolean showTracks);

    public native void ZoomAll();

    @Override
    protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timeline = new TimelineView(getActivity(), this);
        timeline.SetGesturesEnabled(true);
        timeline.SetPinchDetectionModeEnabled(true);
        return timeline;
    }

    @Override
    public void onDestroyView() {
        // The reference is only valid between CreateView and onDestroyView; clearing it keeps the
        // fragment from holding a detached view.
        timeline = null;
        super.onDestroyView();
    }

    static public class TimelineView extends NativeView {
        /**
         * Kept so the surface callback can read the fragment's current flag rather than a copy
         * taken at construction.
         */
        final TimelineFragment fragment;

        TimelineView(Context context, TimelineFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        private native long NativeCreate(Surface surface, int width, int height, int format, boolean simpleRecorder);

        @Override
        protected long OnSurfaceCreated(Surface surface, int width, int height, int format) {
            // The flag is read at each surface creation, so a later change takes effect only when
            // the surface is made again.
            return NativeCreate(surface, width, height, format, fragment.simpleRecorder);
        }

        @Override
        protected native long OnSurfaceChanged(Surface surface, int width, int height, int format, long rootWindow);

        @Override
        protected native void OnSurfaceDestroyed(long rootWindow);
    }
}
