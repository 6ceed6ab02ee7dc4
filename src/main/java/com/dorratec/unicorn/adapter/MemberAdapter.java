/*
 * Lists member beans in a RecyclerView, each row showing a name, time, purchase count, headcount
 * and avatar. Taps are handed to an optional listener together with the tapped bean.
 */
package com.dorratec.unicorn.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.MemberBean;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
    private List<MemberBean> list;
    private OnItemClickListener mOnItemClickListener;

    public MemberAdapter(List<MemberBean> list) {
        this.list = list;
    }

    @Override
    public MemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        MemberBean bean = list.get(position);
        // The nick is preferred; a null or empty nick falls back to the title.
        if(TextUtils.isEmpty(bean.getNick())){
            viewHolder.title.setText(bean.getTitle());
        }else {
            viewHolder.title.setText(bean.getNick());
        }

        viewHolder.time.setText(bean.getTime());
        // %s prints any value type through its string form, so a count of 3 becomes "购：3".
        viewHolder.num.setText(String.format("购：%s",bean.getNum()));
        viewHolder.childNum.setText(String.format("人数：%s",bean.getChildNum()));

        // A null or empty photo shows the default mipmap without a request; otherwise Glide loads
        // it tied to the row view, with the same mipmap as its error image.
        if (!TextUtils.isEmpty(bean.getPhoto())){
            GlideApp.with(viewHolder.itemView)
                    .load(bean.getPhoto())
                    .error(R.mipmap.ic_user_default)
                    .into(viewHolder.icon);
        }else {
            viewHolder.icon.setImageResource(R.mipmap.ic_user_default);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, time,num,childNum;

        ImageView icon;
        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            num = itemView.findViewById(R.id.tv_num);
            icon = itemView.findViewById(R.id.iv_icon);
            childNum = itemView.findViewById(R.id.tv_childNum);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; the bean is looked up at the row's current adapter
            // position when the tap happens.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(getAdapterPosition(),list.get(getAdapterPosition()));
        }
    }

    //自定义Item点击接口
    public interface OnItemClickListener {
        void onItemClick(int pos,MemberBean bean);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
