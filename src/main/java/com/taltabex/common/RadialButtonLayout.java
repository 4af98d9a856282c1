/*
 * A FrameLayout that inflates a circular menu of display-mode buttons stacked at one anchor. A tap
 * while the menu is closed fans six buttons out to slots on a ring above the anchor and fades in a
 * background fill. A tap while it is open records the tapped button as lastViewClicked, forwards
 * its id to the RadialMenuClickListener, and collapses the menu. The same listener also receives
 * stop_spectrum and restart_spectrum ids around the animations. Unless the hosting
 * TunerPagerActivity reports the ads-removal purchase, the sonogram and 3D buttons show "off"
 * images and are transparent while the menu is closed.
 */
package com.taltabex.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltabex.studio.R;
import com.taltabex.tuner.TunerPagerActivity;

import java.lang.ref.WeakReference;

public class RadialButtonLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Duration in milliseconds of every show, hide and background-fill animation in this menu.
     */
    private static final long DURATION_SHORT = 200;

    /**
     * Decides whether onClick opens the menu or handles a choice and closes it.
     */
    private boolean isOpen = false;

    private Toast toast;
    private WeakReference<Context> weakContext;

    View backgroud_fill, btn_menu_main, btn_menu_needle, btn_menu_fork, btn_menu_sonogram
            , btn_menu_3d, btn_menu_spectrum, menu_extra_buttons, btn_menu_instrument;

    /**
     * The selected mode button. When the menu is closed all buttons sit stacked at the origin, so
     * this one is raised to the top to be the one that shows.
     */
    View lastViewClicked = null;
    /**
     * Set by UpdatePurchased. When false, hide fades the buttons marked transparent down to alpha
     * 0.
     */
    boolean isPurchased;

    public RadialButtonLayout(Context context) {
        this(context, null);
    }

    public RadialButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * btn_menu_3d and btn_menu_sonogram must be found before UpdatePurchased, which casts them to
     * ImageView. The instrument button starts as the selection.
     */
    public RadialButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        weakContext = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.circle_menu, this);
        isInEditMode();

        backgroud_fill = findViewById(R.id.backgroud_fill);
        btn_menu_needle = findViewById(R.id.btn_menu_needle);

        btn_menu_fork = findViewById(R.id.btn_menu_fork);
        btn_menu_sonogram = findViewById(R.id.btn_menu_sonogram);
        btn_menu_3d = findViewById(R.id.btn_menu_3d);
        // With start true, a purchased state leaves the layout's own images untouched; only the
        // non-purchased state swaps in the off images.
        UpdatePurchased(context, true);


        btn_menu_spectrum = findViewById(R.id.btn_menu_spectrum);

        btn_menu_needle.setOnClickListener(this);
        btn_menu_fork.setOnClickListener(this);
        btn_menu_sonogram.setOnClickListener(this);
        btn_menu_3d.setOnClickListener(this);
        btn_menu_spectrum.setOnClickListener(this);


        menu_extra_buttons = findViewById(R.id.menu_extra_buttons);
        // Stays hidden until the open animation's fade-in ends.
        menu_extra_buttons.setVisibility(View.GONE);


        btn_menu_instrument = findViewById(R.id.btn_menu_instrument);
        btn_menu_instrument.setOnClickListener(this);
        lastViewClicked = btn_menu_instrument;
        lastViewClicked.bringToFront();
    }

    // Moves a button onto its slot on the circle around the menu anchor
    private final void show(View child, int position, int distance, boolean transparant) {

        // Places the button on a ring of six slots 60 degrees apart, centred 200dp above the
        // anchor, with radius distance. Example at density 2 with distance 200px: position 1 gives
        // theta 270 degrees, so x is 0 and y is -200 - 400 = -600px, straight up. Position 4 gives
        // 90 degrees, so y is 200 - 400 = -200px. Alpha always ends at 1, so purchase state does
        // not hide an open button.
        float scale = getResources().getDisplayMetrics().density;
        float dpHeight = (scale * 200);

        float hook = 3.5f;
        double theta = (float) ((position + hook) * 2 * 3.14159265358979323846 / 6);
        Float x = (float) Math.cos(theta) * distance;
        Float y =  (float) distance * (float) Math.sin(theta) - dpHeight;

        ViewPropertyAnimator animator = child.animate()
                .setDuration(DURATION_SHORT)
                .translationX(x)
                .translationY(y)
                .alpha(1f);

        if(transparant && !isPurchased)
            animator.alpha(1f);

        animator.start();
    }

    /**
     * Collapses a button back to the origin, either at once or animated. Buttons marked
     * transparent fade to 0 when not purchased. lastViewClicked is raised afterwards so the
     * selection covers the stacked buttons.
     */
    private final void hide(final View child, boolean instant, boolean transparant) {
        if(instant) {
            child.setTranslationX(0);
            child.setTranslationY(0);
            if(transparant && !isPurchased)
                child.setAlpha(0);
            lastViewClicked.bringToFront();
        }
        else {
            ViewPropertyAnimator animator = child.animate()
                    .setDuration(DURATION_SHORT)
                    .translationX(0)
                    .translationY(0);
            if(transparant && !isPurchased)
                animator.alpha(0);

            animator.setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // Runs when each button's animation ends, so the selected button ends
                            // up on top whatever order the animations finish in.
                            if (child != lastViewClicked)
                                lastViewClicked.bringToFront();
                        }
                    })
                .start();
        }
    }

    /**
     * The instant path restarts the spectrum at once. The animated path stops it during the
     * fade-out and restarts it when the fade ends.
     */
    public void CloseMenu(boolean instant) {
        lastViewClicked.setSelected(false);
        lastViewClicked.bringToFront();
        hide(btn_menu_spectrum, instant, false);
        hide(btn_menu_needle, instant, false);
        hide(btn_menu_fork, instant, false);
        hide(btn_menu_sonogram, instant, true);
        hide(btn_menu_3d, instant, true);
        hide(btn_menu_instrument, instant, true);
        isOpen = false;
        // Undoes the setClickable(true) from opening, so the closed layout no longer catches taps.
        setClickable(false);
        menu_extra_buttons.setVisibility(View.GONE);
        if(instant) {
            backgroud_fill.setAlpha(0);
            backgroud_fill.setVisibility(View.INVISIBLE);
            RestartSpectrum();
        }
        else {
            StopSpectrum();
            backgroud_fill.animate().setDuration(DURATION_SHORT).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    backgroud_fill.setVisibility(View.INVISIBLE);
                    RestartSpectrum();
                }
            }).start();
        }
    }

    public void onButtonClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_menu_3d:
                break;
        }
    }

    /**
     * Sends the stop_spectrum id through the same listener as the buttons; it does nothing when no
     * listener is set.
     */
    void StopSpectrum() {
        if(menuListener!=null) {
            menuListener.onClick(R.id.stop_spectrum);
        }
    }

    void RestartSpectrum() {
        if(menuListener!=null) {
            menuListener.onClick(R.id.restart_spectrum);
        }
    }


    /**
     * The layout registers itself as listener when it opens. A tap on the layout itself matches no
     * case, so the menu closes and keeps the previous selection.
     */
    @Override
    public void onClick(View v) {
        bringToFront();
        if(isOpen){
            lastViewClicked.setSelected(false);
            // Every button case records v as the selection whether or not a listener is set; the
            // listener is only told the id.
            switch (v.getId()) {
                case R.id.btn_menu_3d:
                    if (menuListener != null) {
                        menuListener.onClick(v.getId());
                        lastViewClicked = v;
                    }
                    else {
                        lastViewClicked = v;
                    }
                    break;
                case R.id.btn_menu_sonogram:
                    if(menuListener != null) {
                        menuListener.onClick(v.getId());
                        lastViewClicked = v;
                    }
                    else {
                        lastViewClicked = v;
                    }
                    break;
                case R.id.btn_menu_spectrum:
                    if(menuListener != null) {
                        menuListener.onClick(v.getId());
                        lastViewClicked = v;
                    }
                    else {
                        lastViewClicked = v;
                    }
                    break;
                case R.id.btn_menu_fork:
                    if(menuListener != null) {
                        menuListener.onClick(v.getId());
                        lastViewClicked = v;
                    }
                    else {
                        lastViewClicked = v;
                    }
                    break;

                case R.id.btn_menu_needle:
                    if(menuListener != null) {
                        menuListener.onClick(v.getId());
                        lastViewClicked = v;
                    }
                    else {
                        lastViewClicked = v;
                    }
                    break;
                case R.id.btn_menu_instrument:
                    if(menuListener != null) {
                        menuListener.onClick(v.getId());
                        lastViewClicked = v;
                    }
                    else {
                        lastViewClicked = v;
                    }
                    break;
            }
            CloseMenu(false);
        }
        else {
            StopSpectrum();

            float scale = getResources().getDisplayMetrics().density;
            // Ring radius of 100dp, converted to pixels.
            int dpHeight = (int) (100 * scale);

            lastViewClicked.setSelected(true);
            show(btn_menu_spectrum, 1, dpHeight, false);
            show(btn_menu_needle, 2, dpHeight, false);
            show(btn_menu_fork, 3, dpHeight, false);
            show(btn_menu_sonogram, 4, dpHeight, true);
            show(btn_menu_3d, 5, dpHeight, true);
            show(btn_menu_instrument, 6, dpHeight, true);

            isOpen = true;
            // Lets a tap on the background, outside any button, close the menu.
            setOnClickListener(this);
            setClickable(true);

            backgroud_fill.setAlpha(0);
            backgroud_fill.setVisibility(VISIBLE);
            backgroud_fill.animate().setDuration(DURATION_SHORT).alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // The extra buttons appear, and the spectrum restarts, only once the
                    // background has fully faded in.
                    menu_extra_buttons.setVisibility(View.VISIBLE);
                    RestartSpectrum();
                }
            }).start();
        }
        bringToFront();
    }

    /**
     * An id of -1 means no selection. The id must belong to a view in this layout. Unlike
     * setLastViewClicked, this does not change any view's selected state.
     */
    public void selectButton(int id) {
        if (-1 == id) return;
        View v = findViewById(id);
        lastViewClicked = v;
        lastViewClicked.bringToFront();
    }

    /**
     * Clears the selected state on the old button before marking the new one; view must not be
     * null.
     */
    public void setLastViewClicked(View view) {
        if(lastViewClicked!= null)
            lastViewClicked.setSelected(false);
        lastViewClicked = view;
        lastViewClicked.setSelected(true);
        lastViewClicked.bringToFront();
        lastViewClicked.invalidate();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isInEditMode();
    }

    public void setMenuListener(RadialMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Receives the ids of the chosen buttons as well as the stop_spectrum and restart_spectrum
     * ids.
     */
    RadialMenuClickListener menuListener;

    public interface RadialMenuClickListener {
        void onClick(int id);
    }

    /**
     * Acts only when context is a TunerPagerActivity. isPurchased is updated even when start is
     * true, so later hide calls follow the new state.
     */
    public void UpdatePurchased(Context context, boolean start) {
        if(context == null)     return;

        if(!(context instanceof TunerPagerActivity)) return;

        isPurchased = ((TunerPagerActivity) context).IsAdsRemovalPurchased();

        // Not purchased: sonogram and 3D get the off images and alpha 0, so they are invisible
        // while the menu is closed.
        if(!isPurchased) {
            ((ImageView)btn_menu_3d).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_3d_off));
            ((ImageView)btn_menu_3d).setAlpha(0f);
            ((ImageView)btn_menu_sonogram).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_sonogram_off));
            ((ImageView)btn_menu_sonogram).setAlpha(0f);

        } else {
            // On a later call with start false, a purchase restores the normal images and full
            // alpha.
            if(start) return;
            ((ImageView)btn_menu_3d).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_3d));
            ((ImageView)btn_menu_3d).setAlpha(1f);
            ((ImageView)btn_menu_sonogram).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_sonogram));
            ((ImageView)btn_menu_sonogram).setAlpha(1f);
        }
    }
}
