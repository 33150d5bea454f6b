/*
 * Turns each incoming FCM message into a high-priority notification built from its data payload.
 * The "title", "message" and "package_name" keys fill the text and the tap intent, and the image
 * at "promotional_image" becomes the expanded big picture. Images are fetched with downloadBitmap
 * inside onMessageReceived, so the notification is posted only after those downloads finish or
 * fail. Both Android-version branches build the same notification, which opens MainActivity. From
 * Android O, sound and vibration come from the channel; below O, they come from the builder and
 * its priority. The notification manager is cached in a field after the first message.
 */
package com.norletor.prayerstime.pushNotificationFCM;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norletor.prayerstime.R;
import com.norletor.prayerstime.activities.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public NotificationManager notificationManager;
    public Bitmap largeIcon;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String msg = remoteMessage.getData().get("message");
        String pkg_name = remoteMessage.getData().get("package_name");
        String title = remoteMessage.getData().get("title");
        String promotional_image = remoteMessage.getData().get("promotional_image");
        String logo_url = remoteMessage.getData().get("largeIconURI");
        //BitmapFactory works best for smaller images, and is a native API of android
        largeIcon = downloadBitmap(promotional_image);
        Bitmap logo = downloadBitmap(logo_url);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "1414";
            // The channel is created only once and is found by its ID afterwards. Its name
            // therefore stays the title of the message that created it; a later message with a
            // different title still appears under the first title in the system settings.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channelId, title, importance);
                notificationChannel.enableVibration(true);
                // In this vibration pattern the values alternate off and on: wait 100 ms, vibrate
                // 200 ms, pause 300 ms, and so on.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("SERVER_NOTIFICATION", true);
            intent.putExtra("packagename", pkg_name);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the flag added just above, leaving CLEAR_TOP with SINGLE_TOP. A
            // MainActivity already on top then receives the extras through onNewIntent instead of
            // being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 means every message reuses the same PendingIntent slot, so
            // FLAG_UPDATE_CURRENT gives it this message's extras. FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
            builder.setContentTitle(title);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentText(msg);
            builder.setColor(Color.WHITE);
            builder.setAutoCancel(true);
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            pictureStyle.bigPicture(largeIcon);
            builder.setStyle(pictureStyle);
            builder.setContentIntent(pendingIntent);
            builder.setSound(soundUri);
            builder.setTicker(title);
            builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            n = builder.build();
        } else {
            String channelId = "1414";
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Below O, NotificationCompat ignores the channel ID, and the setPriority call further
            // down decides how prominently the notification appears.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("SERVER_NOTIFICATION", true);
            intent.putExtra("packagename", pkg_name);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentTitle(title);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentText(msg);
            builder.setColor(Color.WHITE);
            builder.setAutoCancel(true);
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            pictureStyle.bigPicture(largeIcon);
            builder.setStyle(pictureStyle);
            builder.setContentIntent(pendingIntent);
            builder.setSound(soundUri);
            builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            n = builder.build();
        }
        // The notification ID is fixed at 0, so each new message replaces the notification
        // currently shown instead of adding another.
        notificationManager.notify(0, n);
    }

    /**
     * Opens the URL and decodes the response body into a bitmap. It returns null on any exception,
     * including a null or malformed URL or a network error. BitmapFactory also returns null for
     * data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                // Runs whether decoding succeeds or throws, so the stream is closed and the
                // connection released in both cases.
                input.close();
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
