/*
 * A pull-to-refresh list that also loads more at the bottom. Pulling is enabled from both ends: a
 * pull down calls OnLoadListener.onPullToRefresh and a pull up calls onLoadMore. setAdapter first
 * adds an empty footer frame. A caller reports the end of a load with onLoadMoreComplete, which
 * scrolls any visible load-more view off screen and then hides it.
 */
package com.renlarex.ip.view.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshAndLoadMoreListView extends PullToRefreshListView {

    /**
     * Added to the list at most once, on the first setAdapter call.
     */
    private FrameLayout mFooterView = null;

    private View mLoadMoreView = null;

    private OnLoadListener mOnLoadListener = null;

    private boolean mCanLoadMore = true;

    public PullToRefreshAndLoadMoreListView(Context context) {
        super(context);
        initialize();
    }

    public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // ListView has long required footers to be added before its adapter is set, hence this
        // order.
        addFooterLayout();
        super.setAdapter(adapter);
    }

    private void initialize() {
        // BOTH lets the gesture start from the top or the bottom; OnRefreshListener2 is the
        // library listener that reports the two directions separately.
        setMode(Mode.BOTH);
        setOnRefreshListener(mOnRefreshListener2);
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        // setRefreshing() (the retry of an error view) gets here without a pull, and the library calls
        // no refresh listener for it: it refreshes like a pull down.
        if (getState() == State.MANUAL_REFRESHING && mOnLoadListener != null) {
            mOnLoadListener.onPullToRefresh();
        }
    }

    public void setLoadMoreView(View view) {
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

    public void onLoadMoreComplete(boolean doScroll) {
        animateDismissFooter(doScroll);
    }

    private void addFooterLayout() {
        if (mFooterView == null) {
            mFooterView = new FrameLayout(getContext());
            getRefreshableView().addFooterView(mFooterView);
        }
    }

    private void animateDismissFooter(boolean doScroll) {
        // Nothing to do when there is no load-more view or it is already hidden.
        if (mLoadMoreView == null || mLoadMoreView.getVisibility() == View.GONE) {
            return;
        }
        if (doScroll) {
            Rect listRect = new Rect();
            getRefreshableView().getGlobalVisibleRect(listRect);
            Rect footerRect = new Rect();
            mLoadMoreView.getGlobalVisibleRect(footerRect);
            // Scrolls only when the footer's top lies inside the visible list. A top at 900 with
            // the list bottom at 1000 scrolls by -100 px over 300 ms, pushing the footer back
            // below the edge.
            if (footerRect.top > 0 && footerRect.top < listRect.bottom) {
                getRefreshableView().smoothScrollBy(footerRect.top
                        - listRect.bottom, 300);
            }
        }
        // The 350 ms delay lets the 300 ms scroll finish before the view collapses.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadMoreView.setVisibility(View.GONE);
            }
        }, 350);
    }

    private OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (mOnLoadListener != null) {
                mOnLoadListener.onPullToRefresh();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoadMore();
            }
        }

    };

    private OnLastItemVisibleListener mOnLastItemVisibleListener = new OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // Fires only while the load-more view is hidden, so a load already in progress is not
            // started again; showing the view marks the load as running.
            if (mOnLoadListener != null && mCanLoadMore && mLoadMoreView != null && mLoadMoreView.getVisibility() == View.GONE) {
                mLoadMoreView.setVisibility(View.VISIBLE);
                mOnLoadListener.onLoadMore();
            }
        }
    };

    public static interface OnLoadListener {
        public void onLoadMore();

        public void onPullToRefresh();
    }
}
