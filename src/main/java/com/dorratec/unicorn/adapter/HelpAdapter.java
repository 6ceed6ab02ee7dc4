/*
 * Binds help entries to a RecyclerView, showing each entry's title in an item_help row and
 * reporting taps by position through a listener supplied with setOnItemClickListener.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.HelpBean;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;

    private List<HelpBean> list;
    public HelpAdapter(List<HelpBean> list) {
        this.list = list;
    }

    @Override
    public HelpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The constructor keeps the caller's list itself, so any later change to it needs a notify
        // call before rows reflect it.
        HelpBean bean = list.get(position);
        viewHolder.title.setText(bean.getTitle());

    }

    @Override
    public int getItemCount() {
            return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title ;
        private ViewHolder(View itemView) {
            super(itemView);
            // The holder listens to its own row, so each tap is turned into a position rather than
            // a bean.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View view) {
            // Expects setOnItemClickListener to have been given a listener before the first tap;
            // getAdapterPosition gives the row's position at tap time.
            mOnItemClickListener.onItemSelected(getAdapterPosition());
        }
    }

    //自定义Item点击接口
    public interface OnItemClickListener{
        void onItemSelected(int pos);
    }


    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
