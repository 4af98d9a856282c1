/*
 * Shows a native window inside a dialog. It reads the requested size, centering, shadow mode,
 * flags and window handle from a native create-info pointer and sizes a BottomPanelView to match.
 * It then wraps that view in a FullScreenDialog configured from those values. While the popup is
 * open, a listener on the hosting base activity dismisses it if the activity is destroyed. The
 * dismiss listener unregisters that listener and, for window ID 998, can ask native code to
 * destroy the window.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.taltabex.studio.BottomPanelView;
import com.taltabex.studio.R;

public class NativeWindowHost
{
    /**
     * Bit in the create-info flags; when set, the popup swallows the back key instead of
     * cancelling.
     */
    final int WindowFlagsPreventBackCancel = 4;

    native void DestroyNativePopupWindowOnDismiss(long HWndToList);
    native int GetFlagsFromCreateInfo(long info);
    native long GetWindowHWNDFromCreateInfo(long info);
    native int GetWindowWidthFromCreateInfo(long info);
    native int GetWindowHeightFromCreateInfo(long info);
    native int GetWantNoShadowFromCreateInfo(long info);
    native int GetWindowCenteringFromCreateInfo(long info);

    public void Display(final Context context, final int arg0_windowID, final long arg1_info, final View anchor)
    {
        final BottomPanelView view = new BottomPanelView(context, arg0_windowID, null, arg1_info);

        final int requestWidth = GetWindowWidthFromCreateInfo(arg1_info);
        final int requestHeight = GetWindowHeightFromCreateInfo(arg1_info);
        final int centering = GetWindowCenteringFromCreateInfo(arg1_info);
        final int wantoNoShadow = GetWantNoShadowFromCreateInfo(arg1_info);
        final int flags = GetFlagsFromCreateInfo(arg1_info);


        final int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int maxHeight = context.getResources().getDisplayMetrics().heightPixels;

        // -1 x -1 requests a large window with margins, -2 x -2 the whole display
        final boolean wantFullScreen = (requestWidth == -1 && requestHeight == -1);
        final boolean wantRealFullScreen = (requestWidth == -2 && requestHeight == -2);
        final boolean preventBackCancel = (flags & WindowFlagsPreventBackCancel) != 0;
        // A negative request falls back to the display metrics. For -1 x -1 on a 1080x1920 display
        // this gives 1080x1920, scaled below to 972x1728 with a 50 dp margin on every side.
        int width = requestWidth < 0 ? maxWidth : requestWidth;
        int height = requestHeight < 0 ? maxHeight : requestHeight;

        if (wantFullScreen)
        {
            width = (int) (width * 0.9);
            height = (int) (height * 0.9);

        } else if (wantRealFullScreen) {

            // Casts the context to Activity, so this mode requires an Activity context.
            // getRealSize includes the system decoration area; if no display is returned, the
            // metrics size stays.
            Display display = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay();
            if (display != null) {
                Point size = new Point(0, 0);
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        // A real full-screen window gets no minimum size, only the layout parameters.
        if (!wantRealFullScreen) {
            view.setMinimumHeight(height);
            view.setMinimumWidth(width);
        }

        if (wantFullScreen) {
            int margin = RenderingUtils.DipToPix(50);
            params.setMargins(margin, margin, margin, margin);
        } else {
            params.setMargins(0, 0, 0, 0);
        }

        view.setLayoutParams(params);
        // Real full screen uses the platform no-title fullscreen theme; every other mode uses the
        // dialog's default theme.
        final Dialog popup =
                wantRealFullScreen ?

                        new FullScreenDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) :
                        new FullScreenDialog(context);

        view.parentPopup = popup;

        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popup.setContentView(view);

        // MATCH_PARENT applies until show; the setLayout after show sets the final width and
        // height.
        popup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A positive shadow value clears the dim flag, makes the background transparent and, on
        // API 22 and later, adds elevation 10. A negative value makes the window a sub-panel. Zero
        // does neither.
        if (wantoNoShadow > 0) {
            popup.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (!wantRealFullScreen) {
            popup.getWindow().getAttributes().windowAnimations = R.style.NativePopupAnimation;
        }

        // remove dim
        popup.getWindow().setDimAmount(0);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (wantoNoShadow > 0) {
                popup.getWindow().setElevation(10);
            }
        }

        if (wantoNoShadow < 0) {
            popup.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }

        final long windowHwnd = GetWindowHWNDFromCreateInfo(arg1_info);

        // Registered below only when the context is the base activity class, and removed again in
        // onDismiss.
        final nTrackBaseActivity.ActivityDestroyListener listener = new nTrackBaseActivity.ActivityDestroyListener() {
            @Override
            public void OnActivityDestroyed(Activity activity) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        };

        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context instanceof nTrackBaseActivity) {
                    ((nTrackBaseActivity) context).RemoveActivityDestroyListener(listener);
                }
                // Native destruction runs only for window ID 998, and only when the view's
                // requestedDestroy is not set.
                if (arg0_windowID == 998 && !view.requestedDestroy) {
                    DestroyNativePopupWindowOnDismiss(windowHwnd);
                }
            }
        });

        final boolean preventBackCancel_ = preventBackCancel;
        popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every other key returns false, so the dialog's default handling, including
                // back-to-cancel, still applies.
                if (preventBackCancel_) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Discard
                        return true;
                    }
                }
                return false;
            }
        });
        popup.show();

        // Centering -1 selects LEFT and any other non-zero value selects RIGHT; 0 keeps the
        // default gravity.
        if(centering != 0)
        {
            popup.getWindow().setGravity(centering == -1 ? Gravity.LEFT : Gravity.RIGHT );
        }
        popup.getWindow().setLayout(width, height);

        if (context instanceof nTrackBaseActivity) {
            ((nTrackBaseActivity) context).AddActivityDestroyListener(listener);
        }
    }
}
