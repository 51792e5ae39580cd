/*
 * Robolectric tests cover the report history screen and the report and merchant list adapters.
 * reports() waits until the adapter and the laid-out rows both reach an expected count, and pick()
 * confirms a day in the date picker. Together they check which reports each day shows, the date
 * label, a connection failure, and opening and leaving ReportDetail. Two tests bind adapters
 * directly to a bare FrameLayout to check row icons, colours and texts without any screen.
 */
package com.selnovik.netfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnovik.netfix.modul.modul_Merchant.function.Merchant_Adapter;
import com.selnovik.netfix.modul.modul_Merchant.function.Merchant_List;
import com.selnovik.netfix.modul.modul_Report.MainReport;
import com.selnovik.netfix.modul.modul_Report.ReportDetail;
import com.selnovik.netfix.modul.modul_Report.function.Report;
import com.selnovik.netfix.modul.modul_Report.function.Report_Adapter;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends TestApp {

    static RecyclerView reports(MainActivity main, int rows) {
        screen(main);
        RecyclerView list = main.findViewById(R.id.RecycleViewReport);
        // Both counts are checked because the adapter can hold new data before the RecyclerView
        // has laid out its rows, and callers read the child views afterwards.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /** Picks the day in MainReport's date picker. */
    static void pick(MainActivity main, LocalDate day) {
        screen(main);
        main.findViewById(R.id.TXT_REPORT_FILTER_DATE).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while LocalDate months start at one, so the month
        // has one subtracted.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void historyListsTheDaysReportsAndTheDatePickerChangesTheDay() {
        MainActivity main = signIn("budi", "123456");
        shadowOf(main).clickMenuItem(R.id.menu_report);
        // Today has one report and five days ahead has none.
        assertEquals("Warung Sederhana | Jl. Asia Afrika 5, Bandung | ", JobsTest.row(reports(main, 1), 0));
        pick(main, LocalDate.now().plusDays(5));
        reports(main, 0);

        LocalDate day = LocalDate.now().minusDays(3);
        pick(main, day);
        assertEquals("Toko Maju Jaya | Jl. Merdeka 10, Bandung | ", JobsTest.row(reports(main, 1), 0));
        Calendar picked = Calendar.getInstance();
        picked.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The label is the picked day in the default locale's dd MMMM yyyy form with a leading
        // space. Building it from a Calendar keeps the expected text in step with that locale.
        assertEquals(" " + new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(picked.getTime()), text(main, R.id.TXT_REPORT_FILTER_DATE));

        // With the server stopped, picking a day gives a notice starting "Koneksi: " and the list
        // drops to zero rows instead of keeping the earlier day's report.
        server.stop();
        pick(main, LocalDate.now().plusDays(5));
        assertTrue(awaitNotice().startsWith("Koneksi: "));
        reports(main, 0);
    }

    @Test
    public void aTapOpensTheReportsDetailAndBackReturnsToTheList() {
        MainActivity main = signIn("budi", "123456");
        shadowOf(main).clickMenuItem(R.id.menu_report);
        pick(main, LocalDate.now().minusDays(3));
        // The two taps differ only in tap's third argument, and both must reach ReportDetail.
        tap(reports(main, 1), 0, true);
        assertTrue(screen(main) instanceof ReportDetail);
        // Waiting on the serial field makes sure the detail has loaded before the other fields are
        // read.
        waitFor(() -> text(main, R.id.TXT_D_REPORT_DEVICE_SN).equals("SN-112233"));
        assertEquals("JOB-091 | Toko Maju Jaya | PT Maju Jaya | Jl. Merdeka 10, Bandung | - | EDC Verifone | 1 | Instalasi", String.join(" | ",
                text(main, R.id.TXT_D_REPORT_JOBID), text(main, R.id.TXT_D_REPORT_MERCHANT), text(main, R.id.TXT_D_REPORT_MERCHANT_COMPANY),
                text(main, R.id.TXT_D_REPORT_MERCHANT_ADDRESS),
                text(main, R.id.TXT_D_REPORT_GANGGUAN), text(main, R.id.TXT_D_REPORT_DEVICE), text(main, R.id.TXT_D_REPORT_DEVICE_JUMLAH_SAM),
                text(main, R.id.TXT_D_REPORT_TINDAKAN)));

        back(main);
        assertTrue(screen(main) instanceof MainReport);
        tap(reports(main, 1), 0, false);
        assertTrue(screen(main) instanceof ReportDetail);
        // the activity's back, when the detail's own key listener misses it, brings the same list back
        main.onBackPressed();
        // After the activity's back, row 0 is Warung Sederhana, today's report, not the Toko Maju
        // Jaya report of the picked day.
        assertEquals("Warung Sederhana | Jl. Asia Afrika 5, Bandung | ", JobsTest.row(reports(main, 1), 0));
    }

    @Test
    public void aDetailTheServerRefusesShowsGagal() {
        MainActivity main = signIn("budi", "123456");
        ReportDetail detail = new ReportDetail();
        Bundle args = new Bundle();
        args.putString("JobID", "JOB-101");
        detail.setArguments(args);
        // The fragment is built directly with a JobID argument and swapped into content_main. The
        // server refuses the detail for JOB-101, which gives the Gagal notice.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, detail).commit();
        assertEquals("Gagal: Terjadi kesalahan dalam memuat data.", awaitNotice());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rowsShowLatenessAndStatus() {
        // Only the first, sixth and last constructor arguments differ between rows, so the icon
        // and the strip colour follow from those values. For example, the last values t, x and f
        // map to the cancel, warning and checked icons.
        RecyclerView.Adapter adapter = new Report_Adapter(Arrays.asList(
                new Report("A", "", "", "", "", "01", "t"), new Report("B", "", "", "", "", "02", "x"), new Report("C", "", "", "", "", "03", "f")));
        int[] icons = {R.drawable.cancel, R.drawable.warning, R.drawable.checked};
        int[] colours = {R.color.Warning, R.color.Warning, R.color.Success};
        // A bare FrameLayout gives onCreateViewHolder a parent with the application context, so
        // rows inflate without an activity.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            ImageView icon = row.itemView.findViewById(R.id.IMAGE_STATUS_JOB);
            // getCreatedFromResId tells which drawable resource the icon was set from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            View late = row.itemView.findViewById(R.id.isLate);
            assertEquals(parent.getContext().getColor(colours[i]), ((ColorDrawable) late.getBackground()).getColor());
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void merchantRowsShowCompanyCodeNameAndAddress() {
        // The four constructor values must appear in the company, code, name and address views in
        // that order.
        RecyclerView.Adapter adapter = new Merchant_Adapter(Collections.singletonList(new Merchant_List("PT Sehat", "M003", "Apotek Sehat", "Jl. Dago 77")));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("PT Sehat M003 Apotek Sehat Jl. Dago 77", String.join(" ", text(row.itemView, R.id.company_merchant),
                text(row.itemView, R.id.code_merchant), text(row.itemView, R.id.name_mercahnt), text(row.itemView, R.id.address_merchant)));
    }
}
