/*
 * Shows count image pages, reusing a recycled page when it is an ImageView and building a new one
 * otherwise, then letting bindImage fill it; filledSlot maps a pager position onto a slot list
 * that has gaps.
 */
package com.talrino.mrfixclient.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Pager of images: one ImageView a page, filled by bindImage, count pages in all.
 */
public class ImagePagerAdapter extends BasePagerAdapter {
	private int count;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

	public ImagePagerAdapter(Context context) {
		super(context);
	}

	public void setCount(int count) {
		this.count = count;
		// Tells the pager to ask getCount again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		// Applies only to pages bound after this call.
		this.scaleType = scaleType;
	}

	/**
	 * Fills the page's image; subclasses load the picture of the position.
	 */
	public void bindImage(int position, ImageView imageView) {
		imageView.setScaleType(scaleType);
	}

	/**
	 * The slot that a page shows when the pages go through the filled slots only: each empty slot
	 * up to it moves the page one slot on.
	 */
	protected static int filledSlot(int position, String... slots) {
		// position grows inside the loop, so the bound moves on too: with slots {"a", null, "b"}
		// and position 1, slot 1 is empty and position becomes 2, slot 2 is filled, and 2 is
		// returned.
		for (int slot = 0; slot <= position && slot < slots.length; slot++) {
			if (slots[slot] == null || "".equals(slots[slot])) {
				position++;
			}
		}
		return position;
	}

	@Override
	public View createPage(int position, View view) {
		ImageView imageView = view instanceof ImageView ? (ImageView) view : new ImageView(context);
		bindImage(position, imageView);
		return imageView;
	}

	@Override
	public void destroyPage(View view) {
	}
}
