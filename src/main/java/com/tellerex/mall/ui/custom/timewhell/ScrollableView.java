package com.tellerex.mall.ui.custom.timewhell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 可上下滚动的控件
 * Follows a vertical drag and a fling with its scroll position (0 to getMaxScrollY), then glides to
 * the position getSettledScrollY picks and tells the ScrollListener that scrolling has ended.
 */
public abstract class ScrollableView extends View {

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private ScrollListener mScrollListener;

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setScrollListener(ScrollListener l) {
		mScrollListener = l;
	}

	/** The largest scroll position; the smallest is 0. */
	protected abstract int getMaxScrollY();

	/** The scroll position to come to rest at when a drag or fling would end at scrollY. */
	protected abstract int getSettledScrollY(int scrollY);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int y = getScrollY() + (int) (mLastY - event.getY());
			scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), y)));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// The fling only tells how far the throw would carry; the glide itself goes to the
			// settled position.
			mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
			int endY = getSettledScrollY(mScroller.getFinalY());
			int duration = Math.max(200, mScroller.getDuration());
			mScroller.forceFinished(true);
			mScroller.startScroll(0, getScrollY(), 0, endY - getScrollY(), duration);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			if (!mScroller.isFinished()) {
				invalidate();
			} else if (mScrollListener != null) {
				mScrollListener.onScrollEnd(this);
			}
		}
	}

	public interface ScrollListener {

		public void onScrollEnd(View v);

	}
}
