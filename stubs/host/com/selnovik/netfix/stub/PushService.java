/*
 * Stand-in for the phone's push service registration: registers the device and stores its new
 * registration token where the app reads it (SharedPreferences "ah_firebase", key "regId"), as
 * the push service's client on a phone does. Built with the tests, not the app.
 */
package com.selnovik.netfix.stub;

import android.content.Context;

import java.util.UUID;

public class PushService {

    /** Registers this device and returns its new token. */
    public static String register(Context context) {
        String token = "push-" + UUID.randomUUID();
        context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).commit();
        return token;
    }
}
