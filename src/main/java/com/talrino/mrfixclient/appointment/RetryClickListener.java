/*
 * Retry handler set on the fragment's loading view: a click re-sends the shop-details request with
 * the fragment's stored coordinates and shop id plus the service ids captured here.
 */
package com.talrino.mrfixclient.appointment;

import android.view.View;
import android.view.View.OnClickListener;

final class RetryClickListener implements OnClickListener {
	final ServiceAppointmentFragment fragment;
	private final String serviceIds;

	RetryClickListener(ServiceAppointmentFragment serviceAppointmentFragment,
			String serviceIds) {
		fragment = serviceAppointmentFragment;
		this.serviceIds = serviceIds;
	}

	@Override
	public final void onClick(View v) {
		fragment.requestShopDetails(fragment.latitude, fragment.longitude,
				serviceIds, fragment.shopId);
	}
}
