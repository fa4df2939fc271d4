/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity. onMessageReceived logs the notification body, or the data map when the message has
 * no notification part, then hands the whole message to sendNotification. sendNotification reads
 * the optional notify_type data key to pick the title, and for hot_track it also copies item_id
 * and item_title into the launch intent as extras. Every notification is posted with id 0, so a
 * new message replaces the one still showing.
 */
package com.bradebex.musiclover.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bradebex.musiclover.R;
import com.bradebex.musiclover.activity.MainActivity;
import com.bradebex.musiclover.util.LuzUtil;

import java.util.Map;

public class MusicLoverFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Log.d(TAG, "Message received: " + (notification != null ? notification.getBody() : remoteMessage.getData()));

            sendNotification(remoteMessage);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage the received message
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A data-only message has no notification part, and so no text.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        // Starts empty so that a message without a notify_type key takes the first branch, which
        // uses the app name as the title.
        String notify_type = "";
        if(data.containsKey("notify_type")){
            notify_type = data.get("notify_type");
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Intent intent = new Intent(this, MainActivity.class);

        // If MainActivity is already at the top of its task, the intent goes to that instance
        // instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_music)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        notificationBuilder.setLargeIcon(iconBitmap);
        if(LuzUtil.isNullOrEmpty(notify_type)){
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(body);
        }else if(notify_type.equals("news")){
            String newsTitle = "";
            if(data.containsKey("news_title")){
                newsTitle = data.get("news_title");
            }

            // The app name is used when LuzUtil.isNullOrEmpty reports the news_title value as
            // missing.
            notificationBuilder.setContentTitle( LuzUtil.isNullOrEmpty(newsTitle) ? getResources().getString(R.string.app_name): newsTitle);
            notificationBuilder.setContentText(body);
        }else if(notify_type.equals("hot_track")){

            String itemId = "";
            String itemTitle = "";
            if (data.containsKey("item_id")) {
                itemId = data.get("item_id");
            }
            // The title is set only when item_title is present. Without it the notification has no
            // title, and the extras below still carry an empty string.
            if (data.containsKey("item_title")) {
                itemTitle = data.get("item_title");
                notificationBuilder.setContentTitle(itemTitle);
            }
            // A missing item_id or item_title is sent as an empty string rather than left out of
            // the intent.
            intent.putExtra("notify_type", notify_type);
            intent.putExtra("item_id", itemId);
            intent.putExtra("item_title", itemTitle);

            notificationBuilder.setContentText(body);
        }else if(notify_type.equals("hot_tracks")){

        }else if(notify_type.equals("hot_playlist")) {

        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives it
        // this message's extras rather than those of an earlier message's pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
