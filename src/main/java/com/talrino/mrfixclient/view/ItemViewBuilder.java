/*
 * Keeps a container's children at a wanted count of rows from one layout, leaving existing rows as
 * they are so callers refill them through getItemView.
 */
package com.talrino.mrfixclient.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fills a container with a given number of rows inflated from one layout.
 */
public class ItemViewBuilder {
	private final ViewGroup container;
	private final int layoutId;

	public ItemViewBuilder(ViewGroup container, int layoutId) {
		this.container = container;
		this.layoutId = layoutId;
	}

	/**
	 * Adds or removes rows until the container holds count of them.
	 */
	public void setItemCount(int count) {
		while (container.getChildCount() > count) {
			// Rows go from the end, so the rows kept keep their indexes.
			container.removeViewAt(container.getChildCount() - 1);
		}
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		while (container.getChildCount() < count) {
			// attachToRoot is false so the row gets layout params from the container, and addView
			// then attaches it once.
			container.addView(inflater.inflate(layoutId, container, false));
		}
	}

	public View getItemView(int index) {
		return container.getChildAt(index);
	}
}
