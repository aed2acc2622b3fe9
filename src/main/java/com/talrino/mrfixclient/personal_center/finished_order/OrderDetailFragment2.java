/*
 * Shows one completed order, built from two requests, order info and order items, which are
 * started together and again whenever the loading view is tapped. Each response stores its result
 * in a field and calls showOrderDetail. That method does nothing until both fields are set, so the
 * second response to arrive is the one that renders the page. Rendering fills in the title,
 * reservation, shop, rating, item rows, total, service-score stars, evaluation text, up to four
 * evaluation images and the shop reply. Back either finishes the activity or first reopens the
 * completed-order list, depending on the is_evaluation argument.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.EvaluationFragment;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.OrderDetailInfo;
import com.talrino.mrfixclient.model.OrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.view.ItemViewBuilder;

import java.util.List;

import org.apache.http.Header;

/**
 * 已完成订单详情
 * 
 */
public class OrderDetailFragment2 extends BaseFragment implements OnClickListener {
	/**
	 * Kept because showOrderDetail runs later, from network callbacks, and looks up every view
	 * through it.
	 */
	private View rootView;
	private int orderId;
	/**
	 * Read from the is_evaluation argument, which FinishedOrderFragment passes as true; it decides
	 * how the back button leaves.
	 */
	private boolean fromEvaluation; // 是否从评价跳转过来
	private TextView titleView;
	private LoadingView loadingView;
	/**
	 * Both this and orderItems stay null until their response arrives. They live on the fragment
	 * instance, so a recreated view can render them without fetching again.
	 */
	OrderDetailInfo orderDetail;
	List<OrderItem> orderItems;

	final void loadOrderInfo() {
		loadingView.showLoading();
		RequestParams params = new RequestParams();
		UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		params.put("token", userInfo.getToken());
		params.put("user_id", userInfo.getId());
		params.put("order_id", orderId);

		HttpHelper.get("/Api/Order/getInfo", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadingView.showLoadingFailed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A null parse result shows the failure state instead of rendering.
				orderDetail = JsonUtils.fromJson(responseString, OrderDetailInfo.class);
				if (orderDetail != null) {
					showOrderDetail();
					loadingView.hideLoading();
				} else {
					loadingView.showLoadingFailed();
				}
			}
		});
	}

	final void loadOrderItems() {
		loadingView.showLoading();
		RequestParams params = new RequestParams();
		UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		params.put("token", userInfo.getToken());
		params.put("user_id", userInfo.getId());
		params.put("order_id", orderId);

		HttpHelper.get("/Api/Order/getItem", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				loadingView.showLoadingFailed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Items are read from the response's "list" path; a null result counts as a
				// failure, while an empty list still renders.
				orderItems = JsonUtils.fromJsonPathList(responseString, OrderItem.class, "list");
				if (orderItems != null) {
					showOrderDetail();
					loadingView.hideLoading();
				} else {
					loadingView.showLoadingFailed();
				}
			}
		});
	}

	final void showOrderDetail() {
		// Gate that lets the two independent responses arrive in either order; only the call that
		// finds both set fills the views.
		if (orderDetail == null || orderItems == null) {
			return;
		}
		loadingView.hideLoading();

		// Types 1, 2 and 3 get their own titles; any other type gets the generic completed-order
		// title.
		switch (orderDetail.getType()) {
		case 1:
			titleView.setText("已完成到店安装详情");
			break;
		case 2:
			titleView.setText("已完成上门安装详情");
			break;
		case 3:
			titleView.setText("已完成紧急救援详情");
			break;
		default:
			titleView.setText("已完成订单详情");
			break;
		}
		((TextView) rootView.findViewById(R.id.order_id)).setText(orderDetail.getSn());
		TextView tvOrderTime = (TextView) rootView.findViewById(R.id.order_time);
		// Defaults to the morning label, so a reserve_time outside 1–3 also shows morning. A
		// reserve_time of 2 shows the date followed by the afternoon label.
		String halfDay = "上午";
		switch (orderDetail.getReserve_time()) {
		case 1:
			halfDay = "上午";
			break;
		case 2:
			halfDay = "下午";
			break;
		case 3:
			halfDay = "晚上";
			break;
		}
		tvOrderTime.setText(orderDetail.getReserve_date() + " " + halfDay);
		((TextView) rootView.findViewById(R.id.order_detail_shop_name)).setText(orderDetail.getShop_name());
		((TextView) rootView.findViewById(R.id.order_detail_contact)).setText(orderDetail.getShop_contact());
		((TextView) rootView.findViewById(R.id.order_detail_address)).setText(orderDetail.getShop_address());

		RatingBar bar = (RatingBar) rootView.findViewById(R.id.order_detail_integral_bar);
		TextView tvIntegral = (TextView) rootView.findViewById(R.id.order_detail_integral);
		// A zero assessment shows 4 on the bar and leaves the score text as the layout has it.
		// Otherwise the bar and the text both show the value.
		if (orderDetail.getShop_assessment() == 0) {
			bar.setRating(4);
		} else {
			tvIntegral.setText(orderDetail.getShop_assessment() + "");
			bar.setRating(orderDetail.getShop_assessment());
		}

		// item views
		int itemCount = orderItems.size();
		ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.vertical_views_container);
		ItemViewBuilder itemViewBuilder = new ItemViewBuilder(itemsContainer, R.layout.personal_center_order_detail_item_layout);
		// setItemCount is only called with a positive count. With no items the container stays as
		// ItemViewBuilder built it.
		if (itemCount > 0) {
			itemViewBuilder.setItemCount(itemCount);
		}
		for (int i = 0; i < itemCount; i++) {

			// Each row comes from the builder by index and gets its name, price and count with
			// fixed colors.
			View v = itemViewBuilder.getItemView(i);
			TextView detailsContent = (TextView) v.findViewById(R.id.detail_content);
			TextView detailsPrice = (TextView) v.findViewById(R.id.detail_price);
			TextView detailsNum = (TextView) v.findViewById(R.id.detail_num);
			detailsContent.setText(orderItems.get(i).getGood_name());
			detailsContent.setTextColor(Color.parseColor("#2f4159"));
			detailsPrice.setText("￥ " + orderItems.get(i).getPrice());
			detailsPrice.setTextColor(Color.parseColor("#cb2d2d"));
			detailsNum.setText(orderItems.get(i).getCount() + "");
			detailsNum.setTextColor(Color.parseColor("#2f4159"));
		}

		TextView tvTotalPrice = (TextView) rootView.findViewById(R.id.already_book_order_total_price);
		// The cast drops the fraction, so a price of 99.9 shows as "￥ 99".
		tvTotalPrice.setText("￥ " + (int) orderDetail.getPrice());

		((LinearLayout) rootView.findViewById(R.id.order_detail_shop_layout)).setOnClickListener(this);
		
		//服务分数
		int service_score = (int)Double.parseDouble(orderDetail.getInstall_assessment());
		//分数View
		ImageView star1 = (ImageView)rootView.findViewById(R.id.evaluation_details_item_star1);
		ImageView star2 = (ImageView)rootView.findViewById(R.id.evaluation_details_item_star2);
		ImageView star3 = (ImageView)rootView.findViewById(R.id.evaluation_details_item_star3);
		ImageView star4 = (ImageView)rootView.findViewById(R.id.evaluation_details_item_star4);
		ImageView star5 = (ImageView)rootView.findViewById(R.id.evaluation_details_item_star5);
		
		// install_assessment is parsed as a double and truncated, so "4.5" lights four stars.
		// Scores outside 0–5 light none, and the raw string is still shown as the score text.
		switch (service_score) {
		case 0:
			break;
		case 1:
			star1.setImageResource(R.drawable.star02_yellow);
			break;
		case 2:
			star1.setImageResource(R.drawable.star02_yellow);
			star2.setImageResource(R.drawable.star02_yellow);
			break;
		case 3:
			star1.setImageResource(R.drawable.star02_yellow);
			star2.setImageResource(R.drawable.star02_yellow);
			star3.setImageResource(R.drawable.star02_yellow);
			break;
		case 4:
			star1.setImageResource(R.drawable.star02_yellow);
			star2.setImageResource(R.drawable.star02_yellow);
			star3.setImageResource(R.drawable.star02_yellow);
			star4.setImageResource(R.drawable.star02_yellow);
			break;
		case 5:
			star1.setImageResource(R.drawable.star02_yellow);
			star2.setImageResource(R.drawable.star02_yellow);
			star3.setImageResource(R.drawable.star02_yellow);
			star4.setImageResource(R.drawable.star02_yellow);
			star5.setImageResource(R.drawable.star02_yellow);
			break;
		}
		((TextView)rootView.findViewById(R.id.evaluation_details_item_score)).setText(orderDetail.getInstall_assessment()+"");
		((TextView)rootView.findViewById(R.id.evaluation_details_item_time)).setText(orderDetail.getEvaluation_time());
		//评价内容
		String content = orderDetail.getEvaluation();
		((TextView)rootView.findViewById(R.id.evaluation_details_item_content)).setText(content);
		//加载图片
		ImageView iv1 = (ImageView)rootView.findViewById(R.id.img1);
		ImageView iv2 = (ImageView)rootView.findViewById(R.id.img2);
		ImageView iv3 = (ImageView)rootView.findViewById(R.id.img3);
		ImageView iv4 = (ImageView)rootView.findViewById(R.id.img4);
		final String url1 = orderDetail.getEvaluation_image1();
		final String url2 = orderDetail.getEvaluation_image2();
		final String url3 = orderDetail.getEvaluation_image3();
		final String url4 = orderDetail.getEvaluation_image4();
		// Shared by all four images; any tap opens the evaluation screen with the whole order
		// detail.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle arguments = new Bundle();
				arguments.putSerializable("order_info", orderDetail);
				FragmentContainerActivity.startFragment(OrderDetailFragment2.this, EvaluationFragment.class, arguments);
			}
		};
		
		// A null or empty URL leaves that image as the layout has it and without a click handler.
		if(url1 == null || "".equals(url1)){
		}else{
			ImageLoader.getInstance().displayImage(url1,iv1);
			iv1.setOnClickListener(listener);
		}
		if(url2 == null || "".equals(url2)){
		}else{
			ImageLoader.getInstance().displayImage(url2,iv2);
			iv2.setOnClickListener(listener);
		}
		if(url3 == null || "".equals(url3)){
		}else{
			ImageLoader.getInstance().displayImage(url3,iv3);
			iv3.setOnClickListener(listener);
		}
		if(url4 == null || "".equals(url4)){
		}else{
			ImageLoader.getInstance().displayImage(url4,iv4);
			iv4.setOnClickListener(listener);
		}
		
		LinearLayout shoprelay = (LinearLayout)rootView.findViewById(R.id.shop_reply_layout);
		// The reply section appears only when the reply is non-empty.
		if(orderDetail.getReply() == null || "".equals(orderDetail.getReply())){
			shoprelay.setVisibility(View.GONE);
		}else{
			shoprelay.setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.shop_reply_content)).setText(orderDetail.getReply());
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.already_finish_order_detail, container, false);
		titleView = (TextView) rootView.findViewById(R.id.service_appointment_detail_title);
		((ImageView) rootView.findViewById(R.id.service_appointment_detail_back_img)).setOnClickListener(this);

		// Arguments must be present; order_id selects the order for both requests.
		fromEvaluation = getArguments().getBoolean("is_evaluation", false);
		orderId = getArguments().getInt("order_id");

		loadingView = (LoadingView) rootView.findViewById(R.id.progress_layout);
		// Tapping the loading view, for example after a failure, restarts both requests.
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOrderInfo();
				loadOrderItems();
			}
		});

		// Reuses fields kept from an earlier view if present, and fetches only the parts that are
		// missing.
		if (orderDetail == null) {
			loadOrderInfo();
		} else {
			showOrderDetail();
		}

		if (orderItems == null) {
			loadOrderItems();
		} else {
			showOrderDetail();
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_appointment_detail_back_img:
			// When opened without is_evaluation, back just finishes. Otherwise it starts a fresh
			// completed-order list before finishing, so the user lands on that list.
			if (!fromEvaluation) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				if (getActivity() != null) {
					FragmentContainerActivity.startFragment(OrderDetailFragment2.this, FinishedOrderFragment.class, null);
					getActivity().finish();
				}
			}

			break;

		case R.id.order_detail_shop_layout:
			Bundle arguments = new Bundle();
			// This listener is attached only inside showOrderDetail, so orderDetail is already
			// loaded when the shop row is tapped.
			arguments.putDouble("lat", orderDetail.getLatitude());
			arguments.putDouble("lng", orderDetail.getLongitude());
			arguments.putInt("shop_id", orderDetail.getShop_id());
			FragmentContainerActivity.startFragment(this, ShopDetailFragment.class, arguments);

			break;
		}
	}
}
