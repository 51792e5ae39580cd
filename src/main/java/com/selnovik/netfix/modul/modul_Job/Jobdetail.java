/*
 * Displays the details of one scheduled job. It takes a job ID from the fragment arguments and
 * posts it with the session token to the detail endpoint. It then copies the fields of the JSON
 * reply into text views. The back key goes to the job list or the dashboard, chosen by the static
 * StateBack. The button passes the displayed values to MainRealisasi in a Bundle, after first
 * setting static navigation state on MainActivity and MainRealisasi.
 */
package com.selnovik.netfix.modul.modul_Job;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.MainActivity;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.function.Volleyhandler;
import com.selnovik.netfix.modul.modul_Dashboard.Dashboard;
import com.selnovik.netfix.modul.modul_Realisasi.MainRealisasi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Jobdetail extends Fragment {

    View myInflatedView;
    Volleyhandler volleyhandler;
    SessionManager sessionManager;
    Notification notification;

    String TangalEvent;
    String TOKEN;
    String MerchantID;

    /**
     * Static, so every instance shares one value and it outlives any single fragment. A value of 1
     * sends the back key to MainJobs, 2 sends it to Dashboard, and any other value leaves the key
     * unhandled.
     */
    public static int StateBack;
    String API_DETAIL_JOB = "get_schedule_detail";
    private SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());


    public TextView SCHEDULE_ID,
            MERCHANT,
            COMPANY,
            ADDRESS,
            MERCHANT_ID,
            PELAKSANAAN_TANGGAL,
            TIPE_KUNJUNGAN,
            INFO_GANGGUAN,
            INFO_DEVICE,
            INFO_DEVICE_TERMINAL,
            INFO_DEVICE_KETERANGAN,
            TEKNISI_TINDAKAN;

    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        myInflatedView = inflater.inflate(R.layout.job_detail, container, false);
        return myInflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.setTitleToolbar("Detail Tugas");
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        // This token is read once here and later sent as the "token" parameter of every detail
        // request.
        TOKEN = sessionManager.getUserDetails().get("token");

        // These lookups go through getActivity().findViewById, so they search the activity's whole
        // view hierarchy rather than only this fragment's view.
        SCHEDULE_ID = (TextView) getActivity().findViewById(R.id.TXT_JOB_ID);
        MERCHANT = (TextView) getActivity().findViewById(R.id.TXT_MERCHANT_NAME);
        COMPANY = (TextView) getActivity().findViewById(R.id.TXT_MERCHANT_COMPANY);
        ADDRESS = (TextView) getActivity().findViewById(R.id.TXT_MERCHANT_ADDRESS);
        MERCHANT_ID = (TextView) getActivity().findViewById(R.id.TXT_MERCHANT_ID);
        PELAKSANAAN_TANGGAL = (TextView) getActivity().findViewById(R.id.TXT_PELAKSANAAN_TANGGAL);
        TIPE_KUNJUNGAN = (TextView) getActivity().findViewById(R.id.TXT_TIPE_KUNJUNGAN);
        INFO_GANGGUAN = (TextView) getActivity().findViewById(R.id.TXT_INFO_GANGGUAN);
        INFO_DEVICE = (TextView) getActivity().findViewById(R.id.TXT_INFO_DEVICE);
        INFO_DEVICE_TERMINAL = (TextView) getActivity().findViewById(R.id.TXT_INFO_DEVICE_TERMINAL);
        INFO_DEVICE_KETERANGAN = (TextView) getActivity().findViewById(R.id.TXT_INFO_DEVICE_KETERANGAN);
        TEKNISI_TINDAKAN = (TextView) getActivity().findViewById(R.id.TXT_TEKNISI_TINDAKAN);

        button = (Button) getActivity().findViewById(R.id.BtnRealisasi);
        // getArguments() must be non-null and hold "JobID". The ID appears at once as a
        // placeholder and is overwritten by c_schedule when a successful reply arrives.
        final String JobID = getArguments().getString("JobID");
        SCHEDULE_ID.setText(JobID);
        Date EventDate = new Date();
        // Captures the time this view was created, formatted with the field pattern, which uses
        // the 12-hour "hh" field.
        TangalEvent = DATE.format(EventDate);
        LoadDetailJob(JobID);

        // The view must be focusable and focused, or its key listener never receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            @SuppressLint("CommitTransaction")
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press navigates once even though the listener
                // also sees the ACTION_DOWN event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (StateBack == 1) {
                        MainActivity.PageOrder = 0;
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        // The replace is not added to the back stack, so this detail screen cannot
                        // be returned to with the back key.
                        ft.replace(R.id.content_main, new MainJobs());
                        ft.commit();
                        return true;
                    }
                    else  if (StateBack == 2) {
                            MainActivity.PageOrder = 0;
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                            ft.replace(R.id.content_main, new Dashboard());
                            ft.commit();
                            return true;
                    }
                }
                // Returning false lets the activity apply its default back handling when StateBack
                // is neither 1 nor 2.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.PageOrder = 2;
                // Setting MainRealisasi's static StateBack to 2 tells that screen where its own
                // back key should lead.
                MainRealisasi.StateBack = 2;
                Bundle bundle = new Bundle();
                // Values are read from the text views. If the detail reply has not arrived yet,
                // only the job ID is real and the other fields hold whatever the layout shows.
                bundle.putString("JobID", SCHEDULE_ID.getText().toString());
                bundle.putString("Merchant", MERCHANT.getText().toString());
                bundle.putString("MerchantID", MERCHANT_ID.getText().toString());
                bundle.putString("Company", COMPANY.getText().toString());
                bundle.putString("Address", ADDRESS.getText().toString());
                bundle.putString("Device", INFO_DEVICE.getText().toString());

                Fragment fragment = new MainRealisasi();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left);
                // fragment.getTag() is still null before the commit, so the back stack entry has
                // no name. Back navigation then pops to this fragment.
                transaction.replace(R.id.content_main, fragment)
                        .addToBackStack(fragment.getTag());
                transaction.commit();
            }
        });
    }

    public void LoadDetailJob(final String ScheduleCode) {

        // The dialog cannot be cancelled by the user. It is dismissed on status "true", on status
        // "false", on a parse exception and on a network error, but not on any other status
        // string.
        final ProgressDialog loading = ProgressDialog.show(getContext(), "", "Tunggu sebentar...", false, false);
        // Membuat request baru
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.BASE_URL) + API_DETAIL_JOB,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String status = new JSONObject(response).getString("status");
                            if (status.equals("true")) {
                                loading.dismiss();
                                // "data" is read as a string and parsed again for each field.
                                // Every read happens before any setText, so a missing key throws
                                // into the catch block and leaves all views unchanged.
                                String DATA = new JSONObject(response).getString("data");
                                String scheduleID = new JSONObject(DATA).getString("c_schedule");
                                String merchant = new JSONObject(DATA).getString("n_merchant");
                                String company = new JSONObject(DATA).getString("n_company");
                                String address = new JSONObject(DATA).getString("merchant_address");
                                String merchantId = new JSONObject(DATA).getString("c_merchant");
                                String pelaksanaan = new JSONObject(DATA).getString("d_schedule");
                                String tipeKunjungan = new JSONObject(DATA).getString("n_schedule_type");
                                String gangguan = new JSONObject(DATA).getString("n_complain");
                                String device = new JSONObject(DATA).getString("n_terminal");
                                String idTerminal = new JSONObject(DATA).getString("c_terminal");
                                String keterangan = new JSONObject(DATA).getString("n_desc");
                                String tindakan = new JSONObject(DATA).getString("n_action_type");

                                // getString on a JSON null returns the text "null". Only the
                                // complaint field is replaced with "-"; other null fields show
                                // "null".
                                if (gangguan.equals("null")){
                                    gangguan = "-";
                                }

                                SCHEDULE_ID.setText(scheduleID);
                                MERCHANT.setText(merchant);
                                COMPANY.setText(company);
                                ADDRESS.setText(address);
                                MERCHANT_ID.setText(merchantId);
                                // The merchant ID is hidden but keeps its text, and the button
                                // later forwards that text as "MerchantID".
                                MERCHANT_ID.setVisibility(View.GONE);
                                PELAKSANAAN_TANGGAL.setText(pelaksanaan);
                                TIPE_KUNJUNGAN.setText(tipeKunjungan);
                                INFO_GANGGUAN.setText(gangguan);
                                INFO_DEVICE.setText(device);
                                INFO_DEVICE_TERMINAL.setText(idTerminal);
                                INFO_DEVICE_KETERANGAN.setText(keterangan);
                                TEKNISI_TINDAKAN.setText(tindakan);

                            } else if (status.equals("false")) {
                                loading.dismiss();
                            }
                        } catch (Exception ex) {
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // The Volley error and the activity are passed to Volleyhandler; that call
                        // is the only reaction to a failed request here.
                        volleyhandler = new Volleyhandler(error, getActivity());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("schedule_id", ScheduleCode);
                params.put("token", TOKEN);
                return params;
            }
        };
        // Menambahkan request ke request queue
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Returns true when the job time is at or before the event time. For example, a job at
     * 09:30:00 and an event at 10:00:00 on the same day give true, and equal times also give true.
     * Both strings must match the 24-hour "HH" pattern, or parse throws ParseException to the
     * caller.
     */
    public boolean get_AVAILABLE_JOB(String EventDate, String JobDate) throws ParseException {
        SimpleDateFormat dateFormatJob = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dateFormatEvent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = dateFormatEvent.parse(EventDate);
        Date JobTime = dateFormatJob.parse(JobDate);
        long mNow = now.getTime();
        long mJobTime = JobTime.getTime();
        // The comparison is made on epoch milliseconds, so both strings are read in the default
        // time zone before they are compared.
        if (mJobTime <= mNow) {
            return true;
        } else {
            return false;
        }
    }
}
