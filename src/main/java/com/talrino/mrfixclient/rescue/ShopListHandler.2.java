package com.talrino.mrfixclient.rescue;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.net.JsonUtils;

import java.util.List;

import org.apache.http.Header;

final class ShopListHandler extends TextHttpResponseHandler {
	final EmergencyRescueFragment2 fragment;
	private final int serviceIdAtRequest;
	ShopListHandler(EmergencyRescueFragment2 emergencyRescueFragment){
		super();
		fragment = emergencyRescueFragment;
		serviceIdAtRequest = emergencyRescueFragment.serviceId;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		if (fragment.getActivity() == null)
			return;
		fragment.showToast("", true);
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (fragment.getActivity() == null)
			return;
		try {
			JsonNode root = JsonUtils.toJsonNode(responseString);
			int errcode = JsonUtils.readPathValue(root, Integer.class, "errcode");
			if (errcode == 0)
			{
				List<ServiceShop> shopList = JsonUtils.readPathList(root, ServiceShop.class, "list");
				switch (serviceIdAtRequest) {
				case 6:
					fragment.localeShops = shopList;
					break;
				case 7:
					fragment.trailerShops = shopList;
					break;
				default:
					break;
				}
				fragment.showShopMarkers(shopList);
			}else
			{
				String errmsg = JsonUtils.readPathValue(root, String.class, "errmsg");
				fragment.showToast(errmsg, true);
			}
		} catch (Exception e) {
			fragment.showToast("", true);
		}
	
	
	}
	
}
