/*
 * Plays one audio source at a time through a shared static MediaPlayer: Play releases any previous
 * player, prepares the new one asynchronously and starts it once prepared, and Stop releases it
 * and clears the reference.
 */
package com.taltabex.common;

import android.media.MediaPlayer;

import java.io.IOException;

public class AndroidMediaPlayerWrapper
{
    static MediaPlayer mp;

    @SuppressWarnings("unused")
    public static void Play( String uri )
    {
        if( mp != null) {
            mp.reset();
            mp.release();
        }

        mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        // An IOException leaves the new player unstarted but still held in mp until the next Play
        // or Stop.
        try {
            mp.setDataSource( uri );
            mp.prepareAsync();
        } catch (IOException e) {
        }
    }

    @SuppressWarnings("unused")
    public static void Stop()
    {
        if( mp != null) {
            mp.reset();
            mp.release();
        }
        mp = null;
    }
}
