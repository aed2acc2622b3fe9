package com.talrino.mrfixclient.appointment;

import android.support.v4.view.au;

final class ImagePageChangeListener implements au {
	final ServiceAppointmentFragment fragment;

	ImagePageChangeListener(ServiceAppointmentFragment serviceAppointmentFragment) {
		fragment = serviceAppointmentFragment;
	}

	@Override
	public final void a(int position) {
		fragment.pageIndicator.setCurrentPage(position);
	}
}
