/*
 * Robolectric tests of sign-in, PIN reset, the account screen and PIN change, run against the
 * server held in TestApp's server field. Each test drives the screens through TestApp helpers such
 * as signIn, typeLogin, type, open and awaitNotice. It checks both the message the user sees and
 * what SessionManager holds afterward, read through sessionId. Dialog notices are compared in the
 * form title, colon, message, and local refusals are read from the latest toast.
 */
package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.modul.modul_Account.ChangePassword;
import com.selnovik.netfix.modul.modul_Account.MainAccount;
import com.selnovik.netfix.modul.modul_Login.MainForgot;
import com.selnovik.netfix.modul.modul_Login.MainLogin;
import com.selnovik.netfix.stub.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestApp {

    /**
     * Reads the stored id; null means there is no session, as after a failed sign-in or a logout.
     */
    static String sessionId() {
        return new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("id");
    }

    @Test
    public void signInOpensMainActivityWithTheSession() {
        MainActivity main = signIn("budi", "123456");
        assertEquals("NETFix", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // T001 is the id the server returns for budi, written into the session by the sign-in.
        assertEquals("T001", sessionId());
    }

    @Test
    public void signInRefusesEmptyFieldsMissingTokenWrongPinAndNoServer() {
        // An empty PIN is refused locally with a toast, before any request.
        typeLogin("budi", "");
        assertEquals("Username dan PIN tidak boleh kosong.", ShadowToast.getTextOfLatestToast());

        typeLogin("budi", "123456");
        // Without a registered push token the sign-in stops with this notice; PushService.register
        // below supplies one.
        assertEquals("Error: Token device is null.", awaitNotice());

        PushService.register(RuntimeEnvironment.getApplication());
        MainLogin login = typeLogin("budi", "000000");
        assertTrue(awaitNotice().startsWith("Gagal: "));
        // A wrong PIN leads to neither a new activity nor a session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(sessionId());

        // With the server stopped the request fails to connect, and Volleyhandler's
        // NoConnectionError message appears under the title Koneksi.
        server.stop();
        typeLogin("budi", "123456");
        assertEquals("Koneksi: Tidak dapat terhubung ke server, periksa koneksi internet anda.", awaitNotice());
    }

    @Test
    public void forgotPinSetsANewPinThatSignsIn() {
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        login.findViewById(R.id.BTN_FORGOT_PASSWORD).performClick();
        MainForgot forgot = open(MainForgot.class, shadowOf(login).getNextStartedActivity());
        type(forgot, R.id.TXT_ID_RESET, "T001");
        type(forgot, R.id.TXT_EMAIL_RESET, "budi@netfix.example");
        forgot.findViewById(R.id.BTN_RESET_PASSWORD).performClick();
        assertTrue(awaitNotice().startsWith("Berhasil: "));
        // The reset mail is keyed by address; the new PIN is taken as the text after its last
        // space.
        String mail = server.mails.get("budi@netfix.example");
        signIn("budi", mail.substring(mail.lastIndexOf(' ') + 1));
        assertEquals("T001", sessionId());
    }

    @Test
    public void forgotPinRefusesAWrongPairAndEmptyFieldsAndBatalCloses() {
        MainForgot forgot = Robolectric.buildActivity(MainForgot.class).setup().get();
        forgot.findViewById(R.id.BTN_RESET_PASSWORD).performClick();
        // The empty title yields a notice that starts with a colon.
        assertEquals(": ID dan Email tidak boleh kosong.", awaitNotice());

        type(forgot, R.id.TXT_ID_RESET, "T001");
        // The id belongs to budi but the email does not, so the server refuses the pair.
        type(forgot, R.id.TXT_EMAIL_RESET, "sari@netfix.example");
        forgot.findViewById(R.id.BTN_RESET_PASSWORD).performClick();
        assertTrue(awaitNotice().startsWith("Gagal: "));

        forgot.findViewById(R.id.BTN_BATAL_RESET).performClick();
        // Batal finishes the reset screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void accountFromTheMenuShowsTheTechnicianAndOpensChangePin() {
        MainActivity main = signIn("budi", "123456");
        shadowOf(main).clickMenuItem(R.id.menu_account);
        MainAccount account = open(MainAccount.class, shadowOf(main).getNextStartedActivity());
        assertEquals("T001", ((TextView) account.findViewById(R.id.TXT_ACCOUNT_ID_PROFILE)).getText().toString());
        assertEquals("Budi Santoso", ((TextView) account.findViewById(R.id.TXT_ACCOUNT_NAME_PROFILE)).getText().toString());

        // Called directly with a null view, so the handler must not use its argument.
        account.onClickChangePassword(null);
        assertEquals(ChangePassword.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills the old, new and confirmation fields of a fresh ChangePassword and presses the button;
     * callers read the outcome from a toast or a notice.
     */
    static ChangePassword changePin(String old, String pin, String confirmation) {
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.PIN_LAMA, old);
        type(change, R.id.PIN_BARU, pin);
        type(change, R.id.PIN_KONFIRMASI, confirmation);
        change.findViewById(R.id.BTN_GANTI_PIN).performClick();
        return change;
    }

    @Test
    public void changePinSavesItLogsOutAndOnlyTheNewPinSignsIn() {
        signIn("budi", "123456");
        ChangePassword change = changePin("123456", "2468", "2468");
        assertEquals("Berhasil: PIN baru telah tersimpan.", awaitNotice());
        // The switch to MainLogin comes after the notice, so the test polls until an activity has
        // been started.
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(MainLogin.class.getName(), next.getComponent().getClassName());
        // The change also logs out, leaving no session.
        assertNull(sessionId());

        typeLogin("budi", "123456");
        // The old PIN no longer signs in.
        assertTrue(awaitNotice().startsWith("Gagal: "));
        signIn("budi", "2468");
        assertEquals("T001", sessionId());
    }

    @Test
    public void changePinRefusesUnequalEmptyAndWrongOldPins() {
        signIn("budi", "123456");
        changePin("123456", "1111", "2222");
        // A mismatch and an empty field are refused locally by toast; only the wrong old PIN
        // reaches the server, which answers with a Gagal notice carrying its reason.
        assertEquals("PIN baru dan PIN konfirmasi tidak sesuai.", ShadowToast.getTextOfLatestToast());
        changePin("", "1111", "1111");
        assertEquals("PIN tidak boleh kosong.", ShadowToast.getTextOfLatestToast());
        changePin("999999", "1111", "1111");
        assertEquals("Gagal: PIN baru anda belum tersimpan. \n\nPIN lama salah.", awaitNotice());
    }
}
