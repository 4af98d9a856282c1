package com.taltabex.songtree.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the community's push messages (extras "message", "kind", "sendid") and shows each as a
 * notification that opens the community's notifications. Views that follow the messages live
 * (MessagesListView) register their own subclass.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message != null && !message.isEmpty())
            SongtreeNotifications.Show(context, message);
    }
}
