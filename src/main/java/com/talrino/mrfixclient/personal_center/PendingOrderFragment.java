/*
 * Shows a pending order by filling the hooks of OrderDetailBaseFragment from one
 * PersonalCenterOrder taken from the fragment arguments. loadOrder must run before the other
 * hooks, since they guard on or read the order field, and a null order leaves the views untouched.
 * From the bottom bar the user can open the pay screen for a result, view the shop, start
 * navigation, or cancel; cancelling shows a confirm dialog whose buttons route through onClick,
 * which posts the delete request and on success returns the cancelled id to the caller and closes.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.rescue.NavigationFragment;

import org.apache.http.Header;

import java.util.List;

public class PendingOrderFragment extends OrderDetailBaseFragment implements View.OnClickListener {

	/**
	 * Null when the arguments carry no order_detail entry; every hook below then does nothing or
	 * returns a default.
	 */
	PersonalCenterOrder order;

	private Dialog cancelDialog;

	@Override
	public final void loadOrder() {
		if (getArguments() != null && getArguments().getSerializable("order_detail") != null) {
			order = (PersonalCenterOrder) getArguments().getSerializable("order_detail");
		}
	}

	@Override
	public final boolean shouldShowQrCodeButton() {
		return false;
	}

	@Override
	public final boolean shouldShowCheckWayButton() {
		// The check-way button only appears for orders of type 3.
		return order != null && order.getType() == 3;
	}

	@Override
	public final void setRawPrice(TextView textView) {
		// Only type 5 orders show the raw price, struck through by replacing the paint flags; for
		// other types the view keeps its content.
		if (order == null || order.getType() != 5) return;
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		textView.setText("" + order.getPrice());
	}

	@Override
	public final void loadServiceImage(ImageView imageView) {
		if (order != null && !TextUtils.isEmpty(order.getImage1()))
			ImageLoader.getInstance().displayImage(order.getImage1(), imageView);
	}

	@Override
	public final boolean shouldShowBottomLayout() {
		return true;
	}

	@Override
	public final void setTitleText(TextView titleText) {
		titleText.setText("");
	}

	@Override
	public final void setOrderNumber(TextView textView) {
		if (order != null) textView.setText(order.getSn());
	}

	@Override
	public final void setDiscountedPrice(TextView textView) {
		if (order != null) textView.setText("" + order.getSale_price());
	}

	@Override
	public final void setServiceCategory(TextView textView) {
		textView.setText("");
	}

	@Override
	public final boolean shouldShowPayTimeLayout() {
		return false;
	}

	@Override
	public final boolean shouldShowSupportLayout() {
		return true;
	}

	@Override
	public final void setPayTime(TextView payTimeText) {

	}

	@Override
	public final void setPayButtonText(Button payButton) {

	}

	@Override
	public final void setCancelButtonText(Button cancelButton) {

	}

	@Override
	public final void setShopName(TextView shopNameText) {
		if (order != null) shopNameText.setText(order.getShop_name());
	}

	@Override
	public final void setStartDateLabel(TextView startDateLabel) {
	}

	@Override
	public final void setStartDateText(TextView startDateText) {
		// The date and time slot are passed to the base class reserveText to build the shown text.
		if (order != null) startDateText.setText(reserveText(order.getReserve_date(), order.getReserve_time()));
	}

	@Override
	public final void hideEndDateLabel(TextView endDataLabel) {
	}

	@Override
	public final void setEndDateText(TextView endDateText) {
		if (order != null) endDateText.setText(order.getValidity_date());
	}

	@Override
	public final List<PersonalCenterOrderItem> getOrderItems() {
		// Null rather than an empty list when no order is loaded.
		return order != null ? order.getItems() : null;
	}

	@Override
	public final void onBackClick() {
		finishActivity();
	}

	@Override
	public final void onShopNameClick() {
	}

	@Override
	public final void onQrCodeClick() {
	}

	@Override
	public final void onCancelOrderClick() {
		// The dialog is built once and reused; both buttons route to this fragment's onClick, so
		// that switch must handle their ids.
		if (cancelDialog == null) {
			cancelDialog = new Dialog(getActivity(), R.style.CustomDialog);
			cancelDialog.setCancelable(true);
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.official_install_service_dialog, null);
			TextView promptText = (TextView) dialogView.findViewById(R.id.prompt_txt);
			promptText.setText("是否取消订单");
			dialogView.findViewById(R.id.canel_btn).setOnClickListener(this);
			dialogView.findViewById(R.id.confirm_btn).setOnClickListener(this);
			cancelDialog.setContentView(dialogView);
		}
		cancelDialog.show();
	}

	@Override
	public final void onGoToPayClick() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_detail", order);
		// Request code 1 ties the pay result to the check in onActivityResult.
		FragmentContainerActivity.startFragmentForResult(this, OrderPayFragment.class, bundle, 1);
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
	public final void onCheckWayClick() {
		if (order != null) {
			Bundle bundle = new Bundle();
			bundle.putString("shop_name", order.getShop_name());
			bundle.putDouble("target_longitude", order.getShop_longitude());
			bundle.putDouble("target_latitude", order.getShop_latitude());
			FragmentContainerActivity.startFragment(this, NavigationFragment.class, bundle);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 9000 from any request is forwarded without data and closes this screen as
		// well.
		if (resultCode == 9000) {
			setActivityResult(resultCode, null);
			finishActivity();
		}

		// An OK result from the pay screen is forwarded with its intent data before this screen
		// closes.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setActivityResult(resultCode, data);
			finishActivity();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canel_btn:
			cancelDialog.dismiss();
			break;
		case R.id.confirm_btn: {
			cancelDialog.dismiss();
			// The logged-in user is read from the shared store; with no user or no order,
			// confirming only dismisses the dialog.
			final UserInfo self = (UserInfo) AppValueStore.getValue("app_value_user_info");
			if (self != null && order != null) {
				RequestParams params = new RequestParams();
				params.put("", order.getId());
				params.put("user_id", self.getId());
				params.put("token", self.getToken());
				params.put("isdelete", 1);
				setProgressMessage("");
				// The progress dialog stays up until the response handler dismisses it.
				showProgressDialogOnActivity(false);
				HttpHelper.post("/Api/Order/delOrder", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							// The handler treats errcode 0 as success; any other value shows
							// errmsg and is thrown so the catch passes it to onFailure.
							int errcode = JsonUtils.fromJsonPath(responseString, Integer.class, "errcode");
							if (errcode == 0) {
								Intent data = new Intent();
								data.putExtra("canel_order_id", Integer.valueOf(order.getId()));
								// The user's reserve order count is decremented in place on the
								// shared object, keeping the stored counter in step with the
								// cancel.
								self.setShopOrderReserve(self.getShopOrderReserve() - 1);
								// The caller receives the cancelled order id under canel_order_id.
								setActivityResult(Activity.RESULT_OK, data);
								finishActivity();
								showToast("", true);
								dismissProgressDialog();
							} else {
								String errmsg = JsonUtils.fromJsonPath(responseString, String.class, "errmsg");
								showToast(errmsg, true);
								throw new Exception(errmsg);
							}
						} catch (Exception e) {
							// Parse errors and a non-zero errcode both end here, so onFailure is
							// the one place the progress dialog is dismissed on error.
							onFailure(statusCode, headers, responseString, e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.e(TAG, "exception " + throwable, throwable);
						// The activity check avoids touching the dialog after the fragment has
						// detached during the request.
						if (getActivity() != null) dismissProgressDialog();
					}
				});

			}
			break;
		}
		default:
			break;
		}
	}

}
