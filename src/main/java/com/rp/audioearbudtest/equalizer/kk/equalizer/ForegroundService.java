/*
 * Started service driven by two intent actions. The start action posts an ongoing notification and
 * moves the service to the foreground. The stop action removes that notification and stops the
 * service. A null intent or any other action does nothing, and START_NOT_STICKY means the system
 * won't recreate the service after killing it. Tapping the notification opens the splash screen in
 * a new task.
 */
package com.rp.audioearbudtest.equalizer.kk.equalizer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.activity.SplashActivity;

/**
 * Keeps the app in the foreground while an audio effect is on, so the global effects keep running
 * in the background. EqualizerActivity.serviceChecker() sends the start and stop actions.
 */
public class ForegroundService extends Service {
    private static final String CHANNEL_ID = "Open";
    /**
     * Callers must send exactly these strings, because onStartCommand compares them with equals.
     */
    private static final String ACTION_START_FOREGROUND = "com.eypcnn.foregroundservice.action.startforeground";
    private static final String ACTION_STOP_FOREGROUND = "com.eypcnn.foregroundservice.action.stopforeground";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null is checked because the system can deliver a null intent. Any other action falls
        // through untouched.
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            startForegroundNotification();
        } else if (intent != null && ACTION_STOP_FOREGROUND.equals(intent.getAction())) {
            // Passing true removes the notification along with the foreground state, before
            // stopSelf ends the service.
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startForegroundNotification() {
        Intent intent = new Intent(this, SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Newer Android versions require a mutability flag on a PendingIntent. Request code 0 with
        // the same intent means each start reuses the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Notification channels exist only from Android 8 on. Creating a channel whose id already
        // exists is allowed, so repeating this on every start is permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "channel1", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("channel1oreo");
            getSystemService(NotificationManager.class).createNotificationChannel(mChannel);
        }
        android.app.Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("ON")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        // Notification id 1 is used on every start, so a later start replaces the notification
        // instead of adding a second one.
        startForeground(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind. The service runs only as a started service.
        return null;
    }
}
