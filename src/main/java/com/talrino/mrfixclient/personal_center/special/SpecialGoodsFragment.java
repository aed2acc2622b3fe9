/*
 * Shows the user's favourite goods as a paged list, deletes selected favourites and opens a detail
 * screen for a tapped row. Loading begins when a location fix arrives: the location listener
 * stores the coordinates and calls requestData, and its response appends to goodsList, hands the
 * list to the adapter and advances offset. goodsList, offset and listHelper outlive the view, so a
 * recreated view reuses data already loaded. The parent drives the CollectionListener methods to
 * toggle edit mode, select all and delete. Both deletion and the detail screen's result remove
 * rows locally and pull offset back.
 */
package com.talrino.mrfixclient.personal_center.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.BargainPriceDetailFragment;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.model.ColectiionGoods;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.CollectionFragment;
import com.talrino.mrfixclient.personal_center.CollectionListener;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.LoadingView;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;

public class SpecialGoodsFragment extends BaseFragment implements CollectionListener {

	private ListView listView;
	SpecialGoodsAdapter adapter;
	UserInfo userInfo;
	List<ColectiionGoods> goodsList;
	ListViewLoadMoreHelper listHelper;
	LoadingView loadingView;
	/**
	 * Number of items the server is asked to skip. It advances by pageSize after each successful
	 * page and drops by one for each row removed locally, so the next page does not skip items.
	 * For example, offset is 20 after two pages and becomes 18 after deleting two rows.
	 */
	int offset = 0;
	int pageSize = 10;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result carrying data removes the row at the index returned in the "position" extra
		// (List.remove(int) removes by index) and pulls offset back by one.
		if (null != data && Activity.RESULT_OK == resultCode) {
			goodsList.remove(data.getIntExtra("position", 0));
			offset--;
			adapter.notifyDataSetChanged();
		}
	}

	double longitude;
	double latitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_center_special_fragment_layout, container, false);
		loadingView = (LoadingView) view.findViewById(R.id.special_local_load);

		listView = (ListView) view.findViewById(R.id.special_listview);
		// The helper survives view destruction and is only rebound to the new ListView. Its
		// runnable loads the next page without showing the full loading view.
		if (listHelper == null) {
			listHelper = new ListViewLoadMoreHelper(listView, new Runnable() {
				@Override
				public void run() {
					requestData(false);
				}
			});
		} else {
			listHelper.rebindListView(listView);
		}
		adapter = new SpecialGoodsAdapter(getActivity());
		listView.setAdapter(adapter);
		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");

		LocationHelper.register(locationListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				args.putDouble("lat", latitude);
				args.putDouble("lng", longitude);
				args.putInt("", goodsList.get(position).getTypeId());
				// The position goes to the detail screen so it can come back in the result and let
				// onActivityResult remove that row. The request code is 0.
				args.putInt("position", position);
				FragmentContainerActivity.startFragmentForResult(SpecialGoodsFragment.this,
						BargainPriceDetailFragment.class, args, 0);
			}
		});

		// On first creation, loading waits for a location fix. A recreated view reuses the
		// retained list and hides the loading view straight away.
		if (goodsList == null) {
			LocationHelper.requestLocation(locationListener, 30000L);
		} else {
			adapter.setGoods(goodsList);
			loadingView.hideLoading();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Only view references are dropped and the location listener unregistered. The list data,
		// offset and helper are kept for the next onCreateView.
		super.onDestroyView();
		listView = null;
		adapter = null;
		loadingView = null;
		LocationHelper.unregister(locationListener);
	}

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the coordinates used by requests and item clicks, and starts a load
			// with the loading view only when the user's token is non-empty.
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			if (!userInfo.getToken().equals("")) {
				requestData(true);
			}
		}
	};

	private void requestData(boolean isRefresh) {
		// isRefresh only decides whether the full loading view is shown. Either way the request
		// uses the current offset, and its result is appended.
		if (isRefresh) {
			loadingView.showLoading();
		}
		RequestParams params = new RequestParams();
		params.put("", latitude);
		params.put("", longitude);
		params.put("user_id", userInfo.getId());
		params.put("type", "goods");
		params.put("offset", offset);
		params.put("limit", pageSize);
		params.put("token", userInfo.getToken());
		HttpHelper.post("/api/Client/favoriteList", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String source) {
				// The response may arrive after the fragment has detached; in that case nothing is
				// touched.
				if (SpecialGoodsFragment.this.getActivity() == null) {
					return;
				}

				try {
					int errcode = JsonUtils.fromJsonPath(source, Integer.class, "errcode");
					if (errcode != 0) {
						loadingView.showLoadingFailed();
						return;
					}

					List<ColectiionGoods> newList = JsonUtils.readPathList(JsonUtils.toJsonNode(source),
							ColectiionGoods.class, "list");
					// A null list counts as zero items. The count goes to the footer helper
					// together with pageSize.
					int newPageCount = newList == null ? 0 : newList.size();
					// Later pages are appended to the retained list, and the first response's list
					// is adopted as it is.
					if (goodsList != null) {
						if (newList != null) {
							goodsList.addAll(newList);
						}
					} else {
						goodsList = newList;
					}
					adapter.setGoods(goodsList);
					listHelper.updateFooterForPageSize(newPageCount, pageSize);
					// offset advances by the full pageSize, not by the number of items returned.
					offset = offset + pageSize;
					loadingView.hideLoading();
				} catch (Exception e) {
					// Parse errors are only logged, and the loading view is left in its current
					// state.
					Log.e("PersonalCenterSpecialFragment", "" + e, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String source, Throwable throwable) {
				Log.e("PersonalCenterSpecialFragment", "" + throwable, throwable);
				if (SpecialGoodsFragment.this.getActivity() == null) {
					return;
				}
				loadingView.showLoadingFailed();
			}
		});
	}

	@Override
	public void setEditMode(boolean isEdit) {
		// Calls from the parent are ignored while no view exists, because adapter is null after
		// onDestroyView.
		if (adapter != null) {
			adapter.setEditMode(isEdit);
		}
	}

	@Override
	public void setSelectAll(boolean isSelectAll) {
		if (adapter != null) {
			adapter.selectAll(isSelectAll);
		}
	}

	@Override
	public void deleteSelected() {
		if (userInfo == null || goodsList == null || adapter.getCheckedItems() == null) {
			return;
		}
		// Joins every checked typeId with commas, so keys 3 and 7 give "3,7". An empty map leaves
		// the buffer empty, and the user is prompted to choose items instead of a request being
		// posted.
		StringBuffer stringBuffer = new StringBuffer();
		// array is the adapter's own map, so clearing it after a successful delete also clears the
		// adapter's selection.
		final SparseBooleanArray array = adapter.getCheckedItems();
		for (int i = 0; i < array.size(); i++) {
			stringBuffer.append(array.keyAt(i));
			if (i < array.size() - 1) {
				stringBuffer.append(",");
			}
		}
		if (stringBuffer.length() == 0) {
			showToast("请选择要删除的特价商品", true);
			return;
		}

		showProgressDialogOnActivity(false);
		RequestParams params = new RequestParams();
		params.put("token", userInfo.getToken());
		params.put("user_id", userInfo.getId());
		params.put("type", "goods");
		params.put("typeId", stringBuffer.toString());
		params.put("action", "del");
		HttpHelper.post("/api/Client/favoriteSet", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					int errcode = JsonUtils.fromJsonPath(responseString, Integer.class, "errcode");
					if (errcode == 0) {
						showToast("", true);
						// The loop walks backwards so that removing an entry does not shift
						// indices not yet visited. Each removal pulls offset back by one.
						for (int index = goodsList.size() - 1; index >= 0; index--) {
							if (array.get(goodsList.get(index).getTypeId())) {
								goodsList.remove(index);
								offset--;
							}
						}
						// The favourite count drops by the number of checked ids, not by the
						// number of rows removed.
						userInfo.setFavoriteCount(userInfo.getFavoriteCount() - array.size());
						// The list and count are updated even when the fragment has detached, but
						// the UI steps after this check are not.
						if (SpecialGoodsFragment.this.getActivity() == null) {
							return;
						}
						if (getParentFragment() instanceof CollectionFragment) {
							((CollectionFragment) getParentFragment()).hidePanel();
						}
						array.clear();
						adapter.notifyDataSetChanged();
					} else {
						String errmsg = JsonUtils.fromJsonPath(responseString, String.class, "errmsg");
						showToast(errmsg, true);
					}
					if (SpecialGoodsFragment.this.getActivity() == null) {
						return;
					}
					dismissProgressDialog();
				} catch (Exception e) {
					// Parse failures are routed to onFailure as a bad request, so the progress
					// dialog is still dismissed and a toast is shown.
					this.onFailure(HttpURLConnection.HTTP_BAD_REQUEST, headers, responseString, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("PersonalCenterSpecialFragment", "exception " + throwable, throwable);
				if (SpecialGoodsFragment.this.getActivity() != null) {
					dismissProgressDialog();
				}
				showToast("", true);
			}
		});

	}
}
