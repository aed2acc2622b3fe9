/*
 * Shows one shop's appointment page. The header carries an image carousel, name, rating, contact,
 * address, distance, hours and the shop's services, the list body shows evaluations, and the
 * footer button opens the booking dialog. The arguments supply coordinates, service ids and shop
 * id; initUI wires the views and either reuses an already loaded appointment or posts the details
 * request. AppointmentResponseHandler stores the reply in appointment and calls fillShopDetails.
 * The same-package helper classes reach into the package-visible fields (loadingView, viewPager,
 * pageIndicator, imageCount, imageOptions) to react to page changes, clicks and retries.
 */
package com.talrino.mrfixclient.appointment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.EvaluationInfo;
import com.talrino.mrfixclient.model.ServiceAppointmentInfo;
import com.talrino.mrfixclient.model.ShopDetialsModel;
import com.talrino.mrfixclient.model.ShopServiceInfo;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.PageIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务预约
 */
public class ServiceAppointmentFragment extends BaseFragment implements
		OnClickListener {
	private TextView titleView;
	private View headerView;
	/**
	 * Package-visible so the response handler and the retry listener can switch it between its
	 * loading, hidden and failed states.
	 */
	LoadingView loadingView;
	/**
	 * Built once in onCreate, which runs before onCreateView. It is shared by the evaluation
	 * adapter and the carousel image loads.
	 */
	DisplayImageOptions imageOptions;

	/**
	 * Set by AppointmentResponseHandler. If it is still set when the view is recreated, initUI
	 * redraws from it instead of requesting again.
	 */
	ServiceAppointmentInfo appointment;
	private EvaluationAdapter adapter;
	/**
	 * Parsed from the appointment's shop_service value in fillShopDetails; the order button does
	 * nothing while it is null.
	 */
	private List<ShopServiceInfo> shopServices;
	/**
	 * Count of non-empty shop image URLs found by fillShopDetails. ShopImagePagerAdapter reads it
	 * to choose between loading URLs and showing the placeholder.
	 */
	int imageCount = 0;
	PageIndexer pageIndicator;

	ViewPager viewPager;
	/**
	 * Shop part of the appointment, cached by fillShopDetails so the order button can read hours
	 * and id.
	 */
	ShopDetialsModel shopDetails;

	/**
	 * Copied from the arguments in initUI and reused by retries and by the shop-detail link.
	 */
	double latitude;
	double longitude;
	int shopId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.service_appointment_fragment, container, false);

		// Header and footer are inflated without a parent because the ListView adopts them in
		// initUI.
		headerView = inflater.inflate(
				R.layout.service_appointment_details_fragment_header, null);
		View footerView = inflater.inflate(
				R.layout.local_bargain_price_detail_footer, null);

		initUI(rootView, headerView, footerView);
		return rootView;
	}

	private void initUI(View rootView, View headerView, View footerView) {
		titleView = (TextView) rootView
				.findViewById(R.id.service_appointment_detail_title);
		titleView.setText("");
		((Button) footerView
				.findViewById(R.id.bargain_price_detial_order_button))
				.setOnClickListener(this);
		// 返回按钮
		((ImageView) rootView
				.findViewById(R.id.service_appointment_detail_back_img))
				.setOnClickListener(this);
		// Arguments are required, since a null bundle would throw here. Missing keys fall back to
		// Bundle defaults: 0.0 for the coordinates, null for service_ids and 0 for shop_id.
		Bundle extras = getArguments();
		latitude = extras.getDouble("lat");
		longitude = extras.getDouble("lng");
		String serviceIds = extras.getString("service_ids");
		shopId = extras.getInt("shop_id");

		ListView listView = (ListView) rootView
				.findViewById(R.id.service_appointment_detial_listview);

		viewPager = (ViewPager) headerView
				.findViewById(R.id.service_appointment_detial_viewPager);// 顶部轮播图
		pageIndicator = (PageIndexer) headerView
				.findViewById(R.id.service_appointment_detial_pageIndexer);

		// The carousel's height is whatever BargainPriceDetailFragment.scaleHeight returns for the
		// screen width in pixels, and its width fills the parent.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, BargainPriceDetailFragment
						.scaleHeight(screenWidth)));
		// imageOptions is already built at this point because onCreate ran first.
		adapter = new EvaluationListAdapter(this, getActivity(), imageOptions);
		// Header and footer are added before setAdapter, an order that older ListView releases
		// require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		
		// Looked up before the branch below, because requestShopDetails calls showLoading on it
		// immediately.
		loadingView = (LoadingView) rootView
				.findViewById(R.id.progress_layout);
		// Any click on the loading view re-sends the request with the same arguments.
		loadingView.setOnClickListener(new RetryClickListener(this, serviceIds));

		// An appointment that survived while only the view was destroyed is redrawn without a
		// network call.
		if (appointment != null) {
			fillShopDetails();
			loadingView.hideLoading();
		} else {
			requestShopDetails(latitude, longitude, serviceIds, shopId);
		}

	}

	/**
	 * 填充头部数据:轮播图与店面信息
	 */
	final void fillShopDetails() {
		// Needs a non-null appointment. If the reply has no shop part, the header is left
		// untouched.
		shopDetails = appointment.getShop();
		if (shopDetails != null) {

			// Reset because the method can run again. Each of the nine image fields counts only
			// when it is non-null and non-empty, so if images 1, 3 and 7 are set, imgList holds
			// those three URLs in that order and imageCount is 3.
			imageCount = 0;
			ArrayList<String> imgList = new ArrayList<String>();
			if (shopDetails.getImage1() != null
					&& !shopDetails.getImage1().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage1());
			}
			if (shopDetails.getImage2() != null
					&& !shopDetails.getImage2().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage2());
			}
			if (shopDetails.getImage3() != null
					&& !shopDetails.getImage3().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage3());
			}
			if (shopDetails.getImage4() != null
					&& !shopDetails.getImage4().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage4());
			}
			if (shopDetails.getImage5() != null
					&& !shopDetails.getImage5().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage5());
			}
			if (shopDetails.getImage6() != null
					&& !shopDetails.getImage6().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage6());
			}
			if (shopDetails.getImage7() != null
					&& !shopDetails.getImage7().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage7());
			}
			if (shopDetails.getImage8() != null
					&& !shopDetails.getImage8().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage8());
			}
			if (shopDetails.getImage9() != null
					&& !shopDetails.getImage9().equals("")) {
				imageCount++;
				imgList.add(shopDetails.getImage9());
			}

			// 设置轮播图与页面指示器
			final OnClickListener headerImageClickListener = new ShopImageClickListener(
					this);
			// Converts 12dp to pixels with rounding. At density 2.0 this is (int)(24 + 0.5) = 24
			// px; at 1.5 it is (int)(18.5) = 18 px.
			final int dotSize = (int) (12 * getResources()
					.getDisplayMetrics().density + 0.5f);
			final ImagePagerAdapter pagerAdapter = new ShopImagePagerAdapter(this,
					getActivity(), imgList, headerImageClickListener);
			// With no images the indicator still gets one dot.
			if (imageCount == 0) {
				pageIndicator.initIndicators(1, dotSize,
						dotSize);
				pagerAdapter.setCount(1);
			} else {
				pageIndicator.initIndicators(imageCount, dotSize,
						dotSize);
				pagerAdapter.setCount(imageCount);
			}
			pagerAdapter.setCount(imageCount);
			pagerAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewPager.setAdapter(pagerAdapter);
			// These two listeners link pager and indicator in both directions: swiping moves the
			// dot, and tapping a dot moves the pager.
			viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
			pageIndicator.setPageClickListener(new PageIndicatorClickListener(this));
			// 店名
			((TextView) headerView
					.findViewById(R.id.service_appointment_detial_shop_name))
					.setText(shopDetails.getName());
			// 评分
			RatingBar ratingBar = (RatingBar) headerView
					.findViewById(R.id.service_appointment_detial_integral_bar);
			TextView textView = (TextView) headerView
					.findViewById(R.id.service_appointment_detial_integral);
			// The score is truncated before the test, so any score below 1 (for example 0.6)
			// counts as unrated. The bar then shows 4 stars and the numeric text keeps its layout
			// value.
			if ((int) shopDetails.getIntegral() == 0) {
				ratingBar.setRating(4);
			} else {
				ratingBar.setRating(shopDetails.getIntegral());
				textView.setText(shopDetails.getIntegral()+"");
			}
			// 联系方式
			((TextView) headerView.findViewById(R.id.service_appointment_detial_contact)).setText(shopDetails.getContact());
			// 地址
			((TextView) headerView
					.findViewById(R.id.service_appointment_detial_address))
					.setText(shopDetails.getAddress());
			// 距离
			((TextView) headerView
					.findViewById(R.id.service_appointment_detial_distance))
					.setText(new StringBuilder(String.valueOf(shopDetails
							.getDistance() / 1000)).append("").toString());
			// 营业时间
			((TextView) headerView
					.findViewById(R.id.service_appointment_detial_business_time))
					.setText(new StringBuilder(String.valueOf(shopDetails
							.getOpen_time())).append("")
							.append(shopDetails.getClose_time()).toString());

			// Both rows send clicks to onClick: the shop row opens ShopDetailFragment, and the
			// evaluation row opens the shop's full evaluation list.
			RelativeLayout shopLayout = (RelativeLayout) headerView
					.findViewById(R.id.service_appointment_details_shop_layout);
			RelativeLayout evaluationLayout = (RelativeLayout) headerView
					.findViewById(R.id.service_appointment_details_evaluation_layout);
			shopLayout.setOnClickListener(this);
			evaluationLayout.setOnClickListener(this);

			// 项目列表
			LinearLayout linearLayout = (LinearLayout) headerView
					.findViewById(R.id.service_appointment_service_layout);
			// The appointment's shop_service value is parsed by JsonUtils into ShopServiceInfo
			// objects, one header row each.
			shopServices = JsonUtils.fromJsonPathList(
					appointment.getShop_service(), ShopServiceInfo.class);

			// Each service becomes one horizontal row. The name takes weight 1 of the width in
			// blue 15sp text, the price follows in red 14sp, and 20 px of bottom padding separates
			// the rows.
			if (shopServices != null) {
				for (int i = 0; i < shopServices.size(); i++) {
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParams);
					layout.setPadding(0, 0, 0, 20);
					TextView name = new TextView(getActivity());
					name.setText(shopServices.get(i).getService_name());
					name.setTextColor(Color.rgb(33, 136, 211));
					name.setTextSize(15);
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
							0, LayoutParams.WRAP_CONTENT);
					nameParams.weight = 1;
					name.setLayoutParams(nameParams);
					TextView price = new TextView(getActivity());
					price.setText(shopServices.get(i).getPrice() + "");
					price.setTextColor(Color.rgb(203, 45, 45));
					price.setTextSize(14);
					LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					priceParams.gravity = Gravity.RIGHT;
					price.setLayoutParams(nameParams);

					layout.addView(name);
					layout.addView(price);
					linearLayout.addView(layout, layoutParams);
				}
			}
			// The appointment's order list is parsed into evaluations, which become the list body
			// below the header.
			List<EvaluationInfo> evaluationInfos = JsonUtils
					.fromJsonPathList(appointment.getOrder_list(),
							EvaluationInfo.class);
			adapter.setEvaluations(evaluationInfos);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 只创建一次imageOptions
		if (imageOptions == null) {
			// RGB_565 uses two bytes per pixel instead of four for ARGB_8888. Images are cached in
			// memory and on disk, and subsampled by an integer factor when decoded.
			imageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
		}
	}

	/**
	 * 请求详细数据
	 */
	final void requestShopDetails(final double latitude,
			final double longitude, final String serviceIds, final int shopId) {
		// The values are passed in rather than read from fields so that RetryClickListener can
		// supply the service ids, which the fragment does not store.
		loadingView.showLoading();
		RequestParams params = new RequestParams();
		// A stored user is required, because a null value here makes getToken throw. The stored
		// user supplies both token and user_id.
		UserInfo userInfo = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		params.put("", latitude);
		params.put("", longitude);
		params.put("token", userInfo.getToken());
		params.put("user_id", userInfo.getId());
		params.put("service_ids", serviceIds);
		params.put("shop_id", shopId);

		// The reply arrives in AppointmentResponseHandler, which either fills the page or shows
		// the failed state; the loading view stays up until then.
		HttpHelper.post("/Api/Client/serviceAppointment", params,
				new AppointmentResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes the whole host activity, not just this fragment.
		case R.id.service_appointment_detail_back_img: // 返回
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.bargain_price_detial_order_button: // 下单
			/*
			 * 条件跳转,验证
			 */
			if (appointment != null && shopDetails != null && shopServices != null) {
				Bundle bundle = new Bundle();
				// The services travel as the Object[] from toArray(), so the dialog has to read
				// service_items as an array, not a List.
				bundle.putSerializable("service_items",
						shopServices.toArray());
				bundle.putString("shop_open_time",
						shopDetails.getOpen_time());
				bundle.putString("shop_close_time",
						shopDetails.getClose_time());
				bundle.putInt("shop_id", shopDetails.getId());

				final ServiceAppointmentDialog dialog = new ServiceAppointmentDialog();
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(),
						"ServiceAppointmentDialog");
			}
			break;
		case R.id.service_appointment_details_shop_layout: // 店面详情
			// Uses the argument coordinates and shop id, so this link works even before the
			// details reply arrives.
			Bundle shopStoreBundle = new Bundle();
			shopStoreBundle.putDouble("lat", latitude);
			shopStoreBundle.putDouble("lng", longitude);
			shopStoreBundle.putInt("shop_id", shopId);
			FragmentContainerActivity.startFragment(this,
					ShopDetailFragment.class, shopStoreBundle);
			break;
		case R.id.service_appointment_details_evaluation_layout: // 门店所有评论
			if (appointment != null) {
				Bundle shopEvaluationBundle = new Bundle();
				// Here the shop id comes from the loaded appointment, not from the shopId
				// argument.
				shopEvaluationBundle.putInt("shop_id", appointment.getShop().getId());
				FragmentContainerActivity.startFragment(this,
						EvaluationDetailsFragment.class, shopEvaluationBundle);
			}
			break;
		default:
			break;
		}
	}
}
