/*
 * Feeds a RecyclerView with goods description rows from a list of GoodsDescBean, each row inflated
 * from item_goods_desc with an image view and a text view. onBindViewHolder shows the picture when
 * the bean has an image URL and the text when it has text, and hides each part that is empty.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.GoodsDescBean;

import java.util.List;

/**
 * The goods description: one row per GoodsDescBean, showing its picture, or its text when it has
 * no picture.
 */
public class GoodsDescAdapter extends RecyclerView.Adapter<GoodsDescAdapter.ViewHolder> {
    private Context mContext;
    private List<GoodsDescBean> list;

    public GoodsDescAdapter(Context context, List<GoodsDescBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_desc, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoodsDescBean bean = list.get(position);
        // A recycled row may still hold an earlier picture, so the image is cleared as well as
        // hidden.
        if (TextUtils.isEmpty(bean.getImageUrl())) {
            holder.image.setVisibility(View.GONE);
            holder.image.setImageDrawable(null);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(bean.getImageUrl()).into(holder.image);
        }
        holder.text.setText(bean.getTxt());
        // A bean with neither a URL nor text leaves both views hidden.
        holder.text.setVisibility(TextUtils.isEmpty(bean.getTxt()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            text = itemView.findViewById(R.id.tv_desc);
        }
    }
}
