/*
 * Lists rescue shops near the user for two categories, on-site rescue (service 6) and towing
 * (service 7), and lets a logged-in user call a shop or send it their position to place an order.
 * Every data load starts with a location request. onReceiveLocation then either submits the
 * position for the selected shop, when pendingActionId is the submit button, or asks for the next
 * page of shops, which ShopListHandler merges into this fragment's per-category caches and
 * offsets. The category comes from the container's RadioGroup, pull-to-refresh resets a category
 * to its first page, and the list pager requests further pages. A confirmed call records its time
 * per contact number, and a position may only be submitted within five minutes of such a call.
 */
package com.talrino.mrfixclient.rescue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.dao.RegionDao;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.RefreshListener;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;
import com.talrino.mrfixclient.utils.RequestStateUtils;

import org.apache.http.Header;

import java.util.List;

public class EmergencyRescueFragment extends BaseFragment implements OnClickListener,
        OnCheckedChangeListener ,BDLocationListener{
    static final String TAG = EmergencyRescueFragment.class.getSimpleName() ;
    
    /**
     * Per-category caches written by ShopListHandler; null means no page has arrived yet, which
     * makes onCheckedChanged start a load instead of reusing the list.
     */
    List<ServiceShop> localeRescueShops;
    List<ServiceShop> trailerShops;
    
    /**
     * Recreated with each view and nulled in onDestroyView; ShopListHandler pushes merged lists
     * into it.
     */
    ShopListAdapter adapter ;
    
    /**
     * Turns the located city name into the region id sent as the city parameter of a list request.
     */
    private RegionDao cityResolver ;

    /**
     * 选择的服务ID
     */
    private int serviceId ;
    
    /**
     * 选择的按钮id
     */
    private int checkedId ;
    
    /**
     * Paging offsets per category, advanced by 10 for each successful page in ShopListHandler to
     * match the limit of 10 sent in onReceiveLocation, and reset to 0 on pull-to-refresh. Example:
     * after two pages localeOffset is 20, so the third request starts at item 20.
     */
    int localeOffset ;
    int trailerOffset ;
    
    /**
     * 待呼救商铺
     */
    private ServiceShop selectedShop ;
    
    /**
     * Holds task_flag_locale_rescue or task_flag_trailer; it keys RequestStateUtils and picks
     * which offset a list request sends.
     */
    String currentTaskFlag ;

    private ListView listView ;
    RefreshableLinearLayout refreshLayout ;
    ListViewLoadMoreHelper listPager ;
    
    /**
     * Saved for ShopListAdapter.getView to inflate rows; it is null after onDestroyView.
     */
    LayoutInflater inflater ;
    
    /**
     * Created on the first call tap and then reused; its confirm and cancel buttons report back to
     * onClick.
     */
    private Dialog callDialog ;
    
    /**
     * Raised by pull-to-refresh so ShopListHandler replaces that category's cache with the new
     * first page instead of appending, and cleared there.
     */
    boolean localeRefresh ;
    boolean trailerRefresh ;
    
    /**
     * 请求的id
     */
    int requestId ;
    /**
     * 待执行动作的id
     */
    private int pendingActionId ;
    
    /**
     * 数据
     */
    private SharedPreferences preferences;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the login started from onClick; after a result of 3 the rows are
        // redrawn so ShopListAdapter can show the start price, which it shows only to a logged-in
        // user.
        if (resultCode == 3) {
            switch (requestCode) {
            case 11:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
            }
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Also called directly from onCreateView and onHiddenChanged; a detached fragment ignores
        // it.
        if (getActivity() == null) {
            return ;
        }
        switch (checkedId) {
            case R.id.locale_resuce :
                serviceId = 6 ;// 本地救援
                currentTaskFlag = "task_flag_locale_rescue" ;
                // State 2 is set by ShopListHandler.onStart, so a load already under way is not
                // started twice; with no cached list otherwise, the flag is cleared and a location
                // is requested, whose result loads the first page. With a cached list the adapter
                // simply shows it.
                if (localeRescueShops == null && RequestStateUtils.getState("task_flag_locale_rescue") != 2) {
                	RequestStateUtils.setState("task_flag_locale_rescue", null) ;
                    LocationHelper.requestLocation(this, 15000L);
                } else {
                    adapter.setShops(localeRescueShops);
                }
                break;
            case R.id.trailer :
                serviceId = 7 ;// 拖车服务
                currentTaskFlag = "task_flag_trailer" ;
                if (trailerShops == null && RequestStateUtils.getState("task_flag_trailer") != 2) {
                	RequestStateUtils.setState("task_flag_trailer", null) ;
                    LocationHelper.requestLocation(this, 15000L);
                } else {
                    adapter.setShops(trailerShops);
                }
        }
        
        this.checkedId = checkedId ;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        // The row buttons from ShopListAdapter land in this branch; a user who is not logged in is
        // sent to login with request code 11 and the tap goes no further.
        default :
            // 上传位置或拨打电话
            if (AppValueStore.getValue("app_value_user_info") == null) {
                FragmentContainerActivity.startFragmentForResult(this,
                        LoginFragment.class, null,
                        11);
                return ;
            }
            
            // Row buttons carry their ServiceShop as tag, set in ShopListAdapter.getView; the call
            // dialog's confirm button dials this shop later.
            selectedShop = (ServiceShop)v.getTag() ;
            switch(v.getId()) {
            case R.id.submit_position_btn :// 上传当前位置
                // Makes the next location result a position submission instead of a list load;
                // onReceiveLocation clears it afterwards.
                pendingActionId = v.getId() ;
                
                // 请求定位信息
                LocationHelper.requestLocation(this, 15000L);
                
                break ;
            case R.id.call_phone_btn :// 拨打电话
                // Built once; later taps only show it again, and selectedShop decides which number
                // confirm dials.
                if (callDialog == null) {
                    callDialog = new Dialog(getActivity(), R.style.CustomDialog);
    
                    // 在Dialog 中加入Layout
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View linearLayout = inflater.inflate(R.layout.official_install_service_dialog, null);
    
                    final TextView dialogTxt = (TextView)linearLayout.findViewById(R.id.prompt_txt);
    
                    dialogTxt.setText("");
    
    
                    callDialog.setContentView(linearLayout);
                    
                    // 绑定确认和取消按钮事件
                    linearLayout.findViewById(R.id.confirm_btn).setOnClickListener(this);
                    linearLayout.findViewById(R.id.canel_btn).setOnClickListener(this);
                    callDialog.setCancelable(true);
                }
                
                callDialog.show();
                break ;
            }
            
            break ;
        case R.id.confirm_btn :// 确定呼叫
            // ACTION_CALL places the call directly rather than opening the dialer.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("" + selectedShop.getContact())));

            // The contact keys the call time that onReceiveLocation checks before this shop may
            // receive the user's position; commit writes it before the dialog closes.
            String contact = selectedShop.getContact() ;
            preferences
            .edit()
            .putLong(contact, System.currentTimeMillis())
            .commit() ;
            
            callDialog.dismiss();
            break ;
        case R.id.canel_btn :// 取消呼叫
            callDialog.dismiss();
            
            break ;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_rescue_list_fragment, container, false) ;
        this.inflater = inflater ;
        // Paired with LocationHelper.unregister in onDestroyView.
        LocationHelper.register(this);
        
        cityResolver = new RegionDao(getActivity()) ;

        // Maps each contact number to the time in milliseconds of its last call placed through the
        // confirm button.
        preferences = getActivity().getSharedPreferences("preference_phone_name", Context.MODE_PRIVATE);

        listView = (ListView)view.findViewById(R.id.emergency_rescue_list) ;
        refreshLayout = (RefreshableLinearLayout)view.findViewById(R.id.refresh_layout) ;

        // The pager survives view recreation and is rebound to the new ListView; its load-more
        // callback only requests a location, whose result fetches the next page at the current
        // offset.
        if (listPager == null) {
            listPager = new ListViewLoadMoreHelper(listView,
                    new Runnable() {
                        @Override
                        public void run() {
                            LocationHelper.requestLocation(
                                    EmergencyRescueFragment.this,
                                    15000L);
                        }
                    });
        } else {
            listPager.rebindListView(listView);
        }
        
        // A new adapter starts empty; the onCheckedChanged call below fills it from the cache or
        // starts a load.
        adapter = new ShopListAdapter(this) ;

        listView.setAdapter(adapter);

        refreshLayout.setRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                // Only the current category's offset is reset and its refresh flag raised, so
                // ShopListHandler replaces that cache with page one while the other category's
                // cache stays.
                if ("task_flag_locale_rescue".equals(currentTaskFlag)) {
                    localeRefresh = true ;
                    localeOffset = 0 ;
                } else if ("task_flag_trailer".equals(currentTaskFlag)) {
                    trailerRefresh = true ;
                    trailerOffset = 0 ;
                }
                

                LocationHelper
                        .requestLocation(
                                EmergencyRescueFragment.this,
                                15000L);
            }
        });
        
        // The category group lives in the container's layout, so it is found through the activity;
        // calling onCheckedChanged directly loads or shows the checked category, because the
        // container checked it before any listener was set.
        RadioGroup categoryGroup = (RadioGroup)getActivity().findViewById(R.id.resuce_catagory);
        if (categoryGroup != null) {
            onCheckedChanged(categoryGroup, categoryGroup.getCheckedRadioButtonId());
        }
        
        // This fragment is the list at index 1 of the container, so the bar button shows the map
        // icon as the way back.
        TextView rightButton = (TextView)getParentFragment().getView().findViewById(R.id.bar_right_btn) ;
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map, 0, 0, 0);

        return view ;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view-bound objects are dropped; shop caches, offsets and listPager stay, so a
        // recreated view reuses the pages already loaded.
        inflater = null ;
        listView = null ;
        refreshLayout = null ;
        adapter = null ;
        cityResolver = null ;

        LocationHelper.unregister(this);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While this fragment is hidden the container points the group's listener at the map
        // fragment, so a category picked meanwhile is applied here when it is shown again.
        if (!hidden) {
            RadioGroup categoryGroup = (RadioGroup)getActivity().findViewById(R.id.resuce_catagory);
            if (categoryGroup != null) {
                onCheckedChanged(categoryGroup, categoryGroup.getCheckedRadioButtonId());
            }
        }
    }
    
    
    
    @Override
    public void onReceiveLocation(BDLocation location) {
        // A fix without city or district ends here with a toast; pendingActionId and selectedShop
        // stay set, so the next location result retries the same action.
        if (location == null || 
                location.getCity() == null || 
                location.getDistrict() == null) {
            showToast("", true);
            return ;
        }
        
        if (selectedShop != null 
                && pendingActionId == R.id.submit_position_btn) {
            // 当前的动作为上传位置
            boolean callTimeValid = true ;
            final ServiceShop shop = selectedShop ;
            String contact = shop.getContact() ;

            // A contact never called reads 0, so the difference is huge and submission is refused.
            // Example: a submit four minutes after the call differs by 240000 ms, under the 5 * 60
            // * 1000 = 300000 ms limit.
            long callTime = preferences.getLong(contact, 0) ;
            // 五分钟内拨打过该商铺电话才可上传位置
            if (System.currentTimeMillis() - callTime > 5 * 60 * 1000) {
                showToast("", true);
                callTimeValid = false ;
            }
            
            if (callTimeValid) {
                // This progress dialog covers the order request; the order-info request below
                // opens another one and keeps its id.
                setProgressMessage("");
                showProgressDialogOnActivity(false) ;

                RequestParams params = new RequestParams() ;
                params.put("shop_id", shop.getShop_id()) ;
                params.put("type", 3) ;
                params.put("", serviceId) ;
                params.put("longitude", location.getLongitude()) ;
                params.put("latitude", location.getLatitude()) ;
                params.put("client_address", location.getAddrStr()) ;

                // onClick already required a logged-in user before setting the submit action, so
                // user id and token are normally sent.
                UserInfo info = (UserInfo)AppValueStore.getValue("app_value_user_info") ;
                if (info != null) {
                    params.put("user_id", info.getId()) ;
                    params.put("token", info.getToken()) ;
                }

                // 请求接口
                HttpHelper.post("/Api/Order/add", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The reply may arrive after the fragment has detached, in which case
                        // nothing is shown.
                        if (getActivity() == null) {
                            return ;
                        }

                        try {
                            JsonNode node = JsonUtils.toJsonNode(responseString) ;
                            int errcode = JsonUtils.readPathValue(node, Integer.class, "errcode") ;
                            if (errcode == 0) {
                                // A created order is fetched again by order_id and its details are
                                // opened in OrderPayFragment under the key order_detail.
                                int orderId = JsonUtils.readPathValue(node, Integer.class, "order_id") ;
                                final UserInfo info = (UserInfo)AppValueStore.getValue("app_value_user_info") ;
                                if (info != null) {
                                    RequestParams params = new RequestParams() ;

                                    setProgressMessage("");
                                    // The id returned here is compared with getRequestId() when
                                    // the order details arrive.
                                    requestId = showProgressDialogOnActivity(true) ;

                                    params.put("user_id", info.getId()) ;
                                    params.put("token", info.getToken()) ;
                                    params.put("order_id", orderId) ;

                                    HttpHelper.post("/Api/Order/getInfo", params,
                                            new TextHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                        Header[] headers, String responseString) {
                                                    try {
                                                        JsonNode node = JsonUtils.toJsonNode(responseString) ;
                                                        int errcode = JsonUtils.readPathValue(node, Integer.class,"errcode") ;
                                                        if (errcode == 0) {
                                                            // 当前请求已被取消，不处理
                                                            if (requestId != getRequestId()) {
                                                                return ;
                                                            }
                                                            PersonalCenterOrder order = JsonUtils.readPathValue(node, PersonalCenterOrder.class);
                                                            Bundle b = new Bundle() ;
                                                            b.putSerializable("order_detail", order) ;

                                                            dismissProgressDialog() ;
                                                            FragmentContainerActivity.startFragmentFromActivity(getActivity(), OrderPayFragment.class, b);

                                                        } else {
                                                            String errmsg = JsonUtils.readPathValue(node, String.class, "errmsg") ;
                                                            // Throwing routes the server's message into the
                                                            // catch below, which toasts and calls onFailure to
                                                            // log and dismiss the dialog.
                                                            throw new Exception(errmsg) ;
                                                        }
                                                    } catch (Exception e) {

                                                        showToast("", true);
                                                        onFailure(statusCode, headers, responseString, e);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers,
                                                        String responseString, Throwable throwable) {

                                                    Log.e(TAG, "get order info exception " + throwable, throwable);
                                                    dismissProgressDialog() ;
                                                }
                                            });
                                    // The dialog stays until the order detail has come.
                                    return ;
                                }
                            } else {
                                String errmsg = JsonUtils.readPathValue(node, String.class, "errmsg") ;
                                showToast(errmsg, true);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "Exception " + e, e);
                            showToast("", true);
                        }
                        // Reached after a server error or parse failure, and when no user info is
                        // found for the order-info request.
                        dismissProgressDialog() ;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        Log.e(TAG, "failure " + throwable, throwable);
                        showToast("", true);
                        dismissProgressDialog() ;
                    }
                });
                
            }
            
            // Cleared whether or not the call-time check passed, so the next location result loads
            // the shop list again.
            pendingActionId = 0 ;
            selectedShop = null ;
        } else {
            // List-load path: the request carries the fix's coordinates, the current category's
            // offset, a page size of 10, serviceId as service_ids and the city's region id. The
            // handler is built with currentTaskFlag as it is now, so the reply is filed under the
            // category checked when the request went out, even if the user switches meanwhile.
            RequestParams params = new RequestParams() ;
            
            // 取市id
            String city = cityResolver.findRegionIdByName(location.getCity()) ;
            // 设置参数
            params.put("", location.getLatitude()) ;
            params.put("", location.getLongitude()) ;
            // Each category pages independently, so switching categories does not disturb the
            // other one's position.
            if ("task_flag_locale_rescue".equals(currentTaskFlag)) {
                params.put("offset", localeOffset) ;
            } else if ("task_flag_trailer".equals(currentTaskFlag)) {
                params.put("offset", trailerOffset) ;
            }
            
            params.put("limit", 10);
            params.put("service_ids", serviceId);
            params.put("city", city);
            
            // 请求接口
            HttpHelper.get("/api/Client/getShopList", params, new ShopListHandler(this, currentTaskFlag));
        }
    }
}
