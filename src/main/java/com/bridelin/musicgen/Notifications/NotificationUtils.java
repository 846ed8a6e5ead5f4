/*
 * Turns a title and body into a posted system notification. On API 26 and up it first registers
 * the "default" channel. It then builds a notification on that channel with the default
 * notification sound and chooses where a tap leads from the title: a title containing "Music
 * Touch" opens a store page through a view intent, and any other title opens MelodyGenActivity.
 * The tap intent is routed through a back stack, and the notification is posted under a fixed id.
 */
package com.bridelin.musicgen.Notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bridelin.musicgen.MelodyGenActivity;
import com.bridelin.musicgen.R;

public class NotificationUtils {

    public void showNotification(String body, String title, Context context){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //for oreo and more
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Both branches create the same "default" id, so the channel name and description
            // follow whichever title arrived last; a missing title counts as an upgrade.
            if(title != null && title.contains("Music Touch")){
                NotificationChannel notificationChannel=new NotificationChannel("default","New Apps",NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("New apps notifications");
                mNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                NotificationChannel notificationChannel=new NotificationChannel("default","Sound Upgrades",NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Rhythms and Instruments upgrades");
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        //customize notification
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the channel registered above; before API 26 the id is ignored
        // and no channel is needed.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"default")
                .setSmallIcon(R.drawable.ic_melodynotification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(uri);
        //notification open on click
        Intent intent;
        // Uses the same title test as the channel choice, so a notification filed under "New Apps"
        // opens the store page, while a null title opens the activity.
        if(title != null && title.contains("Music Touch")) {
            //open playstore
            intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bridelin.musiccreator"));
        } else {
            intent =  new Intent(context,MelodyGenActivity.class);
        }
        TaskStackBuilder stackBuilder=TaskStackBuilder.create(context);
        // Adds the target's declared parent activities, so pressing back from the opened screen
        // goes to the parent rather than straight out.
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent from an earlier
        // call is reused with this call's extras rather than duplicated.
        PendingIntent pendingIntent=stackBuilder.getPendingIntent
                (0,PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // Notification id 0 is fixed, so each new message replaces the one still showing instead
        // of stacking beside it.
        mNotificationManager.notify(0,notificationBuilder.build());
    }
}
