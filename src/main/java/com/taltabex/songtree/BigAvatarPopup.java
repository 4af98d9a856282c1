package com.taltabex.songtree;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.taltabex.studio.R;

/**
 * A dialog that shows an avatar at full size; a tap anywhere closes it. fullScreen makes it cover
 * the whole screen instead of floating over the page.
 */
public class BigAvatarPopup extends Dialog {
    private final ImageView image;

    public BigAvatarPopup(Context context, boolean fullScreen) {
        super(context, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });
        setContentView(image);
        setCanceledOnTouchOutside(true);
    }

    /**
     * A local image file; null, empty or "null" shows the default avatar.
     */
    public void SetImage(String path) {
        if(path == null || path.isEmpty() || path.equalsIgnoreCase("null"))
            image.setImageResource(R.drawable.default_avatar);
        else {
            image.setImageURI(null);
            image.setImageURI(Uri.parse(path));
        }
    }
}
