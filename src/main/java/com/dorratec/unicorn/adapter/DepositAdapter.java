/*
 * Lists DepositBean entries with type, amount and status name from item_deposit. A row tap is
 * forwarded to a listener as just the row's adapter position, which leaves the caller to look the
 * bean up in its own list.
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
import com.dorratec.unicorn.model.DepositBean;

import java.util.List;
import java.util.Locale;

public class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.ViewHolder> {
    /**
     * Shared with the caller, since the constructor keeps the reference; getItemCount and
     * onBindViewHolder read it directly.
     */
    private List<DepositBean> list;
    private OnItemClickListener mOnItemClickListener;

    public DepositAdapter(List<DepositBean> list) {
        this.list = list;
    }

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deposit, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DepositBean bean = list.get(position);
        holder.title.setText(bean.getType());
        // Shows the amount with two decimals after a yuan sign, so 100 becomes ￥100.00 and 0.5
        // becomes ￥0.50.
        holder.amount.setText(String.format(Locale.SIMPLIFIED_CHINESE,
                "￥%2.2f", bean.getAmount())); //金额的显示
        holder.status.setText(bean.getStatusName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView amount;
        TextView status;

        private ViewHolder (View view) {
            super(view);
            // Set once in the constructor, so recycled rows keep their click handling.
            view.setOnClickListener(this);
            title =  view.findViewById(R.id.tv_title);
            amount = view.findViewById(R.id.tv_amount);
            status = view.findViewById(R.id.tv_status);
        }

        @Override
        public void onClick(View v) {
            // The position is taken when the row is tapped, not when it is bound, so it stays
            // correct after the list shifts.
            mOnItemClickListener.onItemSelected(getAdapterPosition());
        }
    }

    /**
     * 在这里，我们自定义一个自定义的点击事件监听器的接口,可进行回调
     */
    public interface OnItemClickListener {
        void onItemSelected(int position); //点击事件
    }

    /**
     * 在RecyclerView的Adapter定义一个setOnItemClickListener方法，设置自定义监听器。
     */
    public void setOnItemClickListener(@Nullable DepositAdapter.OnItemClickListener mOnItemClickListener) {
        // Replaces any earlier listener; null clears it.
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
