/*
 * Robolectric tests of the job lists and navigation inside MainActivity: the dashboard and
 * MainJobs lists, opening a job by tap, the survey branch, the menu, back handling and a rejected
 * token. The helpers wait for rows to be laid out, render a row as name | address | time, and read
 * the toolbar title, while screen, tap, back, text and waitFor come from TestApp. Expected rows
 * depend on the server's sample schedule, which is dated relative to the current day.
 */
package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.modul.mdoul_report_survey.SurveyMain;
import com.selnovik.netfix.modul.modul_Account.MainAccount;
import com.selnovik.netfix.modul.modul_Dashboard.Dashboard;
import com.selnovik.netfix.modul.modul_Job.Jobdetail;
import com.selnovik.netfix.modul.modul_Job.MainJobs;
import com.selnovik.netfix.modul.modul_Realisasi.MainRealisasi;
import com.selnovik.netfix.modul.modul_Report.MainReport;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JobsTest extends TestApp {

    static RecyclerView jobs(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.RecycleViewDashboard);
        // Waits for laid-out children, not just adapter items, because row reads child views.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    static String row(RecyclerView list, int position) {
        // getChildAt indexes visible children, which match adapter positions only while the list
        // is unscrolled.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.name_mercahnt)).getText() + " | " + ((TextView) row.findViewById(R.id.address)).getText()
                + " | " + ((TextView) row.findViewById(R.id.time)).getText();
    }

    static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void dashboardListsTodaysJobsAndRefreshReloadsThem() {
        MainActivity main = signIn("budi", "123456");
        RecyclerView list = jobs(main);
        assertEquals("NETFix", title(main));
        // Two jobs are scheduled for today, and the rows come in the server's order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Toko Maju Jaya | Jl. Merdeka 10, Bandung | " + LocalDate.now() + " 09:00:00", row(list, 0));
        assertEquals("Apotek Sehat | Jl. Dago 77, Bandung | " + LocalDate.now() + " 13:30:00", row(list, 1));

        server.stop();
        main.findViewById(R.id.BTN_DASHBOARD_REFRESH).performClick();
        assertTrue(awaitNotice().startsWith("Koneksi: "));
        // After a failed reload the list holds no jobs.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void mainJobsListsTheMonthsJobs() {
        MainActivity main = signIn("budi", "123456");
        shadowOf(main).clickMenuItem(R.id.menu_jobs);
        assertTrue(screen(main) instanceof MainJobs);
        assertEquals("Tugas", title(main));
        boolean tomorrowThisMonth = LocalDate.now().plusDays(1).getMonth() == LocalDate.now().getMonth();
        // The month list has one more job, dated tomorrow; when tomorrow falls in the next month,
        // MainJobs asks for this month only and shows 2.
        assertEquals(tomorrowThisMonth ? 3 : 2, jobs(main).getAdapter().getItemCount());
    }

    @Test
    public void aTapOpensTheDetailAndRealisasiTakesItsData() {
        MainActivity main = signIn("budi", "123456");
        tap(jobs(main), 0, false);
        assertTrue(screen(main) instanceof Jobdetail);
        // The detail text arrives from a later request, so the test waits for the company name
        // before checking the rest.
        waitFor(() -> text(main, R.id.TXT_MERCHANT_COMPANY).equals("PT Maju Jaya"));
        assertEquals("Detail Tugas", title(main));
        assertEquals("Toko Maju Jaya", text(main, R.id.TXT_MERCHANT_NAME));
        // The fault field shows "-" for this job.
        assertEquals("-", text(main, R.id.TXT_INFO_GANGGUAN));
        assertEquals("EDC Verifone", text(main, R.id.TXT_INFO_DEVICE));
        assertEquals("TID-1001", text(main, R.id.TXT_INFO_DEVICE_TERMINAL));

        // The Realisasi fields are checked without waiting for any request.
        main.findViewById(R.id.BtnRealisasi).performClick();
        assertTrue(screen(main) instanceof MainRealisasi);
        assertEquals("JOB-101", text(main, R.id.TXT_RELASI_JOB_ID));
        assertEquals("PT Maju Jaya", text(main, R.id.TXT_RELASI_MERCHANT_COMPANY));
        assertEquals("Jl. Merdeka 10, Bandung", text(main, R.id.TXT_RELASI_MERCHANT_ADDRESS));
        assertEquals("EDC Verifone", text(main, R.id.TXT_RELASI_DEVICE));
    }

    @Test
    public void surveyJobsOpenSurveyMainAndBackFollowsStateBack() {
        MainActivity main = signIn("budi", "123456");
        // Row 1 opens SurveyMain rather than Jobdetail.
        tap(jobs(main), 1, false);
        assertTrue(screen(main) instanceof SurveyMain);

        shadowOf(main).clickMenuItem(R.id.menu_dashboard);
        assertTrue(screen(main) instanceof Dashboard);
        tap(jobs(main), 0, false);
        // Opened from the dashboard, the detail has StateBack 2, and back returns to Dashboard.
        assertEquals(2, Jobdetail.StateBack);
        back(main);
        assertTrue(screen(main) instanceof Dashboard);

        tap(jobs(main), 0, true);
        assertTrue(screen(main) instanceof Jobdetail);
        // With StateBack 1, the value MainJobs.OpenJob sets, back leads to MainJobs.
        assertEquals(1, Jobdetail.StateBack);
        back(main);
        assertTrue(screen(main) instanceof MainJobs);

        tap(jobs(main), 1, true);
        assertTrue(screen(main) instanceof SurveyMain);
    }

    @Test
    public void theMenuReachesEveryScreenAndBackLeavesOnlyFromTheTop() {
        MainActivity main = signIn("budi", "123456");
        shadowOf(main).clickMenuItem(R.id.menu_report);
        assertTrue(screen(main) instanceof MainReport);
        assertEquals("History Laporan", title(main));
        shadowOf(main).clickMenuItem(R.id.menu_dashboard);
        assertTrue(screen(main) instanceof Dashboard);
        shadowOf(main).clickMenuItem(R.id.menu_account);
        assertEquals(MainAccount.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(jobs(main), 0, false);
        // PageOrder is 2 after the tap, so the first back pops to Dashboard and resets it to 0;
        // the second back finishes the activity.
        main.onBackPressed();
        assertTrue(screen(main) instanceof Dashboard);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBadTokenLeavesTheListEmpty() {
        // Stores a session whose token the server rejects, then opens MainActivity directly
        // without signing in.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("budi", "123456", "T001", "Budi Santoso", "", "expired");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.RecycleViewDashboard);
        // The loading dialog closing shows that the response has come back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A refused token is silent: no notice appears and the list stays empty.
        assertEquals("", notice());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
