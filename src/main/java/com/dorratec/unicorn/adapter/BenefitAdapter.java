/*
 * Shows image-only menu entries, one per MenuBean icon, in home_img_menu items and reports which
 * image was tapped. updateData swaps in a new list and redraws every item. While the list is null
 * the adapter reports zero items. Icons load through Glide using the Context given at
 * construction.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.MenuBean;

import java.util.List;

public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.ViewHolder> {
    private List<MenuBean> list;
    private OnItemSelectedListener mOnItemSelectedListener;
    private Context context;
    private int width;
    private static final String TAG = "BenefitAdapter";
    public BenefitAdapter(List<MenuBean> list, Context context, int width) {
        this.list = list;
        this.context = context;
        this.width = width;
    }

    /**
     * Replaces the list reference and redraws all items; passing null empties the view, since
     * getItemCount treats null as zero.
     */
    public void updateData(List<MenuBean> list){
        clear();
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * After clear, getItemCount returns 0, but nothing is notified here, so a caller using clear
     * on its own must notify the adapter.
     */
    public void clear(){
        list = null;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_img_menu, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind starts a Glide load of the icon URL into the image, and the same URL is
        // written to the debug log.
        GlideApp.with(context).load(list.get(position).getIcon()).into(holder.img);
        Log.d(TAG, "onBindViewHolder: "+list.get(position).getIcon());

    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView img;
        private ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            // Only the image, not the whole row, receives clicks.
            img.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position. The listener must be set before an image can be
            // tapped, because it is called without a check.
            mOnItemSelectedListener.onItemSelected(getAdapterPosition());
        }
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener mOnItemSelectedListener) {
        this.mOnItemSelectedListener = mOnItemSelectedListener;
    }
}
