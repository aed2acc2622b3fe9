/*
 * Builds a booking dialog for one shop: a list of chosen services with per-item quantities, then a
 * footer with a date field, three time-slot buttons labelled with how many bookings the server
 * reports for the chosen date, and a submit button. setupViews fills the state from the arguments
 * "service_items", "shop_id", "shop_open_time" and "shop_close_time" and loads today's booking
 * counts; picking another date reloads them. Submitting posts the date, slot, service ids and
 * quantities. On success it fetches the new order's details and opens a payment screen, after
 * which the dialog dismisses itself. The quantity array is shared with ServiceAdapter, which edits
 * it in place.
 */
package com.talrino.mrfixclient.appointment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.OrderReserveCount;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.ShopServiceInfo;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A single onClick handles the date field, the three slot buttons and the submit button, all of
 * which register this instance as their listener.
 */
public final class ServiceAppointmentDialog extends android.support.v4.app.DialogFragment implements
        View.OnClickListener {

    /**
     * 对话框
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The footer layout is inflated on its own so that setupViews can attach it under the
        // service rows and look up its controls directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContent = LayoutInflater.from(getActivity()).inflate(
                R.layout.service_appointment_dialog, null);
        View dialogListViewFooter = LayoutInflater.from(getActivity()).inflate(
                R.layout.local_bargain_price_detail_appointment_dialog, null);
        setupViews(dialogContent, dialogListViewFooter);
        builder.setView(dialogContent);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The argument "service_items" must be a non-null array whose entries are all ShopServiceInfo.
     * Each entry yields one id and a starting quantity of "1", so serviceIds, serviceNums and
     * adapter positions stay parallel.
     */
    private void setupViews(View dialogContent, View dialogListViewFooter) {
        Object[] serviceItems = (Object[]) getArguments().getSerializable(
                "service_items");
        List<ShopServiceInfo> serviceList = new ArrayList<ShopServiceInfo>();
        serviceIds = new String[serviceItems.length];
        serviceNums = new String[serviceItems.length];
        for (int i = 0; i < serviceItems.length; i++) {
            ShopServiceInfo info = (ShopServiceInfo) serviceItems[i];
            serviceList.add(info);
            serviceIds[i] = String.valueOf(info.getService_id());
            serviceNums[i] = "1";
        }
        shopId = getArguments().getInt("shop_id");
        String shopOpenTime = getArguments().getString("shop_open_time");
        String shopCloseTime = getArguments().getString("shop_close_time");

        // Today's date is stored twice: as the current selection (year, month, day) and as max*
        // fields that seed the picker and its bounds. Both months are 1-based, e.g. March gives 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        maxYear = calendar.get(Calendar.YEAR);
        maxMonth = calendar.get(Calendar.MONTH) + 1;
        maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero-padded as year-MM-dd, e.g. month 3, day 7 gives "<year>-03-07".
        reserveDate = new StringBuilder(String.valueOf(year))
                .append("-")
                .append((month < 10) ? ("0" + month) : month)
                .append("-")
                .append((day < 10) ? ("0" + day) : day)
                .toString();

        selectedTextColor = getResources().getColorStateList(R.color.white);
        normalTextColor = getResources().getColorStateList(R.color.blue);

        // Created once per view and reused for the order submission and for the order-detail fetch
        // that follows it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("正在提交");
        progressDialog.setCancelable(false);

        // ListView
        ListView serviceListView = (ListView) dialogContent
                .findViewById(R.id.service_appointment_dialog_listview);
        ServiceAdapter adapter = new ServiceAdapter(this, getActivity());
        // The footer is added before setAdapter, which older Android releases require, so the
        // date, slot and submit controls scroll beneath the services.
        serviceListView.addFooterView(dialogListViewFooter);
        serviceListView.setAdapter(adapter);
        adapter.setItems(serviceList);

        dateTextView = (TextView) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_date);
        // The initial label is today in MM-dd form; after a pick, dateSetListener writes the "MM —
        // dd" form instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd",
                Locale.CHINA);
        dateTextView.setText(dateFormat.format(new Date()));
        dateTextView.setOnClickListener(this);
        TextView businessTime = (TextView) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_time_tv);
        businessTime.setText("( 营业时间：" + shopOpenTime + " — " + shopCloseTime
                + " )");

        amButton = (Button) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_am_button);
        amButton.setOnClickListener(this);
        pmButton = (Button) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_pm_button);
        pmButton.setOnClickListener(this);
        nightButton = (Button) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_night_button);
        nightButton.setOnClickListener(this);
        Button commitButton = (Button) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_commit_button);
        commitButton.setOnClickListener(this);
        amNumView = (TextView) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_am_num);
        pmNumView = (TextView) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_pm_num);
        nightNumView = (TextView) dialogListViewFooter
                .findViewById(R.id.bargain_price_appointment_dialog_night_num);

        // Counts are fetched for today only when none are held; otherwise the held counts are
        // redrawn. onDestroyView clears reserveCount, so a rebuilt view fetches again.
        if (reserveCount == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.CHINA);
            loadReserveCount(shopId, format.format(new Date()));
        } else {
            updateReserveCounts();
        }
    }

    /**
     * reserve_time1, 2 and 3 map to the morning, afternoon and night labels, matching period
     * values 1 to 3. Nothing changes while reserveCount is null or once the view is destroyed.
     */
    final void updateReserveCounts() {
        if (reserveCount != null && amNumView != null) {
            amNumView.setText(new StringBuilder(String.valueOf(reserveCount.getReserve_time1()))
                    .append("人预约").toString());
            pmNumView.setText(new StringBuilder(String.valueOf(reserveCount.getReserve_time2()))
                    .append("人预约").toString());
            nightNumView.setText(new StringBuilder(String.valueOf(reserveCount.getReserve_time3()))
                    .append("人预约").toString());
        }
    }

    // 预约时间段
    private int period = 1;
    /**
     * Exactly one of the three flags is true at a time, starting with the morning slot to match
     * period 1. Each slot case in onClick sets its own flag and clears the others.
     */
    private boolean amSelected = true;
    private boolean pmSelected = false;
    private boolean nightSelected = false;
    private Button amButton;
    private Button pmButton;
    private Button nightButton;

    private TextView amNumView;
    private TextView pmNumView;
    private TextView nightNumView;

    private ColorStateList selectedTextColor;
    private ColorStateList normalTextColor;
    /**
     * Package-visible: ServiceAdapter reads and rewrites serviceNums, and submitOrder sends
     * reserveDate and the arrays.
     */
    String reserveDate;
    String[] serviceNums;
    private String[] serviceIds;

    int shopId;

    /**
     * The selected date with a 1-based month, updated by dateSetListener. On older APIs it is
     * checked in the commit case.
     */
    int year;
    int month;
    int day;

    /**
     * Today at setup time with a 1-based month, used for the picker's start position and its date
     * bounds.
     */
    private int maxYear;
    private int maxMonth;
    private int maxDay;

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bargain_price_appointment_dialog_date://点击了日历
                // The picker is built once and then reshown, so a later open keeps whatever was
                // picked last. It first opens on today, with the month turned back to 0-based.
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(getActivity(),
                            dateSetListener, maxYear, maxMonth - 1, maxDay);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        DatePicker picker = datePickerDialog.getDatePicker();
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "MM/dd/yyyy", Locale.CHINA);
                        // Formatting today as MM/dd/yyyy and parsing it back through Date(String)
                        // drops the time of day. The minimum becomes today's local midnight, so
                        // today itself stays selectable.
                        long earlyTimeInMillis = new Date(dateFormat
                                .format(new Date())).getTime();
                        picker.setMinDate(earlyTimeInMillis);
                        // The upper bound comes from BargainPriceAppointmentDialog, computed from
                        // today's date; both bounds are set only on HONEYCOMB and later.
                        long latestTimeInMillis = BargainPriceAppointmentDialog
                                .computeMaxDateMillis(maxYear, maxMonth, maxDay);
                        picker.setMaxDate(latestTimeInMillis);
                    }
                    datePickerDialog.show();
                } else {
                    datePickerDialog.show();
                }
                break;
            case R.id.bargain_price_appointment_dialog_am_button://上午
                // Clicking the slot already selected does nothing. Otherwise this button is
                // filled, whichever other slot was filled is reset to the outline style, and
                // period records the choice.
                if (!amSelected) {
                    amButton.setText("上午");
                    amButton.setBackgroundResource(R.drawable.blue_filled_boxes);
                    amButton.setTextColor(selectedTextColor);
                    if (pmSelected) {
                        pmButton.setText("下午");
                        pmButton.setBackgroundResource(R.drawable.blue_boxes);
                        pmButton.setTextColor(normalTextColor);
                        pmSelected = false;
                    }
                    if (nightSelected) {
                        nightButton.setText("晚上");
                        nightButton.setBackgroundResource(R.drawable.blue_boxes);
                        nightButton.setTextColor(normalTextColor);
                        nightSelected = false;
                    }
                    period = 1;
                    amSelected = true;
                }
                break;
            case R.id.bargain_price_appointment_dialog_pm_button://下午
                if (!pmSelected) {
                    pmButton.setText("下午");
                    pmButton.setBackgroundResource(R.drawable.blue_filled_boxes);
                    pmButton.setTextColor(selectedTextColor);
                    if (amSelected) {
                        amButton.setText("上午");
                        amButton.setBackgroundResource(R.drawable.blue_boxes);
                        amButton.setTextColor(normalTextColor);
                        amSelected = false;
                    }
                    if (nightSelected) {
                        nightButton.setText("晚上");
                        nightButton.setBackgroundResource(R.drawable.blue_boxes);
                        nightButton.setTextColor(normalTextColor);
                        nightSelected = false;
                    }
                    period = 2;
                    pmSelected = true;
                }
                break;
            case R.id.bargain_price_appointment_dialog_night_button://晚上
                if (!nightSelected) {
                    nightButton.setText("晚上");
                    nightButton.setBackgroundResource(R.drawable.blue_filled_boxes);
                    nightButton.setTextColor(selectedTextColor);
                    if (pmSelected) {
                        pmButton.setText("下午");
                        pmButton.setBackgroundResource(R.drawable.blue_boxes);
                        pmButton.setTextColor(normalTextColor);
                        pmSelected = false;
                    }
                    if (amSelected) {
                        amButton.setText("上午");
                        amButton.setTextColor(normalTextColor);
                        amButton.setBackgroundResource(R.drawable.blue_boxes);
                        amSelected = false;
                    }
                    period = 3;
                    nightSelected = true;
                }
                break;
            case R.id.bargain_price_appointment_dialog_commit_button://提交按钮
                // On releases before HONEYCOMB the picker has no bounds, so the chosen date is
                // checked against today with isWithinThreeMonths before submitting. On newer
                // releases the picker's bounds limit the date instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    boolean withinThreeMonths = BargainPriceAppointmentDialog
                            .isWithinThreeMonths(year, month, day, maxYear,
                                    maxMonth, maxDay);
                    if (withinThreeMonths) {
                        submitOrder(shopId, serviceIds, serviceNums);
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    "只能选择未来两周内的时间(包括今天)", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    submitOrder(shopId, serviceIds, serviceNums);
                }
                break;
            default:
                break;
        }
    }

    private DatePickerDialog datePickerDialog;
    TextView dateTextView;

    /**
     * The picker reports a 0-based month, stored plus one. The parameter year shadows the field,
     * hence the qualified assignment; the later uses read the parameter, which holds the same
     * value.
     */
    private android.app.DatePickerDialog.OnDateSetListener dateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            ServiceAppointmentDialog.this.year = year;
            month = monthOfYear + 1;
            day = dayOfMonth;
            // Shown as "MM — dd", e.g. month 3, day 7 gives "03 — 07".
            dateTextView.setText(new StringBuilder()
                    .append((month < 10) ? "0" + month : month).append(" — ")
                    .append((day < 10) ? "0" + day : day).toString());
            reserveDate = new StringBuilder(String.valueOf(year))
                    .append("-")
                    .append((month < 10) ? ("0" + month) : month)
                    .append("-")
                    .append((day < 10) ? ("0" + day) : day)
                    .toString();
            // Labels keep the old date's counts until this response arrives; a failed load leaves
            // them as they were.
            loadReserveCount(shopId, reserveDate);
        }
    };

    /**
     * Sends a GET with the stored user's token and id, the shop and the date. The user is read
     * from AppValueStore under "app_value_user_info" and must be present. A response that cannot
     * be parsed into OrderReserveCount leaves reserveCount null and shows a toast.
     */
    private void loadReserveCount(int shopId, String reserveDate) {
        RequestParams requestParams = new RequestParams();
        UserInfo userInfo = (UserInfo) AppValueStore
                .getValue("app_value_user_info");
        requestParams.put("token", userInfo.getToken());
        requestParams.put("user_id", userInfo.getId());
        requestParams.put("shop_id", shopId);
        requestParams.put("reserve_date", reserveDate);
        HttpHelper.get("/Api/Client/getOrderReserveCount", requestParams,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "数据加载失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // This may run after the view is gone. updateReserveCounts then skips the
                        // labels because amNumView is null.
                        reserveCount = JsonUtils.fromJson(responseString,
                                OrderReserveCount.class);
                        if (reserveCount != null) {
                            updateReserveCounts();
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "数据加载失败",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Counts for the date last loaded; cleared in onDestroyView.
     */
    OrderReserveCount reserveCount;
    /**
     * Becomes null in onDestroyView, which is why the response handlers test it before use.
     */
    ProgressDialog progressDialog;

    private void submitOrder(int shopId, String[] serviceIds,
                             String[] serviceNums) {
        // The progress dialog is shown before the request, and every response branch below
        // dismisses it. When the view goes first, onDestroyView dismisses and drops it, and a later
        // answer changes nothing on screen.
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        UserInfo userInfo = (UserInfo) AppValueStore
                .getValue("app_value_user_info");
        requestParams.put("token", userInfo.getToken());
        requestParams.put("user_id", userInfo.getId());
        requestParams.put("shop_id", shopId);
        requestParams.put("reserve_date", reserveDate);
        // period carries the slot choice 1 to 3 as reserve_time; type is always sent as 1.
        requestParams.put("reserve_time", period);
        requestParams.put("type", 1);
        // Parallel arrays: the i-th service id pairs with the i-th quantity string as edited in
        // the list.
        requestParams.put("service_id", serviceIds);
        requestParams.put("service_num", serviceNums);
        HttpHelper.post(
                "/Api/Order/add",
                requestParams,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "提交失败，请重试",
                                    Toast.LENGTH_LONG).show();
                        }
                        Log.e("ServiceAppointmentDialog", "预约订单失败",
                                throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // A null progress dialog means the view is gone, so the whole response is
                        // ignored and no detail fetch starts.
                        if (progressDialog == null) {
                            return;
                        }
                        JsonNode root = JsonUtils.toJsonNode(responseString);
                        Integer errcode = JsonUtils.readPathValue(root,
                                Integer.class, "errcode");
                        // An errcode of 0 marks success. Any other value dismisses the progress
                        // dialog and shows a toast in the else branch.
                        if (errcode == 0) {
                            progressDialog.dismiss();
                            Toast
                                    .makeText(getActivity(), "提交成功",
                                            Toast.LENGTH_SHORT).show();
                            // The new order id from this response keys the detail request.
                            int orderId = JsonUtils.readPathValue(root,
                                    Integer.class, "order_id");
                            // The same progress dialog is reshown with a loading message while the
                            // order details are fetched.
                            progressDialog.setMessage("加载中...");
                            progressDialog.show();
                            RequestParams requestParams = new RequestParams();
                            UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
                            requestParams.put("token", userInfo.getToken());
                            requestParams.put("user_id", userInfo.getId());
                            requestParams.put("order_id", orderId);
                            HttpHelper.post("/Api/Order/getInfo",
                                    requestParams, new TextHttpResponseHandler() {

                                        @Override
                                        public void onFailure(int statusCode,
                                                              Header[] headers, String responseString,
                                                              Throwable throwable) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                                            }
                                            Log.e("ServiceAppointmentDialog", "获取单个订单", throwable);
                                            dismiss();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode,
                                                              Header[] headers, String responseString) {
                                            try {
                                                // When the fragment is detached, this returns before
                                                // the dismiss() call placed after the try block.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                progressDialog.dismiss();
                                                JsonNode root = JsonUtils.toJsonNode(responseString);
                                                Integer errcode = JsonUtils.readPathValue(root, Integer.class, "errcode");
                                                if (errcode == 0) {
                                                    // The order read from the parsed response is passed
                                                    // serialized under "order_detail" to
                                                    // OrderPayFragment, which is started through
                                                    // FragmentContainerActivity with this fragment as
                                                    // the starter. A nonzero errcode here opens nothing
                                                    // and shows no toast.
                                                    PersonalCenterOrder order = JsonUtils.readPathValue(root, PersonalCenterOrder.class);
                                                    if (order != null) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("order_detail", order);
                                                        FragmentContainerActivity.startFragment(
                                                                ServiceAppointmentDialog.this,
                                                                OrderPayFragment.class,
                                                                bundle);
                                                    } else {
                                                        if (getActivity() != null) {
                                                            Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Catches any failure while parsing or starting the
                                                // screen; the progress dialog is dismissed and a
                                                // toast shown before dismiss() below.
                                                progressDialog.dismiss();
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                                                }
                                                Log.e("ServiceAppointmentDialog", "获取单个订单", e);
                                            }
                                            // dismiss() runs after every detail response, whether or not
                                            // the detail screen was opened, just as it does in
                                            // onFailure.
                                            dismiss();
                                        }
                                    });
                        } else {
                            // The server refused the order, so the dialog stays open for another
                            // attempt.
                            progressDialog.dismiss();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "提交失败，请重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Hides a progress dialog still showing, then drops the view references and loaded counts.
        // Network callbacks that arrive later then find null fields and skip their UI work.
        super.onDestroyView();
        super.onDestroyView();
        if (getActivity() != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        reserveCount = null;
        dateTextView = null;
        amNumView = null;
        pmNumView = null;
        nightNumView = null;
    }
}
