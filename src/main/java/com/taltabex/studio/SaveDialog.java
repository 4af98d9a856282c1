/*
 * Runs a dialog in which the user names a project, audio mixdown or MIDI file, picks a format and
 * a folder, and then passes the save to NativeSaveSong. SetupAndShowDialog fixes the call order:
 * construct, attach the listener, SetupMode (which fills the format spinner), then Show. While a
 * save runs, MixdownStarted, UpdateMixdownProgress, StartCompression, PublishCompressionProgress,
 * CompressionCompleted and MixdownCompleted drive the progress views. The isMixingDown and
 * isCompressing flags, checked under synchronized blocks, decide whether cancel and dismiss stop
 * native work or just close the dialog. Static fields carry the last project name and format from
 * one dialog to the next, and finished audio files are copied into the shared audio media store on
 * a worker thread.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.PerformActionOnThread;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Dialog used to save a project or to export audio / MIDI.
// It is set up by calling ShowSaveProjectDialog / ShowAudioExportDialog / ShowMIDIExportDialog, passing a listener for the callbacks.
// When the dialog is dismissed, the listener receives OnSaveCompleted() or, if the save was cancelled, OnSaveCancelled().

public class SaveDialog implements View.OnKeyListener, View.OnClickListener, DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, FilebrowserFragment.FilebrowserListener, DialogInterface.OnShowListener, nTrackBaseActivity.ActivityDestroyListener {
    private static final boolean MIXDOWN = false;
    private static final boolean COMPRESS = true;

    /**
     * Spinner entry that pairs a label with a licence flag. ArrayAdapter shows toString as the
     * text, and getDropDownView greys out entries whose flag is false. The flag does not stop a
     * selection; the gating happens in the spinner listener installed by SetupMode.
     */
    private class SaveFormatDescriptor {
        boolean enabled;
        String name;

        public SaveFormatDescriptor(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        boolean IsEnabled() {
            return enabled;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * PROJECT lists project and mixdown formats, EXPORT lists audio formats only, and MIDI has a
     * single entry. getSaveShareMode reports EXPORT whenever the share tab is active, whatever the
     * stored mode.
     */
    public enum SaveMode {
        PROJECT,
        EXPORT,
        MIDI
    }

    /**
     * OnSaveCompleted receives chosenFormat as it stands when onDismiss runs, which can differ
     * from the spinner label, for example PACKED_SONG after a share of SONG.
     */
    public interface SaveDialogListener {
        void OnSaveCompleted(Song.Format outputFormat);
        void OnSaveCancelled();
    }

    /**
     * NewSong fires onNewSongCompleted after the current song has been closed, and
     * onNewSongCancelled when the user backs out of the save it asked for.
     */
    public interface NewSongListener {
        void onNewSongCompleted();
        void onNewSongCancelled();
    }

    /**
     * Shared by every dialog instance. It is written only when saveMode is PROJECT, and SetupMode
     * reads it to preselect the format the next time the dialog opens.
     */
    static Song.Format lastSavedFormat = Song.Format.FWAVE;
    /**
     * ResetLastSaved clears this flag and lastSavedPath but leaves lastSavedFormat alone. With the
     * flag false, SetupMode ignores the stale format and selects position 0.
     */
    static boolean lastSavedFormatSet = false;
    static String lastSavedPath = null;
    String TAG = "Save Dialog";
    /**
     * True while the share tab is selected. It switches the spinner to the export list, hides the
     * location views and makes confirm call Share instead of SaveSong.
     */
    boolean wantsShare = false;

    private Song.Format chosenFormat;
    private Context context;
    private Dialog dialog;
    private SeekBar qualitySeekbar;
    /**
     * Indexed directly by the quality seekbar position in onProgressChanged, so the seekbar's
     * maximum must stay below the length of this array.
     */
    public static int qualityIDs[] = new int[]{40428, 57953, 495, 57954, 40424, 40424};
    SaveMode saveMode = SaveMode.PROJECT;
    /**
     * Must match, position for position, the PROJECT labels from GenerateChoicesArray. Position 4
     * is MP3 in both lists, and GetFormatFromSpinner relies on that match.
     */
    Song.Format[] formatsForSpinnerSave = new Song.Format[]{Song.Format.SONG, Song.Format.PACKED_SONG, Song.Format.WAVE, Song.Format.WAVE24, Song.Format.MP3, Song.Format.M4A, Song.Format.FWAVE, Song.Format.FWAVE64, Song.Format.SEPARATED_TRACKS};
    /**
     * Must match the EXPORT labels position for position. Here MP3 sits at position 2, which is
     * where GetFormatIndex(MP3, true) lands.
     */
    Song.Format[] formatsForSpinnerExport = new Song.Format[]{Song.Format.WAVE, Song.Format.WAVE24, Song.Format.MP3, Song.Format.M4A, Song.Format.FWAVE, Song.Format.FWAVE64, Song.Format.SEPARATED_TRACKS};
    private ProgressDialog pd;
    /**
     * App storage path plus a trailing slash. SetCurrentPath and OnFilebrowserConfirm show a fixed
     * label in place of this path when the chosen folder matches it.
     */
    private String nTrackDocumentsPath="";
    String currentSaveDir;
    /**
     * Highest quality position allowed without level one. The constructor starts the seekbar here,
     * and onStopTrackingTouch pulls any higher drag back to it.
     */
    final int MaxFreeQualityLevel = 2;
    /**
     * Set when NativeSaveSong reports a save in progress. From then on the confirm button acts as
     * a cancel button.
     */
    boolean isSaving = false;
    /**
     * Set by SaveSongForSharing. onDismiss then opens the share chooser, PublishSavedAudioFile
     * skips the media store copy, and OnSaveDialogCancel clears it.
     */
    private boolean launchShareChooserWhenFinished = false;
    /**
     * Set by SaveSongForSharing before it moves the spinner, so that the spinner listener does not
     * replace the timestamped name or the folder.
     */
    private boolean autoStartingMixdown = false;
    private SaveDialogListener listener = null;
    private long nativeContextPtr;
    private static final String STRING_NTRACK_DOCUMENTS="n-Track folder";
    private ProgressBar pBar = null;
    private TextView tEta = null;
    /**
     * Marks a cancel made by the user. MixdownCompleted then skips the error toast, and onDismiss
     * reports OnSaveCancelled instead of completion.
     */
    private boolean cancelButtonPressed = false;
    /**
     * Read inside synchronized blocks by OnSaveDialogCancel and onDismiss to decide whether
     * NativeCancelMixdown must run before the dialog closes.
     */
    private Boolean isMixingDown = false;
    Boolean isCompressing = false;
    /**
     * SaveSong sets it to the folder plus the name, with no extension. MixdownCompleted appends
     * ".wav" before publishing, and onDismiss rebuilds it with the format's extension for the
     * share chooser.
     */
    String pathSaving;   // path of saved file, for publish
    /**
     * Static, so its value is shared. It is recomputed by CheckHasSharedStorageSupport each time
     * the file browser opens.
     */
    static boolean hasSharedStorageSupport=false;
    /**
     * One reusable runnable that CompressionCompleted fills in and posts to the UI thread. It
     * shows any message, publishes any saved file, and then dismisses the dialog.
     */
    FailedSaveRunnable failedSave = new FailedSaveRunnable();
    /**
     * Builds the dialog from its layout and wires the text field, buttons, seekbar, tabs and
     * initial folder. The casts require context to be a StudioActivity whose application is a
     * DiapasonApp.
     */
    private SaveDialog(final Context context) {
        AnalyticsTracker.SendScreenView("SaveDialog");
        this.context = context;
        dialog = new Dialog(context);
        nTrackDocumentsPath = ((DiapasonApp)((Activity)context).getApplication()).GetStoragePath()+"/";
        // A touch outside the window would cancel the dialog and run OnSaveDialogCancel, so only
        // explicit actions can close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(this);
        // Back-key cancels go through OnSaveDialogCancel, so a running mixdown or compression is
        // stopped natively instead of the window simply closing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OnSaveDialogCancel();
            }
        });
        dialog.setOnShowListener(this);
        dialog.setContentView(R.layout.save_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        float dip = RenderingUtils.GetDip();
        // The width is 550 times the GetDip factor. For example, a factor of 2.0 gives a window
        // 1100 pixels wide.
        param.width =  (int)(550.0f*dip);
        dialog.getWindow().setAttributes(param);




        final EditText editText = ((EditText) dialog.findViewById(R.id.name_edit_text));

        editText.setOnKeyListener(this);
        // hides the cursor initially. Clicking makes it visible
        editText.setCursorVisible(false);
        // IME actions can arrive with a null event, hence the null check. The keyboard is hidden
        // only for a real Enter key, and returning false lets the default action still run.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               editText.setCursorVisible(false);
                if (event!=null&&(event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText)dialog.findViewById(R.id.name_edit_text)).setCursorVisible(true);
            }
        });
        View button = dialog.findViewById(R.id.confirm_button);
        if (button!=null) button.setOnClickListener(this);
        button = dialog.findViewById(R.id.select_location_button);
        if (button!=null) button.setOnClickListener(this);

        View textview=dialog.findViewById(R.id.textview_purchase_to_removead);
        if (textview!=null) textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetStudioActivity().HasLevelOne(true,"");
            }
        });

        Button browseLocationButton= (Button)dialog.findViewById(R.id.select_location_button);
        browseLocationButton.setTypeface(Font.Awesome(context));
        qualitySeekbar = ((SeekBar) dialog.findViewById(R.id.seekbar_quality));
        qualitySeekbar.setOnSeekBarChangeListener(this);

        GetStudioActivity().HasLevelOne(false, "");



        // Setting the progress fires onProgressChanged, which fills in the quality label and icon
        // before the dialog is shown.
        qualitySeekbar.setProgress(MaxFreeQualityLevel);

        ((Spinner) dialog.findViewById(R.id.format_spinner)).setOnItemSelectedListener(this);

        if (!GetStudioActivity().HasLevelOne(false, "") && getSaveShareMode() == SaveMode.EXPORT) {
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setSelection(GetFormatIndex(Song.Format.MP3, true));
        }

        pBar = (ProgressBar) dialog.findViewById(R.id.mixdown_progress);
        tEta = (TextView) dialog.findViewById(R.id.textview_eta);

        // Comes from native code and may be empty. SetCurrentPath then falls back to the app
        // storage folder.
        String currentPath = GetSaveSongRequesterInitialFolder();
        Log.d(TAG,"SAVE PATH get song abs path in savedialog : "+currentPath);
        View savetabButton = dialog.findViewById(R.id.button_save_tab);
        if (null!=savetabButton)    savetabButton.setOnClickListener(this);
        savetabButton= dialog.findViewById(R.id.button_share_tab);
        if (null!=savetabButton)    savetabButton.setOnClickListener(this);

        // Applies the initial save-tab state (wantsShare false): tab colours, visible location
        // views and the confirm label.
        UpdateOnShareSaveChange();

        SetCurrentPath(currentPath); // if empty, this will load the default path
    }

    /**
     * A song that was saved before is overwritten on a worker thread through
     * PerformActionOnThread, and the result reports SONG as completed; that branch has no cancel
     * callback. A song never saved opens the project dialog instead.
     */
    public static void CheckSaveSong(Context ctx, SaveDialogListener listener) {
        if(Song.HasEverBeenSaved()) {
            PerformActionOnThread.Perform(() -> {
                Song.SaveOverwrite();
                return true;
            }, result -> {
                listener.OnSaveCompleted(Song.Format.SONG);
            }, nString.get(57918));
        } else {
            SaveDialog.ShowSaveProjectDialog(ctx, listener);
        }
    }

    /**
     * Shown when NativeSaveSong returns -5. The positive button retries with forceOverwrite true;
     * the negative one closes only this alert and leaves the save dialog open.
     */
    private void FolderExistsAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Folder exists");
        builder.setMessage("Folder already exists: tracks will be saved in this folder. Continue?");
        builder.setPositiveButton(nString.get(632), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                SaveSong(true);
            }
        });

        builder.setNegativeButton(nString.get(633), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        builder.show();
    }
    /**
     * Builds the labels in the order of formatsForSpinnerSave and formatsForSpinnerExport. Project
     * formats and mp3 are always enabled; 16-bit wav, m4a and separate tracks need level one;
     * 24-bit and float wav need level two, as does MIDI. Returns null only for a null mode.
     */
    private SaveFormatDescriptor[] GenerateChoicesArray(SaveMode mode) {
        boolean can24 = GetStudioActivity().HasLevelTwo(false,"");
        boolean hasFree = GetStudioActivity().HasLevelOne(false,"");
        if (SaveMode.PROJECT==mode) return new SaveFormatDescriptor[] {
                new SaveFormatDescriptor(nString.get(57948),true),
                new SaveFormatDescriptor(nString.get(57949),true),
                new SaveFormatDescriptor(nString.get(65269)+" - 16 bit wav",hasFree),
                new SaveFormatDescriptor(nString.get(65269)+" - 24 bit wav",can24),
                new SaveFormatDescriptor(nString.get(65269)+" - mp3",true),
                new SaveFormatDescriptor(nString.get(65269)+" - m4a",hasFree),
                new SaveFormatDescriptor(nString.get(65269)+" - 32 bit wav (float)",can24),
                new SaveFormatDescriptor(nString.get(65269)+" - 64 bit wav (float)",can24),
                new SaveFormatDescriptor(nString.get(65270),hasFree)        };
        else if (SaveMode.EXPORT==mode) return new SaveFormatDescriptor[] {
                new SaveFormatDescriptor(nString.get(65269)+" - 16 bit wav",hasFree),
                new SaveFormatDescriptor(nString.get(65269)+" - 24 bit wav",can24),
                new SaveFormatDescriptor(nString.get(65269)+" - mp3",true),
                new SaveFormatDescriptor(nString.get(65269)+" - m4a",hasFree),
                new SaveFormatDescriptor(nString.get(65269)+" - 32 bit wav (float)",can24),
                new SaveFormatDescriptor(nString.get(65269)+" - 64 bit wav (float)",can24),
                new SaveFormatDescriptor(nString.get(65270),hasFree)
        };
        else if (SaveMode.MIDI==mode) return new SaveFormatDescriptor[] {
                new SaveFormatDescriptor("MIDI file",can24)
        };
        return null;
    }
    /**
     * Maps the selected position through the list that matches getSaveShareMode. A position
     * outside that list, such as -1 with nothing selected, gives SONG, and MIDI mode gives
     * MIDIFILE whatever is selected.
     */
    private Song.Format GetFormatFromSpinner() {
        Spinner spinner=(Spinner) dialog.findViewById(R.id.format_spinner);
        Song.Format result=Song.Format.SONG;
        if(getSaveShareMode()==SaveMode.PROJECT) {
            if(spinner.getSelectedItemPosition()<0 || spinner.getSelectedItemPosition()>=formatsForSpinnerSave.length) return result;
            result = formatsForSpinnerSave[spinner.getSelectedItemPosition()];
        } else if (getSaveShareMode()==SaveMode.EXPORT || wantsShare) {
            if(spinner.getSelectedItemPosition()<0 || spinner.getSelectedItemPosition()>=formatsForSpinnerExport.length) return result;
            result = formatsForSpinnerExport[spinner.getSelectedItemPosition()];
        } else {
            result = Song.Format.MIDIFILE;
        }
        return result;

    }

    private native String GetSaveSongMixdownsFolder();
    private native String GetSaveSongRequesterInitialFolder();

    /**
     * Undoes the progress display and re-enables the inputs. The quality views and confirm button
     * hidden by ShowMixdownProgress stay hidden.
     */
    private void HideMixdownProgress(){
        if(tEta!=null) tEta.setVisibility(View.GONE);
        if(pBar!=null) pBar.setVisibility(View.GONE);
        SetControlsEnabledState(true);
    }

    private native void NativeCancelCompression();
    private native void NativeCancelMixdown();


    /**
     * formatId is the Song.Format ordinal, so reordering that enum changes the numbers passed
     * here. SaveSong interprets the result codes -1, -3, -5 and 1, and treats any other value as
     * an immediate success.
     */
    private native int NativeSaveSong(String filename, int formatId, int quality, boolean moveFilesToSong, boolean forceOverwrite, boolean saveInSD, boolean forSharing);

    /**
     * A modified song asks first. Saving goes through CheckSaveSong, and the song closes only once
     * that save reports completion; discarding closes at once, and an unmodified song closes
     * directly.
     */
    public static void NewSong(final Context context, final NewSongListener listener) {
        if(Song.IsModified()) {
            AskSaveDialog.CreateAndShow(context, new AskSaveDialog.AskSaveListener() {
                @Override
                public void OnSaveSongRequested() {
                    CheckSaveSong(context, new SaveDialogListener() {
                        @Override
                        public void OnSaveCompleted(Song.Format outputFormat) {
                            Song.Close(false);
                            if (listener != null) listener.onNewSongCompleted();
                        }

                        @Override
                        public void OnSaveCancelled() {
                            if (listener != null) listener.onNewSongCancelled();
                        }

                    });
                }

                @Override
                public void OnDiscardSongRequested() {
                    Song.Close(false);
                    if (listener != null) listener.onNewSongCompleted();
                }
            });
        } else {
            Song.Close(false);
            if (listener!=null) listener.onNewSongCompleted();
        }

        // Runs as soon as NewSong returns, even while the ask dialog is still open. The next save
        // dialog therefore starts from the song name and the first format.
        ResetLastSaved();
    }

    /**
     * Records the cancel, then stops the mixdown if one runs, otherwise stops the compression,
     * otherwise dismisses. In the first two cases the dialog closes later, from MixdownCompleted
     * or from the runnable that CompressionCompleted posts.
     */
    private void OnSaveDialogCancel() {
        Log.i(TAG,"Save dialog cancel");
        cancelButtonPressed=true;
        launchShareChooserWhenFinished=false;
        synchronized(isMixingDown){
            if(isMixingDown) {
                NativeCancelMixdown();
            } else {
                synchronized (isCompressing) {
                    if (isCompressing) {
                        NativeCancelCompression();
                    } else {
                        Dismiss();
                    }
                }
            }
        }


    }
    /**
     * Runs after every compression, not only a failed one. An empty message shows no toast, and a
     * null filename publishes nothing.
     */
    private class FailedSaveRunnable implements Runnable {
        public String message;
        public String filenameSaved;
        public FailedSaveRunnable() {
            message="";
            filenameSaved = null;
        }
        @Override
        public void run() {
            if(!message.isEmpty()) QuickAlert.Toast(message);
            if(filenameSaved !=null) PublishSavedAudioFile(filenameSaved);
            Dismiss();
        }
    }
    /**
     * Shown when NativeSaveSong returns -1 (the file exists). Confirming retries the same save
     * with overwrite set.
     */
    private void OverwriteAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(nString.get(771));
        builder.setMessage(nString.get(40435));
        builder.setPositiveButton(nString.get(632), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                SaveSong(true);
            }
        });

        builder.setNegativeButton(nString.get(633), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        builder.show();
    }

    /**
     * Hops to the UI thread before touching the progress bar, so it can be called from any thread.
     */
    private void PublishCompressionProgress(final int compProgress){
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetProgress(compProgress);
            }
        });
    }
    public static void ResetLastSaved() {
        lastSavedPath = null;
        lastSavedFormatSet=false;
    }

    /**
     * There is no listener, so this save sends no completion callbacks. A project format needs the
     * project list, where it is found.
     */
    public static void SaveForSharing(Context ctx, String filename, Song.Format format, int quality) {
        // With a null listener, onDismiss sends no callbacks. The save starts as soon as the
        // dialog has been set up and shown.
        SaveDialog dialog = SetupAndShowDialog(ctx, null, format.IsProject() ? SaveMode.PROJECT : SaveMode.EXPORT);
        dialog.SaveSongForSharing(filename, format, quality);
    }

    private void SaveSong(boolean overwrite) {
        SaveSong(overwrite, false);
    }

    /**
     * Reads the name, format, quality and move-files option from the dialog and calls
     * NativeSaveSong. With shared storage the output goes to a hidden subfolder: folder "/x/Music"
     * and name "Take" give "/x/Music/.tempshared/Take". lastSavedPath is stored before the call,
     * so even a refused save remembers the name.
     */
    private void SaveSong(boolean overwrite, boolean forSharing) {

        boolean moveSamples=((CheckBox)dialog.findViewById(R.id.move_files_checkbox)).isChecked();
        chosenFormat=GetFormatFromSpinner();
        int quality,saveResult;
        String filename= ((EditText)dialog.findViewById(R.id.name_edit_text)).getText().toString();
        if(filename.isEmpty()){
            QuickAlert.Toast("Please choose a name for the "+((chosenFormat== Song.Format.SEPARATED_TRACKS)?"folder":"file"));
            return;
        }

        // currentSaveDir is set by SetCurrentPath in the constructor, so ComposePath receives a
        // non-null folder here.
        String saveDir = currentSaveDir;
        boolean saveInSD = StudioActivity.WantsToSaveInSharedDirectory();
        String tempDir;
        if(saveInSD)
            tempDir = ComposePath(saveDir,".tempshared"); // temporary folder inside the shared location
        else tempDir = saveDir;
        pathSaving = ComposePath(tempDir,filename);
        // The raw seekbar position is sent as the quality; it is the same index onProgressChanged
        // uses for the label.
        quality = qualitySeekbar.getProgress();
        Log.i(TAG,"BOUNCE - save song!");

        if(saveMode==SaveMode.PROJECT){
            lastSavedPath = filename;
        }
        saveResult = NativeSaveSong(pathSaving,chosenFormat.ordinal(),quality,moveSamples,overwrite, saveInSD,forSharing);
        switch(saveResult){
            case -1: // file exists
                OverwriteAlert(context);
                break;
            case -3: // save failed
                QuickAlert.Toast("Save error: please try a different location");
                break;
            case -5: // folder exists
                FolderExistsAlert(context);
                break;
            // Asynchronous save: the confirm button's label changes and isSaving makes that button
            // cancel. Completion and dismissal come later through the Mixdown and Compression
            // callbacks.
            case 1: // save in progress
                isSaving = true;
                nString.Button(dialog, R.id.confirm_button, 304);
                if(saveMode==SaveMode.PROJECT){ lastSavedFormatSet =true; lastSavedFormat = chosenFormat; }
                break;
            default:
                if(saveMode==SaveMode.PROJECT){ lastSavedFormatSet =true; lastSavedFormat = chosenFormat; }
                Dismiss();
        }
    }


    /**
     * Leaves the confirm button and the tabs enabled, so a running save can still be cancelled.
     */
    private void SetControlsEnabledState(boolean state){
    	dialog.findViewById(R.id.name_edit_text).setEnabled(state);
    	dialog.findViewById(R.id.format_spinner).setEnabled(state);
    	dialog.findViewById(R.id.move_files_checkbox).setEnabled(state);
    	dialog.findViewById(R.id.seekbar_quality).setEnabled(state);
    	dialog.findViewById(R.id.select_location_button).setEnabled(state);
    }
    private void SetEta(String text){
        if(tEta!=null) tEta.setText(text);
    }
    private void SetProgress(int p){
        if(pBar!=null) pBar.setProgress(p);
    }

    /**
     * The listener is attached before SetupMode and the adapter is filled before Show, so the
     * first selection event already sees the right mode.
     */
    private static SaveDialog SetupAndShowDialog(Context context, SaveDialogListener listener, SaveMode mode) {
        SaveDialog result = new SaveDialog(context);
        result.SetSaveDialogListener(listener);
        result.SetupMode(mode);
        result.Show();
        StudioActivity.ResetOpenSharedDirectory();
        return result;
    }

    /**
     * Registers for activity destruction, replaces the spinner listener that the constructor set,
     * and rebuilds the format list for the current mode. onClick calls it again whenever the tab
     * changes.
     */
    private void SetupMode(SaveMode mode) {
        (((nTrackBaseActivity)context)).AddActivityDestroyListener(this);

        saveMode = mode;
        final Spinner spin=(Spinner)dialog.findViewById(R.id.format_spinner);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Song.Format format = GetFormatFromSpinner();
                // Without level one only SONG, PACKED_SONG and MP3 may be chosen. Any other pick
                // calls HasLevelOne with true and snaps the spinner back to MP3, which fires this
                // listener again with an allowed format; the MIDI list has no MP3, so it closes.
                if (! GetStudioActivity().HasLevelOne(false,"") &&
                        (format != Song.Format.SONG && format != Song.Format.PACKED_SONG && format != Song.Format.MP3)) {
                    GetStudioActivity().HasLevelOne(true, nString.get(65267));
                    if (saveMode == SaveMode.MIDI) { OnSaveDialogCancel(); return; }
                    spin.setSelection(GetFormatIndex(Song.Format.MP3,wantsShare || saveMode!=SaveMode.PROJECT));
                }
                // In its normal run, any format change resets the name for SONG and moves the
                // folder: mixdown and separate-track formats go to the native mixdowns folder,
                // others to the requester folder. A folder chosen earlier in the browser is lost
                // at that point.
                if (!autoStartingMixdown) {
                    if(GetFormatFromSpinner()== Song.Format.SONG) {
                        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(GetSongName());
                    }
                    ShowViewsAccordingToFormat();
                    chosenFormat=GetFormatFromSpinner();
                    SetCurrentPath((chosenFormat.IsMixdown() || chosenFormat== Song.Format.SEPARATED_TRACKS)?GetSaveSongMixdownsFolder():GetSaveSongRequesterInitialFolder());
                }
            }
        });

        SetLocalizedStrings();
        String songName = GetSongName();
        // After a project-mode save in a format other than SONG, such as a mixdown, the previous
        // output name is offered again; otherwise the song's own name is used.
        if(lastSavedPath!=null && saveMode==SaveMode.PROJECT && lastSavedFormat != Song.Format.SONG) songName = lastSavedPath;
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(songName);
        // Uses getSaveShareMode, so the share tab gets the export list even when the dialog was
        // opened in PROJECT mode.
        SaveFormatDescriptor[] items = GenerateChoicesArray(getSaveShareMode());

        if (saveMode == SaveMode.PROJECT) {
            dialog.setTitle(nString.get(57938));
            nString.Text(dialog, R.id.textview_label, 57941);
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setVisibility(View.VISIBLE);
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setEnabled(true);
        } else if (saveMode == SaveMode.EXPORT) {
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setVisibility(View.VISIBLE);
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setEnabled(true);
            // strings are managed in ShowViewsAccordingToFormat when selecting format
        } else {
            dialog.setTitle(nString.get(57940));
            nString.Text(dialog, R.id.textview_label, 57943);
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setVisibility(View.VISIBLE);
            ((Spinner) dialog.findViewById(R.id.format_spinner)).setEnabled(false);
        }
        dialog.findViewById(R.id.format_label).setVisibility(View.VISIBLE);
        // Creating adapter for spinner
        ArrayAdapter<SaveFormatDescriptor> dataAdapter=new ArrayAdapter<SaveFormatDescriptor>(dialog.getContext(), R.layout.spinner_layout_align,items){
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(getItem(position).IsEnabled()?Color.WHITE:Color.GRAY);
                return view;
            }
        };

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spin.setAdapter(dataAdapter);

        // Without level one, export and share preselect MP3. Otherwise the last project format is
        // restored, and a format missing from the current list falls back to position 0; for
        // example, SONG on the share tab selects 16-bit wav.
        if((wantsShare|| saveMode==SaveMode.EXPORT) && !GetStudioActivity().HasLevelOne(false,"")) {
            spin.setSelection(GetFormatIndex(Song.Format.MP3,true));
        } else {
            if (!lastSavedFormatSet)
                spin.setSelection(0);
            else {
                spin.setSelection(GetSpinnerPosFromFormat(lastSavedFormat));
            }
        }

        ShowViewsAccordingToFormat();
    }

    public static SaveDialog ShowAudioExportDialog(Context context, SaveDialogListener listener){
        return SetupAndShowDialog(context, listener, SaveMode.EXPORT);
    }

    public static SaveDialog ShowMIDIExportDialog(Context context, SaveDialogListener listener){
        return SetupAndShowDialog(context, listener, SaveMode.MIDI);
    }

    /**
     * Disables the inputs, resets the bar to 0 and hides the location and quality views. showEta
     * fills the ETA text, with "mp3" swapped for "m4a" for M4A output. keepConfirm leaves the
     * confirm button visible so it can cancel.
     */
    private void ShowMixdownProgress(boolean showEta, boolean keepConfirm){
        SetControlsEnabledState(false);
        if(pBar!=null) { pBar.setVisibility(View.VISIBLE); SetProgress(0); }
        if(tEta!=null) {
            tEta.setVisibility(View.VISIBLE);
            if (showEta) {
                String etaString = nString.get(241);
                if (chosenFormat== Song.Format.M4A)
                    etaString = etaString.replace("mp3", "m4a");
                tEta.setText(etaString);
            }
        }
        dialog.findViewById(R.id.save_in_label).setVisibility(View.GONE);
        dialog.findViewById(R.id.textview_quality_label).setVisibility(View.GONE);
        dialog.findViewById(R.id.seekbar_quality).setVisibility(View.GONE);
        dialog.findViewById(R.id.textview_quality_value).setVisibility(View.GONE);
        dialog.findViewById(R.id.quality_image).setVisibility(View.GONE);
        if(!keepConfirm) dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
    }

    public static SaveDialog ShowSaveProjectDialog(Context context, SaveDialogListener listener) {
        return SetupAndShowDialog(context, listener, SaveMode.PROJECT);
    }

    /**
     * The quality controls appear only for compressed mixdown formats, and the purchase hint only
     * when such a format is picked without level one. Titles and labels then follow three cases:
     * separate tracks, mixdown, or project.
     */
    private void ShowViewsAccordingToFormat(){
        chosenFormat=GetFormatFromSpinner();
    	if(chosenFormat.IsCompressedMixdown()){
            dialog.findViewById(R.id.textview_quality_label).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.textview_quality_value).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.quality_image).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.seekbar_quality).setVisibility(View.VISIBLE);
    	} else {
            dialog.findViewById(R.id.textview_quality_label).setVisibility(View.GONE);
            dialog.findViewById(R.id.textview_quality_value).setVisibility(View.GONE);
            dialog.findViewById(R.id.quality_image).setVisibility(View.GONE);
            dialog.findViewById(R.id.seekbar_quality).setVisibility(View.GONE);

    	}
        dialog.findViewById(R.id.textview_purchase_to_removead).setVisibility(chosenFormat.IsCompressedMixdown() && !GetStudioActivity().HasLevelOne(false,"")?View.VISIBLE:View.GONE);

    	if(chosenFormat== Song.Format.SEPARATED_TRACKS){
    		((TextView)dialog.findViewById(R.id.textview_label)).setText("New Folder name");
            dialog.setTitle("Export tracks in new folder");
            ((TextView)dialog.findViewById(R.id.save_in_label)).setText(R.string.save_dialog_create_folder_in);
    	} else {
            if (chosenFormat.IsMixdown()) {
                nString.Text(dialog, R.id.textview_label, 57942);
                nString.Text(dialog, R.id.textview_label, 57942);
                dialog.setTitle(nString.get(57939));
            } else {// project
                nString.Text(dialog, R.id.textview_label, 57941);
                dialog.setTitle(nString.get(57938));

            }
            nString.Text(dialog, R.id.save_in_label, 57944);
        }
    }

    /**
     * The flag is set on the calling thread before the view change is posted, so a cancel arriving
     * in between already calls NativeCancelCompression.
     */
    private void StartCompression() {
        isCompressing = true;
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowMixdownProgress(true, true);
            }
        });
    }
    /**
     * prog is scaled by 100 and truncated: 0.375 shows as 37. Both updates are posted to the UI
     * thread.
     */
    private void UpdateMixdownProgress(final float prog, final String etaString){
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetProgress((int)(prog*100));
                SetEta(etaString);
            }
        });
    }
    /**
     * Copies in 1024-byte chunks. If either stream cannot be opened it returns without copying,
     * and an IOException ends the copy without any report.
     */
    private void copyFile(Uri source, Uri dest,ContentResolver resolver) {
        try {

            try (InputStream is = resolver.openInputStream(source)) {
                if (is == null) return;
                try (OutputStream os = resolver.openOutputStream((dest))) {
                    if (os == null) return;
                    final byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = is.read(buf)) > 0) {
                        os.write(buf, 0, bytesRead);
                    }
                }
            }
        } catch (IOException e) {
            // copy errors are ignored
        }
    }
    /**
     * Runs only on Android 10 and later and only when no share is pending. On a worker thread it
     * picks an unused display name, inserts a media store row and copies the file into it.
     */
    void PublishSavedAudioFile(String filename) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) return;
        if(launchShareChooserWhenFinished) return;

        Thread th = new Thread(()->{
            String newFilename;
            try {
                File new_file = new File(filename);
                newFilename = new_file.getName();
                String extension = GetExtension(new_file.getName());
                String mimeFile = GetMimeTypeForFilename(extension);
                // The extension keeps its dot, so a taken "Take.mp3" becomes "Take (1).mp3", then
                // "Take (2).mp3", for up to 998 tries.
                for (int i = 1; i < 999; ++i) {
                    if (!CheckFileExistsMediastore(newFilename)) {
                        break;
                    }
                    newFilename = RemoveExtension(new_file.getName()) + " (" + Integer.toString(i) + ")" + extension;
                }
                ContentResolver resolver = context.getContentResolver();
                // media store collection for audio
                Uri collection = GetUriForMediaStore();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFilename);
                // CheckFileExistsMediastore filters on this same owner value, so both must match
                // for the duplicate-name check to find earlier copies.
                values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.taltabex.studio.eight.pro");
                if (mimeFile!=null) {
                    values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeFile);
                }
                Uri item = resolver.insert(collection, values);
                // If the insert returns null, one more attempt is made with the digit appended
                // directly, as in "Take1.mp3"; a second null gives up silently.
                if (item == null) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, RemoveExtension(new_file.getName()) + Integer.toString(1) + extension);
                    item = resolver.insert(collection, values);
                    if (item == null) return;
                }
                Uri target = Uri.fromFile(new_file);
                copyFile(target, item, resolver);
            } catch (Exception e) {
                Log.i("SaveSong", "Exception in publishing file to media store: " + filename+" Details: "+e.toString());
            }
        });

        th.start();
    }
    /**
     * Returns true when any row in the audio collection has this display name and the app's owner
     * value. The cursor is closed on both paths.
     */
    boolean CheckFileExistsMediastore(String filenameToTest) {
        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{ MediaStore.MediaColumns.DISPLAY_NAME };
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.OWNER_PACKAGE_NAME + "=?";
        String[] selectionArgs = {filenameToTest, "com.taltabex.studio.eight.pro"};

        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(GetUriForMediaStore(), projection, selection, selectionArgs, null);
        if(cursor!=null && cursor.moveToFirst()){
            cursor.close();
            return true;
        }
        if(cursor!=null) cursor.close();
        return false;
    }

    /**
     * Checks if exists file picker app supporting Intent with SAF support
     */
    void CheckHasSharedStorageSupport() {
        // Starts from false, so a missing activity or an unresolved intent leaves shared storage
        // reported as unavailable.
        hasSharedStorageSupport = false;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addCategory(Intent.CATEGORY_OPENABLE); // filter to only show file that can be retrieved


        Activity activity = GetStudioActivity();
        if(activity == null) { Log.e(TAG,  "CheckHasIntentSupport: no activity"); return; }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            hasSharedStorageSupport = true;
        } else {
            Log.e(TAG,  "CheckHasIntentSupport: no activity for intent "+Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
    }

    public void CloseFileBrowser() {
    }

    /**
     * An empty folder returns the name unchanged, and a separator is added only when missing:
     * "/a/b" or "/a/b/" with "c" both give "/a/b/c".
     */
    String ComposePath(String dir,  String name) {
        if(dir.length()<1) return name;
        String result;
        if(dir.charAt(dir.length()-1)==File.separatorChar) result = dir;
        else result = dir+File.separator;
        result+=name;
        return result;
    }
    /**
     * Clears the compression flag under its lock. Result 1 stores the file for publishing, 0 sets
     * an error toast, and any other value sets neither; every path posts failedSave, which
     * dismisses the dialog.
     */
    public void CompressionCompleted(int result, String savedFilename) {
        synchronized(isCompressing){
            isCompressing = false;
        }
        failedSave.message = "";
        if (result==1) {
            failedSave.filenameSaved = savedFilename;
        } else if(result==0){ // save failed
            failedSave.message = "Compression error: please, try another location";
        }
        ((Activity)context).runOnUiThread(failedSave);
    }

    /**
     * Dismissal fires onDismiss, which stops running native work and sends the listener callback.
     */
    public void Dismiss() {
        if(dialog != null && context != null) {
            dialog.dismiss();
        }
    }

    /**
     * Ignores one trailing slash, so "/a/b/" matches "/a/b".
     */
    boolean FoldersPathsMatch(String a, String b) {
        return NormalizePath(a).equals(NormalizePath(b));
    }

    /**
     * Returns the last path element for display, so "/storage/Music" shows "Music". String.split
     * drops trailing empty parts, so "/a/b/" gives "b", and "/" splits to nothing and is returned
     * as is.
     */
    String FormatPath(String path){
        String[] components = path.split(File.separator);
        if(components.length==0) return path;
        return components[components.length-1];
    }
    /**
     * Includes the dot: "song.mp3" gives ".mp3". No dot, or a dot only at position 0 as in
     * ".hidden", gives "".
     */
    String GetExtension(String filename) {
        int periodIndex = filename.lastIndexOf(".");
        if(periodIndex<=0) return "";
        return filename.substring(periodIndex);
    }
    /**
     * Returns 0 when the format is not in the chosen list; for example, SONG in the export list
     * maps to the 16-bit wav entry.
     */
    int GetFormatIndex(Song.Format format, boolean isExport){

        if(isExport) {
            for(int i=0;i<formatsForSpinnerExport.length;i++) {
                if (formatsForSpinnerExport[i] == format) return i;
            }
        } else {
            for(int i=0;i<formatsForSpinnerSave.length;i++) {
                if (formatsForSpinnerSave[i] == format) return i;
            }
        }
        return 0;

    }
    /**
     * Unlisted extensions give null, and PublishSavedAudioFile then leaves the MIME column unset.
     */
    String GetMimeTypeForFilename(String extension) {
        if(extension.equals(".mp3")) return "audio/mp3";
        if(extension.equals(".wav")) return "audio/wav";
        if(extension.equals(".m4a")) return "audio/m4a";
        if(extension.equals(".mid")) return "audio/midi";
        return null;
    }

    /**
     * A song with the default name, or one never saved, gets the placeholder name instead of its
     * own.
     */
    String GetSongName(){
        String result=Song.GetName();
        return (result.equals(Song.GetDefaultName())||!Song.HasEverBeenSaved())?nString.get(65265):result;
    }

    /**
     * MIDI mode has a single entry, so it returns 0.
     */
    int GetSpinnerPosFromFormat(Song.Format format){
        if(getSaveShareMode()==SaveMode.PROJECT) {
            return GetFormatIndex(format, false);
        } else if(getSaveShareMode()==SaveMode.EXPORT) {
            return GetFormatIndex(format, true);
        }
        return 0;
    }

    StudioActivity GetStudioActivity(){
        return (StudioActivity)context;
    }

    Uri GetUriForMediaStore() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            return MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * A failure the user did not cause dismisses with an error toast. A success with no
     * compression to follow, or a user-cancelled failure, publishes "<pathSaving>.wav" for audio
     * formats and dismisses. A success with showCompressionAlert keeps the dialog open until
     * CompressionCompleted.
     */
    public void MixdownCompleted(boolean wasSuccessful, boolean showCompressionAlert) {
        synchronized(isMixingDown){
            isMixingDown = false;
        }
        HideMixdownProgress();
        // chosenFormat could be SONG or PACKED_SONG
        if(!wasSuccessful && !cancelButtonPressed) {
            Dismiss();
            QuickAlert.Toast("Save error: please, try another location");
        } else if(!showCompressionAlert || !wasSuccessful) {
            if(wasSuccessful && chosenFormat!= Song.Format.PACKED_SONG && chosenFormat!= Song.Format.SONG)
                PublishSavedAudioFile(pathSaving + ".wav");
            Dismiss();
        }
    }

    /**
     * Touches views directly, without posting to the UI thread as UpdateMixdownProgress does.
     * forSharing keeps the confirm button visible.
     */
    public void MixdownStarted(boolean forSharing) {
        isMixingDown = true;
        ShowMixdownProgress(false, forSharing);
    }
    /**
     * Strips a single trailing slash only: "/a//" becomes "/a/".
     */
    String NormalizePath(String path) {
        if(path.endsWith("/"))
            return path.substring(0,path.lastIndexOf("/"));
        return path;
    }

    // OnActivityDestroyed
    @Override
    public void OnActivityDestroyed(Activity activity) {
        // Closing the dialog here also runs onDismiss, which stops any running mixdown or
        // compression.
        Dismiss();
    }

    // ON FILEBROWSER CHOSEN

    @Override
    public void OnFilebrowserCancel(FilebrowserFragment filebrowser) {
        filebrowser.dismiss();
    }

    @Override
    public void OnFilebrowserConfirm(FilebrowserFragment filebrowser, File chosen) {
        if(chosen==null) return;
        TextView tv;
        tv = (TextView)dialog.findViewById(R.id.location_textview);
        currentSaveDir = chosen.getPath();
        if(tv!=null){
            tv.setText(FormatPath(FoldersPathsMatch(currentSaveDir,nTrackDocumentsPath) || currentSaveDir.isEmpty()?STRING_NTRACK_DOCUMENTS:currentSaveDir));
        }
        filebrowser.dismiss();
    }

    // OPEN FILEBROWSER SAVE
    public void OpenFilebrowser(int job, String openInSpecificFolder) {
        // The fragment manager comes from the activity, so any other context cannot open the
        // browser.
        if(!(context instanceof Activity)) { Log.e(TAG,"you didn't open the SaveDialog from a fragment activity! Can't open the browser"); return; }

        // open the filebrowser fragment to choose the save folder
        FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
        // A browser already added under this tag is removed and replaced, so every call starts
        // with a new fragment in directory-selection mode.
        FilebrowserFragment filebrowser = (FilebrowserFragment)fragmentManager.findFragmentByTag("the_location_browser");

        if(filebrowser==null) {
            filebrowser = new FilebrowserFragment();
        } else if(filebrowser.isAdded()){
            fragmentManager.beginTransaction().remove(filebrowser).commitAllowingStateLoss();
            filebrowser = new FilebrowserFragment();
        }

        filebrowser.openInSpecificFolder = openInSpecificFolder;
        filebrowser.SetFilebrowserHandler(this);
        int filter = 0; // all
        filebrowser.SetExtensionsFilter(filter);
        filebrowser.SetDirectorySelectionMode(true);
        filebrowser.SetCurrentDir(currentSaveDir);

        CheckHasSharedStorageSupport();
        // The shared-storage option is disabled when no document-tree picker exists, or when the
        // format is SONG.
        filebrowser.disableShareStorage = !hasSharedStorageSupport||(chosenFormat== Song.Format.SONG);
        filebrowser.show(fragmentManager.beginTransaction(),"the_location_browser");
    }

    /**
     * Cuts at the last dot: "Take.mp3" gives "Take". A name with no dot, or only a leading one, is
     * returned unchanged.
     */
    String RemoveExtension(String filename) {
        int index = filename.lastIndexOf(".");
        if(index<=0) return filename;
        return filename.substring(0,index);
    }
    /**
     * Sets both flags before moving the spinner so its listener keeps the name and folder. It
     * appends two underscores and a timestamp in yyyy-MM-dd_HH-mm-ss form, replaces an empty or
     * default title with a fixed one, keeps the seekbar when quality is -1, and forces overwrite.
     */
    public void SaveSongForSharing(String title, Song.Format format, int quality) {
        autoStartingMixdown=true;
        launchShareChooserWhenFinished=true;
        ((CheckBox)dialog.findViewById(R.id.move_files_checkbox)).setChecked(false);
        ((Spinner) dialog.findViewById(R.id.format_spinner)).setSelection(GetFormatIndex(format,getSaveShareMode()==SaveMode.EXPORT));
        chosenFormat = format;
        if(title.isEmpty() || title.equals(Song.GetDefaultName()) ) title= "My_n-Track_song";
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        title+="__"+df.format(c.getTime());
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(title);
        if(quality>-1){
            qualitySeekbar.setProgress(quality);
        }
        SaveSong(true, true);
    }
    /**
     * An empty path, or one matching the app storage folder, shows the fixed label and stores the
     * storage path. Any other path shows its last element and is stored as given.
     */
    void SetCurrentPath(String p) {
        if(FoldersPathsMatch(p,nTrackDocumentsPath) || p.isEmpty()) {
            ((TextView)dialog.findViewById(R.id.location_textview)).setText(FormatPath(STRING_NTRACK_DOCUMENTS));
            p = nTrackDocumentsPath;
        } else ((TextView)dialog.findViewById(R.id.location_textview)).setText(FormatPath(p));
        currentSaveDir=p;
    }

    /**
     * Ends with UpdateOnShareSaveChange so the confirm label matches the tab again after the label
     * strings are set.
     */
    void SetLocalizedStrings(){
        nString.Text(dialog, R.id.textview_purchase_to_removead, 65264);
        nString.Text(dialog, R.id.textview_quality_label, 57951);
        nString.Text(dialog, R.id.format_label, 337);
        nString.Text(dialog, R.id.save_in_label, 57944);
        nString.Text(dialog, R.id.textview_label, 57942);
        UpdateOnShareSaveChange();
    }
    public void SetSaveDialogListener(SaveDialogListener listener) {
        this.listener = listener;
    }

    public void Show() {
        if(dialog!=null) dialog.show();
    }

    /**
     * Highlights the active tab, hides the four location views while sharing and swaps the confirm
     * button's label.
     */
    void UpdateOnShareSaveChange() {
        Button shareButton  =(Button)dialog.findViewById(R.id.button_share_tab);
        Button saveButton = (Button)dialog.findViewById(R.id.button_save_tab);
        saveButton.setSelected(!wantsShare);
        shareButton.setSelected(wantsShare);
        saveButton.setTextColor(wantsShare?Color.GRAY:Color.WHITE);
        shareButton.setTextColor(wantsShare?Color.WHITE:Color.GRAY);

        List<View> toHide=new ArrayList<>();
        toHide.add(dialog.findViewById(R.id.save_in_label));
        toHide.add(dialog.findViewById(R.id.location_group));
        toHide.add(dialog.findViewById(R.id.select_location_button));
        toHide.add(dialog.findViewById(R.id.location_textview));

        int targetVisibility = wantsShare?View.GONE:View.VISIBLE;
        for (int i=0;i<toHide.size();++i) toHide.get(i).setVisibility(targetVisibility);
        int confirmButtonTextID = wantsShare?50564:303;
        nString.Button(dialog,R.id.confirm_button,confirmButtonTextID);
    }
    /**
     * The two tab buttons fall through to the bottom to rebuild the format list for the new mode;
     * every other case returns early.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.button_save_tab:
                wantsShare =false;
                break;
            case R.id.button_share_tab:
                wantsShare = true;
                break;
            case R.id.select_location_button:
                OpenFilebrowser(0,currentSaveDir);
                return;

            case R.id.confirm_button:
                if(isSaving) {
                    OnSaveDialogCancel();
                    return;
                }
                // chosenFormat comes from the last ShowViewsAccordingToFormat. Calling HasLevelTwo
                // with true prompts the user and stops here when the check fails.
                if (this.chosenFormat.IsPro() && !GetStudioActivity().HasLevelTwo(true,nString.get(65267))){
                    return;
                }
                // Sharing turns SONG into PACKED_SONG and passes a quality only for MP3 or M4A,
                // otherwise -1. It dismisses first, so a listener receives OnSaveCompleted before
                // Share starts.
                if(wantsShare){
                    if(chosenFormat== Song.Format.SONG) chosenFormat= Song.Format.PACKED_SONG;
                    String filename = ((EditText)dialog.findViewById(R.id.name_edit_text)).getText().toString();
                    int quality = chosenFormat==Song.Format.M4A||chosenFormat==Song.Format.MP3?qualitySeekbar.getProgress():-1;
                    Dismiss();
                    GetStudioActivity().Share(filename,chosenFormat,quality);
                } else
                    SaveSong(false);
                return;
            default:
                return;
        }
        SetupMode(saveMode);
        UpdateOnShareSaveChange();
    }

    /**
     * Unregisters from activity destruction and stops running native work, which counts as a
     * cancel. It then reports completion or cancellation, and opens the share chooser unless
     * something was cancelled here.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // kills mixdown
        (((nTrackBaseActivity)context)).RemoveActivityDestroyListener(this);
        boolean isCancel = false;
        synchronized(isMixingDown) {
            if (isMixingDown) {
                NativeCancelMixdown();
                isCancel = true;
            }
        }
        synchronized (isCompressing) {
            if(isCompressing) {
                NativeCancelCompression();
                isCancel = true;
            }
        }
        if(listener!=null) {
            if (!isCancel && !cancelButtonPressed) {
                listener.OnSaveCompleted(chosenFormat);
            } else {
                listener.OnSaveCancelled();
            }
        }
        if (!isCancel && launchShareChooserWhenFinished) {
            pathSaving = ComposePath(currentSaveDir,((EditText) dialog.findViewById(R.id.name_edit_text)).getText().toString()+"."+chosenFormat.toExtension());
            GetStudioActivity().ShowShareChooser(pathSaving,true);
        }
    }

    /**
     * Active only until SetupMode installs its own spinner listener in place of this one.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ShowViewsAccordingToFormat();
    }

    /**
     * Consuming the Enter key-down stops the name field from handling that key itself.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Also fires for changes made in code. Positions above the free level show white text and the
     * headphone icon; others show grey text and the radio icon.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        TextView qualityTextview=((TextView)dialog.findViewById(R.id.textview_quality_value));
        qualityTextview.setText(nString.get(qualityIDs[i]));
        ImageView iv = ((ImageView)dialog.findViewById(R.id.quality_image));
        if(i>MaxFreeQualityLevel) {
            qualityTextview.setTextColor(Color.WHITE);
            iv.setImageResource(R.drawable.headphone_small);
        } else {
            qualityTextview.setTextColor(0xff999999);
            iv.setImageResource(R.drawable.radio);
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs only when a drag ends, so values set in code are not clamped here. Without level one, a
     * drag to 4 snaps back to 2 and the purchase prompt appears.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int qualityLevel = qualitySeekbar.getProgress();
        int newQualityLevel = Math.min(MaxFreeQualityLevel, qualityLevel);
        if(newQualityLevel<qualityLevel) {
            if (!GetStudioActivity().HasLevelOne(false,"")) {
                qualitySeekbar.setProgress(newQualityLevel);
                GetStudioActivity().HasLevelOne(true,nString.get(65268));
            }
        }
    }

    /**
     * Treats the share tab as EXPORT, so PROJECT mode with sharing selected lists the export
     * formats.
     */
    SaveMode getSaveShareMode(){
        return wantsShare?SaveMode.EXPORT:saveMode;
    }
}
