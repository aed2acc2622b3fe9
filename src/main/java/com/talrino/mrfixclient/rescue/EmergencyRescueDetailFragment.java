/*
 * Shows the rescue shop for one order, fetched from the server, in one of two modes chosen by the
 * "order_finish" argument. An active order gets a static map centred on the shop, and a finished
 * order gets an evaluation panel instead. onCreateView builds the views and calls loadOrderDetail,
 * which posts the user id, token and order id and fills the views on success. Tapping the loading
 * view retries the request. The phone and shop-page click handlers read the loaded orderDetail and
 * are attached only after a successful load. The lifecycle methods forward to the map view, and
 * onDestroyView cancels a pending request.
 */
package com.talrino.mrfixclient.rescue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.OrderDetailInfo;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderFragment;
import com.talrino.mrfixclient.utils.LoadingView;

import org.apache.http.Header;

public class EmergencyRescueDetailFragment extends BaseFragment implements android.view.View.OnClickListener {
	static final String TAG = EmergencyRescueDetailFragment.class.getSimpleName();
	private MapView mapView;
	BaiduMap baiduMap;
	TextView shopNameView;
	TextView contactPhoneView;
	TextView shopAddressView;
	TextView shopIntegralView;
	RatingBar shopRatingBar;
	LinearLayout evaluationLayout;
	private FrameLayout mapLayout;
	ViewGroup shopDetailLayout;
	/**
	 * Set only in the success handler. The phone-call and shop-page handlers read it, and those
	 * listeners are attached in the same place, so a click never comes before it is set.
	 */
	OrderDetailInfo orderDetail;
	private Dialog callDialog;
	/**
	 * Kept so onDestroyView can cancel a request that is still in flight.
	 */
	private RequestHandle request;
	LoadingView loadingView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.emergency_rescue_detail_fragment, container, false);
		TextView leftButton = (TextView) root.findViewById(R.id.bar_left_btn);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0,0);
		TextView barTitleView = (TextView) root.findViewById(R.id.bar_title_txt);
		evaluationLayout = (LinearLayout) root.findViewById(R.id.evaluation_layout);
		loadingView = (LoadingView) root.findViewById(R.id.progress_layout);
		// A tap on the loading view reruns the whole request, which is how a failed load is
		// retried.
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				loadOrderDetail();
			}
		});
		// The mode is chosen here and checked again in the success handler to decide between map
		// and evaluation. Both checks read the same argument, so baiduMap exists whenever the map
		// branch runs.
		if ((getArguments() != null) && (getArguments().getBoolean("order_finish"))) {
			barTitleView.setText("已完成紧急救援详情");
			evaluationLayout.setVisibility(View.VISIBLE);
		} else {
			barTitleView.setText("");
			// All zoom, scroll and rotate gestures are off, so the map is a fixed preview of the
			// shop location.
			BaiduMapOptions baiduMapOptions = new BaiduMapOptions().zoomControlsEnabled(false).scaleControlEnabled(false).zoomGesturesEnabled(false)
					.scrollGesturesEnabled(false).rotateGesturesEnabled(false);

			// The map view exists only in active mode. The lifecycle methods null-check it for
			// finished orders.
			mapView = new MapView(getActivity(), baiduMapOptions);
			baiduMap = mapView.getMap();
			mapLayout = (FrameLayout) root.findViewById(R.id.map_layout);
			mapLayout.setVisibility(View.VISIBLE);
			mapLayout.addView(mapView);
		}
		leftButton.setOnClickListener(this);
		shopDetailLayout = (ViewGroup) root.findViewById(R.id.shop_detail_layout);
		shopNameView = (TextView) root.findViewById(R.id.shop_name);
		contactPhoneView = (TextView) root.findViewById(R.id.contact_phone);
		shopAddressView = (TextView) root.findViewById(R.id.shop_address);
		shopIntegralView = (TextView) root.findViewById(R.id.shop_integral_txt);
		shopRatingBar = (RatingBar) root.findViewById(R.id.shop_integral_bar);
		loadOrderDetail();
		return root;
	}

	final void loadOrderDetail() {
		// If there is no stored user or no arguments, no request is sent and the loading state
		// stays shown.
		loadingView.showLoading();
		UserInfo user = (UserInfo) AppValueStore.getValue("app_value_user_info");
		if ((user != null) && (getArguments() != null)) {
			RequestParams params = new RequestParams();
			params.put("user_id", user.getId());
			params.put("token", user.getToken());
			// Bundle.getInt returns 0 when "order_id" is absent.
			params.put("order_id", getArguments().getInt("order_id"));
			request = HttpHelper.post("/Api/Order/getInfo", params, new TextHttpResponseHandler() {
				public final void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
					Log.e(TAG, "onFailure==" + e, e);
					showToast("", true);
					// getActivity is null once the fragment is detached, so the views are left
					// untouched.
					if (getActivity() != null) {
						loadingView.showLoadingFailed();
					}
				}

				public final void onSuccess(int statusCode, Header[] headers, String response) {
					try {
						JsonNode body = JsonUtils.toJsonNode(response);
						int errCode = JsonUtils.readPathValue(body, Integer.class, "errcode");
						// An errcode of 0 means success. Any other value shows the server's errmsg
						// and falls through to the failure state below.
						if (errCode == 0) {
							OrderDetailInfo orderDetail = JsonUtils.readPathValue(body, OrderDetailInfo.class);

							if (getActivity() != null) {
								// A null detail still hides the loading view, but the fields stay
								// empty and no click listeners are attached.
								if ((orderDetail != null)) {
									shopNameView.setText(orderDetail.getShop_name());
									contactPhoneView.setText(orderDetail.getShop_contact());
									contactPhoneView.setOnClickListener(EmergencyRescueDetailFragment.this);
									shopAddressView.setText(orderDetail.getShop_address());
									shopIntegralView.setText(String.valueOf(orderDetail.getShop_assessment()));
									shopRatingBar.setRating(orderDetail.getShop_assessment());
									EmergencyRescueDetailFragment.this.orderDetail = orderDetail;
									shopDetailLayout.setOnClickListener(EmergencyRescueDetailFragment.this);
									if ((getArguments() == null) || (!getArguments().getBoolean("order_finish"))) {
										LatLng ll = new LatLng(orderDetail.getLatitude(), orderDetail.getLongitude());
										// Centres the map on the shop at zoom level 14, and the
										// marker added below marks the same point.
										MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(14.0f).build());
										MarkerOptions ooA = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark)).position(ll);
										
										baiduMap.addOverlay(ooA);
										baiduMap.animateMapStatus(u);
									} else {
										RatingBar evaluationRatingBar = (RatingBar) evaluationLayout.findViewById(R.id.evaluation_bar);
										// install_assessment is text parsed with Float.valueOf. A
										// non-numeric value throws NumberFormatException, which
										// the catch below turns into the failure state.
										evaluationRatingBar.setRating(Float.valueOf(orderDetail.getInstall_assessment()));
										
										TextView evaluationScoreTxt = (TextView) evaluationLayout.findViewById(R.id.evaluation_score_txt);
										evaluationScoreTxt.setText(orderDetail.getInstall_assessment());
										
										TextView evaluationTime = (TextView) evaluationLayout.findViewById(R.id.evaluation_time);
										evaluationTime.setText(orderDetail.getEvaluation_time());
										
										TextView evaluation = (TextView) evaluationLayout.findViewById(R.id.evaluation_content);
										evaluation.setText(orderDetail.getEvaluation());
									}
								} 
								loadingView.hideLoading();
							} 
							// Returning here skips the shared failure path. Only a non-zero
							// errcode or an exception reaches it.
							return;
						} else {
							String msg = JsonUtils.readPathValue(body, String.class, "errmsg");
							showToast(msg, true);
						}
					} catch (Exception e) {
						Log.e(TAG, "onSuccess exception==" + e, e);
						showToast("", true);
					}
					if (getActivity() != null) {
						loadingView.showLoadingFailed();
					}
				}
			});
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			mapView.onDestroy();
		}
		mapView = null;
		baiduMap = null;
		// The request is cancelled only while it is still running, and the handle is cleared only
		// in that case.
		if ((request != null) && (!request.isCancelled()) && (!request.isFinished())) {
			request.cancel(true);
			request = null;
		}
	}

	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.contact_phone:
			// The dialog is built once and reused. Its confirm and cancel buttons send clicks back
			// to this same onClick.
			if (this.callDialog == null) {
				this.callDialog = new Dialog(getActivity(), R.style.CustomDialog);
				View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.official_install_service_dialog, null);
				
				TextView promptTxt = (TextView) dialogContent.findViewById(R.id.prompt_txt);
				
				promptTxt.setText("");
				
				this.callDialog.setContentView(dialogContent);
				
				dialogContent.findViewById(R.id.confirm_btn).setOnClickListener(this);
				dialogContent.findViewById(R.id.canel_btn).setOnClickListener(this);
				
				this.callDialog.setCancelable(true);
			}
			this.callDialog.show();
			break;
		case R.id.confirm_btn:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("" + orderDetail.getShop_contact())));
			
			this.callDialog.dismiss();
			break;
		case R.id.canel_btn:
			this.callDialog.dismiss();
			break;
		case R.id.bar_left_btn:
			// In finished mode, going back first opens the finished-order list, then closes this
			// activity.
			if ((getArguments() != null) && (getArguments().getBoolean("order_finish"))) {
				FragmentContainerActivity.startFragment(this, FinishedOrderFragment.class, null);
			}
			finishActivity();
			break;
		case R.id.shop_detail_layout:
			Bundle bundle = new Bundle();
			// ShopDetailFragment receives the shop id and the shop's coordinates from the loaded
			// order.
			bundle.putInt("shop_id", orderDetail.getShop_id());
			bundle.putDouble("lat", orderDetail.getLatitude());
			bundle.putDouble("lng", orderDetail.getLongitude());
			FragmentContainerActivity.startFragment(this, ShopDetailFragment.class, bundle);
			break;
		}
	}
}
