/*
 * Hosts a full-screen meter view whose drawing surface is handed to native code. CreateView builds
 * a VumeterView with gestures on and keeps it in the timeline field. onDestroyView drops that
 * reference before the base class notifies listeners, so the view can be collected once it is
 * detached.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.NativeView;

public class VumeterFragment extends nTrackFragment {
    public final static String TAG = "Vumeter";

    static public interface OnDestroyedListener {
        void OnDestroyed();
    }

    static public class VumeterView extends NativeView {

        VumeterView(Context context) {
            super(context);
        }

        protected native long OnSurfaceCreated(Surface surface, int width, int height, int format);

        protected native long OnSurfaceChanged(Surface surface, int width, int height, int format, long param);

        protected native void OnSurfaceDestroyed(long param);
    }

    @Override
    public View CreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // getActivity() supplies the Context, so the fragment must be attached when the base
        // onCreateView calls this.
        timeline = new VumeterView(getActivity());
        timeline.SetGesturesEnabled(true);

        return timeline;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView() runs, so listeners called from the base class
        // already see no view here.
        timeline = null;
        super.onDestroyView();
    }

    public void ShowQuickGrooveDialog() {
    }

    VumeterView timeline = null;
}
