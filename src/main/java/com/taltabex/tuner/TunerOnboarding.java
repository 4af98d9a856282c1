/*
 * Shows the tuner's first-run pages one dialog at a time and keeps isOgoning raised while a page
 * waits for an answer. CreateDialog dismisses any dialog still held, raises the flag, shows the
 * page and keeps it in dialog. Each button lowers the flag before it starts the purchase or the
 * permission request.
 */
package com.taltabex.tuner;

import android.app.Activity;
import android.app.AlertDialog;

import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.studio.R;

/**
 * The tuner's first-run pages: page 0 asks for the microphone, page 1 offers the pro purchase.
 * While a page shows, the base activity does not ask for permissions on resume.
 */
public class TunerOnboarding {
    public static boolean isOgoning = false;
    static boolean checkDone = false;
    static AlertDialog dialog;

    public static void CreateDialog(final Activity activity, int page) {
        if (activity == null || activity.isFinishing())
            return;
        // Dismissing first keeps at most one page open: page 0 followed by page 1 leaves only page
        // 1.
        Close();
        isOgoning = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Any page other than 1 gets the microphone page, not only page 0.
        if (page == 1) {
            builder.setMessage(R.string.tuner_onboarding_pro);
            builder.setPositiveButton(R.string.ok, (d, w) -> {
                isOgoning = false;
                // When the host does not implement TunerProManager, OK only closes the page.
                if (activity instanceof TunerProManager)
                    ((TunerProManager) activity).StartPurchaseForAdsRemoval(0);
            });
            builder.setNegativeButton(R.string.close, (d, w) -> isOgoning = false);
        } else {
            builder.setMessage(R.string.tuner_onboarding_mic);
            builder.setPositiveButton(R.string.ok, (d, w) -> {
                isOgoning = false;
                ((nTrackBaseActivity) activity).RequestPermissions();
            });
        }
        // Back does not close the page, and page 0 has OK as its only button.
        builder.setCancelable(false);
        dialog = builder.show();
    }

    public static void Close() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    public static void SetTunerOnboardingCheckDone() {
        checkDone = true;
    }
}
