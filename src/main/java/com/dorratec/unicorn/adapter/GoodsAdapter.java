/*
 * Binds CouponBean goods to product cards, filling each card by the bean's source platform and by
 * the page the adapter serves. One adapter-wide value from setItemViewType picks the layout for
 * all rows. actionType, fixed at construction, decides whether the coupon badge and estimated
 * commission appear. Each bind first resets the title font and the platform price, then sets
 * source name, price label, title icon and font per origin, colours the icon red, and finally
 * applies the coupon rules.
 */
package com.dorratec.unicorn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.customview.FontIconView;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.util.CornersTransform;

import java.util.List;

/**
 * 商品卡片的adaper
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {

    /**
     * Page kinds passed as actionType; they decide whether the coupon badge and the estimated
     * commission are shown.
     */
    public static final String ACTION_COUPON = "coupon"; //优惠券
    public static final String ACTION_POSTAGE = "postage"; //今日包邮
    public static final String ACTION_HISTORY = "history"; //购物历史

    /**
     * Layout choices for setItemViewType. Any value other than ITEM_VIEW_TYPE_ONE_LINE, including
     * the default 0, selects item_two_line_goods.
     */
    public static final int ITEM_VIEW_TYPE_ONE_LINE = 1;
    public static final int ITEM_VIEW_TYPE_TWO_LINE = 2;

    private int itemViewType;
    private List<CouponBean> list;
    private String actionType;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener; //声明自定义的接口

    /**
     * Holders already created keep the layout they were inflated with, so a change shows in full
     * only after the adapter is notified.
     */
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    /**
     * Leaves mContext null. Binding reads mContext for image loading, fonts and string resources,
     * and only the three-argument constructor sets it.
     */
    public GoodsAdapter(List<CouponBean> list, String actionType) {
        this.list = list;
        this.actionType = actionType;
    }

    // 带有Context的构造
    public GoodsAdapter(Context context, List<CouponBean> list, String actionType) {
        this.list = list;
        this.actionType = actionType;
        this.mContext = context;
    }

    /*判断在那个页面填充对应的布局文件*/
    @Override
    public int getItemViewType(int position) {
        // Every position reports the same adapter-wide type, so all rows share one layout.
        return itemViewType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Reads the field rather than viewType; both hold the same value because getItemViewType
        // returns the field.
        if (ITEM_VIEW_TYPE_ONE_LINE == itemViewType) {
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_line_goods,
                     parent,
                     false);
        } else { //两列
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_goods,
                     parent,
                     false);
        }
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final CouponBean bean = list.get(position);
        // Only the first character, the ￥ sign, is drawn at 70% size; a pre-price of 19.9 shows
        // ￥19.9 with a smaller ￥.
        SpannableString prePriceText = new SpannableString(String.format("￥%s", bean.getPrePrice()));
        prePriceText.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置字体大小
        holder.prePrice.setText(prePriceText);
        holder.monthlySales.setText(String.format("月销%s", bean.getSalesString()));
        holder.income.setText(String.format("预估赚¥%s", bean.getEstimateCommission()));
        // Loads the product picture into the icon with CornersTransform applied, using mContext
        // rather than the view's context.
        GlideApp.with(mContext).load(bean.getPictureUrl())
                .transform(new CornersTransform(mContext))
                .into(holder.icon);

        // The default font is set again on every bind, because the JD, Pdd and fallback branches
        // switch the font. Without this a recycled row would keep the other font. The platform
        // price is cleared for the same reason: the Pdd and fallback branches set none.
        holder.title.setTTFTaobao(mContext); //设置默认的字体
        // The origin checks below put the constant first, so a null origin fails them all and
        // takes the final branch.
        holder.price.setText("");
        //按来源设置 淘宝 天猫 京东 唯品会 拼多多
        if ("TaoBao".equals(bean.getOrigin())) { //淘宝
            holder.sourceName.setText("淘宝");
            // Taobao and Tmall show the price minus the coupon amount: a price of 59.0 with a 10.0
            // coupon gives 淘宝价：￥49.0.
            holder.price.setText(String.format("淘宝价：￥%s", bean.getPrice()-bean.getAmount()));
            holder.title.setText(mContext.getResources()
                    .getString(R.string.ic_taobao)+bean.getName());
        } else if ("Tmall".equals(bean.getOrigin())) { //天猫
            holder.sourceName.setText("天猫");
            holder.price.setText(String.format("天猫价：￥%s", bean.getPrice()-bean.getAmount()));
            holder.title.setText(mContext.getResources()
                    .getString(R.string.ic_tmall)+bean.getName());
        } else if ("JDCOM".equals(bean.getOrigin())) { //京东
            holder.sourceName.setText("京东");
            holder.title.setTTF(mContext);
            // JD and VIPCOM show the price unchanged, without subtracting the coupon amount.
            holder.price.setText(String.format("京东价：￥%s", bean.getPrice()));
            holder.title.setText(mContext.getResources().getString(R.string.ic_jdcom)+bean.getName());
        }else if ("VIPCOM".equals(bean.getOrigin())) { //唯品会
            holder.sourceName.setText("唯品会");
            holder.price.setText(String.format("唯品价：￥%s", bean.getPrice()));
            // VIPCOM reuses the ic_taobao glyph and keeps the default font set before the
            // branches.
            holder.title.setText(mContext.getResources()
                    .getString(R.string.ic_taobao)+bean.getName());
        } else if ("Pdd".equals(bean.getOrigin())) {
            holder.sourceName.setText("拼多多");
            holder.title.setTTF(mContext);
            holder.title.setText(mContext.getResources().getString(R.string.ic_pdd)+bean.getName());
        } else { //其他来源按拼多多显示
            holder.sourceName.setText("拼多多");
            holder.title.setTTF(mContext);
            holder.title.setText(mContext.getResources().getString(R.string.ic_pdd)+bean.getName());
        }
        // The title is read back after the branches so that its first character, the start of the
        // prepended platform icon string, can be coloured red.
        SpannableString titleText = new SpannableString(holder.title.getText());
        titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.title.setText(titleText);
        // A null or empty shop shows as an empty string, which also clears any text left by a
        // recycled row.
        String shop = "";
        if (!TextUtils.isEmpty(bean.getShop())) {
            shop = bean.getShop();
        }
        holder.shop.setText(shop);
        SpannableString couponText = new SpannableString(String.format("￥%s", (int) bean.getAmount()));
        couponText.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 设置字体大小
        // The coupon badge is considered only on coupon and history pages; every other actionType
        // hides it.
        if (ACTION_COUPON.equals(actionType) || ACTION_HISTORY.equals(actionType)) {
            // A type of 优惠 or a zero amount hides the badge. Otherwise the amount is cast to int,
            // so 5.9 shows as ￥5.
            if ("优惠".equals(bean.getType()) || bean.getAmount() == 0) { //不显示优惠券
                holder.llCoupon.setVisibility(View.GONE);
            } else {
                holder.llCoupon.setVisibility(View.VISIBLE);
                holder.couponMoney.setText(String.format("￥%s", (int) bean.getAmount()));
            }
            // History pages also hide the estimated commission line.
            if (ACTION_HISTORY.equals(actionType)) { //隐藏预估佣金
                holder.income.setVisibility(View.GONE);
            }
        } else { //其他页面不显示优惠券
            holder.llCoupon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the card's views once per inflated card. Binding uses them without checks, so
     * whichever layout was inflated must contain the ids that binding touches.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout llCoupon;
        FontIconView title;
        ImageView icon;
        TextView prePrice;
        TextView monthlySales;
        TextView couponMoney;
        TextView price;
        TextView sourceName;
        TextView shop;
        ImageView sourceIcon;
        TextView income;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            llCoupon = view.findViewById(R.id.ll_coupon);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            prePrice = view.findViewById(R.id.pre_price);
            monthlySales = view.findViewById(R.id.monthly_sales);
            couponMoney = view.findViewById(R.id.coupon_money);
            price = view.findViewById(R.id.tv_price);
            sourceName = view.findViewById(R.id.sourceName);
            shop = view.findViewById(R.id.tv_shop);
            sourceIcon = view.findViewById(R.id.sourceIcon);
            income = view.findViewById(R.id.tv_income);
        }

        @Override
        public void onClick(View v) {//设置点击事件
            // Taps are ignored while no listener is set. The position is read at tap time and may
            // be -1 during layout changes.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * 在这里，我们自定义一个自定义的点击事件监听器的接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 在RecyclerView的Adapter定义一个setOnItemClickListener方法，设置自定义监听器。
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener mOnItemClickListener) {
        // Replaces any earlier listener for every card, including cards already on screen, since
        // holders read the field at tap time.
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
