/*
 * Shows the signed-in user's profile header and order counters, and opens the order, collection,
 * settings and profile screens through FragmentContainerActivity. onCreateView reads the cached
 * UserInfo stored in AppValueStore under "app_value_user_info", and opens LoginFragment for a
 * result if none is stored. onResume first fills the counters from that cached object. When the
 * plate and model are not empty, it then posts the token and user id to /api/Client/userCenter and
 * overwrites both the counters and the UserInfo fields from the reply. Child screens report back
 * through onActivityResult, where the result code selects whether to reload UserInfo, refresh one
 * counter or switch MainActivity's tab.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment2.InstallMapFragment;
import com.talrino.mrfixclient.appointment2.ServiceContainerFragment;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.personal_center.account.SettingFragment;
import com.talrino.mrfixclient.personal_center.order.PendingReviewListFragment;

import org.apache.http.Header;

/**
 * Handles its own clicks: every view registered in onCreateView except the settings button is sent
 * to onClick and handled by view id.
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

	private ImageView settingButton;
	private LinearLayout specialLinear;
	private LinearLayout collectionShopLinear;
	private LinearLayout myTaobaoLinear;
	private ImageView rightArrow;
	RelativeLayout callLayout;
	TextView specialNumText;
	TextView shopCountText;
	TextView taobaoCountText;

	/**
	 * Set only by result code 3 and consumed by the next onResume, which clears it and shows the
	 * progress dialog for that one refresh.
	 */
	private boolean userInfoChanged;
	private ImageView headPortrait;
	private TextView carNumText ,phoneNumText;
	private RelativeLayout orderedLayout,waitingLayout,finishOrderLayout,outdateOrderLayout;
	private RelativeLayout modifyInfoLayout;
	/**
	 * Read by every handler in the class; while it is null, onResume hides the order badges and
	 * makes no request, and result codes 11 to 15 change nothing.
	 */
	UserInfo userInfo;
	/**
	 * Created in onCreateView and reused by each onResume request, which writes the same token and
	 * user_id keys every time.
	 */
	private RequestParams requestParams;
	TextView orderedDotText,waitingDotText,finishOrderDotText,outdateOrderDotText;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: every child here is started with request code
		// 0, so only the code a child sets when it finishes tells these cases apart.
		switch (resultCode) {
		// Only marks the data as changed and reloads the cached object; the visible refresh and
		// the progress dialog happen in the onResume that follows.
		case 3:
			userInfoChanged = true;
			userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
			break;
		// Calls switchTab with the index MainActivity already reports as current; case 6 does the
		// same after first reloading UserInfo.
		case 16:
			int current = ((MainActivity)getActivity()).getMainFragment().getCurrentIndex();
			((MainActivity)getActivity()).switchTab(current);
			break;
		case 6:
			userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
			current = ((MainActivity)getActivity()).getMainFragment().getCurrentIndex();
			((MainActivity)getActivity()).switchTab(current);
			break;
		case 10: //跳转到选择安装店
			// With null data nothing happens. Otherwise the extras go to the first child of tab 0
			// when that child is an InstallMapFragment, and the tab then switches to 0 in either
			// case. The cast requires tab 0 to hold a ServiceContainerFragment.
			if (data != null) {
				MainActivity activity = (MainActivity)getActivity();
				ServiceContainerFragment serviceContainer = (ServiceContainerFragment)activity.getMainFragment().getTabFragment(0);
				System.out.println("===== parent "+serviceContainer );
				Fragment children = serviceContainer.getFragment(0);
				System.out.println("===== children "+children);
				if (children instanceof InstallMapFragment) {
					Bundle arg = children.getArguments();
					Bundle extra = data.getExtras();
					// putAll merges into the existing arguments Bundle, so returned keys overwrite
					// arguments with the same name while all other arguments stay.
					arg.putAll(extra);
				}
				activity.switchTab(0);
			}
			break;
		case 8:
			// Updates the head image and plate number at once from the reloaded UserInfo, without
			// waiting for onResume.
			userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
			ImageLoader.getInstance().displayImage(userInfo.getBrand_img(), headPortrait);
			carNumText.setText(userInfo.getPlate_no());
			break;
		case 11:
			// Cases 11 to 15 copy a counter already held in userInfo into its text; they make no
			// network request.
			if(userInfo != null){
				specialNumText.setText(userInfo.getShopOrderReserve()+"");
			}
			break;
		case 12:
			if(userInfo != null){
				shopCountText.setText(userInfo.getFavoriteCount()+"");
			}
			break;
		case 13:
			if(userInfo != null){
				orderedDotText.setText(userInfo.getShopOrderConsumption()+"");
			}
			break;
		case 15:
			if(userInfo != null){
				finishOrderDotText.setText(userInfo.getShopOrderComplete()+"");
				waitingDotText.setText(userInfo.getShopOrderEvaluate()+"");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onClick(View v) {
		final Bundle arg;
		switch (v.getId()) {
		case R.id.special_linear:
			// Most screens are opened for a result with request code 0, so their result codes come
			// back to onActivityResult; the two opened with startFragment below return nothing.
			FragmentContainerActivity.startFragmentForResult(this, CollectionFragment.class, null, 0);
			break;
		case R.id.collection_shop_linear:
			arg = new Bundle();
			// OrderListFragment is opened by four entries here, and only the order_type integer
			// sets them apart: 1 here, then 2, 5 and 4 below.
			arg.putInt("order_type", 1);
			FragmentContainerActivity.startFragmentForResult(this, OrderListFragment.class, arg, 0);
			break;
		case R.id.my_taobao_linear:
			FragmentContainerActivity.startFragmentForResult(this, MyTaobaoFragment.class, null, 0);
			break;
		case R.id.personal_right:
			FragmentContainerActivity.startFragmentForResult(this, ModifyInfoFragment.class, null, 0);
			break;
		case R.id.modify_info_relative :
			//修改个人信息和车辆信息
			FragmentContainerActivity.startFragmentForResult(this, ModifyInfoFragment.class, null, 0);
			break;
		case R.id.ordered_relative :
			//预定
			arg = new Bundle();
			arg.putInt("order_type", 2);
			FragmentContainerActivity.startFragmentForResult(this, OrderListFragment.class, arg, 0);
			break;
		case R.id.waiting_crices_relative :
			//待评价
			FragmentContainerActivity.startFragmentForResult(this, PendingReviewListFragment.class, null, 0);
			break;
		case R.id.finish_order_relative :
			//已完成
			arg = new Bundle();
			arg.putInt("order_type", 5);
			
			// Started without a result, so coming back from this list runs only onResume.
			FragmentContainerActivity.startFragment(this, OrderListFragment.class, arg);
			break;
		case R.id.outdate_order_relative :
			//已过期
			arg = new Bundle();
			arg.putInt("order_type", 4);
			FragmentContainerActivity.startFragment(this, OrderListFragment.class, arg);
			break;

		case R.id.call :
			// The dialog and its two listeners are built on the first tap and then reused on every
			// later tap.
			if (callDialog == null) {
				callDialog = new Dialog(getActivity(), R.style.CustomDialog);
				
				final View view = LayoutInflater.from(getActivity()).inflate(R.layout.official_install_service_dialog, null);
				callDialog.setContentView(view);
				
				view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callDialog.dismiss();
						// The dialog is dismissed before the ACTION_CALL intent starts;
						// ACTION_CALL places the call directly instead of opening the dialer, and
						// Android requires the CALL_PHONE permission for it.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(""));
		    			startActivity(intent);
					}
				});
				
				view.findViewById(R.id.canel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callDialog.dismiss();
					}
				});
			}
			callDialog.show();
			break;
		}
	}
	Dialog callDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStatus) {
		requestParams = new RequestParams();
		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		// With no stored user the login screen opens, but the view is still inflated and returned,
		// so onResume can still run while userInfo is null.
		if (userInfo == null) {
			FragmentContainerActivity.startFragmentForResult(this, LoginFragment.class, null, 0);
		}
		
		View view = inflater.inflate(R.layout.personal_center_fagment_layout, container, false);
		settingButton = (ImageView) view.findViewById(R.id.personal_center_fragment_setting);
		specialLinear = (LinearLayout) view.findViewById(R.id.special_linear);
		collectionShopLinear = (LinearLayout) view.findViewById(R.id.collection_shop_linear);
		myTaobaoLinear = (LinearLayout) view.findViewById(R.id.my_taobao_linear);
		carNumText = (TextView)view.findViewById(R.id.personal_car_num);
		phoneNumText = (TextView)view.findViewById(R.id.personal_phoneNum);
		specialNumText = (TextView)view.findViewById(R.id.special_num);
		shopCountText = (TextView)view.findViewById(R.id.shop_count);
		taobaoCountText = (TextView)view.findViewById(R.id.taobao_count);
		rightArrow = (ImageView) view.findViewById(R.id.personal_right);
		callLayout = (RelativeLayout) view.findViewById(R.id.call);
		headPortrait = (ImageView) view.findViewById(R.id.head_portrait);
		modifyInfoLayout = (RelativeLayout) view.findViewById(R.id.modify_info_relative);
		orderedDotText = (TextView) view.findViewById(R.id.ordered_dot);
		waitingDotText = (TextView) view.findViewById(R.id.waiting_crices_dot);
		finishOrderDotText = (TextView) view.findViewById(R.id.finish_order_dot);
		outdateOrderDotText = (TextView) view.findViewById(R.id.outdate_order_dot);
		orderedLayout = (RelativeLayout) view.findViewById(R.id.ordered_relative);
		waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_crices_relative);
		finishOrderLayout = (RelativeLayout) view.findViewById(R.id.finish_order_relative);
		outdateOrderLayout = (RelativeLayout) view.findViewById(R.id.outdate_order_relative);
		// Settings has its own listener because onClick has no case for this id.
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentContainerActivity.startFragmentForResult(PersonalCenterFragment.this, SettingFragment.class, null, 0);
			}
		});
		specialLinear.setOnClickListener(this);
		collectionShopLinear.setOnClickListener(this);
		myTaobaoLinear.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		modifyInfoLayout.setOnClickListener(this);
		orderedLayout.setOnClickListener(this);
		waitingLayout.setOnClickListener(this);
		finishOrderLayout.setOnClickListener(this);
		outdateOrderLayout.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both counters are set to 0 first so that a count of 0, which the checks below skip,
		// still shows 0 instead of an old number.
		specialNumText.setText(0+"");
		shopCountText.setText(0+"");
		// Without a user all four badges are hidden. In the other branch a badge is only ever made
		// visible and never hidden, so a badge that is already hidden stays hidden until a server
		// reply shows it.
		if (userInfo == null) {
			finishOrderDotText.setVisibility(View.GONE);
			waitingDotText.setVisibility(View.GONE);
			orderedDotText.setVisibility(View.GONE);
			outdateOrderDotText.setVisibility(View.GONE);
		} else {
			if(userInfo.getShopOrderComplete() > 0){
				finishOrderDotText.setText(userInfo.getShopOrderComplete()+"");
				finishOrderDotText.setVisibility(View.VISIBLE);
			}
			if(userInfo.getFavoriteCount() > 0){
				specialNumText.setText(userInfo.getFavoriteCount()+"");
			}
			if(userInfo.getShopOrderReserve() > 0){
				shopCountText.setText(userInfo.getShopOrderReserve()+"");
			}
			if(userInfo.getPointsCount() > 0){
				taobaoCountText.setText(userInfo.getPointsCount()+"");
			}
			if(userInfo.getShopOrderConsumption() > 0){		
				orderedDotText.setText(userInfo.getShopOrderConsumption()+"");
				orderedDotText.setVisibility(View.VISIBLE);
			}
			if(userInfo.getShopOrderEvaluate() > 0){
				waitingDotText.setText(userInfo.getShopOrderEvaluate()+"");
				waitingDotText.setVisibility(View.VISIBLE);
			}
			if(userInfo.getShopOrderRefund() > 0){
				outdateOrderDotText.setText(userInfo.getShopOrderRefund()+"");
				outdateOrderDotText.setVisibility(View.VISIBLE);
			}
			// Copies the flag and clears the field, so the progress dialog appears on just this
			// one resume after result code 3.
			final boolean userInfoChanged = this.userInfoChanged;
			if (this.userInfoChanged) {
				this.userInfoChanged = false;
			}
			if (userInfo != null) {
				if (userInfoChanged) {
					showProgressDialogOnActivity(true);
				}
				// An empty model or plate opens ModifyInfoFragment instead of loading counts, and
				// the header is not filled on this pass; a null value does not count as empty
				// here.
				if ("".equals(userInfo.getModels()) || "".equals(userInfo.getPlate_no())) {
					FragmentContainerActivity.startFragmentForResult(this, ModifyInfoFragment.class, null, 0);
				} else {
					final String cacheKey = "userinfo" + userInfo.getToken();
					requestParams.put("token", userInfo.getToken());
					requestParams.put("user_id", userInfo.getId());
					// The request is asynchronous: the header texts below are set before the reply
					// arrives, and this handler updates the counters later.
					HttpHelper.post("/api/Client/userCenter", requestParams, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								// Once the fragment is detached there is no activity, so the reply
								// is dropped before any view or the application object is touched.
								if (getActivity() == null) {
									return;
								}
								dismissProgressDialog();
								// A reply is used only when errcode is 0. Each count is read from
								// the "list" object and written to both its view and userInfo, and
								// userInfo then goes to the application object. An exception while
								// reading stops the update at that point, and counts already
								// applied are kept.
								if (JsonUtils.fromJsonPath(responseString, Integer.class, "errcode").intValue() == 0) {
									JsonNode json = JsonUtils.toJsonNode(responseString);
									int favoriteCount=JsonUtils.readPathValue(json,Integer.class,"list","favorite_count");
									specialNumText.setText(favoriteCount+"");
									userInfo.setFavoriteCount(favoriteCount);
									
									int shopOrderReserve=JsonUtils.readPathValue(json,Integer.class,"list","shop_order_reserve");
									userInfo.setShopOrderReserve(shopOrderReserve);
									shopCountText.setText(userInfo.getShopOrderReserve()+"");
									
									int shopOrderConsumption=JsonUtils.readPathValue(json,Integer.class,"list","shop_order_consumption");
									userInfo.setShopOrderConsumption(shopOrderConsumption);
									// Unlike onResume, the reply also hides a badge whose count is
									// 0: for example, shop_order_consumption 0 sets orderedDotText
									// to GONE even if it was showing 3.
									if(userInfo.getShopOrderConsumption() > 0){		
										orderedDotText.setText(userInfo.getShopOrderConsumption()+"");
										orderedDotText.setVisibility(View.VISIBLE);
									}else{
										orderedDotText.setVisibility(View.GONE);
									}
									
									int shopOrderEvaluate=JsonUtils.readPathValue(json,Integer.class,"list","shop_order_evaluate");
									userInfo.setShopOrderEvaluate(shopOrderEvaluate);
									if(userInfo.getShopOrderEvaluate() > 0){
										waitingDotText.setText(userInfo.getShopOrderEvaluate()+"");
										waitingDotText.setVisibility(View.VISIBLE);
									}else{
										waitingDotText.setVisibility(View.GONE);
									}
									
									int shopOrderComplete=JsonUtils.readPathValue(json,Integer.class,"list","shop_order_complete");
									userInfo.setShopOrderComplete(shopOrderComplete);
									if(userInfo.getShopOrderComplete() > 0){
										finishOrderDotText.setText(userInfo.getShopOrderComplete()+"");
										finishOrderDotText.setVisibility(View.VISIBLE);
									}else{
										finishOrderDotText.setVisibility(View.GONE);
									}
									
									int pointsCount=JsonUtils.readPathValue(json,Integer.class,"list","points_count");
									userInfo.setPointsCount(pointsCount);
									taobaoCountText.setText(userInfo.getPointsCount()+"");
									
									int shopOrderRefund=JsonUtils.readPathValue(json,Integer.class,"list","shop_order_refund");
									userInfo.setShopOrderRefund(shopOrderRefund);
									if(userInfo.getShopOrderRefund() > 0){
										outdateOrderDotText.setText(userInfo.getShopOrderRefund()+"");
										outdateOrderDotText.setVisibility(View.VISIBLE);
									}else{
										outdateOrderDotText.setVisibility(View.GONE);
									}
									((MrFixClientApplication)getActivity().getApplication()).setUserInfo(userInfo);
								}
							} catch (Exception e) {
							}
						};

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							dismissProgressDialog();
							showToast("", true);
						}
					});
					
					// The plate, phone and head image come from the cached object, not from the
					// reply.
					carNumText.setText(userInfo.getPlate_no());
					phoneNumText.setText(userInfo.getPhone());
					ImageLoader.getInstance().displayImage(userInfo.getBrand_img(), headPortrait);
				}
			}
		}
	}
}
