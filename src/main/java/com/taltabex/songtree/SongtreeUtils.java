package com.taltabex.songtree;

/**
 * Static Java front for the engine's Songtree side: the song being recorded and packed for
 * upload. Track 0 holds the parent song being overdubbed, track 1 the user's takes.
 */
public class SongtreeUtils {
    /** Songs shorter than this are not uploaded (string length_10_sec). */
    public static final double MIN_SONG_SECONDS = 10.0;

    /**
     * Tells the engine that the upload it packed has ended, so a new one may start.
     */
    native public static void OnUploadCompleted(boolean success);

    native public static boolean AnyAudioOnTrack(int track);

    /** Empties the track and puts its volume and effects back to their defaults. */
    native public static void ResetChannelState(int track);

    /**
     * Puts the downloaded audio of a community song on the parent track and keeps its info
     * (the JSON of a SongInfo) with the song, so the upload names it as the parent.
     */
    native public static boolean OpenParentSong(String songInfoJson, String audioFile);

    native public static void ClearParentInfo();

    native public static boolean IsSongOverdubbingAParent();

    /** The parent's info as kept with the song, or null. */
    native static String GetParentSongInfoJson();

    /** The parent id the song itself was saved with, for when its info cannot be read. */
    native public static int GetSongtreeParentIdFromSong();

    public static SongInfo LoadParentSongInfo() {
        String json = GetParentSongInfoJson();
        return json == null || json.isEmpty() ? null : SongInfo.FromJSONString(json);
    }

    native public static double GetSongLengthSeconds();

    public static boolean IsSongTooShort() {
        return GetSongLengthSeconds() < MIN_SONG_SECONDS;
    }

    /** The engine's state, sent with an upload as its debug info. */
    native public static String CollectStateInfo();

    /**
     * Packs the current song into the file the upload sends; null while the last upload has not
     * completed.
     */
    native static String PackCurrentSong();

    /**
     * Returns false, sending nothing, while an earlier upload is still running.
     */
    public static boolean UploadCurrentSong(SongInfo info, boolean isPrivate, boolean parentIsSolo, SongtreeApi.RequestListener l) {
        String file = PackCurrentSong();
        if (file == null)
            return false;
        SongtreeApi.UploadSong(info, isPrivate, parentIsSolo, file, CollectStateInfo(), l);
        return true;
    }

    // Takes of the user track (track 1), numbered from 0.
    native public static int GetNumUserTrackTakes();
    native public static void SelectUserTrackTake(int take);
    native public static int GetSelectedUserTrackTake();
    native public static boolean IsSelectedTakeEmpty();
    native public static void AddAndSelectEmptyTake();
    /** When the selected take is empty, selects the last take that holds audio, if any. */
    native public static void CheckRestoreNonEmtpyTake();
}
