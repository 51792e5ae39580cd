/*
 * Adapter that shows a list of Report objects in a RecyclerView, one main_list row each.
 * onCreateViewHolder inflates a row and its holder caches the views; onBindViewHolder then writes
 * the merchant name and address and picks a colour for the late flag and an icon for the status
 * code. The adapter shares the caller's list rather than copying it, so getItemCount and binding
 * always read its current contents.
 */
package com.selnovik.netfix.modul.modul_Report.function;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovik.netfix.R;

import java.util.List;

public class Report_Adapter extends RecyclerView.Adapter<Report_Adapter.report_holder> {

    private List<Report> reports;

    public Report_Adapter(List<Report> reports){
        this.reports=reports;

    }
    @Override
    public report_holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_list, viewGroup, false);
        return new report_holder(v);
    }

    @Override
    public void onBindViewHolder(report_holder holder, int i) {


        Report report=reports.get(i);
        holder.merchant.setText(report.getName_merchant());
        holder.address.setText(report.getAddress_merchant());

        // A null late flag would throw NullPointerException here, since switch on a String
        // dereferences it.
        switch (report.getIsLate()){
            case "f":
                holder.isLate.setBackgroundResource(R.color.Success);
                break;
            // Any value other than exactly "f", such as "t" or "F", shows the warning colour.
            default:
                holder.isLate.setBackgroundResource(R.color.Warning);
                break;
        }

        // Status values other than "01", "02" and "03" show no icon.
        switch(report.getStatus()){
            case "01":
                holder.ImgStatus.setImageResource(R.drawable.cancel);
                break;
            case "02":
                holder.ImgStatus.setImageResource(R.drawable.warning);
                break;
            case "03":
                holder.ImgStatus.setImageResource(R.drawable.checked);
                break;
            default:
                // Clearing the image matters because holders are reused, so otherwise a row with
                // an unknown status would keep the icon of the row bound before it.
                holder.ImgStatus.setImageDrawable(null);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * Looks up the row's child views once, so each bind only sets their content.
     */
    class report_holder extends RecyclerView.ViewHolder{

        TextView  id, time, merchant, address, isLate;
        ImageView ImgStatus;

        report_holder(View v){
            super(v);
            merchant = (TextView) v.findViewById(R.id.name_mercahnt);
            address = (TextView) v.findViewById(R.id.address);
            isLate = (TextView) v.findViewById(R.id.isLate);
            ImgStatus= (ImageView) v.findViewById(R.id.IMAGE_STATUS_JOB);

        }
    }
}
