/*
 * Shows a list dialog of the .sf2 soundfonts in the app cache's SoundfontCache folder, followed by
 * a final entry for adding a custom soundfont. Picking a cached file copies it asynchronously into
 * the current song's Sounds folder and then adds it to the song as an instrument, using the copied
 * file's name after the [SOUNDSFOLDER] prefix. The custom entry, allowed only when HasLevelOne
 * passes, launches the system document picker. The host activity must pass results to
 * handleActivityResult, which copies the picked file into the song's Sounds folder (adding the
 * instrument) and into the cache, so it is listed next time.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.taltabex.common.FileUtils;
import com.taltabex.common.NativeUtility;
import com.taltabex.common.nTrackBaseActivity;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AddInstrumentDialog implements DialogInterface.OnClickListener
{
    public static final String SOUNDFONTS_CACHE_FOLDER = "SoundfontCache";

    /**
     * Request code that links the document-picker launch to handleActivityResult.
     */
    private static final int PICK_SF2_FILE = 27;

    private AlertDialog dialog;
    private ArrayList<String> choices;
    private ArrayList<String> paths;
    private nTrackBaseActivity activity;

    private AddInstrumentDialog(nTrackBaseActivity activity)
    {
        this.dialog = null;
        this.choices = null;
        this.paths = null;

        this.activity = activity;

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this.activity);
        alertbox.setTitle("Select instrument");

        // The cache folder is created first so the listing below runs against an existing
        // directory.
        String soundfontsCachePath = activity.GetApplication().GetCachePath() + "/" + SOUNDFONTS_CACHE_FOLDER;
        File soundfontDir = new File(soundfontsCachePath);
        if (!soundfontDir.exists())
        {
            //may fail silently if it can't be created
            soundfontDir.mkdir();
        }


        // choices and paths are filled in the same order, so a list index points into both; the
        // final custom entry added to choices has no path.
        List<File> files = FileUtils.getFileList(soundfontsCachePath, new ArrayList<String>() {{add("sf2");}}, false);
        choices = new ArrayList<String>();
        paths = new ArrayList<String>();

        for (File file : files)
        {
            choices.add(file.getName());
            paths.add(file.getAbsolutePath());
        }
        choices.add("Add custom soundfont...");
        

        // The first label keeps its full file name, the middle labels drop the extension, and the
        // last is the custom entry. With a.sf2 and b.sf2 cached this gives "a.sf2", "b", "Add
        // custom soundfont...".
        CharSequence[] c = new CharSequence[choices.size()];

        // add default soundfont
        c[0] = choices.get(0);
        // add all the soundfont files except the default and the 'add custom soundfont'
        for(int i = 1; i < (c.length - 1); i++)
            c[i] = FileUtils.GetFileNameWithoutExtension(choices.get(i));
        // add 'add custom soundfonts...' on last line 
        c[c.length - 1] = choices.get(choices.size() - 1);

        // The dialog is shown during construction, so CreateAndShow both builds it and displays
        // it.
        alertbox.setItems(c, this);
        dialog = alertbox.create();
        dialog.show();
    }

    public static AddInstrumentDialog CreateAndShow(nTrackBaseActivity activity)
    {
        return new AddInstrumentDialog(activity);
    }

    private void OpenFilebr()
    {
        // Allow the user to select a file
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // A generic binary MIME type, so the picker is not limited to a soundfont-specific type.
        i.setType("application/octet-stream");
        
        activity.startActivityForResult(i, PICK_SF2_FILE);
    }

    /**
     * Returns true whenever the request code matches and the result is OK, even without data;
     * false tells the caller the result is not for this dialog.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, nTrackBaseActivity act)
    {
        if(requestCode == PICK_SF2_FILE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if (data != null && data.getData() != null)
                {
                    Uri fileUri = data.getData();
                    // Two independent copies of the same URI: only the first has a callback, which
                    // adds the instrument by the copied file's name. The second copy only
                    // refreshes the cache.
                    FileUtils.CopyFileToAppDir(fileUri, NativeUtility.GetSongFolder() + "/Sounds", act, (String filename)-> {
                        Song.AddInstrument("[SOUNDSFOLDER]" + Paths.get(filename).getFileName().toString());
                    });
                    // and put it to cache dir                   
                    FileUtils.CopyFileToAppDir(fileUri, act.GetApplication().GetCachePath() + "/" + SOUNDFONTS_CACHE_FOLDER, act, null);
                }
                return true;
               
            }
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The last index is the custom entry; every other index maps into paths.
        if (which == choices.size() - 1)
        {
            if (activity.HasLevelOne(true, "Custom soundfonts are disabled."))
                OpenFilebr();
        } else
        {
            // copy file from path to sounds folder and get its new name
            String destFolderPath = NativeUtility.GetSongFolder() + "/Sounds";
            String oldFilename = paths.get(which);
            FileUtils.CopyFileAsync(oldFilename, destFolderPath, new File(oldFilename).getName(), activity,
                    (String newFilename) -> { Song.AddInstrument("[SOUNDSFOLDER]" + Paths.get(newFilename).getFileName().toString());});
        }
    }
}
