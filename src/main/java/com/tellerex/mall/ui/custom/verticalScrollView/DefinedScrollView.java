/*
 * Lays the children out as full-size pages stacked vertically and turns between them by scrolling
 * this view's content. onInterceptTouchEvent lets taps reach the pages and takes over vertical
 * drags. onTouchEvent then follows the finger and, on release, picks a target page from the drag
 * position and fling speed and animates there with the Scroller. computeScroll steps that
 * animation each frame and reports the page to the PageListener when it ends. mPage holds the last
 * chosen page, and the next fling counts from it.
 */
package com.tellerex.mall.ui.custom.verticalScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖直翻页控件
 * Each child is one page as large as this view, the pages stacked top to bottom. A swipe up or down
 * turns one page; the PageListener hears the page that comes to rest.
 */
public class DefinedScrollView extends ViewGroup {

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastY;
	private int mPage;
	private PageListener mPageListener;

	public DefinedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		mPageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured exactly to this view's size, so every page fills the view.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i takes the band from i*height to (i+1)*height; with height 800, page 2 spans
			// 1600 to 2400 and shows when scrollY is 1600.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
	}

	/** Takes the touch over from the pages once it moves vertically, so taps still reach them. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// mLastY is set here because once the move is intercepted, onTouchEvent gets the
			// following moves without this ACTION_DOWN.
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			return Math.abs(event.getY() - mDownY) > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// Largest scroll offset, the top of the last page; 0 with no children or only one.
		int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int y = getScrollY() + (int) (mLastY - event.getY());
			// Content follows the finger: moving the finger up 30 px raises scrollY by 30, clamped
			// to the page range.
			scrollTo(0, Math.max(0, Math.min(maxY, y)));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A quick swipe turns the page in its direction; a slow drag settles on the nearest page.
			int page = Math.round((float) getScrollY() / getHeight());
			// A negative Y velocity is an upward fling, which advances from mPage rather than from
			// the nearest page; the threshold is 600 px per second.
			if (velocity < -600 && mPage < getChildCount() - 1) {
				page = mPage + 1;
			} else if (velocity > 600 && mPage > 0) {
				page = mPage - 1;
			}
			mPage = Math.max(0, Math.min(getChildCount() - 1, page));
			mScroller.startScroll(0, getScrollY(), 0, mPage * getHeight() - getScrollY(), 400);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true one last time as the animation finishes, so the
		// listener hears each settled page once; an animation stopped by forceFinished on a new
		// touch reports nothing.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			if (!mScroller.isFinished()) {
				invalidate();
			} else if (mPageListener != null) {
				mPageListener.page(mPage);
			}
		}
	}

	public interface PageListener {

		public void page(int page);

	}
}
