package com.taltabex.studio;

import java.util.ArrayList;

/**
 * Static Java front for the native sampler: the patches of a soundfont ("" is the built-in
 * General MIDI set), read through a native list handle, and the soundfonts kept in its cache.
 */
public class Sampler {
    // The handle stays valid until DestroyPatchesList.
    native public static long   GetPatchesList(String soundfontPath);
    native public static void   DestroyPatchesList(long patchesList);
    native public static int    GetNumPatches(long patchesList);
    native public static String GetPatchName(long patchesList, int index);
    native public static int    GetPatchProgram(long patchesList, int index);
    native public static int    GetPatchChan(long patchesList, int index);

    native public static void   CacheSoundfont(String path);
    // The paths of the cached soundfonts, in a list the caller may change.
    native public static ArrayList<String> GetCachedSoundfonts();
}
