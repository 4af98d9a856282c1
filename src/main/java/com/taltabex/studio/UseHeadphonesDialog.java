/*
 * Full-screen prompt advising headphones before recording. Show calls the listener at once when a
 * saved preference marks the prompt as confirmed. Otherwise it opens the dialog, whose OK button
 * saves that preference, calls the listener and dismisses. Closing the dialog any other way
 * neither saves the flag nor calls the listener, so the interrupted action does not continue.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.PrefManager;
import com.taltabex.common.nString;

public class UseHeadphonesDialog extends Dialog {
    Context theActivity;
    Listener listener;

    /**
     * Preference key that records whether the prompt has been confirmed. Show reads it and the OK
     * button sets it.
     */
    public static final String USE_HEADPHONES_PROMPT_VIEWED = "ntrack_showed_headphones_prompt";

    /**
     * Notified when the headphones prompt is done.
     */
    public interface Listener {

        /**
         * Called when the prompt is confirmed or was already viewed.
         */
        public void OnFinished();
    }

    public UseHeadphonesDialog(Context activity) {
        super(activity);
        this.theActivity = activity;
    }

    /**
     * listener must not be null, since both paths call it.
     */
    public static void Show(Context activity, Listener listener) {
        if (PrefManager.LoadBool(USE_HEADPHONES_PROMPT_VIEWED, false)) {
            listener.OnFinished();
            return;
        }
        UseHeadphonesDialog d = new UseHeadphonesDialog(activity);
        // The listener is set before show, so it is in place when onCreate wires the button.
        d.listener = listener;
        d.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AnalyticsTracker.SendScreenView("Use_headphones");

        setContentView(R.layout.use_headphones_splash);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions fill the screen instead of the default dialog size.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(0)); //Outside the popup will be transparent
        Button button = findViewById(R.id.buttonOk);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the listener runs, so the prompt is skipped from then
                // on even if OnFinished throws.
                PrefManager.SaveBool(USE_HEADPHONES_PROMPT_VIEWED, true);
                listener.OnFinished();
                UseHeadphonesDialog.this.dismiss();
            }
        });
        // ---- Texts ----
        nString.Text(this, R.id.textViewMessage, 65273);
        // ---- Buttons ----
        nString.Button(this, R.id.buttonOk, 65274);
    }


}
