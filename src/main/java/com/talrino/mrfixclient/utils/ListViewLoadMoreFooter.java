/*
 * Watches the helper's list and asks the helper to load more when a scroll comes to rest with the
 * last row in view. It also switches the helper's footer widgets between a ready look and a failed
 * look. It reads and writes the helper's package-private fields directly, so it is built at the
 * end of the helper's constructor, after those fields are set.
 */
package com.talrino.mrfixclient.utils;

import android.view.View;
import android.widget.AbsListView;

final class ListViewLoadMoreFooter implements LoadMoreFooter
{
    private ListViewLoadMoreHelper owner;
    /**
     * Recomputed on every scroll callback and read when the scroll state turns idle.
     */
    boolean atBottom;
    private AbsListView.OnScrollListener scrollListener; 

    ListViewLoadMoreFooter(ListViewLoadMoreHelper owner) {
        this.owner = owner;
        this.scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滚动到最底部时
                if (ListViewLoadMoreFooter.this.atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // loadMore ignores this call while a load is running or while the real footer
                    // is not yet in the list.
                    owner.loadMore();                    
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 是否滚动到最底部
                ListViewLoadMoreFooter.this.atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
                // 当item数量为0时不算到底, 这样防止了一进来就会触发自动加载
                ListViewLoadMoreFooter.this.atBottom = totalItemCount > 0 ? ListViewLoadMoreFooter.this.atBottom : false;
            }
        };
    }

    @Override
    public final void attachScrollListener() {
        owner.listView.setOnScrollListener(this.scrollListener);
    }

    @Override
    public final void updateFooterState(boolean ready) {
        // Clearing the flag lets the next idle scroll at the bottom start another load.
        owner.isLoading = false;

        if (ready)
        {
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.hintText.setText(owner.loadingText);
        } else {
            owner.progressBar.setVisibility(View.INVISIBLE);
            owner.hintText.setText(owner.failedText);
        }

        // 清除footer的点击事件
        owner.footerView.setOnClickListener(null);
    }

}
