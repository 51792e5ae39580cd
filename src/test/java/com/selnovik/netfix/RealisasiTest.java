/*
 * Robolectric tests drive the realisation form reached from a job's detail screen. realisasi()
 * signs in, opens the first job, waits for its company text and presses the realisation button,
 * and fill() then types the form values. Saving is checked in three ways: against the fields the
 * fake server records under each job ID, against the photo files written under the NETFix folder,
 * and against the notice and the screen the app moves to. Other tests cover the scan button's
 * three outcomes, which depend on the installed packages, and refusals for missing data, GPS off
 * or a server rejection. They also cover leaving while an upload runs and going back.
 */
package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.selnovik.netfix.modul.modul_Dashboard.Dashboard;
import com.selnovik.netfix.modul.modul_Job.MainJobs;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics lets BitmapFactory and ImageView work with real bitmaps, which the photo size
 * and preview checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealisasiTest extends TestApp {

    /** Signs in and opens MainRealisasi for today's first job through Jobdetail's button. */
    static MainActivity realisasi() {
        MainActivity main = signIn("budi", "123456");
        // Row 0 is the JOB-101 job of PT Maju Jaya. Waiting for that company text makes sure
        // Jobdetail has loaded before its button is pressed.
        tap(JobsTest.jobs(main), 0, false);
        waitFor(() -> text(main, R.id.TXT_MERCHANT_COMPANY).equals("PT Maju Jaya"));
        main.findViewById(R.id.BtnRealisasi).performClick();
        screen(main);
        return main;
    }

    /**
     * The upload test expects these exact five values back, while the merchant ID and device type
     * come from the job itself.
     */
    static void fill(MainActivity main) {
        type(main, R.id.TXT_RLASI_PIC_ID, "PIC-7");
        type(main, R.id.TXT_RELASI_PIC_NAME, "Andi");
        type(main, R.id.TXT_RELASI_SERIAL_NUMBER, "SN-445566");
        type(main, R.id.TXT_RELASI_JUMLAH_SAM, "2");
        type(main, R.id.TXT_RELASI_TINDAKAN_TEKNISI, "Terminal dipasang dan diuji");
    }

    @Test
    public void aRealisationIsUploadedAndBecomesAReport() throws Exception {
        MainActivity main = realisasi();
        fill(main);
        takePhoto(main, R.id.BtnTakePhotoForm);
        takePhoto(main, R.id.BtnTakePhotoMerchant);
        // inJustDecodeBounds reads only the image header, so outWidth and outHeight give the
        // stored size of the form photo without loading its pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/NETFix/DO_JOB-101.jpg", size);
        assertEquals(1240 + "x" + 1748, size.outWidth + "x" + size.outHeight);
        assertTrue(((ImageView) main.findViewById(R.id.ImageMerchant)).getDrawable() instanceof BitmapDrawable);

        // Save checks GPS before uploading, so it is turned on first.
        gps(true);
        main.findViewById(R.id.BtnSave).performClick();
        assertEquals("Berhasil: Data telah tersimpan.", awaitNotice());
        assertTrue(screen(main) instanceof MainJobs);
        Map<String, String> sent = server.received.get("JOB-101");
        // The order follows the form: merchant and PIC, device type and serial, SAM count, action,
        // then the coordinates the enabled GPS supplied.
        assertEquals("M001 PIC-7 Andi EDC Verifone SN-445566 2 Terminal dipasang dan diuji -6.9147 107.6098",
                String.join(" ", sent.get("merchant_id"), sent.get("merchant_pic_id"), sent.get("merchant_pic_name"), sent.get("device_type_id"),
                        sent.get("device_sn"), sent.get("device_sam_count"), sent.get("action"), sent.get("latitude"), sent.get("langitude")));
        // merchant_img holds the size the server received, so it must equal the on-disk length of
        // M_JOB-101.jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory() + "/NETFix/M_JOB-101.jpg").length(), Long.parseLong(sent.get("merchant_img")));

        shadowOf(main).clickMenuItem(R.id.menu_report);
        screen(main);
        android.support.v7.widget.RecyclerView reports = main.findViewById(R.id.RecycleViewReport);
        // The day's list grows from one report to two, with the new one at index 1.
        waitFor(() -> reports.getChildCount() == 2);
        assertTrue(JobsTest.row(reports, 1).startsWith("Toko Maju Jaya | "));
    }

    /**
     * ShadowPackageManager only needs a package name, set on both the PackageInfo and its
     * ApplicationInfo, to treat that package as installed.
     */
    static PackageInfo app(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void scanUsesTheScannerAppOrThePlayStoreOrSaysNeither() {
        MainActivity main = realisasi();
        // With neither package installed, the click only shows a toast.
        main.findViewById(R.id.BTN_SCAN_SQRCODE).performClick();
        assertEquals("Install PlayStore First", ShadowToast.getTextOfLatestToast());

        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // With only the store package installed, the click opens the scanner's store page instead
        // of scanning.
        packages.installPackage(app("com.android.vending"));
        main.findViewById(R.id.BTN_SCAN_SQRCODE).performClick();
        assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(main).getNextStartedActivity().getDataString());

        packages.installPackage(app("com.google.zxing.client.android"));
        main.findViewById(R.id.BTN_SCAN_SQRCODE).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The result is trimmed before it fills the serial field, so " SN-990011 " becomes
        // "SN-990011".
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " SN-990011 "));
        assertEquals("SN-990011", text(main, R.id.TXT_RELASI_SERIAL_NUMBER));

        main.findViewById(R.id.BTN_SCAN_SQRCODE).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Scan QR Code dibatalkan.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesMissingFieldsGpsOffAndWhatTheServerRefuses() throws Exception {
        MainActivity main = realisasi();
        // An empty form is refused before any GPS or photo check.
        main.findViewById(R.id.BtnSave).performClick();
        assertEquals("Isi data dengan lengkap.", ShadowToast.getTextOfLatestToast());

        fill(main);
        takePhoto(main, R.id.BtnTakePhotoForm);
        // Deleting the merchant photo and then cancelling a new capture leaves only the form photo
        // present. Clearing the started activities keeps the camera intent from being read as the
        // settings intent below.
        new File(Environment.getExternalStorageDirectory(), "NETFix/M_JOB-101.jpg").delete();
        main.findViewById(R.id.BtnTakePhotoMerchant).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).clearNextStartedActivities();

        gps(false);
        main.findViewById(R.id.BtnSave).performClick();
        assertEquals("GPS: GPS tidak aktif. Buka pengaturan lokasi?", notice());
        // The dialog's positive button leads to the location settings screen.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        gps(true);
        main.findViewById(R.id.BtnSave).performClick();
        // The refusal arrives as a notice, and server.received stays empty, so a refused upload is
        // not recorded.
        assertTrue(awaitNotice().startsWith("Pesan: Foto form dan foto merchant wajib ada."));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void leavingWhileTheUploadRunsKeepsTheNewScreenAndTheReport() throws Exception {
        MainActivity main = realisasi();
        fill(main);
        takePhoto(main, R.id.BtnTakePhotoForm);
        takePhoto(main, R.id.BtnTakePhotoMerchant);
        gps(true);
        main.findViewById(R.id.BtnSave).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // back before the answer is handled: the main looper does not run until the list is shown
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        main.getSupportFragmentManager().executePendingTransactions();
        // After the saving dialog closes, the screen must still be the Dashboard and the upload
        // must still have reached the server.
        waitFor(() -> !saving.isShowing());
        assertTrue(screen(main) instanceof Dashboard);
        assertTrue(server.received.containsKey("JOB-101"));
    }

    @Test
    public void backGoesToTheListJobdetailCameFrom() {
        MainActivity main = realisasi();
        // Back skips Jobdetail and returns to the Dashboard list the job was opened from.
        back(main);
        assertTrue(screen(main) instanceof Dashboard);
    }
}
