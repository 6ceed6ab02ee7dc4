/*
 * Builds a fixed set of full-screen guide pages, one per drawable in imgs, once in the
 * constructor, and serves them to a ViewPager. The pager adds and removes these same view objects
 * as pages come and go, so no page is inflated again. The last page shows a button that hides the
 * bootView passed in and then calls the OnCloseListener.
 */
package com.dorratec.unicorn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.R;

import java.util.ArrayList;

public class BootPageAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<View> views;
    /**
     * Array order is page order, and the array length sets the page count, here 4.
     */
    private static int[] imgs = new int[]{
            R.mipmap.icon_boot_pager_1,
            R.mipmap.icon_boot_pager_2,
            R.mipmap.icon_boot_pager_3,
            R.mipmap.icon_boot_pager_4
    };
    private View bootView;
    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void close();
    }

    public BootPageAdapter(Context context, View bootView) {
        this.context = context;
        this.bootView = bootView;
        initData();
    }

    private void initData() {
        views = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            // Inflated with a null parent, because instantiateItem attaches each page to the pager
            // later.
            final View view = LayoutInflater.from(context).inflate(R.layout.view_boot_pager, null);
            view.setBackground(context.getResources().getDrawable(imgs[i]));
            views.add(view);
            // Only the last index gets the visible button; with four images that is index 3.
            if (i == imgs.length - 1) {
                TextView actionToMain = view.findViewById(R.id.action_to_main);
                actionToMain.setVisibility(View.VISIBLE);
                actionToMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the guide before notifying. The close listener must be set by
                        // then, since it is called without a check.
                        bootView.setVisibility(View.GONE);
                        onCloseListener.close();
                    }
                });
            }
        }
    }


    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // page key.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is only detached from the pager and stays in views, so instantiateItem can
        // attach it again.
        container.removeView(views.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }
}
