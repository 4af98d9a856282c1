package com.taltabex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps: share a song link through the system share sheet, open a web page.
 */
public class Intents {
    public static final int ShareLinkActivityResult = 4711;
    public static final String EXTRA_SONG_ID = "com.taltabex.songtree.EXTRA_SONG_ID";

    /** Share sheet for a link; the activity gets ShareLinkActivityResult back when it closes. */
    public static void ShareLink(Activity activity, String title, String url, int songId) {
        if (activity == null)
            return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url);
        send.putExtra(EXTRA_SONG_ID, songId);
        Intent chooser = Intent.createChooser(send, title);
        chooser.putExtra(EXTRA_SONG_ID, songId);
        activity.startActivityForResult(chooser, ShareLinkActivityResult);
    }

    public static void OpenInBrowser(Context context, String url) {
        if (context == null || url == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
