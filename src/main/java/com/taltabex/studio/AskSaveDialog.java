/*
 * Asks whether to save the current song and reports the answer to an AskSaveListener. If the song
 * has been saved before and lives in a song folder, CreateAndShow skips the dialog and requests a
 * save directly. Otherwise a three-button dialog appears: positive asks for a save, negative asks
 * for a discard, and neutral just dismisses it without a callback.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.taltabex.common.nString;

public class AskSaveDialog implements DialogInterface.OnClickListener
{
    public interface AskSaveListener
    {
        void OnSaveSongRequested();
        void OnDiscardSongRequested();
    }

    AskSaveListener listener;

    public AskSaveDialog(AskSaveListener listener)
    {
        this.listener = listener;
    }

    public static void CreateAndShow(Context context, AskSaveListener listener)
    {
        if(Song.HasEverBeenSaved() && Song.IsSongFolder(Song.GetAbsPath()))
        {
            listener.OnSaveSongRequested();
        } else
        {
            AskSaveDialog dialog = new AskSaveDialog(listener);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(nString.get(57957));
            dialogBuilder.setMessage(nString.get(57958));
            dialogBuilder.setPositiveButton(nString.get(57735), dialog);
            dialogBuilder.setNegativeButton(nString.get(57960), dialog);
            dialogBuilder.setNeutralButton(nString.get(304), dialog);
            // The message view is set to wrap over several lines instead of being held to one.
            TextView message = dialogBuilder.show().findViewById(android.R.id.message);
            message.setSingleLine(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (listener !=  null)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.OnSaveSongRequested();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    listener.OnDiscardSongRequested();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    dialog.dismiss();
                    break;
                default:
                    return;
            }
            // The listener is cleared after any button, so at most one callback is delivered per
            // dialog.
            listener = null;
        }
    }
}
