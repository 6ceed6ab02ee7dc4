/*
 * Lists RegionBean entries as item_region rows, each with a name and an apply button whose state
 * follows the bean's isApply flag. onBindViewHolder enables and styles the button, or disables it
 * with another background. The row and its button share one click handler that tells them apart by
 * view id: the button calls onApply and the rest of the row calls onItemSelected, each with the
 * adapter position and the bean at it.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.RegionBean;

import java.util.List;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

    private List<RegionBean> list;
    private OnItemClickListener mOnItemClickListener;

    public RegionAdapter(List<RegionBean> list) {
        this.list = list;
    }

    @Override
    public RegionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RegionAdapter.ViewHolder holder, int position) {
        RegionBean bean = list.get(position);
        holder.title.setText(bean.getName());
        // Both branches set clickable, enabled and background, because a recycled row still
        // carries the previous bean's button state.
        if (bean.isApply()) {
            holder.btnApply.setClickable(true);
            holder.btnApply.setEnabled(true);
            // btn_selector_9 marks an applicable region and btn_selector_10 an unavailable one, so
            // the look follows isApply.
            holder.btnApply.setBackgroundResource(R.drawable.btn_selector_9);
        } else {
            holder.btnApply.setClickable(false);
            holder.btnApply.setEnabled(false);
            holder.btnApply.setBackgroundResource(R.drawable.btn_selector_10);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        Button btnApply;

        private ViewHolder(View itemView) {
            super(itemView);
            // The row and the button share this one handler, so onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            btnApply = itemView.findViewById(R.id.btn_apply);
            btnApply.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A disabled button takes no clicks, so onApply fires only for beans whose isApply is
            // true.
            if (v.getId() == R.id.btn_apply) {
                // Calls the listener without a null check, so setOnItemClickListener must be
                // called with a listener before rows can be clicked.
                mOnItemClickListener.onApply(getAdapterPosition(), list.get(getAdapterPosition()));
            } else {
                // A tap anywhere else on the row, title included, counts as selecting the region.
                mOnItemClickListener.onItemSelected(getAdapterPosition(), list.get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onApply(int position, RegionBean regionBean);

        void onItemSelected(int position, RegionBean regionBean);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
