/*
 * Turns the pager's add and remove callbacks into createPage and destroyPage, keeping pages that
 * leave in a list and offering the oldest of them to the next createPage, so views are reused
 * instead of rebuilt.
 */
package com.talrino.mrfixclient.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of plain views: createPage makes or refills a page (view is a recycled page or
 * null), destroyPage is told when one leaves.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
	protected final Context context;
	private final List<View> recycled = new ArrayList<View>();

	public BasePagerAdapter(Context context) {
		this.context = context;
	}

	public abstract View createPage(int position, View view);

	public abstract void destroyPage(View view);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With nothing kept, createPage gets null and must build the page itself.
		View page = createPage(position, recycled.isEmpty() ? null : recycled.remove(0));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		container.removeView(page);
		destroyPage(page);
		recycled.add(page);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the item key.
		return view == object;
	}
}
