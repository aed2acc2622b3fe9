/*
 * Supplies the data for an order detail screen built by OrderDetailBaseFragment. loadOrder reads a
 * PersonalCenterOrder, a type string and a state id from the arguments, and each setter callback
 * copies one field of that order into the view it is given. Every view-filling method returns
 * without change while order is null, which happens when arguments or "type" are missing or no
 * UserInfo is cached. The pay, cancel, QR code and check-way actions are empty and their layouts
 * are turned off. Tapping the order info opens the shop's detail page.
 */
package com.talrino.mrfixclient.personal_center;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.model.UserInfo;

import java.util.List;

public class PersonalOrderItem extends OrderDetailBaseFragment {
	private UserInfo userInfo;
	private String orderType;
	private PersonalCenterOrder order;
	private int stateId;
	@Override
	public void loadOrder() {
		// The checks run in order, and a failed check returns before order is set, so every later
		// callback sees null.
		if(getArguments()==null||getArguments().getSerializable("data")==null){
			return ;
		}
		if (getArguments().getString("type")==null) {
			return;
		}
		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		if(userInfo==null){
			return;
		}
		order = (PersonalCenterOrder) getArguments().getSerializable("data");
		orderType = getArguments().getString("type");
		// getInt returns 0 when "state_id" is absent, and 0 matches none of the states 4 to 7
		// tested below.
		stateId = getArguments().getInt("state_id");
	}
	
	@Override
	public boolean shouldShowPayTimeLayout() {
		return true;
	}
	
	@Override
	public boolean shouldShowSupportLayout() {
		return false;
	}
	
	@Override
	public boolean shouldShowBottomLayout() {
		return false;
	}
	
	@Override
	public boolean shouldShowQrCodeButton() {
		return false;
	}
	
	@Override
	public boolean shouldShowCheckWayButton() {
		return false;
	}
	
	@Override
	public void setTitleText(TextView text) {
		text.setText("");
	}
	
	@Override
	public void loadServiceImage(ImageView imageView) {
		if(order ==null){
			return;
		}
		ImageLoader.getInstance().displayImage(order.getImage1(), imageView);
	}
	
	@Override
	public void setShopName(TextView textView) {
		if(order ==null){
			return;
		}
		textView.setText(order.getShop_name());
	}
	
	@Override
	public void setPayTime(TextView textView) {
		if(order ==null){
			return;
		}
		textView.setText(order.getPay_time());
	}
	
	@Override
	public void setOrderNumber(TextView textView) {
		if(order ==null){
			return;
		}
		textView.setText(order.getSn());
	}
	
	@Override
	public void setServiceCategory(TextView textView) {
		if(order ==null){
			return;
		}
		// Types 3 and 1 clear the category text; every other type shows the order name.
		if(order.getType()==3||order.getType()==1){
			textView.setText("");
		}else{
			textView.setText(order.getOrder_name());
		}
	}
	
	@Override
	public void setRawPrice(TextView textView) {
		if(order ==null){
			return;
		}
		// Only type "5" shows the original price, struck through by the paint flag; for other
		// types the view keeps whatever text it already had.
		if(orderType!=null&&orderType.equals("5")){
			textView.setText(""+order.getPrice());
			textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}
	
	@Override
	public void setPayButtonText(Button button) {
	}
	
	@Override
	public void setCancelButtonText(Button button) {
	}
	
	@Override
	public void onOrderInfoClick() {
		if(order ==null){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putDouble("lat", order.getShop_latitude());
		bundle.putDouble("lng", order.getShop_longitude());
		// Passes the shop's coordinates and id to ShopDetailFragment, which is started from the
		// activity and not for a result.
		bundle.putInt("shop_id", Integer.valueOf(order.getShop_id()));
		FragmentContainerActivity.startFragmentFromActivity(getActivity(),ShopDetailFragment.class, bundle);
	}
	
	@Override
	public void onCancelOrderClick() {
	}
	
	@Override
	public void onGoToPayClick() {
	}
	
	@Override
	public void onQrCodeClick() {
	}
	
	@Override
	public void onCheckWayClick() {
	}
	
	@Override
	public void onShopNameClick() {
	}
	
	@Override
	public void setDiscountedPrice(TextView textView) {
		if(order ==null){
			return;
		}
		textView.setText(""+order.getSale_price());
		
	}
	
	@Override
	public void setEndDateText(TextView textView) {
	}
	
	@Override
	public void setStartDateText(TextView textView) {
		if(order ==null){
			return;
		}
		try{
			// The start-date slot always shows the refund time, whatever the order type.
			textView.setText(order.getRefund_time());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setStartDateLabel(TextView textView) {
		if(order ==null||orderType==null){
			return;
		}
		// For types "1" and "5", states 4 and 5 get the refund-time label, states 6 and 7 get the
		// complaint-time label, and other states leave the label unchanged; type "3" always gets
		// the complaint-time label.
		if(orderType.equals("1")||orderType.equals("5")){
			if(stateId==4||stateId==5){
				textView.setText("申请退款时间：");
			}else if(stateId==6||stateId==7){
				textView.setText("提交投诉时间：");
			}
		}else if(orderType.equals("3")){
			textView.setText("提交投诉时间：");
		}
	}
	@Override
	public void hideEndDateLabel(TextView textView) {
		if(order ==null||orderType==null){
			return;
		}
		// States 4 to 7 all clear the text and turn it grey; every other state leaves the label
		// untouched.
		if(stateId==4){
			textView.setText("");
			textView.setTextColor(Color.parseColor("#cacaca"));
		}else if(stateId==5){
			textView.setText("");
			textView.setTextColor(Color.parseColor("#cacaca"));
		}else if(stateId==6){
			textView.setText("");
			textView.setTextColor(Color.parseColor("#cacaca"));
		}else if(stateId==7){
			textView.setText("");
			textView.setTextColor(Color.parseColor("#cacaca"));
		}
	}
	
	@Override
	public List<PersonalCenterOrderItem> getOrderItems() {
		// Returns null when no order was loaded, and otherwise the order's own item list.
		return order==null?null:order.getItems();
	}
	
	@Override
	public void onBackClick() {
		finishActivity();
	}
}
