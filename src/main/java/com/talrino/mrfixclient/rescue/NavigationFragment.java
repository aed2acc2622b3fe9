/*
 * Shows the distance to a target location passed in the arguments and, on the first fix, a map
 * with a driving route from the current position to that target. The fragment registers its
 * listener with LocationHelper when its activity is created and asks for a fix; when the fix
 * arrives the listener updates the distance, builds the map and route search, and then unregisters
 * itself, so it handles one fix per request. The navigate button hands the target to
 * ImagePicker.navigate, and onDetach releases the route search, the listener and the map view.
 */
package com.talrino.mrfixclient.rescue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.image.ImagePicker;
import com.talrino.mrfixclient.net.LocationHelper;

public class NavigationFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Written on each delivered fix while a target is set.
	 */
	TextView distanceText;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		TextView titleTv = (TextView) root.findViewById(R.id.detail_page_title_bar_title);
		titleTv.setText("导航");
		TextView backTv = (TextView) root.findViewById(R.id.detail_page_title_bar_back);
		backTv.setText("返回");
		backTv.setOnClickListener(this);
		distanceText = (TextView) root.findViewById(R.id.my_order_navigation_distance);
		root.findViewById(R.id.my_order_navigation_start).setOnClickListener(this);
		// Stays null when there is no shop_name argument, so the customer label is set to empty.
		String customer = null;
		if (getArguments()!=null) {
			if (getArguments().getString("shop_name")!=null) {
				customer = "距离 " + getArguments().getString("shop_name");
			}
			double lat = getArguments().getDouble("target_latitude");
			double lng = getArguments().getDouble("target_longitude");
			// Both values must be above zero; missing arguments read as 0.0, so the target stays
			// null and no distance, map or route is shown.
			if (lat>0 && lng>0) {
				target = new LatLng(lat, lng);
			}
		}
		((TextView)getView().findViewById(R.id.customer)).setText(customer);
		
		// Created only once per fragment instance, so a repeated onActivityCreated reuses it.
		if (routeSearch==null) {
			routeSearch = RoutePlanSearch.newInstance();
		}
		// Register must come before requestLocation, which returns without requesting when no
		// listener is registered. A fix up to 10 s old is delivered right away from the cache.
		LocationHelper.register(locationListener);
		LocationHelper.requestLocation(locationListener, 10000L);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.detail_page_title_bar_back:
				finishActivity();
				break;
			case R.id.my_order_navigation_start:
				// Without a target the button does nothing.
				if (target!=null) {
					ImagePicker.navigate(getActivity(), target.latitude, target.longitude);
				}
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.navigation_fragment, container, false);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// onDetach tears down what onActivityCreated set up; unregister is also called if the
		// listener already removed itself.
		routeSearch.destroy();
		LocationHelper.unregister(locationListener);
		if (mapView!=null) {
			mapView.onDestroy();
		}
	};
	
	LatLng target;
	RoutePlanSearch routeSearch;
	MapView mapView;
	
	boolean firstFix = true;
	/**
	 * Delivered from LocationHelper, either at once from its cache or when the SDK reports a fix.
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public final void onReceiveLocation(BDLocation location) {
			final double latitude = location.getLatitude();
			final double longitude = location.getLongitude();
			LatLng from = new LatLng(latitude, longitude);
			if (target!=null) {
				double distance = DistanceUtil.getDistance(from, target);
				// Example: a distance of 2345 gives 2345/1000 = 2.345, shown as "2.3公里".
				distanceText.setText(String.format("%.1f", distance/1000) + "公里");
				// show the map and plan a driving route from the current position to the target
				if (firstFix) {
					LatLng startPoint = new LatLng(latitude, longitude);
					MapStatus mapStatus = new MapStatus.Builder().target(startPoint).build();
					BaiduMapOptions options = new BaiduMapOptions()
																	.zoomControlsEnabled(false)
																	.scaleControlEnabled(false)
																	.mapStatus(mapStatus);
					// The map is centered on the current fix and added to the container only here,
					// which is why onDetach null-checks mapView.
					final MapView view = new MapView(getActivity(), options);
					mapView = view;
					FrameLayout container = (FrameLayout) getView().findViewById(R.id.my_order_navigation_map);
					container.addView(view);
					
					PlanNode stNode = PlanNode.withLocation(startPoint);
					PlanNode enNode = PlanNode.withLocation(target);
					
					routeSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
					OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
						@Override
						public void onGetWalkingRouteResult(WalkingRouteResult result) {}
						@Override
						public void onGetTransitRouteResult(TransitRouteResult result) {}
						@Override
						public void onGetDrivingRouteResult(DrivingRouteResult result) {
							if (result!=null && result.error==SearchResult.ERRORNO.NO_ERROR) {
								// Only the first returned route line is drawn, and the map zooms
								// to fit it.
								DrivingRouteLine line = result.getRouteLines().get(0);
								DrivingRouteOverlay routeOverlay = new DrivingRouteOverlay(view.getMap());
								routeOverlay.setData(line);
								routeOverlay.addToMap();
								routeOverlay.zoomToSpan();
							}
						}
					};
					routeSearch.setOnGetRoutePlanResultListener(routeListener);
				}
			}
			// Unregistering after one fix also lets LocationHelper stop its client when no other
			// listener remains.
			LocationHelper.unregister(this);
		}
	};
}
