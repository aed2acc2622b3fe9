/*
 * Shows a paged list of the user's orders, filtered by the "order_type" argument, with
 * pull-to-refresh, load-more and an edit mode for deleting orders in a batch. onCreateView maps
 * the type to an adapter and a server status filter, wires the listeners and starts the first
 * loadOrders. Each load posts the user id, token, status, offset and a limit of 10, then either
 * replaces or appends to the shared orders list and moves offset forward. Deletions and cancelled
 * orders coming back through onActivityResult remove items from that same list and step offset
 * back. A back press closes the edit panel first, through the listener registered in onAttach.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BackPressedListener;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.net.LoadMoreListener;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderDetailFragment;
import com.talrino.mrfixclient.rescue.NavigationFragment;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.utils.RefreshListener;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseFragment implements OnClickListener, OnItemClickListener, BackPressedListener {

	/**
	 * Consumes the back press only while the operation panel is open, so the first press leaves
	 * edit mode instead of closing the screen.
	 */
	@Override
	public final boolean handleBackPressed() {
		boolean handled = false;
		if (isOperationPanelVisible()) {
			handled = true;
			hideOperationPanel();
		}
		return handled;
	}


	static final String TAG = OrderListFragment.class.getSimpleName();

	TextView rightBarButton;
	LoadingView loadingView;
	RefreshableLinearLayout refreshLayout;
	ListView listView;
	View emptyView;
	private RelativeLayout operationPanel;
	private CheckBox selectAllBox;

	/**
	 * Null until the first successful load; replaced on a first load or refresh, and appended to
	 * on load-more.
	 */
	List<PersonalCenterOrder> orders;
	OrderAdapter adapter;

	ListViewLoadMoreHelper loadMoreHelper;
	private String status;
	int orderType;

	/**
	 * Paging cursor sent to the server. It grows by 10 on each successful response and drops by
	 * one for each order removed locally, so the next page starts at the right place.
	 */
	int offset;
	String[] timePeriods = new String[] { "", "", "" };

	/**
	 * firstTimeLoading drives the full-screen loading view and the right bar button's visibility.
	 * showLoading means the result replaces the list rather than appending to it. Callers: the
	 * first load and the retry tap pass (true, true), refresh passes (false, true) after zeroing
	 * offset, and load-more passes (false, false). Without stored user info no request is sent.
	 */
	private void loadOrders(final boolean firstTimeLoading, final boolean showLoading) {
		RequestParams params = new RequestParams();
		UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		if (userInfo != null) {
			if (firstTimeLoading) {
				loadingView.showLoading();
			}
			params.put("user_id", userInfo.getId());
			params.put("token", userInfo.getToken());
			params.put("status", status);
			params.put("offset", offset);
			params.put("limit", 10);

			HttpHelper.post("/Api/Order/getList", params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JsonNode root = JsonUtils.toJsonNode(responseString);
						int errcode = JsonUtils.readPathValue(root, Integer.class, "errcode");// 获取请求返回的错误码
						// The response can arrive after the fragment is detached; views are only
						// touched while an activity is still attached.
						if (getActivity() != null) {
							if (errcode == 0) {// 请求正确
								List<PersonalCenterOrder> ordersTmp = JsonUtils.readPathList(root, PersonalCenterOrder.class, "list");
								int size = ordersTmp == null ? 0 : ordersTmp.size();
								// Example: 10 orders are shown and load-more returns 7. The list
								// grows to 17, offset goes from 10 to 20, and load-more is
								// switched off because 7 is not 10.
								if (orders != null && !showLoading) {// 已经有数据，并且不是刷新
									if (ordersTmp != null) {// 有更多的数据
										orders.addAll(ordersTmp);// 追加新的数据，保留原有的数据
									}
								} else {// 全新加载，使用新的数据对象
									orders = ordersTmp;
								}
								// Advances by the fixed page size of 10, not by the number of
								// items returned.
								offset = offset + 10;
								adapter.setItems(orders);
								listView.setEmptyView(emptyView);

								if (firstTimeLoading) {
									loadingView.hideLoading();
									if (orders != null && orders.size() > 0) {
										rightBarButton.setVisibility(View.VISIBLE);
									} else {
										rightBarButton.setVisibility(View.GONE);
									}
								}

								if (showLoading) {
									refreshLayout.setRefreshTime(new Date());
									refreshLayout.resetHeader();
								}
								// A full page of 10 keeps load-more on; a shorter or empty page
								// marks the end of the list.
								loadMoreHelper.setLoadMoreEnabled(size == 10);// 使用本次返回来的数据作为判断依据
							} else {
								String errmsg = JsonUtils.readPathValue(root, String.class, "errmsg");
								showToast(errmsg, true);// 显示服务端返回的具体错误
								// Throwing sends the server-error case into the catch, which calls
								// onFailure, so server errors and network errors share the same
								// cleanup.
								throw new Exception(errmsg);
							}
						}
					} catch (Exception e) {
						onFailure(statusCode, headers, responseString, e);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
					Log.e(TAG, "exception " + e, e);
					if (getActivity() != null) {
						// Load-more is turned off after a failure. The retry view appears only for
						// a first load; tapping it calls loadOrders(true, true).
						loadMoreHelper.setLoadMoreEnabled(false);
						if (firstTimeLoading) {
							loadingView.showLoadingFailed();
						}
						refreshLayout.resetHeader();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 9000 closes the hosting activity, whatever the request code was.
		if (resultCode == 9000) {
			finishActivity();
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 comes from the pay, cancel and pending-order screens. The matching
			// order is found by comparing its string id, parsed as an integer, with
			// "canel_order_id", which defaults to 0 when the extra is absent.
			case 1:
				try {
					int orderId = data.getIntExtra("canel_order_id", 0);
					System.out.println(TAG + ",canel order id " + orderId);
					for (int i = 0; i < orders.size(); i++) {
						int id = Integer.valueOf(orders.get(i).getId());
						if (id == orderId) {
							orders.remove(i);
							// Keeps the paging cursor in step with the list after a local removal.
							offset--;
							adapter.notifyDataSetChanged();
							if (orders.size() == 0) {
								rightBarButton.setVisibility(View.GONE);
							}
							break;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "order detail canel exception " + e, e);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The back-press hook only works when the fragment is hosted by FragmentContainerActivity.
		if (activity instanceof FragmentContainerActivity) {
			((FragmentContainerActivity) activity).setBackPressedListener(this);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bar_left_btn:
			finishActivity();
			break;
		case R.id.bar_right_btn:
			// The right bar button toggles edit mode; entering it shows the panel, makes the rows
			// checkable and clears select-all.
			if (isOperationPanelVisible()) {
				hideOperationPanel();
			} else {
				if (getActivity() != null) {
					operationPanel.setVisibility(View.VISIBLE);
					rightBarButton.setText("");
					adapter.setEditable(true);
					selectAllBox.setChecked(false);
				}
			}
			break;
		case R.id.delete_btn:
			// The checked states are keyed by order id, so the keys can be sent to the server and
			// later matched against each order's parsed id.
			final SparseBooleanArray array = adapter.getCheckedStates();
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < array.size(); i++) {
				if (array.get(array.keyAt(i))) {
					ids.add(array.keyAt(i));
				}
			}
			if (ids.size() > 0) {
				final RequestParams params = new RequestParams();
				final UserInfo userinfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
				if (userinfo != null) {
					setProgressMessage("");
					showProgressDialogOnActivity(false);
					// Turns the list into comma-separated ids: [12, 15] prints as "[12, 15]", and
					// stripping the brackets gives "12, 15".
					String id_list = ids.toString().substring(1, ids.toString().length() - 1);
					params.put("", id_list);
					params.put("user_id", userinfo.getId());
					params.put("token", userinfo.getToken());
					params.put("isdelete", 1);
					HttpHelper.post("/Api/Order/delOrder", params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								int errcode = JsonUtils.fromJsonPath(responseString, Integer.class, "errcode");
								if (errcode == 0) {
									// Walking backwards means a removal never shifts an index that
									// has not been visited yet.
									for (int j = orders.size() - 1; j >= 0; j--) {
										int id = Integer.valueOf(orders.get(j).getId());
										if (array.get(id)) {
											orders.remove(j);
											offset--;
										}
									}
									// Order types 1, 5 and 4 each have a cached count on the user
									// info, which is reduced by the size of the checked-state
									// array.
									if (orderType == 1) {
										userinfo.setShopOrderReserve(userinfo.getShopOrderReserve() - array.size());
									} else if (orderType == 5) {
										userinfo.setShopOrderComplete(userinfo.getShopOrderComplete() - array.size());
									} else if (orderType == 4) {
										userinfo.setShopOrderRefund(userinfo.getShopOrderRefund() - array.size());
									}
									// The checked-state array from the adapter is emptied before
									// edit mode is left, so no selection carries over.
									array.clear();
									hideOperationPanel();
									showToast("", true);
									dismissProgressDialog();
								} else {
									String errmsg = JsonUtils.fromJsonPath(responseString, String.class, "errmsg");
									showToast(errmsg, true);
									throw new Exception(errmsg);
								}
							} catch (Exception e) {
								onFailure(statusCode, headers, responseString, e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
							Log.e(TAG, "exception " + e, e);
							if (getActivity() != null) {
								dismissProgressDialog();
							}
						}
					});
				}
			}
			break;
		case R.id.yellow_btn:
			// The button carries its order as the view tag.
			if (v.getTag() != null && v.getTag() instanceof PersonalCenterOrder) {
				PersonalCenterOrder order = (PersonalCenterOrder) v.getTag();
				// Status 0 opens payment with request code 1. Status 1 opens navigation to the
				// shop's coordinates.
				if (order.getStatus() == 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("order_detail", order);
					FragmentContainerActivity.startFragmentForResult(this, OrderPayFragment.class, bundle, 1);
				} else if (order.getStatus() == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("shop_name", order.getShop_name());
					bundle.putDouble("target_longitude", order.getShop_longitude());
					bundle.putDouble("target_latitude", order.getShop_latitude());
					FragmentContainerActivity.startFragmentFromActivity(getActivity(), NavigationFragment.class, bundle);

				}
			}
			break;
		case R.id.red_btn:
			// Status 1 opens cancellation with request code 1, and its result is handled in
			// onActivityResult. Status 3 opens the complaint screen.
			if (v.getTag() != null && v.getTag() instanceof PersonalCenterOrder) {
				PersonalCenterOrder order = (PersonalCenterOrder) v.getTag();
				if (order.getStatus() == 1) {// 待服务订单取消
					Bundle bundle = new Bundle();
					bundle.putSerializable("order_detail", order);
					FragmentContainerActivity.startFragmentForResult(this, OrderCancelFragment.class, bundle, 1);
				} else if (order.getStatus() == 3) {// 订单售后
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", order);
					FragmentContainerActivity.startFragmentFromActivity(getActivity(), ComplainFragment.class, bundle);

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shopping_cart_fragment, container, false);

		TextView backBtn = (TextView) rootView.findViewById(R.id.bar_left_btn);
		TextView titleText = (TextView) rootView.findViewById(R.id.bar_title_txt);
		rightBarButton = (TextView) rootView.findViewById(R.id.bar_right_btn);
		operationPanel = (RelativeLayout) rootView.findViewById(R.id.operation_panel);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.all_select_cbx);
		refreshLayout = (RefreshableLinearLayout) rootView.findViewById(R.id.refresh_layout);

		backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0, 0);

		// Type mapping: 2 gives server status "1", 5 gives "3", 4 gives "4,5,6,7", and a missing
		// argument or type 1 gives "0".
		if (getArguments() != null) {
			orderType = getArguments().getInt("order_type");
		}

		if (getArguments() != null && getArguments().getInt("order_type") != 1) {
			if (getArguments().getInt("order_type") == 2) {
				titleText.setText("");
				adapter = new OrderAdapter(this, getActivity(), 2);
				status = "1";
			} else if (getArguments().getInt("order_type") == 5) {
				titleText.setText("");
				adapter = new OrderAdapter(this, getActivity(), 5);
				status = "3";
			} else if (getArguments().getInt("order_type") == 4) {
				titleText.setText("退款售后订单");
				adapter = new OrderAdapter(this, getActivity(), 4);
				status = "4,5,6,7";
			}
		} else {// 没有参数或类型为 1
			titleText.setText("");
			adapter = new OrderAdapter(this, getActivity(), 1);
			status = "0";
		}

		// Only types 1, 5 and 4 get an active right bar button. It starts hidden and is shown by
		// the first load only if orders came back.
		if (getArguments().getInt("order_type") == 1 || getArguments().getInt("order_type") == 5
				|| getArguments().getInt("order_type") == 4) {
			rightBarButton.setText("");
			rightBarButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			rightBarButton.setVisibility(View.GONE);
			rightBarButton.setOnClickListener(this);
		}
		backBtn.setOnClickListener(this);

		loadingView = (LoadingView) rootView.findViewById(R.id.shopping_cart_loadingView);
		rootView.findViewById(R.id.delete_btn).setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.shopping_cart_lv);
		emptyView = rootView.findViewById(R.id.order_empty);

		// Checking or unchecking select-all sets the same flag on every row through the adapter.
		selectAllBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (adapter != null) {
					adapter.setAllChecked(isChecked);
				}
			}
		});
		loadingView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadOrders(true, true);
			}
		});
		refreshLayout.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh() {
				// Zeroing offset before a reload with showLoading set makes the refreshed first
				// page replace the whole list.
				offset = 0;
				loadOrders(false, true);
			}
		});
		loadMoreHelper = new ListViewLoadMoreHelper(listView);
		loadMoreHelper.setLoadMoreListener(new LoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadOrders(false, false);
			}
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadOrders(true, true);

		return rootView;
	}

	/**
	 * The panel's visibility is the only record of whether edit mode is on.
	 */
	private boolean isOperationPanelVisible() {
		return operationPanel.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Routes by status: 0 opens the pending detail with request code 1, 1 opens the service
		// detail, and 3 opens the finished detail using the id and type. Status 4 or higher opens
		// the after-sales item. Status 2 opens nothing.
		PersonalCenterOrder order = orders.get(position);
		if (order.getStatus() == 0) {// 待接单
			bundle.putSerializable("order_detail", order);
			FragmentContainerActivity.startFragmentForResult(this, PendingOrderFragment.class, bundle, 1);
		} else if (order.getStatus() == 1) {// 待服务
			bundle.putSerializable("order_detail", order);
			FragmentContainerActivity.startFragment(this, OrderDetailFragment.class, bundle);
		} else if (order.getStatus() == 3) {// 待评价

			bundle.putInt("order_id", Integer.valueOf(order.getId()));
			bundle.putInt("order_type", order.getType());
			FragmentContainerActivity.startFragment(this, FinishedOrderDetailFragment.class, bundle);

		} else if (order.getStatus() >= 4) {// 退款售后 状态 4,5,6,7
			// The "type" string is set only for types 1, 3 and 5; any other type leaves it unset.
			if (order.getType() == 1) {// 类型 1维修 3道路救援 5保养
				bundle.putString("type", "1");
			} else if (order.getType() == 3) {
				bundle.putString("type", "3");
			} else if (order.getType() == 5) {
				bundle.putString("type", "5");
			}
			bundle.putInt("state_id", order.getStatus());
			bundle.putSerializable("data", order);
			FragmentContainerActivity.startFragment(this, PersonalOrderItem.class, bundle);
		}
	}

	/**
	 * Unchecking select-all here also fires its listener, which clears every row's check through
	 * the adapter.
	 */
	public final void hideOperationPanel() {
		if (getActivity() != null) {
			operationPanel.setVisibility(View.GONE);
			rightBarButton.setText("");
			adapter.setEditable(false);
			selectAllBox.setChecked(false);
		}
	}
}
