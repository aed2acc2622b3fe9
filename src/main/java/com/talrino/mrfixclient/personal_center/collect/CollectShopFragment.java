/*
 * Shows the user's favourited shops in a paged list and lets them delete a selection or open a
 * shop's detail. Creating the view registers a location listener and, when nothing is loaded yet,
 * requests a location. The location callback stores the coordinates and posts the first page
 * request, and the runnable given to ListViewLoadMoreHelper posts each later page. Both append to
 * shopList and advance offset, which local removals step back. shopList, offset and scrollHelper
 * outlive the view, so a recreated view rebinds the loaded rows without a new request, while
 * adapter, listView and loadingView are rebuilt each time.
 */
package com.talrino.mrfixclient.personal_center.collect;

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
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.PersonalCenterCollectionShop;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.personal_center.CollectionFragment;
import com.talrino.mrfixclient.personal_center.CollectionListener;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.LoadingView;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;

public class CollectShopFragment extends BaseFragment implements CollectionListener {
    private ListView listView;
    LoadingView loadingView;
    CollectShopAdapter adapter;
    UserInfo userInfo;
    List<PersonalCenterCollectionShop> shopList;
    ListViewLoadMoreHelper scrollHelper;
    /**
     * Index of the next item to ask the server for. It grows by limit after each page and drops by
     * one for each row removed locally. Example: two loaded pages give 20, and deleting 3 rows
     * gives 17, so the next page starts at index 17, where the rows that followed the deleted ones
     * now sit.
     */
    int offset = 0;
    int limit = 10;
    double latitude;// 纬度
    double longitude;// 经度

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data removes a row. position comes back from the bundle
        // built in onItemClick, and the row is dropped and offset stepped back the same way a
        // delete does.
        if (data != null && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("position", 0);
            shopList.remove(pos);
            offset--;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.personal_center_collect_shopfagment_layout, container, false);
        userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        // 获取我的位置信息
        LocationHelper.register(locationListener);
        loadingView = (LoadingView) v.findViewById(R.id.collect_special_load);
        listView = (ListView) v.findViewById(R.id.collection_listview);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);

        // The helper and its runnable are built once per fragment instance; on a recreated view
        // the helper is only moved to the new ListView. The runnable reads the adapter and
        // loadingView fields at run time, so it always uses the current view's objects.
        if (scrollHelper == null) {
            scrollHelper = new ListViewLoadMoreHelper(listView, new Runnable() {

                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    params.put("", latitude);
                    params.put("", longitude);
                    params.put("user_id", userInfo.getId());
                    params.put("type", "shop");
                    params.put("offset", offset);
                    params.put("limit", limit);
                    params.put("token", userInfo.getToken());
                    HttpHelper.post("/api/Client/favoriteList",
                            params, new TextHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String body) {
                                    // The fragment may have been detached while the request was in
                                    // flight; returning here avoids touching its views.
                                    if (getActivity() == null) return;

                                    try {
                                        Integer errcode = JsonUtils.fromJsonPath(body, Integer.class, "errcode");
                                        // Unboxing errcode throws if the path yields null, which
                                        // lands in the catch below and shows the failure state.
                                        if (errcode == 0) {
                                            List<PersonalCenterCollectionShop> shops = JsonUtils.readPathList(JsonUtils.toJsonNode(body), PersonalCenterCollectionShop.class, "list");
                                            int count = shops == null ? 0 : shops.size();
                                            if (shops != null) {
                                                if (shopList != null) {
                                                    shopList.addAll(shops);
                                                } else {
                                                    shopList = shops;
                                                }
                                                adapter.setShops(shopList);
                                                // The helper receives the size of the page actually
                                                // returned together with limit. offset still
                                                // advances by the full limit, whatever the page
                                                // size.
                                                scrollHelper.updateFooterForPageSize(count, limit);
                                                offset += limit;
                                            }
                                            loadingView.hideLoading();
                                        } else {
                                            loadingView.showLoadingFailed();
                                        }
                                    } catch (Exception e) {
                                        Log.e("PersonalCenterCollectShopFragment", e + "", e);
                                        loadingView.showLoadingFailed();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                                    Log.e("PersonalCenterCollectShopFragment", e + "", e);
                                    // Logging comes before the detached check, so failures are
                                    // recorded even after the view is gone.
                                    if (getActivity() == null) return;
                                    loadingView.showLoadingFailed();
                                }
                            });

                }
            });
        } else {
            scrollHelper.rebindListView(listView);
        }
        adapter = new CollectShopAdapter(getActivity());
        listView.setAdapter(adapter);
        // No list yet means a first load: wait for a location, whose callback posts the request.
        // With a list kept from an earlier view, the rows are shown at once.
        if (shopList == null) {
            LocationHelper.requestLocation(locationListener, 30000);
        } else {
            adapter.setShops(shopList);
            loadingView.hideLoading();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // 纬度、经度、店铺id、列表位置
                bundle.putDouble("lat", latitude);
                bundle.putDouble("lng", longitude);
                // shop_id must parse as an integer. The position is carried through to
                // ShopDetailFragment and read back in onActivityResult under request code 0.
                bundle.putInt("shop_id", Integer.parseInt(shopList.get(position).getShop_id()));
                bundle.putInt("position", position);
                FragmentContainerActivity.startFragmentForResult(CollectShopFragment.this, ShopDetailFragment.class, bundle, 0);
            }
        });
        return v;
    }

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The coordinates are kept in fields so that later pages and the detail bundle reuse
            // them.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            loadingView.showLoading();
            RequestParams params = new RequestParams();
            params.put("", latitude);
            params.put("", longitude);
            params.put("user_id", userInfo.getId());
            params.put("type", "shop");
            // offset is read here, not reset, so this request starts wherever paging currently
            // stands.
            params.put("offset", offset);
            params.put("limit", limit);
            params.put("token", userInfo.getToken());
            HttpHelper.post("/api/Client/favoriteList",
                    params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String body) {
                            if (getActivity() == null) return;
                            try {
                                Integer errcode = JsonUtils.fromJsonPath(body, Integer.class, "errcode");
                                if (errcode == 0) {
                                    List<PersonalCenterCollectionShop> shops = JsonUtils.readPathList(JsonUtils.toJsonNode(body), PersonalCenterCollectionShop.class, "list");
                                    int count = shops == null ? 0 : shops.size();
                                    if (shops != null) {
                                        if (shopList != null) {
                                            shopList.addAll(shops);
                                        } else {
                                            shopList = shops;
                                        }
                                        adapter.setShops(shopList);
                                        scrollHelper.updateFooterForPageSize(count, limit);
                                        offset += limit;
                                    }
                                    loadingView.hideLoading();
                                } else {
                                    loadingView.showLoadingFailed();
                                }
                            } catch (Exception e) {
                                Log.e("PersonalCenterCollectShopFragment", e + "", e);
                                loadingView.showLoadingFailed();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                            Log.e("PersonalCenterCollectShopFragment", e + "", e);
                            if (getActivity() == null) return;
                            loadingView.showLoadingFailed();
                        }
                    });
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationHelper.unregister(locationListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views and adapter are dropped here, which is why setEditMode and setSelectAll check
        // adapter for null. shopList and the paging state are kept for the next view.
        listView = null;
        adapter = null;
        loadingView = null;
        LocationHelper.unregister(locationListener);
    }

    @Override
    public void deleteSelected() {
        if (userInfo == null || shopList == null || adapter.getCheckedItems() == null)
            return;
        // Joins the checked shop ids with commas in the array's ascending key order; for example,
        // ids 12 and 5 give "5,12". An empty result means nothing is ticked.
        StringBuffer sb = new StringBuffer();
        // arrays is the adapter's own selection object, not a copy, so clearing it below also
        // unticks the rows.
        final SparseBooleanArray arrays = adapter.getCheckedItems();
        for (int i = 0; i < arrays.size(); i++) {
            sb.append(arrays.keyAt(i));
            if (i < arrays.size() - 1) {
                sb.append(",");
            }
        }
        if (sb.length() == 0) {
            showToast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u7279\u4ef7\u5546\u54c1", true);
            return;
        }

        // The dialog is shown before posting, and both outcomes dismiss it; the error path does so
        // through onFailure.
        showProgressDialogOnActivity(false);
        RequestParams params = new RequestParams();
        params.put("token", userInfo.getToken());
        params.put("user_id", userInfo.getId());
        params.put("type", "shop");
        params.put("typeId", sb.toString());
        params.put("action", "del");
        HttpHelper.post("/api/Client/favoriteSet",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String body, Throwable e) {
                        Log.e("PersonalCenterCollectShopFragment", "exception " + e, e);
                        if (getActivity() != null) {
                            dismissProgressDialog();
                        }
                        showToast("", true);
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body) {
                        try {
                            Integer errcode = JsonUtils.fromJsonPath(body, Integer.class, "errcode");
                            if (errcode == 0) {
                                showToast("", true);
                                // Walks backwards so that removing index i does not shift the rows
                                // still to be checked. Every removed row steps offset back by one.
                                for (int i = shopList.size() - 1; i >= 0; --i) {
                                    int shopId = Integer.valueOf(shopList.get(i).getShop_id());
                                    if (arrays.get(shopId)) {
                                        shopList.remove(i);
                                        offset--;
                                    }
                                }
                                // The favourite count drops by the number of selected ids, taken
                                // before arrays is cleared.
                                userInfo.setFavoriteCount(userInfo.getFavoriteCount() - arrays.size());
                                if (getActivity() == null) return;
                                // Closing the parent's panel only applies when the parent is a
                                // CollectionFragment; the instanceof check also skips it when
                                // there is no parent.
                                if(getParentFragment() instanceof CollectionFragment){
                                    ((CollectionFragment)getParentFragment()).hidePanel();
                                }
                                arrays.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                String errmsg = JsonUtils.fromJsonPath(body, String.class, "errmsg");
                                showToast(errmsg, true);
                            }
                            if (getActivity() == null) return;
                            dismissProgressDialog();
                        } catch (Exception e) {
                            // Any parse or handling error goes through onFailure, which logs it
                            // and dismisses the progress dialog if the fragment is still attached.
                            onFailure(HttpURLConnection.HTTP_BAD_REQUEST, headers, body, e);
                        }
                    }
                });
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Called through CollectionListener. adapter is null between onDestroyView and the next
        // onCreateView, so calls made then are ignored.
        if (adapter != null) adapter.setEditMode(editMode);
    }

    @Override
    public void setSelectAll(boolean isAll) {
        if (adapter != null) adapter.selectAll(isAll);
    }

}
