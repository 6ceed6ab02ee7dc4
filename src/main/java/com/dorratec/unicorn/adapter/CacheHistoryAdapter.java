/*
 * Shows saved history strings newest first in view_history_title rows, each with its text and a
 * delete icon. The list is read back to front, so its last element appears as row 0. Taps on the
 * text and on the delete icon go to one listener with two callbacks, both given the row's display
 * position.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.util.StringUtils;

import java.util.List;

public class CacheHistoryAdapter extends RecyclerView.Adapter<CacheHistoryAdapter.ViewHolder>  {
    private List<String> list;
    private Context context;
    private CacheHistoryAdapter.OnItemSelectedListener mOnItemSelectedListener;

    public CacheHistoryAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws all rows; null empties the view because getItemCount
     * treats it as zero.
     */
    public void updateData(List<String> list){
        clear();
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Sends no notification, so clear on its own does not refresh the view.
     */
    public void clear(){
        list = null;
    }

    /**
     * Both callbacks receive display positions. Because rows are reversed, the matching list index
     * is size - 1 - position.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
        void onItemDelete(int position);
    }

    @Override
    public CacheHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_title, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull CacheHistoryAdapter.ViewHolder holder, int position) {
        // Reverses the order: with a list of a, b, c, position 0 shows c and position 2 shows a.
        // The text is passed through StringUtils.hideKeyword with 20.
        holder.historyInfo.setText(StringUtils.hideKeyword(list.get(list.size()-position-1),20));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView historyInfo;
        private ImageView delete;
        private ViewHolder(View itemView) {
            super(itemView);
            historyInfo = itemView.findViewById(R.id.history_info);
            delete = itemView.findViewById(R.id.iv_delete);
            // The text and the icon are separate click targets that share one handler; the row
            // itself is not clickable.
            historyInfo.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Chooses the callback by the clicked view's id. The listener must be set before
            // tapping, since it is called without a check.
            switch (v.getId()) {
                case R.id.history_info:
                    mOnItemSelectedListener.onItemSelected(getAdapterPosition());
                    break;
                case R.id.iv_delete:
                    mOnItemSelectedListener.onItemDelete(getAdapterPosition());
                    break;
            }

        }
    }

    public void setOnItemSelectedListener(CacheHistoryAdapter.OnItemSelectedListener mOnItemSelectedListener) {
        this.mOnItemSelectedListener = mOnItemSelectedListener;
    }
}
