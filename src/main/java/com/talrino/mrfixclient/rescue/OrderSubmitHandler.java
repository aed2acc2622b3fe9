/*
 * Handles the response to an order submission. A successful response is parsed as JSON: errcode 0
 * opens the rescue detail screen with the returned order_id, and any other code toasts errmsg.
 * Parse errors and transport failures are logged and toasted.
 */
package com.talrino.mrfixclient.rescue;

import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

final class OrderSubmitHandler extends TextHttpResponseHandler
{
	final EmergencyRescueMapFragment fragment;
	OrderSubmitHandler(EmergencyRescueMapFragment emergencyRescueFragment){
		super();
		fragment = emergencyRescueFragment;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
	{
		Log.e(EmergencyRescueMapFragment.TAG,"failure "+throwable,throwable);
		fragment.showToast("", true);
		fragment.dismissProgressDialog();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString)
	{
		// With no activity the fragment is detached, so the response is dropped without any toast
		// or dialog change.
		if (fragment.getActivity() == null)
			return;
		try
		{
			JsonNode root = JsonUtils.toJsonNode(responseString);
			int errcode = JsonUtils.readPathValue(root, Integer.class, "errcode");
			if (errcode == 0)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("order_id", JsonUtils.readPathValue(root, Integer.class, "order_id"));
				fragment.showToast("", true);
				FragmentContainerActivity.startFragment(fragment,
						EmergencyRescueDetailFragment.class, bundle);
			}else
			{
				String errmsg = JsonUtils.readPathValue(root, String.class, "errmsg");
				fragment.showToast(errmsg, true);
			}
		} catch (Exception e)
		{
			Log.e(EmergencyRescueMapFragment.TAG, "Exception "+e,e);
			fragment.showToast("", true);
		}
		// Reached after both branches and after a caught exception, so the dialog closes on each
		// of those paths.
		fragment.dismissProgressDialog();
	}
}
