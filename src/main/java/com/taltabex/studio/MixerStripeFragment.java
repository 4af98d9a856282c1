/*
 * Supplies a mixer strip whose drawing and surface lifecycle are handled by native methods. The
 * strip is 110 dp wide, fills the parent's height, is stacked above other surfaces and accepts
 * gestures. Animation-finished events are forwarded to the view when it exists.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltabex.common.NativeView;
import com.taltabex.common.RenderingUtils;

public class MixerStripeFragment extends nTrackFragment {
	public final static String TAG = "MixerStripe";

    @Override
    public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final float MX_WIDTH = 110f;
        MixerStripeView ms = new MixerStripeView(getActivity());
        ms.SetGesturesEnabled(true);
        ms.setLayoutParams(new FrameLayout.LayoutParams((int)(MX_WIDTH * RenderingUtils.GetDip()), ViewGroup.LayoutParams.MATCH_PARENT));
        ms.setZOrderOnTop(true);
        return ms;
    }

    /**
     * Uses the same 110 dp as CreateView, so callers can reserve matching space. For example, at
     * density 2 this is 220 px.
     */
    public static int Width() { return (int)(110f * RenderingUtils.GetDip()); }

    public void OnAnimationFinished() {
        // The view is null before creation and after destruction, and the event is then dropped.
        if (getView() == null) return;
        ((MixerStripeView)getView()).DoOnAnimationFinished();
    }

    public static class MixerStripeView extends NativeView {
        MixerStripeView(Context context) {
            super(context);
        }

        public void DoOnAnimationFinished() {
            OnAnimationFinished();
        }

        @Override
        protected native long OnSurfaceChanged(Surface surface, int format, int width, int height, long lasttime);

        @Override
        protected native long OnSurfaceCreated(Surface holder, int format, int width, int height);

        @Override
        protected native void OnSurfaceDestroyed(long nativeid);
    }

}
