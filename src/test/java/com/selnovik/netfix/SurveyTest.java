/*
 * Robolectric tests cover the survey screen opened from a dashboard job. survey() signs in, taps a
 * job row and waits for the merchant name, and spinner() waits until a spinner's adapter is set
 * before its items are read. The tests check that the chosen codes and PIC fields are uploaded and
 * the job then joins the reports. They also check that sending is refused for missing data or GPS
 * off, that a job without subtypes hides the subtype view, and that a session the server rejects
 * gives an error.
 */
package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.modul.mdoul_report_survey.SurveyMain;
import com.selnovik.netfix.modul.modul_Job.MainJobs;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lets the taken photos be real bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyTest extends TestApp {

    /** Signs in and taps the dashboard's survey job. */
    static MainActivity survey(String username, String pin, int row, String merchant) {
        MainActivity main = signIn(username, pin);
        tap(JobsTest.jobs(main), row, false);
        waitFor(() -> text(main, R.id.TXT_SURVEI_MERCHANT_NAME).equals(merchant));
        return main;
    }

    static Spinner spinner(MainActivity main, int id) {
        Spinner spinner = main.findViewById(id);
        waitFor(() -> spinner.getAdapter() != null);
        return spinner;
    }

    @Test
    public void aSurveyIsUploadedWithTheChosenCodesAndBecomesAReport() throws Exception {
        // For budi, row 1 is JOB-102 at Apotek Sehat.
        MainActivity main = survey("budi", "123456", 1, "Apotek Sehat");
        assertEquals("PT Sehat Selalu | Jl. Dago 77, Bandung | EDC Ingenico", text(main, R.id.TXT_SURVEI_MERCHANT_COMPANY) + " | "
                + text(main, R.id.TXT_SURVEI_MERCHANT_ADDRESS) + " | " + text(main, R.id.TXT_SURVEI_DEVICE));
        Spinner result = spinner(main, R.id.TXT_SURVEI_RESULT), subtype = spinner(main, R.id.TXT_SURVEI_SUB_DEVICE);
        assertEquals("Merchant menolak", result.getAdapter().getItem(2));
        assertEquals("DEVICE TYPE NOT FOUND | Ingenico Move 2500", subtype.getAdapter().getItem(0) + " | " + subtype.getAdapter().getItem(1));
        // The spinners show labels, but the upload carries codes: selection 1 arrives as
        // result_code S02 and subtype selection 2 as ING-D.
        result.setSelection(1);
        subtype.setSelection(2);
        type(main, R.id.TXT_SURVEY_PIC_ID, "PIC-9");
        type(main, R.id.TXT_SURVEY_PIC_NAME, "Rina");
        takePhoto(main, R.id.BTN_SURVEI_FOTO_FORM);
        takePhoto(main, R.id.BTN_SURVEI_FOTO_MERCHANT);
        gps(true);

        main.findViewById(R.id.BTN_SURVEI_LAPOR).performClick();
        assertEquals("Berhasil: Laporan telah tersimpan.", awaitNotice());
        assertTrue(screen(main) instanceof MainJobs);
        Map<String, String> sent = server.received.get("JOB-102");
        assertEquals("S02 ING-D PIC-9 Rina -6.9147 107.6098", String.join(" ", sent.get("result_code"), sent.get("result_subtype"),
                sent.get("merchant_pic_id"), sent.get("merchant_pic_name"), sent.get("latitude"), sent.get("langitude")));

        shadowOf(main).clickMenuItem(R.id.menu_report);
        screen(main);
        RecyclerView reports = main.findViewById(R.id.RecycleViewReport);
        // The new report is added after the day's existing one, at index 1.
        waitFor(() -> reports.getChildCount() == 2);
        assertTrue(JobsTest.row(reports, 1).startsWith("Apotek Sehat | "));
    }

    @Test
    public void sendRefusesEmptyPicFieldsAndGpsOffHidesMissingSubtypesAndBackGoesToMainJobs() throws Exception {
        MainActivity main = survey("sari", "654321", 1, "Toko Maju Jaya");
        spinner(main, R.id.TXT_SURVEI_RESULT);
        // For sari, row 1 is a Toko Maju Jaya job whose device has no subtypes, so the subtype
        // view is hidden.
        waitFor(() -> main.findViewById(R.id.VIEW_SUB_DEVICE).getVisibility() == View.GONE);

        main.findViewById(R.id.BTN_SURVEI_LAPOR).performClick();
        assertEquals("Pesan: Silahkan lengkapi data dengan benar", awaitNotice());
        type(main, R.id.TXT_SURVEY_PIC_ID, "PIC-3");
        type(main, R.id.TXT_SURVEY_PIC_NAME, "Dewi");
        // With the PIC fields filled but no photos, sending is still refused with the same
        // message.
        main.findViewById(R.id.BTN_SURVEI_LAPOR).performClick();
        assertEquals("Pesan: Silahkan lengkapi data dengan benar", awaitNotice());
        takePhoto(main, R.id.BTN_SURVEI_FOTO_FORM);
        takePhoto(main, R.id.BTN_SURVEI_FOTO_MERCHANT);
        // GPS is checked only after the fields and photos pass.
        gps(false);
        main.findViewById(R.id.BTN_SURVEI_LAPOR).performClick();
        assertEquals("GPS: GPS tidak aktif. Buka pengaturan lokasi?", awaitNotice());

        back(main);
        assertTrue(screen(main) instanceof MainJobs);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsShowsAnError() {
        MainActivity main = signIn("budi", "123456");
        RecyclerView list = JobsTest.jobs(main);
        // Replacing the saved session after the job list has loaded means only the survey screen's
        // own request uses it. The screen still opens and then shows the error notice.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("budi", "123456", "T001", "Budi Santoso", "", "expired");
        tap(list, 1, false);
        assertEquals("Error: Terjadi kesalahan.", awaitNotice());
        assertTrue(screen(main) instanceof SurveyMain);
    }
}
