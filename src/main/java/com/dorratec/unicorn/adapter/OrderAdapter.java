/*
 * Shows OrderBean entries as item_order rows: title, prices, times, count, order number, status,
 * an origin icon and a picture. onBindViewHolder formats each field, hides the close time when it
 * is empty, picks the origin icon and its font from the bean's origin string, and loads the
 * picture through Glide. Only the status view listens for clicks, and it passes the position and
 * the bean to the listener's onGoTaobao. The stored context supplies resources and the Glide
 * request for every bind.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.customview.FontIconView;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.OrderBean;

import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private List<OrderBean> list;
    /**
     * Supplies the icon strings, the font switches and Glide requests, so it must outlive the
     * adapter's use.
     */
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public OrderAdapter(List<OrderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderAdapter.ViewHolder holder, int position) {
        OrderBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        // "%2.2f" prints two decimals with a minimum width of two, so 12.5 gives "￥12.50" and
        // 1234.5 gives "￥1234.50". The fixed locale keeps '.' as the decimal separator whatever
        // the device locale is.
        holder.price.setText(String.format(Locale.SIMPLIFIED_CHINESE, "￥%2.2f", bean.getTotalPrice()));
        holder.payAmount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "实付：￥%2.2f", bean.getPayAmount()));
        // Uses %s, so the order time appears as the bean's string form, with no date formatting
        // here.
        holder.time.setText(String.format("下单时间：%s", bean.getOrderTime()));
        // For example, a count of 3 shows as "x3".
        holder.num.setText(String.format("x%s", bean.getNum()));
        holder.orderNumber.setText(String.format("订单编号：%s", bean.getOrderNumber()));
        holder.status.setText(bean.getStatus());
        // TextUtils.isEmpty is true for null as well as "". Both branches set visibility because a
        // recycled row may still be hidden from an earlier bean.
        if (TextUtils.isEmpty(bean.getCloseTime())) {
            holder.closeTime.setVisibility(View.GONE);
        } else {
            holder.closeTime.setVisibility(View.VISIBLE);
            holder.closeTime.setText(String.format("结算时间：%s", bean.getCloseTime()));
        }
        // Resets the icon font and the status's clickability on every bind. JDCOM and unknown
        // origins then switch the font through setTTF and turn the status off, so these calls must
        // come first.
        holder.sourceIcon.setTTFTaobao(context);
        holder.status.setClickable(true);
        // Calling equals on the literal keeps a null origin from throwing. A null or unmatched
        // origin falls to the final branch.
        if ("TaoBao".equals(bean.getOrigin())) {
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_taobao));
        } else if ("JDCOM".equals(bean.getOrigin())) {
            holder.sourceIcon.setTTF(context);
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_jdcom));
            holder.status.setClickable(false);
        } else if ("VIPCOM".equals(bean.getOrigin())) {
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_taobao));
        } else if ("Tmall".equals(bean.getOrigin())) {
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_tmall));
        } else {
            holder.sourceIcon.setTTF(context);
            holder.sourceIcon.setText(context.getResources().getString(R.string.ic_pdd));
            holder.status.setClickable(false);
        }
        // Set after the branch, so every origin gets the same icon colour.
        holder.sourceIcon.setTextColor(Color.RED);
        // With no picture URL, the launcher icon fills the image, so a recycled row never keeps an
        // earlier order's picture.
        if (TextUtils.isEmpty(bean.getPictureUrl())) {
            GlideApp.with(context).load(R.mipmap.ic_launcher).into(holder.icon);
        } else {
            GlideApp.with(context).load(bean.getPictureUrl()).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView payAmount;
        ImageView icon;
        TextView price;
        TextView time;
        TextView num;
        TextView orderNumber;
        TextView status;
        TextView closeTime;
        TextView sourceName;
        /**
         * A FontIconView whose typeface the bind switches between two icon fonts before it sets
         * the glyph text.
         */
        FontIconView sourceIcon;

        private ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            price = itemView.findViewById(R.id.price);
            time = itemView.findViewById(R.id.time);
            num = itemView.findViewById(R.id.num);
            sourceIcon = itemView.findViewById(R.id.sourceIcon);
            sourceName = itemView.findViewById(R.id.sourceName);
            orderNumber = itemView.findViewById(R.id.tv_orderNumber);
            status = itemView.findViewById(R.id.tv_status);
            payAmount = itemView.findViewById(R.id.tv_payAmount);
            closeTime = itemView.findViewById(R.id.tv_close_time);
            // Only the status view gets the handler, so taps elsewhere on the row do nothing. Its
            // clickable flag is reset on each bind.
            status.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Checks the view id because this handler is registered only on the status view.
            if (R.id.tv_status == v.getId()) {
                // Ignored while no listener is set. The bean is looked up again by the current
                // adapter position.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onGoTaobao(getAdapterPosition(), list.get(getAdapterPosition()));
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onGoTaobao(int position, OrderBean orderBean);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
