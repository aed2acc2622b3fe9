/*
 * Handles the shop-services reply. The "list" path is parsed into ShopServiceInfo objects on the
 * fragment, then combineServices is called so the list is built once the catalogue is also
 * present.
 */
package com.talrino.mrfixclient.appointment;

import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.ShopServiceInfo;
import com.talrino.mrfixclient.net.JsonUtils;

import java.util.ArrayList;

import org.apache.http.Header;

final class ShopServicesResponseHandler extends TextHttpResponseHandler {
	final ServiceItemsFragment fragment;

	ShopServicesResponseHandler(ServiceItemsFragment serviceItemsFragment) {
		fragment = serviceItemsFragment;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		// A failed request leaves shopServices null, so combineServices never runs for this
		// attempt.
		fragment.showToast("", true);
		fragment.dismissProgressDialog();
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String content) {
		fragment.shopServices = JsonUtils.fromJsonPathList(content,
				ShopServiceInfo.class, "list");

		// An empty or unparsable reply becomes an empty list, so combining still proceeds and the
		// shop simply offers no items.
		if (fragment.shopServices == null) {// 服務為空
			fragment.shopServices = new ArrayList<ShopServiceInfo>();
		}
		ServiceItemsFragment.combineServices(fragment);
	}
}
