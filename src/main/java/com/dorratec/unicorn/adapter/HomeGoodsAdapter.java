/*
 * Renders coupon goods beans as cards in a RecyclerView, with one view type fixed at construction
 * for every row. onCreateViewHolder inflates the card and ViewHolder looks up its child views.
 * onBindViewHolder fills in the title, price, monthly sales and picture, then decides the coupon
 * label and maps the origin code to a source label. Taps go from the holder to the listener set
 * through setOnItemClickListener, carrying the clicked view and its adapter position.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.CouponBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class HomeGoodsAdapter extends RecyclerView.Adapter<HomeGoodsAdapter.ViewHolder> {
    private static final String TAG = "HomeGoodsAdapter";
    /**
     *  横滚
     */
    public static final int ITEM_VIEW_TYPE_HORIZONTAL = 1;
    /**
     *竖滚
     */
    public static final int ITEM_VIEW_TYPE_VERTICAL = 2;
    private List<CouponBean> list;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private int itemViewType;

    /**
     * This constructor leaves mContext unset, and binding passes mContext to Glide.with, so rows
     * that get bound need the context-taking constructor.
     */
    public HomeGoodsAdapter(List<CouponBean> list,int itemViewType) {
        this.list = list;
        this.itemViewType = itemViewType;
    }

    public HomeGoodsAdapter(Context context, List<CouponBean> list,int itemViewType) {
        this.mContext = context;
        this.list = list;
        this.itemViewType = itemViewType;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, taken from the field.
        return itemViewType;
    }
    @Override
    public HomeGoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout is picked from the itemViewType field, not the viewType argument, and both
        // constants inflate item_goods_horizontal; itemViewType needs to be one of the two
        // constants.
        if (ITEM_VIEW_TYPE_HORIZONTAL == itemViewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods_horizontal, parent, false);
        }else if (ITEM_VIEW_TYPE_VERTICAL == itemViewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods_horizontal, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CouponBean bean = list.get(position);
        viewHolder.title.setText(bean.getName());
        // The price is prefixed with the currency sign, so "19.9" becomes "￥19.9"; %s prints
        // whatever getPrePrice returns.
        viewHolder.prePrice.setText(String.format("￥%s",bean.getPrePrice()));
        viewHolder.monthlySales.setText(String.format("月销%s",bean.getSales()));
        Glide.with(mContext).load(bean.getPictureUrl()).into(viewHolder.icon);
        Log.d(TAG, "onBindViewHolder: 1");
        // Every branch sets visibility because holders are recycled. Horizontal rows always hide
        // the label, rows whose type equals the literal hide it too, and any other row shows the
        // amount truncated by the int cast, so 5.9 shows as "5元券".
        if (ITEM_VIEW_TYPE_HORIZONTAL == itemViewType){
            viewHolder.couponMoney.setVisibility(View.GONE);
        }else  if ("优惠".equals(bean.getType())) {
            viewHolder.couponMoney.setVisibility(View.GONE);
        }else {
            viewHolder.couponMoney.setVisibility(View.VISIBLE);
            viewHolder.couponMoney.setText(String.format("%s元券",(int) bean.getAmount()));
        }

        // The literal sits on the left of equals, so a null origin is handled. Any code not
        // listed, null included, gets the same label as "TaoBao".
        if ("TaoBao".equals(bean.getOrigin())){
            viewHolder.sourceName.setText("淘宝");
        }else if ("Tmall".equals(bean.getOrigin())){
            viewHolder.sourceName.setText("天猫");
        }else if ("JDCOM".equals(bean.getOrigin())){
            viewHolder.sourceName.setText("京东");
        }else if ("VIPCOM".equals(bean.getOrigin())){
            viewHolder.sourceName.setText("唯品会");
        }else {
            viewHolder.sourceName.setText("淘宝");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView price,sourceName,prePrice,monthlySales,couponMoney;
        ImageView icon;
        TextView title;


        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            prePrice = itemView.findViewById(R.id.pre_price);
            monthlySales = itemView.findViewById(R.id.monthly_sales);
            couponMoney = itemView.findViewById(R.id.coupon_money);
            sourceName = itemView.findViewById(R.id.sourceName);
        }

        @Override
        public void onClick(View view) {
            // Expects a listener to have been set before the first tap.
            mOnItemClickListener.onItemClick(view,getAdapterPosition());
        }
    }

    //自定义Item点击接口
    public interface OnItemClickListener{
        void onItemClick(View v,int pos);
    }


    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
