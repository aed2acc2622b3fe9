/*
 * Shows the signed-in user's completed orders (status 3) as a paged list that grows as the user
 * scrolls. onCreateView resets the paging state and wires the load-more helper so that reaching
 * the end calls loadOrders(false). It then starts the first load with the loading view shown. Each
 * successful page is appended to orders, handed to the adapter, and advances offset by pageSize.
 * Tapping a row opens a detail fragment chosen by the order's type, and both the back button and
 * the system back press report result code 15 to the host activity.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BackPressedListener;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.rescue.EmergencyRescueDetailFragment;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.LoadingView;

import java.util.List;

import org.apache.http.Header;

/**
 * 已经完成订单
 */
public class FinishedOrderFragment extends BaseFragment {
    private ImageView backButton;
    private ListView listView;
    private UserInfo userInfo; // 用户信息
    LoadingView loadingView;
    FinishedOrderAdapter adapter;
    List<PersonalCenterOrder> orders;
    /**
     * Kept in a field so that it outlives the view: when the view is recreated, the same helper is
     * rebound to the new ListView rather than built again.
     */
    ListViewLoadMoreHelper loadMoreHelper;

    int pageSize;
    int offset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation and used for the user_id and token of every request, so it
        // must be set before the first loadOrders call further down.
        userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info"); // 用户信息
        View view = inflater.inflate(R.layout.personal_center_alreadyfinishorder_fragment_layout, container, false);
        ((FragmentContainerActivity) getActivity()).setBackPressedListener(new BackPressedListener() {
            @Override
            public boolean handleBackPressed() {
                getActivity().setResult(15);
                return false;
            }
        });

        loadingView = (LoadingView) view.findViewById(R.id.already_finish_loadview);
        listView = (ListView) view.findViewById(R.id.already_order_listview);
        backButton = (ImageView) view.findViewById(R.id.already_back);

        // Paging restarts on every view creation so a recreated view does not append to a stale
        // list. With offset 0 and pageSize 10, the first request asks for rows 0–9 and the next
        // for offset 10.
        offset = 0;
        orders = null;
        pageSize = 10;

        if (loadMoreHelper == null) {
            loadMoreHelper = new ListViewLoadMoreHelper(listView, new Runnable() {
                @Override
                public void run() {
                    loadOrders(false);
                }
            });
        } else {
            loadMoreHelper.rebindListView(listView);
        }

        adapter = new FinishedOrderAdapter(getActivity());
        listView.setAdapter(adapter);
        loadOrders(true);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setActivityResult(15, null);
                getActivity().finish();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes orders directly, so list rows must line up with the orders list
                // in order.
                final int orderId = Integer.valueOf(orders.get(position).getId());
                // Type 3 opens the rescue detail and type 1 opens OrderDetailFragment2 with
                // lelibie "1". Every other type opens OrderDetailFragment, and only types 5 and 2
                // get a lelibie value there.
                if (orders.get(position).getType() == 3) { // 紧急救援
                    bundle.putBoolean("order_finish", true);
                    bundle.putInt("order_id", orderId);
                    FragmentContainerActivity.startFragment(FinishedOrderFragment.this, EmergencyRescueDetailFragment.class,
                            bundle);
                } else if (orders.get(position).getType() == 1) { // 到店安装
                    bundle.putString("lelibie", "1");
                    bundle.putBoolean("is_evaluation", true);
                    bundle.putInt("order_id", orderId);
                    FragmentContainerActivity.startFragment(FinishedOrderFragment.this, OrderDetailFragment2.class, bundle);
                } else {
                    if (orders.get(position).getType() == 5) {
                        bundle.putString("lelibie", "5");
                    } else if (orders.get(position).getType() == 2) { // 上门安装
                        bundle.putString("lelibie", "2");
                    }
                    bundle.putBoolean("is_evaluation", true);
                    bundle.putInt("order_id", orderId);
                    FragmentContainerActivity.startFragment(FinishedOrderFragment.this, OrderDetailFragment.class, bundle);
                }

            }
        });

        return view;
    }

    /**
     * 从服务器获取已完成服务订单
     */
    protected final void loadOrders(boolean showLoading) {
        // Only the first load passes true; load-more calls keep the list visible instead of
        // covering it.
        if (showLoading) {
            loadingView.showLoading();
        }

        RequestParams httpParams = new RequestParams();
        httpParams.put("user_id", userInfo.getId());
        httpParams.put("token", userInfo.getToken());
        // Empty strings leave the shop, vehicle, type and count filters blank, so only status
        // narrows the result.
        httpParams.put("shop_id", "");
        httpParams.put("vehicle_id", "");
        httpParams.put("type", "");
        httpParams.put("status", "3"); // status=3 已完成
        httpParams.put("offset", offset);
        httpParams.put("limit", pageSize);
        httpParams.put("isCount", "");
        String url = "/Api/Order/getList";

        HttpHelper.get(url, httpParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching detached views.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JsonNode rootNode = JsonUtils.toJsonNode(responseString);
                    Integer errcode = JsonUtils.readPathValue(rootNode, Integer.class, "errcode");
                    // Any non-zero errcode shows the failure state and leaves orders and offset
                    // unchanged.
                    if (errcode == 0) {
                        List<PersonalCenterOrder> personalCenterOrders = JsonUtils.readPathList(rootNode, PersonalCenterOrder.class,
                                "list");
                        // A missing list is taken as the end of the data and only changes the
                        // footer.
                        if (personalCenterOrders == null) { // 后台没有更多数据可供使用
                            loadMoreHelper.addFooter(false);
                        } else {
                            int count = personalCenterOrders.size();
                            // On the first page orders is null, so the response list becomes the
                            // backing list; later pages are added to that same list.
                            if (orders != null) {
                                orders.addAll(personalCenterOrders);
                            } else {
                                orders = personalCenterOrders;
                            }

                            adapter.setOrders(orders);
                            // Receives this page's size and the requested size, for example 7 of
                            // 10 on a short last page.
                            loadMoreHelper.updateFooterForPageSize(count, pageSize);
                            // Advances by the requested size, not by the received count: after two
                            // pages of 10, offset is 20.
                            offset = offset + pageSize;
                            loadingView.hideLoading();
                        }
                    } else {
                        loadingView.showLoadingFailed();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the loading view stays in whatever state it
                    // was in.
                    Log.e("OutDateOrderFragment", "已完成订单数据加载异常：" + e, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure on the first load shows the failure state.
                Log.e("OutDateOrderFragment", "已完成订单数据加载异常：" + throwable, throwable);
                if (getActivity() == null) {
                    return;
                }
                loadingView.showLoadingFailed();
            }
        });

    }

}
