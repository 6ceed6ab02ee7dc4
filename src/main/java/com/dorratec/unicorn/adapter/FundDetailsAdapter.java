/*
 * Displays fund details as a mixed list in which each FundDetailBean names its own row kind.
 * Header rows show a title from item_time; detail rows show title, amount, time and a per-entry
 * amount colour from item_fund_detail. RecyclerView passes the type from getItemViewType to
 * onCreateViewHolder, which picks the layout and holder class, and onBindViewHolder checks the
 * holder's type again before casting. Taps reach an optional listener along with the row's adapter
 * position.
 */
package com.dorratec.unicorn.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.FundDetailBean;

import java.util.List;
import java.util.Locale;

/**
 * 资金明细列表的adapter
 */
public class FundDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FundDetailBean> list;
    private OnItemClickListener mOnItemClickListener; //声明自定义的接口

    /**
     * FundDetailBean.getItemType must return one of these two values; onCreateViewHolder creates a
     * holder only for them.
     */
    public static final int ITEM_VIEW_TYPE_GROUP = 1;
    public static final int ITEM_VIEW_TYPE_CHILD = 2;

    public FundDetailsAdapter(List<FundDetailBean> list) {
        this.list = list;
    }

    /*返回当前位置的类型，onCreateViewHolder()和onBindViewHolder()据此选择布局
    */
    @Override
    public int getItemViewType(int position) {
        // The bean's own type drives the layout choice, so one list can mix header and detail
        // rows, for example types 1, 2, 2, 1, 2.
        return list.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (ITEM_VIEW_TYPE_GROUP == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent,
                    false);
            viewHolder = new GroupViewHolder(view);
        } else if (ITEM_VIEW_TYPE_CHILD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fund_detail,
                    parent,
                    false);
            viewHolder = new ChildViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FundDetailBean bean = list.get(position);
        // The holder's view type was fixed in onCreateViewHolder from the same bean value, so the
        // cast below matches the holder's class.
        if (ITEM_VIEW_TYPE_GROUP == holder.getItemViewType()) {
            ((GroupViewHolder)holder).title.setText(bean.getTitle());
        } else if (ITEM_VIEW_TYPE_CHILD == holder.getItemViewType()) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            childViewHolder.title.setText(bean.getTitle());
            // Shows the amount with two decimals and no currency sign, so -30.5 becomes -30.50.
            childViewHolder.money.
                    setText(String.format(Locale.SIMPLIFIED_CHINESE,
                            "%2.2f", bean.getMoney()));
            childViewHolder.time.setText(bean.getTime());
            // getMoneyColor must return a string that Color.parseColor accepts, such as #FF0000; a
            // value it cannot parse throws IllegalArgumentException during binding.
            childViewHolder.money.setTextColor(Color.parseColor(bean.getMoneyColor()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds only the title view of a header row inflated from item_time.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        private GroupViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tv_title);
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView money;
        TextView time;

        private ChildViewHolder(View view) {
            super(view);
            // Only money rows are clickable. Taps are ignored while no listener is set.
            view.setOnClickListener(this);
            title = view.findViewById(R.id.tv_title);
            money = view.findViewById(R.id.tv_money);
            time = view.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is read at tap time and indexes the list the adapter holds.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * 在这里，我们自定义一个自定义的点击事件监听器的接口
     * 回调方式来调用
     */
    public interface OnItemClickListener {
       void onItemClick(View view, int position);
    }


    /**
     * 在RecyclerView的Adapter定义一个setOnItemClickListener方法，设置自定义监听器。
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
