/*
 * Shows a brand list during registration. On first display it asks the server for brand categories
 * and flattens each category and its brands into one list, with the category as a header row. It
 * hands that list to CarClassifyIndexAdapter and attaches the SideBar to the ListView. Tapping a
 * brand puts CarClassifySubFragment on the back stack with the brand id, its name and the brand's
 * sub_list. flatItems is both the adapter's data and the lookup used on click, and if the view is
 * built again on the same fragment instance the stored flatItems is reused with no new request.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.CarClassifyModel;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CarClassifyFragment extends BaseFragment {

	ListView listView;
	CarClassifyIndexAdapter adapter;
	CarClassifySubFragment subFragment;// 点击车辆跳转到车辆种类字车辆界面
	CarClassifyModel selectedModel;// 点击车辆跳转到车辆种类字车辆界面

	private ImageView backView;
	UserInfo userInfo;
	LoadingView loadingView;
	List<CarClassifyModel> flatItems;// 所有需要显示的条目
	SideBar sideBar;
	List<CarClassifyModel> categories;// 从服务器获取到的车辆品牌的大类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.personal_center_carclassify_activity_listview_item_layout,
				container, false);

		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");

		loadingView = (LoadingView) view.findViewById(R.id.car_classify_loadview);
		backView = (ImageView) view.findViewById(R.id.carclasify_back);
		listView = (ListView) view.findViewById(R.id.car_classify_listview);
		sideBar = (SideBar) view.findViewById(R.id.sidebar);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().finish();
			}
		});

		/**
		 * 点击条目跳转到 车辆型号选择界面
		 */
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				selectedModel = (CarClassifyModel) listView
						.getItemAtPosition(position);// 当前点击在条目

				Bundle arguments = new Bundle();// 数据容器，用于传递至下一个界面
				// position can index flatItems directly because the adapter is built on that same
				// list, and header rows are disabled, so a click only arrives for a brand row.
				arguments.putString("brand_id", flatItems.get(position).getId());// 在下个界面需要将父亲id传递至子id界面
				// A new model carrying only the clicked brand's sub_list is wrapped for the next
				// screen, which reads nothing but that list from it.
				CarClassifyModel model = new CarClassifyModel();// 数据容器，用于传递至下一个界面
				model.setSub_list(flatItems.get(position).getSub_list());// 数据容器，用于传递至下一个界面
				arguments.putSerializable("car_seric", model);// 数据容器，用于传递至下一个界面

				arguments.putString("car_name", selectedModel.getName());
				arguments.putString("brand_id", flatItems.get(position).getId());// 传递父亲id

				subFragment = new CarClassifySubFragment();
				subFragment.setArguments(arguments);
				FragmentContainerActivity
						.addFragmentToBackStack(getActivity(), subFragment, "");
			}
		});

		if (flatItems != null) {// 当数据存在之时直接填充界面
			adapter = new CarClassifyIndexAdapter(getActivity(), flatItems);
			listView.setAdapter(adapter);
			sideBar.setListView(listView);
		} else {
			loadingView.showLoading();
			HttpHelper.get("/api/client/getBrand", null,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							// The response can arrive after the fragment has left its activity;
							// returning here keeps the code below from building the adapter and
							// toast with a missing activity.
							if (getActivity() == null)
								return;
							try {
								JsonNode node = JsonUtils.toJsonNode(responseBody);
								categories = JsonUtils.readPathList(node,
										CarClassifyModel.class,
										"list");

								if (categories != null) {
									int categoriesNumber = categories
											.size();
									List<CarClassifyModel> flatList = new ArrayList<CarClassifyModel>();// 用于存储扁平化

									// Flattening, e.g. categories [A: [a1, a2], B: [b1]], gives
									// [A, a1, a2, B, b1], with A and B marked as titles so the
									// adapter draws them as headers.
									for (int i = 0; i < categoriesNumber; i++) {
										CarClassifyModel categoryModel = categories
												.get(i);
										categoryModel.setTitle(true);
										flatList.add(categoryModel);
										List<CarClassifyModel> kindList = categoryModel
												.getSub_list();
										// A category with no sub_list still adds its header row,
										// just with no brands under it.
										if (kindList != null) {
											flatList.addAll(kindList);
										}
									}
									flatItems = flatList;// 将扁平化的数据进行填充显示
								} else {// 为空则显示失败
									loadingView.showLoadingFailed();
								}

								adapter = new CarClassifyIndexAdapter(
										getActivity(), flatItems);
								listView.setAdapter(adapter);
								showToast("示例车服目前仅支持25万以下车型",
										true);
								sideBar.setListView(listView);

								loadingView.hideLoading();
							} catch (Exception e) {

								// A parse or display error is logged here with its stack trace.
								Log.e("PersonalCenterCarClassifyFragment",
										"注册，车型加载异常：" + e, e);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							// A failed request is logged and, while the screen is there, shown as
							// failed.
							Log.e("PersonalCenterCarClassifyFragment", "注册，车型加载异常：" + error,
									error);
							// The failure is logged before this check, so it is recorded even when
							// the screen is already gone.
							if (getActivity() == null)
								return;
							loadingView.showLoadingFailed();
						}
					});
		}

		return view;
	}


}
