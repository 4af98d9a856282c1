/*
 * Runs the song player as an Android bound service that owns one AudioPlayer, which is created in
 * onCreate and released in onDestroy, and hands it to clients through SongtreePlayerBinder. The
 * service registers itself as a listener on the player. It moves into the foreground with a
 * notification when playback starts and drops back to the background when playback stops or
 * pauses. The notification's Stop action sends this service an intent with the PLAY action, and
 * onStartCommand handles that by stopping the player. DetachPlayerListeners strips client
 * listeners while keeping the service's own.
 */
package com.taltabex.songtree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.taltabex.studio.R;

public class SongtreePlayerService extends Service implements AudioPlayer.Listener {

    private static final String TAG = "Songtree player service";
    public static final String INIT = "songtree_player_service_intent_action_INIT";
    public static final String STOP = "songtree_player_service_intent_action_STOP";
    public static final String PAUSE = "songtree_player_service_intent_action_PAUSE";
    public static final String PLAY = "songtree_player_service_intent_action_PLAY";
    public static final String QUIT = "songtree_player_service_intent_action_QUIT";
    public static final String COMMUNITY = "songtree_player_service_intent_action_COMMUNITY";

    /**
     * Returned from onBind. Both getters read the service's current fields, so getPlayer yields
     * null once onDestroy has run.
     */
    public class SongtreePlayerBinder extends Binder
    {
        public SongtreePlayerService getService()
        {
            return SongtreePlayerService.this;
        }

        public AudioPlayer getPlayer()
        {
            return audioPlayer;
        }
    }

    private AudioPlayer audioPlayer;

    private SongtreePlayerBinder binder = new SongtreePlayerBinder();

    /**
     * Removes every listener and song listener from the player, then re-adds the service itself.
     * The service relies on player events to enter and leave the foreground, so without the re-add
     * the notification would stop following playback. Does nothing once the player has been
     * released.
     */
    public void DetachPlayerListeners() {
        if (audioPlayer == null)
            return;
        audioPlayer.ClearListeners();
        audioPlayer.ClearSongListeners();

        audioPlayer.AddListener(this);
    }

    @Override
    public AudioPlayer GetPlayer() {
        return audioPlayer;
    }

    @Override
    public void OnAudioPlayerEvent(AudioPlayer audioPlayer, AudioPlayer.Event ev, SongInfo song) {
        // Started puts the service in the foreground with a fresh notification. Stopping and
        // Pausing call stopForeground(true), which also removes the notification. Other events are
        // ignored.
        switch(ev) {
            case Started:
                SetForeground(true);
                break;
            case Stopping:
            case Pausing:
                SetForeground(false);
                break;
        }
    }

    @Override
    public void onRebind (Intent intent) {
        Log.i(TAG, "PLAYSERV - service " + this +" on_RE_bind()");
    }

    @Override
    public boolean onUnbind (Intent intent) {
        Log.i(TAG, "PLAYSERV - service " + this +" onUnbind()");
        // Returning false means Android will not call onRebind when clients bind again later.
        return false;
    }

    @Override
    public void onCreate () {
        Log.i(TAG, "PLAYSERV - service " + this +" onCreate()");
        super.onCreate();

        audioPlayer = new AudioPlayer();
        audioPlayer.AddListener(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "PLAYSERV - service " + this +" onBind()");
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "PLAYSERV - service " + this +" onDestroy()");
        // Release runs before the listeners are cleared and the field is nulled, so listeners can
        // still receive events produced during release. Afterwards GetPlayer and the binder return
        // null.
        audioPlayer.Release();
        audioPlayer.ClearListeners();
        audioPlayer = null;
        super.onDestroy();
    }

    private static final int NOTIFICATION_ID = 12342345;

    /**
     * On Android O and later a channel must exist before a notification can be posted to it, and
     * importance NONE keeps this one silent. Older versions have no channels, so an empty id is
     * returned.
     */
    private String createNotificationChannel(String channelId, String channelName){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan);
            return channelId;
        }
        else
            return "";
    }

    private PendingIntent CreatePendingIntentShowCommunity()
    {
        Intent notificationIntent = new Intent(this, CommunityActivityFullscreen.class);

        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent CreatePendingIntentStopPlayer() {
        Intent intent = new Intent(this, SongtreePlayerService.class);

        // onStartCommand treats the PLAY action as a stop request, so this intent backs the
        // notification's Stop button.
        intent.setAction(PLAY);

        return PendingIntent.getService(this, 123, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification CreateNotification() {
        Notification notification;
        Notification.Builder builder;

        String channelId = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("my_service", "My Background Service");
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        PendingIntent pendingIntent = CreatePendingIntentShowCommunity();


        // Title example: a valid song named "Intro" gives "Playing: Intro", while a null or
        // invalid song gives "Playback stopped".
        SongInfo playing_song = audioPlayer.GetPlayingSong();
        String text = "Playback stopped";
        if (playing_song != null && playing_song.valid)
            text = "Playing: " + playing_song.name;

        notification = builder.setSmallIcon(R.drawable.play_stream)
                .setTicker("Songtree")
                .setWhen(System.currentTimeMillis())
                .setContentTitle(text)
                .setContentText("Songtree")
                .setContentIntent(pendingIntent)
                .addAction(0, "Stop", CreatePendingIntentStopPlayer()).build();

        return notification;
    }

    public void SetForeground(boolean play) {
        if (play) {
            Log.i(TAG, "PLAYSERV - service going to foreground!");

            // The same NOTIFICATION_ID is reused, so each start replaces the earlier notification
            // rather than adding another.
            startForeground(NOTIFICATION_ID, CreateNotification());
        } else {
            Log.i(TAG, "PLAYSERV - service going to background!");
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "PLAYSERV - service " + this +" onStartCommand()");

        // INIT only logs. Delivering it starts the service, but nothing else changes.
        if (intent!= null&&intent.getAction() != null&&intent.getAction().equals(INIT)) {


            Log.i(TAG, "PLAYSERV - intent action: INIT");

        } else if (intent!= null&&intent.getAction() != null&&intent.getAction().equals(PLAY)) {
            Log.i(TAG, "PLAYSERV - intent action: PLAY");

            // Stop is only called while the player is playing or paused, so a repeated tap on Stop
            // does nothing.
            if (audioPlayer.IsPlaying() || audioPlayer.IsPaused())
                audioPlayer.Stop();

        }

        // START_NOT_STICKY tells Android not to recreate the service after it is killed while no
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void SetPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
}
