/*
 * Shows dialogs, toasts and a wait spinner on whichever Activity was last registered through
 * SetContext, and can be called from any thread. The display methods read the shared static
 * activity, post their work with runOnUiThread, and check the activity again inside the Runnable,
 * because it may be cleared or start finishing between posting and running. progDialog is the one
 * shared wait dialog: ShowWait creates or reuses it, and HideWait and ClearContext dismiss it and
 * set it to null. MessageBox sends the user's choice to the native method MessageBoxResult as a
 * numeric code.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;

public class QuickAlert {
    /**
     * Activity that every dialog and toast is built on; while it is null or finishing, the display
     * methods show nothing.
     */
    private static Activity activity;

    public static void SetContext(Activity newActivity) {
        // Dismisses any wait dialog built on the previous activity before switching, so it is not
        // left attached to the old one.
        ClearContext(newActivity);
        activity = newActivity;
    }

    private static nTrackProgressSplash progDialog;

    /**
     * Number of times left that the audio-device error dialog is shown in its short form, with
     * only the button that leads to audio settings. It starts at 1, so the first such error takes
     * the short form and later ones get the full dialog.
     */
    private static int threshold;

    static {
        activity = null;
        progDialog = null;
        threshold = 1;
    }

    /**
     * The activity is forgotten only if the caller is the registered one, so an older activity
     * that finishes after a newer one registered does not wipe out the newer one. The wait dialog
     * is dismissed whoever calls.
     */
    public static void ClearContext(Activity callerActivity) {
        if (callerActivity == activity) {
            activity = null;
        }
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
    }

    /**
     * When the source is "Audio device" and audio permission has not been granted, shows a
     * permission prompt instead of the error, and its OK button asks for permissions again. Every
     * other case goes to the four-argument overload with the report-issue button enabled. source
     * must not be null, because equals is called on it.
     */
    public static void Error(String source, String message, String info) {

        if (source.equals("Audio device") && !DiapasonApp.GetAudioPermissionGranted()) {
            if(activity == null || activity.isFinishing())
                return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread because the activity may have been cleared or
                    // started finishing after the task was posted.
                    if(activity == null || activity.isFinishing()) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(DiapasonApp.getPermissionMessage(activity, true));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(activity == null) return;
                            // The Application object is cast to DiapasonApp, so this prompt relies
                            // on that being the app's Application class.
                            Application ctx = activity.getApplication();
                            if(ctx== null) return;
                            ((DiapasonApp)ctx).RequestPermissionsAgain();
                        }
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            });
            return;
        }
        Error(source, message, info, true);
    }

    public static void Error(final String source, final String message, final String info, final boolean reportIssue) {

        if(activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity == null || activity.isFinishing()) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // For example, source "Audio device" gives the title "Audio device error".
                builder.setTitle(source + " error");
                builder.setMessage(message);


                if(source.equals("Audio device")) {  // This dialog leads to the audio settings

                    // Called for every audio-device error, before the threshold decides which form
                    // of the dialog is shown.
                    AudioDevice.SetSafeSettingsAfterOpeningError();

                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog	, int which) {
                            // Only activities that extend nTrackBaseActivity can open the audio
                            // settings dialog; in any other activity the button just closes the
                            // alert.
                            if(activity != null && activity instanceof nTrackBaseActivity) {
                                nTrackBaseActivity ba = (nTrackBaseActivity)activity;
                                ba.ShowAudioSettingsDialog(false);
                            }
                        }});

                    // Returning here skips the report button. Once threshold reaches 0, the same
                    // dialog falls through and also gets the report button when reportIssue is
                    // set.
                    if(threshold > 0) {  // Show the dialog asking to change settings only a limited number of times
                        threshold--;
                        AlertDialog dlg = builder.create();
                        dlg.show();
                        return;
                    }
                }else {
                    builder.setNegativeButton(R.string.close, null);
                }

                if(reportIssue)
                    builder.setNeutralButton(R.string.report_issue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For example, source "Audio device" gives "[Audio device] Error
                            // Report"; the body is the message, a blank line, then info.
                            String title = "[" + source + "] Error Report";
                            BetaUtils.ReportIssue(activity, title, message + "\n\n" + info, false);
                            dialog.dismiss();
                        }
                    });


                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });

    }

    /**
     * The neutral button has no listener, so pressing it only dismisses the dialog; its label is
     * taken from nString.
     */
    public static void Info(final String title, final String message) {
        if(activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(activity == null || activity.isFinishing()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton(nString.get(318), null);
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });
    }

    public static void Simple(String _message) {
        if(activity == null || activity.isFinishing())
            return;

        // A null message is shown as the literal text "null".
        final String message = _message==null ? "null" : _message;

        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(activity == null || activity.isFinishing()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setNeutralButton(nString.get(318), null);
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });
    }

    public static void Toast(final String msg) {
        // Logged before the activity check, so the message reaches the log even when there is no
        // activity to show it on.
        Log.i("Quick toast", msg);

        if(activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity == null || activity.isFinishing())
                    return;

                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as Toast but uses the short display duration.
     */
    public static void ShortToast(final String msg) {
        Log.i("Quick toast", msg);

        if(activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity == null || activity.isFinishing())
                    return;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static void ShowWait(final String message) {

        if(activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity == null || activity.isFinishing())
                    return;

                // When a wait dialog already exists, only its message changes. It is shown again
                // only if it was hidden, so repeated calls just replace the text.
                if(progDialog!=null) {
                    progDialog.setMessage(message);
                    if(progDialog.isShowing()) return;
                }else {
                    // A new dialog is indeterminate and cannot be cancelled by back or an outside
                    // touch; only HideWait or ClearContext removes it.
                    progDialog = new nTrackProgressSplash(activity);
                    progDialog.setMessage(message);
                    progDialog.setIndeterminate(true);
                    progDialog.setCanceledOnTouchOutside(false);
                    progDialog.setCancelable(false);
                }
                progDialog.show();
            }
        });
    }

    public static void HideWait() {

        // The early progDialog check is made on the caller's thread. It is checked again on the UI
        // thread because ClearContext or an earlier HideWait may have set it to null in between.
        if(activity == null || activity.isFinishing() || progDialog==null)
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(activity == null || activity.isFinishing())
                    return;

                if(progDialog==null) return;

                progDialog.dismiss();
                progDialog = null;
            }
        });
    }


    /**
     * Holds the native pointer for one message box; a value of 0 means the result has already been
     * delivered.
     */
    static class MessageBoxResultHandler {
        public long nativeObject = 0;
        public void OnNeutral() { }
        public void OnPositive() { }
        public void OnNegative() { }
    }

    /**
     * Codes: 0 for cancel, 1 for button1 (neutral), 2 for button2 (positive), 3 for button3
     * (negative).
     */
    public static native void MessageBoxResult(long nativeObject, int code);

    /**
     * button1 is always added as the neutral button; button2 and button3 are added only when they
     * are non-null and non-empty.
     */
    public static void MessageBox(final String title, final String message,
                                  final String button1, final String button2, final String button3,
                                  final long _nativeObject) {

        if(activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(activity == null || activity.isFinishing())
                    return;

                final MessageBoxResultHandler handler = new MessageBoxResultHandler();
                handler.nativeObject = _nativeObject;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);


                builder.setNeutralButton(button1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Zeroing nativeObject before the call means a second click, or the cancel
                        // listener, cannot report a result for the same native object twice.
                        if(handler.nativeObject == 0) return;
                        dialog.dismiss();
                        long nativeObject = handler.nativeObject;
                        handler.nativeObject = 0;
                        MessageBoxResult(nativeObject, 1);
                    }
                });

                if(button2 != null && button2.length() > 0)
                    builder.setPositiveButton(button2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(handler.nativeObject == 0) return;
                            dialog.dismiss();
                            long nativeObject = handler.nativeObject;
                            handler.nativeObject = 0;
                            MessageBoxResult(nativeObject, 2);
                        }
                    });

                if(button3  != null && button3.length() > 0)
                    builder.setNegativeButton(button3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(handler.nativeObject == 0) return;
                            dialog.dismiss();
                            long nativeObject = handler.nativeObject;
                            handler.nativeObject = 0;
                            MessageBoxResult(nativeObject, 3);
                        }
                    });

                // Back press or any other cancellation reports code 0, unless a button already
                // delivered a result.
                builder.setOnCancelListener(dialog -> {
                    long nativeObject = handler.nativeObject;
                    if(nativeObject == 0) return;
                    handler.nativeObject = 0;
                    MessageBoxResult(nativeObject, 0);
                });

                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });

    }

    /**
     * Returns the registered activity, which may be null.
     */
    public static Activity GetQuickAlertContext() {
        return activity;
    }
}
