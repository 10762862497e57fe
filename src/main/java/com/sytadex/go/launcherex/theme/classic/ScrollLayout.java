/*
 * Horizontal pager that lays its children side by side, one full page each. Dragging scrolls the
 * content directly. On release it snaps to the neighbouring page on a fast fling, otherwise to the
 * page whose half is showing. The selected page and every scroll offset are reported to an
 * OnPagerChangedListener.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页的容器：每个子View占一整页，手指拖动后按速度或位置停到一页
 */
public class ScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private OnPagerChangedListener mListener;
	private int mCurScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private final int mTouchSlop;

	/**
	 * defaultScreen is the page that the first layout scrolls to.
	 */
	public ScrollLayout(Context context, int defaultScreen) {
		super(context);
		mScroller = new Scroller(context);
		mCurScreen = defaultScreen;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Replacing the scroller changes snap timing, for example to the fixed duration of
	 * FixedSpeedScroller.
	 */
	public void setScroller(Scroller scroller) {
		mScroller = scroller;
	}

	public void setOnPageChangedListener(OnPagerChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is measured exactly at the container's full size, so each one fills a
			// page.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i occupies x from i * width to (i + 1) * width; page 2 on a 1080-pixel-wide
			// view starts at 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Realigns to the current page only when no snap is running, so a relayout does not cut an
		// animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** 滑到第whichScreen页，结束时报告onPagerSelected */
	public void snapToScreen(int whichScreen) {
		// Clamps to the valid range; with 3 children, -1 becomes 0 and 5 becomes 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in pixels, so a 540-pixel snap takes 540 ms unless the
		// scroller overrides it.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		invalidate();
		if (mListener != null) {
			// The listener hears about the chosen page as soon as the snap starts, not when it
			// ends.
			mListener.onPagerSelected(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame applies the scroller's position and redraws until the animation finishes.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null && getWidth() > 0) {
			// For a width of 1080 and scrollX of 1500, this reports page 1 with 420 pixels
			// scrolled off.
			mListener.onPagerScrolled(l / getWidth(), l % getWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is running is taken over at once, so the pager keeps
			// control of the gesture.
			mDragging = !mScroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls the content toward
			// later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity above 600 px/s means a rightward fling, which goes back one
			// page; a leftward fling goes forward.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Nearest page by midpoint. With width 1080, scrollX 1700 gives (1700 + 540) /
				// 1080 = 2, and 1500 gives 1. Math.max avoids division by zero before layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
