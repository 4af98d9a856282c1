/*
 * Shows a dialog that cannot be cancelled, with an error message from a string resource in which
 * the [MINVERSION] placeholder is replaced by "5.0". Its single button dismisses the dialog and
 * finishes the activity.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltabex.studio.R;

public class LibraryErrorAlert {
    private Activity activity;

    public LibraryErrorAlert(Activity activity) {
        this.activity = activity;
    }

    public static void Show(Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(act.getResources().getString(R.string.error_message).replace("[MINVERSION]",
                "5.0"));

        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog!=null)
                {
                    // An IllegalArgumentException from dismiss is swallowed, and the finish call
                    // after it is then skipped.
                    try {
                        dialog.dismiss();
                        if (act!=null)
                            act.finish();
                    } catch(IllegalArgumentException ignored){

                    }
                }
            }
        });
        // Back or an outside touch cannot close the dialog, so the button is the only way out.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
