/*
 * Builds one item_menu row for each MenuBean in a list and tells the listener when a row is
 * clicked. onBindViewHolder logs the position, then passes it with the context and the list to
 * ViewHolder.setData. The listener can come from setOnItemClickListener or from the public field,
 * and either way the click handler reads the current value when the click happens.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.MenuBean;

import java.util.List;

public class MySelfAdapter extends RecyclerView.Adapter {

    /**
     * Used as the log tag for the debug line written on every bind.
     */
    private static final String TAG = "MySelfAdapter";
    private Context mContext;
    private List<MenuBean> mMenuBeanList;
    /**
     * Public, so outside code can reach this instance's listener.
     */
    public OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list by reference, so any change the caller makes is seen at the next
     * bind.
     */
    public MySelfAdapter(FragmentActivity context, List<MenuBean> menuBeanList) {
        mContext = context;
        mMenuBeanList = menuBeanList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor. attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Writes one debug line for each bind, so scrolling logs every row that is bound again.
        Log.d(TAG, "onBindViewHolder: " + position);
        viewHolder.setData(position, mContext, mMenuBeanList);
    }

    @Override
    public int getItemCount() {
        // One row for each menu entry. A null list gives none.
        if (mMenuBeanList != null) {
            return mMenuBeanList.size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivIcon;
        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            // The whole row is the click target, so a tap anywhere on it reports the row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are dropped.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        public void setData(int pos, Context context, List<MenuBean> menuBeanList) {

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Passing null stops click forwarding. Rows already on screen use the new value at their next
     * click, because onClick reads the field each time.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
