/*
 * Keeps the fragment's page indicator in step with the header image pager by marking the dot for
 * each newly selected page.
 */
package com.talrino.mrfixclient.appointment;

import android.support.v4.view.ViewPager.OnPageChangeListener;

final class ImagePageChangeListener implements OnPageChangeListener {
	final ServiceAppointmentFragment fragment;

	ImagePageChangeListener(ServiceAppointmentFragment serviceAppointmentFragment) {
		fragment = serviceAppointmentFragment;
	}

	@Override
	public final void onPageSelected(int position) {
		fragment.pageIndicator.setCurrentPage(position);
	}
}
