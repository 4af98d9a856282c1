/*
 * Fragment that hosts a BottomPanelView for one of five panel kinds chosen by whichWindow, with a
 * height derived from that kind. CreateView builds and sizes the view. ClosePanel slides the
 * parent container down off the screen, and when the animation ends ClosePanelNow removes the
 * fragment. whichWindow and dockWindow must be set before the view is created, since both are
 * passed to it.
 */
package com.taltabex.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.RenderingUtils;

public class BottomPanelFragment extends nTrackFragment implements BottomPanelView.ParentFragment
{
    public static final int WhichWindowMIDIKeyboard=0;
    public static final int WhichWindowPianoroll=1;
    public static final int WhichWindowMainMixer=2;
    public static final int WhichWindowStepSequencer=3;
    public static final int WhichWindowSongtree=4;
    public long dockWindow;
    public int whichWindow=WhichWindowMIDIKeyboard;

    @Override
    public void ClosePanel()
    {
        if (getView()==null)
            return;
        // The parent container is animated, not the fragment's own view.
        final View toolOptions=(View)getView().getParent();
        int[] location=new int[2];
        toolOptions.getLocationOnScreen(location);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The slide distance runs from the container's top to the bottom of the display. For
        // example, a 1920-pixel display with the container top at 1500 gives a 420-pixel drop.
        int ly=size.y-location[1];
        final BottomPanelFragment fragment=this;
        toolOptions.animate()
                .setDuration(125)
                .translationY(ly)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The container is made visible at animation start so the slide can be
                        // seen.
                        toolOptions.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fragment is removed only after the slide finishes.
                        fragment.ClosePanelNow();
                    }
                });
    }

    public void ClosePanelNow()
    {
        FragmentManager manager=getFragmentManager();
        if (manager==null)
            return;
        // note: do not use getChildFragmentManager
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.remove(this);
        // This variant does not throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    public static final String TAG="MIDIKeyboard";

    public int GetPanelHeightPixels()
    {
        return PanelHeight(whichWindow);
    }

    /**
     * The MIDI keyboard is 220 dip high and every other kind is 360 dip on large screens; at
     * density 2.0 these give 440 and 720 pixels. Other kinds on smaller screens return -1.
     */
    public static int PanelHeight(int whichWindow)
    {
        int hh=-1;
        float baseheight;
        switch(whichWindow)
        {
            case WhichWindowMIDIKeyboard:
                baseheight=220.0f;
                break;
            case WhichWindowPianoroll:
            case WhichWindowMainMixer:
            case WhichWindowStepSequencer:
            case WhichWindowSongtree:
            default:
                if (RenderingUtils.IsScreenLarge())
                    baseheight=360.0f;
                else
                    return hh;
                break;
        }
        hh=(int)(RenderingUtils.GetDip()*baseheight);
        return hh;
    }

    @Override
    public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container or its context, no view is created.
        if (container == null)
            return null;

        Context context = container.getContext();
        if (context == null)
            return null;
        // A result of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so on smaller screens
        // non-keyboard panels fill the container's height.
        int hh = PanelHeight(whichWindow);

        BottomPanelView view = new BottomPanelView(context, whichWindow, this, dockWindow);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hh));
        view.setZOrderOnTop(true);
        return view;
    }

}
