/*
 * Fills the order detail screen for an order waiting for review, from a PersonalCenterOrder in the
 * arguments. It shows the reserve date under a finish-time label, sale price, pay time and items,
 * adds a struck-through raw price and the order name only for type 5, and relabels the bottom
 * buttons as evaluate and complain. Back closes the activity; the order info row opens the shop
 * detail, and the bottom buttons open evaluation and complaint.
 */
package com.talrino.mrfixclient.personal_center;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.personal_center.order.OrderEvaluateFragment;

import java.util.List;

public class PendingReviewOrderFragment extends OrderDetailBaseFragment {
	/**
	 * Null when no order argument was given; each setter that reads it then leaves its view as
	 * laid out.
	 */
	private PersonalCenterOrder order;
	
	@Override
	public final void loadOrder() {
		// Reads key "order_detail" once, from loadOrder, before the base class calls any setter.
		if (getArguments() != null && getArguments().getSerializable("order_detail") != null) {
			order = (PersonalCenterOrder) getArguments().getSerializable("order_detail");
		}
	}

	@Override
	public final void setTitleText(TextView titleView) {
		titleView.setText("待评价订单详情");
	}

	@Override
	public final void loadServiceImage(ImageView imageView) {
		if (order != null) {
			ImageLoader.getInstance().displayImage(order.getImage1(), imageView);
		}
	}

	@Override
	public final void setShopName(TextView nameView) {
		if (order != null) {
			nameView.setText(order.getShop_name());
		}
	}

	@Override
	public final void setStartDateLabel(TextView labelView) {
		labelView.setText("完成时间：");
	}

	@Override
	public final void setStartDateText(TextView dateView) {
		if (order != null) {
			String period = null;
			// Reserve time 1 shows 上午, 2 shows 下午, and any other value, 0 included, shows 晚上; date
			// and period are joined by a space.
			if (order.getReserve_time() == 1) {
				period = "上午";
			}
			else if (order.getReserve_time() == 2) {
				period = "下午";
			}
			else {
				period = "晚上";
			}
			dateView.setText(order.getReserve_date() + " " + period);
		}
	}

	@Override
	public final void hideEndDateLabel(TextView labelView) {
		labelView.setVisibility(View.GONE);
	}

	/**
	 * Left empty: the end date keeps its layout text while its label is hidden.
	 */
	@Override
	public final void setEndDateText(TextView dateView) {
	}

	@Override
	public final void setOrderNumber(TextView numView) {
		if (order != null) {
			numView.setText(order.getSn());
		}
	}

	@Override
	public final void setDiscountedPrice(TextView priceView) {
		if (order != null) {
			priceView.setText("￥" + order.getSale_price());
		}
	}

	@Override
	public final void setRawPrice(TextView priceView) {
		// Only type 5 shows the raw price, struck through; with price 120 it reads ￥120 beside the
		// sale price. Other types leave the view untouched.
		if (order != null && order.getType() == 5) {
			priceView.setText("￥" + order.getPrice());
			priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	@Override
	public final void setPayTime(TextView timeView) {
		if (order != null) {
			timeView.setText(order.getPay_time());
		}
	}

	@Override
	public final void setServiceCategory(TextView categoryView) {
		if (order != null) {
			if (order.getType() == 5) {
				categoryView.setText(order.getOrder_name());
			}
			else {
				categoryView.setText("服务项目");
			}
		}
	}

	@Override
	public final void setPayButtonText(Button payButton) {
		payButton.setText("去评价");
	}

	@Override
	public final void setCancelButtonText(Button cancelButton) {
		cancelButton.setText("投诉");
	}

	/**
	 * Support, QR code and check-way sections stay hidden, while the bottom buttons and pay time
	 * show.
	 */
	@Override
	public final boolean shouldShowSupportLayout() {
		return false;
	}

	@Override
	public final boolean shouldShowBottomLayout() {
		return true;
	}

	@Override
	public final boolean shouldShowQrCodeButton() {
		return false;
	}

	@Override
	public final boolean shouldShowCheckWayButton() {
		return false;
	}

	@Override
	public final boolean shouldShowPayTimeLayout() {
		return true;
	}

	@Override
	public final List<PersonalCenterOrderItem> getOrderItems() {
		return order == null ? null : order.getItems();
	}

	@Override
	public final void onBackClick() {
		finishActivity();
	}

	@Override
	public final void onQrCodeClick() {
	}

	@Override
	public final void onCheckWayClick() {
	}

	@Override
	public final void onOrderInfoClick() {
		if (order != null) {
			Bundle bundle = new Bundle();
			bundle.putDouble("lat", order.getShop_latitude());
			bundle.putDouble("lng", order.getShop_longitude());
			bundle.putInt("shop_id", Integer.valueOf(order.getShop_id()));
			FragmentContainerActivity.startFragmentFromActivity(getActivity(), ShopDetailFragment.class, bundle);
		}
	}

	@Override
	public final void onShopNameClick() {
	}

	@Override
	public final void onGoToPayClick() {
		Bundle bundle = new Bundle();
		// The id is text and must be numeric: "42" becomes 42, other text makes parseInt throw.
		int order_id = Integer.parseInt(order.getId());
		int type = order.getType();
		bundle.putInt("order_id", order_id);
		bundle.putInt("type", type);
		// Opened for a result with request code 0, unlike the complaint screen, which is started
		// plainly.
		FragmentContainerActivity.startFragmentForResult(this, OrderEvaluateFragment.class, bundle, 0);
	}

	@Override
	public final void onCancelOrderClick() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", order);
		// Complaint type goes as the text "6", while the evaluate screen gets type as an int.
		bundle.putString("type", "6");
		FragmentContainerActivity.startFragment(this, ComplainFragment.class, bundle);
	}
}
