/*
 * Shows all fields of one report, chosen by the schedule id passed in the JobID argument.
 * onViewCreated finds the TextViews through the activity, installs a back-key handler that returns
 * to a new MainReport, reads id and token from the session, and then calls LoadDetailRport. That
 * method posts schedule_id with the credentials and copies the first element of the returned data
 * array into the views. Status "false" and unparsable JSON each show a notification, and network
 * errors go to Volleyhandler.
 */
package com.selnovik.netfix.modul.modul_Report;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetail extends Fragment {

    View myInflatedView;
    Notification notification;
    Volleyhandler volleyhandler;
    SessionManager sessionManager;
    String ID, TOKEN;
    /**
     * Replaced in onViewCreated by the BASE_URL resource plus get_report. It is the same endpoint
     * the list screen uses, here with an extra schedule_id parameter.
     */
    String API_REPORT 	= "get_report";

    TextView PELAKSANAAN_TANGGAL, TIPE_KUNJUNGAN;
    TextView INFO_GANGGUAN, INFO_DEVICE, INFO_DEVICE_SN, INFO_DEVICE_JUMLAH_SAM, INFO_DEVICE_KETERANGAN;
    TextView TEKNISI_TINDAKAN;
    TextView SCHEDULE_ID, MERCHANT, COMPANY, ADDRESS, PIC_NAME, PIC_ID;

    public ReportDetail(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        myInflatedView = inflater.inflate(R.layout.report_detail, container,false);
        return myInflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Configure Toolbar
        MainActivity.setTitleToolbar("Detail Report");

        API_REPORT              = getString(R.string.BASE_URL) + "get_report";

        // Control View UI
        SCHEDULE_ID = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_JOBID);
        MERCHANT    = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_MERCHANT);
        COMPANY     = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_MERCHANT_COMPANY);
        ADDRESS     = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_MERCHANT_ADDRESS);

        PELAKSANAAN_TANGGAL     = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_TANGGAL);
        TIPE_KUNJUNGAN          = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_TIPE_KUNJUNGAN);

        INFO_GANGGUAN               = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_GANGGUAN);
        INFO_DEVICE                 = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_DEVICE);
        INFO_DEVICE_SN              = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_DEVICE_SN);
        INFO_DEVICE_JUMLAH_SAM      = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_DEVICE_JUMLAH_SAM);
        INFO_DEVICE_KETERANGAN      = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_DEVICE_KETERANGAN);

        TEKNISI_TINDAKAN = (TextView) getActivity().findViewById(R.id.TXT_D_REPORT_TINDAKAN);

        // The root view must be focusable and focused, or back-key events never reach the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is handled, so one press triggers a single transaction.
                // Returning true consumes it, so the default back-stack pop does not also run. The
                // list is rebuilt as a new MainReport, not added to the back stack, and reloads
                // for today.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back button returns to the report list
                    MainActivity.PageOrder  = 0;

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.content_main, new MainReport());
                    ft.commit();

                    return true;
                }
                return false;
            }
        });

        // Session Manager
        sessionManager  = new SessionManager(getContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        ID      = user.get("id");
        TOKEN   = user.get("token");

        // Get Job ID
        String JobID = getArguments().getString("JobID");

        // Start Load Schedule Detail
        LoadDetailRport(JobID);
    }

    /**
     * The result fills the views only inside onResponse, so they keep their layout text until the
     * request completes. Each call creates its own RequestQueue.
     */
    public void LoadDetailRport(final String ScheduleCode){

        final ProgressDialog loading = ProgressDialog.show(getActivity(), "", "Tunggu sebentar...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_REPORT,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        String status = new JSONObject(response).getString("status");
                        if (status.equals("true")) {
                            loading.dismiss();

                            JSONObject jsonObject                   = new JSONObject(response);
                            JSONArray jsonArray                     = jsonObject.optJSONArray("data");

                            // Only the first element is read, on the assumption that the server
                            // returns the single requested schedule first. An empty array makes
                            // getJSONObject throw, and that exception is handled by the JSON error
                            // branch.
                            JSONObject DATA                         = jsonArray.getJSONObject(0);
                            String scheduleID                       = DATA.getString("c_schedule");
                            String merchant                         = DATA.getString("n_merchant");
                            String company                          = DATA.getString("n_company");
                            String companyAddress                           = DATA.getString("merchant_address");
                            String companyPIC                           = DATA.getString("n_company");
                            String pelaksanaan                      = DATA.getString("d_schedule");
                            String tipeKunjungan                    = DATA.getString("n_schedule_type");

                            String gangguan                         = DATA.getString("n_complain");
                            String device                           = DATA.getString("n_terminal");
                            String deviceSN                         = DATA.getString("c_sn");
                            String deviceJumlahSAM                  = DATA.getString("f_sam_count");
                            String keterangan                       = DATA.getString("n_desc");

                            String tindakan                         = DATA.getString("n_action_type");


                            String reportStatus                     = DATA.getString("status");
                            String isLate                           = DATA.getString("is_late");

                            // org.json's getString turns a JSON null into the text "null", and
                            // this replaces it with "-" for the complaint field only.
                            if (gangguan.equals("null")) gangguan = "-";

                            SCHEDULE_ID.setText(scheduleID);
                            MERCHANT.setText(merchant);
                            COMPANY.setText(company);
                            ADDRESS.setText(companyAddress);

                            // d_schedule is shown exactly as received, including any time part,
                            // unlike the list screen, which keeps only the date.
                            PELAKSANAAN_TANGGAL.setText(pelaksanaan);
                            TIPE_KUNJUNGAN.setText(tipeKunjungan);

                            INFO_GANGGUAN.setText(gangguan);
                            INFO_DEVICE.setText(device);
                            INFO_DEVICE_SN.setText(deviceSN);
                            INFO_DEVICE_JUMLAH_SAM.setText(deviceJumlahSAM);
                            INFO_DEVICE_KETERANGAN.setText(keterangan);

                            TEKNISI_TINDAKAN.setText(tindakan);


                        }
                        else if (status.equals("false")){
                            loading.dismiss();
                            new Notification().Show("Gagal", "Terjadi kesalahan dalam memuat data.", getActivity());
                        }
                    }  catch (JSONException e){
                        loading.dismiss();
                        new Notification().Show("Error", "Terjadi kesalahan.", getActivity());
                    }
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    // Network and HTTP failures close the progress dialog and are handed to
                    // Volleyhandler with the activity.
                    volleyhandler   = new Volleyhandler(error, getActivity());
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // schedule_id selects the single report, and id and token are the same credentials
                // the list request sends.
                Map<String,String> params = new HashMap<String, String>();
                params.put("schedule_id",   ScheduleCode);
                params.put("id",            ID);
                params.put("token",         TOKEN);

                return params;
            }
        };
        RequestQueue requestQueue   = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
}
