/*
 * Service that keeps an ongoing notification with an exit button up while the app runs. It plays
 * no sound itself. On creation it starts a background-priority HandlerThread and keeps its Looper
 * so onDestroy can quit it. It then creates the notification channel on API 26+ and calls
 * startForeground with the notification. The notification's button and action both broadcast
 * EXIT_ACTION to NotificationReceiver, which stops this service and the player.
 */
package com.lanvidor.a10minrain.component;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lanvidor.a10minrain.R;

public class MediaPlayerService extends Service {

    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Channel the notification posts to. onCreate creates it on API 26+ before startForeground
     * needs it.
     */
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Looper of the background thread started in onCreate. onDestroy quits it to end that thread.
     */
    private Looper serviceLooper;

    private NotificationManager notificationManager;
    private static final String TAG = "MediaPlayerService";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, and returning null refuses any bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Log.i(TAG, "Service is created");

        // Keep the HandlerThread's Looper
        serviceLooper = handlerThread.getLooper();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "CreateNotification");

            CharSequence name = getString(R.string.app_name); // The user-visible name of the channel.

            // Default importance on this channel governs sound and intrusion on API 26+, where the
            // builder's priority is not used.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Create a channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Must run soon after startForegroundService on API 26+, once the channel above exists.
        startForeground(NOTIFICATION_ID, getNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "Service is started");
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // posts the notification again.
        return START_STICKY;
    } //onStartCommand

    /**
     * Not called in this class. It logs and then delegates to Context.startForegroundService,
     * which starts whichever service the intent names.
     */
    public ComponentName startForegroundService(Intent service) {
        Log.i(TAG, "startForegroundService(Intent service)");
        return super.startForegroundService(service);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service is destroyed22");
        // Ends the background thread started in onCreate.
        serviceLooper.quit();
    } //onDestroy

    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() Starting foreground service");
        return super.onUnbind(intent);
    } //onUnbind

    /**
     * Builds an ongoing notification that cannot be swiped away. It uses the notification_new
     * layout for both the collapsed and the expanded view. imageButton2 and the added Exit action
     * share one broadcast PendingIntent to NotificationReceiver. Request code 12345 with
     * FLAG_UPDATE_CURRENT makes later builds reuse and update that same PendingIntent. The high
     * priority and null sound apply on versions before API 26.
     */
    private Notification getNotification() {
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_new);

        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction("EXIT_ACTION");

        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(
                this,
                12345,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationLayout.setOnClickPendingIntent(R.id.imageButton2, exitPendingIntent);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContent(notificationLayout)
                .setCustomBigContentView(notificationLayout)
                .setSmallIcon(R.drawable.round_button)

                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(null)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Exit", exitPendingIntent);
        // The builder constructor already received CHANNEL_ID, and this sets it again on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }
}
