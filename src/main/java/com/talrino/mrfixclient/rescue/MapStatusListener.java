/*
 * Stores each finished map status on the fragment. When a marker tap has deferred the shop popup
 * until the camera reaches the marker, it shows the popup at the new target point.
 */
package com.talrino.mrfixclient.rescue;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.talrino.mrfixclient.R;

final class MapStatusListener implements BaiduMap.OnMapStatusChangeListener
{
	final EmergencyRescueMapFragment fragment;
	MapStatusListener(EmergencyRescueMapFragment emergencyRescueFragment)
	{
		fragment = emergencyRescueFragment;
	}

	@Override
	public final void onMapStatusChangeStart(MapStatus status)
	{
	}

	@Override
	public final void onMapStatusChangeFinish(MapStatus status)
	{
		fragment.mapStatus = status;
		if (fragment.pendingCenter)
		{
			Point point = status.targetScreen;
			// The pin drawable's height is added so the popup clears the pin, and the sum is
			// passed negated as the y offset from the map view.
			int bottom = point.y + fragment.popupHeight + fragment.getResources().getDrawable(R.drawable.shoplocation).getIntrinsicHeight();
			// Dividing by 2.1 shifts the popup left by a little under half its width; a 210 px
			// popup moves 100 px.
			point.x = (int) (point.x - fragment.popupWidth / 2.1);
			fragment.shopPopup.showAsDropDown(fragment.mapView, point.x, -bottom);
			// Cleared so later camera moves don't show the popup again.
			fragment.pendingCenter = false;
		}

	}

	@Override
	public final void onMapStatusChange(MapStatus status)
	{
	}

}
