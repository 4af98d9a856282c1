package com.taltabex.studio;

import com.taltabex.common.nTrackBaseActivity;

/**
 * Static Java front for the native channels (tracks, buses) of the song, by channel id.
 */
public class Channel {
    native public static String  GetName(int channelId);
    // false when the channel takes no more effects; the engine then tells the user why
    native public static boolean CanAddEffect(int channelId, nTrackBaseActivity activity);
    // the channel's monitoring mode; 1 = no monitor button
    native public static int     GetMode(int channelId);
}
