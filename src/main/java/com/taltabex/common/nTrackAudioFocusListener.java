/*
 * Keeps a flag for whether the app holds audio focus and stops or starts the audio drivers when
 * Android reports a focus change. Every kind of loss clears the flag and stops the drivers, both
 * kinds of gain set it and start them, and each action goes through PerformActionOnThread.Perform
 * with an empty error handler. Any other focus code is only logged.
 */
package com.taltabex.common;

import android.media.AudioManager;

public class nTrackAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Starts false, so DoesHaveAudioFocus reports false until a gain event arrives or
     * SetHasAudioFocus(true) is called.
     */
    private boolean hasAudioFocus = false;
    public boolean DoesHaveAudioFocus()
    {
        return hasAudioFocus;
    }

    public void SetHasAudioFocus(boolean focus) {
        hasAudioFocus = focus;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // A duckable loss is handled like a full loss, so the drivers stop instead of playing
            // on at a lower volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                nTrackLog.i("AUDIOSTART","nTrackAudioFocusListener.onAudioFocusChange stop: " + Integer.toString(focusChange));
                PerformActionOnThread.Perform(()->{

                SetHasAudioFocus(false);
                    AudioDevice.DoStopAudioDrivers();

                    return true;
                }, (e)->{

                }, nString.get(65518));
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                nTrackLog.i("AUDIOSTART","nTrackAudioFocusListener.onAudioFocusChange start: " + Integer.toString(focusChange));
                PerformActionOnThread.Perform(()->{

                  SetHasAudioFocus(true);
                    AudioDevice.DoStartAudioDrivers();

                    return true;
                }, (e)->{

                }, nString.get(65518));
                break;
            default:
                nTrackLog.i("AUDIOSTART","nTrackAudioFocusListener.onAudioFocusChange Unhandled audio focus event: " + Integer.toString(focusChange));
                 break;
        }
    }

}
