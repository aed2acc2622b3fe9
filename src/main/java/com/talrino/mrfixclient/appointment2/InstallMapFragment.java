/*
 * Shows service shops on a Baidu map around the user's located position and lets the user filter
 * them by picking service items in a popup list. On view creation it fetches the service
 * catalogue, lays child items out under their parents in rows of up to three, and asks for a
 * location; a located fix moves the center marker, caches the coordinates in preferences and
 * requests the shop list, which is drawn as markers showing either a summed price or a recommend
 * badge. Selections live in two maps: checkedServices holds what the popup currently ticks, and
 * the static selectedServices holds the committed choice, which outlives the instance;
 * syncSelectedServices copies one onto the other, and a committed change triggers a new shop
 * request and a reload of the sibling list fragment. Tapping a marker opens an info window whose
 * click leads to login, shop detail, appointment or the official service list.
 */
package com.talrino.mrfixclient.appointment2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ServiceAppointmentFragment;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.appointment.install.InstallPopupAdapter;
import com.talrino.mrfixclient.dao.RegionDao;
import com.talrino.mrfixclient.model.OfficialServiceProject;
import com.talrino.mrfixclient.model.ServiceProjectModel;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.apache.http.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务地图页.
 */
public class InstallMapFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Indexed by shop.getIs_recommend(), so that value must be 0 or 1: 0 picks recommended02 and 1
	 * picks recommended01.
	 */
	private int[] recommendIcons = { R.drawable.recommended02,
			R.drawable.recommended01 };
	static final String TAG = InstallMapFragment.class
			.getSimpleName();
	MapView mapView;
	List<Object> listItems;
	BaiduMap baiduMap;
	BDLocation location;
	/**
	 * Shop markers now on the map; addShopMarkers removes them before drawing so repeated shop
	 * requests don't stack markers, and onDestroyView empties it.
	 */
	private List<Marker> shopMarkers = new ArrayList<Marker>();
	/**
	 * The user's position marker. It is added without extra info, so the marker click listener
	 * treats a marker with no extra info as this one; its presence also decides whether the shop
	 * request carries coordinates and a city.
	 */
	Marker centerMarker;
	private Button installNowButton;
	private Button cancelButton;
	private RegionDao cityCodeHelper;
	private TextView taobaoCountText;
	private ImageView haveOrderIcon;
	private LinearLayout popupLayout;
	/**
	 * Last shop list from the server; kept across view recreation and emptied in place when the
	 * server returns an error code.
	 */
	List<ServiceShop> shops;
	/**
	 * 服务商推荐列表.
	 */
	List<OfficialServiceProject> officialServices;
	/**
	 * Working selection of the popup, keyed by service id; it becomes the committed selection only
	 * when syncSelectedServices(true) runs.
	 */
	private HashMap<Integer, ServiceProjectModel> checkedServices = new HashMap<Integer, ServiceProjectModel>();
	/**
	 * 以前选择过的.
	 */
	public static HashMap<Integer, ServiceProjectModel> selectedServices;
	/**
	 * Inflater kept from onCreateView for marker and info window views; cleared in onDestroyView.
	 */
	LayoutInflater layoutInflater;
	InstallPopupAdapter adapter;
	/**
	 * 所有服务项目(按id排列).
	 */
	HashMap<Integer, ServiceProjectModel> servicesById = new HashMap<Integer, ServiceProjectModel>();

	/**
	 * 记录地图状态.
	 */
	MapStatus mapStatus;

	/**
	 * The static selection map is created only by the first instance, so a later fragment starts
	 * with the choice committed in an earlier one.
	 */
	@SuppressLint("UseSparseArrays")
	public InstallMapFragment() {
		if (selectedServices == null) {
			selectedServices = new HashMap<Integer, ServiceProjectModel>();
		}
	}

	/**
	 * Redraws every shop as a marker whose icon is a view rendered to a bitmap; does nothing when
	 * the map is gone or no list has arrived yet.
	 */
	private void addShopMarkers(List<ServiceShop> shops) {
		if (baiduMap == null || shops == null) {
			return;
		}
		// remove exist shops.
		for (Marker marker : shopMarkers) {
			marker.remove();
		}
		shopMarkers.clear();
		// add shops.
		for (ServiceShop shop : shops) {
			String tmp_lat = shop.getLatitude();
			String tmp_lng = shop.getLongitude();
			// Shops without coordinates are skipped; a non-numeric coordinate makes Double.valueOf
			// throw, which requestShopList's handler catches and logs.
			if (TextUtils.isEmpty(tmp_lat) || TextUtils.isEmpty(tmp_lng)) {
					continue;
			}
		  	double lat = Double.valueOf(tmp_lat);
			double lng = Double.valueOf(tmp_lng);
			LatLng latLng = new LatLng(lat, lng);
			// 弄一个动态的view出来, 其中显示价格.
			View markerView = layoutInflater.inflate(R.layout.shop_marker, null);
			ImageView recommend = (ImageView) markerView
					.findViewById(R.id.shop_recommend);
			TextView priceTxt = (TextView) markerView
					.findViewById(R.id.shop_price);
			// 总价格.
			int sumPrice = 0;
			// A price is shown only when a user info value is stored and a selection is committed;
			// it is the sum of the shop's service prices, e.g. services priced 30 and 45 show 75.
			// Otherwise the recommend badge is shown and the sum stays 0.
			if (AppValueStore.getValue("app_value_user_info") != null
					&& !selectedServices.isEmpty()) {
				List<ServiceProjectModel> list = shop.getService();
				if (list != null) {
					for (ServiceProjectModel service : list) {
						sumPrice += service.getPrice();
					}
				}
				priceTxt.setText("" + sumPrice);
				priceTxt.setVisibility(View.VISIBLE);
				recommend.setVisibility(View.GONE);
			} else {
				priceTxt.setVisibility(View.GONE);
				recommend.setVisibility(View.VISIBLE);
				recommend.setImageResource(recommendIcons[shop
						.getIs_recommend()]);
			}
			BitmapDescriptor icon = BitmapDescriptorFactory.fromView(markerView);
			// This bundle feeds the info window and is later passed unchanged as arguments to the
			// shop detail or appointment fragment.
			Bundle extraInfo = new Bundle();
			extraInfo.putInt("shop_id", shop.getShop_id());
			extraInfo.putDouble("service_price", sumPrice);
			extraInfo.putString("shop_name", shop.getName());
			extraInfo.putFloat("shop_integral", shop.getIntegral());
			extraInfo.putDouble("lng", lng);
			extraInfo.putDouble("lat", lat);

			// zIndex 1 keeps shops beneath the center marker at 13; anchor y = 1 places the icon's
			// bottom edge on the coordinate.
			MarkerOptions markerOption = new MarkerOptions().position(latLng)
					.icon(icon).extraInfo(extraInfo).zIndex(1).anchor(0.3f, 1f);
			Marker marker = (Marker) baiduMap.addOverlay(markerOption);
			shopMarkers.add(marker);
		}
	}

	/**
	 * 把两处选择的信息同步, 重新展示lbs等. commit = true表示把点击的项目传递到保存的项目中去.
	 * 
	 * @return 是否发生过选择改变.
	 */
	private boolean syncSelectedServices(boolean commit) {
		// 先比较两边的项目是否有改变.
		// 如果有, 更新数量显示, 并重新定位lbs.
		// 没有, 则什么都不做..
		Set<Integer> keys = checkedServices.keySet();

		Set<Integer> keys2 = selectedServices.keySet();
		// Only id sets are compared, and sorting makes HashMap order irrelevant: {7, 3} against
		// {3, 7} counts as unchanged, {3} against {3, 7} as changed.
		List<Integer> keyList1 = new ArrayList<Integer>(keys);
		List<Integer> keyList2 = new ArrayList<Integer>(keys2);
		Collections.sort(keyList1);
		Collections.sort(keyList2);
		boolean uneven = !keyList1.equals(keyList2);
		// Commit direction: the committed selection is replaced with exactly the popup's entries.
		if (commit) {
			if (uneven) {
				selectedServices.clear();
				// 把修改的项目存入.
				for (Integer key : checkedServices.keySet()) {
					if (!selectedServices.containsKey(key)) {
						selectedServices.put(key, checkedServices.get(key));
					}
				}
			}
		} else {
			// Restore direction: the popup is reset to the committed selection, unticking its old
			// models and ticking each committed one; the same model objects then sit in both maps.
			if (uneven) {
				clearCheckedServices();
				// 把选择过的适用到菜单.
				if (!selectedServices.isEmpty()) {
					for (Integer key : selectedServices.keySet()) {
						ServiceProjectModel service = selectedServices.get(key);
						service.setChecked(true);
						checkedServices.put(key, service);
					}
				}
			}
		}

		// The result reflects the difference found before copying; callers use true to refetch
		// shops.
		return uneven;
	}

	/**
	 * 已选服务项目的id, 以逗号分隔.
	 */
	static String getSelectedServiceIds() {
		// Relies on the key set printing as "[1, 2]"; cutting the brackets yields "1, 2", and an
		// empty set "[]" yields an empty string.
		String service_ids = selectedServices.keySet().toString();
		return service_ids.substring(1, service_ids.length() - 1);
	}

	/**
	 * 把地图限定在该点周围.
	 */
	final void setBaiduLimits(LatLng center) {
		// Limits panning to a one-degree square: a center of 30.0, 120.0 allows latitudes 29.5 to
		// 30.5 and longitudes 119.5 to 120.5.
		baiduMap.setMapStatusLimits(new LatLngBounds.Builder()
				.include(new LatLng(center.latitude - 0.5, center.longitude - 0.5))
				.include(new LatLng(center.latitude + 0.5, center.longitude + 0.5))
				.build());
	}

	/**
	 * Asks for up to 200 shops from offset 0. Position and city are added only once a center
	 * marker exists; the city id comes from RegionDao by the located city name, and committed ids
	 * go in the same comma format as getSelectedServiceIds.
	 */
	final void requestShopList() {
		final String url = "/api/Client/getShopList";
		final RequestParams params = new RequestParams();
		params.put("offset", 0);
		params.put("limit", 200);
		if (centerMarker != null) {
			params.put("", centerMarker.getPosition().longitude);
			params.put("", centerMarker.getPosition().latitude);
			String city = cityCodeHelper.findRegionIdByName(location.getCity());
			params.put("city", city);
		}
		if (!selectedServices.isEmpty()) {
			String service_ids = selectedServices.keySet().toString();
			service_ids = service_ids.substring(1, service_ids.length() - 1);
			params.put("service_ids", service_ids);
		}

		// The callbacks run after the request returns, so shops and officialServices change
		// asynchronously relative to the map callbacks that read them.
		HttpHelper.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "response failure ==== "
						+ throwable.getLocalizedMessage(), throwable);
				showToast("", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					AsyncHttpClient.getUrlWithQueryString(true, url, params);
					JsonNode node = JsonUtils.toJsonNode(responseString);
					int errcode = JsonUtils.readPathValue(node, Integer.class,
							"errcode");
					// On errcode 0 both lists are replaced; otherwise the old shops are emptied
					// and the server's errmsg is shown. Markers are redrawn in either case, so an
					// error clears the shops from the map.
					if (errcode == 0) {
						shops = JsonUtils.readPathList(node, ServiceShop.class,
								"list");
						officialServices = JsonUtils.readPathList(node,
								OfficialServiceProject.class,
								"officialList");
					} else {
						if (shops != null) {
							shops.clear();
						}
						String errmsg = JsonUtils.readPathValue(node,
								String.class, "errmsg");
						showToast(errmsg, true);
					}
					addShopMarkers(shops);
				} catch (Exception e) {
					Log.e(TAG, "exception====" + e, e);
					showToast("", true);
				}
			}
		});
	}

	/**
	 * The button text depends on whether a committed selection exists and on its size.
	 */
	private void updateSelectedCount() {
		if (selectedServices == null || selectedServices.isEmpty()) {
			installNowButton.setText("");
		} else {
			installNowButton.setText("" + selectedServices.size() + "");
		}
	}

	/**
	 * Requires the parent to be a ServiceContainerFragment; its toggle is visible only while a
	 * committed selection exists.
	 */
	private void notifySelectionChanged() {
		ServiceContainerFragment parentFragment = (ServiceContainerFragment) getParentFragment();
		if (parentFragment != null) {
			parentFragment
					.setToggleVisibility(selectedServices.isEmpty() ? View.INVISIBLE
							: View.VISIBLE);
		}

		// Any open info window shows prices from the old selection, so it is closed before the
		// shop list is fetched again.
		baiduMap.hideInfoWindow();
		// 重新发起网络获取商铺列表.
		requestShopList();
		// 通知商铺列表页去更新.
		ShopListFragment listFragment = (ShopListFragment) ((ServiceContainerFragment) getParentFragment())
				.getFragment(1);
		if (listFragment != null) {
			listFragment.reloadShops();
		}
	}

	/**
	 * Unticks each model before emptying the map; these objects may also be held in
	 * selectedServices, so their checked flag changes there too.
	 */
	private void clearCheckedServices() {
		for (Integer id : checkedServices.keySet()) {
			ServiceProjectModel service = checkedServices.get(id);
			service.setChecked(false);
		}
		checkedServices.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 3 is acted on; request code 0 is the login started from the info
		// windows, after which markers are redrawn so prices can appear.
		if (resultCode != 3) {
			return;
		}
		switch (requestCode) {
		case 0: {
			addShopMarkers(shops);
		}
			break;
		}
	}

	/**
	 * 预约页各复选按钮的监听函数.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's tag is cast to the service model it represents; the change goes only into
		// the popup selection, and the cancel button is shown exactly while that selection is
		// non-empty.
		ServiceProjectModel service = (ServiceProjectModel) (buttonView
				.getTag());
		service.setChecked(isChecked);

		if (isChecked) {
			if (!checkedServices.containsKey(service.getId())) {
				checkedServices.put(service.getId(), service);
			}
		} else {
			if (checkedServices.containsKey(service.getId())) {
				checkedServices.remove(service.getId());
			}
		}

		if (!checkedServices.isEmpty()) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击监听.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm hides the popup, commits the popup selection and refetches shops only when the
		// ids changed.
		case R.id.install_affirm_btn:
			popupLayout.setVisibility(View.GONE);
			if (syncSelectedServices(true)) {
				notifySelectionChanged();
			}
			updateSelectedCount();
			break;
		// Cancel clears only the popup selection; the committed one stays until the user confirms.
		case R.id.canel_select_btn:

			clearCheckedServices();

			adapter.notifyDataSetChanged();
			cancelButton.setVisibility(View.GONE);
			break;
		// Opening the popup first loads the committed selection into it, so ticks that were never
		// confirmed are discarded.
		case R.id.install_now_btn:
			popupLayout.setVisibility(View.VISIBLE);
			syncSelectedServices(false);
			if (!checkedServices.isEmpty()) {
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
		// Same request as on view creation, but with 2 * 1000 as the second argument instead of 30
		// * 1000.
		case R.id.my_position_btn:
			LocationHelper.requestLocation(locationRefresher, 2 * 1000);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.belt_parts_install_map_fragment,
				container, false);
		contentView.findViewById(R.id.install_affirm_btn)
				.setOnClickListener(this);
		installNowButton = (Button) contentView
				.findViewById(R.id.install_now_btn);
		installNowButton.setOnClickListener(this);
		cancelButton = (Button) contentView.findViewById(R.id.canel_select_btn);
		cancelButton.setOnClickListener(this);

		contentView.findViewById(R.id.my_position_btn).setOnClickListener(this);

		taobaoCountText = (TextView) contentView
				.findViewById(R.id.taobao_count_txt);
		haveOrderIcon = (ImageView) contentView
				.findViewById(R.id.have_order_iv);
		popupLayout = (LinearLayout) contentView
				.findViewById(R.id.popup_layout);
		popupLayout.findViewById(R.id.other_view).setOnTouchListener(this);
		ListView listView = (ListView) popupLayout
				.findViewById(R.id.popup_list);
		adapter = new InstallPopupAdapter(getActivity());
		adapter.setOnCheckedChangeListener(this);
		listView.setAdapter(adapter);
		updateSelectedCount();
		BaiduMapOptions options = new BaiduMapOptions()
				.zoomControlsEnabled(false).scaleControlEnabled(false);
		// A map status saved by onPause or a finished gesture wins; otherwise the map centers on
		// the cached position. The default "0" means nothing cached, so a zero on either
		// coordinate leaves the SDK's default center. Cached "120.1" and "30.2" give LatLng(30.2,
		// 120.1), latitude first.
		if (mapStatus != null) {
			options.mapStatus(mapStatus);
		} else {
			SharedPreferences pref = getActivity().getPreferences(
					Activity.MODE_PRIVATE);
			double lng = Double.valueOf(pref.getString(
					"preferences_longitude", "0"));
			double lat = Double.valueOf(pref.getString(
					"preferences_latitude", "0"));
			LatLng location = null;
			if (lng != 0 && lat != 0) {
				location = new LatLng(lat, lng);
			}
			if (location != null) {
				options.mapStatus(new MapStatus.Builder().target(location).build());
			}
		}
		// Built in code so the options apply; it is added to map_layout further down.
		mapView = new MapView(getActivity(), options);
		baiduMap = mapView.getMap();

		// Shop markers carry extra info and the center marker does not, which splits this handler
		// in two. It returns false in every branch.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的覆盖物
			 * @return 点击覆盖物事件是否被消费,如果覆盖物点击事件被消费将不会继收到地图点击事件
			 */
			@Override
			public boolean onMarkerClick(final Marker marker) {
				if (marker.getExtraInfo() != null) {
					baiduMap.hideInfoWindow();

					// Callbacks can arrive while the fragment is detached or before a position is
					// known; those cases skip the window.
					if (getActivity() == null || centerMarker == null
							|| baiduMap == null) {
						return false;
					}
					// show info window
					View view = layoutInflater.inflate(
							R.layout.official_install_service_info_window,
							null);
					((TextView) view.findViewById(R.id.shop_name))
							.setText(marker.getExtraInfo().getString(
									"shop_name"));
					TextView integralTxt = (TextView) view
							.findViewById(R.id.integral_txt);
					RatingBar intergeralBar = (RatingBar) view
							.findViewById(R.id.integral_bar);
					// Projects the marker to screen pixels, moves up by the marker height and
					// projects back, so the window sits above the icon rather than over it.
					Point point = baiduMap.getProjection().toScreenLocation(
							marker.getPosition());
					point.y -= getActivity().getResources().getDimensionPixelOffset(
							R.dimen.shop_marker_height);
					LatLng location = baiduMap.getProjection()
							.fromScreenLocation(point);
					float shop_integral = marker.getExtraInfo().getFloat(
							"shop_integral");
					// Rating and score appear only when user info is stored.
					if (AppValueStore.getValue("app_value_user_info")!=null) {
						view.findViewById(R.id.integral_layout).setVisibility(
								View.VISIBLE);
						intergeralBar.setRating(shop_integral);
						integralTxt.setText(shop_integral + "");
					}
					// Clicking the window: with no user info it opens login with request code 0;
					// with no committed selection it opens shop detail with the marker's bundle;
					// otherwise it writes the selected ids into that same bundle and opens the
					// appointment page, so the ids stay on the marker until it is redrawn.
					InfoWindow infoWindow = new InfoWindow(view, location,
							new InfoWindow.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick() {
									baiduMap.hideInfoWindow();
									if (AppValueStore
											.getValue("app_value_user_info") == null) {
										FragmentContainerActivity
												.startFragmentForResult(
														InstallMapFragment.this,
														LoginFragment.class,
														null,
														0);
									} else {
										if (selectedServices.isEmpty()) {
											FragmentContainerActivity
													.startFragment(
															InstallMapFragment.this,
															ShopDetailFragment.class,
															marker.getExtraInfo());
										} else {
											String service_ids = selectedServices
													.keySet().toString();
											service_ids = service_ids
													.substring(
															1,
															service_ids.length() - 1);

											marker.getExtraInfo().putString(
													"service_ids",
													service_ids);
											FragmentContainerActivity
													.startFragment(
															InstallMapFragment.this,
															ServiceAppointmentFragment.class,
															marker.getExtraInfo());
										}
									}
								}
							});
					baiduMap.showInfoWindow(infoWindow);
				} else {
					// The center marker gets a window only when a selection is committed and the
					// official list has arrived.
					if (getActivity() == null || centerMarker == null
							|| baiduMap == null || selectedServices.isEmpty()
							|| officialServices == null) {
						return false;
					}
					// show info window
					View view = layoutInflater.inflate(
							R.layout.official_install_service_info_window,
							null);
					TextView priceTxt = (TextView) view
							.findViewById(R.id.official_price);
					// total price.
					Point point = baiduMap.getProjection().toScreenLocation(
							centerMarker.getPosition());
					point.y -= getActivity().getResources().getDimensionPixelOffset(
							R.dimen.icon_marker_height);
					LatLng location = baiduMap.getProjection()
							.fromScreenLocation(point);
					// Sum of all official service prices, e.g. 100 and 50 show 150; the text is
					// set only when user info is stored.
					int sumPrice = 0;
					for (OfficialServiceProject service : officialServices) {
						sumPrice += service.getPrice();
					}
					if (AppValueStore.getValue("app_value_user_info") != null) {
						priceTxt.setText("" + sumPrice);
					}

					InfoWindow infoWindow = new InfoWindow(view, location,
							new InfoWindow.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick() {
									if (AppValueStore
											.getValue("app_value_user_info") == null) {
										FragmentContainerActivity
												.startFragmentForResult(
														InstallMapFragment.this,
														LoginFragment.class,
														null,
														0);
									} else {
										// Without user info this leads to login; otherwise the
										// official list goes to the next page only when it has
										// entries.
										if (officialServices != null
												&& !officialServices.isEmpty()) {
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"service_list",
													(Serializable) officialServices);
											FragmentContainerActivity
													.startFragment(
															InstallMapFragment.this,
															OfficialServiceListFragment.class,
															bundle);
										}
									}
								}
							});
					baiduMap.showInfoWindow(infoWindow);
				}
				return false;
			}
		});
		// The window's position is computed once in screen space, so it is hidden when movement
		// starts; the finished status is kept so a recreated view reopens at the same place.
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				baiduMap.hideInfoWindow();

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				mapStatus = status;
			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});
		// The fragment's fields survive view recreation, so shops fetched earlier are redrawn on
		// the new map. The center marker is rebuilt on the new map with the old position and icon,
		// and the official window is shown automatically under the same conditions as a click on
		// it.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

				if (shops != null) {
					addShopMarkers(shops);
				}
				// adjust location marker.
				if (baiduMap != null && centerMarker != null) {
					MarkerOptions markerOption = new MarkerOptions()
							.position(centerMarker.getPosition())
							.icon(centerMarker.getIcon()).zIndex(13)
							.anchor(0.2f, 1f);
					centerMarker = (Marker) baiduMap.addOverlay(markerOption);
				}
				// show the official info window.
				if (getActivity() == null || centerMarker == null
						|| baiduMap == null || selectedServices.isEmpty()
						|| officialServices == null) {
					return;
				}
				// show info window
				View view = layoutInflater.inflate(
						R.layout.official_install_service_info_window, null);
				TextView priceTxt = (TextView) view
						.findViewById(R.id.official_price);
				// total price.
				Point point = baiduMap.getProjection().toScreenLocation(
						centerMarker.getPosition());
				point.y -= getActivity().getResources().getDimensionPixelOffset(
						R.dimen.icon_marker_height);
				LatLng location = baiduMap.getProjection().fromScreenLocation(
						point);
				int sumPrice = 0;
				for (OfficialServiceProject service : officialServices) {
					sumPrice += service.getPrice();
				}
				if (AppValueStore.getValue("app_value_user_info") != null) {
					priceTxt.setText("" + sumPrice);
				}

				InfoWindow infoWindow = new InfoWindow(view, location,
						new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								if (AppValueStore
										.getValue("app_value_user_info") == null) {
									FragmentContainerActivity
											.startFragmentForResult(
													InstallMapFragment.this,
													LoginFragment.class, null,
													0);
								} else {
									if (officialServices != null
											&& !officialServices.isEmpty()) {
										Bundle bundle = new Bundle();
										bundle.putSerializable("service_list",
												(Serializable) officialServices);
										FragmentContainerActivity
												.startFragment(
														InstallMapFragment.this,
														OfficialServiceListFragment.class,
														bundle);
									}
								}
							}
						});
				baiduMap.showInfoWindow(infoWindow);
			}
		});
		((FrameLayout) contentView.findViewById(R.id.map_layout))
				.addView(mapView);
		// Location updates are received while the view exists and the fragment is not hidden.
		LocationHelper.register(locationRefresher);
		// Created after the map callbacks are registered but before any location fix can reach
		// requestShopList.
		cityCodeHelper = new RegionDao(getActivity().getApplicationContext());
		layoutInflater = inflater;
		// The catalogue is fetched once per instance; a recreated view reuses listItems. A user id
		// is sent only when user info is stored, otherwise the params are null.
		if (listItems == null) {
			RequestParams params = null;
			UserInfo userinfo = (UserInfo) AppValueStore
					.getValue("app_value_user_info");
			if (userinfo != null) {
				params = new RequestParams();
				params.put("user_id", userinfo.getId());
			}
			HttpHelper.post("/Api/Client/getService", params,
					new TextHttpResponseHandler() {
						@SuppressLint("UseSparseArrays")
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							try {
								Activity activity = getActivity();
								// A response arriving after the fragment has detached is ignored.
								if (activity == null) {
									return;
								}
								JsonNode node = JsonUtils
										.toJsonNode(responseString);
								int errcode = JsonUtils
										.readPathValue(node, Integer.class,
												"errcode");
								String errmsg = JsonUtils.readPathValue(node,
										String.class, "errmsg");
								if (errcode == 0) {
									listItems = new ArrayList<Object>();
									List<ServiceProjectModel> list = JsonUtils
											.readPathList(node,
													ServiceProjectModel.class,
													"list");
									// 整理顺序列表.
									Map<Integer, List<ServiceProjectModel>> groups = new HashMap<Integer, List<ServiceProjectModel>>();
									// Items with pid 0 become top-level rows in server order;
									// every other item is grouped under its pid.
									for (int i = 0; i < list.size(); i++) {
										Integer pid = list.get(i).getPid();
										if (pid == 0) {
											listItems.add(list.get(i));
										} else {
											if (!groups.containsKey(pid)) {
												List<ServiceProjectModel> tmpList = new ArrayList<ServiceProjectModel>();
												tmpList.add(list.get(i));
												groups.put(pid, tmpList);
											} else {
												groups.get(pid).add(
														list.get(i));
											}
										}
									}
									// 便于查找.
									servicesById.clear();
									// After each top-level item, child rows of up to three are
									// inserted, and i is advanced past each inserted row so the
									// loop never treats a row as an item. Parent A with children
									// c1 to c5 becomes A, [c1, c2, c3], [c4, c5]. Children whose
									// pid matches no top-level id never show.
									for (int i = 0; i < listItems.size(); i++) {
										Object obj = listItems.get(i);
										if (obj instanceof ServiceProjectModel) {
											ServiceProjectModel model = (ServiceProjectModel) obj;
											List<ServiceProjectModel> sub = groups
													.get(model.getId());
											if (sub != null) {
												List<ServiceProjectModel> subList = null;
												for (int j = 0; j < sub.size(); j++) {
													if (j % 3 == 0) {
														subList = new ArrayList<ServiceProjectModel>();
														int pos = i + 1;
														if (pos >= listItems
																.size()) {
															pos = listItems
																	.size();
														}
														listItems.add(pos,
																subList);
														i++;
													}
													ServiceProjectModel subService = sub
															.get(j);
													// A child already in the committed selection, for
													// example from an earlier instance, is ticked and
													// its stored model is replaced by this new object,
													// so the popup and both maps share it.
													if (selectedServices
															.get(subService.getId()) != null) {
														subService.setChecked(true);
														selectedServices.put(
																subService.getId(),
																subService);
													}
													// Only child items are indexed here; onViewCreated
													// resolves ids through this map.
													servicesById.put(
															subService.getId(), subService);
													subList.add(sub.get(j));
												}
											}
										}
									}

									// The adapter receives a mixed list of top-level models and
									// lists of up to three child models.
									adapter.setItems(listItems);
								} else {
									showToast(errmsg, true);
								}
							} catch (Exception e) {
								Log.e(TAG, "exception====" + e, e);
								showToast("", true);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.e(TAG,
									"response failure ==== "
											+ throwable.getLocalizedMessage(),
									throwable);
							showToast("", true);
						}

					});
			// 刷新位置, 以得到最新位置标记.
			LocationHelper.requestLocation(locationRefresher, 30 * 1000);
		} else {
			// Reused items keep the checked flags they already carry.
			adapter.setItems(listItems);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The MapView is destroyed in a posted runnable, after the current teardown finishes;
		// baiduMap is nulled at once so callbacks that check it skip their work.
		layoutInflater = null;
		cityCodeHelper = null;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mapView.onDestroy();
				mapView = null;
			}
		});
		baiduMap = null;
		popupLayout = null;
		haveOrderIcon = null;
		// These markers belonged to the destroyed map. Shops, list items, servicesById and
		// mapStatus are kept for the next view.
		shopMarkers.clear();
		adapter = null;

		taobaoCountText = null;

		LocationHelper.unregister(locationRefresher);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Location is listened to only while the fragment is visible.
		if (!hidden) {
			LocationHelper.register(locationRefresher);
		} else {
			LocationHelper.unregister(locationRefresher);
		}
	}

	/**
	 * 地图定位监听器.
	 */
	private MapLocationListener locationRefresher = new MapLocationListener(this) {

		@Override
		public void onReceiveLocation(BDLocation newLocation) {
			super.onReceiveLocation(newLocation);
			if (newLocation != null) {
				location = newLocation;
				baiduMap.hideInfoWindow();
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 刷新位置.
				if (!hasPosition(location)) {
					showToast("定位失败", true);
				} else {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(u);
					// 更新位置标记, 并移动中心点.
					BitmapDescriptor bd = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka);
					// The old marker is removed first so only one position marker stays on the
					// map.
					if (centerMarker != null) {
						centerMarker.remove();
					}
					MarkerOptions markerOption = new MarkerOptions()
							.position(ll).icon(bd).zIndex(13).anchor(0.2f, 1f);
					centerMarker = (Marker) baiduMap.addOverlay(markerOption);
					// 把最新位置放入缓存.
					SharedPreferences pref = getActivity().getPreferences(
							Activity.MODE_PRIVATE);
					// Stored as strings because onCreateView reads them back with getString and
					// Double.valueOf.
					pref.edit()
							.putString("preferences_longitude",
									String.valueOf(ll.longitude))
							.putString("preferences_latitude",
									String.valueOf(ll.latitude)).commit();
				}
				// The shop list is requested whenever a center marker exists, even after a failed
				// fix, using the last good position.
				if (centerMarker == null) {
					return;
				}
				// 请求列表.
				requestShopList();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The map is hidden and paused, and its status saved so the next view can restore it
		// through the map options.
		mapView.setVisibility(View.INVISIBLE);
		mapView.onPause();
		mapStatus = baiduMap.getMapStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.setVisibility(View.VISIBLE);
		mapView.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		popupLayout.setVisibility(View.GONE);
		if (syncSelectedServices(true)) {
			notifySelectionChanged();
		}
		updateSelectedCount();
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments may carry string service ids to select. Ids whose model is not in servicesById
		// yet, such as before the catalogue arrives, are dropped, and a non-numeric id makes
		// Integer.valueOf throw.
		if (getArguments() != null) {
			List<String> service_ids = getArguments()
					.getStringArrayList("refresh_service_ids");
			if (service_ids != null) {
				checkedServices.clear();
				selectedServices.clear();
				for (String id : service_ids) {
					ServiceProjectModel model = servicesById.get(Integer
							.valueOf(id));
					if (model != null) {
						selectedServices.put(model.getId(), model);
					}
				}
				// The rebuilt selection is pushed into the popup; shops are refetched only if that
				// changed the popup's ids.
				if (syncSelectedServices(false)) {
					notifySelectionChanged();
				}
				// Removed so a later view recreation does not apply the same ids again.
				getArguments().remove("refresh_service_ids");
			}
		}
	}
}
