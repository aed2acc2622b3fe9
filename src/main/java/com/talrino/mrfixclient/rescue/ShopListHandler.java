/*
 * Receives shop-list replies in one of two modes chosen by the constructor. For
 * EmergencyRescueFragment it merges pages into that fragment's per-category cache, offsets and
 * views; for EmergencyRescueMapFragment it stores the list by service and shows markers. Each
 * callback checks mapFragment first, so only one of fragment and mapFragment is used per handler.
 * In list mode it records progress under taskFlag in RequestStateUtils: 1 when built, 2 when the
 * request starts, 3 after a stored page and 4 after an error. onCheckedChanged reads state 2 to
 * avoid a duplicate load.
 */
package com.talrino.mrfixclient.rescue;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.RequestStateUtils;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

final class ShopListHandler extends TextHttpResponseHandler {
    final EmergencyRescueFragment fragment ;
    private String taskFlag ;
    final EmergencyRescueMapFragment mapFragment;
    /**
     * Copied at construction so a reply is filed under the service selected when the request was
     * sent.
     */
    private int serviceIdAtRequest;

    public ShopListHandler(EmergencyRescueFragment fragment, String taskFlag) {
        this.fragment = fragment ;
        this.mapFragment = null ;
        this.taskFlag = taskFlag ;
        RequestStateUtils.setState(taskFlag, 1) ;
    }

    ShopListHandler(EmergencyRescueMapFragment emergencyRescueFragment){
        super();
        fragment = null;
        mapFragment = emergencyRescueFragment;
        serviceIdAtRequest = emergencyRescueFragment.serviceId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        if (mapFragment != null) {
            onMapFailure();
            return ;
        }
    	RequestStateUtils.setState(taskFlag, 4) ;
        if (fragment.getActivity() != null) {
            fragment.refreshLayout.setRefreshTime(new Date());
            fragment.refreshLayout.resetHeader();
            fragment.listPager.addFooter(false) ;
            fragment.showToast("",
                    true);
        }
    }

    @Override
    public void onStart() {
        if (mapFragment == null) {
            RequestStateUtils.setState(taskFlag, 2) ;
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String responseString) {
        if (mapFragment != null) {
            onMapSuccess(responseString);
            return ;
        }
        try {
            JsonNode node = JsonUtils.toJsonNode(responseString);
            int errcode = JsonUtils.readPathValue(node, Integer.class,"errcode");
            
            if (errcode == 0) {
                List<ServiceShop> shops = JsonUtils.readPathList(node,ServiceShop.class, "list");
                
                // The page's own size, taken before merging, is what the pager compares with the
                // page size of 10.
                int retSize = shops == null ? 0 : shops.size();

                if ("task_flag_locale_rescue".equals(taskFlag)) {
                    // The first page or a pull-to-refresh replaces the cache; otherwise the page
                    // is appended and the whole accumulated list goes to the adapter. Example: two
                    // pages of 10 leave 20 shops shown and an offset of 20.
                    if (fragment.localeRescueShops == null || fragment.localeRefresh) {
                        fragment.localeRescueShops = shops ;
                        fragment.localeRefresh = false ;
                    } else {
                        if (shops != null) {
                            fragment.localeRescueShops.addAll(shops);
                        }
                        shops = fragment.localeRescueShops ;
                    }
                    
                    fragment.localeOffset += 10 ;
                    
                } else if ("task_flag_trailer".equals(taskFlag)) {
                    if (fragment.trailerShops == null || fragment.trailerRefresh) {
                        fragment.trailerShops = shops ;
                        fragment.trailerRefresh = false ;
                    } else {
                        if (shops != null) {
                            fragment.trailerShops.addAll(shops);
                        }
                        shops = fragment.trailerShops ;
                    }
                    
                    fragment.trailerOffset += 10 ;
                }
                RequestStateUtils.setState(taskFlag, 3) ;
                // The cache and offset are updated even if the fragment detached meanwhile, so the
                // page is kept for its next view.
                if (fragment.getActivity() != null) {
                    // 更新数据
                    fragment.refreshLayout.setRefreshTime(new Date());
                    fragment.refreshLayout.resetHeader();
                    fragment.adapter.setShops(shops);

                    fragment.listPager.updateFooterForPageSize(retSize, 10);
                    return ;
                }
            } else {
                String errmsg = JsonUtils.readPathValue(node, String.class,"errmsg");
                fragment.showToast(errmsg, true);
            }
        } catch (Exception throwable) {
            fragment.showToast("",
                    true);
        }
        // Shared tail for server errors and parse failures: stop the refresh header, reset the
        // footer, then mark state 4.
        if (fragment.getActivity() != null) {
            fragment.refreshLayout.setRefreshTime(new Date());
            fragment.refreshLayout.resetHeader();
            fragment.listPager.addFooter(false) ;
        }
        RequestStateUtils.setState(taskFlag, 4) ;
    }

    private void onMapFailure() {
        // A detached map fragment gets no toast.
        if (mapFragment.getActivity() == null)
            return;
        mapFragment.showToast("", true);
    }

    private void onMapSuccess(String responseString) {
        if (mapFragment.getActivity() == null)
            return;
        try {
            JsonNode root = JsonUtils.toJsonNode(responseString);
            int errcode = JsonUtils.readPathValue(root, Integer.class, "errcode");
            if (errcode == 0)
            {
                List<ServiceShop> shopList = JsonUtils.readPathList(root, ServiceShop.class, "list");
                // Ids other than 6 and 7 are not cached, but their markers are still shown.
                switch (serviceIdAtRequest) {
                case 6:
                    mapFragment.localeShops = shopList;
                    break;
                case 7:
                    mapFragment.trailerShops = shopList;
                    break;
                default:
                    break;
                }
                mapFragment.showShopMarkers(shopList);
            }else
            {
                String errmsg = JsonUtils.readPathValue(root, String.class, "errmsg");
                mapFragment.showToast(errmsg, true);
            }
        } catch (Exception e) {
            mapFragment.showToast("", true);
        }
    }
}
