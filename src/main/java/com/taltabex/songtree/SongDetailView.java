/*
 * Shows one song's details in a RelativeLayout filled by Init, and turns taps into calls on
 * SongtreeApi, the AudioPlayer and a registered Listener. Init must run before anything else,
 * since it creates the SongActions object whose sInfo field holds the current song and is read
 * throughout. SetSongInfo and the other update paths go through RefreshView, which first fetches
 * the signed-in user's info when a token exists. DoRefreshView then fills the views and starts
 * requests for the avatar, waveform, solo track and remix parent or official remix. Replies reach
 * four listener objects that write shared fields (myUserInfo, parentSongInfo, officialRemix,
 * soloSongInfo) and refresh the affected views, while this view and soloSongListener follow player
 * events to drive the play buttons and waveforms.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltabex.common.CounterTextButton;
import com.taltabex.common.FlowLayout;
import com.taltabex.common.Intents;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateButton;
import com.taltabex.common.TristateImageButton;
import com.taltabex.common.utils.Font;
import com.taltabex.common.utils.nTrackUtils;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SongDetailView extends RelativeLayout implements View.OnClickListener, AudioPlayer.SongListener, SeekBar.OnSeekBarChangeListener, SongSettingsView.Listener {

    /**
     * Created in Init; its sInfo field is the song on display and is replaced by SetSongInfo, the
     * delegate, RefreshSongInfo and UpdateSongInfo.
     */
    SongActions songActions;
    private Listener listener = null;
    private AudioPlayer player = null;
    /**
     * Set once by Init; in card mode a smaller layout is used, the length text is never written
     * and DoRefreshView stops before the date, settings, contest, likers and remix parts.
     */
    private boolean isCardMode = false;
    /**
     * Makes Init run only once, so a second call can neither inflate the layout again nor replace
     * songActions.
     */
    private boolean initCalled = false;

    public SongDetailView(Context context) {
        super(context);
    }

    public SongDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SongDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Events sent to the Listener; onClick and the API callbacks choose which one to send, and
     * Invalid is never sent.
     */
    public enum Action {
        Invalid,
        Artist,
        Title,
        Play,
        Seek,
        SongUpdated,
        Overdub,
        Invite,
        SoloPlay,
        SoloSeek,
        SoloOverdub,
        Tree,
        SongError,
        Deleted,
        Likers
    }

    public interface Listener {
        void OnSongDetailEvent(SongDetailView detailView, Action action);
    }

    private ImageView GetAvatarView() { return (ImageView) findViewById(R.id.avatar); }

    private CounterTextButton GetLikeButton() {
        return (CounterTextButton) findViewById(R.id.like);
    }

    private TristateButton GetHideButton() {
        return (TristateButton) findViewById(R.id.dislike);
    }

    private TextView FindTextView(int r) { return (TextView) findViewById(r); }

    private CounterTextButton GetRepostButton() {
        return (CounterTextButton) findViewById(R.id.repost);
    }

    private Button GetShareButton() { return (Button) findViewById(R.id.detail_share); }

    private Button GetSoloPanelButton() { return (Button) findViewById(R.id.solo); }

    private Button GetInviteButton() { return (Button) findViewById(R.id.invite); }

    private TristateImageButton GetPlayButton() { return (TristateImageButton) findViewById(R.id.play); }

    private TristateImageButton GetSoloPlayButton() { return (TristateImageButton) findViewById(R.id.solo_play); }

    private WaveformView GetWaveform() { return (WaveformView) findViewById(R.id.waveform); }
    private WaveformView GetSoloWaveform() {
        return (WaveformView) findViewById(R.id.solo_waveform);
    }

    /**
     * Inflates one badge for a wanted instrument and appends it to the want_inst_row flow;
     * PopulateInstWanted calls this once per wanted instrument, plus once with a placeholder label
     * for the owner.
     */
    void AddBadgeInstWant(String instWant) {
        LinearLayout add = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.want_inst_badge_element, null);
        TextView tb = (TextView) add.findViewById(R.id.badge_name);
        tb.setText(instWant);
        TextView logo = (TextView) add.findViewById(R.id.badge_logo);
        logo.setTypeface(Font.Awesome(getContext()));

        FlowLayout flow = (FlowLayout) findViewById(R.id.want_inst_row);

        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Badges only react for the song's owner, or when SongIsMine is true through the
                // status check; other users just see them.
                if(!SongIsMine()) return;

                SongtreeSetWantInstrument fragment = new SongtreeSetWantInstrument();
                if(songActions == null || songActions.sInfo == null) return;
                fragment.songid = songActions.sInfo.id;
                // The dialog starts from a copy of the current wanted list, so its edits do not
                // touch sInfo until the song is fetched again.
                fragment.SetCurrentInstruments(new ArrayList<String>(Arrays.asList(songActions.sInfo.instrumentsWanted)));
                fragment.DoSetOnDismissListener(new SongtreeSetWantInstrument.OnFragmentInteractionListener() {
                    @Override
                    public void onInstrumentsSet() {
                        // Once instruments are saved on the server, the song is fetched again so
                        // the badges show the new list.
                        RefreshSongInfo();
                    }

                    @Override
                    public void onFragmentInteraction() {}
                });
                fragment.show(((Activity) getContext()).getFragmentManager(), "pick_want_instruments");

            }
        });

        flow.addView(add);
    }

    /**
     * Fetches the current song again by id and replaces sInfo; a null reply leaves the old data in
     * place.
     */
    void RefreshSongInfo() {
        SongtreeApi.RetrieveSongInfo(songActions.sInfo.id, new SongtreeApi.RequestListener() {
            @Override
            void OnSongInfoRetrieved(SongInfo info) {
                if(info == null) return;

                songActions.sInfo = info;

                // refresh on the UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshView();
                    }
                });
            }
        });
    }

    /**
     * Covers all four listener objects; DoRefreshView and onDetachedFromWindow call it so requests
     * started for an earlier state are no longer pending.
     */
    private void CancelAllApiRequests() {
        apiListener.CancelAllRequests();
        waveformDownloadListener.CancelAllRequests();
        soloRequestsListener.CancelAllRequests();
        remixApiListener.CancelAllRequests();
    }

    /**
     * Sends 0 to undo a repost the user already made and 1 to add one; the button waits until
     * OnRepostPosted answers.
     */
    private void DoRepost() {
        GetRepostButton().SetState(Tristate.State.Waiting);
        SongtreeApi.PostRepost(GetSongInfo().id, GetSongInfo().isRepostedByMe ? 0 : 1, SongtreeApi.GetUserToken(), apiListener);
    }

    private void OnRepostClicked() {
        // When the user is not logged in, CheckLogged returns false and the continuation calls
        // this method again after a successful login, so the tap is not lost.
        if(!songActions.CheckLogged((Activity) getContext(), new SongtreeLoginDialog.SongActionContinuation() {
            @Override
            public void OnLoginSuccessful() {
                OnRepostClicked();
            }
        })) return;

        // Undoing a repost needs no confirmation; only a new repost asks first.
        if(songActions.sInfo.isRepostedByMe) {
            DoRepost();
        } else {
            // ask for confirmation before reposting
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same listener serves both buttons, so the button id tells yes (repost)
                    // from no (nothing happens).
                    if(which == DialogInterface.BUTTON_POSITIVE) DoRepost();
                }
            };
            new AlertDialog.Builder(getContext()).setMessage(R.string.repost_confirm)
                    .setPositiveButton(R.string.yes, confirmListener)
                    .setNegativeButton(R.string.no, confirmListener).show();
        }
    }

    /**
     * Stores a new song and tells the listener whether it is valid (SongError) or not
     * (SongUpdated) before redrawing; unlike SetSongInfo it does not reset listenToHiddenOriginal.
     */
    private void UpdateSongInfo(SongInfo info) {
        songActions.sInfo = info;

        if(listener != null) {
            if(songActions.InvalidSong()) listener.OnSongDetailEvent(this, Action.SongError);
            else listener.OnSongDetailEvent(this, Action.SongUpdated);
        }

        RefreshView();
    }

    /**
     * Does the real redraw once myUserInfo is settled; RefreshView decides when to call it. It
     * returns early for an invalid song, leaving the views as they were.
     */
    void DoRefreshView() {
        CancelAllApiRequests();

        if(songActions.InvalidSong()) return;

        // set tree view
        {
            // The tree view gets the user info too, so it can be null here when nobody is logged
            // in.
            GetTreeView().SetSongInfo(GetSongInfo(), myUserInfo);
        }

        Log.d("","LIKE - refresh view");

        FindTextView(R.id.artist).setText(songActions.sInfo.screenname);

        FindTextView(R.id.title).setText(songActions.sInfo.name);

        // original artist

        if(songActions.sInfo.originalArtist == null || "null".equals(songActions.sInfo.originalArtist))
            FindTextView(R.id.original_artist).setText("");
        else FindTextView(R.id.original_artist).setText(" (".concat(songActions.sInfo.originalArtist).concat(" cover)"));

        // Shows the full length; OnAudioPlayerSongEvent replaces it with the elapsed time while
        // playing and restores it on pause or stop.
        SetLengthText(TimeHelper.HumanizeDuration(songActions.sInfo.length));

        SetBadgeText(R.id.genre_badge, songActions.sInfo.genre, "");
        SetBadgeText(R.id.instrument_badge, songActions.sInfo.instrument, "");
        // Only bpm gets a suffix, so a bpm of "120" shows "120 Bpm"; SetBadgeText hides the badge
        // for empty, "null", "0" or "-0".
        SetBadgeText(R.id.bpm_badge, songActions.sInfo.bpm, "Bpm");
        SetBadgeText(R.id.key_badge, songActions.sInfo.musickey, "");

        PopulateInstWanted();

        // Greys out the record button for closed songs.
        SetRecordButton(R.id.rec, songActions.sInfo);

        {
            // The avatar reply reaches apiListener.OnImageReceived, which falls back to the
            // default avatar on failure.
            SongtreeApi.GetImage(songActions.sInfo.avatar, songActions.sInfo.id, apiListener);
        }

        // Uses the original's waveform image while the hidden original is selected, otherwise the
        // song's own image.
        SongtreeApi.GetImage(GetWaveformToDisplay(), songActions.sInfo.id, waveformDownloadListener);

        // Keeps the button in step with a player that may already be playing this song when the
        // view is refreshed.
        SetPlayButtonState((player != null && player.IsPlaying(GetSongInfo())) ? Tristate.State.Checked : Tristate.State.Normal);

        // highlight done votes
        songActions.HighlightRatingButtons(songActions.sInfo.myLike, GetLikeButton(), GetHideButton());
        // The repost button shows Checked when the user has reposted, and both counters come
        // straight from the song data.
        GetRepostButton().SetState(songActions.sInfo.isRepostedByMe ? Tristate.State.Checked : Tristate.State.Normal);
        GetRepostButton().SetCounterValue(songActions.sInfo.repostCount);
        GetLikeButton().SetCounterValue(songActions.sInfo.numLikes);

        GetFavoriteButton().SetChecked(songActions.sInfo.favorite);

        // Empty text and the literal string "null" both mean no description, and the field is then
        // hidden.
        if(songActions.sInfo.notes != null && !songActions.sInfo.notes.isEmpty() && !songActions.sInfo.notes.equalsIgnoreCase("null")) {
            FindTextView(R.id.song_description).setVisibility(VISIBLE);
            FindTextView(R.id.song_description).setText(songActions.sInfo.notes);
            CommentInfoView.setTextViewHTML(FindTextView(R.id.song_description), songActions.sInfo.notes,
                    getResources().getColor(R.color.songtree_main));
        } else {
            FindTextView(R.id.song_description).setText("");
            FindTextView(R.id.song_description).setVisibility(GONE);
        }

        if(songActions.sInfo.following) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 15
            // dp square first.
            Drawable d = getResources().getDrawable(R.drawable.follow_icon);
            int s = RenderingUtils.DipToPix(15);
            d.setBounds(0,0,s,s);
            FindTextView(R.id.artist).setCompoundDrawables(d, null, null, null);
            FindTextView(R.id.artist).setCompoundDrawablePadding(
                    RenderingUtils.DipToPix(3));
        } else {
            FindTextView(R.id.artist).setCompoundDrawables(null, null, null, null);
        }

        // Starts the waveform at zero; player Progress events move it again if this song is
        // playing.
        GetWaveform().setProgress(0);

        int soloIndex = songActions.sInfo.soloTrack;
        // A soloTrack of 0 means no solo; otherwise the solo song is fetched into
        // soloRequestsListener and the panel button shown.
        if (soloIndex != 0) {
            SongtreeApi.RetrieveSongInfo(soloIndex, soloRequestsListener);
            GetSoloPanelButton().setVisibility(VISIBLE);
        } else {
            GetSoloPanelButton().setVisibility(GONE);
            ShowSoloPanel(false);
        }

        // the rest is not shown in card mode
        if (isCardMode) return;

        {
            FindTextView(R.id.detail_date).setText(TimeHelper.TimeDistanceFromNow(songActions.sInfo.dateAdded));

            GetSettingsView().SetSongInfo(songActions.sInfo);

            if (GetContestBanner() != null) {
                GetContestBanner().setVisibility(songActions.sInfo.isContest ? VISIBLE : GONE);
                GetContestBanner().SetSongInfo(songActions.sInfo);
            }

            // Only changes the banner text when DiapasonApp.IsSongtree() is true; otherwise the
            // layout's own text stays.
            if(DiapasonApp.IsSongtree()) {
                FindTextView(R.id.overdub_banner_sign).setText("Record over this song");
                FindTextView(R.id.overdub_banner_button).setText(R.string.fa_songtree_plus_overdub);
            }

            GetLikers().ShowLikers(songActions.sInfo.id);

            // setup remix buttons
            CheckRemixStatus();

        }

        // For subtype 10 the play button, length and record button are made INVISIBLE, so they
        // keep their space in the layout; in card mode this check is skipped by the return above.
        if(songActions.sInfo.subtype == 10) {
            GetPlayButton().setVisibility(View.INVISIBLE);
            FindTextView(R.id.detail_length).setVisibility(View.INVISIBLE);
            findViewById(R.id.rec).setVisibility(View.INVISIBLE);
        } else {
            GetPlayButton().setVisibility(View.VISIBLE);
            FindTextView(R.id.detail_length).setVisibility(View.VISIBLE);
            findViewById(R.id.rec).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Can return null when the inflated layout has no contest banner, which DoRefreshView checks
     * before using it.
     */
    public ContestBannerView GetContestBanner() {
        return (ContestBannerView) findViewById(R.id.detail_contest);
    }

    public TristateButton GetFavoriteButton() {
        return (TristateButton) findViewById(R.id.bookmark);
    }

    public TreeView GetTreeView() { return (TreeView) findViewById(R.id.detail_tree); }

    /**
     * Toggles the bookmark: sends the opposite of the current favorite flag and leaves the button
     * in Waiting until OnSongBookmarked answers.
     */
    private void OnBookmarkButtonClicked() {

        if(songActions.InvalidSong()) return;

        if(!SongtreeApi.HaveUserToken()) { QuickAlert.ShortToast("Log in to bookmark songs"); return; }

        GetFavoriteButton().SetState(Tristate.State.Waiting);

        SongtreeApi.BookmarkSong(songActions.sInfo.id, !songActions.sInfo.favorite, SongtreeApi.GetUserToken(), apiListener);

    }

    /**
     * Shared callback object for user info, song info, avatar image, bookmark, repost, generic
     * requests and ratings; CancelAllApiRequests cancels its pending requests.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnUserInfoReceived(int userIndex, UserInfo info) {
            // Only a valid reply for index 0 is stored, but the view is redrawn in every case, so
            // a failed lookup still ends in DoRefreshView.
            if(userIndex == 0 && info != null && info.valid) myUserInfo = info;
            DoRefreshView();
        }

        @Override
        void OnSongInfoRetrieved(SongInfo sInfo) {
            if(sInfo == null) {
                QuickAlert.ShortToast("Can't get song info, please check your connection");
                return;
            }
            // An invalid song is still stored and shown, after the listener has been told about
            // the error.
            if(!sInfo.valid && listener != null) listener.OnSongDetailEvent(SongDetailView.this, Action.SongError);
            SetSongInfo(sInfo);
        }

        @Override
        void OnImageReceived(boolean result, String localFileName, int id) {
            if(result && localFileName != null)
            {
                // ImageView skips a URI equal to the one it already shows, so it is cleared first
                // to make it read the file again.
                GetAvatarView().setImageURI(null);
                GetAvatarView().setImageURI(Uri.parse(localFileName));
            } else {
                GetAvatarView().setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        void OnSongBookmarked(boolean database, boolean value) {
            if(!database) {
                QuickAlert.ShortToast("Cannot bookmark this song!");
                return;
            }

            // The button is set from the server's answer, and then the song is fetched again for
            // the rest of its fields.
            GetFavoriteButton().SetChecked(value);

            songActions.RequestUpdatedSongInfo(apiListener);
        }

        @Override
        void OnRepostPosted(int options) {
            if(options == -1) {
                GetRepostButton().SetState(Tristate.State.Normal);
            } else {
                // A result of -1 means the request failed and the button goes back to Normal.
                // Otherwise the song is fetched again, which sets the repost state and count.
                songActions.RequestUpdatedSongInfo(apiListener);
            }
        }

        @Override
        void OnGenericRequestResult(String[] params, String result) {
            Log.d("SongDetailView", params[0] + " -> " + result);
            // Clearing myUserInfo makes RefreshView fetch the user again, so remix state that
            // depends on it, such as remixToAsk, is read afresh.
            myUserInfo = null;
            RefreshView();
        }

        @Override
        void OnRatingPosted(SongtreeApi.SongRating rating, VoteInfo info) {
            // ProcessRating decides whether the rating reply needs a fresh copy of the song; a
            // false result ends here.
            if(!songActions.ProcessRating(rating, info, GetLikeButton(), GetHideButton(), true, this))
                return;

            songActions.RequestUpdatedSongInfo(apiListener);
        }

    };

    /**
     * Receives only the main waveform image and hands it to the waveform view; a failure is just
     * logged.
     */
    private SongtreeApi.RequestListener waveformDownloadListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean result, String localFileName, int id) {
            if(result && localFileName != null) {
                Log.i("", "downloaded wave: " + localFileName);
                GetWaveform().SetProgressDrawable(localFileName);
            } else Log.e("", "download waveform failed");
        }
    };

    /**
     * Null until RefreshView fetches it with a user token; without a token it is forced back to
     * null.
     */
    UserInfo myUserInfo = null;
    /**
     * Set by remixApiListener when the shown song is a remix; CheckRemixStatus resets it to null
     * before each load.
     */
    SongInfo parentSongInfo = null;
    /**
     * Set by remixApiListener when the shown song has an adopted remix; reset to null together
     * with parentSongInfo.
     */
    SongInfo officialRemix = null;
    /**
     * Selects the hidden original instead of the official remix audio; flipped by the toggle
     * button and reset when a different song is set.
     */
    boolean listenToHiddenOriginal = false;

    /**
     * Returns the song that play, seek and the player's GetListenedSong use.
     */
    private SongInfo GetSongToPlay()
    {
        SongInfo song = null;

        if(MustListenToHiddenOriginal()) {

            // get original song json
            song = SongInfo.FromJSONString(songActions.sInfo.json);

            // replace original audio details
            song.filename = songActions.sInfo.originalUrl;
            song.length = songActions.sInfo.originalLength;
            song.image = songActions.sInfo.originalImage;

        } else song = songActions.sInfo;

        return song;
    }

    /**
     * True only for a valid song that has adopted a remix (remixAdopted not 0) while the user has
     * chosen the original audio.
     */
    private boolean MustListenToHiddenOriginal()
    {
        return !songActions.InvalidSong()
                && songActions.sInfo.remixAdopted != 0
                && this.listenToHiddenOriginal;
    }

    private String GetWaveformToDisplay()
    {
        return MustListenToHiddenOriginal() ? GetSongInfo().originalImage : GetSongInfo().image;
    }

    /**
     * True when the user's remixToAsk list holds this song's id as a string; for id 42 it looks
     * for "42". No user, or a null or empty list, gives false.
     */
    private boolean AdoptionRequestPending()
    {
        if(songActions.InvalidSong()) return false;

        if(myUserInfo == null || myUserInfo.remixToAsk == null || myUserInfo.remixToAsk.length == 0)
            return false;

        for(int i = 0; i < myUserInfo.remixToAsk.length; ++i)
        {
            if (myUserInfo.remixToAsk[i].equals(Integer.toString(songActions.sInfo.id)))
                return true;
        }

        return false;
    }

    /**
     * Compares the logged-in user with the parent's memberId; false when either one is missing or
     * invalid.
     */
    private boolean ParentSongIsMine()
    {
        return  myUserInfo != null
                && SongInfo.Valid(parentSongInfo)
                && myUserInfo.id == parentSongInfo.memberId;
    }

    private boolean IsRemix()
    {
        return SongInfo.Valid(songActions.sInfo) && songActions.sInfo.isRemix;
    }

    /**
     * The remix is official when its parent's remixAdopted equals this song's id.
     */
    private boolean IsOfficialRemix()
    {
        return IsRemix()
                && SongInfo.Valid(parentSongInfo)
                && parentSongInfo.remixAdopted == songActions.sInfo.id;
    }

    /**
     * Receives the song loaded by CheckRemixStatus; which field it fills depends on the current
     * song, so the reply is read against whatever song is shown when it arrives.
     */
    private SongtreeApi.RequestListener remixApiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongInfoRetrieved(SongInfo parentSong)
        {
            if(songActions.InvalidSong()) return;

            if(GetSongInfo().isRemix) {
                parentSongInfo = parentSong;
            } else if (GetSongInfo().remixAdopted != 0) {
                officialRemix = parentSong;
            } else {

                // song is not a remix and has no official remix
                return;
            }

            RefreshRemixViews();
        }
    };

    /**
     * Lets the parent's owner switch this remix's official status: if the parent already adopted
     * it, 0 is sent to clear it, otherwise this song's id is sent for the parent.
     */
    View.OnClickListener officialToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(parentSongInfo == null) return;

            // toggle selection
            boolean isRemix = parentSongInfo.remixAdopted == GetSongInfo().id;
            int adopted = isRemix ? 0 : GetSongInfo().id;

            SongtreeApi.SetOfficialRemix(adopted, GetSongInfo().parentid, SongtreeApi.GetUserToken(), apiListener);

        }
    };

    /**
     * Wires the remix buttons; Init calls it only outside card mode, where those views are set up.
     */
    private void SetupRemixViews() {
        // setup remix listeners

        // toggle of Listen Official / Original
        findViewById(R.id.detail_adopted_remix_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taken before the flag flips, so it is the audio that is playing now; after the
                // flip GetSongToPlay returns the other one.
                SongInfo nextSongToPlay = GetSongToPlay();
                listenToHiddenOriginal = !listenToHiddenOriginal;

                // if currently playing, change song but preserve position
                if(player.IsPlaying() && player.IsPlaying(nextSongToPlay)) {

                    // The position is a fraction of the length, so switching at 0.4 of the remix
                    // resumes at 0.4 of the original.
                    double progress = player.GetProgress();
                    player.Play(GetSongToPlay());
                    player.SeekTo(progress);

                }
                // refresh views (showing right title and playback button)
                RefreshView();
            }
        });

        // settings -> adopt official remix
        findViewById(R.id.detail_remix_settings_adopt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!GetSongInfo().isRemix) return;
                if (!SongtreeApi.HaveUserToken()) return;
                // Adopting marks the remix as asked and sets it as the parent's official remix;
                // the ignore button below marks it as asked only.
                SongtreeApi.SetRemixAsked(GetSongInfo().id, SongtreeApi.GetUserToken(), apiListener);
                SongtreeApi.SetOfficialRemix(GetSongInfo().id, GetSongInfo().parentid, SongtreeApi.GetUserToken(), apiListener);
            }
        });

        // settings -> ignore official remix
        findViewById(R.id.detail_remix_settings_ignore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!GetSongInfo().isRemix) return;
                if (!SongtreeApi.HaveUserToken()) return;
                SongtreeApi.SetRemixAsked(GetSongInfo().id, SongtreeApi.GetUserToken(), apiListener);
            }
        });

        findViewById(R.id.detail_remix_guide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intents.OpenInBrowser(getContext(), "https://music-site.example/remix?songtree_app_token=" + SongtreeApi.GetUserToken());
            }
        });

        findViewById(R.id.detail_remix_official_toggle).setOnClickListener(officialToggleListener);
    }

    /**
     * Picks which related song to load: the parent for a remix, the adopted remix otherwise; with
     * neither, all three remix panels are hidden and nothing is fetched.
     */
    private void CheckRemixStatus() {
        if (songActions.InvalidSong()) return;

        officialRemix = null;
        parentSongInfo = null;

        int songToLoad = -1;
        if(GetSongInfo().isRemix) {
            songToLoad = songActions.sInfo.parentid;
        } else if(GetSongInfo().remixAdopted != 0) {
            songToLoad = songActions.sInfo.remixAdopted;
        } else {
            findViewById(R.id.detail_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_adopted_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
            return;
        }

        SongtreeApi.RetrieveSongInfo(songToLoad, remixApiListener);

    }

    /**
     * Shows exactly one of the remix panels for a remix with a loaded parent, or for a song with a
     * loaded official remix; the toggle text reflects IsOfficialRemix.
     */
    private void RefreshRemixViews() {
        // A failed request leaves the parent or the official remix null; the panels are then
        // hidden, as for a song with no remix.
        if(IsRemix() && parentSongInfo != null) {
            findViewById(R.id.detail_remix).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_adopted_remix).setVisibility(View.GONE);


            if(IsOfficialRemix()) {

                Spanned formatted = Html.fromHtml("<font color=#EEEEEE>" +
                        "This is the official remix of" +
                        "</font>" + parentSongInfo.name);
                FindTextView(R.id.detail_remix_text).setText(formatted);

                FindTextView(R.id.detail_remix_official_toggle).setText(R.string.fa_toggle_on);

            } else {

                String X = parentSongInfo.name;
                FindTextView(R.id.detail_remix_text).setText("This is a remix of " + parentSongInfo.name);

                FindTextView(R.id.detail_remix_official_toggle).setText(R.string.fa_toggle_off);

            }

            // When the parent is the user's and an adoption request is pending, the settings panel
            // replaces the remix panel; otherwise only the parent's owner sees the official
            // toggle.
            if(ParentSongIsMine()) {
                if(AdoptionRequestPending()) {
                    findViewById(R.id.detail_remix_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.detail_remix).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
                    findViewById(R.id.detail_remix).setVisibility(View.VISIBLE);
                    findViewById(R.id.detail_remix_official_toggle).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
                findViewById(R.id.detail_remix).setVisibility(View.VISIBLE);
                findViewById(R.id.detail_remix_official_toggle).setVisibility(View.GONE);
            }

        } else if (songActions.sInfo.remixAdopted != 0 && officialRemix != null) {
            findViewById(R.id.detail_adopted_remix).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);

            // The text shows which audio is selected, and the toggle label names the other choice.
            if(MustListenToHiddenOriginal()) {
                FindTextView(R.id.detail_adopted_remix_text).setText("Listening to the original audio");
                FindTextView(R.id.detail_adopted_remix_toggle_text).setText("Remix");
            } else {
                FindTextView(R.id.detail_adopted_remix_text).setText("Listening to the audio from the official remix by " + officialRemix.screenname);
                FindTextView(R.id.detail_adopted_remix_toggle_text).setText("Original");
            }

        } else {
            findViewById(R.id.detail_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_adopted_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
        }
    }

    /**
     * True for the song's owner, or for any logged-in user when GetSongtreeStatus() is above 0;
     * false without user info or for an invalid song.
     */
    private boolean SongIsMine() {
        if(songActions.InvalidSong()) return false;

        if(myUserInfo == null) return false;
        return myUserInfo.id == songActions.sInfo.memberId || SongtreeApi.GetSongtreeStatus() > 0;
    }

    /**
     * Rebuilds the wanted-instruments row from scratch each time, so repeated refreshes do not add
     * badges twice.
     */
    void PopulateInstWanted() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FlowLayout flow = (FlowLayout) findViewById(R.id.want_inst_row);
        flow.removeAllViews();

        // With no wanted instruments the row stays empty, unless the song is the user's, who gets
        // a placeholder badge to open the picker.
        if(GetSongInfo().instrumentsWanted.length == 0 && !SongIsMine()) return;

        TextView lookingfor = new TextView(getContext());
        lookingfor.setText(R.string.looking_for_instrument);
        lookingfor.setTextSize(10);

        lookingfor.setLayoutParams(new FlowLayout.LayoutParams(RenderingUtils.DipToPix(4), RenderingUtils.DipToPix(4)));
        lookingfor.setPadding(RenderingUtils.DipToPix(3), RenderingUtils.DipToPix(9),
                RenderingUtils.DipToPix(3), RenderingUtils.DipToPix(9));
        lookingfor.setBackgroundColor(Color.TRANSPARENT);

        flow.addView(lookingfor);

        boolean setSomething = false;
        for(String wanted : GetSongInfo().instrumentsWanted) {
            AddBadgeInstWant(wanted);
            setSomething = true;
        }

        if(SongIsMine() && !setSomething) {
            AddBadgeInstWant(getResources().getString(R.string.pick_instruments_wanted_short));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pairs with the removal in onDetachedFromWindow, so the player only calls this view while
        // it is attached.
        if(player != null) player.AddSongListener(this);

        // The static list is shared, so the delegate must be removed on detach or the list keeps
        // this view and keeps calling it.
        SongtreeCommunityFragment.onSongInfoUpdated.add(delegate);

    }

    @Override
    protected void onDetachedFromWindow() {
        // reset progress when dismissed
        GetWaveform().setProgress(0);

        CancelAllApiRequests();
        if(player != null) player.RemoveSongListener(this);
        super.onDetachedFromWindow();

        SongtreeCommunityFragment.onSongInfoUpdated.remove(delegate);
    }

    public void SetSongInfo(SongInfo info) {

        // Switching to a different song always starts with the official remix audio, never the
        // hidden original.
        if(!SongInfo.IsSameSong(songActions.sInfo, info)) listenToHiddenOriginal = false;

        songActions.sInfo = info;
        if(songActions.InvalidSong() && listener != null) listener.OnSongDetailEvent(this, Action.SongError);
        RefreshView();
    }

    /**
     * Maps a tapped view to an Action; some taps are handled here only and leave sig as Invalid,
     * so the listener does not hear about them.
     */
    @Override
    public void onClick(View view) {
        Action sig = Action.Invalid;

        // With an invalid song every tap reports SongError instead of acting; without a listener
        // the tap goes on to the switch.
        if(songActions.InvalidSong() && listener != null) {
            listener.OnSongDetailEvent(this, Action.SongError);
            return;
        }

        switch(view.getId()) {
            case R.id.artist:
            case R.id.avatar:
                sig = Action.Artist;
                break;
            case R.id.play:
                sig = Action.Play;
                // Play both toggles playback here and tells the listener.
                TogglePlayback();
                break;
            case R.id.repost:
                OnRepostClicked();
                break;
            case R.id.invite:
                sig = Action.Invite;
                break;
            case R.id.solo:
                // Flips the solo panel from its current visibility.
                boolean soloButtonSelected = !IsSoloPanelVisible();
                ShowSoloPanel(soloButtonSelected);
                break;
            case R.id.solo_play:
                sig = Action.SoloPlay;
                ToggleSoloPlayback();
                break;
            case R.id.overdub_banner:
            case R.id.rec:
                sig = Action.Overdub;
                break;
            case R.id.solo_rec:
                sig = Action.SoloOverdub;
                break;
            case R.id.detail_tree:
                sig = Action.Tree;
                break;
            case R.id.like:
                songActions.OnRatingButtonsClicked(SongtreeApi.SongRating.Like, apiListener, GetLikeButton(), GetHideButton());
                break;
            case R.id.dislike:
                songActions.OnRatingButtonsClicked(SongtreeApi.SongRating.Dislike, apiListener, GetLikeButton(), GetHideButton());
                break;
            case R.id.bookmark:
                OnBookmarkButtonClicked();
                break;
            case R.id.song_detail_likers:
                sig = Action.Likers;
                break;
            case R.id.detail_share:
                Activity ctx = nTrackUtils.GetActivityFromContext(getContext());
                Intents.ShareLink(ctx, "Listen to this song on Songtree", SongtreeUrl.GetSongPage(songActions.sInfo.id, songActions.sInfo.screenname, songActions.sInfo.name), songActions.sInfo.id);
                break;
        }

        if(listener == null || sig == Action.Invalid) return;

        listener.OnSongDetailEvent(this, sig);
    }

    public boolean IsShowingSettings() {
        return GetSettingsView().getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or hides the settings panel; its data is refreshed only when shown for a valid song.
     */
    public void ShowSongSettings(boolean show) {
        if(show) {
            GetSettingsView().setVisibility(VISIBLE);
            if(!songActions.InvalidSong()) GetSettingsView().SetSongInfo(songActions.sInfo);
        } else {
            GetSettingsView().setVisibility(GONE);
        }
    }

    /**
     * Must be called before SetSongInfo or any refresh, since it creates songActions and inflates
     * the layout that every findViewById call needs.
     */
    public void Init(boolean cardMode) {

        if(initCalled) return;

        songActions = new SongActions();
        songActions.setContext(getContext());

        initCalled = true;
        isCardMode = cardMode;

        int resource = isCardMode ? R.layout.song_picker_card_2 : R.layout.song_detail;

        activeRatingBtnFilter = new PorterDuffColorFilter(getResources().getColor(R.color.songtree_highlight), PorterDuff.Mode.SRC_ATOP);
        clickedRatingBtnFilter = new PorterDuffColorFilter(getResources().getColor(R.color.songtree_accent), PorterDuff.Mode.SRC_ATOP);

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, this);

        FindTextView(R.id.title).setOnClickListener(this);
        FindTextView(R.id.artist).setOnClickListener(this);

        GetPlayButton().setOnClickListener(this);
        GetLikeButton().setOnClickListener(this);
        GetWaveform().setOnSeekBarChangeListener(this);
        GetInviteButton().setOnClickListener(this);
        findViewById(R.id.rec).setOnClickListener(this);
        findViewById(R.id.overdub_banner).setOnClickListener(this);
        FindTextView(R.id.overdub_banner_button).setTypeface(Font.Songtree(getContext()));

        GetLikers().setOnClickListener(this);

        GetSoloPanelButton().setOnClickListener(this);
        GetSoloPlayButton().setOnClickListener(this);
        findViewById(R.id.solo_rec).setOnClickListener(this);
        GetSoloWaveform().setOnSeekBarChangeListener(soloSeekbarListener);

        ShowSoloPanel(false);

        GetTreeView().ShowCurrentSongBackground(false);
        
        int buttonNormalTextColor = getResources().getColor(R.color.songtree_accent);
        int buttonNormalDrawableColor = getResources().getColor(R.color.songtree_main_bright);

        Typeface btFont = Font.Awesome(getContext());
        {
            SetupTristateButton(GetFavoriteButton(), btFont);
            SetupTristateButton(GetLikeButton(), btFont);
            SetupTristateButton(GetRepostButton(), btFont);
            SetupTristateButton(GetHideButton(), btFont);
        }

        GetShareButton().setOnClickListener(this);
        GetShareButton().setTypeface(btFont);

        GetPlayButton().SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
        GetPlayButton().SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
        GetPlayButton().SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);

        GetSoloPlayButton().SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
        GetSoloPlayButton().SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
        GetSoloPlayButton().SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);

        // Card mode makes the tree view tappable (Action.Tree); the full layout instead wires the
        // avatar, settings and remix views.
        if (isCardMode) {
            GetTreeView().setOnClickListener(this);
        } else {

            FindTextView(R.id.detail_remix_icon).setTypeface(btFont);
            FindTextView(R.id.detail_adopted_remix_icon).setTypeface(btFont);
            FindTextView(R.id.detail_adopted_remix_toggle_icon).setTypeface(btFont);
            FindTextView(R.id.detail_remix_settings_icon).setTypeface(btFont);
            FindTextView(R.id.detail_remix_guide).setTypeface(btFont);
            FindTextView(R.id.detail_remix_official_toggle).setTypeface(btFont);

            GetAvatarView().setOnClickListener(this);
            GetSettingsView().SetListener(this);
            SetupRemixViews();
        }

        // Lets links in the description text react to taps.
        FindTextView(R.id.song_description).setMovementMethod(LinkMovementMethod.getInstance());

        GetTreeView().setZOrderOnTop(true);

    }

    private void SetupTristateButton(TristateButton button, Typeface font)
    {
        button.setTypeface(font);
        button.SetColorIds(R.color.songtree_text_soft, R.color.songtree_accent, R.color.songtree_main);
        button.setOnClickListener(this);
    }

    public SongInfo GetSongInfo() {
        return songActions.sInfo;
    }

    public SongSettingsView GetSettingsView() {
        return (SongSettingsView) findViewById(R.id.details_settings);
    }

    /**
     * A user token without user info triggers a fetch, and the redraw waits for apiListener's
     * reply; without a token, user info is cleared and the redraw runs at once.
     */
    void RefreshView() {
        if(SongtreeApi.HaveUserToken() && myUserInfo == null) {
            SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, apiListener);
        } else {
            if(!SongtreeApi.HaveUserToken()) myUserInfo = null;
            DoRefreshView();
        }
    }

    /**
     * Follows the main play button; events for any other song id are ignored.
     */
    @Override
    public void OnAudioPlayerSongEvent(AudioPlayer player, AudioPlayer.Event event, SongInfo info) {
        if(GetSongInfo() == null || info.id != GetSongInfo().id) return;

        switch (event) {
            case Started:
                SetPlayButtonState(Tristate.State.Checked);
                break;

            case Pausing:
            case Stopping:
                if(info.id == GetSongInfo().id) SetPlayButtonState(Tristate.State.Normal);

                SetLengthText(TimeHelper.HumanizeDuration(GetSongInfo().length));

                break;

            case Progress:
                // The fraction maps to the seek bar range, e.g. progress 0.25 with max 1000 gives
                // 250; with length 200 the elapsed value is 50.
                GetWaveform().setProgress((int) (player.GetProgress() * GetWaveform().getMax()));

                double timeElapsed = player.GetProgress() * GetSongInfo().length;
                SetLengthText(TimeHelper.HumanizeDuration(timeElapsed));
                break;

            case Destroying:
            case Error:
                SetPlayButtonState(Tristate.State.Normal);
                break;
        }
    }

    /**
     * Pauses if the chosen audio is playing, otherwise starts it and shows Waiting until the
     * Started event sets Checked; a failed Play call leaves the button as it was.
     */
    private void TogglePlayback() {
        SongInfo song = GetSongToPlay();

        if(player == null || !SongInfo.Valid(song)) return;

        if(player.IsPlaying(song)) player.Pause();
        else {
            if(player.Play(song)) SetPlayButtonState(Tristate.State.Waiting);
        }

    }

    /**
     * With no player or no valid solo song the solo button is reset to Normal; otherwise it pauses
     * or starts the solo song like TogglePlayback.
     */
    private void ToggleSoloPlayback() {

        if(player == null || SoloSongInvalid()) {
            SetPlayButtonStateSolo(Tristate.State.Normal);
            return;
        }

        if(player.IsPlaying(GetSoloSongInfo())) player.Pause();
        else {
            if(player.Play(GetSoloSongInfo())) SetPlayButtonStateSolo(Tristate.State.Waiting);
        }
    }

    private void SetLengthText(String s) {

        if(isCardMode) return;

        FindTextView(R.id.detail_length).setText(s);
    }

    private void SetPlayButtonState(Tristate.State state) {
        GetPlayButton().SetState(state);
    }

    private void SetPlayButtonStateSolo(Tristate.State tristate)
    {
        GetSoloPlayButton().SetState(tristate);
    }

    private void SetRecordButton(int id, SongInfo info) {
        ImageButton rec = (ImageButton) findViewById(id);

        // A saturation of 0 turns the record button grey for closed songs; other songs have the
        // filter removed.
        if(info.isClosedSong) {
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(0);

            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(m);

            rec.setColorFilter(colorFilter);
        } else {
            rec.setColorFilter(null);
        }
    }

    /**
     * The suffix is always added after a space, so a genre of "Rock" shows "Rock " with an empty
     * suffix.
     */
    private void SetBadgeText(int id, String value, String suffix) {
        FindTextView(id).setText(value + " " + suffix);
        int visibility = value.isEmpty()
                            || value.equalsIgnoreCase("null")
                            || value.equals("0")
                            || value.equals("-0") ? GONE : VISIBLE;
        FindTextView(id).setVisibility(visibility);
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) { }

    /**
     * Turns the released position into a fraction, e.g. 300 of 1000 is 0.3, starts playback if
     * this song is not playing, then seeks there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if(GetPlayer() != null && GetSongToPlay() != null) {
            double seekPosition = (double) seekBar.getProgress() / (double) seekBar.getMax();

            if (!player.IsPlaying(GetSongToPlay())) TogglePlayback();
            GetPlayer().SeekTo(seekPosition);
        }
    }

    @Override
    public SongInfo GetListenedSong() {
        return GetSongToPlay();
    }

    /**
     * Moves both song listeners from the old player to the new one; passing null just detaches
     * them. The play button then reflects the new player's state.
     */
    @Override
    public void SetPlayer(AudioPlayer player) {

        if(this.player!=null && this.player != player) {
            this.player.RemoveSongListener(this);
            this.player.RemoveSongListener(soloSongListener);
        }

        this.player = player;

        if(player == null) return;

        this.player.AddSongListener(this);
        this.player.AddSongListener(soloSongListener);

        SetPlayButtonState(GetSongInfo()!=null && this.player.IsPlaying(GetSongInfo()) ? Tristate.State.Checked : Tristate.State.Normal);
    }

    @Override
    public AudioPlayer GetPlayer() {
        return player;
    }

    @Override
    public void OnSongSettingsChanged(SongSettingsView view, SongSettingsView.Action action) {
        if(action == SongSettingsView.Action.Delete && listener != null)
            listener.OnSongDetailEvent(this, Action.Deleted);
    }

    public AvatarListView GetLikers() {
        return (AvatarListView) findViewById(R.id.song_detail_likers);
    }

    /**
     * Returns null when the layout has no likers view.
     */
    public List<SearchResult> GetLikersList() {
        if(GetLikers() == null) return null;
        return GetLikers().GetResults();
    }

    private SongInfo soloSongInfo = null;

    /**
     * Null and invalid solo songs are treated alike, hiding the panel and blocking solo playback.
     */
    private boolean SoloSongInvalid() {
        return soloSongInfo == null || !soloSongInfo.valid;
    }

    private boolean IsSoloPanelVisible() {
        return findViewById(R.id.detail_solo).getVisibility() == VISIBLE;
    }

    private void ShowSoloPanel(boolean show) {
        findViewById(R.id.detail_solo).setVisibility(show ? VISIBLE : GONE);
        GetSoloPanelButton().setSelected(show);
    }

    private SongtreeApi.RequestListener soloRequestsListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongInfoRetrieved(SongInfo info) {
            UpdateSoloInfo(info);
        }

        @Override
        void OnImageReceived(boolean result, String localFileName, int id) {
            if(result && localFileName != null) {
                Log.i("", "downloaded wave: " + localFileName);
                GetSoloWaveform().SetProgressDrawable(localFileName);
            } else Log.e("", "download waveform failed");
        }
    };

    /**
     * Stores the fetched solo song; an invalid one hides the panel, a valid one opens it only if
     * it is already playing, then loads its waveform image.
     */
    void UpdateSoloInfo(SongInfo info) {

        soloSongInfo = info;

        if(SoloSongInvalid()) {
            ShowSoloPanel(false);
            return;
        } else {
            if(player == null) {
                SetPlayButtonStateSolo(Tristate.State.Normal);
            } else {
                boolean isPlaying = player.IsPlaying(GetSoloSongInfo());
                SetPlayButtonStateSolo(isPlaying ? Tristate.State.Checked : Tristate.State.Normal);
                ShowSoloPanel(isPlaying);
            }
        }

        SetRecordButton(R.id.solo_rec, soloSongInfo);

        SongtreeApi.GetImage(soloSongInfo.image, soloSongInfo.id, soloRequestsListener);

        GetSoloWaveform().setProgress(0);

    }

    public SongInfo GetSoloSongInfo() {
        return soloSongInfo;
    }

    /**
     * Same seek rule as the main waveform, applied to the solo song.
     */
    private SeekBar.OnSeekBarChangeListener soloSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) { }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(GetPlayer() != null && GetSoloSongInfo() != null) {
                double seekPosition = (double) seekBar.getProgress() / (double) seekBar.getMax();
                if (!player.IsPlaying(GetSoloSongInfo())) ToggleSoloPlayback();
                GetPlayer().SeekTo(seekPosition);
            }
        }
    };

    private PorterDuffColorFilter clickedRatingBtnFilter;
    private PorterDuffColorFilter activeRatingBtnFilter;

    /**
     * Second listener for the same player, following only the solo song's events to drive the solo
     * button and waveform.
     */
    private AudioPlayer.SongListener soloSongListener = new AudioPlayer.SongListener() {
        @Override
        public SongInfo GetListenedSong() {
            return GetSoloSongInfo();
        }

        @Override
        public void SetPlayer(AudioPlayer player) {

        }

        @Override
        public AudioPlayer GetPlayer() {
            return player;
        }

        @Override
        public void OnAudioPlayerSongEvent(AudioPlayer player, AudioPlayer.Event event, SongInfo info) {

            if(SoloSongInvalid() || !(GetSoloSongInfo().id == info.id)) return;

            switch (event) {
                case Started:
                    SetPlayButtonStateSolo(Tristate.State.Checked);
                    break;

                case Pausing:
                case Stopping:
                    SetPlayButtonStateSolo(Tristate.State.Normal);
                    break;

                case Progress:
                    GetSoloWaveform().setProgress((int) (player.GetProgress() * GetWaveform().getMax()));
                    break;

                case Destroying:
                case Error:
                    SetPlayButtonStateSolo(Tristate.State.Normal);
                    break;
            }

        }
    };

    SongtreeCommunityFragment.SongInfoDelegate delegate = new SongtreeCommunityFragment.SongInfoDelegate() {
        @Override
        public void songInfoUpdated(SongInfo info) {

            // Ignores updates for other songs; the song's place in the list is carried over so the
            // new info keeps its position.
            if(songActions.sInfo.id != info.id) return;

            info.positionInSongList = songActions.sInfo.positionInSongList;
            songActions.sInfo = info;

            RefreshView();
        }
    };

}
