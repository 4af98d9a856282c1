package com.taltabex.studio;

/**
 * Static Java front for the native transport: play, record, rewind, count-in and metronome.
 */
public class Transport {
    native public static void       StartAudioEngine();

    native public static boolean    IsPlaying();
    native public static boolean    IsRecording();
    // false when playback could not start, e.g. without audio focus
    native public static boolean    TogglePlay();
    native public static void       StopPlayback();
    native public static void       StopPlaybackImmediately();
    native public static void       StartRecord();
    native public static void       Rewind();
    native public static void       CheckResyncDevices();

    native public static void       SetCountin(boolean countin);
    native public static boolean    GetCountin();
    native public static int        GetCountinPosition();
    native public static void       SetMetronome(boolean metronome);
}
