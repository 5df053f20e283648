/*
 * Posts one notification per call: it wraps an intent for the image file in a PendingIntent keyed
 * by the notification id, uses a channel-based builder on Android O and later, and posts the
 * result under that id.
 */
package com.dortedex.lib.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Shows notifications about media files that the app saved.
 */
public class NotificationHelper {

    /**
     * Notifications built here on Android O and later all go to this one channel.
     */
    private static final String CHANNEL_ID = "gallery";

    /**
     * Shows a notification that opens the image with intentAction, e.g. Intent.ACTION_VIEW, when
     * tapped. A notification with the same id replaces the earlier one.
     */
    public void showGalleryNotification(Context context, File image, int icon, String title, String text,
                                        String intentAction, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(intentAction);
        // The type is always image/png, whatever the file holds.
        intent.setDataAndType(Uri.fromFile(image), "image/png");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from Android M on, so older versions get
            // FLAG_UPDATE_CURRENT alone.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Using the id as request code keeps the PendingIntents of notifications with different
        // ids apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists adds no second one, so this runs on every
            // call; the title becomes the channel's visible name.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel removes the notification once it is tapped.
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
