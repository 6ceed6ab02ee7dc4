/*
 * Renders share posts as rows from item_share. Each row shows expandable text, estimated
 * commission, share count, an image grid and a platform icon, and taps on its share button go to a
 * listener. Binding is handed to the static ViewHolder's setData, which receives the context, list
 * and position as arguments because a static nested class cannot reach the adapter's instance
 * fields. For the same reason the share listener is kept in a static field.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.ExtensionActivity;
import com.dorratec.unicorn.model.ExtensionBean;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple integration of multi-image load and preview.
 * 适配器
 */

public class ExtensionAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ExtensionBean.DBean> list;
    /**
     * Static so that the static ViewHolder can reach it. The listener is therefore shared by every
     * ExtensionAdapter, and the latest setter call applies to all of them.
     */
    private static OnItemShareClickListener mOnItemClickListener;
    /**
     * Origin values compared against bean.getOrigin() to pick the platform icon.
     */
    private static String origin_taobao = "TaoBao";
    private static String origin_tmall = "Tmall";
    private static String origin_jdcom = "JDCOM";
    private static String origin_pdd = "Pdd";

    /**
     * The activity is kept as a plain Context, used for inflating rows and for the image grid
     * adapter.
     */
    public ExtensionAdapter(ExtensionActivity context, List<ExtensionBean.DBean> list) {
            this.mContext = context;
            this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        Log.d("ExtensionActivity", "onBindViewHolder: "+position);
        viewHolder.setData(mContext, list, position);
    }

    /**
     * A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
     */
    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }else {
            return 0;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView expandTextView;
        NineGridView nineGridView;
        ImageView ivIcon;
        CircleImageView circle_icon;
        Button btnShare;
        TextView tvNumber;
        TextView tvMoney;
        /**
         * 自定义的构造函数
         */
        public ViewHolder(View view) {
            super(view);
            circle_icon = view.findViewById(R.id.circle_icon);
            tvNumber =  view.findViewById(R.id.tv_number);
            tvMoney = view.findViewById(R.id.tv_money);
            expandTextView = itemView.findViewById(R.id.expand_text_view);
            nineGridView = itemView.findViewById(R.id.ninegridview);
            ivIcon = itemView.findViewById(R.id.iv_type_icon);
            btnShare = itemView.findViewById(R.id.btn_share);
        }

        public void setData(Context context, List<ExtensionBean.DBean> list, final int position) {
            final ExtensionBean.DBean bean = list.get(position);
            expandTextView.setText(bean.getContent()); //文字内容
            Log.d("预估佣金", "setData: "+bean.getCommission());
            tvMoney.setText("￥"+bean.getCommission()); //预估佣金
            // Concatenating with a string makes the share count text, so setText receives a
            // CharSequence rather than an int resource id.
            tvNumber.setText(""+bean.getShareamount()); //分享次数
            final String origin = bean.getOrigin();
            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            List<String> pictureUrls = bean.getPictureurl();
            // A null picture list leaves imageInfos empty, so the grid gets an adapter with no
            // images.
            if (pictureUrls != null) {
                for(String url : pictureUrls) { //图片内容
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(url);
                    // The same URL serves as both the thumbnail and the preview image.
                    info.setBigImageUrl(url);
                    imageInfos.add(info);
                }
            }
            // A new grid adapter is set on every bind, replacing the one left over from the row's
            // previous item.
            nineGridView.setAdapter(new NineGridViewClickAdapter(context, imageInfos));
            //显示平台图标
            if (origin.equals(origin_taobao)) {
                ivIcon.setImageResource(R.mipmap.goods_type_taobao);
            } else if (origin.equals(origin_jdcom)) {
                ivIcon.setImageResource(R.mipmap.goods_type_jd);
            } else if (origin.equals(origin_tmall)) {
                ivIcon.setImageResource(R.mipmap.goods_type_tmall);
            } else {
                // Pdd, and any origin other than TaoBao, JDCOM and Tmall, reaches this branch and
                // gets the Pdd icon.
                ivIcon.setImageResource(R.mipmap.goods_type_pdd);
            }
            //分享事件
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured when setData created this listener at bind time,
                    // not read at tap time. Each bind replaces the listener with a new one.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    /*
     * 在这里，我们自定义一个自定义的点击事件监听器的接口,可进行回调
     */
    public interface OnItemShareClickListener {
       void onItemClick(View view, int position);
    }

    /**
     * 在RecyclerView的Adapter定义一个setOnItemClickListener方法，设置自定义监听器。
     */
    public void setOnItemShareClickListener(@Nullable ExtensionAdapter.OnItemShareClickListener mOnItemClickListener) {
        // Writes the shared static field through the class name, so the call affects every adapter
        // instance.
        ExtensionAdapter.mOnItemClickListener = mOnItemClickListener;
    }
}
