package com.selnovik.netfix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnovik.netfix.modul.modul_Login.MainLogin;
import com.selnovik.netfix.stub.ApiServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: starts the stand-in server with the sample data,
 * opens the launcher screen (MainLogin) from a clean state, registers the push token, signs in
 * through MainLogin as the sample technician and saves pictures of the sign-in screen and the
 * dashboard to target/start-login.png and target/start-main.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = TestApp.startServer();
        try {
            save(Robolectric.buildActivity(MainLogin.class).setup().visible().get(), "target/start-login.png");
            MainActivity main = TestApp.signIn("budi", "123456");
            RecyclerView jobs = main.findViewById(R.id.RecycleViewDashboard);
            TestApp.waitFor(() -> jobs.getChildCount() > 0);
            save(main, "target/start-main.png");
            System.out.println("NETFix signed in as budi; today's jobs: " + jobs.getAdapter().getItemCount()
                    + "; pictures in target/start-login.png and target/start-main.png");
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
