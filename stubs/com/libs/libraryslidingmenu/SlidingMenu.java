/*
 * Stand-in for the sliding menu library (SlidingMenu): the content ("above") slides aside to show
 * the menu ("behind") and back; a tap on the content strip that stays visible closes the menu.
 * In "dribbo" mode the content also shrinks to the given scale over a background drawable.
 */
package com.libs.libraryslidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove;
	private float behindScrollScale;
	private int behindOffset;
	private float dribboScale = 1f;
	private float openRatio;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
	}

	public FrameLayout getAbove() {
		return above;
	}

	public FrameLayout getBehind() {
		return behind;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowWidthRes(int resId) {
		above.setElevation(getResources().getDimensionPixelSize(resId));
	}

	public void setDribboMode(boolean enabled, float scale, int backgroundRes) {
		dribboScale = enabled ? scale : 1f;
		if (enabled) {
			setBackgroundResource(backgroundRes);
		}
	}

	public boolean isMenuShowing() {
		return openRatio == 1f;
	}

	public void showMenu(boolean animate) {
		slideTo(1f, animate);
	}

	public void showContent(boolean animate) {
		slideTo(0f, animate);
	}

	private void slideTo(float target, boolean animate) {
		behind.setVisibility(VISIBLE);
		ValueAnimator animator = ValueAnimator.ofFloat(openRatio, target);
		animator.setDuration(animate ? 250 : 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				apply((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void apply(float ratio) {
		openRatio = ratio;
		int menuWidth = getWidth() - behindOffset;
		int direction = mode == RIGHT ? -1 : 1;
		above.setTranslationX(direction * ratio * menuWidth);
		float scale = 1f - (1f - dribboScale) * ratio;
		above.setScaleX(scale);
		above.setScaleY(scale);
		behind.setTranslationX(-direction * (1f - ratio) * behindScrollScale * menuWidth);
		behind.setVisibility(ratio == 0f ? INVISIBLE : VISIBLE);
	}

	/**
	 * While the menu shows, a touch on the strip of content that stays visible closes it instead
	 * of reaching the content.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN) {
			return mode == RIGHT ? ev.getX() < behindOffset : ev.getX() > getWidth() - behindOffset;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent(true);
		}
		return isMenuShowing() || super.onTouchEvent(ev);
	}
}
