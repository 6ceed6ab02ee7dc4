package com.dorratec.unicorn.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel that shows a list of texts around a selected one in the middle. Dragging turns the wheel
 * (it wraps round at both ends) and a tap on a row above or below the middle turns it to that row.
 * The selected text starts at index size/2 of the list given to setData, and every change is
 * reported through OnSelectListener.
 */
public class DatePickerView extends View {
    /**
     * Rows shown on each side of the selected one.
     */
    private static final int SIDE_ROWS = 2;

    private List<String> mData = new ArrayList<>();
    private int mSelected;
    private float mMoveLen;
    private float mLastY;
    private float mDownY;
    private int mItemHeight;
    private int mTouchSlop;
    private Paint mSelectedPaint;
    private Paint mPaint;
    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public DatePickerView(Context context) {
        super(context);
        init(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(20 * density);
        mSelectedPaint.setColor(Color.parseColor("#333333"));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(15 * density);
        mPaint.setColor(Color.parseColor("#999999"));
        mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List<String> data) {
        mData = data == null ? new ArrayList<String>() : data;
        mSelected = mData.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(mItemHeight * (SIDE_ROWS * 2 + 1), heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemHeight = h / (SIDE_ROWS * 2 + 1);
    }

    /**
     * Index of the row offset rows away from the selected one, wrapping round the list.
     */
    private int indexAt(int offset) {
        int size = mData.size();
        return ((mSelected + offset) % size + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f + mMoveLen;
        for (int offset = -SIDE_ROWS - 1; offset <= SIDE_ROWS + 1; offset++) {
            Paint paint = offset == 0 ? mSelectedPaint : mPaint;
            float y = centerY + offset * mItemHeight;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(mData.get(indexAt(offset)), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty() || mItemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down by more than half a row brings the row above into the middle.
                while (mMoveLen > mItemHeight / 2f) {
                    mSelected = indexAt(-1);
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2f) {
                    mSelected = indexAt(1);
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // A tap: rows above the middle have negative offsets.
                    int offset = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    mSelected = indexAt(offset);
                }
                mMoveLen = 0;
                invalidate();
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(mData.get(mSelected));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                break;
        }
        return true;
    }
}
