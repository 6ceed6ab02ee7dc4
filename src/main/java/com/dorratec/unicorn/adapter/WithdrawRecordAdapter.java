/*
 * Binds WithdrawRecordBean entries to rows that show the amount, time and status, with the status
 * colour chosen by the record's type. A click listener can be stored through
 * setOnItemClickListener.
 */
package com.dorratec.unicorn.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.WithdrawRecordBean;

import java.util.List;
import java.util.Locale;

/**
 * 提现记录列表适配器
 */
public class WithdrawRecordAdapter extends RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder> {

    private List<WithdrawRecordBean> list;

    private OnItemClickListener mOnItemClickListener;
    public WithdrawRecordAdapter(List<WithdrawRecordBean> list) {
        this.list = list;
    }

    @Override
    public WithdrawRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_record, parent, false);
        return new WithdrawRecordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WithdrawRecordAdapter.ViewHolder holder, int position) {
        WithdrawRecordBean bean = list.get(position);
        // %2.2f always prints two decimals, and its width of 2 is only a minimum, so 1234.5 shows
        // as ￥1234.50. The Chinese locale keeps a dot as the decimal separator on any device.
        holder.amount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%2.2f", Double.valueOf(bean.getAmount())));
        holder.time.setText(bean.getTime());
        holder.status.setText(bean.getStatus());
        // Type 2 is grey and every other type is red. The colour is set in both branches so a
        // recycled row never keeps the last record's colour.
        if (bean.getType() == 2) {
            holder.status.setTextColor(Color.parseColor("#666666"));
        } else {
            holder.status.setTextColor(Color.parseColor("#fa2929"));
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because it is not checked here.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView amount, time, status;

        private ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.tv_amount);
            time = itemView.findViewById(R.id.tv_time);
            status = itemView.findViewById(R.id.tv_status);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Pass null to clear the stored listener.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
