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

    public ShopListHandler(EmergencyRescueFragment fragment, String taskFlag) {
        this.fragment = fragment ;
        this.taskFlag = taskFlag ;
        RequestStateUtils.setState(taskFlag, 1) ;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
    	RequestStateUtils.setState(taskFlag, 4) ;
        if (fragment.getActivity() != null) {
            fragment.refreshLayout.setRefreshTime(new Date());
            fragment.refreshLayout.finishRefresh();
            fragment.listPager.setLoadMoreEnabled(false) ;
            fragment.showToast("",
                    true);
        }
    }

    @Override
    public void onStart() {
        RequestStateUtils.setState(taskFlag, 2) ;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String responseString) {
        try {
            JsonNode node = JsonUtils.toJsonNode(responseString);
            int errcode = JsonUtils.readPathValue(node, Integer.class,"errcode");
            
            if (errcode == 0) {
                List<ServiceShop> shops = JsonUtils.readPathList(node,ServiceShop.class, "list");
                
                int retSize = shops == null ? 0 : shops.size();

                if ("task_flag_locale_rescue".equals(taskFlag)) {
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
                if (fragment.getActivity() != null) {
                    // 更新数据
                    fragment.refreshLayout.setRefreshTime(new Date());
                    fragment.refreshLayout.finishRefresh();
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
        if (fragment.getActivity() != null) {
            fragment.refreshLayout.setRefreshTime(new Date());
            fragment.refreshLayout.finishRefresh();
            fragment.listPager.setLoadMoreEnabled(false) ;
        }
        RequestStateUtils.setState(taskFlag, 4) ;
    }
}
