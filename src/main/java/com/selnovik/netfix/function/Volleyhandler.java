/*
 * Maps a Volley error to a message by its subclass and shows it at once in a Notification dialog
 * titled Koneksi. All the work happens in the constructor, so callers create an instance and drop
 * it.
 */
package com.selnovik.netfix.function;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/** Tells the user what kind of network error a request ended in. */
public class Volleyhandler {

    public Volleyhandler(VolleyError error, Context context) {
        String message;
        // The checks run in order and the first match wins; an error of any other type gets the
        // last, generic message.
        if (error instanceof TimeoutError) {
            message = "Waktu koneksi habis, silahkan coba lagi.";
        } else if (error instanceof NoConnectionError) {
            message = "Tidak dapat terhubung ke server, periksa koneksi internet anda.";
        } else if (error instanceof AuthFailureError) {
            message = "Otentikasi gagal.";
        } else if (error instanceof ServerError) {
            message = "Terjadi kesalahan pada server.";
        } else if (error instanceof ParseError) {
            message = "Data dari server tidak dapat dibaca.";
        } else {
            message = "Terjadi kesalahan jaringan.";
        }
        // The dialog needs a context that can show windows, such as an activity.
        new Notification().Show("Koneksi", message, context);
    }
}
