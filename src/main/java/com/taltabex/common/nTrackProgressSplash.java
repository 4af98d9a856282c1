/*
 * Gives a progress-dialog style API backed by a transparent full-screen dialog that shows an
 * indeterminate spinner beside the message, centred in a grey band. The message must be set before
 * show, which builds the views and reads it only once. Each show creates a new dialog, and dismiss
 * and isShowing act on the latest one.
 */
package com.taltabex.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;

import com.taltabex.common.utils.Font;

public class nTrackProgressSplash {
    /**
     * Null until the first show, so dismiss does nothing and isShowing returns false before then.
     */
    FullScreenDialog dialog;
    Activity activity;
    /**
     * Read only inside show, so changing it while the dialog is up does not update the text.
     */
    String message;

    public nTrackProgressSplash(Activity context)
    {
        activity = context;

    }

    void dismiss()
    {
        if (dialog != null)
            dialog.dismiss();
    }

    public boolean isShowing()
    {
        if (dialog == null)
            return false;
        return dialog.isShowing();
    }

    public void setCancelable(boolean b)
    {

    }

    public void setCanceledOnTouchOutside(boolean b)
    {

    }

    public void setIndeterminate(boolean b)
    {

    }
    public void setMessage(String m)
    {
        message = m;
    }

    /**
     * Static, so every instance shares it and it persists across dialogs. In a new dialog, the
     * first tap may therefore switch the band back to the default colour rather than to the
     * translucent one.
     */
    static boolean flip = false;
    public void show()
    {
        dialog = new FullScreenDialog(activity);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The top spacer, the content row and the bottom spacer each have weight 1, so the
        // leftover height splits equally and the row sits in the middle third.
        LinearLayout fullscreenLay = new LinearLayout(activity);
        fullscreenLay.setOrientation(LinearLayout.VERTICAL);

        //TOP SPACE
        Space spaceTop = new Space(activity);
        // Height 0 with weight 1 means the spacer's size comes only from its share of the leftover
        // height.
        LinearLayout.LayoutParams spacerLayoutTop = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0
        );
        spacerLayoutTop.weight = 1;


        //BOTTOM SPACE
        Space spaceBottom = new Space(activity);
        LinearLayout.LayoutParams spacerLayoutBottom = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0
        );
        spacerLayoutBottom.weight = 1;

        spaceTop.setLayoutParams(spacerLayoutTop);
        fullscreenLay.addView(spaceTop);

        LinearLayout lay = new LinearLayout(activity);

        // The row runs left spacer, spinner, text, right spacer, and every child has weight 1 to
        // share the leftover width.
        Space spaceLeft = new Space(activity);
        LinearLayout.LayoutParams spacerLayoutLeft = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        spacerLayoutLeft.weight = 1;
        spaceLeft.setLayoutParams(spacerLayoutLeft);
        lay.addView(spaceLeft);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ProgressBar cube = new ProgressBar(activity);
        cube.setIndeterminate(true);
        LinearLayout.LayoutParams cubeParams = new LinearLayout.LayoutParams(
                RenderingUtils.DipToPix(50),
                RenderingUtils.DipToPix(50));
        // The 105 dp left margin pushes the spinner toward the text; with its right and
        // centre-vertical gravity, it sits at the right of its slot.
        cubeParams.setMargins(RenderingUtils.DipToPix(105),0,0,0);
        cubeParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        cubeParams.weight = 1;
        cube.setLayoutParams(cubeParams);
        lay.addView(cube);

        Button progressText = new Button(activity);
        // If setMessage was never called, this is null, which the button shows as empty text.
        progressText.setText(message);
        LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                RenderingUtils.DipToPix(60));
        progressTextParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        progressTextParams.weight = 1;
        progressTextParams.setMargins(RenderingUtils.DipToPix(20),0,RenderingUtils.DipToPix(130),0);
        progressText.setLayoutParams(progressTextParams);
        // The lines from here to the background setting make the button look like a plain label:
        // multi-line, mixed case, 14 sp Montserrat, with no button background.
        progressText.setSingleLine(false);
        progressText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        progressText.setTypeface(Font.Montserrat( activity));
        progressText.setTextSize(14);
        progressText.setAllCaps(false);
        progressText.setBackgroundColor(Color.TRANSPARENT);
        // Fully opaque dark grey, with alpha 255.
        int defaultColor = Color.argb(255,50,50,50);
        progressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flip = !flip;
                // Each tap switches the band between translucent grey at alpha 100 and the opaque
                // default.
                lay.setBackgroundColor(flip ? Color.argb(100,50,50,50): defaultColor);
            }
        });
        lay.addView(progressText);


        Space spaceRight = new Space(activity);
        LinearLayout.LayoutParams spacerLayoutRight = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        spacerLayoutRight.weight = 1;
        spaceRight.setLayoutParams(spacerLayoutRight);
        lay.addView(spaceRight);



        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layParams.weight = 1;
        layParams.gravity = Gravity.CENTER;
        // The 130 dp side margins and 10 dp vertical margins inset the grey band from the screen
        // edges.
        layParams.setMargins(RenderingUtils.DipToPix(130),RenderingUtils.DipToPix(10),RenderingUtils.DipToPix(130),RenderingUtils.DipToPix(10));
        lay.setLayoutParams(layParams);
        lay.setBackgroundColor(defaultColor );

        fullscreenLay.addView(lay);


        spaceBottom.setLayoutParams(spacerLayoutBottom);
        fullscreenLay.addView(spaceBottom);
        fullscreenLay.setBackgroundColor(Color.TRANSPARENT);
        dialog.setContentView(fullscreenLay);



        // A transparent window background leaves only the grey band drawn over the activity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The window fills the screen so the weighted spacers centre the band across the whole
        // display.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Like any dialog, it must be shown from the UI thread of an activity that is still alive.
        dialog.show();
    }
}
