package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service base class. The host (on a device the FCM
 * SDK, here the test or start code) builds a RemoteMessage and calls onMessageReceived on the
 * app's subclass. The service is not bound.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each pushed message. The base class does nothing with it; subclasses override.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
