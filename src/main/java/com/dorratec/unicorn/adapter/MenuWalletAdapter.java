/*
 * Shows a list of MenuBean entries as rows with an icon and a name, each built from the item_menu
 * layout. RecyclerView takes the row count from getItemCount, inflates rows in onCreateViewHolder,
 * and onBindViewHolder hands the list, context and position to ViewHolder.setData, which fills the
 * row. A row click goes from the ViewHolder to the OnItemClickListener most recently passed to
 * setOnItemClickListener.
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

public class MenuWalletAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MenuWalletAdapter";
    private Context mContext;
    private ArrayList<MenuBean> walletList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Keeps a reference to the caller's list, not a copy, so every bind reads whatever that list
     * holds at the time.
     */
    public MenuWalletAdapter(Activity context, ArrayList<MenuBean> walletList) {
        mContext = context;
        this.walletList = walletList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity context from the constructor. attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(walletList, mContext, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (walletList != null) {
            return walletList.size();
        }
        return 0;
    }

    /**
     * Registers itself as the row's click handler, so clicks reach the adapter's listener only
     * once one has been set.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        public void setData(ArrayList<MenuBean> walletList, Context context, int position) {
            MenuBean bean = walletList.get(position);
            // Glide loads the bean's icon into this row's ImageView off the main thread, so a
            // recycled row gets the new bean's icon rather than keeping the old one.
            GlideApp.with(context).load(bean.getIcon()).into(icon);
            title.setText(bean.getName());
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
