/*
 * Shows a banner in its own WindowManager overlay near the top of the screen. It slides down into
 * view, slides up after three seconds, and can be swiped up or sideways or tapped. A tap slides it
 * away and hands the title, content, data and type of the last showCustomToast call to the
 * listener. showCustomToast, the exit animations and dismiss share the wrapper view, the window
 * manager and isSlideOut. isSlideOut stays true while an exit runs, so a second exit or a tap is
 * ignored until the view is removed.
 */
package com.dorratec.unicorn.customview.floatwindow.RomUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;

/**
 * 悬浮吐司
 */

public class WindowHeadToast implements View.OnTouchListener {

	private Context mContext;
	private LinearLayout linearLayout;
	private View headToastView;
	private WindowManager wm;
	/**
	 * Raw screen position of the last ACTION_DOWN, compared with each move to classify a swipe.
	 */
	private int downX;
	private int downY;
	private static final int ANIM_DISMISS_DURATION = 2000;
	private static final int ANIM_DURATION = 600;
	private static final int ANIM_DURATION_X = 300;
	/**
	 * A message code rather than a time; showCustomToast posts it to close the banner later.
	 */
	private static final int ANIM_CLOSE = 20;
	/**
	 * True from the start of an exit animation until it ends and the view is removed.
	 */
	private boolean isSlideOut = false;
	private String title, content;
	private Object data;
	private int type;
	/**
	 * Bound to the Looper of the thread that builds this object; that thread must have one for the
	 * delayed close to be delivered.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ANIM_CLOSE:
					if (!isSlideOut) {// 表示弹出来了。。。 关闭
						animDismissY();
					}
					break;
			}
		}
	};

	private OnFloatWindowClickListener listener;
	public interface OnFloatWindowClickListener{
		/** 点击事件的回调 */
		void onClick(String title, String content, Object data, int type);

	}


	public WindowHeadToast(Context context, OnFloatWindowClickListener listener) {
		this.listener = listener;
		this.mContext = context;
		isSlideOut = false;
	}

	/**
	 * Each call removes the view of an earlier call still on screen, then builds and adds a new
	 * one. An earlier pending ANIM_CLOSE still fires and dismisses the current view.
	 */
	public void showCustomToast(String title, String content, Object data, int type) {
		this.title = title;
		this.content = content;
		this.data = data;
		this.type = type;

		dismiss();
		initHeadToastView();
		setHeadToastViewAnim();

		// After 3000 ms the banner slides up unless an exit has already started.
		mHandler.sendEmptyMessageDelayed(ANIM_CLOSE, 3000);
	}

	private void setHeadToastViewAnim() {

		// Starts 700 px above its place and slides to 0 over ANIM_DURATION (600 ms).
		ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationY", new float[] { -700, 0 });
		animator.setDuration(ANIM_DURATION);
		animator.start();
	}


	// 向左或向右掷场
	private void animDismissX(final String direction) {
		// Does nothing when no banner is attached or an exit is already running.
		if (linearLayout != null && linearLayout.getParent() != null) {
			if (!isSlideOut) {// 表示弹出来了。。。 向左或向右飞出去
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				// The display width moves the banner fully off screen; it is negated for a left
				// swipe, e.g. 1080 becomes -1080.
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				if ("left".equals(direction)) {
					width = -width;
				}
				ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationX",
						new float[] { 0, width });
				animator.setDuration(ANIM_DURATION_X);
				animator.start();
				// Set right after start, so moves arriving during the 300 ms slide don't start
				// another exit.
				isSlideOut = true;

				animator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationCancel(Animator animation) {
						super.onAnimationCancel(animation);
					}

					// The view is removed only when the slide ends, and the flag is cleared so the
					// next banner can exit.
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						isSlideOut = false;
						dismiss();
					}

					public void onAnimationRepeat(Animator animation) {
						super.onAnimationRepeat(animation);
					}

					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
					}

					public void onAnimationPause(Animator animation) {
						super.onAnimationPause(animation);
					}

					public void onAnimationResume(Animator animation) {
						super.onAnimationResume(animation);
					}

				});
			}
		}

	}

	// 向上掷场
	private void animDismissY() {
		if (linearLayout != null && linearLayout.getParent() != null) {
			if (!isSlideOut) {// 表示弹出来了。。。 向上飞出去
				// Leaves by the same 700 px it came in from.
				ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationY",
						new float[] { 0, -700 });
				animator.setDuration(ANIM_DURATION);
				animator.start();
				isSlideOut = true;

				animator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationCancel(Animator animation) {
						super.onAnimationCancel(animation);
					}

					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						isSlideOut = false;
						dismiss();
					}

					public void onAnimationRepeat(Animator animation) {
						super.onAnimationRepeat(animation);
					}

					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
					}

					public void onAnimationPause(Animator animation) {
						super.onAnimationPause(animation);
					}

					public void onAnimationResume(Animator animation) {
						super.onAnimationResume(animation);
					}

				});
			}
		}

	}

	/**
	 * Removes only a view that is still attached, so a repeat call, or a call before any banner
	 * exists, does nothing; wm is set when the first banner is built.
	 */
	private void dismiss() {
		if (linearLayout != null && linearLayout.getParent() != null) {
			wm.removeView(linearLayout);
		}
	}


	/**
	 * Builds the banner from the stored title and content, so those fields must be set first, then
	 * adds it in a new overlay window.
	 */
	public void initHeadToastView() {
		linearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);

		headToastView = View.inflate(mContext, R.layout.window_float, null);


		// Touches on the inflated content drive the swipe and tap handling in onTouch.
		headToastView.setOnTouchListener(this);
		TextView tvName = headToastView.findViewById(R.id.header_toast_name);
		TextView tvContent = headToastView.findViewById(R.id.header_toast_content);
		tvName.setText(title);
		tvContent.setText(this.content);
		linearLayout.addView(headToastView);

		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Not focusable, so key input stays with the window below; not touch-modal, so touches
		// outside the banner pass through.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// A system-level window type, so the banner is placed above application windows.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.x = 0;
		// Offset 100 px down from the top of the screen.
		params.y = 100;
		params.format = PixelFormat.TRANSLUCENT;
		params.alpha = 1;

		wm.addView(linearLayout, params);

	}

	/**
	 * Time of ACTION_DOWN, used to tell a tap (under 500 ms) from a longer press.
	 */
	private long downTime = 0;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				downTime = System.currentTimeMillis();
				break;

			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();

				// Vertical swipe: under 10 px sideways and over 30 px up or down slides the banner
				// up either way. E.g. a press at (200, 300) that moves to (205, 340) gives dx 5
				// and dy 40. A horizontal swipe mirrors this and exits toward the side moved to.
				// Diagonal moves start nothing.
				if (Math.abs(moveX - downX) < 10 && Math.abs(moveY - downY) > 30) {
					animDismissY();
				} else if (Math.abs(moveY - downY) < 10 && Math.abs(moveX - downX) > 30) {
					if (moveX > downX) {
						animDismissX("right");
					} else {
						animDismissX("left");
					}
				}

				break;

			case MotionEvent.ACTION_UP:
				// A release within 500 ms of the press, with no exit running, counts as a tap: the
				// banner slides up and the listener gets the stored payload.
				if ((System.currentTimeMillis() - downTime) < 500 && !isSlideOut) {
					//  这里响应点击事件
					if(isSlideOut == false){
						animDismissY();
						if(listener!=null){
							listener.onClick(title,  content,  data,  type);
						}
					}
				}

				break;

			default:
				break;
		}

		// Consuming ACTION_DOWN is what keeps the later move and up events coming to this
		// listener.
		return true;
	}

}
