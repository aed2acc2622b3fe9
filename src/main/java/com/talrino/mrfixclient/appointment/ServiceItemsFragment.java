/*
 * Lets the user pick services offered by one shop and then opens the appointment page for them.
 * Two requests run at once, one for the full service catalogue and one for the shop's own services
 * with prices. Each reply handler stores its list and calls combineServices, which acts only after
 * both lists exist. The combined list keeps the offered catalogue items with their shop price,
 * adds their parent categories and groups children under parents. The footer button joins the
 * checked ids with commas and starts ServiceAppointmentFragment.
 */
package com.talrino.mrfixclient.appointment;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.ServiceInfoItem;
import com.talrino.mrfixclient.model.ShopServiceInfo;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 项目
 */
public class ServiceItemsFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Filled by the two reply handlers; combineServices waits until both this and shopServices are
	 * non-null.
	 */
	List<ServiceInfoItem> serviceItems;
	List<ShopServiceInfo> shopServices;
	/**
	 * Result of combining, kept so that a recreated view reuses it instead of requesting again.
	 */
	List<ServiceInfoItem> shopItems;
	ServiceItemAdapter adapter;
	private int shopId;
	private double latitude;
	private double longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.service_items_fragment,
				container, false);
		View footerView = inflater.inflate(
				R.layout.service_items_fragment_footer, null);

		// 返回
		ImageView back = (ImageView) rootView
				.findViewById(R.id.service_appointment_detail_back_img);
		TextView title = (TextView) rootView
				.findViewById(R.id.service_appointment_detail_title);
		// 按钮
		Button install = (Button) footerView
				.findViewById(R.id.service_items_footer_install_button);

		title.setText("");

		install.setOnClickListener(this);
		back.setOnClickListener(this);

		// If a key is absent, the defaults are 1 for the shop id and 12 for both coordinates.
		shopId = getArguments().getInt("shop_id", 1);
		latitude = getArguments().getDouble("lat", 12);
		longitude = getArguments().getDouble("lng", 12);
		// 项目列表
		ListView itemList = (ListView) rootView
				.findViewById(R.id.service_items_fragment_listview);
		itemList.addFooterView(footerView);
		adapter = new ServiceItemAdapter(getActivity());
		itemList.setAdapter(adapter);

		// 添加数据
		if (shopItems != null) {
			adapter.setItems(shopItems);
		} else {
			getServiceItems(this.shopId);
		}

		return rootView;
	}

	/**
	 * 按父项分组:每个父项之后紧跟其子项
	 */
	private static List<ServiceInfoItem> sortByParent(List<ServiceInfoItem> items) {
		List<ServiceInfoItem> result = new ArrayList<ServiceInfoItem>();
		// Walks from the end, and for each parent (pid 0) scans only the items at or before its
		// own index. Because combineServices appends parents after all children, this finds them.
		// For example, [C1 pid 5, C2 pid 7, P7, P5] gives P5, C1, P7, C2.
		for (int i = items.size() -1 ; i >= 0; i--) {
			ServiceInfoItem parent = items.get(i);
			if (parent.getPid() == 0) {
				result.add(parent);
				for (int j = i; j >= 0; j--) {
					ServiceInfoItem child = items.get(j);
					if (child.getPid() != 0 && child.getPid() == parent.getId()) {
						result.add(child);
					}
				}
			}
		}
		
		return result;
		
	}

	/**
	 * 两个请求都返回后,合并门店项目并刷新列表
	 */
	static void combineServices(ServiceItemsFragment fragment) {
		if (fragment.serviceItems == null || fragment.shopServices == null) {
			return;
		}
		// Both lists exist at this point, so the progress dialog is dismissed here rather than in
		// either handler.
		fragment.progressHelper.dismissProgressDialog();
		// 取得数据完毕
		LinkedHashMap<Integer, ShopServiceInfo> shopServiceMap = new LinkedHashMap<Integer, ShopServiceInfo>();
		for (ShopServiceInfo item : fragment.shopServices) {
			shopServiceMap.put(item.getService_id(), item);
		}
		fragment.shopItems = new ArrayList<ServiceInfoItem>();

		Set<Integer> pidSet = new HashSet<Integer>();
		SparseArray<ServiceInfoItem> typeMap = new SparseArray<ServiceInfoItem>();
		// Every top-level item (pid 0) is remembered as a category. Any catalogue item whose id
		// the shop offers gets the shop price as text and is collected along with its pid.
		for (ServiceInfoItem item : fragment.serviceItems) {
			if (item.getPid() == 0) {
				typeMap.put(item.getId(), item);
			}
			if (shopServiceMap.get(item.getId()) != null) {
				item.setShopPrice(shopServiceMap
						.get(item.getId()).getPrice()
						+ "");
				fragment.shopItems.add(item);
				pidSet.add(item.getPid());
			}
		}
		// Categories are appended after all offered items, once per distinct pid, which is the
		// order sortByParent relies on.
		Iterator<Integer> iterator = pidSet.iterator();
		while (iterator.hasNext()) {
			fragment.shopItems.add(
					typeMap.get(iterator.next()));
		}
		fragment.adapter.setItems(sortByParent(fragment.shopItems));
	}

	/**
	 * 获取项目列表
	 */
	void getServiceItems(int shopId) {
		// Both requests are sent without waiting, so their replies may arrive in either order.
		showProgressDialogOnActivity(false);
		HttpHelper.post("/Api/ShopAccount/getService", null,
				new ServiceItemsResponseHandler(this));

		RequestParams params = new RequestParams();
		UserInfo userInfo = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		params.put("shop_id", shopId);
		params.put("token", userInfo.getToken());
		params.put("user_id", userInfo.getId());
		HttpHelper.get("/Api/ShopAccount/getShopService", params,
				new ShopServicesResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_items_footer_install_button: // 下单
			/*
			 * 跳转,验证
			 */
			SparseBooleanArray checked = adapter.getSelection();
			// Only keys whose value is true are joined. For example, a selection of {3:true,
			// 5:false, 8:true} gives "3,8".
			StringBuffer ids = new StringBuffer();
			if (checked.size() != 0) {
				for (int i = 0; i < checked.size(); i++) {
					if (checked.get(checked.keyAt(i))) {
						if (ids.length() != 0) {
							ids.append(",");
						}
						ids.append(checked.keyAt(i));
					}
				}
			}
			String serviceIds = ids.toString();
			// With nothing selected the string is empty, so a toast is shown instead of
			// navigating.
			if (serviceIds != null && !"".equals(serviceIds)) {
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", latitude);
				bundle.putDouble("lng", longitude);
				bundle.putString("service_ids", serviceIds);
				bundle.putInt("shop_id", shopId);
				FragmentContainerActivity.startFragment(this,
						ServiceAppointmentFragment.class, bundle);
			} else {
				showToast("", false);
			}
			break;
		case R.id.service_appointment_detail_back_img: // 返回
			if (getActivity() != null) {
				finishActivity();
			}
			break;
		default:
			break;
		}

	}
}
