/*
 * Binds a list of menu beans to item_menu rows. Each holder's setData loads the bean's icon
 * through Glide and sets its name. A null list counts as zero rows, and taps reach the listener
 * only when one is set.
 */
package com.dorratec.unicorn.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.MenuBean;

import java.util.ArrayList;

/**
 * Menu icons and names for the order section. Taps go to this adapter's listener.
 */
public class MenuOrderAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<MenuBean> orderList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The Activity serves as the context both for inflating rows and for Glide requests.
     */
    public MenuOrderAdapter(Activity context, ArrayList<MenuBean> orderList) {
        this.mContext = context;
        this.orderList = orderList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder creates only this ViewHolder type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(orderList, mContext, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the RecyclerView stays empty instead of throwing.
        if (null == orderList) {
            return 0;
        }
        return orderList.size();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        public void setData(ArrayList<MenuBean> list, Context context, int position) {
            MenuBean bean = list.get(position);
            // The icon string loads with no placeholder or error image, so a failed load leaves
            // the view without the new image.
            GlideApp.with(context).load(bean.getIcon()).into(icon);
            title.setText(bean.getName());
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored; with one, it gets the row's position at the
            // moment of the tap.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    //自定义Item点击接口
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }
}
