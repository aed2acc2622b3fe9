package com.talrino.mrfixclient.appointment;

import com.talrino.mrfixclient.view.OnPageClickListener;

final class PageIndicatorClickListener implements OnPageClickListener {
	final ServiceAppointmentFragment fragment;

	PageIndicatorClickListener(ServiceAppointmentFragment serviceAppointmentFragment) {
		fragment = serviceAppointmentFragment;
	}

	@Override
	public final void onPageClick(int pageIndex) {
		fragment.viewPager.setCurrentItem(pageIndex);
	}
}
