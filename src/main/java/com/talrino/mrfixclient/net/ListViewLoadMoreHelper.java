/*
 * Adds "load more" paging to a ListView. The constructor inserts a zero-height spacer footer and a
 * scroll listener that calls the registered LoadMoreListener when scrolling comes to rest with the
 * last row visible. setLoadMoreEnabled(true) swaps the spacer for an inflated loading footer and
 * keeps the listener. setLoadMoreEnabled(false) removes both footers and detaches the scroll
 * listener. The helper must be created before the list's adapter is set.
 */
package com.talrino.mrfixclient.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

public class ListViewLoadMoreHelper {
	static final String TAG = ListViewLoadMoreHelper.class.getSimpleName();

	private ListView listView;
	LoadMoreListener listener;

	private AbsListView.OnScrollListener scrollListener;
	private View spacerView;
	private View loadingView;

	public ListViewLoadMoreHelper(ListView listView) {
		this.listView = listView;

		// On older Android versions a footer can be added only before setAdapter. Adding the
		// spacer here makes the list wrap its adapter in a HeaderViewListAdapter, so later footer
		// changes are allowed.
		if (listView.getAdapter() == null
				|| listView.getAdapter() instanceof HeaderViewListAdapter) {
			// ok
		} else {
			throw new IllegalStateException(
					"should new ListViewLoadMoreHelper() before calling setAdapter().");
		}

		Context context = listView.getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// The footer layout is looked up by name at run time. If the package has no
		// "load_more_footer" layout, the id is 0 and the inflate call below throws.
		int resId = context.getResources().getIdentifier("load_more_footer",
				"layout", context.getPackageName());

		spacerView = new View(listView.getContext());
		spacerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				0));
		listView.addFooterView(spacerView);

		loadingView = layoutInflater.inflate(resId, listView, false);
		// The tag lets setLoadMoreEnabled check whether this footer is attached, so it is not
		// added twice.
		loadingView.setTag(TAG);

		scrollListener = new AbsListView.OnScrollListener() {
			// This flag is written on every scroll frame and read only when the scroll state
			// changes.
			private boolean atBottom;

			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first=5, visible=5, total=10 gives true; total=0 gives false, so an
				// empty list never triggers loading.
				atBottom = firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0;
			}

			@Override
			public final void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// This fires only when scrolling settles at the bottom, not on every frame. A user
				// who scrolls at the bottom again triggers another call, so the listener must
				// guard against overlapping loads.
				if (atBottom && (scrollState == SCROLL_STATE_IDLE)) {
					System.out.println(TAG + " loadMore()");
					if (listener != null) {
						listener.onLoadMore();
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
	}

	private void removeFooter() {
		if (spacerView != null) {
			listView.removeFooterView(spacerView);
			// Clearing the reference makes the spacer removal happen only once, no matter how
			// often setLoadMoreEnabled is called.
			spacerView = null;
		}
	}

	public final void setLoadMoreListener(LoadMoreListener listener) {
		this.listener = listener;
	}

	public final void setLoadMoreEnabled(boolean loadMoreEnabled) {
		boolean showOrHide = true;
		System.out.println(TAG + " setLoadMoreEnabled() " + loadMoreEnabled);
		if (loadMoreEnabled) {
			listView.setOnScrollListener(scrollListener);
			removeFooter();
			// The tag set in the constructor lets this find an already attached loading footer, so
			// it is not added a second time.
			showOrHide = listView.findViewWithTag(TAG) == null;
			System.out.println(TAG + " showLoading() " + showOrHide);
			if (showOrHide) {
				listView.addFooterView(loadingView);
			}
		} else {
			// Setting null replaces any scroll listener on the list, not just this helper's, until
			// loading is enabled again.
			listView.setOnScrollListener(null);
			removeFooter();
			showOrHide = listView.findViewWithTag(TAG) != null;
			System.out.println(TAG + " hideLoading() " + showOrHide);
			if (showOrHide) {
				listView.removeFooterView(loadingView);
			}
		}
	}
}
