package com.talrino.mrfixclient.view;

/**
 * Told which page a tapped page dot stands for.
 */
public interface OnPageClickListener {
	void onPageClick(int pageIndex);
}
