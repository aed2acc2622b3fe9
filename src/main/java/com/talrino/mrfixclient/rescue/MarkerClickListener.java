/*
 * Handles marker taps. It takes the ServiceShop stored under "rescue_shop" in the marker's extra
 * info and fills the fragment's shared popup with that shop's name and sum. Both buttons are
 * tagged with the shop so the fragment's click handler knows which shop was chosen. The map then
 * animates to centre on the marker, and the popup is shown either at once or after the move
 * through pendingCenter and MapStatusListener.
 */
package com.talrino.mrfixclient.rescue;

import android.graphics.Point;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.ServiceShop;

final class MarkerClickListener implements BaiduMap.OnMarkerClickListener
{
	final EmergencyRescueMapFragment fragment;
	MarkerClickListener(EmergencyRescueMapFragment emergencyRescueFragment)
	{
		fragment = emergencyRescueFragment;
	}
	public final boolean onMarkerClick(Marker marker)
	{
		// Markers without extra info are ignored; the own-position marker is re-added with none.
		if (marker.getExtraInfo() != null)
		{
			ServiceShop shop = (ServiceShop) marker.getExtraInfo().get("rescue_shop");
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(marker.getPosition());
			TextView nameText = (TextView) fragment.shopPopup.getContentView().findViewById(R.id.shop_name_txt);
			TextView priceText = (TextView) fragment.shopPopup.getContentView().findViewById(R.id.start_price_txt);
			Button submit = (Button) fragment.shopPopup.getContentView().findViewById(R.id.submit_position_btn);
			Button callPhone = (Button) fragment.shopPopup.getContentView().findViewById(R.id.call_phone_btn);
			nameText.setText(shop.getName());
			priceText.setText(shop.getSum() + "");
			submit.setTag(shop);
			callPhone.setTag(shop);
			submit.setOnClickListener(fragment);
			callPhone.setOnClickListener(fragment);
			Point targetScreen = fragment.baiduMap.getMapStatus().targetScreen;
			Point markerScreen = fragment.baiduMap.getProjection().toScreenLocation(marker.getPosition());
			// When the marker already sits at the map's target point, the popup is shown now
			// instead of waiting for the camera move to finish.
			if (targetScreen.x == markerScreen.x && targetScreen.y == markerScreen.y)
			{
				int bottom = markerScreen.y + fragment.popupHeight + fragment.getResources().getDrawable(R.drawable.shoplocation).getIntrinsicHeight();
				markerScreen.x = (int) (markerScreen.x - fragment.popupWidth / 2.1);
				fragment.shopPopup.showAsDropDown(fragment.mapView, markerScreen.x, -bottom);
			}else
			{
				fragment.pendingCenter = true;
			}
			fragment.baiduMap.animateMapStatus(statusUpdate);
		}
		return false;
	}
}
