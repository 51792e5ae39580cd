/*
 * Binds the shared list of jobs to rows of main_list, showing merchant name, address, and date and
 * time joined by a space. The list is read on every bind and count, and the adapter keeps no copy,
 * so its owner changes the list and then calls notifyDataSetChanged.
 */
package com.selnovik.netfix.modul.modul_Job.function;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovik.netfix.R;

import java.util.List;

public class joblist_adapter extends RecyclerView.Adapter<joblist_adapter.joblist_holder> {

    private List<joblist> jobList;

    /** The list is kept by reference; the adapter shows its changes once notified. */
    public joblist_adapter(List<joblist> jobList) {
        this.jobList = jobList;
    }

    @Override
    public joblist_holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_list, viewGroup, false);
        return new joblist_holder(v);
    }

    @Override
    public void onBindViewHolder(joblist_holder holder, int i) {
        joblist job = jobList.get(i);
        holder.merchant.setText(job.getName_merchant());
        holder.address.setText(job.getAddress_merchant());
        // e.g. a job with date part D and time 09:00:00 shows "D 09:00:00", the form JobsTest
        // checks.
        holder.time.setText(job.getDate() + " " + job.getTime_maintenance());
    }

    @Override
    public int getItemCount() {
        return jobList.size();
    }

    /**
     * Looks up the three TextViews once per row view, so binding only sets text.
     */
    class joblist_holder extends RecyclerView.ViewHolder {

        TextView merchant, address, time;

        joblist_holder(View v) {
            super(v);
            merchant = (TextView) v.findViewById(R.id.name_mercahnt);
            address = (TextView) v.findViewById(R.id.address);
            time = (TextView) v.findViewById(R.id.time);
        }
    }
}
