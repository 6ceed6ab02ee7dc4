/*
 * Binds the caller's list of MessageBean to item_message rows, showing each bean's title and time.
 * The adapter stores the list reference it is given, so the caller changes that list and then
 * notifies the adapter. Each ViewHolder listens for taps on its whole row and passes them to the
 * one listener set through setOnItemClickListener.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.MessageBean;

import java.util.List;

/**
 * The message list: title and time of each message. A tap reports the row's view and position.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Held as given and read directly by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private List<MessageBean> list;

    public MessageAdapter(List<MessageBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the row's layout params, while attachToRoot false leaves attaching
        // to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        holder.time.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            // The holder is its own click listener, set once when the row is created and kept
            // while the row is rebound to other positions.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or a change is
            // pending; such taps are dropped rather than reported with a stale index.
            int position = getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(view, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Passing null removes the listener, after which taps do nothing.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
