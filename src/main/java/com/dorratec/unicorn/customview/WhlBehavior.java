/*
 * An AppBarLayout behavior that keeps the base stop-of-scroll handling from running right after a
 * fling. onNestedFling raises isFlinging, and onStopNestedScroll skips the base call while the
 * flag is up. The next non-touch pre-scroll lowers the flag again.
 */
package com.dorratec.unicorn.customview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义Behavior
 */

public class WhlBehavior extends AppBarLayout.Behavior {

    /**
     * Shared by the three overrides below; raised by a fling and cleared by the first non-touch
     * pre-scroll after it.
     */
    private boolean isFlinging = false;

    public WhlBehavior() {
        super();
    }

    /**
     * This constructor lets CoordinatorLayout build the behavior when it is named in a layout
     * attribute.
     */
    public WhlBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target,
                                   int type) {
        if (!isFlinging) {
            super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy,
                consumed, type);
        // Once a non-touch scroll arrives, the flag drops and later stops are handled by the base
        // class again.
        if(type == ViewCompat.TYPE_NON_TOUCH){
            isFlinging = false;
        }
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout,
                                 @NonNull AppBarLayout child, @NonNull View target,
                                 float velocityX, float velocityY,
                                 boolean consumed) {
        isFlinging = true;
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }



}
