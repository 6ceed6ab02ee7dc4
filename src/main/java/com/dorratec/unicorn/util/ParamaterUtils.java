package com.dorratec.unicorn.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Screen size and dp/px conversions for laying out views in code.
 */
public class ParamaterUtils {

    /**
     * @return the screen size in px
     */
    public static Size obtainScreenParamter(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * dp to px on the activity's screen.
     */
    public static int dpToWidth(Activity activity, int dp) {
        return dpToPx(dp, activity);
    }

    /**
     * px to dp on the activity's screen.
     */
    public static int LengthToDp(Activity activity, int px) {
        return Math.round(px / activity.getResources().getDisplayMetrics().density);
    }

    /**
     * dp to px.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets a view's width and height in px.
     */
    public static void setViewParams(ImageView view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
