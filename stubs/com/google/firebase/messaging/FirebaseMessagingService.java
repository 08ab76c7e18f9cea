package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in of the Firebase push service's receiver. A run delivers a message with
 * onMessageReceived(message) and a new token with onNewToken(token).
 */
public class FirebaseMessagingService extends Service {

    /** A message was received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** A new token was issued. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
