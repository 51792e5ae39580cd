/*
 * Keeps the signed-in user's details in a private SharedPreferences file, one string per field,
 * plus a separate chat token. createLoginSession writes the details, and getUserDetails reads them
 * back into a map whose values are null when nothing is stored. logoutUser clears the whole file,
 * chat token included, and then opens MainLogin. Writes use apply, so they reach memory at once
 * and disk later.
 */
package com.selnovik.netfix.function;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnovik.netfix.modul.modul_Login.MainLogin;

import java.util.HashMap;

public class SessionManager {

    private static final String PREF_NAME = "NETFix";
    private static final String KEY_TOKEN_CHAT = "token_chat";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites every field of an earlier session; a null argument removes that key.
     */
    public void createLoginSession(String username, String pin, String id, String name, String email, String token) {
        pref.edit()
                .putString("username", username)
                .putString("pin", pin)
                .putString("id", id)
                .putString("name", name)
                .putString("email", email)
                .putString("token", token)
                .apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // The key list must match the keys written in createLoginSession; a key absent from the
        // file maps to null, so after logout every value is null.
        for (String key : new String[]{"username", "pin", "id", "name", "email", "token"}) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public void saveTokenChat(String token) {
        pref.edit().putString(KEY_TOKEN_CHAT, token).apply();
    }

    /**
     * Wraps the single chat token in a map under "id", with a null value when none has been saved.
     */
    public HashMap<String, String> getTokenChat() {
        HashMap<String, String> token = new HashMap<>();
        token.put("id", pref.getString(KEY_TOKEN_CHAT, null));
        return token;
    }

    /** Clears the session and opens the sign-in screen on a new task. */
    public void logoutUser() {
        // clear also drops the token saved by saveTokenChat.
        pref.edit().clear().apply();
        Intent login = new Intent(context, MainLogin.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the old
        // task's screens, so back cannot return to them.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }
}
