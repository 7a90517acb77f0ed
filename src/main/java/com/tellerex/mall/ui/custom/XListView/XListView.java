/*
 * Pull-to-refresh works by changing the header text's height during moves while the top row is
 * visible. On release the header either stays open at mRefreshHeight and onRefresh is called, or
 * it collapses. Load-more is started by a tap on the footer or by onScroll reaching the last row.
 * The mRefreshing and mLoading flags stop either callback firing again until stopRefresh or
 * stopLoadMore clears them. The view listens to its own scrolling and passes every callback on to
 * the caller's listener.
 */
package com.tellerex.mall.ui.custom.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的列表。
 * Its own header is row 0 (so callers subtract 1 from click positions): it opens while the top of
 * the list is pulled down and stays open while refreshing. Its footer "加载更多" calls onLoadMore
 * when tapped or scrolled to. Both are off until setPullRefreshEnable / setPullLoadEnable turn
 * them on; stopRefresh / stopLoadMore reset them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh(XListView xListView);

        void onLoadMore(XListView xListView);
    }

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    private boolean mRefreshEnable;
    private boolean mLoadEnable;
    /**
     * Set when onRefresh is called; while set, moves and releases leave the header as it is.
     */
    private boolean mRefreshing;
    /**
     * Set when onLoadMore is called; while set, taps and scrolls to the end start no further load.
     */
    private boolean mLoading;
    private boolean mFooterAdded;
    /**
     * Latest scroll state, read by onScroll to tell a user scroll from a layout pass.
     */
    private int mScrollState;
    /** 松手即刷新的下拉高度, 也是刷新时头部的高度 */
    private int mRefreshHeight;
    /**
     * -1 means no gesture is being tracked; a release or cancel resets it to this.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels: on a density 3 screen mRefreshHeight is 150.
        mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeaderText = createText(0);
        // The header row cannot be selected and starts at height 0, so it takes no space until
        // pulled.
        addHeaderView(wrap(mHeaderText), null, false);
        // The footer text has a fixed height of mRefreshHeight but stays GONE until
        // setPullLoadEnable(true).
        mFooterText = createText(mRefreshHeight);
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // super is called here because this class's own setOnScrollListener only stores the
        // caller's listener for forwarding.
        super.setOnScrollListener(this);
    }

    private TextView createText(int height) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff666666);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return text;
    }

    /** 头尾各包一层, 里面的文字隐藏或高度为 0 时整行就不占位置 */
    private View wrap(TextView text) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(text);
        return layout;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderText.getLayoutParams();
        // Negative heights are clamped to 0, because an upward drag can bring the computed height
        // below zero.
        params.height = Math.max(height, 0);
        mHeaderText.setLayoutParams(params);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes after any footer the caller added before its first setAdapter.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(wrap(mFooterText), null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        // Hiding the footer text collapses the footer row, so with loading off nothing shows below
        // the last row.
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        mRefreshing = false;
        // The header collapses at once, with no animation.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("加载更多");
    }

    private void startLoadMore() {
        // No load starts while loading is off, while a load is already running, or when no
        // listener is set.
        if (mLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooterText.setText("正在加载...");
            mListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A row may have taken the down event, so the first move can be the first event seen here.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderText.getLayoutParams().height;
                // The header moves only while the first row is visible and either it is already
                // open or the finger moves down. Movement is halved, so a 100 px drag opens it 50
                // px.
                if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    height += (int) (deltaY / 2);
                    setHeaderHeight(height);
                    // With mRefreshHeight 150, a height of 149 shows the pull hint and 150 or more
                    // shows the release hint.
                    mHeaderText.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // While refreshing, the header stays at mRefreshHeight until stopRefresh.
                if (mRefreshing) {
                    break;
                }
                if (mRefreshEnable && mHeaderText.getLayoutParams().height >= mRefreshHeight) {
                    mRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    mHeaderText.setText("正在刷新...");
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        // Every event still goes to ListView, so normal scrolling and row clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    /** 调用者的滚动监听照常收到回调 */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads more: onScroll also runs after every layout, and a short
        // list would otherwise load page after page by itself.
        if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The footer row counts in totalItemCount, so this fires once the footer comes into
            // view.
            startLoadMore();
        }
        // The caller's listener is called after the load check, with the same arguments.
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
