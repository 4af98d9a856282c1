/*
 * Collects the metadata for the current recording in a dialog and uploads it, or shares it as a
 * link when not running as Songtree. onViewCreated wires text watchers and spinner listeners, then
 * starts asynchronous genre, instrument, artist and user requests whose results return through the
 * single apiListener and fill the spinners, dropdowns and title. The watchers and spinner
 * callbacks keep isACover, ValidArtistCover and ShowInvalidCoverDialoque current, and
 * IsSongUploadable reads them, with the genre choice, to enable the OK button. OK leads through
 * OnOkButtonClicked to doUploadSong, which builds a SongInfo and hands it to
 * SongtreeUtils.UploadCurrentSong. OnSongUploaded then opens the wanted-instrument picker, and the
 * static last-uploaded fields are set when that picker reports back. mStateSaved and isResumed
 * keep late callbacks and programmatic text changes from touching the UI at the wrong time.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.Intents;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nTrackLog;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.dummy.CoverArtistItemsList;
import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * The dialog is its own click listener, login-dialog listener and spinner selection listener, so
 * all three kinds of event are routed through methods of this class rather than separate objects.
 */
public class SongtreeUploadDialog extends DialogFragment implements View.OnClickListener, SongtreeLoginDialog.LoginDialogListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = "Upload dialog";
    /**
     * The three prompt strings are always the first entry of their spinners. doUploadSong and
     * IsSongUploadable compare against them exactly, while onItemSelected only checks for the
     * substring "Select ", so any new wording must keep that prefix.
     */
    private static final String SELECT_GENRE = "Select genre...";
    private static final String SELECT_INSTRUMENT = "Select instrument...";
    private static final String SELECT_KEY = "Select key...";
    /**
     * These statics outlive any one dialog instance and are written only when the
     * wanted-instrument picker shown after a successful upload calls onFragmentInteraction.
     */
    public static String lastUploadedName = "";
    public static String lastUploadedScreenName = "";
    public static int lastUploadedSongId;
    /**
     * Set by doUploadSong just before the upload starts, so the upload callback can copy its name
     * and screen name once the server answers.
     */
    SongInfo lastSongInfo;
    MentionManager mentionManager;

    /**
     * Tags each GetArtistList request so OnCoverArtistListRecieved knows whether the result fills
     * the artist dropdown or the song-title dropdown.
     */
    public enum CoverRequestType {
        Artist,
        Song
    }

    /**
     * Both lists hold only the names from the latest lookup. The watchers test the typed text with
     * an exact, case-sensitive contains() to decide whether a cover artist or title is recognised.
     */
    public ArrayList<String> Artists = new ArrayList<>();
    public ArrayList<String> Songs = new ArrayList<>();
    /**
     * isACover picks which fields become the song name (cover title and artist, or the plain
     * title). ValidArtistCover lets a cover pass IsSongUploadable. ShowInvalidCoverDialoque makes
     * OK ask for confirmation before uploading the cover.
     */
    public boolean isACover = false;
    public boolean ValidArtistCover = true;
    public boolean ShowInvalidCoverDialoque = false;

    /**
     * mStateSaved is set in onSaveInstanceState and cleared in onResume. isResumed stays false
     * until onResume, so setText calls made while the view is being built do not trigger artist
     * lookups.
     */
    boolean mStateSaved = false;
    boolean isResumed = false;
    /**
     * Stays null until OnUserInfoReceived runs; while it is null the OK button only shows a toast
     * and closes the dialog.
     */
    private UserInfo userinfo = null;
    /**
     * One listener serves every request made by this dialog, and onDismiss cancels them all
     * through it.
     */
    SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        public void OnSongUploaded(boolean success, int newSongId, String serverResponse) {
            // The completion is reported to SongtreeUtils before the state check, so upload
            // bookkeeping happens even when the dialog can no longer show any UI.
            SongtreeUtils.OnUploadCompleted(success);
            // After onSaveInstanceState, showing the picker fragment is not allowed, so the whole
            // success or failure UI is skipped.
            if (IsStateSaved()) return;
            if (success) {
                if (DiapasonApp.IsSongtree()) {
                    // Clearing the parent after success keeps the next recording from being
                    // uploaded as an overdub of the same song.
                    SongtreeUtils.ClearParentInfo();
                }
                if (getActivity() != null && getActivity().isFinishing() == false)
                    Toast.makeText(getActivity(), "Song uploaded!", Toast.LENGTH_SHORT).show();
                AnalyticsTracker.SendEvent("Recorder", "Uploaded song");
                SongtreeCommunityFragment.lastUploadedSongId = newSongId;
                // The picker is given the new song's id so the instruments it sets apply to the
                // song that was just uploaded.
                SongtreeSetWantInstrument newFragment = new SongtreeSetWantInstrument();
                newFragment.songid = newSongId;
                newFragment.DoSetOnDismissListener(new SongtreeSetWantInstrument.OnFragmentInteractionListener() {
                    @Override
                    public void onFragmentInteraction() {
                        // The dialog is dismissed only while it is still showing and attached; the
                        // community fragment is then notified and the static fields are filled
                        // from lastSongInfo.
                        if (SongtreeUploadDialog.this != null && SongtreeUploadDialog.this.getDialog() != null && SongtreeUploadDialog.this.getDialog().isShowing() && getActivity() != null) dismiss();
                        SongtreeCommunityFragment.OnSongUploaded(getActivity());
                        lastUploadedSongId = newSongId;
                        lastUploadedName = lastSongInfo.name;
                        lastUploadedScreenName = lastSongInfo.screenname;
                    }

                    @Override
                    public void onInstrumentsSet() {
                    }
                });
                // The picker is shown only to a live activity, so onFragmentInteraction, and with
                // it the static updates, never runs if the activity was finishing.
                if ((getActivity() != null && getActivity().isFinishing() == false))
                    newFragment.show(getFragmentManager(), "pick_want_instruments");
            } else {
                // On failure the user sees an error whose details hold SongtreeUtils' state dump
                // followed by the raw server response, and the dialog stays open so OK can be
                // pressed again.
                QuickAlert.Error("Song upload", "Something went wrong: please try again. If the issue persists, please contact us.",
                        SongtreeUtils.CollectStateInfo() + "\nServer response: " + serverResponse);
            }
        }


        @Override
        public void OnCoverArtistListRecieved(ArrayList<CoverArtistItemsList.CoverArtistItem> result,
                                              CoverRequestType requestType,
                                              int totalHits) {
            // Artist results replace the artist adapter outright, while song results reuse the
            // title field's adapter so an open dropdown can refresh in place.
            switch (requestType) {
                case Artist:
                    if (result != null) {
                        Artists.clear();
                        for (CoverArtistItemsList.CoverArtistItem a : result) {
                            Artists.add(a.name);
                        }
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                getActivity(), android.R.layout.simple_dropdown_item_1line, Artists);
                        AutoCompleteTextView searchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
                        // When the view is gone the names stay in Artists but are bound to no
                        // field until a later result arrives.
                        if (searchText == null) return;
                        searchText.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();
                    }
                    break;
                case Song:
                    if (result != null) {
                        Songs.clear();
                        for (CoverArtistItemsList.CoverArtistItem a : result) {
                            Songs.add(a.name);
                        }
                        AutoCompleteTextView songSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
                        if (songSearchText == null) return;
                        // The adapter was built over the Songs list itself on the first result,
                        // and ArrayAdapter.clear() would then empty Songs too, so the names are
                        // copied before clearing and re-added from the copy.
                        ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) songSearchText.getAdapter();
                        if(arrayAdapter == null) {
                            arrayAdapter = new ArrayAdapter<String>(
                                    getActivity(), android.R.layout.simple_dropdown_item_1line, Songs);
                            songSearchText.setAdapter(arrayAdapter);
                        }
                        else {
                            ArrayList<String> songs = new ArrayList<>(Songs);
                            arrayAdapter.clear();
                            arrayAdapter.addAll(songs);
                            songSearchText.setAdapter(arrayAdapter);
                            // refresh the auto complete popup
                            arrayAdapter.getFilter().filter(songSearchText.getText(), null);
                        }
                        arrayAdapter.setNotifyOnChange(true);
                        arrayAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }


            @Override
        public void OnUserInfoReceived(int totalHits, UserInfo result) {
            // The result is stored even when it is invalid, so OnOkButtonClicked only blocks when
            // no answer has arrived at all; only valid info is shared with the community fragment.
            userinfo = result;
            if (result != null && result.valid) {
                SongtreeCommunityFragment.lastUserInfo = userinfo;
            }

            if (getDialog() == null) return;

            // In the Songtree build the title shows the screen name, or names which part of the
            // user info is missing; otherwise it becomes a fixed share title.
            if (DiapasonApp.IsSongtree()) {
                if (result == null)
                    getDialog().setTitle("Upload song - User error");
                else if (result.screenname == null)
                    getDialog().setTitle("Upload song - User screenname error");
                else
                    getDialog().setTitle("Upload song - " + result.screenname);
            } else {
                getDialog().setTitle("Share song link");
            }
        }

        @Override
        public void OnGenresListReceived(ArrayList<SongtreeApi.InstrumentInfo> result, boolean fromCache, boolean success) {
            // A null list leaves the spinner as it was, possibly with no adapter, in which case
            // doUploadSong will refuse to upload for lack of a genre.
            if (result == null)
                return;

            ArrayList<String> genres = new ArrayList<>();
            // Keeping the prompt at position 0 means a freshly filled spinner selects "no genre",
            // and the OK button stays disabled.
            genres.add(0, SELECT_GENRE);
            for (SongtreeApi.InstrumentInfo i : result) {
                genres.add(i.name);
            }
            Spinner genreSpinner = (Spinner) FindView(R.id.songtree_upload_genre);
            if (genreSpinner == null) {
                Log.e(TAG, "Cannot add genres to spinner (it is null)");
                return;
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genres);
            genreSpinner.setAdapter(arrayAdapter);

            // pre-populate genre dropdown chosing parent's genre
            if (!SongtreeUtils.IsSongOverdubbingAParent()) return;
            SongInfo parentInfo = SongtreeUtils.LoadParentSongInfo();
            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                if (parentInfo != null && parentInfo.genre != null && parentInfo.genre.equalsIgnoreCase(arrayAdapter.getItem(i))) {
                    genreSpinner.setSelection(i);
                    break;
                }
            }
        }

        @Override
        public void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> result, boolean fromCache, boolean success) {
            if (result == null)
                return;

            ArrayList<String> instruments = new ArrayList<>();
            // As with genres, position 0 is the prompt, which doUploadSong turns into an empty
            // instrument.
            instruments.add(0, SELECT_INSTRUMENT);
            for (SongtreeApi.InstrumentInfo i : result) {
                instruments.add(i.name);
            }
            Spinner instrumentSpinner = (Spinner) FindView(R.id.songtree_upload_instrument);
            if (instrumentSpinner == null) {
                Log.e(TAG, "Cannot add instruments to spinner (it is null)");
                return;
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, instruments);
            instrumentSpinner.setAdapter(arrayAdapter);
        }

    };

    /**
     * Enables OK only when IsSongUploadable passes. Once it does, the "more fields" row is shown
     * unless the extra fields are already open, and the button is made unfocusable so a single tap
     * clicks it instead of first moving focus to it.
     */
    private void CheckShowUploadButton() {
        View uploadButton = FindView(R.id.songtree_upload_ok_btn);
        if (uploadButton == null) return;

        uploadButton.setEnabled(IsSongUploadable());

        if (IsSongUploadable()) {
            if (!shownExtraFields) DoShowMoreButton();
            Button btn = (Button) FindView(R.id.songtree_upload_ok_btn);
            btn.setFocusable(false);
            btn.setFocusableInTouchMode(false);
        }
    }

    /**
     * Any dialog already registered under the same tag is removed in the same transaction that
     * shows the new one, so at most one upload dialog exists. Returns null without showing
     * anything for a null or finishing activity.
     */
    public static SongtreeUploadDialog CreateAndShow(Activity a) {
        if (a == null || a.isFinishing()) return null;

        FragmentTransaction ft = a.getFragmentManager().beginTransaction();
        Fragment prev = a.getFragmentManager().findFragmentByTag("only_one_songtree_upload_dialog_at_a_time");
        if (prev != null) {
            ft.remove(prev);
        }

        SongtreeUploadDialog dialog = new SongtreeUploadDialog();
        dialog.show(ft, "only_one_songtree_upload_dialog_at_a_time");
        return dialog;
    }

    /**
     * Returns null before onCreateView has returned and after the view is destroyed, so every
     * lookup through it can yield null to callers that do not check.
     */
    private View FindView(int id) {
        if (getView() == null) return null;
        return getView().findViewById(id);
    }

    private EditText GetEditText(int id) {
        return (EditText) FindView(id);
    }

    private TextView GetMark(int id) {
        return (TextView) FindView(id);
    }

    private Spinner GetSpinner(int id) {
        return (Spinner) FindView(id);
    }

    private boolean IsSongUploadable() {
        // A song can be uploaded once a genre is selected and either a title is
        // given or, for a cover, a valid original artist/title has been entered.
        try {
            // A null title view throws here and is caught below, so the method answers false until
            // the layout exists. Example: a cover with ValidArtistCover true and genre "Rock"
            // selected returns true even when the plain title is empty.
            boolean final_result = false;
            Spinner genreSpinner = (Spinner) FindView(R.id.songtree_upload_genre);
            EditText title = (EditText) FindView(R.id.songtree_upload_song_title);
            String titleString = title.getText().toString();

            if (titleString != null && genreSpinner != null) {
                String option = (String) genreSpinner.getSelectedItem();
                // A genre counts only if something other than the prompt is selected; a spinner
                // with no adapter gives null and fails.
                boolean isValidGenre = (option != null && !option.isEmpty() && !option.equals(SELECT_GENRE));

                boolean isValidSong =
                        ((isACover && ValidArtistCover))
                                || (!isACover && !titleString.isEmpty());

                final_result = isValidSong && isValidGenre;
            }
            return final_result;
        } catch (NullPointerException npe) {
            nTrackLog.d("Share", "Catched NullPointerException in IsSongUploadable");
            return false;
        }
    }

    /**
     * Without user info the dialog closes at once. For a cover still flagged for confirmation, the
     * confirmation's positive button turns the cover title into a plain title, clears isACover and
     * uploads the song as an original; cancel just closes the alert and leaves the form as it was.
     */
    private void OnOkButtonClicked() {
        if (userinfo == null) {
            QuickAlert.Toast("Cannot upload song, user info unavailable. Please check your internet connection.");
            dismiss();
        } else {
            if (ShowInvalidCoverDialoque && isACover) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.invalid_cover);

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // overwrite the song title with the "cover name" text
                        isACover = false;
                        AutoCompleteTextView songSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
                        if (songSearchText == null) return;

                        String s = songSearchText.getText().toString();
                        // The title field must be filled before the upload because doUploadSong
                        // reads it once isACover is false.
                        GetEditText(R.id.songtree_upload_song_title).setText(s);
                        dialog.dismiss();
                        doUploadSong();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                doUploadSong();
            }
        }
    }


    /**
     * Only runs for an overdub. A parent without an original artist gives a "Jams on" title.
     * Otherwise the cover fields are filled with the parent's artist and name, the check marks are
     * shown, and the cover is treated as already validated.
     */
    private void PopulateViewsWithParentInfo()
    {
        if (!SongtreeUtils.IsSongOverdubbingAParent()) return;

        SongInfo parentInfo = SongtreeUtils.LoadParentSongInfo();
        if (parentInfo == null) {
            QuickAlert.Toast("Cannot get parent song's info");
            return;
        }

        // The original artist is treated as missing when it is null or the literal text "null".
        if (parentInfo.originalArtist == null || parentInfo.originalArtist.equals("null")) {
            GetEditText(R.id.songtree_upload_song_title).setText("Jams on " + parentInfo.name);
            return;
        }


        ((CheckBox) FindView(R.id.songtree_upload_cover)).setChecked(true);
        AutoCompleteTextView cv_artist = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
        if (cv_artist == null) return;
        AutoCompleteTextView cv_title = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
        if (cv_title == null) return;

        // The artist watcher ignores this change because isResumed is still false, but the song
        // watcher reacts to the title and, since Songs is still empty, marks the cover as needing
        // confirmation.
        cv_artist.setText(parentInfo.originalArtist);
        cv_title.setText(parentInfo.name);

        GetEditText(R.id.songtree_upload_song_title).setVisibility(View.GONE);
        cv_artist.setVisibility(View.VISIBLE);
        cv_title.setVisibility(View.VISIBLE);

        TextView tartist = (TextView)FindView(R.id.check_artist);
        TextView tname = (TextView)FindView(R.id.check_cover_name);
        tartist.setText(R.string.fa_check);
        tartist.setTypeface(Font.Awesome(getActivity()));
        tartist.setVisibility(View.VISIBLE);
        tname.setText(R.string.fa_check);
        tname.setTypeface(Font.Awesome(getActivity()));
        tname.setVisibility(View.VISIBLE);

        // Setting the flags last overrides what the song watcher just set, so a parent's cover
        // uploads without the confirmation prompt.
        ValidArtistCover = true;
        ShowInvalidCoverDialoque = !true;
        isACover = true;
    }

    private void PopulateViewsWithUserInfo()
    {
        // The answer comes back through OnUserInfoReceived, which stores it in userinfo and sets
        // the dialog title.
        SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, apiListener);
    }

    /**
     * Requires a dialog to exist, which holds for onCreateView when the fragment is shown as a
     * dialog.
     */
    private void SetFullscreen() {
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    /**
     * Offers the prompt and twelve pitch names; the prompt at position 0 makes doUploadSong send
     * an empty key.
     */
    private void SetupKeySpinner() {
        final Spinner keySpinner = (Spinner) FindView(R.id.songtree_upload_key);
        ArrayList<String> keys = new ArrayList<>();
        keys.add(SELECT_KEY);
        keys.add("A");
        keys.add("A#");
        keys.add("B");
        keys.add("C");
        keys.add("C#");
        keys.add("D");
        keys.add("D#");
        keys.add("E");
        keys.add("F");
        keys.add("F#");
        keys.add("G");
        keys.add("G#");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, keys);
        keySpinner.setAdapter(arrayAdapter);
    }

    /**
     * Builds a SongInfo from the form and starts the upload. It returns quietly if a cover field
     * is missing, and with a toast if the genre or name is missing. Every required check runs
     * before lastSongInfo is replaced.
     */
    private void doUploadSong() {

        SongInfo info = new SongInfo();
        String name, originalArtist;
        // A cover takes its name from the cover title field and also sends the original artist,
        // while an original song sends only the plain title.
        if (isACover) {
            AutoCompleteTextView songSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
            if (songSearchText == null) return;
            name = songSearchText.getText().toString();
            AutoCompleteTextView artistSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
            if (artistSearchText == null) return;
            originalArtist = artistSearchText.getText().toString();
            info.name = name;
            info.originalArtist = originalArtist;
        }

        if (!isACover) {
            name = GetEditText(R.id.songtree_upload_song_title).getText().toString();
            info.name = name;
        }

        String bpm = GetEditText(R.id.songtree_upload_bpm).getText().toString();
        info.bpm = bpm;
        String notes = UserMentionable.GetParsedMessage((MentionsEditText) FindView(R.id.songtree_upload_notes));
        info.notes = notes;

        // Genre is mandatory: the spinner starts on a prompt entry, so it is
        // only sent if the user has selected a valid option.
        String genre = (String) GetSpinner(R.id.songtree_upload_genre).getSelectedItem();
        if (genre == null || genre.equals(SELECT_GENRE)) {
            Toast.makeText(getActivity(), "Please select a genre for the song", Toast.LENGTH_SHORT).show();
            return;
        }
        info.genre = genre;

        // The name checked here is the cover title for a cover, so a cover with a blank title is
        // rejected here even though IsSongUploadable may have enabled OK.
        if (info.name.isEmpty()) {
            Toast.makeText(getActivity(), "Please choose a title for the song", Toast.LENGTH_SHORT).show();
            return;
        }

        // Instrument is optional.
        String instrument = (String) GetSpinner(R.id.songtree_upload_instrument).getSelectedItem();
        // Instrument and key are optional: the prompt, or no adapter at all, becomes an empty
        // string rather than blocking the upload.
        if (instrument == null || instrument.equals(SELECT_INSTRUMENT)) {
            info.instrument = "";
        } else {
            info.instrument = instrument;
        }

        String key = (String) GetSpinner(R.id.songtree_upload_key).getSelectedItem();
        if (key == null || key.equals(SELECT_KEY)) {
            info.musickey = "";
        } else {
            info.musickey = key;
        }

        // userinfo is non-null here because OnOkButtonClicked only reaches this method after
        // checking it.
        info.screenname = userinfo.screenname;

        // When the parent is itself a solo, the upload is attached to the song the solo belongs to
        // and flagged as a solo. Example: parent id 42 with soloOf 17 gives parentid 17 and solo
        // true; with soloOf 0 it gives parentid 42 and solo false.
        boolean solo = false;
        if (SongtreeUtils.IsSongOverdubbingAParent()) {
            SongInfo pinfo = SongtreeUtils.LoadParentSongInfo();
            if (pinfo == null) { // problem resolving parent information
                // If the parent's info cannot be loaded, the parent id comes from SongtreeUtils
                // and the upload is never treated as a solo.
                info.parentid = SongtreeUtils.GetSongtreeParentIdFromSong();
                solo = false;
            } else {
                solo = pinfo.soloOf != 0;
                info.parentid = (solo == false) ? pinfo.id : pinfo.soloOf;
            }
            if (pinfo != null)
                Log.d("Upload dialog", "SNG - upload dialog: song is overdubbing a parent. (solo of: " + pinfo.soloOf + ")");
        }
        else {
            // A parent id of 0 uploads the song as a new root.
            info.parentid = 0;
            Log.d("Upload dialog", "SNG - upload dialog: song is a new root!");
        }

        boolean priv;

        // The Songtree build reads the private checkbox. The other build reads the visibility
        // spinner, whose item id equals its position with ArrayAdapter, so position 1, the second
        // entry, means private.
        if (DiapasonApp.IsSongtree())
            priv = ((CheckBox) FindView(R.id.songtree_upload_private)).isChecked();
        else
            priv = GetSpinner(R.id.songtree_visibility_spinner).getSelectedItemId() == 1;

        lastSongInfo = info;

        // A false return only shows a toast saying an upload is still running; the form and flags
        // stay as they were, so OK can be pressed again later.
        if (!SongtreeUtils.UploadCurrentSong(info, priv, solo, apiListener))
            Toast.makeText(getActivity(), "Please wait, still uploading song...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Throws if nothing in the dialog has focus, so callers use it only right after a view has
     * been focused or has just lost focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.songtree_upload_ok_btn:
                OnOkButtonClicked();
                break;

            case R.id.songtree_more_fields:
                ShowExtraFields();
                break;

            // Toggling the cover box swaps the plain title for the cover artist and title fields
            // and clears whichever text is hidden. Either way the cover is then unvalidated and
            // needs confirmation, until a song watcher match clears that again.
            case R.id.songtree_upload_cover:
                if (((CheckBox) FindView(R.id.songtree_upload_cover)).isChecked()) {
                    FindView(R.id.songtree_upload_cover_title).setVisibility(View.VISIBLE);
                    FindView(R.id.songtree_upload_cover_artist).setVisibility(View.VISIBLE);
                    FindView(R.id.check_artist).setVisibility(View.VISIBLE);
                    FindView(R.id.check_cover_name).setVisibility(View.VISIBLE);
                    TextView song_title = (TextView) FindView(R.id.songtree_upload_song_title);
                    song_title.setText("");
                    song_title.setVisibility(View.GONE);
                    FindView(R.id.song_title_row).setVisibility(View.GONE);
                    isACover = true;
                } else {
                    GetEditText(R.id.songtree_upload_song_title).setVisibility(View.VISIBLE);
                    FindView(R.id.song_title_row).setVisibility(View.VISIBLE);
                    AutoCompleteTextView cv_title = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
                    if (cv_title == null) return;
                    cv_title.setText("");
                    cv_title.setVisibility(View.GONE);
                    AutoCompleteTextView cv_artist = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
                    if (cv_artist == null) return;
                    cv_artist.setText("");
                    cv_artist.setVisibility(View.GONE);
                    FindView(R.id.check_artist).setVisibility(View.GONE);
                    FindView(R.id.check_cover_name).setVisibility(View.GONE);
                    cv_title = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
                    if (cv_title == null) return;
                    cv_title.setText("");
                    isACover = false;
                }
                ValidArtistCover = false;
                ShowInvalidCoverDialoque = !false;
                CheckShowUploadButton();
                break;


            // Selecting all of the title on a tap lets a prefilled title such as "Jams on ..." be
            // replaced with one keystroke.
            case R.id.songtree_upload_song_title:
                ((EditText) view).selectAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read by IsStateSaved so upload results that arrive after this point do not try to show
        // UI.
        mStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets the normal style choose its default dialog theme.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window flags and the title are set before the layout is inflated, while getDialog() is
        // available; OK stays disabled until onViewCreated finishes wiring.
        SetFullscreen();

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle("Share Song");

        return inflater.inflate(R.layout.songtree_upload_dialog, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Requests are cancelled before the dialog goes away, so list and user callbacks do not
        // reach a dismissed dialog.
        apiListener.CancelAllRequests();
        super.onDismiss(dialog);
    }

    /**
     * Ties a text field to its mark: any non-empty text ticks the mark, and every change rechecks
     * whether OK can be enabled.
     */
    private class MyTextWatcher implements TextWatcher {
        private int markId;

        private MyTextWatcher(int id) {
            markId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            SetMark(markId, !editable.toString().isEmpty());
            CheckShowUploadButton();
        }
    }



    /**
     * Text watchers are attached before anything fills the fields, so prefilled text goes through
     * the same validation. Then come the listeners and marks, the asynchronous list requests, the
     * parent prefill, login or user info, the visibility spinner, the notes keyboard action,
     * mentions, and finally the button label.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mentionManager = new MentionManager(getActivity(), "song-title-memory");
        AutoCompleteTextView artistSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
        AutoCompleteTextView songSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
        ArrayAdapter<String> auto2Adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, Songs);
        artistSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Skipped until onResume, so the parent prefill and other setup writes do not
                // start lookups or clear the title field.
                if (isResumed == false) return;
                String str = s.toString();
                // An exact match with the last artist list ticks the artist and fetches both
                // matching artists and that artist's songs, so the title dropdown is ready before
                // the user types a title.
                if (Artists.contains(str)) {
                    TextView n = (TextView) FindView(R.id.check_artist);
                    n.setText(R.string.fa_check);
                    n.setTypeface(Font.Awesome(getActivity()));

                    AutoCompleteTextView searchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
                    if (searchText == null)
                        return;

                    SongtreeApi.GetArtistList(apiListener, CoverRequestType.Artist,
                                    str,"", false,
                                    searchText.getHeight() * 2, searchText.getHeight() * 2, false);
                    SongtreeApi.GetArtistList(apiListener, CoverRequestType.Song,
                                    str,"", false,
                                    searchText.getHeight() * 2, searchText.getHeight() * 2, false);
                    searchText.showDropDown();
                }
                else {
                    TextView n = (TextView) FindView(R.id.check_artist);
                    TextView k = (TextView) FindView(R.id.check_cover_name);
                    AutoCompleteTextView songSearchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_title);
                    if (songSearchText == null) return;

                    SongtreeApi.GetArtistList(apiListener, CoverRequestType.Artist,
                                    str,"", false,
                                    songSearchText.getHeight() * 2, songSearchText.getHeight() * 2, false);

                    // reset of both songs and artists fields
                    n.setText("");
                    songSearchText.setText("");
                    k.setText("");

                    AutoCompleteTextView searchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
                    if (searchText == null)
                        return;

                    searchText.showDropDown();
                }

                // Every accepted artist edit leaves the cover unvalidated and needing
                // confirmation; only a matching title in the song watcher clears that again.
                ValidArtistCover = false;
                ShowInvalidCoverDialoque = !false;
                isACover = true;
                CheckShowUploadButton();
            }

        });

        songSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String str = s.toString();
                // Only a title found in the last song list clears the confirmation need, so OK
                // uploads the cover without asking.
                if (Songs.contains(str)) {
                    TextView n = (TextView) FindView(R.id.check_cover_name);
                    n.setText(R.string.fa_check);
                    n.setTypeface(Font.Awesome(getActivity()));
                    ValidArtistCover = true;
                    ShowInvalidCoverDialoque = !true;
                    isACover = true;
                }
                else {
                    TextView n = (TextView) FindView(R.id.check_cover_name);
                    AutoCompleteTextView searchText = (AutoCompleteTextView) FindView(R.id.songtree_upload_cover_artist);
                    if (searchText == null)
                        return;
                    String artist = searchText.getText().toString();

                    // Songs are looked up only when an artist is entered, with the typed title as
                    // a filter; the title dropdown is refreshed by OnCoverArtistListRecieved.
                    if (artist.length() != 0) {
                        SongtreeApi.GetArtistList(apiListener, CoverRequestType.Song,
                                artist, str, false,
                                searchText.getHeight() * 2, searchText.getHeight() * 2, false);
                    }
                    n.setText("");
                    ValidArtistCover = false;
                    ShowInvalidCoverDialoque = !false;
                    isACover = true;

                    // Any non-empty title makes the cover uploadable but leaves the confirmation
                    // flag set. Example: artist "X" with an unknown title "Y" enables OK, and
                    // pressing it opens the invalid-cover dialog.
                    if (str.length() != 0)
                        ValidArtistCover = true;
                }

                CheckShowUploadButton();
            }

        });

        super.onViewCreated(view, savedInstanceState);

        FindView(R.id.songtree_upload_ok_btn).setOnClickListener(this);
        // OK starts disabled; only CheckShowUploadButton enables it, once IsSongUploadable passes.
        FindView(R.id.songtree_upload_ok_btn).setEnabled(false);
        FindView(R.id.songtree_upload_cover).setOnClickListener(this);
        FindView(R.id.songtree_more_fields).setOnClickListener(this);
        // A tag on a mark makes SetMark show a coloured check or blank text instead of hiding the
        // view, so the title and genre marks always keep their place.
        GetMark(R.id.upload_title_mark).setTag(new Object());
        GetMark(R.id.upload_genre_mark).setTag(new Object());

        GetEditText(R.id.songtree_upload_song_title).addTextChangedListener(new MyTextWatcher(R.id.upload_title_mark));
        MentionsEditText notesEditText = (MentionsEditText) FindView(R.id.songtree_upload_notes);
        notesEditText.addTextChangedListener(new MyTextWatcher(R.id.upload_notes_mark));
        notesEditText.setHint(R.string.song_notes);
        ListView suggestionsList = (ListView) FindView(R.id.songtree_upload_notes).findViewById(R.id.suggestions_list);
        GetEditText(R.id.songtree_upload_bpm).addTextChangedListener(new MyTextWatcher(R.id.upload_bpm_mark));

        // Each spinner's tag is the id of its mark, which onItemSelected and onNothingSelected
        // cast back to int. A spinner given this listener without a tag would fail there.
        GetSpinner(R.id.songtree_upload_genre).setTag(R.id.upload_genre_mark);
        GetSpinner(R.id.songtree_upload_genre).setOnItemSelectedListener(this);

        GetSpinner(R.id.songtree_visibility_spinner).setTag(R.id.songtree_visibility_spinner_mark);
        GetSpinner(R.id.songtree_visibility_spinner).setOnItemSelectedListener(this);

        GetSpinner(R.id.songtree_upload_instrument).setTag(R.id.upload_instrument_mark);
        GetSpinner(R.id.songtree_upload_instrument).setOnItemSelectedListener(this);

        GetSpinner(R.id.songtree_upload_key).setTag(R.id.upload_key_mark);
        GetSpinner(R.id.songtree_upload_key).setOnItemSelectedListener(this);

        // setup mark fontawesome typefaces
        GetMark(R.id.upload_title_mark).setTypeface(Font.Awesome(getActivity()));
        GetMark(R.id.upload_genre_mark).setTypeface(Font.Awesome(getActivity()));
        GetMark(R.id.upload_key_mark).setTypeface(Font.Awesome(getActivity()));
        GetMark(R.id.upload_instrument_mark).setTypeface(Font.Awesome(getActivity()));
        GetMark(R.id.upload_bpm_mark).setTypeface(Font.Awesome(getActivity()));
        GetMark(R.id.upload_notes_mark).setTypeface(Font.Awesome(getActivity()));
        GetMark(R.id.songtree_visibility_spinner_mark).setTypeface(Font.Awesome(getActivity()));

        // initialize marks
        SetMark(R.id.upload_title_mark, false);
        SetMark(R.id.upload_genre_mark, false);
        SetMark(R.id.upload_instrument_mark, false);
        SetMark(R.id.upload_key_mark, false);
        SetMark(R.id.upload_bpm_mark, false);
        SetMark(R.id.upload_notes_mark, false);
        // The visibility spinner always has a real choice selected, so its mark starts ticked
        // while the other marks start cleared.
        SetMark(R.id.songtree_visibility_spinner_mark, true);

        // Genres and instruments arrive later through apiListener; the key spinner is filled at
        // once and the parent prefill runs before user info is known.
        SongtreeApi.GetGenreList(apiListener, false, false);
        SongtreeApi.GetInstrumentList(apiListener, false, false);
        SetupKeySpinner();
        PopulateViewsWithParentInfo();

        // Without a token the login dialog opens with this dialog as its listener. A successful
        // login then fetches user info, and cancelling without a token removes this dialog.
        if (SongtreeApi.HaveUserToken() == false) {
            SongtreeLoginDialog dj = SongtreeLoginDialog.CreateAndShow(getActivity(), null, false);
            if (dj != null) {
                dj.SetListener(this);
                dj.SetMode(SongtreeLoginDialog.LoginDialogMode.Login);
            }
        } else {
            PopulateViewsWithUserInfo();

            // hint users to upload song right away
            GetEditText(R.id.songtree_upload_song_title).requestFocus();

            // Forcing the keyboard together with focusing the title invites the user to type a
            // title straight away.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        }

        Spinner visibilitySpinner = (Spinner) FindView(R.id.songtree_visibility_spinner);
        if (visibilitySpinner != null) {
            ArrayList<String> visStringList = new ArrayList<>();
            // Position 0 is the visible option and position 1 the hidden one, matching
            // doUploadSong's test for item id 1.
            visStringList.add(getActivity().getResources().getString(R.string.songtree_visibile_explicit));
            visStringList.add(getActivity().getResources().getString(R.string.songtree_invisibile_explicit));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, visStringList);
            visibilitySpinner.setAdapter(arrayAdapter);
            visibilitySpinner.setSelection(0);
        }
        // song notes
        notesEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        notesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // hide keyboard
                    hideKeyboard();

                    // stop showing keyboard until user ask for it
                    v.clearFocus();
                    if (IsSongUploadable()) {
                        ShowMoreButton();
                    } else {
                        Spinner genres = (Spinner) FindView(R.id.songtree_upload_genre);
                        genres.setFocusable(true);
                        genres.setFocusableInTouchMode(true);
                        genres.requestFocus();
                        genres.performClick();
                    }
                    return true;
                }
                return false;
            }
        });


        // The mention manager is given an empty extra list, so notes only offer the mentions it
        // supplies itself; doUploadSong reads notes back through UserMentionable.GetParsedMessage.
        MentionsEditText commentEdit = (MentionsEditText) FindView(R.id.songtree_upload_notes);
        ArrayList<UserMentionable> ums = new ArrayList<>();
        mentionManager.setExtraMentionables(ums);
        mentionManager.SetupMentionEdit(commentEdit);

        // upload button layout
        SetUploadButton(false);
    }

    /**
     * Once the extra fields are open, the "more" row and the ticked label are never shown again
     * for this dialog.
     */
    boolean shownExtraFields = false;

    /**
     * Hides the "more" row and reveals the optional privacy, notes, key, BPM and instrument rows.
     */
    void ShowExtraFields() {
        shownExtraFields = true;
        FindView(R.id.songtree_more_row).setVisibility(View.GONE);
        FindView(R.id.songtree_upload_private).setVisibility(View.VISIBLE);
        FindView(R.id.songtree_upload_notes_row).setVisibility(View.VISIBLE);
        FindView(R.id.songtree_upload_key_row).setVisibility(View.VISIBLE);
        FindView(R.id.songtree_upload_bpm_row).setVisibility(View.VISIBLE);
        FindView(R.id.songtree_upload_instrument_row).setVisibility(View.VISIBLE);
    }

    void DoShowMoreButton() {
        FindView(R.id.songtree_more_row).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing after the extra fields are open; otherwise adds the tick to the button label
     * and shows the "more" row.
     */
    void ShowMoreButton() {
        if (shownExtraFields) return;
        SetUploadButton(true);
        DoShowMoreButton();
    }

    /**
     * Hides the privacy row that belongs to the other build and picks the upload or share label.
     * With the flag set, the check glyph and two spaces are prefixed, the first two characters get
     * the icon font and main colour, and the rest gets the other font.
     */
    void SetUploadButton(boolean showOnlyForSongtree) {
        int id;
        if (DiapasonApp.IsSongtree()) {
            FindView(R.id.songtree_visibility_spinner_row).setVisibility(View.GONE);
            id = R.string.upload;
        } else {
            id = R.string.share;
            FindView(R.id.songtree_visibility_checkbox_row).setVisibility(View.GONE);
        }
        String text = getActivity().getText(id).toString();

        // optionally prefix the label with a styled check mark
        if (showOnlyForSongtree) text = getActivity().getText(R.string.fa_check) + "  " + text;
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        if (showOnlyForSongtree) {
            spannable.setSpan(new CustomTypefaceSpan("", Font.Awesome(getActivity())), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.songtree_main)), 0, 2,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new CustomTypefaceSpan("", Font.Songtree(getActivity())), 2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        Button uploadButton = (Button) FindView(R.id.songtree_upload_ok_btn);
        uploadButton.setText(spannable);
    }

    /**
     * Ticks the spinner's mark unless the choice is a prompt, then takes focus away from the
     * spinner. If the form is now uploadable, the "more" option is offered, focus moves to OK and
     * the keyboard is hidden. Example: choosing genre "Rock" calls SetMark for the genre mark with
     * true.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner = (Spinner) adapterView;
        int markId = (int) spinner.getTag();
        String option = (String) spinner.getSelectedItem();
        SetMark(markId, !option.contains("Select "));
        CheckShowUploadButton();
        boolean ho = spinner.hasFocus();
        spinner.clearFocus();
        spinner.setFocusable(false);
        spinner.setFocusableInTouchMode(false);

        if (IsSongUploadable()) {
            ShowMoreButton();
            Button btn = (Button) FindView(R.id.songtree_upload_ok_btn);
            btn.setFocusable(true);
            btn.setFocusableInTouchMode(true);
            btn.requestFocus();
            hideKeyboard();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Spinner spinner = (Spinner) adapterView;
        int markId = (int) spinner.getTag();
        SetMark(markId, false);
        CheckShowUploadButton();
    }

    /**
     * Tagged marks stay visible and show either a check in the main colour or blank text in the
     * accent colour. Untagged marks are simply shown when ok and hidden otherwise. A missing view
     * is ignored.
     */
    void SetMark(int id, boolean ok) {
        TextView tv = GetMark(id);

        if (tv == null) return;

        // handle special marks
        boolean refreshLabel = tv.getTag() != null;
        if (refreshLabel) {
            tv.setTextColor(getResources().getColor((ok) ? R.color.songtree_main : R.color.songtree_accent));
            if (ok)
                tv.setText(R.string.fa_check);
            else
                tv.setText("");
        } else tv.setVisibility(ok ? View.VISIBLE : View.GONE);
    }

    public void onPause() {
        // Clearing isResumed makes the artist watcher ignore text changes until the dialog is
        // resumed again.
        isResumed = false;
        super.onPause();
    }

    void SongtreeUploadDialog() {
        userinfo = SongtreeCommunityFragment.lastUserInfo;
    }

    boolean IsStateSaved() {
        // Can only call `isStateSaved()` on API level >= 26.
        // On older versions only our own flag is checked.

        if (Build.VERSION.SDK_INT >= 26) {
            // On newer versions a missing fragment manager counts as saved state too, so a
            // detached dialog also skips its UI work.
            if (getFragmentManager() == null) return true;
            if (getFragmentManager().isStateSaved()) return true;
        }

        if (mStateSaved)
            return true;

        return false;
    }

    // As wide as the login dialog: the form's rows fill a window that would otherwise wrap them.
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(RenderingUtils.GetDialogWidth(450), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResume() {
        // Resuming re-enables artist lookups and clears the saved-state flag set by
        // onSaveInstanceState.
        isResumed = true;
        mStateSaved = false;
        super.onResume();
    }

    @Override
    public void OnLoginChanged(SongtreeLoginDialog dialog, LoginResult lastLoginResult) {
        // A valid login fetches user info, which sets userinfo and the dialog title; an invalid or
        // null result leaves the form waiting.
        if (lastLoginResult != null && lastLoginResult.valid) {
            PopulateViewsWithUserInfo();
        }
    }

    @Override
    public void OnLoginDialogCancelled(SongtreeLoginDialog songtreeLoginDialog) {
        // Closing login without a token leaves nothing to upload as, so this dialog is removed.
        // State loss is allowed because this can run after state has been saved.
        if (SongtreeApi.HaveUserToken() == false && getFragmentManager() != null && getActivity() != null) {
            FragmentTransaction tr = getFragmentManager().beginTransaction();
            tr.remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the share-link activity returns, the song id comes from the result, or 0 without
        // one. If the invite view is not shown, the community fragment is told about the upload
        // directly.
        if (Intents.ShareLinkActivityResult == requestCode) {
            int songId = intent != null ? intent.getIntExtra(Intents.EXTRA_SONG_ID, 0) : 0;
            if (InviteView.PrepareShow(getActivity(), songId) == false) {
                SongtreeCommunityFragment.OnSongUploaded(getActivity());
            }
        }
    }
}
