package com.taltabex.songtree;

/**
 * Static Java front for the engine's Songtree side: the song being recorded and packed for
 * upload.
 */
public class SongtreeUtils {
    /**
     * Tells the engine that the upload it packed has ended, so a new one may start.
     */
    native public static void OnUploadCompleted(boolean success);
}
