/*
 * A song row view that inflates the songtree_song_info layout into itself and fills it from a
 * SongInfo. SetSongInfo, the shared-update delegate and Init all funnel into RefreshView, which
 * redraws every label, badge, counter and image from the current sInfo. Clicks become Action
 * values passed to the SongListItemListener. An AudioPlayer, once set, reports song events back
 * through OnAudioPlayerSongEvent, which keeps the play button's tristate in step with playback.
 * While attached to a window, the row also listens on SongtreeCommunityFragment.onSongInfoUpdated,
 * so edits made elsewhere to the same song id redraw it.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateImageButton;
import com.taltabex.common.utils.Font;
import com.taltabex.studio.R;

public class SongListItem extends RelativeLayout implements View.OnClickListener, AudioPlayer.SongListener {
    /**
     * Receives row actions and answers whether this row's song is playing; while it is null,
     * clicks are dropped and RefreshView shows the play button as Normal.
     */
    private SongListItemListener listener = null;

    /**
     * Built once by SetupFollowIcon with explicit bounds, because setCompoundDrawables draws a
     * drawable at its existing bounds.
     */
    private Drawable followIcon = null;

    /**
     * The song currently shown; it stays null until SetSongInfo, and RefreshView draws nothing
     * while it is null.
     */
    SongInfo sInfo = null;

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so only rows on screen
     * react to shared song updates.
     */
    SongtreeCommunityFragment.SongInfoDelegate delegate = new SongtreeCommunityFragment.SongInfoDelegate() {
        @Override
        public void songInfoUpdated(SongInfo sInfo) {
            // Updates are broadcast for any song, so those for a different id are ignored.
            if (SongListItem.this.sInfo.id != sInfo.id) {
                return;
            }

            // The incoming object replaces the held one, so the row's list position is copied over
            // first to keep it.
            sInfo.positionInSongList = SongListItem.this.sInfo.positionInSongList;
            SongListItem.this.sInfo = sInfo;
            RefreshView();
        }
    };

    private void ShowBookmarkedIcon(boolean show) {
        findViewById(R.id.si_bookmarked).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only local files are applied; a remote or null path leaves the current image as it is.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean isLocal, String path, int songId, Image imageType) {
            switch (imageType) {
                case Avatar:
                    if (isLocal && path != null) {
                        // Clearing the URI first makes the view load the file again even when the
                        // path equals the one already set.
                        GetAvatarImageButton().setImageURI(null);
                        GetAvatarImageButton().setImageURI(Uri.parse(path));
                        // Once a real avatar is loaded, it is stretched to fill its parent.
                        GetAvatarImageButton().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                    break;

                case SongImage:
                    if (isLocal && path != null) {
                        GetAvatarImage().setImageURI(null);
                        GetAvatarImage().setImageURI(Uri.parse(path));
                    }
                    break;
            }
        }
    };

    private void HighlightLike(boolean liked) {
        ImageView likesIcon = (ImageView) findViewById(R.id.si_likes);
        // Returns quietly if the layout has no likes icon.
        if (likesIcon == null) {
            return;
        }

        if (liked) {
            likesIcon.setColorFilter(getResources().getColor(R.color.songtree_accent));
        } else {
            likesIcon.setColorFilter(null);
        }
    }

    private void SetNumLikes(int num) {
        // A zero count hides both the number and its icon; any other value, negatives included,
        // shows them.
        findViewById(R.id.si_likes_number).setVisibility(num != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.si_likes).setVisibility(num != 0 ? View.VISIBLE : View.GONE);
        FindTextView(R.id.si_likes_number).setText(Integer.toString(num));
    }

    private void SetNumOffspring(int num, boolean hasParent) {
        findViewById(R.id.si_offspring_number).setVisibility(num != 0 ? View.VISIBLE : View.GONE);
        // The offspring icon stays visible for a song that has a parent even with zero
        // descendants, so 0 descendants plus parentid 12 shows the icon but no number.
        findViewById(R.id.si_offspring).setVisibility(num != 0 || hasParent ? View.VISIBLE : View.GONE);
        FindTextView(R.id.si_offspring_number).setText(Integer.toString(num));
    }

    private void SetNumComments(int num) {
        findViewById(R.id.si_comments_number).setVisibility(num != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.si_comments).setVisibility(num != 0 ? View.VISIBLE : View.GONE);
        FindTextView(R.id.si_comments_number).setText(Integer.toString(num));
    }

    private void SetPlayCount(int count){
        findViewById(R.id.si_playcount_number).setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.si_playcount).setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        FindTextView(R.id.si_playcount_number).setText(Integer.toString(count));
    }

    /**
     * Shows at most one badge, picked in priority order: contest, then featured, then remix;
     * otherwise the badge is hidden.
     */
    void RefreshFeaturedContestBadge(){
        View fbadge = findViewById(R.id.si_avatar_badge);
        Font.Awesome(getContext());
        TextView iconView = FindTextView(R.id.si_avatar_badge_icon);
        TextView textView = FindTextView(R.id.si_avatar_badge_text);
        // -1 marks that no branch chose a background, so the GONE case keeps whatever background
        // was set last.
        int bgRes = -1;
        if(sInfo.isContest){
            fbadge.setVisibility(View.VISIBLE);
            iconView.setText(R.string.fa_trophy);
            // A contest song whose own id equals contestWinner reads "Winner"; otherwise a closed
            // song reads "Closed" and an open one "Contest".
            textView.setText(sInfo.contestWinner == sInfo.id ? "Winner" : sInfo.isClosedSong ? "Closed" : "Contest");
            bgRes = R.drawable.songtree_contest_badge;
        }
        else if(sInfo.featuredLevel > 0){
            fbadge.setVisibility(View.VISIBLE);
            iconView.setText(R.string.fa_star);
            textView.setText("Featured");
            bgRes = R.drawable.songtree_featured_badge;
        }
        else if(sInfo.isRemix){
            fbadge.setVisibility(View.VISIBLE);
            iconView.setText(R.string.fa_sliders);
            textView.setText("Remix");
            bgRes = R.drawable.songtree_remix_badge;
        }
        else{
            fbadge.setVisibility(View.GONE);
        }
        if(bgRes != -1){
            fbadge.setBackgroundResource(bgRes);
        }
    }

    void RefreshFirstBadge(){
        // Only the first tag is shown; an empty tags array hides the badge.
        if(sInfo.tags.length > 0) {
            GetBadge().setVisibility(View.VISIBLE);
            SongtreeBadges.SetupTextView(GetBadge(), sInfo.tags[0]);
        } else {
            GetBadge().setVisibility(View.GONE);
        }
    }

    private void RefreshAvatar() {
        // GetImage's boolean result decides the fallbacks; images that arrive later are applied by
        // apiListener.
        boolean noMemberAvatar = SongtreeApi.GetImage(sInfo.member_avatar, sInfo.memberId, apiListener, Image.Avatar) == false;
        // The song avatar is tried in the avatar slot only when the member avatar failed and is
        // null or the literal text "null"; a failing non-empty member avatar leaves the slot
        // unchanged.
        if (noMemberAvatar && (sInfo.member_avatar == null || "null".equals(sInfo.member_avatar))) {
            if (SongtreeApi.GetImage(sInfo.avatar, sInfo.memberId, apiListener, Image.Avatar) == false) {
                GetAvatarImageButton().setImageResource(R.drawable.default_avatar);
            }
        }

        // The song avatar is requested again as the background image; if that request fails, the
        // background shows the default avatar.
        if (SongtreeApi.GetImage(sInfo.avatar, sInfo.memberId, apiListener, Image.SongImage) == false) {
            GetAvatarImage().setImageResource(R.drawable.default_avatar);
        }
    }

    private void RefreshView() {
        // Pending image requests are cancelled before anything else, so images requested for a
        // previous song cannot land on this row after it is reused.
        apiListener.CancelAllRequests();

        if(sInfo == null){
            return;
        }

        // main part
        FindTextView(R.id.si_title).setText(sInfo.name);
        // An artist given as null or as the text "null" shows a single space in that label.
        if (sInfo.originalArtist == null || "null".equals(sInfo.originalArtist))
            FindTextView(R.id.si_original_artist).setText(" ");
        else
            FindTextView(R.id.si_original_artist).setText(" (" + sInfo.originalArtist + " cover)");
        FindTextView(R.id.si_user).setText(sInfo.screenname);

        FindTextView(R.id.si_date).setText(TimeHelper.TimeDistanceFromNow(sInfo.dateAdded));

        FindTextView(R.id.si_length).setText(TimeHelper.HumanizeDuration(sInfo.length));

        RefreshFirstBadge();
        RefreshFeaturedContestBadge();

        SetPlayCount(sInfo.playCount);
        SetNumLikes(sInfo.numLikes);
        HighlightLike(sInfo.myLike == SongtreeApi.SongRating.Like);
        SetNumComments(sInfo.numComments);
        SetNumOffspring(sInfo.descendants, sInfo.parentid != 0);
        ShowBookmarkedIcon(sInfo.favorite);
        SetGenreBadge(sInfo.genre);
        SetInstrumentBadge(sInfo.instrument);

        RefreshAvatar();

        // The listener, not the player, decides the starting play state here; SetPlayer and player
        // events can change it afterwards.
        SetPlayButtonState(listener != null && listener.IsSongItemPlaying(this) ? Tristate.State.Checked : Tristate.State.Normal);

        if (sInfo.following) {
            FindTextView(R.id.si_user).setCompoundDrawables(followIcon, null, null, null);
            FindTextView(R.id.si_user).setCompoundDrawablePadding(RenderingUtils.DipToPix(3));
        } else {
            FindTextView(R.id.si_user).setCompoundDrawables(null, null, null, null);
        }

        // Subtype 10 hides the play button and the duration with INVISIBLE, so they keep their
        // space in the layout.
        int visibility = sInfo.subtype == 10 ? View.INVISIBLE : View.VISIBLE;

        GetPlayButton().setVisibility(visibility);
        FindTextView(R.id.si_length).setVisibility(visibility);
    }

    public void SetSongInfo(SongInfo sInfo) {
        this.sInfo = sInfo;
        RefreshView();
    }

    public SongInfo GetSongInfo() {
        return sInfo;
    }

    public SongSettingsView GetSettingsView() {
        return (SongSettingsView)findViewById(R.id.song_settings);
    }
    public boolean IsShowingSettings() {
        return ((SongSettingsView)findViewById(R.id.song_settings)).getVisibility() == View.VISIBLE;

    }

    /**
     * OnSongItemAction receives every click this row turns into an action; IsSongItemPlaying is
     * asked during each redraw.
     */
    public interface SongListItemListener {
        void    OnSongItemAction(SongListItem item, Action a);
        boolean IsSongItemPlaying(SongListItem item);
    }

    enum Image {
        Avatar, SongImage, none
    }

    enum Action {
        PLAY, OVERDUB, DETAILS, ARTIST, SET_SONG_AVATAR
    }

    public void SetListener(SongListItemListener l) {
        listener = l;
    }
    public void SetPlayButtonState(Tristate.State state){
        GetPlayButton().SetState(state);
    }

    /**
     * Without a listener, actions are dropped.
     */
    private void CallListener(Action a) {
        if (listener != null)
            listener.OnSongItemAction(this, a);
    }

    public SongListItem(Context context) {
        super(context);
        Init(context);
    }

    public SongListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public SongListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    private Button FindButton(int id) {
        return (Button)findViewById(id);
    }

    private TextView FindTextView(int id) {
        return (TextView)findViewById(id);
    }

    private ImageView GetAvatarImage() {
        return (ImageView)findViewById(R.id.si_background);
    }

    private RoundedImageView GetAvatarImageButton() {
        return (RoundedImageView)findViewById(R.id.si_avatar);
    }

    private TextView GetBadge() {
        return (TextView)findViewById(R.id.si_firstbadge);
    }

    private TristateImageButton GetPlayButton() {
        return (TristateImageButton)findViewById(R.id.si_play);
    }

    /**
     * Every constructor ends here, so each inflation and listener setup below runs once per
     * instance.
     */
    private void Init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.songtree_song_info, this);
        this.setBackgroundResource(R.drawable.songtree_list_item_outer_bg);
        findViewById(R.id.si_play).setOnClickListener(this);
        findViewById(R.id.si_avatar).setOnClickListener(this);
        findViewById(R.id.si_avatar_overlay).setOnClickListener(this);
        // si_user is not registered here, so its case in onClick does not fire from this setup.
        findViewById(R.id.relativeLayout3).setOnClickListener(this);

        setPadding(0, 0, 0, 0);

        SetupFollowIcon();
        FindTextView(R.id.si_avatar_badge_icon).setTypeface(Font.Awesome(getContext()));
        GetPlayButton().SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
        GetPlayButton().SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
        GetPlayButton().SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);

        ((TextView)findViewById(R.id.si_bookmarked)).setTypeface(Font.Awesome(getContext()));
        ((TextView)findViewById(R.id.si_avatar_overlay)).setTypeface(Font.Awesome(getContext()));

        // At this point sInfo is still null, so this call only cancels requests and returns.
        RefreshView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SongtreeCommunityFragment.onSongInfoUpdated.add(delegate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling requests and unregistering the delegate on detach stops updates to a row that
        // is off screen.
        apiListener.CancelAllRequests();
        SongtreeCommunityFragment.onSongInfoUpdated.remove(delegate);
    }

    @Override
    public void onClick(View v) {
        Action a = null;
        switch (v.getId()) {
            case R.id.si_play:
                a = Action.PLAY;
                break;
            case R.id.si_avatar:
            case R.id.si_user:
                // This lookup of the overlay is not used by the ARTIST action.
                TextView badge = (TextView)findViewById(R.id.si_avatar_overlay);
                a = Action.ARTIST;
                break;
            case R.id.si_avatar_overlay:
                a = Action.SET_SONG_AVATAR;
                break;
            case R.id.relativeLayout3:
                // A tap on the main area always sends DETAILS, then also sends PLAY unless the
                // assigned player is already playing; with no player set, PLAY is sent as well.
                CallListener(Action.DETAILS);
                if(player != null && player.IsPlaying()){
                    return;
                }
                a = Action.PLAY;
            default:
                break;
        }

        if(a != null) {
            CallListener(a);
        }
    }

    /**
     * The song is passed to the settings view only when it is shown; hiding the panel also hides
     * the avatar overlay, which is what sends SET_SONG_AVATAR.
     */
    public void ShowSongSettings(boolean show) {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.si_settings_layout);
        SongSettingsView sview = (SongSettingsView)findViewById(R.id.song_settings);

        TextView badge = (TextView)findViewById(R.id.si_avatar_overlay);

        layout.setVisibility(show ? View.VISIBLE : View.GONE);
        sview.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show)
            sview.SetSongInfo(sInfo);

        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void SetupFollowIcon() {
        followIcon = getResources().getDrawable(R.drawable.follow_icon);
        int pix = RenderingUtils.DipToPix(11);
        followIcon.setBounds(0, 0, pix, pix);
    }

    private void SetGenreBadge(String genre){
        FindTextView(R.id.si_genre_badge).setText(genre);

        // An empty value or "null" in any letter case hides the badge.
        boolean invisible = genre.isEmpty() || genre.equalsIgnoreCase("null");

        FindTextView(R.id.si_genre_badge).setVisibility(invisible ? View.GONE : View.VISIBLE);
    }

    private void SetInstrumentBadge(String instrument) {
        FindTextView(R.id.si_instrument_badge).setText(instrument);

        boolean invisible = instrument.isEmpty() || instrument.equalsIgnoreCase("null");

        FindTextView(R.id.si_instrument_badge).setVisibility(invisible ? View.GONE : View.VISIBLE);
    }



    //===========player stuff
    private AudioPlayer player = null;

    @Override
    public AudioPlayer GetPlayer() {
        return player;
    }

    @Override
    public SongInfo GetListenedSong() {
        return GetSongInfo();
    }

    /**
     * Moves the song listener from the old player to the new one; a null player only detaches and
     * leaves the button state untouched.
     */
    @Override
    public void SetPlayer(AudioPlayer player) {
        if(this.player != null && this.player != player){
            this.player.RemoveSongListener(this);
        }
        this.player = player;
        if(player == null){
            return;
        }
        player.AddSongListener(this);
        // Sets the button to Checked only when the new player is already playing this song.
        SetPlayButtonState(GetSongInfo() != null && this.player.IsPlaying(GetSongInfo()) ? Tristate.State.Checked : Tristate.State.Normal);
    }

    /**
     * Plays or pauses this row's song and does nothing when no player or song is set.
     */
    private void TogglePlayback() {
        if (player == null || GetSongInfo() == null) {
            return;
        }
        if (player.IsPlaying(GetSongInfo())) {
            Log.i("", "AP - toggle playback: is playing, so pause it!");
            SetPlayButtonState(Tristate.State.Normal);
            player.Pause();
        }
        else {
            Log.i("", "AP - toggle playback: IS PAUSED, so start play!");
            // Waiting is shown only if Play accepts the request; the Started event later turns the
            // button to Checked.
            if(player.Play(GetSongInfo())) {
                Tristate.State state = Tristate.State.Waiting;
                SetPlayButtonState(state);
            }
        }
    }

    @Override
    public void OnAudioPlayerSongEvent(AudioPlayer player, AudioPlayer.Event event, SongInfo sInfo) {
        // Events for another song id are ignored once a song is set; with no song set, all events
        // pass.
        if(GetListenedSong() != null && GetListenedSong().id != sInfo.id) {
            return;
        }

        Tristate.State tstate = null;
        switch (event) {
            case Started:
                tstate = Tristate.State.Checked;
                break;

            case Stopping:
            case Pausing:
                // Pausing or stopping another song is never shown as this row's state.
                if(GetSongInfo() != null && sInfo.id == GetSongInfo().id) {
                    tstate = Tristate.State.Normal;
                }
                break;

            case Playcount:
                // Play count updates change the counter without touching the play button, so this
                // returns early.
                GetSongInfo().playCount = sInfo.playCount;
                SetPlayCount(sInfo.playCount);
                return;

            case Error:
            case Destroying:
                tstate = Tristate.State.Normal;
                break;
        }

        // Events not handled above leave the button as it is.
        if(tstate != null){
            SetPlayButtonState(tstate);
        }
    }

}
