/*
 * Posts and removes one ongoing notification, id 1 on channel "Open", that opens SplashActivity
 * when tapped. openNotification, showNotification and showNotificationoff build the same
 * notification and differ only in their content text ("Open", "ON", "OFF"). Because all three post
 * under id 1, each call replaces whatever the previous one showed, and closeNotification removes
 * it. Each posting call first registers the channel on Android 8.0 and later, where creating a
 * channel that already exists only refreshes its name and description. The Context given to the
 * constructor is used throughout for intents, resources and system services.
 */
package com.rp.audioearbudtest.equalizer.kk.equalizer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.activity.SplashActivity;

public class Notification {
    Context context;
    /**
     * This string is both the channel id registered on Android 8.0+ and the id passed to every
     * builder, so the two uses must stay the same.
     */
    private static final String CHANNEL_ID = "Open";

    public Notification(Context context) {
        this.context = context;
    }

    public void openNotification() {
        Intent intent = new Intent(context, SplashActivity.class);
        // The activity is started from the notification rather than from a running activity, which
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = null;
        // From Android 12 (S), a PendingIntent must state its mutability or creation throws for
        // apps targeting that version; both branches give FLAG_MUTABLE. Request code 0 is the same
        // in all three posting methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channel1";
            String description = "channel1oreo";
            // On 8.0 and later, the channel's importance, not setPriority, decides how prominently
            // the notification appears; IMPORTANCE_HIGH allows it to show as a heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        String title = context.getResources().getString(R.string.app_name);
        // setOngoing(true) stops the user from swiping the notification away, so only
        // closeNotification or a replacing post removes it. PRIORITY_MAX takes effect on versions
        // before 8.0.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText("Open")
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Vibration
            notificationBuilder.setVibrate(new long[0]);
        }
        // Posting under id 1 replaces any notification this class showed earlier.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }

    public void closeNotification() {
        // Must match the id 1 used by all three posting methods, or the cancel has nothing to
        // remove.
        int id = 1;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    /**
     * Builds the same notification as openNotification, with content text "ON".
     */
    public void showNotification() {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channel1";
            String description = "channel1oreo";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        String title = context.getResources().getString(R.string.app_name);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText("ON")
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Vibration
            notificationBuilder.setVibrate(new long[0]);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Builds the same notification as openNotification, with content text "OFF"; posting it
     * replaces an "ON" or "Open" notification in place.
     */
    public void showNotificationoff() {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channel1";
            String description = "channel1oreo";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        String title = context.getResources().getString(R.string.app_name);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText("OFF")
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Vibration
            notificationBuilder.setVibrate(new long[0]);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replaces the earlier notification under the shared id 1.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
