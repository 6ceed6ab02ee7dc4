/*
 * Feeds a RecyclerView with one ImageView per entry of a list of drawable resource ids, each
 * inflated from item_grade_icon with the activity's inflater.
 */
package com.dorratec.unicorn.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorratec.unicorn.R;

import java.util.ArrayList;

/**
 * A row of grade icons: one image per entry, each entry a drawable id.
 */
public class GradeIconAdapter extends RecyclerView.Adapter<GradeIconAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<Integer> list;

    public GradeIconAdapter(Activity activity, ArrayList<Integer> list) {
        this.mActivity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false takes its layout parameters while leaving the attaching to
        // the RecyclerView.
        View view = mActivity.getLayoutInflater().inflate(R.layout.item_grade_icon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each entry is a drawable resource id set directly on the icon.
        holder.icon.setImageResource(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
