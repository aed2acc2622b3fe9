/*
 * Defines the callback the load-more helper invokes when a list comes to rest scrolled to its last
 * row.
 */
package com.talrino.mrfixclient.net;

public interface LoadMoreListener {
	void onLoadMore();
}
