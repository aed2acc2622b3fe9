/*
 * Handles the catalogue reply. The body is parsed into ServiceInfoItem objects and stored on the
 * fragment, then combineServices builds the list once the shop-services reply is also present.
 */
package com.talrino.mrfixclient.appointment;

import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.ServiceInfoItem;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

final class ServiceItemsResponseHandler extends TextHttpResponseHandler {
	final ServiceItemsFragment fragment;

	ServiceItemsResponseHandler(ServiceItemsFragment serviceItemsFragment) {
		fragment = serviceItemsFragment;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		fragment.showToast("", true);
		fragment.dismissProgressDialog();
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String content) {
		// A failed request, a null parse or an exception (including one thrown while combining)
		// all end the same way: a toast is shown and the progress dialog is dismissed.
		try {
			fragment.serviceItems = JsonUtils.fromJsonPathList(content,
					ServiceInfoItem.class, "");
			if (fragment.serviceItems != null) {
				ServiceItemsFragment.combineServices(fragment);
			} else {
				fragment.showToast("", true);
				fragment.dismissProgressDialog();
			}
		} catch (Exception e) {
			// 解析失败
			fragment.showToast("", true);
			fragment.dismissProgressDialog();
		}
	}
}
