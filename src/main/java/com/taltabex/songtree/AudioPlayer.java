/*
 * Wraps one MediaPlayer and tracks its lifecycle (theState) apart from the play state the caller
 * asked for and the one actually applied. Play requests go through DoPlay, which stops or resets
 * as needed and starts asynchronous preparation; onPrepared then acts on the requested play state.
 * A seek asked for before preparation is stored and applied in StartPlaying. After that seek,
 * onSeekComplete starts and pauses the player, and onBufferingUpdate resumes it at 20 percent
 * buffered. An optional play queue moves forward on completion or by NextSong/PreviousSong. Events
 * go to every Listener, to each SongListener whose song matches, and as progress ticks every 250
 * ms.
 */
package com.taltabex.songtree;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltabex.common.QuickAlert;
import com.taltabex.common.nTrackLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/*
 * Class for playing songs through an underlying MediaPlayer object.
 * 
 * Single class for handling play queues, asynchronous preparation,
 * startup, pausing, stopping, resetting and skipping to default
 * or user requested times.
 * 
 */

public class AudioPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener
{
    private static final String TAG = "Audio Player";

    /**
     * The message code progressHandler uses for its self-repeating progress ticks.
     */
    public static final int START_PROGRESS = 1;
    private MediaPlayer mp = null;
    private SongInfo playingSong = null;
    private ArrayList<SongInfo> playQueue = null;
    /**
     * -1 means no queue position; ClearPlayQueue sets it together with a null queue.
     */
    private int playQueuePos = -1;

    /**
     * Counted by RetryPlayback: with this value of 3 a song gets at most four prepare attempts
     * (the first plus three retries) before StopOnError.
     */
    private static final int MAX_PREPARE_ATTEMPTS = 3;

    /**
     * Receives every event for any song; SetPlayer is how TransferListenersFrom points it at a new
     * player.
     */
    public interface Listener
    {
        public void SetPlayer(AudioPlayer player);
        public AudioPlayer GetPlayer();
        public void OnAudioPlayerEvent(AudioPlayer player, Event e, SongInfo song);
    }

    /**
     * Receives only events whose song IsSameSong as the one returned by GetListenedSong.
     */
    public interface SongListener
    {
        public void SetPlayer(AudioPlayer player);
        public AudioPlayer GetPlayer();
        public SongInfo GetListenedSong();
        public void OnAudioPlayerSongEvent(AudioPlayer player, Event e, SongInfo song);
    }

    private State theState = State.Released;
    /**
     * requestedPlayState is what the caller wants once preparation finishes, and onPrepared acts
     * on it; currentPlayState is what has actually been applied to the player.
     */
    private PlayState requestedPlayState = PlayState.Stopped;
    private PlayState currentPlayState = PlayState.Stopped;

    /**
     * Sets make adding the same listener twice a no-op, and AddListener then returns false.
     */
    private Set<Listener> listeners = new HashSet<Listener>();
    private Set<SongListener> songListeners = new HashSet<SongListener>();

    private int prepareAttempts = 0;

    /**
     * Chain started by IncreaseSongPlaycount: the playcount increase callback asks for full song
     * info, and the info callback fires a Playcount event; Release cancels any pending requests.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongInfoRetrieved(SongInfo info) {
            if (info != null && info.valid)
                CallListeners(Event.Playcount, info);
        }

        @Override
        void OnSongPlaycountIncreased(int songTreeId, int new_count) {
            // A count of -1 signals a failed increase, so no info is fetched and no event fires.
            if (new_count == -1)    // request listened for playcount error
                return;

            // retrieve all info about this song, including new playcount and others
            SongtreeApi.RetrieveSongInfo(songTreeId, this);
        }
    };

    private static long PROGRESS_UPDATE_INTERVAL_MS = 250;

    enum State
    {
        Released,
        Idle,
        Preparing,
        Prepared
    }

    enum PlayState
    {
        Stopped,
        Playing,
        Paused
    }

    enum Event
    {
        Destroying,
        Started,
        Stopping,
        Pausing,
        Error,
        Reset,
        Progress,
        Playcount
    }

    public AudioPlayer()
    {
        // initialize player
        mp = new MediaPlayer();
        SetState(State.Idle);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // set call-backs
        mp.setOnBufferingUpdateListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnInfoListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnSeekCompleteListener(this);
    }

    // listener
    public boolean AddListener(Listener listener)
    {
        return listeners.add(listener);
    }

    public boolean AddSongListener(SongListener listener)
    {
        return songListeners.add(listener);
    }

    public void ClearListeners()
    {
        listeners.clear();
    }

    public void ClearSongListeners()
    {
        songListeners.clear();
    }

    private void CallListeners(Event e, SongInfo song)
    {
        // A null song notifies no one, not even plain listeners.
        if (song == null)
            return;

        for (Listener l : listeners)
            l.OnAudioPlayerEvent(this, e, song);

        for (SongListener l : songListeners)
            if (SongInfo.IsSameSong(song, l.GetListenedSong()))
                l.OnAudioPlayerSongEvent(this, e, song);
    }

    private void ClearPlayQueue()
    {
        playQueue = null;
        playQueuePos = -1;
    }

    private boolean DoPlay(SongInfo song)
    {
        return DoPlay(song, true);
    }

    /**
     * Returns true only when preparation of a new song was started (or retried); it returns false
     * for a null song or when the request is absorbed by the current state: same song preparing,
     * already playing, or resumed from pause.
     */
    private boolean DoPlay(SongInfo song, boolean clearPlayQueue)
    {
        if (song == null)
            return false;

        Log.d(TAG, "PLAYA - DoPlay " + song.name + " (id: " + song.id + ")");
        // While preparing the same song, only the play request is recorded. A different song resets
        // the player and is prepared instead.
        if (IsPreparing() && HasThisSong(song))   // waiting for Prepared to call start()
        {                           // do nothing, request different state when ready
            Log.d(TAG, "  PLAYA - player already preparing " + playingSong.name);

            RequestPlayState(PlayState.Playing);
            return false;
        }
        // A different song is being prepared, so Reset drops it, along with any pending seek,
        // before preparing the new one.
        if (IsPreparing())
            Reset();

        if (IsPlaying())           // player started...
        {
            Log.d(TAG, "  PLAYA - player already playing " + playingSong.name);

            // player started....
            if (HasThisSong(song))
                return false;

            // stop w/o resetting queue if advancing to next track
            Stop(clearPlayQueue);
        }
        else if (IsPaused())
        {
            Log.d(TAG, "  PLAYA - player is paused on " + playingSong.name);

            if (HasThisSong(song))
            {
                // Resuming goes through StartPlaying, so a seek stored while paused is honoured
                // first.
                StartPlaying();
                return false;
            }

            // stop w/o resetting queue if advancing to next track
            Stop(clearPlayQueue);
        }

        // Set before preparing so onPrepared starts playback when the player is ready.
        RequestPlayState(PlayState.Playing);
        return PreparePlayer(song);
    }

    /**
     * percent is a fraction of the duration: with a 200000 ms duration, 0.25 seeks to 50000 ms.
     * Returns true only when seekTo was issued, and callers then leave the start to
     * onSeekComplete; seekPending is cleared even when the seek is not made.
     */
    private boolean DoSeekTo(double percent)
    {
        seekPending = false;

        // make sure duration is available
        int duration = mp.getDuration();
        if (-1 == duration)
        {
            Log.d("", "PLAYA - will not SEEK to, duration is -1");
            return false;   // we'll call again on Prepared notification
        }

        try
        {
            double targetPos = duration * percent;
            Log.d("", "PLAYA - seeking to " + targetPos);

            mp.seekTo((int) targetPos);
            return true;
        }
        catch (IllegalStateException e)
        {
            Log.e("", "PLAYA - seeking exception");
            return false;
        }
    }

    public SongInfo GetPlayingSong()
    {
        return playingSong;
    }

    /* return: 0.0 - 1.0 */
    public double GetProgress()
    {
        // Position over duration as a fraction, e.g. 30000 / 120000 = 0.25.
        return (double) mp.getCurrentPosition() / mp.getDuration();
    }

    private State GetState()
    {
        return theState;
    }

    private boolean HasThisSong(SongInfo song)
    {
        return SongInfo.IsSameSong(song, playingSong);
    }

    private void IncreaseSongPlaycount()
    {
        SongInfo song = GetPlayingSong();

        // request song playcount increase and retrieve callback
        SongtreeApi.IncreasePlaycount(song.id, apiListener);
    }

    private boolean IsInRequestedState()
    {
        return requestedPlayState == currentPlayState;
    }

    private boolean IsPrepared()
    {
        return GetState() == State.Prepared;
    }

    private boolean IsPreparing()
    {
        return GetState() == State.Preparing;
    }

    public boolean IsPaused()
    {
        // Requires Prepared, so a pause requested during preparation does not count until
        // onPrepared applies it.
        return IsPrepared() && currentPlayState == PlayState.Paused && playingSong != null;
    }

    public boolean IsPaused(SongInfo song)
    {
        return IsPaused() && HasThisSong(song);
    }

    public boolean IsPlaying()
    {
        return IsPrepared() && currentPlayState == PlayState.Playing && mp.isPlaying();
    }

    public boolean IsPlaying(SongInfo song)
    {
        return song != null && IsPlaying() && playingSong != null && HasThisSong(song);
    }

    public boolean IsStopped()
    {
        // A player that is preparing still counts as stopped while currentPlayState is Stopped.
        return GetState() == State.Idle || currentPlayState == PlayState.Stopped;
    }

    public void NextSong()
    {
        // The position advances even past the end: with a three-song queue at position 2 it
        // becomes 3 and nothing plays.
        playQueuePos += 1;
        if (playQueue != null && playQueuePos >= 0 && playQueuePos < playQueue.size())
            DoPlay(playQueue.get(playQueuePos), false);
    }

    public void Pause()
    {
        Log.v(TAG, "   PLAYA - asked to pause...");

        // Only the request changes here; onPrepared later starts and then pauses.
        if (IsPreparing())          // waiting for Prepared to call start()
        {                           // do nothing, request different state when ready
            Log.w(TAG, "PLAYA - asked to pause too early, request status...");

            RequestPlayState(PlayState.Paused);
            return;
        }

        // postSeekBuffering lets a pause through while the player is held paused after a seek, and
        // clearing it stops onBufferingUpdate from restarting playback.
        if (!IsPlaying() && !postSeekBuffering)
        {
            Log.e(TAG, "     PLAYA - not playing, nothing to pause");
            return;
        }
        postSeekBuffering = false;
        SetPlayState(PlayState.Paused);

        Log.v("", "     PLAYA - actually pausing the player");
        StopProgressTimer();

        // Listeners hear Pausing before the MediaPlayer itself is paused.
        CallListeners(Event.Pausing, GetPlayingSong());
        mp.pause();
    }

    boolean Play()
    {
        return DoPlay(playingSong);
    }

    public boolean Play(SongInfo song)
    {
        // if new song to play, stop play queue operations
        if (!HasThisSong(song))
            ClearPlayQueue();

        Log.i(TAG, "PLAYA - asked to play " + song.name);
        return DoPlay(song);
    }

    public boolean Play(ArrayList<SongInfo> aPlayQueue, int aPlayQueuePos)
    {
        // can't play if outside working range
        if (aPlayQueue.size() <= aPlayQueuePos)
            return false;

        Log.i(TAG, "PLAYA - asked to play song: " + aPlayQueuePos);
        playQueue = aPlayQueue;
        playQueuePos = aPlayQueuePos;

        // do play without resetting the play queue
        return DoPlay(playQueue.get(playQueuePos), false);
    }

    public void PreviousSong()
    {
        // if in the first 4 seconds of progress, decrease play queue
        //      and play previous song only if successfully decreased
        //             else just seek to the beginning of the song.
        if (mp == null || mp.getCurrentPosition() >= 4000 ||
                playQueue == null || playQueuePos <= 0 || --playQueuePos >= playQueue.size())
        {   // before beginning, just seek 0
            DoSeekTo(0);
        }
        else
        {
            DoPlay(playQueue.get(playQueuePos), false);
        }
    }

    /**
     * After this the MediaPlayer cannot be used again; listener sets are left as they are.
     */
    public void Release()
    {
        Log.v(TAG, "     PLAYA - release player...");

        // close audio player
        mp.release();

        // cancel call-backs
        apiListener.CancelAllRequests();

        // set state
        SetState(State.Released);
    }

    public boolean RemoveListener(Listener listener)
    {
        return listeners.remove(listener);
    }

    public boolean RemoveSongListener(SongListener listener)
    {
        return songListeners.remove(listener);
    }

    /**
     * Returns to Idle and clears the pending seek, the buffering flag, the retry count and
     * playingSong, but leaves both play states and the queue untouched; the stream type is set
     * again after mp.reset.
     */
    public void Reset()
    {
        Log.v(TAG, "       PLAYA - reset player state");
        SetState(State.Idle);

        requestedNormalizedSeek = 0;
        seekPending = false;
        postSeekBuffering = false;
        prepareAttempts = 0;

        mp.reset();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        ResetPlayingSong();
    }

    /**
     * Before Prepared the fraction is stored and false returned; StartPlaying applies it later.
     */
    public boolean SeekTo(double percent)
    {
        if (!IsPrepared())
        {   // seek will be called as soon as prepared
            // only store percent if a prepare and seek is pending
            seekPending = true;
            requestedNormalizedSeek = percent;
            return false;
        }

        return DoSeekTo(percent);
    }

    private void RequestPlayState(PlayState playState)
    {
        requestedPlayState = playState;
    }

    private void ResetPlayingSong()
    {
        playingSong = null;
    }

    /**
     * PreparePlayer calls back into this on failure, so retries recurse until preparation starts
     * or the count passes MAX_PREPARE_ATTEMPTS.
     */
    private boolean RetryPlayback()
    {
        if (++prepareAttempts > MAX_PREPARE_ATTEMPTS)
        {
            StopOnError();
            return false;
        }

        mp.reset();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        RequestPlayState(PlayState.Playing);
        return PreparePlayer(GetPlayingSong());
    }


    /********************************** SETTERS ***************************************************/

    private void SetPlayState(PlayState s)
    {
        currentPlayState = s;
    }

    private void SetState(State s)
    {
        theState = s;
    }


    /********************************************************************************************/


    private boolean PreparePlayer(SongInfo song)
    {
        Log.d(TAG, "  PLAYA - prepare player for " + song.name);
        // Set before setDataSource so a retry or an error event still knows which song failed.
        playingSong = song;
        try
        {
            // asynchronous preparing
            mp.setDataSource(song.filename);
            SetState(State.Preparing);
            mp.prepareAsync();

            // Reset only once preparation has actually started, so failures keep counting across
            // retries.
            prepareAttempts = 0;
            return true;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            // Every exception caught here leads to the same retry; the other types only print a
            // trace and fall through to it.
            return RetryPlayback();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // retry in the case above errors occurred
        return RetryPlayback();
    }

    /**
     * The single place that starts the MediaPlayer: it marks Playing, fires Started and begins
     * progress ticks.
     */
    private void StartMediaPlayer()
    {
        Log.d(TAG, "     PLAYA - start the mediaplayer!");
        SetPlayState(PlayState.Playing);

        mp.start();
        CallListeners(Event.Started, GetPlayingSong());
        StartProgressTimer();
    }

    private void StartPlaying()
    {
        if (!IsPrepared())
            return;

        Log.v(TAG, "     PLAYA - start playing (check if need to seek)");

        // A pending seek wins. Playback then starts from onSeekComplete, unless the seek cannot be made.
        if (seekPending)
        {
            boolean seeking = DoSeekTo(requestedNormalizedSeek);
            Log.e(TAG, "      PLAYA - requested seek to " + requestedNormalizedSeek);
            if (seeking)
                return;
        }

        // Skips leading silence only from position 0, so playback after a seek is not moved.
        // length is scaled by 1000 as seconds: skipSilenceMs 1500 with length 300 gives 1500 /
        // 300000 = 0.005, which for a 300000 ms duration seeks to 1500 ms.
        if (GetPlayingSong().skipSilenceMs > 0 && GetPlayingSong().length > 0 && mp.getCurrentPosition() == 0)
        {
            double normalizedPos = GetPlayingSong().skipSilenceMs / (GetPlayingSong().length * 1000.0);

            Log.e(TAG, "      PLAYA - skip silence: " + GetPlayingSong().skipSilenceMs +
                    " of " + GetPlayingSong().length * 1000.0 + "(norm: " + normalizedPos + ")");

            if (DoSeekTo(normalizedPos))
                return;
        }

        StartMediaPlayer();
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that builds the
     * player, so that thread must have one. Each tick reposts itself.
     */
    protected Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // The chain ends once the player is not playing; StartProgressTimer must be called
                // again to resume ticks.
                if  (msg.what == START_PROGRESS && mp.isPlaying())
                {
                    CallListeners(Event.Progress, GetPlayingSong());

                    // keep updating
                    sendEmptyMessageDelayed(START_PROGRESS, PROGRESS_UPDATE_INTERVAL_MS);
                }
            }
            catch(IllegalStateException e)  // audio player is being disposed but view is showing it
            {
                nTrackLog.d("AudioPlayer", "Exception in handleMessage: " + e);
            }
        }
    };

    /**
     * The song is captured before Reset clears playingSong, so the Error event still carries it.
     */
    private void StopOnError()
    {
        StopProgressTimer();
        ClearPlayQueue();

        // retain value for notification while resetting
        SongInfo song = GetPlayingSong();
        Reset();

        CallListeners(Event.Error, song);
    }

    void StartProgressTimer()
    {
        progressHandler.sendEmptyMessage(START_PROGRESS);
    }

    public void Stop()
    {   // overload to include option for specific parameter
        Stop(true);
    }

    /**
     * During preparation only the request is recorded. Otherwise it marks Stopped, stops ticks,
     * optionally clears the queue and fires Stopping even when not prepared, then stops and resets
     * the MediaPlayer only if it is Prepared.
     */
    public void Stop(boolean clearPlayQueue)
    {
        Log.v(TAG, "   PLAYA - asked to stop...");

        if (IsPreparing())          // waiting for Prepared to call start()
        {                           // do nothing, request different state when ready
            Log.w(TAG, "PLAYA - asked to stop too early, request status...");

            RequestPlayState(PlayState.Stopped);
            return;
        }

        SetPlayState(PlayState.Stopped);

        // stop callbacks
        Log.v("", "     PLAYA  - actually STOPPING the player");
        StopProgressTimer();

        if (clearPlayQueue)
            ClearPlayQueue();

        // stopping, player is still valid and can be activated immediately
        CallListeners(Event.Stopping, GetPlayingSong());
        if (!IsPrepared())
            return;

        mp.stop();
        Reset();
    }

    void StopProgressTimer()
    {
        progressHandler.removeMessages(START_PROGRESS);
    }

    /**
     * Copies rather than moves: the other player keeps its sets, and every listener now here, old
     * or new, is pointed at this player.
     */
    public void TransferListenersFrom(AudioPlayer other)
    {
        if (this == other)
            return;

        this.listeners.addAll(other.listeners);
        for (Listener l : this.listeners)
            l.SetPlayer(this);

        this.songListeners.addAll(other.songListeners);
        for (SongListener l : this.songListeners)
            l.SetPlayer(this);
    }



    /********************************** CALL-BACKS ***************************************************/

    // MediaPlayer call-backs
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // After a seek the player waits paused until buffering reports at least 20 percent, then
        // starts once; clearing the flag stops later updates from starting it again.
        if (postSeekBuffering)
        {
            if (percent < 20)
                return;

            Log.d(TAG, "            PLAYA - Audio player buffering... start player!");
            StartMediaPlayer();
            postSeekBuffering = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        StopProgressTimer();
        CallListeners(Event.Stopping, GetPlayingSong());

        Reset();

        // With a queue of 3 at position 1 the next call plays position 2, and at position 2 the
        // queue ends; Reset leaves the queue intact, so DoPlay below finds nothing to stop and
        // keeps it.
        if (playQueue == null || playQueuePos == -1 || playQueue.size() <= playQueuePos + 1)
            return;

        // advance to next song
        ++playQueuePos;
        DoPlay(playQueue.get(playQueuePos));
    }

    /**
     * Set by onSeekComplete and cleared by Pause, Reset and onBufferingUpdate.
     */
    boolean postSeekBuffering = false;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // The toast shows only for these two codes; every error stops and resets the player.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
            QuickAlert.Toast("Can't play song, check connection and retry");

        StopOnError();
        return true;    // handled error, do not call on complete
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        // Returning false marks info events as not handled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Log.v(TAG, "  PLAYA - mediaplayer prepared!!!");
        SetState(State.Prepared);

        if (requestedPlayState == PlayState.Playing)
        {
            Log.v(TAG, "   PLAYA - ... requested play while preparing for " + playingSong.name);
            // The playcount goes up for play and pause requests but not when a stop was requested
            // while preparing.
            IncreaseSongPlaycount();
            StartPlaying();
        }
        else if (requestedPlayState == PlayState.Stopped)
        {
            Log.v(TAG, "   PLAYA - .... requested STOP while preparing!");
            // The no-argument Stop also clears the play queue.
            Stop();
        }
        else    // pausing, start and pause
        {
            Log.v(TAG, "   PLAYA - requested PAUSE while preparing. start and pause " + playingSong.name);
            IncreaseSongPlaycount();
            StartPlaying();
            Pause();
        }
    }

    private double requestedNormalizedSeek = 0.0;
    private boolean seekPending = false;

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        Log.w(TAG, " PLAYA - on seek completed");

        // Only a seek that finishes while playback is wanted but not running starts the buffering
        // wait; a seek during playback just carries on.
        if (IsPrepared() && !IsPlaying() && requestedPlayState == PlayState.Playing)
        {
            Log.w(TAG, "  PLAYA - on seek completed... postSeekBuffering=true");

            postSeekBuffering = true;   // start after sufficient buffer available
            // Starting fires Started and the progress timer; the pause that follows marks the
            // state Paused, so IsPaused is true until onBufferingUpdate restarts playback.
            StartMediaPlayer();

            // pause anyway in case buffer is not enough
            SetPlayState(PlayState.Paused);

            Log.w(TAG, "  PLAYA - on seek completed... pause to allow buffering");
            this.mp.pause();
        }
    }
}
