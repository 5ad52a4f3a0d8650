/*
 * Receives Firebase Cloud Messaging messages and, when a message carries a notification payload,
 * shows its body as a local notification on channel "1" that opens SplashActivity. Data payloads
 * are only logged. As in NotifService, createNotification fills the builder field that
 * showNotifications then builds and posts, so the two must be called in that order.
 */
package com.jaltelio.elattar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotifService2 extends FirebaseMessagingService {

    String TAG = "Notif";

    NotificationCompat.Builder builder;

    public NotifService2() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The channel must exist before posting on Android 8 and later; the title is a fixed
            // string rather than the message's own title, and ID 1 means each message replaces the
            // previous one.
            createNotificationChannel(getString(R.string.app_name), getString(R.string.app_name), "1", NotifService2.this);
            createNotification("وفر ماركت", remoteMessage.getNotification().getBody(), "1");
            showNotifications(1);
        }
    }

    private void createNotificationChannel(CharSequence name, String description, String CHANNEL_ID, Context context) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private void createNotification(String Quote, String Detail, String CHANNEL_ID) {
        Intent resultIntent = new Intent(NotifService2.this, SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NotifService2.this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Request code 0 with an immutable flag; the same pending intent serves both the tap and
        // the action button.
        PendingIntent receiptPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        builder = new NotificationCompat.Builder(NotifService2.this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(Quote)
                .setContentText(Detail)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(receiptPendingIntent)
                .addAction(R.drawable.icon, "فتح التطبيق", receiptPendingIntent)
                .setVibrate(new long[]{1000, 500, 1000, 0, 1000});
    }

    private void showNotifications(int id) {
        // Any failure here, including a null builder when createNotification has not run, is
        // swallowed, so a failed post leaves no trace in the log.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NotifService2.this);
            notificationManager.notify(id, builder.build());
        } catch (Exception e) {
        }
    }
}
