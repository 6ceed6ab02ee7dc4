/*
 * Turns a flat list of MonthlyIncomeBean entries into header rows and income rows, and each bean's
 * getItemType decides which kind it gets. getItemViewType reports that type, onCreateViewHolder
 * inflates item_time for headers (type 1) or item_monthly_income for entries (type 2), and
 * onBindViewHolder fills the title, plus the money text for entries. Clicks on entry rows report
 * the adapter position to the listener from setOnItemClickListener.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.MonthlyIncomeBean;

import java.util.List;

public class MonthlyIncomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must match the values MonthlyIncomeBean.getItemType returns, because getItemViewType
     * passes that value straight to RecyclerView.
     */
    public static final int ITEM_VIEW_TYPE_GROUP = 1;
    public static final int ITEM_VIEW_TYPE_CHILD = 2;
    /**
     * Read directly by getItemCount and each bind, so the list must not be null while the adapter
     * is attached.
     */
    private List<MonthlyIncomeBean> list;
    private OnItemClickListener mOnItemClickListener;

    public MonthlyIncomeAdapter(List<MonthlyIncomeBean> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a header bean of type 1 gets view type 1, and RecyclerView then passes 1 to
        // onCreateViewHolder.
        return list.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Picks the layout from viewType. A type other than 1 or 2 leaves the holder null.
        if (ITEM_VIEW_TYPE_GROUP == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
            viewHolder = new GroupViewHolder(view);
        } else if (ITEM_VIEW_TYPE_CHILD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_income, parent, false);
            viewHolder = new ChildViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers and entries share one index space, so position indexes the same list whatever
        // the row kind.
        MonthlyIncomeBean bean = list.get(position);
        // The branch follows the type the holder was created for, so each cast matches it.
        if (ITEM_VIEW_TYPE_GROUP == holder.getItemViewType()) {
            ((GroupViewHolder) holder).title.setText(bean.getTitle());
        } else if (ITEM_VIEW_TYPE_CHILD == holder.getItemViewType()) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            childViewHolder.title.setText(bean.getTitle());
            childViewHolder.money.setText(bean.getMoney());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Header rows register no click handler, so clicking a header reaches no listener.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        private GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Only entry rows forward clicks, and only once a listener has been set.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView money;

        /**
         * The click handler is attached in the constructor, so each entry row registers it once,
         * however often the holder is rebound.
         */
        private ChildViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            money = itemView.findViewById(R.id.tv_money);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
