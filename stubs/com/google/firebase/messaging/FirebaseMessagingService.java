package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in of the Firebase push service's receiver. A run delivers a message with o(message) and
 * a new token with q(token).
 */
public class FirebaseMessagingService extends Service {

    /** A message was received. */
    public void o(i0 message) {
    }

    /** A new token was issued. */
    public void q(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
