/*
 * Handles the reply to one shop-list request, keeping the sort flag, district id, sort order,
 * offset and reset flag that loadShops had at send time. It records the request's progress in
 * RequestStateUtils under the sort flag, which ShopListFragment.checkDistrictChanged reads to
 * avoid duplicate requests. On success it stores or appends the shops into the fragment's list and
 * offset for that sort, and shows them only if the fragment still has the same flag, district and
 * order. Error replies, failures and exceptions show a toast, record state 4 and reset the footer
 * and header.
 */
package com.talrino.mrfixclient.appointment2;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.RequestStateUtils;

import java.util.List;

import org.apache.http.Header;

final class ShopListResponseHandler extends TextHttpResponseHandler {
    final ShopListFragment owner;
    private final String sortFlag;
    private final String districtId;
    private final String sortOrder;
    private final int offset;
    private final boolean reload;

    public ShopListResponseHandler(ShopListFragment owner, String sortFlag, String districtId, String sortOrder, int offset, boolean reload) {
        this.owner = owner;
        this.sortFlag = sortFlag;
        this.districtId = districtId;
        this.offset = offset;
        this.sortOrder = sortOrder;
        this.reload = reload;
        // State 1 is recorded as soon as loadShops creates the handler, before the request starts;
        // onStart then moves it to 2.
        RequestStateUtils.setState(sortFlag, 1);// 已提交
    }

    @Override
    public final void onCancel() {
        super.onCancel();
        // States 4 and 5 both let checkDistrictChanged send a new request for the same district.
        RequestStateUtils.setState(sortFlag, 5);// 已取消
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        Log.e(ShopListFragment.tag, "response failure ==== " + e.getLocalizedMessage(), e);
        owner.showToast("", true);
        RequestStateUtils.setState(sortFlag, 4);// 失败
        // The views are touched only while the fragment is attached; the state is recorded either
        // way.
        if (owner.getActivity() != null) {
            owner.loadMoreHelper.addFooter(false);
            owner.refreshLayout.resetHeader();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        RequestStateUtils.setState(sortFlag, 2);// 请求中
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String content) {
        try {
            JsonNode jsonNode = JsonUtils.toJsonNode(content);
            int errCode = JsonUtils.readPathValue(jsonNode,
                    Integer.class, "errcode").intValue();
            if (errCode == 0) {
                List<ServiceShop> serviceShops = JsonUtils.readPathList(jsonNode,
                        ServiceShop.class, "list");
                // size counts only this page, not the accumulated list, and the footer compares it
                // with the page size of 10.
                int size = 0;
                if (serviceShops != null) {
                    size = serviceShops.size();
                }
                // State 3 is set before the lists are updated; a pending same-district request no
                // longer blocks a new one.
                RequestStateUtils.setState(sortFlag, 3);// 已得到结果
                if (sortFlag.equals("flag_distance")) {
                    // Appending happens only while a list exists and this is not a reload. The
                    // page is added only if its offset is still the fragment's next one. Example:
                    // two load-more requests both sent at offset 10; the first reply appends and
                    // moves the offset to 20, the second sees 10 ≠ 20 and is dropped, yet the
                    // accumulated list is still shown.
                    if (owner.distanceShops != null && !reload) {
                        if (offset == owner.distanceOffset && serviceShops != null) {
                            owner.distanceShops.addAll(serviceShops);
                            owner.distanceOffset += 10;
                        }
                        serviceShops = owner.distanceShops;
                    } else {
                        // A reload or first load replaces the list. Since reloadShops reset the
                        // offset to 0, it becomes 10 here.
                        owner.distanceShops = serviceShops;
                        owner.distanceOffset += 10;
                    }
                } else if (sortFlag.equals("flag_price_asc")) {
                    if (owner.priceAscShops != null && !reload) {
                        if (offset == owner.priceAscOffset && serviceShops != null) {
                            owner.priceAscShops.addAll(serviceShops);
                            owner.priceAscOffset += 10;
                        }
                        serviceShops = owner.priceAscShops;
                    } else {
                        owner.priceAscShops = serviceShops;
                        owner.priceAscOffset += 10;
                    }
                } else if (sortFlag.equals("flag_price_desc")) {
                    if (owner.priceDescShops != null && !reload) {
                        if (offset == owner.priceDescOffset && serviceShops != null) {
                            owner.priceDescShops.addAll(serviceShops);
                            owner.priceDescOffset += 10;
                        }
                        serviceShops = owner.priceDescShops;
                    } else {
                        owner.priceDescShops = serviceShops;
                        owner.priceDescOffset += 10;
                    }
                } else if (sortFlag.equals("flag_evaluate")) {
                    if (owner.evaluateShops != null && !reload) {
                        if (offset == owner.evaluateOffset && serviceShops != null) {
                            owner.evaluateShops.addAll(serviceShops);
                            owner.evaluateOffset += 10;
                        }
                        serviceShops = owner.evaluateShops;
                    } else {
                        owner.evaluateShops = serviceShops;
                        owner.evaluateOffset += 10;
                    }
                }
                if (owner.getActivity() != null) {
                    // Example: if the user switches from distance to evaluation before the
                    // distance reply arrives, the distance cache is still filled, but the adapter
                    // keeps the evaluation list because owner.sortFlag no longer matches.
                    if (sortFlag.equals(owner.sortFlag)
                            && districtId.equals(owner.districtId)
                            && sortOrder.equals(owner.sortOrder)) {
                        owner.loadMoreHelper.updateFooterForPageSize(size, 10);
                        owner.shopAdapter.setShops(serviceShops);
                    }
                    // The header is reset whether or not the rows were shown.
                    owner.refreshLayout.resetHeader();
                }
            } else {
                String errmsg = JsonUtils.readPathValue(jsonNode, String.class,
                        "errmsg");
                owner.showToast(errmsg, true);
                RequestStateUtils.setState(sortFlag, 4);// 失败
                if (owner.getActivity() != null) {
                    owner.loadMoreHelper.addFooter(false);
                    owner.refreshLayout.resetHeader();
                }
            }
        } catch (Exception e) {
            Log.e(ShopListFragment.tag, "exception====" + e, e);
            owner.showToast("", true);
            RequestStateUtils.setState(sortFlag, 4);// 失败
            if (owner.getActivity() != null) {
                owner.loadMoreHelper.addFooter(false);
                owner.refreshLayout.resetHeader();
            }
        }
    }
}
