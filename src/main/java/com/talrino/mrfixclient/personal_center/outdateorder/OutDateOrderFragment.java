/*
 * Shows a paged list of the user's orders with statuses 4 to 7, fetched from the order list
 * endpoint. onCreateView wires the views, the load-more helper and the adapter, then requests the
 * first page, and the helper asks for later pages through loadOrders(false). Each success either
 * stores the first page as orders or appends to it, advances offset by pageSize and updates the
 * footer. Tapping a row opens PersonalOrderItem with the order's type, its status and the order
 * itself.
 */
package com.talrino.mrfixclient.personal_center.outdateorder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.PersonalOrderItem;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.LoadingView;

import java.util.List;

import org.apache.http.Header;

public class OutDateOrderFragment extends BaseFragment {

    private LinearLayout linearLayout;
    OutDateOrderAdapter adapter;
    private ImageView backButton;
    private UserInfo user;
    private ListView listView;
    /**
     * Shared with OutDateOrderAdapter, which reads its rows from it. It stays null until a first
     * page with a list arrives, and that null check decides whether a response is the first page
     * or a later one.
     */
    List<PersonalCenterOrder> orders;
    /**
     * Index of the next page's first row. It starts at 0 and grows by pageSize after each page, so
     * page two asks for offset 10 with limit 10.
     */
    int offset = 0;
    int pageSize = 10;
    ListViewLoadMoreHelper loadMoreController;
    LoadingView loadingView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // loadOrders reads this user's id and token, so a user must be stored under this key
        // before the view is created.
        user = (UserInfo) AppValueStore.getValue("app_value_user_info");
        View view = layoutInflater.inflate(
                R.layout.personal_center_outdateorder_fragment_layout, viewGroup,
                false);
        this.loadingView = (LoadingView) view.findViewById(R.id.outdate_loadview);
        this.listView = (ListView) view.findViewById(R.id.outdate_order_listview);
        this.linearLayout = (LinearLayout) view.findViewById(R.id.outdate_linear);
        this.backButton = (ImageView) view.findViewById(R.id.outdate_back);
        // The helper is kept when the view is recreated and only rebound to the new ListView, so
        // its load-more callback stays the same.
        if(this.loadMoreController == null) {
            this.loadMoreController = new ListViewLoadMoreHelper(this.listView, new Runnable() {
                public final void run() {
                    OutDateOrderFragment.this.loadOrders(false);
                }
            });
        } else {
            this.loadMoreController.rebindListView(this.listView);
        }

        this.adapter = new OutDateOrderAdapter(this, getActivity());
        this.listView.setAdapter(this.adapter);
        this.loadOrders(true);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                OutDateOrderFragment.this.finishActivity();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The type is passed as text only for types 1, 3 and 5, and any other type sends
                // no type argument. The status and the serialized order are always added.
                final PersonalCenterOrder personalCenterOrder = OutDateOrderFragment.this.orders.get(position);
                final Bundle arguments = new Bundle();
                if (personalCenterOrder.getType() == 1) {
                    arguments.putString("type", "1");
                } else if (personalCenterOrder.getType() == 3) {
                    arguments.putString("type", "3");
                } else if (personalCenterOrder.getType() == 5) {
                    arguments.putString("type", "5");
                }
                arguments.putInt("state_id", personalCenterOrder.getStatus());
                arguments.putSerializable("data", personalCenterOrder);
                FragmentContainerActivity.startFragment(OutDateOrderFragment.this, PersonalOrderItem.class, arguments);
            }
        });
        return view;
    }

    /**
     * When showLoading is true (the first page), the full loading view is shown. Page loads from the helper
     * pass false.
     */
    final void loadOrders(final boolean showLoading) {
        if (showLoading) {
            this.loadingView.showLoading();
        }
        // Shop, vehicle and type are sent as empty values. Status lists the four statuses this
        // screen labels, and every page sends isCount as N.
        final RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", this.user.getId());
        requestParams.put("token", this.user.getToken());
        requestParams.put("shop_id", "");
        requestParams.put("vehicle_id", "");
        requestParams.put("type", "");
        requestParams.put("status", "4,5,6,7");
        // offset and limit page through the results. For example, the third page sends offset 20
        // with limit 10.
        requestParams.put("offset", this.offset);
        requestParams.put("limit", this.pageSize);
        requestParams.put("isCount", "N");
        HttpHelper.post("/Api/Order/getList", requestParams, new TextHttpResponseHandler() {
            public final void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
                // Callbacks can arrive after the fragment has left its activity. The getActivity()
                // check keeps them from touching a detached fragment. A failed first page shows the
                // failure state, a failed later page the footer's failed hint.
                if (OutDateOrderFragment.this.getActivity() != null) {
                    Log.e("OutDateOrderFragment", "退款售后订单数据加载异常：" + throwable, throwable);
                    if (showLoading) {
                        OutDateOrderFragment.this.loadingView.showLoadingFailed();
                    } else {
                        OutDateOrderFragment.this.loadMoreController.addFooter(false);
                    }
                }
            }

            public final void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                if (OutDateOrderFragment.this.getActivity() == null) {
                    return;
                }
                try {
                    final JsonNode jsonNode = JsonUtils.toJsonNode(responseString);
                    if (JsonUtils.readPathValue(jsonNode, Integer.class, "errcode").intValue() == 0) {
                        final List<PersonalCenterOrder> list = JsonUtils.readPathList(jsonNode, PersonalCenterOrder.class, "list");
                        // A null orders field marks the first page. The returned list becomes
                        // orders and goes to the adapter. A missing list only shows the failed
                        // footer and leaves offset unchanged.
                        if (OutDateOrderFragment.this.orders == null) {
                            if (list != null) {
                                final int size = list.size();
                                OutDateOrderFragment.this.orders = list;
                                OutDateOrderFragment.this.adapter.setItems(OutDateOrderFragment.this.orders);
                                OutDateOrderFragment.this.loadMoreController.updateFooterForPageSize(size, OutDateOrderFragment.this.pageSize);
                                OutDateOrderFragment.this.offset += OutDateOrderFragment.this.pageSize;
                            } else {
                                OutDateOrderFragment.this.loadMoreController.addFooter(false);
                            }
                        } else {
                            // Later pages append to the same list the adapter already holds, so
                            // notifyDataSetChanged is enough to show them.
                            OutDateOrderFragment.this.orders.addAll(list);
                            OutDateOrderFragment.this.adapter.notifyDataSetChanged();
                            OutDateOrderFragment.this.loadMoreController.updateFooterForPageSize(list.size(), OutDateOrderFragment.this.pageSize);
                            OutDateOrderFragment.this.offset += OutDateOrderFragment.this.pageSize;
                        }
                        // Runs after both branches, including a first page that returned no list.
                        OutDateOrderFragment.this.loadingView.hideLoading();
                    } else {
                        // A non-zero errcode shows the full failure state, even when the request
                        // was for a later page.
                        OutDateOrderFragment.this.loadingView.showLoadingFailed();
                    }
                }
                catch (Exception ex) {
                    // Parse errors and missing fields are only logged, and the loading view is
                    // left as it was.
                    Log.e("OutDateOrderFragment", "退款售后订单数据加载异常：" + ex, ex);
                }
            }
        });
    }

}
