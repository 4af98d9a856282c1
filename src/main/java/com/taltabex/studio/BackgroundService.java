/*
 * Foreground service that keeps the app alive behind an ongoing notification. Callers use the
 * static startService and stopService, which store the activity class, title and icon in static
 * fields and then send an intent whose action onStartCommand dispatches on. The start action
 * builds a notification channel and a notification whose pause and disable buttons send their own
 * actions back to this service. The controller passed at start gets serviceStarted and is then
 * moved into the listener list, and onDestroy sends onDisconnect to every listener plus any
 * controller still pending.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.taltabex.common.PrefManager;
import com.taltabex.common.nString;

import java.util.ArrayList;

import androidx.core.app.NotificationCompat;

public class BackgroundService extends Service
{
    /**
     * serviceStarted is called once the foreground notification is up; onDisconnect is called from
     * onDestroy.
     */
    public interface OnServiceStartedListener
    {
        void serviceStarted();
        void onDisconnect();
    }

    /**
     * Points at the running service from its start action until onDestroy or stopService clears
     * it; being static, it holds only one service.
     */
    public static BackgroundService instance=null;
    /**
     * Per-instance listeners; the start action adds the pending controller here, and each entry
     * gets onDisconnect when the service is destroyed.
     */
    ArrayList<OnServiceStartedListener> listeners=new ArrayList<>();
    /**
     * Static hand-off slot: it is set before the start intent exists and is consumed, then nulled,
     * by the next start action.
     */
    static OnServiceStartedListener controller=null;

    private static final String LOG_TAG = "nTrackForeService";
    static int NOTIFICATION_ID_FOREGROUND_SERVICE=101;

    public static String STARTFOREGROUND_ACTION =
            "com.taltabex.common.backgroundservice.action.startforeground";
    public static String STOPFOREGROUND_ACTION =
            "com.taltabex.common.backgroundservice.action.stopforeground";
    public static String PAUSE_ACTION =
            "com.taltabex.common.backgroundservice.action.pause";

    public static String DISABLE_ACTION =
            "com.taltabex.common.backgroundservice.action.disable";
    public static String MAIN_ACTION =
            "com.taltabex.common.backgroundservice.action.main";

    /**
     * These statics are read by onStartCommand, so they must be set before the start intent is
     * delivered; startService sets them first.
     */
    static Class mainActivityClass;
    static String productName;
    static Bitmap productBitmap;

    static void setActivityClass(Class activityClass)
    {
        mainActivityClass=activityClass;
    }

    static void setProductName(OnServiceStartedListener controller,String nm,Bitmap bitmap)
    {
        productName=nm;
        productBitmap=bitmap;
        BackgroundService.controller=controller;
    }

    /**
     * The activity's class becomes the target opened by tapping the notification, and its title
     * becomes the notification title and channel name.
     */
    public static void startService(Activity context,OnServiceStartedListener controller, Bitmap icon)
    {
        setActivityClass(context.getClass());
        setProductName(controller,context.getTitle().toString(),icon);
        Intent startIntent = new Intent(context, BackgroundService.class);
        startIntent.setAction(STARTFOREGROUND_ACTION);
        context.startService(startIntent);
    }

    /**
     * instance is cleared at once, before the service has even handled the stop intent.
     */
    public static void stopService(Activity context)
    {
        setActivityClass(context.getClass());
        Intent startIntent = new Intent(context, BackgroundService.class);
        startIntent.setAction(STOPFOREGROUND_ACTION);
        context.startService(startIntent);
        instance=null;
    }

    public BackgroundService()
    {
    }

    public void onCreate()
    {
        super.onCreate();
    }

    public void addListener(OnServiceStartedListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        for(int i=0;i<listeners.size();i++)
            listeners.get(i).onDisconnect();
        // A controller that never reached a start action still hears onDisconnect here.
        if (controller!=null) {
            controller.onDisconnect();
            controller=null;
        }
        instance=null;
        Log.i(LOG_TAG, "In onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent; that case only
        // logs an error below.
        if (intent!=null && intent.getAction()!=null) {
            if (intent.getAction().equals(STARTFOREGROUND_ACTION)) {
                instance=this; // assume there will be only one

                Log.i(LOG_TAG, "Received Start Foreground Intent ");

                // Without an activity class, for example when startService was never called in
                // this process, no notification is posted.
                if (mainActivityClass==null)
                    return START_STICKY;
                Intent notificationIntent = new Intent(this, mainActivityClass);
                notificationIntent.setAction(MAIN_ACTION);
                // Tapping the notification starts the activity in a fresh task, clearing any
                // existing one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                Intent stopIntent = new Intent(this, BackgroundService.class);
                stopIntent.setAction(PAUSE_ACTION);
                // All three pending intents use request code 0. The two service intents stay
                // distinct because their actions differ.
                PendingIntent pstopIntent = PendingIntent.getService(this, 0,
                        stopIntent, PendingIntent.FLAG_IMMUTABLE);

                Intent disableIntent = new Intent(this, BackgroundService.class);
                disableIntent.setAction(DISABLE_ACTION);
                PendingIntent pdisableIntent = PendingIntent.getService(this, 0,
                        disableIntent, PendingIntent.FLAG_IMMUTABLE);

                // The icon is scaled to 128x128 for the large icon, so startService must be given
                // a non-null bitmap.
                Bitmap icon=productBitmap;

                // Channels exist only from API 26, so on older versions the id is left empty. On
                // newer versions a silent, badge-free channel is created.
                String chan="";
                if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O)
                {
                    chan="ChannelIdAudioroute";
                    NotificationChannel serviceChannel = new NotificationChannel(
                            chan,
                            productName,
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                    serviceChannel.setShowBadge(false);
                    serviceChannel.setSound(null,null);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(serviceChannel);
                }
                NotificationCompat.Builder builder=new NotificationCompat.Builder(this,chan);
                Notification notification = builder
                        .setContentTitle(productName)
                        .setTicker(productName)
                        .setContentText(nString.get(65333))
                        .setSmallIcon(R.drawable.eq_live_off)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, true))
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .addAction(android.R.drawable.ic_media_pause, nString.get(65334),
                                pstopIntent)
                        .addAction(android.R.drawable.ic_menu_more, nString.get(40459),
                                pdisableIntent)
                        .build();
                startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE,
                        (Notification) notification);

                // The controller is notified, then kept as a listener. Clearing it stops a later
                // start action from adding it a second time.
                if (controller!=null)
                {
                    controller.serviceStarted();
                    listeners.add(controller);
                }
                controller=null;
            } else if (intent.getAction().equals(
                    PAUSE_ACTION)
                ) {
                Log.i(LOG_TAG, "Clicked stop");
                stopForeground(true);
                stopSelf();
            }
            else if (intent.getAction().equals(
                    DISABLE_ACTION)
                ) {
                Log.i(LOG_TAG, "Clicked disable");
                stopForeground(true);
                stopSelf();
                // Disable stops the service like pause, and also saves the BACKGROUND_AUDIO
                // preference as off.
                PrefManager.SaveBool("BACKGROUND_AUDIO", false);
            }
             else if (intent.getAction().equals(
                    STOPFOREGROUND_ACTION)
                ) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        }
        else
        {
            Log.e(LOG_TAG,"Foreground service null start command");
        }
        // START_STICKY is returned for every action, stop actions included.
        return START_STICKY;
    }
}
