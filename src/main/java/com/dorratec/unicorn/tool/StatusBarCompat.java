package com.dorratec.unicorn.tool;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorratec.unicorn.R;

/**
 * Status bar colouring for every screen.
 */
public class StatusBarCompat {

    /**
     * @param useThemeColor true: the bar takes the colorPrimaryDark of the activity's theme;
     *                      false: the bar is transparent and the content draws behind it
     */
    public static void setStatusBarColorByActivity(Activity activity, boolean useThemeColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (useThemeColor) {
            TypedValue value = new TypedValue();
            if (activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)) {
                window.setStatusBarColor(value.data);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
