/*
 * Lists RegionBean names as item_station_region rows and reports which one was tapped. update
 * swaps in a new list and redraws every row. Because binding and clicks both read the current list
 * field, positions always refer to the newest list. getItemCount treats a null list as empty, so
 * the adapter can be attached before data arrives.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.RegionBean;

import java.util.List;

public class SelectRegionAdapter extends RecyclerView.Adapter<SelectRegionAdapter.ViewHolder> {

    private List<RegionBean> list;
    private OnItemClickListener mOnItemClickListener;

    public SelectRegionAdapter(List<RegionBean> list) {
        this.list = list;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so RecyclerView rebinds every
     * visible row from the new list. Passing null empties the view.
     */
    public void update(List<RegionBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_region, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RegionBean bean = list.get(position);
        holder.title.setText(bean.getName());
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // For example, a null list gives 0 rows, and a list of 5 regions gives 5.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View v) {
            // No null check here, so a listener must be set before any row is tapped. The bean is
            // looked up in the current list by the adapter position.
            mOnItemClickListener.onItemSelected(getAdapterPosition(), list.get(getAdapterPosition()));
        }
    }

    public interface OnItemClickListener {
        void onItemSelected(int position, RegionBean regionBean);
    }
}
