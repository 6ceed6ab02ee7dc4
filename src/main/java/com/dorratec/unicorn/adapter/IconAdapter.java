/*
 * Shows image URLs as selectable thumbnails and collects what the user picks. Each bind loads the
 * URL as a Bitmap through Glide into the holder's own target, which caches the result in bitmaps
 * by position and displays it. Tapping a row's checkbox toggles that position in
 * mSelectedPositions. The getSelected methods walk positions 0 to size-1 and return checked
 * entries in list order. Selection lives in the adapter rather than the views, so onBindViewHolder
 * reapplies it every time a holder is reused.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorratec.unicorn.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class IconAdapter extends RecyclerView.Adapter {
    private static final String TAG = "IconAdapter";
    private List<String> imgList;
    /**
     * Keyed by the adapter position when a load completes; a position has no entry until its
     * bitmap arrives.
     */
    private SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private boolean isCheck = false;
    private Context mContext;
    /**
     * SparseBooleanArray reports false for keys never put, so every position starts unchecked.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private boolean mIsSelectable = false;
    private ImgViewHolder imageViewHolder;

    public IconAdapter(Context context, List<String> imgList) {
        this.mContext = context;
        this.imgList = imgList;
        // imgList is dereferenced right away, so it has to be non-null.
        Log.d(TAG, "IconAdapter: "+this.imgList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_img, parent, false);
        return new ImgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        imageViewHolder = (ImgViewHolder) holder;
        // Both check views are set from stored state, overwriting whatever the recycled view
        // showed for its previous position.
        imageViewHolder.checkBox.setChecked(isItemChecked(position));
        imageViewHolder.iv_circle.setChecked(isItemChecked(position));
        imageViewHolder.setImageData(mContext,imgList,position);
    }

    public ArrayList<String> getSelectedItemImg(){
        ArrayList<String> tempImgList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            if (isItemChecked(i)) {
                tempImgList.add(imgList.get(i));
            }
        }
        return tempImgList;
    }

    /**
     * A checked position whose bitmap hasn't arrived adds null. For example, with positions 1 and
     * 3 checked and only 1 loaded, the result is [bitmap1, null], the same length as
     * getSelectedItemImg's list.
     */
    public ArrayList<Bitmap> getSelectedItemBitmap(){
        ArrayList<Bitmap> tempBitmapList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            if (isItemChecked(i)) {
                tempBitmapList.add(bitmaps.get(i));
            }
        }
        return tempBitmapList;
    }


    /**
     * put overwrites any earlier value, so toggling the same position twice restores it.
     */
    private void setItemChecked(int position, boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }

    private boolean isItemChecked(int position) {
        return mSelectedPositions.get(position);
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        CheckBox iv_circle;
        Context mContext;
        CheckBox checkBox;
        String imgurl;
        private Bitmap mGoodsBitmap;

        public ImgViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_circle = itemView.findViewById(R.id.iv_circle_icon);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
        /**
         * Each holder owns one target, shared by every image that holder is bound to.
         */
        private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                mGoodsBitmap = bitmap;
                // Uses the holder's position when the bitmap arrives, not the position that was
                // requested.
                bitmaps.put(getAdapterPosition(), mGoodsBitmap);
                iv_icon.setImageBitmap(mGoodsBitmap);
                Log.d(TAG, "onResourceReady: 111");

            }
        };

        private void setImageData(final Context context, List<String> imgUrls, final int position) {
            Glide.with(context).asBitmap().load(imgUrls.get(position)).into(simpleTarget);

            // Rebuilt on every bind so it captures the row's current position; a tap flips that
            // position's stored flag, for example from false to true at position 4.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isItemChecked(position)) {
                        setItemChecked(position, false);
                    } else {
                        setItemChecked(position, true);
                    }
                    // iv_circle is updated here after a tap, and on every bind.
                    iv_circle.setChecked(isItemChecked(position));
                }
            });

        }
    }


}
