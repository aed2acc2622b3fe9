/*
 * Ends the payment flow with two choices: going back, which just finishes the activity, or viewing
 * the order. Viewing fetches the order from /Api/Order/getInfo with the stored user's id and token
 * and the order_id argument. It then opens the order list with order_type 2, also opens the order
 * detail when the order has exactly one item, and finishes. The progress dialog id kept in
 * requestId lets a response act only while it still matches getRequestId(). Request failures, a
 * nonzero errcode and parse errors all go through onFailure, which logs them and closes the
 * dialog.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import org.apache.http.Header;

/**
 * Shown after an order has been paid; lets the user open the order or go back.
 */
public class OrderPayDoneFragment extends BaseFragment implements View.OnClickListener, BackPressedListener {
    /**
     * Log tag for this fragment's request errors.
     */
    static final String TAG = OrderPayDoneFragment.class.getSimpleName();
    /**
     * Id that showProgressDialogOnActivity returns for the current request; onSuccess compares
     * against it.
     */
    int requestId;

    /**
     * Returns true without doing anything else; the two buttons set up in onCreateView are how
     * this screen leaves.
     */
    @Override
    public final boolean handleBackPressed() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        // Only a FragmentContainerActivity host gets this fragment as its back press listener, and
        // it is set before super.onAttach runs.
        if (activity instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) activity).setBackPressedListener(this);
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.order_pay_done, root, false);
        ((TextView) fragmentView.findViewById(R.id.bar_title_txt)).setText("");
        fragmentView.findViewById(R.id.view_order).setOnClickListener(this);
        fragmentView.findViewById(R.id.back_index).setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_index:
                finishActivity();
                return;
            case R.id.view_order:
                // Without a stored user, nothing happens: no dialog is shown and no request is
                // sent.
                UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
                if (userInfo != null) {
                    RequestParams params = new RequestParams();
                    setProgressMessage("");
                    // Keeps the id of this progress dialog so a later response can be matched to
                    // it.
                    this.requestId = showProgressDialogOnActivity(true);
                    params.put("user_id", userInfo.getId());
                    params.put("token", userInfo.getToken());
                    // A missing order_id argument sends 0.
                    params.put("order_id", getArguments().getInt("order_id", 0));
                    HttpHelper.get("/Api/Order/getInfo", params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                JsonNode node = JsonUtils.toJsonNode(responseString);
                                // A nonzero errcode becomes an exception carrying errmsg, so the
                                // catch below handles it like a parse failure.
                                if (JsonUtils.readPathValue(node, Integer.class, "errcode").intValue() != 0) {
                                    throw new Exception(JsonUtils.readPathValue(node, String.class, "errmsg"));
                                } else if (requestId == getRequestId()) {
                                    // Ignore responses that belong to an outdated request
                                    PersonalCenterOrder order = JsonUtils.readPathValue(node, PersonalCenterOrder.class);
                                    Bundle args = new Bundle();
                                    args.putInt("order_type", 2);
                                    // The list starts first, the detail (when there is one) starts
                                    // after it, and then this screen finishes.
                                    FragmentContainerActivity.startFragmentFromActivity(getActivity(), OrderListFragment.class, args);
                                    // Only an order with exactly one item also opens its detail;
                                    // with no items or several, the flow stops at the list.
                                    if (order.getItems() != null && order.getItems().size() == 1) {
                                        Bundle detailArgs = new Bundle();
                                        detailArgs.putSerializable("order_detail", order);
                                        FragmentContainerActivity.startFragment(OrderPayDoneFragment.this, OrderDetailFragment.class, detailArgs);
                                    }
                                    finishActivity();
                                }
                            } catch (Exception e) {
                                // Shows a toast, then reuses onFailure to log the error and
                                // dismiss the progress dialog.
                                showToast("", true);
                                onFailure(statusCode, headers, responseString, e);
                            }
                        }

                        @Override
                        public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                            // Called by the HTTP library for request failures and by onSuccess for
                            // rejected or unreadable responses; either way, the progress dialog is
                            // dismissed.
                            Log.e(TAG, "get order info exception " + error, error);
                            dismissProgressDialog();
                        }
                    });
                    return;
                }
                return;
            default:
                return;
        }
    }
}
