/*
 * Shows a full-screen popup that cannot be cancelled at the end of a tutorial and reports the
 * user's choice to native code. Create picks the full or partial layout by percent and lets
 * ProcessView fill in texts, progress and fonts and attach the button handlers. It then configures
 * and shows the window. Each button calls OnTutorialFinishResume with a code and the percent
 * before dismissing. While the popup is shown, it registers with an nTrackBaseActivity host so it
 * is dismissed if the activity is destroyed, and it unregisters on dismiss.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FullScreenDialog;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.Font;

public class ShowSkipFinishTutorial {

    static public void  Create(final Activity activity, int percent) {
        AnalyticsTracker.SendScreenView("TutorialFinish");
        final Dialog popup = new FullScreenDialog(activity);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int width1 = activity.getResources().getDisplayMetrics().widthPixels;
        int height1 = activity.getResources().getDisplayMetrics().heightPixels;
        // The target size is 90% of the display, so 1080 by 1920 pixels gives 972 by 1728; it is
        // applied only after show.
        int width = (int) (width1 * 0.9);
        int height = (int) (height1 * 0.9);

        // A percent of 100 or more selects the full-finish layout and anything lower the partial
        // one; ProcessView tolerates views missing from either.
        View view = LayoutInflater.from(activity).inflate(percent >= 100 ? R.layout.tutorial_finish : R.layout.tutorial_partial_finish, null);
        ShowSkipFinishTutorial.ProcessView(activity, view, popup, percent);
        popup.setContentView(view);
        popup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        popup.getWindow().getAttributes().windowAnimations = R.style.NativePopupAnimation;
        popup.getWindow().setDimAmount(0.0f);
        if (Build.VERSION.SDK_INT >= 22) {
            popup.getWindow().setElevation(10.0f);
        }

        popup.setCancelable(false);
        popup.setCanceledOnTouchOutside(false);

        // Ties the popup to the activity's lifetime: if the activity is destroyed while the popup
        // is showing, the popup is dismissed rather than left attached to a dead window.
        final nTrackBaseActivity.ActivityDestroyListener listener = new nTrackBaseActivity.ActivityDestroyListener() {
            @Override
            public void OnActivityDestroyed(Activity activity) {
                if (popup != null && popup.isShowing()) popup.dismiss();
            }
        };

        // Unregistering on dismiss stops the activity's listener list from holding this popup
        // after it closes, whichever path dismissed it.
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity instanceof nTrackBaseActivity) {
                    ((nTrackBaseActivity) activity).RemoveActivityDestroyListener(listener);
                }
            }
        });

        if (activity instanceof nTrackBaseActivity) {
            ((nTrackBaseActivity) activity).AddActivityDestroyListener(listener);
        }

        popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so together with
                // setCancelable(false) only the buttons close the popup.
                return (keyCode == android.view.KeyEvent.KEYCODE_BACK);
            }
        });
        popup.show();
        // Copies the activity's system UI flags after show, when the decor view exists, so the
        // popup keeps the same immersive state.
        popup.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        popup.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Replaces the MATCH_PARENT layout set earlier with the 90% size computed at the start.
        popup.getWindow().setLayout(width, height);

    }

    static native public boolean OnTutorialFinishResume(int code, int percent);

    static void    ProcessView(final Activity activity, final View view, final Dialog dialog, final int percent) {
        // Code 1 reports finishing and code 0 (below) reports continuing; both pass the percent
        // through and then dismiss.
        view.findViewById(R.id.button_finish_tutorial).setOnClickListener((View x) -> {
            OnTutorialFinishResume(1, percent);
            dialog.dismiss();
        });

        // The continue button may be absent from the inflated layout, so it is null-checked,
        // unlike the finish button.
        View continue_button = view.findViewById(R.id.button_continue_tutorial);
        if (continue_button != null) {
            continue_button.setOnClickListener((View x) -> {
                OnTutorialFinishResume(0, percent);
                dialog.dismiss();
            });
        }

        {   ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
            // A percent above the bar's maximum is left to ProgressBar, which caps the displayed
            // value.
            if (pb != null) pb.setProgress(percent);

        }

        {   View tv = view.findViewById(R.id.completed_perc);
            if (tv != null) {
                // At 100 or above a fixed text is used; otherwise "[percent]" is replaced, so 40
                // gives "40%".
                if (percent >= 100)
                    ((TextView)tv).setText(nString.get(58190));
                else
                    ((TextView)tv).setText(nString.get(58188).replace("[percent]", Integer.toString(percent) + "%"));

            }
        }

        {   TextView tv = (TextView) view.findViewById(R.id.congratulations);
            if (tv != null) {
                tv.setText(nString.get(percent >= 100 ? 58189 : 58193));
            }
        }

        {   TextView tv = (TextView) view.findViewById(R.id.restart);
            if (tv != null) {
                tv.setText(nString.get(58187));
            }
        }

        {   Button butt = (Button) view.findViewById(R.id.button_continue_tutorial);
            if (butt != null) {
                butt.setText(nString.get(58192));
            }
        }

        {   Button butt = (Button) view.findViewById(R.id.button_finish_tutorial);
            // There is no null check here, so every layout passed in must contain the finish
            // button.
            butt.setText(nString.get(58191));
        }

        SetFont(activity, view, R.id.button_finish_tutorial, false);
        SetFont(activity, view, R.id.button_continue_tutorial, false);
        SetFont(activity, view, R.id.congratulations, false);
        SetFont(activity, view, R.id.restart, false);
        SetFont(activity, view, R.id.completed_perc, false);
    }

    static
    private void        SetFont(Activity activity, View dialog, int id, boolean bold) {
        TextView tv = (TextView) dialog.findViewById(id);
        if (tv != null) {
            tv.setTypeface(Font.Montserrat(activity), bold ? Typeface.BOLD : 0);
        }
    }

}
