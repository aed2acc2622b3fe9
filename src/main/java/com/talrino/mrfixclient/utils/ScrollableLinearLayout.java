/*
 * A LinearLayout that scrolls its own content smoothly. smoothScrollBy starts a Scroller and
 * invalidates the view. Each computeScroll during drawing then moves to the scroller's current
 * position and asks for another frame until the scroll ends.
 */
package com.talrino.mrfixclient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 供需要通过滚动控件上下移动header view的控件使用: 比如各种下拉刷新控件.
 * 提供基于Scroller的平滑滚动.
 */
public class ScrollableLinearLayout extends LinearLayout {

    private Scroller scroller;

    public ScrollableLinearLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * 从指定的Y坐标开始平滑滚动一段距离
     */
    public final void smoothScrollBy(int from, int moveVal) {
        // moveVal is a distance, not a target: starting at -120 with moveVal 120 ends at 0.
        scroller.startScroll(0, from, 0, moveVal);
        this.invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScrollOffset returns false once the scroll ends, which stops the chain of
        // redraws.
        if (scroller.computeScrollOffset()) {
            int oldX = scroller.getCurrX();
            int oldY = scroller.getCurrY();
            this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            this.postInvalidate();
        }
    }

	/**
	 * Exposes the Scroller so that callers can check or stop a running scroll.
	 */
	public Scroller getScroller()
	{
		return scroller;
	}
}
