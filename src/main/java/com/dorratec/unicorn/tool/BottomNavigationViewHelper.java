package com.dorratec.unicorn.tool;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Bottom navigation settings.
 */
public class BottomNavigationViewHelper {

    /**
     * Turns off the shifting mode: every item keeps its label and items do not slide when one is
     * selected.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
