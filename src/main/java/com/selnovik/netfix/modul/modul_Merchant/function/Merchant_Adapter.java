/*
 * RecyclerView adapter that shows Merchant_List items. onCreateViewHolder inflates the
 * merchant_list layout and caches its four TextViews in MyViewHolder, and onBindViewHolder copies
 * the item at the given position into them. The list passed to the constructor is kept as is, so
 * the row count and the row contents follow that list.
 */
package com.selnovik.netfix.modul.modul_Merchant.function;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovik.netfix.R;

import java.util.List;

public class Merchant_Adapter extends RecyclerView.Adapter<Merchant_Adapter.MyViewHolder>{
    private List<Merchant_List> merchant_lists;

    public Merchant_Adapter(List<Merchant_List> merchant_lists){
        this.merchant_lists = merchant_lists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and lies between 0 and getItemCount() - 1.
        Merchant_List merchant_list = merchant_lists.get(position);
        holder.company.setText(merchant_list.getCompany_merchant());
        holder.code.setText(merchant_list.getCode_merchant());
        holder.merchant.setText(merchant_list.getName_merchant());
        holder.address.setText(merchant_list.getAddress_merchant());
    }

    @Override
    public int getItemCount() {
        return merchant_lists.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView company,code,merchant,address;

        MyViewHolder(View view) {
            super(view);
            company = (TextView) view.findViewById(R.id.company_merchant);
            code = (TextView) view.findViewById(R.id.code_merchant);
            merchant = (TextView) view.findViewById(R.id.name_mercahnt);
            address = (TextView) view.findViewById(R.id.address_merchant);
        }
    }
}
