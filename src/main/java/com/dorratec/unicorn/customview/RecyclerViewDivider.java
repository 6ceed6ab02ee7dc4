/*
 * Reserves a strip of mDividerHeight pixels beside each item in getItemOffsets and fills that same
 * strip in onDraw, so both methods must branch on the orientation in the same way. Any orientation
 * value other than LinearLayoutManager.VERTICAL takes the line-under-the-item path. The last item
 * gets a strip too, because neither method looks at the adapter position.
 */
package com.dorratec.unicorn.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines for a RecyclerView. HORIZONTAL (0) draws a line under every item, the usual case
 * for vertical lists and grids; VERTICAL draws a line to the right of every item.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * The thickness is in raw pixels, not dp, so the default line stays one physical pixel on
     * every screen density.
     */
    private static final int DEFAULT_HEIGHT = 1;
    private static final int DEFAULT_COLOR = 0xFFEEEEEE;

    /**
     * Only compared with LinearLayoutManager.VERTICAL; any other value, HORIZONTAL (0) included,
     * falls to the else branches.
     */
    private int mOrientation;
    private int mDividerHeight;
    private Paint mPaint;

    /**
     * A 1 px light grey divider.
     */
    public RecyclerViewDivider(Context context, int orientation) {
        this(context, orientation, DEFAULT_HEIGHT, DEFAULT_COLOR);
    }

    /**
     * dividerHeight is the line thickness in pixels.
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space goes on the right for VERTICAL and at the bottom otherwise, exactly where onDraw
        // paints, so changing one side means changing the other.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, mDividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    /**
     * onDraw paints before the children, so an item view that overlaps the strip covers the line;
     * only children currently attached are visited.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Margins are added so the line starts after the child's margin: with a bottom of 300
            // and bottomMargin 4, a 1 px line covers y 304 to 305.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + mDividerHeight, child.getBottom(), mPaint);
            } else {
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + mDividerHeight, mPaint);
            }
        }
    }
}
