/*
 * Shows the song an AudioPlayer holds and keeps the panel in step with that player. SetPlayer
 * moves this view's listener registration from the old player to the new one; from then on each
 * player event either moves the progress bar or goes to ShowSong, which refreshes the play/pause
 * icon and, when the song id changes, the texts and the avatar fetched through apiListener. A tap
 * on play is handled here against the player, while taps on overdub, avatar and the rest of the
 * panel go to the Listener when one is set.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

/**
 * The mini player panel: the song the player holds, its progress, play/pause, and the overdub,
 * avatar and panel taps, which go to the listener.
 */
public class AudioPlayerView extends LinearLayout implements AudioPlayer.Listener, View.OnClickListener
{
    enum Event { Overdub, Avatar, Panel }

    interface Listener
    {
        void OnAudioPlayerViewEvent(AudioPlayerView sender, Event event);
    }

    private AudioPlayer player = null;
    private Listener listener = null;
    /**
     * Id of the song whose texts are on screen; -1 until the first song is shown. ShowSong
     * compares against it so that repeated events for the same song do not reset the title,
     * progress and avatar or start a new image request.
     */
    private int shownSongId = -1;

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnImageReceived(boolean success, String path, int id)
        {
            if (success && path != null)
            {
                ImageView avatar = findViewById(R.id.player_avatar);
                // Clearing first makes the ImageView load the file again even when the new path
                // equals the one it already shows.
                avatar.setImageURI(null);
                avatar.setImageURI(Uri.parse(path));
            }
        }
    };

    public AudioPlayerView(Context context)
    {
        super(context);
        Init();
    }

    public AudioPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    private void Init()
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.songtree_background_bright);
        int pad = RenderingUtils.DipToPix(4);
        setPadding(pad, pad, pad, pad);
        LayoutInflater.from(getContext()).inflate(R.layout.songtree_audio_player, this, true);
        findViewById(R.id.player_avatar).setOnClickListener(this);
        findViewById(R.id.player_panel).setOnClickListener(this);
        findViewById(R.id.player_play).setOnClickListener(this);
        findViewById(R.id.player_overdub).setOnClickListener(this);
    }

    void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void SetPlayer(AudioPlayer newPlayer)
    {
        // Registration only moves when the player really changes, so calling SetPlayer twice with
        // the same player neither adds this view twice nor drops it.
        if (player != null && player != newPlayer)
            player.RemoveListener(this);
        if (newPlayer != null && player != newPlayer)
            newPlayer.AddListener(this);
        player = newPlayer;
        // Shows the new player's song at once instead of waiting for its next event; a null player
        // leaves the texts and sets the play icon.
        ShowSong(player == null ? null : player.GetPlayingSong());
    }

    @Override
    public AudioPlayer GetPlayer()
    {
        return player;
    }

    private void ShowSong(SongInfo song)
    {
        // The icon is updated on every call, even for the song already shown, so play and pause
        // events change it without redrawing the rest.
        boolean playing = player != null && player.IsPlaying();
        ((ImageButton) findViewById(R.id.player_play)).setImageResource(playing ? R.drawable.pause_stream : R.drawable.play_stream);
        if (song == null || song.id == shownSongId)
            return;
        shownSongId = song.id;
        ((TextView) findViewById(R.id.player_title)).setText(song.name);
        ((TextView) findViewById(R.id.player_artist)).setText(song.screenname);
        ((ProgressBar) findViewById(R.id.player_progress)).setProgress(0);
        ((ImageView) findViewById(R.id.player_avatar)).setImageResource(R.drawable.default_avatar);
        // Drops the image request for the previous song so a late answer cannot put its avatar
        // over the new song's.
        apiListener.CancelAllRequests();
        SongtreeApi.GetImage(song.member_avatar, song.memberId, apiListener);
    }

    @Override
    public void OnAudioPlayerEvent(AudioPlayer src, AudioPlayer.Event e, SongInfo song)
    {
        // Progress is scaled by 1000: a GetProgress of 0.25 sets the bar to 250.
        if (e == AudioPlayer.Event.Progress)
            ((ProgressBar) findViewById(R.id.player_progress)).setProgress((int) (src.GetProgress() * 1000));
        else
            ShowSong(song);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.player_play)
        {
            // Play is handled before the listener check so it works without a listener; with no
            // player the tap does nothing.
            if (player == null)
                return;
            if (player.IsPlaying())
                player.Pause();
            else if (player.GetPlayingSong() != null)
                player.Play(player.GetPlayingSong());
            return;
        }
        if (listener == null)
            return;
        if (v.getId() == R.id.player_overdub)
            listener.OnAudioPlayerViewEvent(this, Event.Overdub);
        else if (v.getId() == R.id.player_avatar)
            listener.OnAudioPlayerViewEvent(this, Event.Avatar);
        else
            listener.OnAudioPlayerViewEvent(this, Event.Panel);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Pending image answers are dropped once the panel leaves the window.
        apiListener.CancelAllRequests();
    }
}
