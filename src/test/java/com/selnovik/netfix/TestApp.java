package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovik.netfix.modul.modul_Login.MainLogin;
import com.selnovik.netfix.stub.ApiServer;
import com.selnovik.netfix.stub.PushService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared by the tests and the start: the stand-in server, waiting for answers, signing in, the
 * phone's parts. A test class that extends it has the server running for each test.
 */
public class TestApp {

    protected ApiServer server;

    @Before
    public void runServer() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stand-in server with the sample data, on BASE_URL's port. */
    public static ApiServer startServer() throws Exception {
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.BASE_URL)).getPort();
        return ApiServer.start(port, Paths.get("stubs/host/sample-data.json"));
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest alert on screen, null if none. */
    public static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** Title and message of the newest alert on screen, "" if none. */
    public static String notice() {
        Dialog d = alert();
        if (d == null) return "";
        TextView title = d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText() + ": " + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    /** Waits for an alert, closes it and returns what it said. */
    public static String awaitNotice() {
        waitFor(() -> alert() != null);
        String text = notice();
        alert().dismiss();
        return text;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens MainLogin, types the username and PIN and taps Login. */
    public static MainLogin typeLogin(String username, String pin) {
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        type(login, R.id.TXT_LOGIN_ID, username);
        type(login, R.id.TXT_LOGIN_PASSWORD, pin);
        login.findViewById(R.id.BTN_LOGIN).performClick();
        return login;
    }

    /** Registers the push token, signs in through MainLogin and opens the MainActivity it starts. */
    public static MainActivity signIn(String username, String pin) {
        PushService.register(RuntimeEnvironment.getApplication());
        MainLogin login = typeLogin(username, pin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** The fragment MainActivity shows. */
    public static Fragment screen(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Waits for the list's rows, then taps (or long-taps) row position through its touch events. */
    public static void tap(RecyclerView list, int position, boolean longPress) {
        waitFor(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases the back key on the activity. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Plays the camera app for the photo button: writes a JPEG to EXTRA_OUTPUT and returns RESULT_OK. */
    public static void takePhoto(MainActivity main, int button) throws IOException {
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        // one folder for every test, since FileProvider keeps the first root it resolves
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        main.findViewById(button).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The phone's media scanner (scan_file, which Android runs on a file:// EXTRA_OUTPUT): answers with the file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The host's location: providers on or off, a last known position, the permissions granted. */
    public static void gps(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.9147);
        location.setLongitude(107.6098);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }
}
