/*
 * Shows the technician's scheduled jobs for the current month in a RecyclerView and opens one on
 * tap. When the view is created it reads id and token from SessionManager and wires the list to
 * the shared jobList. LoadListJob posts month, year, id and token to the schedule endpoint,
 * appends the response rows to jobList and notifies the adapter. OpenJob swaps in Jobdetail or
 * SurveyMain on the activity's back stack and sets MainActivity.PageOrder and Jobdetail.StateBack
 * so the back key returns here.
 */
package com.selnovik.netfix.modul.modul_Job;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.MainActivity;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.RecyclerTouchListener;
import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.function.Volleyhandler;
import com.selnovik.netfix.modul.mdoul_report_survey.SurveyMain;
import com.selnovik.netfix.modul.modul_Job.function.joblist;
import com.selnovik.netfix.modul.modul_Job.function.joblist_adapter;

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

/** The month's open jobs; a tap opens one the way Dashboard does, with the back key leading here. */
public class MainJobs extends Fragment {

    /**
     * Set in onViewCreated; getParams reads them when Volley builds the request body, which is
     * after they are set.
     */
    String ID, TOKEN;
    String API_JOB_LIST = "get_list_schedule";

    private joblist_adapter joblistAdapter;
    /**
     * Shared by reference with joblistAdapter, so every change here must be followed by a notify
     * for the list to redraw.
     */
    private List<joblist> jobList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the dashboard_main layout; its RecycleViewDashboard and BTN_DASHBOARD_REFRESH ids
        // are looked up below.
        return inflater.inflate(R.layout.dashboard_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.setTitleToolbar("Tugas");
        // Both values are null when no session is stored.
        HashMap<String, String> user = new SessionManager(getActivity().getApplicationContext()).getUserDetails();
        ID = user.get("id");
        TOKEN = user.get("token");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.RecycleViewDashboard);
        joblistAdapter = new joblist_adapter(jobList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(joblistAdapter);
        // A tap and a long press both open the job.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Indexes jobList directly, the same list the adapter shows, so positions line up.
                OpenJob(jobList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {
                OpenJob(jobList.get(position));
            }
        }));

        view.findViewById(R.id.BTN_DASHBOARD_REFRESH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadListJob();
            }
        });
        // Loads once when the view is created; each press of the refresh button loads again.
        LoadListJob();
    }

    void OpenJob(joblist job) {
        // 2 marks a screen opened from a menu screen, so MainActivity's back press pops it instead
        // of finishing.
        MainActivity.PageOrder = 2;
        // 1 tells Jobdetail it was opened from this list; JobsTest expects back from the detail to
        // land on MainJobs in that case.
        Jobdetail.StateBack = 1;

        Bundle args = new Bundle();
        args.putString("JobID", job.getId());
        // Schedule type "05" opens the survey screen, and every other type opens the job detail;
        // both receive the job id as JobID.
        Fragment fragment = job.getType_schedule().equals("05") ? new SurveyMain() : new Jobdetail();
        fragment.setArguments(args);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // The new fragment's tag is still null before commit, so the back stack entry has no name;
        // back pops it and restores this list.
        ft.replace(R.id.content_main, fragment).addToBackStack(fragment.getTag());
        ft.commit();
    }

    public void LoadListJob() {
        // Emptied before the request, so getItemCount is 0 from here on and stays 0 if the request
        // fails or the status is not "true".
        jobList.clear();
        // Captured once, so month and year come from the same instant even though getParams runs
        // later.
        final Calendar now = Calendar.getInstance(Locale.getDefault());

        // Not cancelable: only the response or error callback dismisses it.
        final ProgressDialog loading = ProgressDialog.show(getContext(), "", "Tunggu sebentar...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_JOB_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // status is compared as the string "true"; any other value leaves the list
                    // empty and shows no message.
                    if (jObj.getString("status").equals("true")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            // Splitting on single spaces puts the date at index 0 and the time at
                            // index 1, e.g. "<date> 09:00:00" gives time 09:00:00.
                            String[] d_schedule = row.getString("d_schedule").trim().split(" ");
                            // Every row gets the fixed string "Danger" as its last field.
                            jobList.add(new joblist(row.getString("c_schedule"), d_schedule[0].trim(), row.getString("c_schedule_type"),
                                    row.getString("n_merchant"), row.getString("merchant_address"), d_schedule[1].trim(), "Danger"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed row ends the loop; rows added before it stay, and the notify
                    // below still runs.
                    e.printStackTrace();
                }
                // Volley delivers responses on the main thread, so the adapter can be touched
                // here.
                joblistAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Shows a dialog naming the kind of failure; jobList stays empty.
                new Volleyhandler(error, getActivity());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Two-digit month and four-digit year of the captured time, e.g. March gives "03".
                params.put("month", new SimpleDateFormat("MM", Locale.getDefault()).format(now.getTime()));
                params.put("year", new SimpleDateFormat("yyyy", Locale.getDefault()).format(now.getTime()));
                params.put("id", ID);
                params.put("token", TOKEN);
                return params;
            }
        };
        // Each load builds a new request queue.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }
}
