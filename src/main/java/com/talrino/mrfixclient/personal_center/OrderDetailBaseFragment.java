/*
 * Builds an order detail screen: it inflates one layout, adds a header and footer to its list, and
 * then asks subclass hooks to fill every text field, supply the list items, choose which sections
 * are visible and act on each click. onCreateView fixes the order: loadOrder runs first so
 * subclass state exists before any setter, then the setters, then items, visibility and listeners.
 * One shared listener routes clicks by view id to the matching abstract handler.
 */
package com.talrino.mrfixclient.personal_center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.personal_center.orderlist.OrderDetailAdapter;

import java.util.List;

public abstract class OrderDetailBaseFragment extends BaseFragment {
	/**
	 * Uses the base class name, so every subclass logging with it shows the same tag.
	 */
	protected static final String TAG = OrderDetailBaseFragment.class.getSimpleName();
	/**
	 * Index 0 is reserve time 1, so reserve time n maps to timePeriods[n - 1].
	 */
	protected String[] timePeriods = new String[] { "上午", "下午", "晚上" }; // 预约时间段

	/** The reserve date and its time period; a reserve time outside the periods shows the date alone. */
	protected final String reserveText(String reserveDate, int reserveTime) {
		// The range check keeps the index in bounds: with date D and reserveTime 2 the result is
		// D, a tab, then 下午; with 0 or 4 it is D alone instead of an exception.
		return reserveDate + (reserveTime >= 1 && reserveTime <= timePeriods.length ? "\t" + timePeriods[reserveTime - 1] : "");
	}
	
	/**
	 * A single instance serves all seven clickable views, so the handlers receive no view and must
	 * rely on their own state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			// Dispatch is by view id; an id not listed falls to default and does nothing.
			switch (v.getId()) {
			case R.id.bar_left_btn:
				onBackClick();
				break;
			case R.id.qr_code_btn:
				onQrCodeClick();
				break;
			case R.id.check_way:
				onCheckWayClick();
				break;
			case R.id.order_info_layout:
				onOrderInfoClick();
				break;
			case R.id.shop_name_txt:
				onShopNameClick();
				break;
			case R.id.go_to_pay:
				onGoToPayClick();
				break;
			case R.id.canel_order:
				onCancelOrderClick();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs before any other hook in onCreateView, so it must load whatever the setters below read.
	 */
	public abstract void loadOrder();
	/**
	 * Each setter gets its view already found in the header or root layout.
	 */
	public abstract void setTitleText(TextView titleView);
	public abstract void loadServiceImage(ImageView imageView);
	public abstract void setShopName(TextView nameView);
	public abstract void setStartDateLabel(TextView labelView);
	public abstract void setStartDateText(TextView dateView);
	public abstract void hideEndDateLabel(TextView labelView);
	public abstract void setEndDateText(TextView dateView);
	public abstract void setOrderNumber(TextView numView);
	public abstract void setDiscountedPrice(TextView priceView);
	public abstract void setRawPrice(TextView priceView);
	public abstract void setPayTime(TextView timeView);
	public abstract void setServiceCategory(TextView categoryView);
	public abstract void setPayButtonText(Button payButton);
	public abstract void setCancelButtonText(Button cancelButton);
	/**
	 * Visibility hooks are read once, after all setters and the item list, and are not rechecked
	 * later.
	 */
	public abstract boolean shouldShowSupportLayout();
	public abstract boolean shouldShowBottomLayout();
	public abstract boolean shouldShowQrCodeButton();
	public abstract boolean shouldShowCheckWayButton();
	public abstract boolean shouldShowPayTimeLayout();
	public abstract List<PersonalCenterOrderItem> getOrderItems();
	
	public abstract void onBackClick();
	public abstract void onQrCodeClick();
	public abstract void onCheckWayClick();
	public abstract void onOrderInfoClick();
	public abstract void onShopNameClick();
	public abstract void onGoToPayClick();
	public abstract void onCancelOrderClick();
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, since the fragment system adds the returned
		// view itself.
		View view = mInflater.inflate(R.layout.shopping_cart_detail_fragment, container, false);
		
		loadOrder();

		TextView leftView = (TextView) view.findViewById(R.id.bar_left_btn);
		TextView titleTxt = (TextView) view.findViewById(R.id.bar_title_txt);
		// A default title; setTitleText runs later and may replace it.
		titleTxt.setText("购物车详情");

		View headerView = getActivity().getLayoutInflater().inflate(R.layout.order_detail_title, null);
		View bottomView = getActivity().getLayoutInflater().inflate(R.layout.order_detail_bottom, null);
		ListView lv = (ListView) view.findViewById(R.id.shopping_cart_lv);

		TextView shopNameTxt = (TextView) headerView.findViewById(R.id.shop_name_txt);
		ImageView serviceImg = (ImageView) headerView.findViewById(R.id.service_img);
		TextView startDateLabel = (TextView) headerView.findViewById(R.id.start_date_label);
		TextView startDateTxt = (TextView) headerView.findViewById(R.id.start_date_txt);
		TextView endDateLabel = (TextView) headerView.findViewById(R.id.end_date_label);
		TextView endDateTxt = (TextView) headerView.findViewById(R.id.end_date_txt);
		TextView orderNumTxt = (TextView) headerView.findViewById(R.id.order_num);
		TextView discountedPriceTxt = (TextView) headerView.findViewById(R.id.order_money_discount);
		TextView rawPriceTxt = (TextView) headerView.findViewById(R.id.order_money_raw);
		TextView payTimeTxt = (TextView) headerView.findViewById(R.id.pay_time);
		TextView serviceCategoryTxt = (TextView) headerView.findViewById(R.id.service_category);
		View dottedLineLayout = headerView.findViewById(R.id.dotted_line);
		ViewGroup supportLayout = (ViewGroup) headerView.findViewById(R.id.support_layout);
		ViewGroup payTimeLayout = (ViewGroup) headerView.findViewById(R.id.pay_time_layout);
		Button qrCodeBtn = (Button) headerView.findViewById(R.id.qr_code_btn);
		Button checkWayBtn = (Button) headerView.findViewById(R.id.check_way);
		// The two bottom buttons live in the root layout, not the header, so they are looked up in
		// view.
		Button goToPayBtn = (Button) view.findViewById(R.id.go_to_pay);
		Button cancelOrderBtn = (Button) view.findViewById(R.id.canel_order);

		// Header and footer are added before setAdapter, which older Android versions require for
		// ListView.
		lv.addHeaderView(headerView);
		lv.addFooterView(bottomView);
		OrderDetailAdapter adapter = new OrderDetailAdapter(getActivity());
		lv.setAdapter(adapter);

		setTitleText(titleTxt);
		loadServiceImage(serviceImg);
		setShopName(shopNameTxt);
		setStartDateLabel(startDateLabel);
		setStartDateText(startDateTxt);
		hideEndDateLabel(endDateLabel);
		setEndDateText(endDateTxt);
		setOrderNumber(orderNumTxt);
		setDiscountedPrice(discountedPriceTxt);
		setRawPrice(rawPriceTxt);
		setPayTime(payTimeTxt);
		setServiceCategory(serviceCategoryTxt);
		setPayButtonText(goToPayBtn);
		setCancelButtonText(cancelOrderBtn);
		
		// Items come from the subclass after the header is filled.
		adapter.setItems(getOrderItems());

		// Both are hidden first and shown together only when the hook says so, so the dotted line
		// never appears without the support section.
		dottedLineLayout.setVisibility(View.GONE);
		supportLayout.setVisibility(View.GONE);
		if (shouldShowSupportLayout()) {
			dottedLineLayout.setVisibility(View.VISIBLE);
			supportLayout.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.bottom_layout).setVisibility(shouldShowBottomLayout() ? View.VISIBLE : View.GONE);
		// Always shown, whatever the subclass returns.
		view.findViewById(R.id.over_date_layout).setVisibility(View.VISIBLE); 
		qrCodeBtn.setVisibility(shouldShowQrCodeButton() ? View.VISIBLE : View.GONE);
		checkWayBtn.setVisibility(shouldShowCheckWayButton() ? View.VISIBLE : View.GONE);
		payTimeLayout.setVisibility(shouldShowPayTimeLayout() ? View.VISIBLE : View.GONE);

		// Shows the back arrow drawable on the left side only.
		leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0, 0);
		leftView.setOnClickListener(clickListener);
		qrCodeBtn.setOnClickListener(clickListener);
		checkWayBtn.setOnClickListener(clickListener);
		headerView.findViewById(R.id.order_info_layout).setOnClickListener(clickListener);
		shopNameTxt.setOnClickListener(clickListener);
		goToPayBtn.setOnClickListener(clickListener);
		cancelOrderBtn.setOnClickListener(clickListener);

		return view;
	}
}
