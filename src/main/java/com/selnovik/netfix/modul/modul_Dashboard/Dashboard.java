/*
 * Fragment that lists the user's schedules for the current day and opens a detail screen for the
 * one tapped. LoadListJob clears jobList, posts the current month, year, user id and token to
 * get_list_schedule, and keeps only the entries whose date part equals the date string it was
 * given. The same jobList instance is owned here and handed to joblist_adapter, so refilling it
 * and calling notifyDataSetChanged is how rows appear. Tapping a row replaces the main content
 * with SurveyMain for schedules of type "05" and Jobdetail for all others. Before that it sets
 * static navigation state on MainActivity and Jobdetail.
 */
package com.selnovik.netfix.modul.modul_Dashboard;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.NetworkResponse;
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
import com.selnovik.netfix.modul.mdoul_report_survey.SurveyMain;
import com.selnovik.netfix.modul.modul_Job.Jobdetail;
import com.selnovik.netfix.modul.modul_Job.function.joblist;
import com.selnovik.netfix.modul.modul_Job.function.joblist_adapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Fragment implements View.OnClickListener {

    SessionManager sessionManager;
    Fragment fragment;
    /**
     * ID and TOKEN are read from the session in onViewCreated; MONTH and YEAR are recomputed from
     * the clock on every LoadListJob call.
     */
    String ID, TOKEN, MONTH, YEAR, NAME, EMAIL;
    Volleyhandler volleyhandler;
    Notification notification;
    ImageButton REFRESH;


    String API_JOB_LIST = "get_list_schedule";

    private joblist_adapter joblistAdapter;
    /**
     * Backing list shared with the adapter; it must be mutated in place rather than reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<joblist> jobList = new ArrayList<>();

    /**
     * Year gives four digits and Month two zero-padded digits, so the ninth month is sent as "09";
     * DATE yields the yyyy-MM-dd text that server dates are compared against.
     */
    private SimpleDateFormat Year = new SimpleDateFormat("yyyy", Locale.getDefault());
    private SimpleDateFormat Month = new SimpleDateFormat("MM", Locale.getDefault());
    private SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    View myInflatedView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myInflatedView = inflater.inflate(R.layout.dashboard_main, container, false);
        return myInflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        MainActivity.setTitleToolbar("NETFix");
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        ID = user.get("id");
        TOKEN = user.get("token");



        // Views are looked up through the host activity rather than through myInflatedView.
        RecyclerView recyclerView = (RecyclerView)getActivity().findViewById(R.id.RecycleViewDashboard);
        joblistAdapter = new joblist_adapter(jobList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(joblistAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view, int position) {

                // position indexes jobList directly, so the list order must match the adapter's
                // row order, which holds because both share the same list.
                joblist joblist = jobList.get(position);

                // Type "05" opens SurveyMain and every other type opens Jobdetail; both receive
                // the schedule id under the key "JobID".
                if (joblist.getType_schedule().equals("05")){
                    MainActivity.PageOrder = 2;
                    // A tap sets StateBack to 2 while a long press sets it to 1; PageOrder is 2 in
                    // both cases.
                    Jobdetail.StateBack = 2;

                    Bundle args = new Bundle();
                    args.putString("JobID",joblist.getId());
                    Fragment fragment = new SurveyMain();
                    fragment.setArguments(args);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
                    // replace plus addToBackStack lets the back button return to this dashboard.
                    ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
                    ft.commit();

                } else {
                    MainActivity.PageOrder = 2;
                    Jobdetail.StateBack = 2;

                    Bundle args = new Bundle();
                    args.putString("JobID",joblist.getId());
                    Fragment fragment = new Jobdetail();
                    fragment.setArguments(args);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
                    ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
                    ft.commit();

                }


            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLongClick(View view, int position) {
                joblist joblist = jobList.get(position);

                if (joblist.getType_schedule().equals("05")){
                    MainActivity.PageOrder = 2;
                    // Same navigation as a tap except that StateBack is set to 1.
                    Jobdetail.StateBack = 1;

                    Bundle args = new Bundle();
                    args.putString("JobID",joblist.getId());
                    Fragment fragment = new SurveyMain();
                    fragment.setArguments(args);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
                    ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
                    ft.commit();

                } else {
                    MainActivity.PageOrder = 2;
                    Jobdetail.StateBack = 1;

                    Bundle args = new Bundle();
                    args.putString("JobID",joblist.getId());
                    Fragment fragment = new Jobdetail();
                    fragment.setArguments(args);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
                    ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
                    ft.commit();
                }
            }
        }));

        REFRESH = (ImageButton)getActivity().findViewById(R.id.BTN_DASHBOARD_REFRESH);
        REFRESH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh reloads using the current date at the moment of the click, so pressing
                // it after midnight switches to the new day's schedules.
                LoadListJob(DATE.format(Calendar.getInstance(Locale.getDefault()).getTime()));
            }
        });

        // Initial load for today's date in the same yyyy-MM-dd form the filter expects.
        LoadListJob(DATE.format(Calendar.getInstance(Locale.getDefault()).getTime()));
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Date must be in yyyy-MM-dd form because it is compared as text with the date part of each
     * schedule; the server is asked for the whole current month, and the filtering to a single day
     * happens here.
     */
    public void LoadListJob(final String Date){
        // Clearing first means entries from an earlier load never mix with the new ones.
        jobList.clear();

        MONTH = Month.format(Calendar.getInstance(Locale.getDefault()).getTime()).trim();
        YEAR = Year.format(Calendar.getInstance(Locale.getDefault()).getTime()).trim();

        // Non-cancelable dialog; each path through the callbacks below dismisses it.
        final ProgressDialog loading = ProgressDialog.show(getContext(), "", "Tunggu sebentar...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_JOB_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String status = new JSONObject(response).getString("status");
                    if(status.equals("true")){
                        loading.dismiss();
                        // With status "true" the "data" array holds one object per schedule, and
                        // each must carry every key read below or getString throws and the rest of
                        // the array is skipped.
                        JSONArray jsonArray = new JSONObject(response).optJSONArray("data");

                        for(int i = 0; i< jsonArray.length(); i ++){

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            final String id_schedule = jsonObject1.getString("c_schedule");
                            final String type_schedule = jsonObject1.getString("c_schedule_type");
                            final String merchant = jsonObject1.getString("n_merchant");
                            final String address = jsonObject1.getString("merchant_address");

                            String[] d_schedule;
                            // d_schedule is split on single spaces: index 0 is taken as the date
                            // and index 1 as the time, so a value of the form "<day> <time>"
                            // becomes Date_ "<day>" and Time_ "<time>".
                            d_schedule = jsonObject1.getString("d_schedule").trim().split(" ");
                            final String Date_ = d_schedule[0].trim();
                            final String Time_ = d_schedule[1].trim();

                            // Exact text match: the day part must be zero-padded yyyy-MM-dd like
                            // the DATE output, or the row is left out.
                            if (Date.equals(Date_)){
                                joblist JL = new joblist(id_schedule, Date_,type_schedule,merchant,address,Time_,"Danger");
                                jobList.add(JL);
                            }

                        }

                        // Called once after the loop so the adapter redraws with the filtered
                        // list.
                        joblistAdapter.notifyDataSetChanged();

                    } else {
                        // A non-"true" status only closes the dialog, leaving the list empty after
                        // the clear above.
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                volleyhandler = new Volleyhandler(error, getActivity());
            }
        }){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // StringRequest's parsing reads the charset from the headers map, so a null map
                // would fail there; it is replaced with an empty one before parsing.
                if (response.headers == null)
                {
                    // cant just set a new empty map because the member is final.
                    response = new NetworkResponse(
                            response.statusCode,
                            response.data,
                            Collections.<String, String>emptyMap(), // this is the important line, set an empty but non-null map.
                            response.notModified,
                            response.networkTimeMs);
                }

                return super.parseNetworkResponse(response);
            }



            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // MONTH and YEAR are set at the top of LoadListJob before the request is queued,
                // so they are filled in by the time Volley builds the body.
                params.put("month", MONTH.trim());
                params.put("year", YEAR.trim());
                params.put("id",ID);
                params.put("token",TOKEN);
                return params;
            }

        };

        // Each load creates its own request queue bound to the host activity.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }



}
