/*
 * Turns incoming push data messages into system notifications and forwards refreshed push tokens
 * to FCMTokenSaveService. onMessageReceived checks the user's saved notification preference, reads
 * the JSON in the "body" data field and picks a model class by its type. It then loads that
 * model's image with Glide on the main thread. Once the bitmap is ready,
 * displayCustomNotificationForSong builds the tap intent for that type and posts the notification,
 * using a channel on Android O and later. A new token is passed on as an intent extra rather than
 * saved here.
 */
package org.valbelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.constants.Constants;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.notification.CustomNotificationModel;
import org.valbelor.models.responseModels.notification.NotificationModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.PlayListActivity;
import org.valbelor.views.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        SaveData saveData=new SaveData(getApplicationContext());
        System.out.println("Notification data received = "+remoteMessage);
// A missing preference counts as true, so notifications are shown until the user turns them off.
Boolean isSetOn = saveData.getbooleanWithDefault("notificationEnabled", true);
if(!isSetOn) return;
// handle data messages:
        String notificationBody = remoteMessage.getData().get("body");
        // The same body JSON is parsed twice: first into NotificationModel only to read its type,
        // then into the class that type selects. The body must therefore carry both the type field
        // and the fields of that class.
        NotificationModel notificationModel = new Gson().fromJson(notificationBody, NotificationModel.class);
        if (notificationModel.getType().equalsIgnoreCase(Constants.NOTIFICATION_TYPE_SONG)) {
            final SongModel songModel = new Gson().fromJson(notificationBody, SongModel.class);

            // Glide's into() must run on the main thread, while this callback arrives off it, so
            // the load is posted to the main looper. The notification is posted only from
            // onResourceReady, so nothing is shown if the image never loads.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getApplicationContext()).asBitmap().load(songModel.getImage()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            displayCustomNotificationForSong(songModel.getTitle(), resource, songModel, Constants.NOTIFICATION_TYPE_SONG);

                        }
                    });
                }
            });
        } else if (notificationModel.getType().equalsIgnoreCase(Constants.NOTIFICATION_TYPE_COLLECTION)) {
            // Collection messages lead to the playlist screen, keyed by the collection's id.
            final Collection collection = new Gson().fromJson(notificationBody, Collection.class);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getApplicationContext()).asBitmap().load(collection.getImage()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            displayCustomNotificationForSong(collection.getTitle(), resource, collection, Constants.NOTIFICATION_TYPE_COLLECTION);

                        }
                    });
                }
            });
        } else if (notificationModel.getType().equalsIgnoreCase(Constants.NOTIFICATION_TYPE_CUSTOM)) {
            // Custom messages supply only a title and image for the notification; tapping it opens
            // the splash screen with no extras.
            final CustomNotificationModel customNotificationModel = new Gson().fromJson(notificationBody, CustomNotificationModel.class);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getApplicationContext()).asBitmap().load(customNotificationModel.getImage()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            displayCustomNotificationForSong(customNotificationModel.getTitle(), resource, customNotificationModel, Constants.NOTIFICATION_TYPE_CUSTOM);
                        }
                    });
                }
            });
        }


    }

    /**
     * Called when a new FCM token is generated; hands it to FCMTokenSaveService.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        System.out.println("FCM token received");

        // The key "FCM_TOKEn" must match, letter case included, whatever key FCMTokenSaveService
        // reads.
        Intent fcmTokenSaveIntent = new Intent(getApplicationContext(), FCMTokenSaveService.class);
        fcmTokenSaveIntent.putExtra("FCM_TOKEn", s);
        getApplicationContext().startService(fcmTokenSaveIntent);


    }

    /**
     * Builds the tap target from type and data, wraps it in a PendingIntent and posts the
     * notification with the loaded bitmap as large icon. data must be the model class matching
     * type, since it is cast without a check.
     */
    private void displayCustomNotificationForSong(String title, Bitmap iconObject, Object data, String type) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This fixed id serves as the PendingIntent request code and as the pre-O notification id.
        // Each new notification and its tap intent therefore replace the previous ones instead of
        // stacking.
        int notificationId = 1251;
        Intent intent = null;
        switch (type) {
            case Constants.NOTIFICATION_TYPE_SONG:
                intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
                // The whole SongModel travels as an extra, so HomeActivity receives the song
                // itself rather than an id to look up.
                intent.putExtra("notificationSongData", (SongModel) data);
                break;
            case Constants.NOTIFICATION_TYPE_COLLECTION:
                intent = new Intent(MyFirebaseMessagingService.this, PlayListActivity.class);
                // The id is sent as a string, for example id 7 becomes "7".
                intent.putExtra("playlistId", String.valueOf(((Collection) data).getId()));
                break;
            case Constants.NOTIFICATION_TYPE_CUSTOM:
                intent = new Intent(this, SplashActivity.class);
                break;
        }
        // The stack builder holds the intent with its parent activities, but the PendingIntent
        // below is built from the intent alone.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
        // request code, so a tap delivers the latest message's data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Every message uses channel "0" and names it after the current title. Creating a
            // channel with an existing id does not reset the user's settings for that channel.
            String NOTIFICATION_CHANNEL_ID = "0";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            notificationBuilder
                    .setContentTitle(title)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(iconObject)
                    .setAutoCancel(true)

                    .setLargeIcon(iconObject)
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            ;

            Notification notification = notificationBuilder.build();

            // On O and later the id is 0 instead of notificationId, so notifications on this
            // branch replace one another under that id.
            notificationManager.notify(0, notification);
        } else {
            // Devices before O have no channels, so sound and color are set on the notification
            // itself.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationManager.notify(notificationId, new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setLargeIcon(iconObject)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                    .setSound(alarmSound)
                    .setSmallIcon(getNotificationIcon())


                    .setContentIntent(contentIntent)
                    .build());

        }


    }

    private int getNotificationIcon() {

        // Both results of the version check select the same drawable, so the icon does not depend
        // on the SDK level.
        int useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? 0 : 1;
        return useWhiteIcon == 1 ? R.drawable.icon_notification : R.drawable.icon_notification;

    }


}
