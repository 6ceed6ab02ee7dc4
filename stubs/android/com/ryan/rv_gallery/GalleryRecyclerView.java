// Stand-in for the rv_gallery GalleryRecyclerView widget (com.ryan.rv_gallery, not served by any
// registry): a horizontal RecyclerView that settles on one card at a time, lets its neighbours
// peek in, shrinks the cards off centre, and can play through them.
package com.ryan.rv_gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A gallery of cards. Set it up with the init and set methods, then call {@link #setUp()}.
 */
public class GalleryRecyclerView extends RecyclerView {

    /** Animation type: cards shrink as they leave the centre. */
    private static final int ANIM_TYPE_SCALE = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    private int flingSpeed = Integer.MAX_VALUE;
    private float animFactor;
    private int animType = ANIM_TYPE_SCALE;
    private boolean autoPlay;
    private int intervalTime = 3000;
    private int position;
    private boolean isSetUp;
    private OnItemClickListener onItemClickListener;

    /** Moves one card on, and after the last card back to the first. */
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
            if (count > 1) {
                position = (position + 1) % count;
                smoothScrollToPosition(position);
                handler.postDelayed(this, intervalTime);
            }
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Caps the speed of a fling, in pixels a second. */
    public void initFlingSpeed(int speed) {
        flingSpeed = speed;
    }

    /**
     * Space between cards and how much of the neighbouring cards shows at each side, in dp.
     */
    public void initPageParams(int pageMargin, int sideVisibleWidth) {
        int side = dp(pageMargin + sideVisibleWidth);
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        setClipToPadding(false);
    }

    /** How much smaller a card is one card away from the centre (0.1 = 10%). */
    public void setAnimFactor(float factor) {
        animFactor = factor;
    }

    /** {@link #ANIM_TYPE_SCALE}; other types leave the cards as they are. */
    public void setAnimType(int type) {
        animType = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Time in milliseconds each card stays when playing. */
    public void intervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /** The card shown first. */
    public void initPosition(int position) {
        this.position = position;
    }

    /**
     * Applies the settings: snaps to single cards, shows the first card, wires taps and
     * animation, and starts playing if asked.
     */
    public void setUp() {
        if (!isSetUp) {
            isSetUp = true;
            snapHelper.attachToRecyclerView(this);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    animateCards();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == SCROLL_STATE_IDLE) {
                        View snapped = snapHelper.findSnapView(getLayoutManager());
                        if (snapped != null) {
                            position = getChildAdapterPosition(snapped);
                        }
                    }
                }
            });
            addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(final View view) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(v, getChildAdapterPosition(v));
                            }
                        }
                    });
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                animateCards();
            }
        });
        handler.removeCallbacks(playNext);
        if (autoPlay) {
            handler.postDelayed(playNext, intervalTime);
        }
    }

    /** The adapter position of the card the gallery has settled on. */
    public int getScrolledPosition() {
        return position;
    }

    /** Stops playing; called when the gallery's screen goes away. */
    public void release() {
        handler.removeCallbacks(playNext);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = Math.max(-flingSpeed, Math.min(flingSpeed, velocityX));
        velocityY = Math.max(-flingSpeed, Math.min(flingSpeed, velocityY));
        return super.fling(velocityX, velocityY);
    }

    private void animateCards() {
        if (animType != ANIM_TYPE_SCALE) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            if (card.getWidth() == 0) {
                continue;
            }
            float offset = Math.abs((card.getLeft() + card.getRight()) / 2f - center) / card.getWidth();
            float scale = 1 - animFactor * Math.min(1f, offset);
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Told which card was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
