/*
 * Lets a tap on a header page-indicator dot move the fragment's image pager to that page, the
 * reverse of ImagePageChangeListener.
 */
package com.talrino.mrfixclient.appointment;

import com.talrino.mrfixclient.view.PageClickListener;

final class PageIndicatorClickListener implements PageClickListener {
	final ServiceAppointmentFragment fragment;

	PageIndicatorClickListener(ServiceAppointmentFragment serviceAppointmentFragment) {
		fragment = serviceAppointmentFragment;
	}

	@Override
	public final void onPageClick(int pageIndex) {
		fragment.viewPager.setCurrentItem(pageIndex);
	}
}
