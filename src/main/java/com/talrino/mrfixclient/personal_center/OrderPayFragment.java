/*
 * Shows an unpaid order with its items, loads the user's points and computes what is left to pay.
 * It then pays that amount through Alipay, or confirms consumption directly when points cover it.
 * onCreateView asks getUserPoints for the points and sets payAmount to the sale price minus the
 * points. go_to_pay posts to alipay/sign. A positive pay_amount starts PayThread, whose result
 * comes back in handleMessage with what 1; resultStatus 9000, or a pay_amount of zero or less,
 * leads to setConsumption. That method opens OrderPayDoneFragment, sets result 9000 and moves one
 * order from reserve to consumption. canel_order opens a dialog whose confirm button posts
 * delOrder and returns the order id with RESULT_OK.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.PayResultParser;
import com.talrino.mrfixclient.utils.LoadingView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderPayFragment extends BaseFragment implements View.OnClickListener {

    static final String TAG = OrderPayFragment.class.getSimpleName();

    /**
     * Lives in the list footer; its state only matters while something is left to pay.
     */
    private CheckBox                alipayCheck;
    PersonalCenterOrder             orderDetail;
    List<PersonalCenterOrderItem>   orderItems;
    Handler                         handler;
    TextView                        payMoneyView;
    ViewGroup                       alipayLayout;
    TextView                        pointsView;
    /**
     * Sale price minus points, set when the points response arrives; it can be negative, and it
     * stays 0 until then.
     */
    double                          payAmount;
    LoadingView                     loadingView;
    /**
     * Created on the first canel_order click, then reused; its buttons send their clicks back to
     * onClick.
     */
    private Dialog                  cancelDialog;
    
    /**
     * Indexed by reserve_time minus 1, so only reserve_time 1 to 3 picks an entry; other values
     * throw, and the catch in onCreateView handles it.
     */
    private String[] reserveTimes = new String[] { "", "", "" };
    
    /**
     * Message what 1 carries the raw Alipay result string in obj and the amount that was paid in
     * its data bundle.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Alipay result posted by PayThread
        case 1: {
            try {
                PayResultParser parser = new PayResultParser();
                // Splits the result string into key/value pairs on ";" and reads them as a
                // JSONObject.
                JSONObject result = parser.parseKeyValues((String)msg.obj, ";");
                // The amount comes from the message, not from the payAmount field, so it is the
                // amount the sign request returned.
                double payAmount = msg.getData().getDouble("pay_amount");
                // Status 9000 goes on to setConsumption. The break skips the dialog dismissal, so
                // the dialog stays up while that request runs, and its failure handler closes it.
                if (result.optInt("resultStatus") == 9000) {
                    setConsumption(payAmount);
                    break;
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    if (result.optInt("resultStatus") != 4001) {
                        showToast(result.optString("memo"), true);
                    } else {
                        showToast("", true);
                    }
                }
            } catch (Exception e) {
                // A result that cannot be parsed is logged, toasted and then treated like a failed
                // payment.
                Log.e(TAG, "handle pay result exception " + e, e);
                showToast("", true);
            }
            // Reached for every outcome except 9000, so the payment dialog always closes in those
            // cases.
            progressHelper.dismissProgressDialog();
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Tells the server the order is paid. It returns silently when the user or order is missing,
     * and both are needed for the posted fields.
     */
    private void setConsumption(double payAmount) {
        final UserInfo userInfo = (UserInfo)AppValueStore.getValue("app_value_user_info");
        if (null == userInfo || null == orderDetail) {
            return;
        }
        RequestParams params = new RequestParams();
        // Read before the request so that the callback can pass the id to the done screen.
        final int orderId = Integer.valueOf(orderDetail.getId());
        params.put("user_id", userInfo.getId());
        params.put("token", userInfo.getToken());
        params.put("order_sn", orderDetail.getSn());
        params.put("pay_amount", payAmount);
        HttpHelper.post("/Api/Order/setConsumption", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JsonNode node = JsonUtils.toJsonNode(responseString);
                    int errcode = JsonUtils.readPathValue(node, Integer.class, "errcode");
                    // A non-zero errcode throws errmsg, so the catch block handles it like a
                    // transport failure.
                    if (0 != errcode) {
                        String errmsg = JsonUtils.readPathValue(node, String.class, "errmsg");
                        throw new Exception(errmsg);
                    }
                    // While detached, nothing is opened and the counters are not changed.
                    if (getActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("order_id", orderId);
                        // The done screen gets the order id; result 9000 then tells this screen's
                        // starter that payment finished.
                        FragmentContainerActivity.startFragment(OrderPayFragment.this, OrderPayDoneFragment.class, bundle);
                        setActivityResult(9000, null);
                        
                        // Moves one order from the reserve count to the consumption count on the
                        // stored user.
                        userInfo.setShopOrderReserve(userInfo.getShopOrderReserve() - 1);
                        userInfo.setShopOrderConsumption(userInfo.getShopOrderConsumption() + 1);
                        finishActivity();
                    }
                } catch (Exception e) {
                    showToast("", true);
                    // Sends the error to onFailure, which logs it and closes the dialog.
                    this.onFailure(statusCode, headers, responseString, e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "set consumpotion exception " + throwable, throwable);
                if (getActivity() != null) {
                    dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bar_left_btn:
            finishActivity();
            break;

        case R.id.go_to_pay: {
            // The payment method is only checked when money is left to pay, e.g. price 100 with
            // 120 points gives -20, so no choice is needed.
            if(!alipayCheck.isChecked() && payAmount >0){
                showToast("请选择支付方式", true);
                break;
            }
            UserInfo userInfo = (UserInfo)AppValueStore.getValue("app_value_user_info");
            if (orderDetail == null || userInfo == null) {
                break;
            }
            setProgressMessage("正在安全支付");
            showProgressDialogOnActivity(false);
            RequestParams params = new RequestParams();
            params.put("order_id", orderDetail.getId());
            // Sends the user's current points so the server can work out how much is left to pay
            // in cash.
            params.put("points", userInfo.getPointsCount());
            HttpHelper.post("/Api/alipay/sign", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JsonNode node = JsonUtils.toJsonNode(responseString);
                        int errorCode = JsonUtils.readPathValue(node, Integer.class, "errcode");
                        if (0 == errorCode) {
                            // 成功则调用支付宝接口 否则更新支付完成页面
                            double payAmount = JsonUtils.readPathValue(node, Double.class, "pay_amount");
                            String alipayInfo = JsonUtils.readPathValue(node, String.class, "sign");
                            if (payAmount >.0) {
                                // PayThread posts its result back to this fragment. The return
                                // keeps the dialog open until handleMessage closes it.
                                new PayThread(OrderPayFragment.this, alipayInfo, payAmount).start();
                                return;
                            } else {
                                // Nothing is left to pay, so consumption is confirmed without
                                // Alipay.
                                setConsumption(payAmount);
                            }
                        } else if (2 == errorCode) {
                            // errcode 2 only closes the progress dialog
                            dismissProgressDialog();
                        } else {
                            String errorMessage = JsonUtils.readPathValue(node, String.class, "errmsg");
                            // Other error codes are thrown to onFailure, which logs them and
                            // closes the dialog.
                            throw new Exception(errorMessage);
                        }
                    } catch (Exception e) {
                        this.onFailure(statusCode, headers, responseString, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e(TAG, "get pay sign exception " + throwable, throwable);
                    if (getActivity() != null) {
                        dismissProgressDialog();
                    }
                }
            });
        }
            break;
        case R.id.confirm_btn: {
            // The dialog's confirm button: it deletes the order with isdelete 1 and then falls
            // through so the dialog closes too.
            final UserInfo userInfo = (UserInfo)AppValueStore.getValue("app_value_user_info");
            if(userInfo != null && this.orderDetail != null){
                RequestParams params = new RequestParams();
                params.put("", this.orderDetail.getId());
                params.put("user_id", userInfo.getId());
                params.put("token", userInfo.getToken());
                params.put("isdelete", 1);
                setProgressMessage("");
                showProgressDialogOnActivity(false);
                HttpHelper.post("/Api/Order/delOrder", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // fromJsonPath parses the response string again on each read.
                            int errorCode = JsonUtils.fromJsonPath(responseString, Integer.class, "errcode");
                            if (0 != errorCode) {
                                String errmsg = JsonUtils.fromJsonPath(responseString, String.class, "errmsg");
                                // The server message is shown, then thrown so onFailure closes the
                                // dialog.
                                showToast(errmsg, true);
                                throw new Exception(errmsg);
                            }
                            Intent intent = new Intent();
                            // Returns the deleted order's id under "canel_order_id" and lowers the
                            // reserve count by one.
                            intent.putExtra("canel_order_id", Integer.valueOf(orderDetail.getId()));
                            userInfo.setShopOrderReserve(userInfo.getShopOrderReserve()-1);
                            setActivityResult(Activity.RESULT_OK, intent);
                            finishActivity();
                            showToast("", true);
                            dismissProgressDialog();
                        } catch (Exception e) {
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e(TAG, "exception " + throwable, throwable);
                        if (getActivity() != null) {
                            dismissProgressDialog();
                        }
                    }
                });
            }
        }
            // fall through: the dialog is closed as well
        case R.id.canel_btn:
            // cancelDialog is non-null here, because both buttons that reach this line belong to
            // the dialog that canel_order creates.
            this.cancelDialog.dismiss();
            break;
        case R.id.canel_order:
            // Built once; the listeners point at this fragment, so the dialog's buttons come back
            // through onClick.
            if(this.cancelDialog == null){
                this.cancelDialog = new Dialog(getActivity(), R.style.CustomDialog);
                cancelDialog.setCancelable(true);
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.official_install_service_dialog, null); 
                ((TextView)dialogView.findViewById(R.id.prompt_txt)).setText("是否取消订单");
                dialogView.findViewById(R.id.canel_btn).setOnClickListener(this);
                dialogView.findViewById(R.id.confirm_btn).setOnClickListener(this);
                cancelDialog.setContentView(dialogView);
            }
            cancelDialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_pay_fragment, container, false);
        handler = getHandler();
        // The order is optional; without it the header and price fields stay blank.
        if (getArguments() != null && getArguments().getSerializable("order_detail") != null) {
            orderDetail = (PersonalCenterOrder)getArguments().getSerializable("order_detail");
            orderItems = orderDetail.getItems();
        }
        TextView title = (TextView)view.findViewById(R.id.bar_title_txt);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        ListView orderItemLv = (ListView)view.findViewById(R.id.order_pay_lv);
        // Header and footer are inflated without a parent and then attached to the list below.
        View footView = mInflater.inflate(R.layout.order_pay_foot, null);
        alipayLayout = (ViewGroup)footView.findViewById(R.id.alipay_layout);
        View headView = mInflater.inflate(R.layout.official_make_an_appointment_header, null);
        pointsView = (TextView)footView.findViewById(R.id.points_count);
        title.setText("");
        TextView backBtn = (TextView)view.findViewById(R.id.bar_left_btn);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0, 0);
        alipayCheck = (CheckBox)footView.findViewById(R.id.check_alipay);
        loadingView = (LoadingView)view.findViewById(R.id.order_pay_loadingView);
        headView.findViewById(R.id.item_title_layout).setVisibility(View.GONE);
        TextView orderNumView = (TextView)headView.findViewById(R.id.order_num);
        TextView dateView = (TextView)headView.findViewById(R.id.time);
        TextView totalPriceView = (TextView)footView.findViewById(R.id.total_price);
        payMoneyView = (TextView)footView.findViewById(R.id.pay_money);
        if (orderDetail != null) {
            orderNumView.setText(orderDetail.getSn());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date reserveDate = df.parse(orderDetail.getReserve_date());
                // getMonth is zero-based, so 1 is added; the day and month have no leading zeros,
                // and a tab comes before the reserve time text.
                dateView.setText((reserveDate.getMonth() + 1) + "." + reserveDate.getDate() + "\t" + reserveTimes[orderDetail.getReserve_time() - 1]);
            } catch (Exception e) {
                Log.e(TAG, "initUI exception", e);
            }
            totalPriceView.setText("" + orderDetail.getSale_price());
        }

        // Header and footer are added before setAdapter, which older ListView versions require.
        orderItemLv.addHeaderView(headView);
        orderItemLv.addFooterView(footView);
        orderItemLv.setAdapter(new OrderItemAdapter(this));
        backBtn.setOnClickListener(this);
        view.findViewById(R.id.go_to_pay).setOnClickListener(this);
        view.findViewById(R.id.canel_order).setOnClickListener(this);
        // 获取当前积分
        RequestParams params1 = new RequestParams();
        // Loading starts before the points request, and the response handlers end it.
        loadingView.showLoading();
        final UserInfo userInfo = (UserInfo)AppValueStore.getValue("app_value_user_info");
        if (userInfo != null) {
            params1.put("user_id", userInfo.getId());
            params1.put("token", userInfo.getToken());
            HttpHelper.post("/Api/Client/getUserPoints", params1, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JsonNode node = JsonUtils.toJsonNode(responseString);
                        int errorCode = JsonUtils.readPathValue(node, Integer.class, "errcode");
                        if (0 == errorCode) {
                            int points = JsonUtils.readPathValue(node, Integer.class, "points");
                            // The new points are written to the stored user and to the
                            // application, so other screens see the fresh count.
                            userInfo.setPointsCount(points);
                            AppValueStore.put("app_value_user_info", userInfo);
                            if (null != getActivity()) {
                                ((MrFixClientApplication)getActivity().getApplication()).setUserInfo(userInfo);
                                loadingView.hideLoading();
                                pointsView.setText(points + "");
                                // 支付金额 小于积分数目 只用积分抵扣 所需金额 大于积分数目 用支付宝方式补齐
                                double totalPrice = Double.valueOf(orderDetail.getSale_price());
                                // E.g. a price of 100 with 30 points gives 70, shown as "70.0".
                                // With 120 points it gives -20, which is shown as "0.0" and hides
                                // the Alipay rows.
                                payAmount = totalPrice - points;
                                payMoneyView.setText((payAmount > 0 ? payAmount : 0.0) + "");
                                if (payAmount <= 0) {
                                    // points cover the price: hide the Alipay options
                                    ((View)alipayLayout.getChildAt(1)).setVisibility(View.GONE);
                                    ((View)alipayLayout.getChildAt(2)).setVisibility(View.GONE);
                                    ((View)alipayLayout.getChildAt(3)).setVisibility(View.GONE);
                                    ((View)alipayLayout.getChildAt(4)).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            String errorMessage = JsonUtils.readPathValue(node, String.class, "errmsg");
                            // A non-zero errcode becomes an exception, so onFailure shows the
                            // failed loading state.
                            throw new Exception(errorMessage);
                        }
                    } catch (Exception e) {
                        this.onFailure(statusCode, headers, responseString, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e(TAG, "exception " + throwable, throwable);
                    if (getActivity() != null) {
                        // Shows the failed state only while attached; the pay amount then keeps
                        // its initial 0.
                        loadingView.showLoadingFailed();
                    }
                }
            });
        }
        return view;
    }
}
