/*
 * Shows rescue shops on a Baidu map for the category checked in the activity's radio group,
 * on-site rescue as service 6 or trailer as 7, and lets a signed-in user call a shop or submit a
 * rescue order. Location requests go through LocationHelper, and pendingAction tells
 * onReceiveLocation what a fix is for: recentring on the user or submitting an order. Any fix also
 * fetches shops while either list is still null. Shop markers show a summed price only when user
 * info is stored. An order is sent only within five minutes of calling that shop, with call times
 * kept in SharedPreferences.
 */
package com.talrino.mrfixclient.rescue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.dao.RegionDao;
import com.talrino.mrfixclient.model.ServiceProjectModel;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public class EmergencyRescueMapFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BDLocationListener
{
	static final String TAG = EmergencyRescueMapFragment.class.getSimpleName();
	MapView mapView;
	/**
	 * Kept on the fragment instance, so a recreated view restores the last camera and recentring
	 * keeps the user's zoom.
	 */
	MapStatus mapStatus;

	BaiduMap baiduMap;
	private int categoryIndex;
	int serviceId;
	/**
	 * A null category list means that category has not been loaded yet; cachedShops is whatever
	 * showShopMarkers drew last.
	 */
	List<ServiceShop> localeShops,trailerShops,cachedShops;
	private RegionDao cityCodeHelper;
	List<Marker> shopMarkers = new ArrayList<Marker>();
	// 维修评级图示
	private int[] markerIcons = new int[]
	{ R.drawable.recommended02, R.drawable.recommended01, };
	Marker myPositionMarker;
	boolean pendingCenter;
	PopupWindow shopPopup;
	private LayoutInflater inflater;
	int popupWidth, popupHeight;
	private ServiceShop selectedShop;
	private Dialog callDialog;
	/**
	 * Starts as my_position_btn so the first location fix places the user marker and centres the
	 * map. It is set to -1 once a fix has been used, so later fixes do not repeat the action.
	 */
	private int pendingAction = R.id.my_position_btn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.emergency_rescue_map_fragment, container, false);
		cityCodeHelper = new RegionDao(getActivity());
		LocationHelper.register(this);
		this.inflater = inflater;
		// 上次拨打商户电话的时间
		preferences = getActivity().getSharedPreferences(
				"preference_phone_name", android.content.Context.MODE_PRIVATE);
		FrameLayout mapViewLayout = (FrameLayout) rootView.findViewById(R.id.map_layout);
		rootView.findViewById(R.id.my_position_btn).setOnClickListener(this);
		BaiduMapOptions mapOptions = new BaiduMapOptions()
				.zoomControlsEnabled(false).scaleControlEnabled(false);
		if (mapStatus != null)
		{
			mapOptions.mapStatus(mapStatus);
		}
		mapView = new MapView(getActivity(), mapOptions);
		baiduMap = mapView.getMap();
		mapViewLayout.addView(mapView);
		baiduMap.setOnMapStatusChangeListener(new MapStatusListener(this));
		baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));
		
		// With categoryIndex 0, the radio group's current checked button is applied right away, so
		// the first category loads without waiting for a change event.
		if (categoryIndex == 0)
		{
			RadioGroup cataRadios = (RadioGroup) getActivity().findViewById(R.id.resuce_catagory);
			if (cataRadios != null)
			{
				String checkedName = "checked id =" + getResources().getResourceEntryName(cataRadios.getCheckedRadioButtonId());
				onCheckedChanged(cataRadios,cataRadios.getCheckedRadioButtonId());
			}
		}
		baiduMap.setOnMapLoadedCallback(new MapLoadedListener(this));
		// 商户信息框
		View infoWindowView = this.inflater.inflate(
				R.layout.emergency_rescue_info_window, null);
		popupWidth = getResources().getDimensionPixelOffset(
				R.dimen.popup_window_width);
		popupHeight = getResources().getDimensionPixelOffset(
				R.dimen.popup_window_height);
		shopPopup = new PopupWindow(infoWindowView, popupWidth, popupHeight);
		shopPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dialog_box));
		shopPopup.setOutsideTouchable(true);
		shopPopup.setFocusable(true);
		// Needs a parent fragment whose view holds bar_right_btn; that button's left drawable is
		// set to the list icon.
		TextView rightBtn = (TextView) getParentFragment().getView().findViewById(
				R.id.bar_right_btn);
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list, 0, 0, 0);
		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 34 is the request code of the login screen started from onClick. After a result of 3,
		// the cached shops are redrawn so markers switch from recommend icons to prices if user
		// info is now stored.
		if (resultCode == 3)
		{
			switch (requestCode)
			{
				case 34:
					// 刷新商户图标
					showShopMarkers(cachedShops);
					break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (getActivity() != null)
		{
			switch (checkedId)
			{
				case R.id.locale_resuce:
					serviceId = 6;
					// The first choice of a category asks for a location, and that fix then
					// fetches shops for the serviceId set just above. Later choices redraw the
					// stored list without any request.
					if (localeShops == null)
					{
						LocationHelper.requestLocation(this,15000);
					}else
					{
						showShopMarkers(localeShops);
					}
					break;
				case R.id.trailer:
					serviceId = 7;
					if (trailerShops == null)
					{
						LocationHelper.requestLocation(this,15000);
					}else
					{
						showShopMarkers(trailerShops);
					}
					break;
				default:
					break;
			}
		}
	}

	void showShopMarkers(List<ServiceShop> shopList)
	{
		// Returns early once the view is destroyed, since onDestroyView clears baiduMap.
		if (baiduMap == null || shopList == null)
			return;
		cachedShops = shopList;

		// Old markers are removed first, so switching category never leaves the other category's
		// shops on the map.
		for (Marker marker : shopMarkers)
		{
			marker.remove();
		}
		shopMarkers.clear();
		for (ServiceShop shop : shopList)
		{
			// Shops without both coordinates are skipped; the rest must hold numeric strings,
			// since Double.valueOf throws on anything else.
			if (TextUtils.isEmpty(shop.getLatitude())
					|| TextUtils.isEmpty(shop.getLongitude()))
				continue;
			double latitude = Double.valueOf(shop.getLatitude());
			double longitude = Double.valueOf(shop.getLongitude());
			LatLng position = new LatLng(latitude, longitude);
			// 商户图标，带价格
			View markerView = inflater.inflate(R.layout.shop_marker, null);
			ImageView recommend = (ImageView) markerView
					.findViewById(R.id.shop_recommend);
			TextView price = (TextView) markerView.findViewById(R.id.shop_price);
			if (AppValueStore.getValue("app_value_user_info") != null)
			{
				// Signed-in users see the sum of the shop's service prices, so services of 50 and
				// 30 show 80. Others see the recommend icon picked by is_recommend, which must be
				// 0 or 1 to index markerIcons.
				int totalPrice = 0;
				if (shop.getService() != null)
				{
					for (ServiceProjectModel serviceProjectModel : shop.getService())
					{
						totalPrice += serviceProjectModel.getPrice();
					}
				}
				price.setText(totalPrice + "");
				price.setVisibility(View.VISIBLE);
				recommend.setVisibility(View.GONE);
			} else
			{
				price.setVisibility(View.GONE);
				recommend.setVisibility(View.VISIBLE);
				recommend.setImageResource(markerIcons[shop.getIs_recommend()]);
			}
			BitmapDescriptor descriptor = BitmapDescriptorFactory
					.fromView(markerView);
			Bundle bundle = new Bundle();
			// The shop travels with the marker under rescue_shop. The anchor puts the point 20% in
			// from the icon's left edge, at its bottom, on the shop's position.
			bundle.putSerializable("rescue_shop", shop);
			MarkerOptions options = new MarkerOptions().position(position)
					.icon(descriptor).extraInfo(bundle).zIndex(1)
					.anchor(0.2f, 1f);
			Marker marker = (Marker) baiduMap.addOverlay(options);
			shopMarkers.add(marker);
		}
	}
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.my_position_btn:
				// A tap while a fix is already running is ignored, and a pending submit is not
				// overwritten.
				if (!LocationHelper.isLocating(this))
				{
					pendingAction = v.getId();
					LocationHelper.requestLocation(this,2000);
				}
				break;
			case R.id.confirm_btn:
				// The call time is stored under the phone number itself, which is the key
				// onReceiveLocation reads for the five-minute rule. This case falls through to
				// close the dialog and then on into default.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(""+ selectedShop.getContact())));
				String phone = selectedShop.getContact();
				preferences.edit().putLong(phone, System.currentTimeMillis()).commit();
				// 继续执行，关闭对话框
			case R.id.canel_btn:
				callDialog.dismiss();
				// 继续执行 default
			default:
				// Everything reaching here needs a signed-in user; otherwise the login screen
				// opens with request code 34. Buttons handled below must carry their ServiceShop
				// as the view tag.
				if (AppValueStore.getValue("app_value_user_info") == null)
				{
					FragmentContainerActivity.startFragmentForResult(this,
							LoginFragment.class, null,
							34);
				} else
				{
					selectedShop = (ServiceShop) v.getTag();
					switch (v.getId())
					{
						case R.id.submit_position_btn:
							shopPopup.dismiss();
							pendingAction = v.getId();
							LocationHelper.requestLocation(this,15000);
							break;
						case R.id.call_phone_btn:
							shopPopup.dismiss();
							// The call dialog is built once and reused, with this fragment as the
							// listener of its confirm and cancel buttons.
							if (callDialog == null)
							{
								callDialog = new Dialog(getActivity(), R.style.CustomDialog);
								LayoutInflater inflater = LayoutInflater.from(getActivity());
								View contentView = inflater.inflate(
										R.layout.official_install_service_dialog, null);
								TextView promptTxt = ((TextView) contentView.findViewById(R.id.prompt_txt));
								promptTxt.setText("");
								callDialog.setContentView(contentView);
								contentView.findViewById(R.id.confirm_btn).setOnClickListener(this);
								contentView.findViewById(R.id.canel_btn).setOnClickListener(this);
								callDialog.setCancelable(true);
							}
							callDialog.show();
							break;
					}
				}
				break;
		}
	}
	// 拨打商户电话时间缓存
	private SharedPreferences preferences;

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			// Coming back into view re-applies the checked category, which redraws a loaded list
			// or requests a location for one not yet loaded.
			RadioGroup cataRadios = (RadioGroup) getActivity().findViewById(R.id.resuce_catagory);
			if (cataRadios != null)
			{
				onCheckedChanged(cataRadios,cataRadios.getCheckedRadioButtonId());
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapView.setVisibility(View.VISIBLE);
		mapView.onResume();
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Map teardown is posted to the handler, so it runs after this call returns. baiduMap is
		// nulled so showShopMarkers stops drawing.
		getHandler().post(new DestroyRunnable(this));
		baiduMap = null;
		cityCodeHelper = null;
		shopMarkers.clear();
		LocationHelper.unregister(this);
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// Fixes without a city or district are dropped, since the city name is needed to look up
		// the region code for the shop request.
		if (location == null || location.getCity() == null
				|| location.getDistrict() == null)
			return;
		LatLng myLatLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		if (pendingAction == R.id.my_position_btn)
		{
			pendingAction = -1;
			try
			{
				if (myPositionMarker != null)
				{
					myPositionMarker.remove();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			BitmapDescriptor descriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.red_point02);
			MarkerOptions options = new MarkerOptions().position(myLatLng)
					.icon(descriptor).zIndex(13).anchor(0.2f, 1f);
			myPositionMarker = (Marker) baiduMap.addOverlay(options);
			if (mapStatus != null)
			{
				// Recentring keeps the current zoom when a camera state exists; otherwise it
				// starts at zoom 12.
				mapStatus = new MapStatus.Builder().target(myLatLng)
						.zoom(mapStatus.zoom).build();
			} else
			{
				mapStatus = new MapStatus.Builder().target(myLatLng)
						.zoom(12f).build();
			}
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			baiduMap.animateMapStatus(statusUpdate);
		}
		if (pendingAction == R.id.submit_position_btn)
		{
			pendingAction = -1;
			ServiceShop shop = selectedShop;
			boolean in5minutes = false;
			String phone = shop.getContact();
			// A shop never called reads 0, so the gap is huge and no order is sent. The window is
			// 5*60*1000 = 300000 ms: a call 4 minutes ago (240000) allows the order, and a gap of
			// exactly 300000 still does, since only a larger gap blocks it.
			long lastTime = preferences.getLong(phone, 0);
			// 只有5分钟内拨打过该商户电话才提交预约
			if (System.currentTimeMillis() - lastTime > 5 * 60 * 1000)
			{
				showToast("", true);
			} else
			{
				in5minutes = true;
			}
			if (in5minutes)
			{
				setProgressMessage("");
				showProgressDialogOnActivity(false);
				RequestParams params = new RequestParams();
				params.put("shop_id", shop.getShop_id());
				params.put("type", 3);
				params.put("", serviceId);
				params.put("longitude", location.getLongitude());
				params.put("latitude", location.getLatitude());
				params.put("client_address", location.getAddrStr());
				UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
				if (userInfo != null)
				{
					params.put("user_id", userInfo.getId());
					params.put("token", userInfo.getToken());
				}
				HttpHelper.post("/Api/Order/add", params, new OrderSubmitHandler(this));
			}
		}
		// Runs on every accepted fix, including ones for recentring or submitting, as long as
		// either list is still null. It asks for up to 200 shops from offset 0 for the current
		// serviceId in the city's region code.
		if (localeShops == null || trailerShops == null)
		{
			RequestParams params = new RequestParams();
			String code = cityCodeHelper.findRegionIdByName(location.getCity());
			params.put("", location.getLatitude());
			params.put("", location.getLongitude());
			params.put("offset", 0);
			params.put("limit", 200);
			params.put("service_ids", serviceId);
			params.put("city", code);
			HttpHelper.get("/api/Client/getShopList", params, new ShopListHandler(this));
		}
	}
}
