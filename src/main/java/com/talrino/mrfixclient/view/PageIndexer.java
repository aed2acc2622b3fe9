/*
 * Builds a horizontal row of plain views drawn as oval dots, gives each a click handler that
 * passes its index to the listener, and repaints all dots when the current page changes;
 * initIndicators must run before setCurrentPage has any dots to paint.
 */
package com.talrino.mrfixclient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.talrino.mrfixclient.R;

/**
 * A row of page dots: the dot of the page shown is filled, and tapping a dot tells the listener.
 */
public class PageIndexer extends LinearLayout {
	private PageClickListener listener;

	public PageIndexer(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public PageIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public final int dpToPx(int dp) {
		// Scales by the display density and truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Makes count dots of the given size, the first one selected.
	 */
	public final void initIndicators(int count, int width, int height) {
		removeAllViews();
		for (int index = 0; index < count; index++) {
			View dot = new View(getContext());
			LayoutParams p = new LayoutParams(width, height);
			// Each side gets a third of the dot width: a 12 px dot has 4 px on both sides.
			p.leftMargin = p.rightMargin = width / 3;
			final int page = index;
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set before or after the dots
					// exist.
					if (listener != null) {
						listener.onPageClick(page);
					}
				}
			});
			addView(dot, p);
		}
		setCurrentPage(0);
	}

	public final void setCurrentPage(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// A fresh drawable per dot; an index outside 0..count-1 leaves every dot gray and
			// unselected.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == index ? getResources().getColor(R.color.blue) : Color.GRAY);
			getChildAt(i).setBackground(dot);
			getChildAt(i).setSelected(i == index);
		}
	}

	public final void setPageClickListener(PageClickListener listener) {
		this.listener = listener;
	}
}
