package com.selnovik.netfix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnovik.netfix.modul.modul_Login.MainLogin;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: opens the launcher screen (MainLogin) from a
 * clean state and saves a picture of it to target/start.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().visible().get();
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("NETFix started: " + login.getClass().getSimpleName() + ", picture in target/start.png");
    }
}
