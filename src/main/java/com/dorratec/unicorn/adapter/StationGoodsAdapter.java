/*
 * Binds a list of CouponBean items to card views that show a name, a price after a ¥ sign and an
 * image loaded with Glide. On each bind, setMarginState sets margins so the first and last cards
 * sit centred for a card MAX_HEIGHT dp wide, and middle cards get 8dp margins. Each ViewHolder
 * constructor adds its image to imageViews, and changeCardViewSize reads entries 0 to 2 of that
 * list to resize two neighbouring images as a scroll offset grows. update swaps in a new list and
 * redraws every row.
 */
package com.dorratec.unicorn.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.util.ParamaterUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class StationGoodsAdapter extends RecyclerView.Adapter<StationGoodsAdapter.ViewHolder> {

    private List<CouponBean> list;

    private Activity context;

    private static final int MAX_HEIGHT = 280;

    private static final int MIN_HEIGHT = 250;

    /**
     * Recomputed on each changeCardViewSize call from the screen width passed through
     * ParamaterUtils.LengthToDp, and used as the offset span of one card step.
     */
    private int pagerWidth;

    /**
     * Filled in ViewHolder creation order and never cleared or reordered, so index 0, 1 and 2 are
     * the first three holders created, not the cards at positions 0, 1 and 2.
     */
    private List<ImageView> imageViews;

    public StationGoodsAdapter(Activity context, List<CouponBean> list) {
        this.list = list;
        this.context = context;
        imageViews = new ArrayList<>();
    }

    /**
     * The new list replaces the reference and every row is rebound; null is allowed, because
     * getItemCount then reports 0.
     */
    public void update(List<CouponBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_station_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        CouponBean couponBean = list.get(position);
        holder.stationGoodsTitle.setText(couponBean.getName());
        holder.stationGoodsPrice.setText(String.format("¥%s", String.valueOf(couponBean.getPrice())));
        Glide.with(context).load(couponBean.getPictureUrl()).into(holder.stationGoodsImg);
        // Margins are set again on every bind because a recycled holder still carries the margins
        // of the position it showed before.
        setMarginState(holder, position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView stationGoodsImg;
        private TextView stationGoodsTitle;
        private TextView stationGoodsPrice;
        private CardView cardView;

        public ViewHolder(View view) {
            super(view);
            stationGoodsImg = view.findViewById(R.id.iv_station_goods);
            stationGoodsTitle = view.findViewById(R.id.tv_station_goods_title);
            stationGoodsPrice = view.findViewById(R.id.tv_station_goods_price);
            cardView = view.findViewById(R.id.cardView);
            // The holder is an inner class so that it can reach the adapter's imageViews list.
            imageViews.add(stationGoodsImg);
        }
    }

    /**
     * The position 0 test runs first, so a single-item list takes the first branch and gets only a
     * start margin. Example: screen width 1080 px with dpToWidth(280) returning 840 gives a start
     * margin of (1080 - 840) / 2 = 120.
     */
    private void setMarginState(ViewHolder holder, int position) {
        if (position == 0) {
            // getLayoutParams() is typed ViewGroup.LayoutParams, so this is the constructor that copies
            // only width and height, and any earlier margins on the card are dropped here.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.cardView.getLayoutParams());
            params.setMarginStart((ParamaterUtils.obtainScreenParamter(context).getWidth() - ParamaterUtils.dpToWidth(context, MAX_HEIGHT)) / 2);
            if (list.size() > 1) {
                // The 30dp gap after the first card is added only when another card follows it.
                params.setMarginEnd(ParamaterUtils.dpToWidth(context, 30));
            }
            holder.cardView.setLayoutParams(params);
        } else if (position == list.size() - 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.cardView.getLayoutParams());
            // The last card mirrors the first with an end margin, and its start margin stays zero
            // from the copied params.
            params.setMarginEnd((ParamaterUtils.obtainScreenParamter(context).getWidth() - ParamaterUtils.dpToWidth(context, MAX_HEIGHT)) / 2);
            holder.cardView.setLayoutParams(params);
        } else {
            // A middle card keeps the layout's 8dp margins, so a view that showed the first or last
            // card drops its centring margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.cardView.getLayoutParams());
            int margin = ParamaterUtils.dpToWidth(context, 8);
            params.setMargins(margin, margin, margin, margin);
            holder.cardView.setLayoutParams(params);
        }
    }

    /**
     * Heights stay at MAX_HEIGHT dp and only widths change. With offset up to pagerWidth, images 0
     * and 1 change; with offset up to twice pagerWidth, images 1 and 2 change. A larger offset, or
     * too few images for the branch, changes nothing.
     */
    public void changeCardViewSize(int offset) {
        //两张相邻卡片的宽度随偏移量在 250 与 280 之间缩放
        pagerWidth = ParamaterUtils.LengthToDp(context, ParamaterUtils.obtainScreenParamter(context).getWidth());
        if (offset <= pagerWidth && imageViews.size() >= 2) {

            ImageView outgoingImage = imageViews.get(0);
            ImageView incomingImage = imageViews.get(1);

            // Integer math maps the offset onto 0 to 30. Example: pagerWidth 360 and offset 180
            // give 180 * 30 / 360 = 15, so both images become 265 dp wide.
            int result = offset * 30 / pagerWidth;

            ParamaterUtils.setViewParams(outgoingImage, ParamaterUtils.dpToWidth(context, MAX_HEIGHT - result), ParamaterUtils.dpToWidth(context, MAX_HEIGHT));

            ParamaterUtils.setViewParams(incomingImage, ParamaterUtils.dpToWidth(context, MIN_HEIGHT + result), ParamaterUtils.dpToWidth(context, MAX_HEIGHT));

        } else if (offset <= pagerWidth * 2 && imageViews.size() >= 3) {

            ImageView outgoingImage = imageViews.get(1);
            ImageView incomingImage = imageViews.get(2);

            // The offset is first moved back by one pagerWidth, so this second step scales over
            // the same 0 to 30 range as the first.
            int result = (offset - pagerWidth) * 30 / pagerWidth;
            ParamaterUtils.setViewParams(outgoingImage, ParamaterUtils.dpToWidth(context, MAX_HEIGHT - result), ParamaterUtils.dpToWidth(context, MAX_HEIGHT));

            ParamaterUtils.setViewParams(incomingImage, ParamaterUtils.dpToWidth(context, MIN_HEIGHT + result), ParamaterUtils.dpToWidth(context, MAX_HEIGHT));

        }
    }

}
