package com.taltabex.songtree.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taltabex.common.PrefManager;
import com.taltabex.songtree.SongtreeApi;

/**
 * Started by the activities at start: registers this device's push token with the Songtree
 * server (for the logged-in user, if any), records that it was sent and tells the app that the
 * registration is complete.
 */
public class SongtreeRegistrationIntentService extends Service {
    public static final String SENT_TOKEN_TO_SERVER = "songtree_notifications_sent_token_to_gcm_server";
    public static final String REGISTRATION_COMPLETE = "songtree_notifications_gcm_registration_complete";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pushId = SongtreeNotifications.GetGcmToken();
        // Sent for the logged-in member; a login sends it with the login itself.
        boolean sent = SongtreeApi.HaveUserToken() && pushId != null && !pushId.isEmpty();
        if (sent)
            SongtreeApi.RefreshPushId(SongtreeApi.GetUserToken(), pushId);
        PrefManager.SaveBool(SENT_TOKEN_TO_SERVER, sent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(REGISTRATION_COMPLETE));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
