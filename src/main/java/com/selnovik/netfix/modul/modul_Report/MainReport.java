/*
 * Shows the reports whose schedule falls on one chosen day, and opens a detail page for a tapped
 * row. onViewCreated builds the endpoint URL, reads the user id and token from the session, starts
 * a load for today and then attaches an adapter over the shared reports list. Volley delivers
 * responses on the main thread, so the adapter is in place before any load result arrives.
 * LoadReportList posts only the credentials, so the server returns everything, and the date filter
 * is applied on the client. Picking a date in the dialog stores it in CALENDAR and reloads for
 * that day.
 */
package com.selnovik.netfix.modul.modul_Report;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.MainActivity;
import com.selnovik.netfix.R;
import android.support.v7.widget.DividerItemDecoration;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.RecyclerTouchListener;
import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.function.Volleyhandler;
import com.selnovik.netfix.modul.modul_Report.function.Report;
import com.selnovik.netfix.modul.modul_Report.function.Report_Adapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainReport extends Fragment {

    View myInflatedView;
    Notification notification;
    SessionManager sessionManager;
    Volleyhandler volleyhandler;
    String ID, TOKEN;

    // UI Report
    private Report_Adapter report_adapter;
    /**
     * The adapter wraps this same list instance, so clearing or filling it and then calling
     * notifyDataSetChanged is how the rows change.
     */
    private List<Report> reports = new ArrayList<>();
    private RecyclerView recyclerView;
    private EditText FILTER_TANGGAL;

    /**
     * Overwritten in onViewCreated with the BASE_URL resource prepended, so requests use the full
     * URL only after that runs.
     */
    String API_REPORT 	        = "get_report";

    /**
     * Holds the last picked day and seeds the date picker, so the dialog reopens on the previous
     * choice; it starts at the current time.
     */
    Calendar CALENDAR 			= Calendar.getInstance();
    /**
     * This yyyy-MM-dd string is the filter key, compared as text against the date part of each
     * row's d_schedule.
     */
    private SimpleDateFormat DATE   = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat MONTH  = new SimpleDateFormat("MM", Locale.getDefault());
    private SimpleDateFormat YEAR  	= new SimpleDateFormat("yyyy", Locale.getDefault());
    private SimpleDateFormat FULL_DATE    = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    /**
     * The picker's month is zero-based, like Calendar.MONTH, so it is stored without adjustment.
     * The list is emptied and redrawn before the reload so old rows disappear while the request is
     * pending.
     */
    DatePickerDialog.OnDateSetListener DATE_FILTER 	= new DatePickerDialog.OnDateSetListener(){
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            CALENDAR.set(Calendar.YEAR, year);
            CALENDAR.set(Calendar.MONTH,monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            reports.clear();
            report_adapter.notifyDataSetChanged();

            LoadReportList(DATE.format(CALENDAR.getTime()));

            // The filter field shows the day in the long dd MMMM yyyy form with a leading space,
            // while the request uses the short form.
            FILTER_TANGGAL.setText(" " + FULL_DATE.format(CALENDAR.getTime()));
        }
    };

    public MainReport(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        myInflatedView = inflater.inflate(R.layout.report_main, container,false);
        return myInflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Configured Toolbar
        MainActivity.setTitleToolbar("History Laporan");

        // Load URL Report
        API_REPORT  = getString(R.string.BASE_URL) + "get_report";

        // Control UI
        FILTER_TANGGAL  = (EditText) getActivity().findViewById(R.id.TXT_REPORT_FILTER_DATE);
        // Each click opens a new dialog on CALENDAR's stored day, and its result is handled by
        // DATE_FILTER.
        FILTER_TANGGAL.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                new DatePickerDialog(getActivity(), DATE_FILTER,
                    CALENDAR.get(Calendar.YEAR),
                    CALENDAR.get(Calendar.MONTH),
                    CALENDAR.get(Calendar.DATE)).show();
            }
        });

        // Session Manager
        sessionManager  = new SessionManager(getContext());
        // ID and TOKEN are read once here and later sent by getParams on every load.
        HashMap<String, String> user    = sessionManager.getUserDetails();
        ID                              = user.get("id");
        TOKEN                           = user.get("token");

        // Start Load Data
        LoadReportList(DATE.format(Calendar.getInstance(Locale.getDefault()).getTime()));
        // The initial filter text and the initial load both use the current day, which keeps the
        // field and the list in step until a date is picked.
        FILTER_TANGGAL.setText(" " 	+ FULL_DATE.format(Calendar.getInstance(Locale.getDefault()).getTime()));

        // Inisialisasi RecycleView Adapter
        recyclerView            = (RecyclerView) getActivity().findViewById(R.id.RecycleViewReport);
        // The adapter shares the reports list with LoadReportList and the touch handlers, which
        // index into it by position.
        report_adapter          = new Report_Adapter(reports);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(report_adapter);

        // A click and a long click both do the same thing. Each sets MainActivity.PageOrder to 2
        // and replaces content_main with a ReportDetail that receives the row's id as JobID.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext().getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Report report = reports.get(position);
                MainActivity.PageOrder  = 2;

                // OPEN FRAGMENT DETAIL REPORT
                Bundle arg = new Bundle();
                arg.putString("JobID", report.getId());

                Fragment fragment = new ReportDetail();
                fragment.setArguments(arg);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                // The new fragment has no tag before commit, so the back-stack entry has no name.
                // The replaced list can be restored with back.
                ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
                ft.commit();
            }

            @Override
            public void onLongClick(View view, int position) {
                Report report = reports.get(position);
                MainActivity.PageOrder  = 2;

                // OPEN FRAGMENT DETAIL REPORT
                Bundle arg = new Bundle();
                arg.putString("JobID", report.getId());

                Fragment fragment = new ReportDetail();
                fragment.setArguments(arg);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
                ft.commit();
            }
        }));
    }

    /**
     * Clears the list, shows a progress dialog that cannot be cancelled, and posts id and token.
     * The Date argument is not sent; it is compared only against each row's day. A new
     * RequestQueue is created on every call.
     */
    public void LoadReportList(final String Date){
        reports.clear();

       final ProgressDialog loading = ProgressDialog.show(getActivity(), null, "Tunggu sebentar...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    String status       = new JSONObject(response).getString("status");
                    if (status.equals("true")) {
                        // The progress dialog is closed on each handled outcome: status "true",
                        // status "false", a JSON parse error, and a network error.
                        loading.dismiss();

                        JSONObject jsonObject                   = new JSONObject(response);
                        JSONArray jsonArray                     = jsonObject.optJSONArray("data");

                        // Keep only the reports scheduled on the selected date
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject1              = jsonArray.getJSONObject(i);
                            String id_schedule                  = jsonObject1.getString("c_schedule");
                            String merchantID                   = jsonObject1.getString("c_merchant");
                            String merchant                     = jsonObject1.getString("n_merchant");
                            String merchantAddress              = jsonObject1.getString("merchant_address");
                            String reportStatus                 = jsonObject1.getString("status");
                            String isLate                       = jsonObject1.getString("is_late");
                            // d_schedule is trimmed, split on spaces, and its first token kept. A
                            // date-time value therefore becomes just its yyyy-MM-dd part, and a
                            // value with no space is compared whole.
                            String date                         = jsonObject1.getString("d_schedule").trim().split(" ")[0].trim();

                            // Exact string match. The server date must use the same yyyy-MM-dd
                            // layout as DATE, or no row is added.
                            if (Date.equals(date)) {
                                Report rl = new Report(id_schedule, date, merchantID, merchant, merchantAddress,
                                        reportStatus, isLate);
                                reports.add(rl);
                            }
                        }

                        // One refresh after the loop draws all matching rows at once. If none
                        // match, the list stays empty.
                        report_adapter.notifyDataSetChanged();
                    }
                    else if (status.equals("false")){
                        loading.dismiss();
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                    loading.dismiss();
                    new Notification().Show("Error", "Terjadi kesalahan", getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading.dismiss();
                // Network or HTTP failures are passed to Volleyhandler along with the activity.
                volleyhandler   = new Volleyhandler(volleyError, getActivity());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",     ID);
                params.put("token",  TOKEN);

                return params;
            }
        };

        RequestQueue requestQueue   = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
}
