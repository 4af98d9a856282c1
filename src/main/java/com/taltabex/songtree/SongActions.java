package com.taltabex.songtree;

import android.app.Activity;
import android.content.Context;

import com.taltabex.common.CounterTextButton;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateButton;

import java.util.ArrayList;

/**
 * What a user can do to one song (sInfo) from the song views: rate it, and refetch it so that
 * every view showing it is updated.
 */
public class SongActions {
    SongInfo sInfo = null;
    private Context context = null;

    public void setContext(Context c) { context = c; }

    public boolean InvalidSong() {
        return !SongInfo.Valid(sInfo);
    }

    /**
     * True when logged in. Otherwise opens the login dialog, which runs continuation after a
     * successful login, and returns false.
     */
    public boolean CheckLogged(Activity activity, SongtreeLoginDialog.SongActionContinuation continuation) {
        if(SongtreeApi.HaveUserToken()) return true;
        SongtreeLoginDialog.CreateAndShow(activity, continuation, false);
        return false;
    }

    public void HighlightRatingButtons(SongtreeApi.SongRating rating, CounterTextButton like, TristateButton hide) {
        like.SetState(rating == SongtreeApi.SongRating.Like ? Tristate.State.Checked : Tristate.State.Normal);
        hide.SetState(rating == SongtreeApi.SongRating.Dislike ? Tristate.State.Checked : Tristate.State.Normal);
    }

    /**
     * Posts the rating of the clicked button; clicking the rating already given clears it. The
     * clicked button waits until the reply reaches l.OnRatingPosted.
     */
    public void OnRatingButtonsClicked(SongtreeApi.SongRating clicked, SongtreeApi.RequestListener l, CounterTextButton like, TristateButton hide) {
        if(InvalidSong()) return;
        if(!CheckLogged((Activity) context, null)) return;
        SongtreeApi.SongRating rating = clicked == sInfo.myLike ? SongtreeApi.SongRating.Clear : clicked;
        (clicked == SongtreeApi.SongRating.Like ? like : hide).SetState(Tristate.State.Waiting);
        SongtreeApi.PostRating(sInfo.id, rating, SongtreeApi.GetUserToken(), l);
    }

    /**
     * Applies the server's reply to a rating: on success the song takes the rating and the new
     * like count; on failure (info null or not successful) the buttons go back to the song's
     * rating, with a toast when showError. Returns whether the rating was taken.
     */
    public boolean ProcessRating(SongtreeApi.SongRating rating, VoteInfo info, CounterTextButton like, TristateButton hide, boolean showError, SongtreeApi.RequestListener l) {
        if(InvalidSong()) return false;
        if(info == null || !info.success) {
            if(showError) QuickAlert.ShortToast("Cannot rate this song, please retry");
            HighlightRatingButtons(sInfo.myLike, like, hide);
            return false;
        }
        sInfo.myLike = rating;
        sInfo.numLikes = info.numLikes;
        sInfo.numDislikes = info.numDislikes;
        HighlightRatingButtons(rating, like, hide);
        like.SetCounterValue(info.numLikes);
        return true;
    }

    /**
     * Fetches sInfo again. l hears the reply first, then every view registered in
     * SongtreeCommunityFragment.onSongInfoUpdated (song rows, other detail views).
     */
    public void RequestUpdatedSongInfo(final SongtreeApi.RequestListener l) {
        if(InvalidSong()) return;
        SongtreeApi.RetrieveSongInfo(sInfo.id, new SongtreeApi.RequestListener() {
            @Override
            void OnSongInfoRetrieved(SongInfo info) {
                l.OnSongInfoRetrieved(info);
                PublishSongInfo(info);
            }
        });
    }

    /**
     * Hands a fresh copy of a song to every view registered in onSongInfoUpdated; invalid or
     * null info is dropped.
     */
    static void PublishSongInfo(SongInfo info) {
        if(!SongInfo.Valid(info)) return;
        for(SongtreeCommunityFragment.SongInfoDelegate d : new ArrayList<>(SongtreeCommunityFragment.onSongInfoUpdated))
            d.songInfoUpdated(info);
    }
}
