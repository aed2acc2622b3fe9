/*
 * Shows the user's orders with status 2 as a paged list with a full-screen loading view,
 * pull-to-refresh and load-more. All three entry points call loadOrders, which posts to the order
 * list endpoint using the shared offset and pageSize, then either replaces or extends orders and
 * hands that list to PendingReviewListAdapter. The adapter reads orders and starts child screens
 * from this fragment, and a result code of 16 from any of them is passed up and closes this
 * screen. Tapping a row opens the order's detail screen with its type, its id and the order
 * itself.
 */
package com.talrino.mrfixclient.personal_center.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.talrino.mrfixclient.net.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.net.LoadMoreListener;
import com.talrino.mrfixclient.personal_center.PendingReviewOrderFragment;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.utils.RefreshListener;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;

import org.apache.http.Header;

import java.util.List;

public class PendingReviewListFragment extends BaseFragment {
    private static final String TAG = "OutDateOrderFragment";
    private LoadingView loadingView;
    private ImageView backButton;
    private ListView listView;
    private PendingReviewListAdapter adapter;
    private UserInfo userInfo;
    private ListViewLoadMoreHelper paging;
    private RefreshableLinearLayout refreshLayout;
    private View emptyView;
    /**
     * offset is the index of the next page to request; it grows by pageSize after each successful
     * load and is reset to 0 only by pull-to-refresh. These fields and orders are package-visible
     * so the adapter can read orders.
     */
    int offset = 0, pageSize = 10;
    List<PersonalCenterOrder> orders;


    /**
     * showLoading is true for the first load and for a retry tap on the loading view, where the
     * full-screen loader is shown and later hidden; refresh and load-more pass false. userInfo
     * must be set, since its id and token are sent with every request.
     */
    protected final void loadOrders(final boolean showLoading) {
        if (showLoading) {
            loadingView.showLoading();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", userInfo.getId());
        requestParams.put("token", userInfo.getToken());
        requestParams.put("shop_id", "");
        requestParams.put("vehicle_id", "");
        requestParams.put("type", "");
        requestParams.put("status", "2");
        requestParams.put("offset", offset);
        requestParams.put("limit", pageSize);
        requestParams.put("isCount", "");
        // Captured when the request is made, so the reply knows whether it answers a first-page
        // load: offset 0 means the reply replaces orders instead of appending to it, so a refresh
        // in the middle of paging drops the old pages.
        final boolean replace = offset == 0;
        HttpHelper.post("/Api/Order/getList", requestParams,
                new TextHttpResponseHandler() {
                    @Override
                    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (getActivity() != null) {
                            try {
                                Log.e(PendingReviewListFragment.TAG, "");
                                JsonNode jsonNode = JsonUtils.toJsonNode(responseString);
                                Integer errcode = JsonUtils.readPathValue(jsonNode, Integer.class, "errcode");
                                // errcode is unboxed here, so a missing errcode also throws. Both
                                // that case and a non-zero errcode end in the catch below, which
                                // hands the error to onFailure.
                                if (errcode != 0) {
                                    String errMsg = JsonUtils.getStringAtPath(jsonNode, "errmsg");
                                    throw new Exception(errMsg);
                                }
                                List<PersonalCenterOrder> list = JsonUtils.readPathList(jsonNode, PersonalCenterOrder.class, "list");
                                int count = list != null ? list.size() : 0;
                                if (orders == null || replace) {
                                    orders = list;
                                } else {
                                    if (list != null) {
                                        orders.addAll(list);
                                    }
                                }
                                // The offset advances by a full page whatever count was. Trace
                                // with pageSize 10: a first reply of 10 orders sets offset to 10
                                // and keeps load-more on; a next reply of 4 appends them, sets
                                // offset to 20 and turns load-more off, because 4 is not 10.
                                offset += pageSize;
                                adapter.setItems(orders);
                                if (showLoading) {
                                    loadingView.hideLoading();
                                }
                                // The empty view is attached only after a successful load, so it
                                // does not appear while the first request is still running.
                                listView.setEmptyView(emptyView);
                                paging.setLoadMoreEnabled(count == pageSize);
                                refreshLayout.resetHeader();
                            } catch (Exception ex) {
                                Log.e(PendingReviewListFragment.TAG, "" + ex, ex);
                                onFailure(statusCode, headers, responseString, ex);
                            }

                        }
                    }

                    @Override
                    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e(PendingReviewListFragment.TAG, "" + throwable, throwable);
                        if (getActivity() == null) {
                            return;
                        }
                        // Any failure stops further load-more calls until a later success turns
                        // them back on. The refresh header is reset only for a first-page request,
                        // which is the kind refresh starts.
                        paging.setLoadMoreEnabled(false);
                        if (showLoading) {
                            loadingView.showLoadingFailed();
                        }
                        if (replace) {
                            refreshLayout.resetHeader();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The request code is not checked: result 16 from any child screen is forwarded to this
        // activity, which then closes.
        if (resultCode == 16) {
            setActivityResult(16, null);
            this.finishActivity();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // Read once when the view is created; loadOrders uses it for every later request.
       userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        View view = inflater.inflate(R.layout.personal_center_waitingorder_fragment_layout, container, false);
        loadingView = (LoadingView) view.findViewById(R.id.waitingorder_loadView);
        listView = (ListView) view.findViewById(R.id.waiting_order_listview);
        backButton = (ImageView) view.findViewById(R.id.waiting_back);
        adapter = new PendingReviewListAdapter(this,getActivity());
        paging = new ListViewLoadMoreHelper(listView);
        paging.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders(false);
            }
        });
        listView.setAdapter(adapter);
        refreshLayout = (RefreshableLinearLayout) view.findViewById(R.id.refresh_layout);
        emptyView = view.findViewById(R.id.order_empty);
        refreshLayout.setRefreshListener(new RefreshListener(){
            @Override
            public final void onRefresh() {
               // Refresh restarts paging from the first page without the full-screen loader.
               offset = 0;
                loadOrders(false);
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                loadOrders(true);
            }
        });
        loadOrders(true);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                getActivity().finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is used directly as an index into orders. Types other than 1 and 3 are
                // all sent as order_type 5.
                int type = orders.get(position).getType();
                Bundle bundle = new Bundle();
                if (type == 1) {
                    bundle.putString("order_type","1");
                }else if (type == 3) {
                    bundle.putString("order_type","3");
                }else {
                    bundle.putString("order_type","5");
                }
                bundle.putString("order_id",orders.get(position).getId());
                bundle.putSerializable("order_detail",orders.get(position));
                FragmentContainerActivity.startFragment(PendingReviewListFragment.this, PendingReviewOrderFragment.class,bundle);
            }
        });
        return view;
    }
}
