/*
 * Allows the refresh gesture only while the list is scrolled to its very top. Otherwise, dragging
 * down inside the list would start a refresh.
 */
package cn.ixsazo.zc.android.customview;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * 列表放在 SwipeRefreshLayout 里时用：只有列表滚到顶时才允许下拉刷新，
 * 否则往下滑列表会被当成下拉刷新
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At top means the first visible index is 0 and its row is not scrolled above the list's
        // edge, or the list has no rows. Example: a first row with top -12 disables refresh.
        boolean atTop = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
        swipeRefreshLayout.setEnabled(atTop);
    }
}
