/*
 * Runs once the map finishes loading: it draws any shop markers cached on the fragment, then
 * re-adds the own-position marker as a new overlay copied from the old marker.
 */
package com.talrino.mrfixclient.rescue;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Marker;

final class MapLoadedListener implements BaiduMap.OnMapLoadedCallback
{
	final EmergencyRescueMapFragment fragment;
	MapLoadedListener(EmergencyRescueMapFragment emergencyRescueFragment)
	{
		fragment = emergencyRescueFragment;
	}

	@Override
	public final void onMapLoaded()
	{
		if (fragment.cachedShops != null) {
			fragment.showShopMarkers(fragment.cachedShops);
		}
		if (fragment.baiduMap != null && fragment.myPositionMarker != null)
		{
			MarkerOptions options = new MarkerOptions()
					.position(fragment.myPositionMarker.getPosition())
					.icon(fragment.myPositionMarker.getIcon()).zIndex(1)
					.anchor(0.2f, 1f);
			// The returned overlay replaces the field, so later code acts on the marker now on the
			// map.
			fragment.myPositionMarker = (Marker) fragment.baiduMap.addOverlay(options);
		}
	}
}
