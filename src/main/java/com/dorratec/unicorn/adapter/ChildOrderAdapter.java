/*
 * Binds a list of ChildOrderBean records to rows inflated from item_child_order, one row per list
 * entry, and fills estimate, order time, close time, order number and status on each bind. The
 * constructor keeps the caller's list by reference, so changes to it show only after the owner
 * notifies the adapter.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.ChildOrderBean;
import com.dorratec.unicorn.model.OrderBean;
import com.dorratec.unicorn.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class ChildOrderAdapter extends RecyclerView.Adapter<ChildOrderAdapter.ViewHolder>  {
    private List<ChildOrderBean> list;
    private Context context;
    private OnItemClickListener mOnItemClickListener; //声明自定义的接口

    public ChildOrderAdapter(List<ChildOrderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ChildOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself. Passing
        // the parent still lets the layout's own params be applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_order, parent,
                false);
        return new ChildOrderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChildOrderAdapter.ViewHolder holder, final int position) {

        ChildOrderBean bean = list.get(position);
        // Formats the estimate with two decimals, so 12.5 becomes ￥12.50. The width of 2 is only a
        // minimum and pads nothing, because two decimals already give at least four characters.
        holder.estimate.
                setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%2.2f", bean.getEstimate()));
        holder.time.setText(bean.getOrderTime());
        holder.closeTime.setText(bean.getCloseTime());
        // The raw order number is not displayed; it goes through StringUtils.hideOrderNumber5
        // first.
        holder.orderNumber.setText(StringUtils.hideOrderNumber5(bean.getOrderNumber()));
        holder.status.setText(bean.getStatus());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the five text views once per inflated row, so rebinding a recycled row only has to
     * set text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView orderNumber;
        TextView status;
        TextView closeTime;
        TextView estimate;

        private ViewHolder(View view) {
            super(view);

            time = view.findViewById(R.id.time);
            orderNumber = view.findViewById(R.id.tv_orderNumber);
            status = view.findViewById(R.id.tv_status);
            closeTime = view.findViewById(R.id.tv_close_time);
            estimate = view.findViewById(R.id.tv_estimate);
        }
    }

    /**
     * 在这里，我们自定义一个自定义的点击事件监听器的接口
     * 回调方式来调用
     */
    public interface OnItemClickListener {
        void onGoTaobao( int position, OrderBean bean);
    }

    /**
     * 在RecyclerView的Adapter定义一个setOnItemClickListener方法，设置自定义监听器。
     */
    public void setOnItemClickListener(@Nullable ChildOrderAdapter.OnItemClickListener mOnItemClickListener) {
        // Passing null clears the stored listener.
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
