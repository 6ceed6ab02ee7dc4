/*
 * Shows each CommissionBean as a row of level and percentage from item_commissions, and reports a
 * tap on a whole row to a listener set by the caller, along with the row's adapter position. The
 * inner ViewHolder reads the adapter's listener field at tap time, so the listener can be set or
 * swapped after rows exist.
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
import com.dorratec.unicorn.model.CommissionBean;

import java.util.List;

public class CommissionsAdapter extends RecyclerView.Adapter<CommissionsAdapter.ViewHolder> {
    private List<CommissionBean> list;
    OnItemClickListener mOnItemClickListener; //自定义接口，里面的需要方法由调用者去实现

    public CommissionsAdapter(List<CommissionBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commissions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CommissionBean bean = list.get(position);
        holder.title.setText(bean.getLevel());
        holder.percentage.setText(bean.getPercentage());
    }

    @Override
    public int getItemCount() {
       return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView percentage;
        private ViewHolder(View view) {
            super(view);
            // The click handler is registered once per inflated view, so a recycled row keeps it
            // without any work in onBindViewHolder.
            view.setOnClickListener(this);
            title = view.findViewById(R.id.title);
            percentage = view.findViewById(R.id.percentage);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so it follows insertions and removals made
            // after the row was bound.
            mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /*
     * 在这里，我们自定义一个自定义的点击事件监听器的接口
     */
    public interface OnItemClickListener {
       void onItemClick(View view, int position);
    }

    /*
     * 在RecyclerView的Adapter定义一个setOnItemClickListener方法，设置自定义监听器。
     */
    public void setOnItemClickListener(@Nullable CommissionsAdapter.OnItemClickListener mOnItemClickListener) {
        // Stores the listener that row taps are forwarded to, replacing any earlier one.
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
