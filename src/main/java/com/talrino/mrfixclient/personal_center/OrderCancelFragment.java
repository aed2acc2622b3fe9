/*
 * Builds one checkbox for each cancel reason fetched from the server. On confirm, it sends the
 * ticked reasons to setAfterSale. The order must be passed in the arguments, and a user must be in
 * AppValueStore, because neither is null-checked. On success, the stored user's counters move one
 * order from consumption to refund. The order id is then returned with RESULT_OK under
 * "canel_order_id", and the activity closes.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.view.ItemViewBuilder;

import org.apache.http.Header;

import java.util.List;

/**
 * Cancels a paid order (under "order_detail") and asks for its refund: the user ticks the cancel
 * reasons (getAfterSaleReason type 2), and setAfterSale puts the order in status 4, refund asked.
 */
public class OrderCancelFragment extends BaseFragment implements View.OnClickListener {
    static final String TAG = OrderCancelFragment.class.getSimpleName();

    PersonalCenterOrder order;
    LinearLayout reasonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_cancel_fragment, container, false);
        // Required argument: there is no null check, so starting this fragment without
        // "order_detail" fails here.
        order = (PersonalCenterOrder) getArguments().getSerializable("order_detail");
        TextView backBtn = (TextView) view.findViewById(R.id.bar_left_btn);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0, 0);
        backBtn.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.order_name)).setText(order.getOrder_name());
        ((TextView) view.findViewById(R.id.price)).setText("" + order.getSale_price());
        reasonLayout = (LinearLayout) view.findViewById(R.id.reason_layout);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

        // Assumes a logged-in user; the reasons request needs its id and token.
        UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        RequestParams params = new RequestParams();
        params.put("user_id", userInfo.getId());
        params.put("token", userInfo.getToken());
        params.put("type", 2);
        HttpHelper.post("/Api/Order/getAfterSaleReason", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                // A null list, for example when the response has no "list", leaves reasonLayout
                // empty; confirm will then always ask for a reason.
                List<String> reasons = JsonUtils.fromJsonPathList(responseString, String.class, "list");
                if (reasons != null) {
                    // Each item view is cast to CheckBox, so order_cancel_reason_item must have a
                    // CheckBox as its root.
                    ItemViewBuilder builder = new ItemViewBuilder(reasonLayout, R.layout.order_cancel_reason_item);
                    builder.setItemCount(reasons.size());
                    for (int i = 0; i < reasons.size(); i++) {
                        ((CheckBox) builder.getItemView(i)).setText(reasons.get(i));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure is only logged; the user sees no reasons and cannot confirm.
                Log.e(TAG, "get cancel reasons exception " + throwable, throwable);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left_btn:
            finishActivity();
            break;
        case R.id.confirm_btn: {
            // Every child of reasonLayout is cast to CheckBox, so the layout must hold only the
            // reason items.
            StringBuffer reason = new StringBuffer();
            for (int i = 0; i < reasonLayout.getChildCount(); i++) {
                CheckBox check = (CheckBox) reasonLayout.getChildAt(i);
                if (check.isChecked()) {
                    // Each ticked reason is followed by a comma, e.g. ticking "A" and "C" sends
                    // "A,C,".
                    reason.append(check.getText() + ",");
                }
            }
            // An empty buffer means nothing was ticked, so no request is sent.
            if (reason.length() == 0) {
                showToast("请选择取消原因", true);
                break;
            }
            // Final, so the success handler can change the counters on this same UserInfo
            // instance.
            final UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
            RequestParams params = new RequestParams();
            params.put("user_id", userInfo.getId());
            params.put("token", userInfo.getToken());
            params.put("order_id", order.getId());
            params.put("status", 4);
            params.put("refund_type", 0);
            params.put("reason", reason.toString());
            setProgressMessage("");
            // The dialog stays up until success or onFailure closes it.
            showProgressDialogOnActivity(false);
            HttpHelper.post("/Api/Order/setAfterSale", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JsonNode node = JsonUtils.toJsonNode(responseString);
                        // A non-zero errcode shows errmsg, then throws so that the catch block
                        // sends it to onFailure, which closes the dialog.
                        if (JsonUtils.readPathValue(node, Integer.class, "errcode") != 0) {
                            String errmsg = JsonUtils.readPathValue(node, String.class, "errmsg");
                            showToast(errmsg, true);
                            throw new Exception(errmsg);
                        }
                        // Moves one order from the consumption count to the refund count on the
                        // stored user, so counters shown elsewhere change without a reload.
                        userInfo.setShopOrderConsumption(userInfo.getShopOrderConsumption() - 1);
                        userInfo.setShopOrderRefund(userInfo.getShopOrderRefund() + 1);
                        Intent data = new Intent();
                        // The starting screen gets the cancelled order's id as an Integer under
                        // this key.
                        data.putExtra("canel_order_id", Integer.valueOf(order.getId()));
                        setActivityResult(Activity.RESULT_OK, data);
                        showToast("已申请退款", true);
                        dismissProgressDialog();
                        finishActivity();
                    } catch (Exception e) {
                        // Parse errors and server errors both end in onFailure, which logs them
                        // and closes the dialog.
                        onFailure(statusCode, headers, responseString, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e(TAG, "cancel order exception " + throwable, throwable);
                    // The dialog is closed only while the fragment is still attached to an
                    // activity.
                    if (getActivity() != null) {
                        dismissProgressDialog();
                    }
                }
            });
            break;
        }
        default:
            break;
        }
    }
}
