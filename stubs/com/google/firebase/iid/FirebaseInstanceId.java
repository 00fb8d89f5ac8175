package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: the push registration token of this install. The token is
 * made on first ask and kept, as the SDK keeps it, in its own SharedPreferences ("firebase_iid").
 * Like the SDK, it finds the application itself (the SDK does so through its init provider).
 */
public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The registration token of this install. */
    public String getToken() {
        SharedPreferences pref = application().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = pref.getString("token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).commit();
            Log.i(TAG, "registered: " + token);
        }
        return token;
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
