/*
 * Checks under Robolectric that the launcher screen, MainLogin, opens with ID and PIN text fields,
 * a Login button and a "Lupa PIN?" text. The class does not extend TestApp, so no ApiServer runs
 * for it.
 */
package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovik.netfix.modul.modul_Login.MainLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensWithFieldsAndButtons() {
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the views are looked up.
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        assertTrue(login.findViewById(R.id.TXT_LOGIN_ID) instanceof EditText);
        assertTrue(login.findViewById(R.id.TXT_LOGIN_PASSWORD) instanceof EditText);
        assertEquals("Login", ((Button) login.findViewById(R.id.BTN_LOGIN)).getText().toString());
        assertEquals("Lupa PIN?", ((TextView) login.findViewById(R.id.BTN_FORGOT_PASSWORD)).getText().toString());
    }
}
