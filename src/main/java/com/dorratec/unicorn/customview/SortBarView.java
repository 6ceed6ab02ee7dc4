/*
 * A sort bar with four tabs. The first is a default tab, and the sales, price and popularity tabs
 * each switch between descending and ascending. Every click goes into refresh, which sets the
 * selected state and arrow icon of every tab and then reports the choice through the listener.
 * curSortType and curDirect keep the active tab and its direction between clicks, so the next
 * click on the same tab reverses it. The default tab starts selected and has no direction of its
 * own.
 */
package com.dorratec.unicorn.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;

public class SortBarView extends RelativeLayout {

    /**
     * Default tab; unlike the other three, its own view is selected rather than a separate label.
     */
    private TextView sortSynthesize;
    /**
     * Clickable containers of the three directional tabs; each has a label and an arrow icon held
     * below.
     */
    private View sortSales;
    private View sortPrice;
    private View sortPopularity;

    private TextView lblSales;
    private TextView lblPrice;
    private TextView lblPopularity;

    private ImageView ivSales;
    private ImageView ivPrice;
    private ImageView ivPopularity;

    /**
     * Active tab, 1 to 4 as in refresh's sortType; starts at 1 to agree with the default tab
     * selected in init.
     */
    private int curSortType = 1;
    /**
     * 1 means descending and 2 ascending; sent to the listener as isDesc = (curDirect == 1).
     */
    private int curDirect = 1;

    private OnItemClickListener mOnItemClickListener;


    /**
     * One callback per tab in bar order; in this class onItem1Click is only ever called with true.
     */
    public interface OnItemClickListener{

         void onItem1Click(boolean isDesc);
         void onItem2Click(boolean isDesc);
         void onItem3Click(boolean isDesc);
         void onItem4Click(boolean isDesc);
    }


    /**
     * Every constructor ends in init, so the bar is built the same way from code or from a layout
     * file.
     */
    public SortBarView(Context context) {
        super(context);
        init(context);
    }


    public SortBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SortBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public SortBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        // Inflated with attachToRoot true, so rootView is this view and each child is looked up
        // inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_sort_bar,this,true);

        sortSynthesize = rootView.findViewById(R.id.sort_synthesize);
        sortSales = rootView.findViewById(R.id.sort_sales);
        lblSales = rootView.findViewById(R.id.lbl_sales);
        ivSales = rootView.findViewById(R.id.iv_sales);
        sortPrice = rootView.findViewById(R.id.sort_price);
        lblPrice = rootView.findViewById(R.id.lbl_price);
        ivPrice = rootView.findViewById(R.id.iv_price);
        sortPopularity = rootView.findViewById(R.id.sort_popularity);
        lblPopularity = rootView.findViewById(R.id.lbl_popularity);
        ivPopularity = rootView.findViewById(R.id.iv_popularity);

        // Matches curSortType's starting value of 1.
        sortSynthesize.setSelected(true);

        sortSynthesize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the default tab while it is already active does nothing. Otherwise
                // the listener is told first, and then refresh resets the other tabs.
                if(curSortType != 1){
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItem1Click(true);
                    }
                    refresh(1);
                }
            }
        });

        // These tabs always call refresh, even when already active, because a repeat click is what
        // flips their direction.
        sortSales.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(2);
            }
        });

        sortPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(3);
            }
        });

        sortPopularity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(4);
            }
        });
    }


    /**
     * Applies a click on tab sortType; values outside 1 to 4 change nothing. Tab 1 clears every
     * arrow and resets the direction without calling the listener. Tabs 2 to 4 select their label,
     * reset the other two arrows, set their own direction and call their listener method.
     */
    private void refresh(int sortType) {
        //默认排序
        if (sortType == 1) {
            curSortType = 1;
            curDirect = 1;
            sortSynthesize.setSelected(true);
            lblSales.setSelected(false);
            lblPrice.setSelected(false);
            lblPopularity.setSelected(false);
            ivSales.setImageResource(R.mipmap.ic_sort_default);
            ivPrice.setImageResource(R.mipmap.ic_sort_default);
            ivPopularity.setImageResource(R.mipmap.ic_sort_default);
            //销量排序
        } else if (sortType == 2) {
            sortSynthesize.setSelected(false);
            lblSales.setSelected(true);
            lblPrice.setSelected(false);
            lblPopularity.setSelected(false);
            ivPrice.setImageResource(R.mipmap.ic_sort_default);
            ivPopularity.setImageResource(R.mipmap.ic_sort_default);

            // Coming from another tab starts descending, and repeat clicks toggle. E.g. from the
            // default tab, the first click gives curDirect 1, the desc icon and
            // onItem2Click(true). The second gives 2, the asc icon and onItem2Click(false), and
            // the third goes back to desc.
            if (curSortType != 2) {
                curDirect = 1;
                ivSales.setImageResource(R.mipmap.ic_sort_desc);
            } else {
                if (curDirect == 1) {
                    curDirect = 2;
                    ivSales.setImageResource(R.mipmap.ic_sort_asc);
                } else {
                    curDirect = 1;
                    ivSales.setImageResource(R.mipmap.ic_sort_desc);
                }
            }
            // Updated only after the comparison above, which needs the previous tab.
            curSortType = 2;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItem2Click(curDirect == 1);
            }
            //价格排序
        } else if (sortType == 3) {
            sortSynthesize.setSelected(false);
            lblSales.setSelected(false);
            lblPrice.setSelected(true);
            lblPopularity.setSelected(false);
            ivSales.setImageResource(R.mipmap.ic_sort_default);
            ivPopularity.setImageResource(R.mipmap.ic_sort_default);

            // Same toggle as the sales tab, applied to price.
            if (curSortType != 3) {
                curDirect = 1;
                ivPrice.setImageResource(R.mipmap.ic_sort_desc);
            } else {
                if (curDirect == 1) {
                    curDirect = 2;
                    ivPrice.setImageResource(R.mipmap.ic_sort_asc);
                } else {
                    curDirect = 1;
                    ivPrice.setImageResource(R.mipmap.ic_sort_desc);
                }
            }
            curSortType = 3;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItem3Click(curDirect == 1);
            }
            //人气排序
        } else if (sortType == 4) {
            sortSynthesize.setSelected(false);
            lblSales.setSelected(false);
            lblPrice.setSelected(false);
            lblPopularity.setSelected(true);
            ivSales.setImageResource(R.mipmap.ic_sort_default);
            ivPrice.setImageResource(R.mipmap.ic_sort_default);

            // Same toggle as the sales tab, applied to popularity.
            if (curSortType != 4) {
                curDirect = 1;
                ivPopularity.setImageResource(R.mipmap.ic_sort_desc);
            } else {
                if (curDirect == 1) {
                    curDirect = 2;
                    ivPopularity.setImageResource(R.mipmap.ic_sort_asc);
                } else {
                    curDirect = 1;
                    ivPopularity.setImageResource(R.mipmap.ic_sort_desc);
                }
            }
            curSortType = 4;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItem4Click(curDirect == 1);
            }
        }
    }


    /**
     * Passing null clears the listener; clicks then still update the bar but report nothing.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }
}
