/*
 * Draws the 27 index letters in equal cells down the view and maps every touch, including drags,
 * to one of them.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index beside the brand list: touching a letter scrolls the list to the first row that
 * its adapter (a SectionIndexer) gives for that letter; '#' goes to the top.
 */
public class SideBar extends View {
	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	ListView listView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#616161"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Trace with a height of 540: each of the 27 cells is 20 px, so y 250 gives 250*27/540 =
		// 12 and the letter L. max(1, height) avoids dividing by zero before layout, and the clamp
		// keeps drags above or below the view on # or Z.
		int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (listView != null && listView.getAdapter() instanceof SectionIndexer) {
			// The letter is passed as its char code, so the adapter's sections must be keyed by
			// character value.
			int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(LETTERS[index]);
			if (position != -1) {
				listView.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}
}
