/*
 * Callback through which PageIndexer reports the zero-based index of a tapped dot.
 */
package com.talrino.mrfixclient.view;

/**
 * Told which page a tapped page dot stands for.
 */
public interface PageClickListener {
	void onPageClick(int pageIndex);
}
