package com.bridelin.musicgen.Notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        //google sends notification, we have to show it to user using notification framework
        if(message.getNotification()!=null) {
            String body = message.getNotification().getBody();
            String title = message.getNotification().getTitle();
            //string 1 : notification msg : body, string2  notification title: tittle
            NotificationUtils notificationUtils = new NotificationUtils();
            // Arguments go body first, then title, matching showNotification's parameter order.
            notificationUtils.showNotification(body,title,this);
        }

    }
}
