/*
 * Turns the reply of the appointment-details request into the fragment's appointment. The body's
 * "list" path is parsed into a ServiceAppointmentInfo. A successful parse fills the shop details,
 * while a null parse or a failed request switches the loading view to its failed state.
 */
package com.talrino.mrfixclient.appointment;

import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.ServiceAppointmentInfo;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

final class AppointmentResponseHandler extends TextHttpResponseHandler {
	final ServiceAppointmentFragment fragment;

	AppointmentResponseHandler(
			ServiceAppointmentFragment serviceAppointmentFragment) {
		fragment = serviceAppointmentFragment;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		fragment.loadingView.showLoadingFailed();
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String content) {
		// This is assigned even when null, so a failed parse also drops any earlier appointment.
		fragment.appointment = JsonUtils.fromJsonPath(content,
				ServiceAppointmentInfo.class, "list");
		if (fragment.appointment != null) {
			fragment.loadingView.hideLoading();
			fragment.fillShopDetails();
		} else {
			fragment.loadingView.showLoadingFailed();
		}
	}
}
