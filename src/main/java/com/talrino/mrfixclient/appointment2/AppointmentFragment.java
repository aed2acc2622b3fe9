/*
 * Shows the details of an official home service appointment and lets the user cancel it.
 * onCreateView reads everything from the fragment arguments: the service list and its total, order
 * number, date and time slot, contacts, address and order id. The services fill a list through
 * AppointmentServiceAdapter, which reads the services and inflater fields directly, so both are
 * set before the adapter is attached. The cancel button posts a status change for the stored order
 * id, and CancelOrderHandler reports the result and finishes the activity on success.
 */
package com.talrino.mrfixclient.appointment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.OfficialServiceProject;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;

import java.util.List;

/**
 * 官方上门服务预约的订单详情页面
 */
public class AppointmentFragment extends BaseFragment implements
        OnClickListener {
    static final String logTag = AppointmentFragment.class.getSimpleName();
    LayoutInflater inflater;
    /**
     * Time slot labels are indexed by reserve_time minus one, so slots 1 to 3 map to indexes 0 to
     * 2.
     */
    private String[] reserveTimes = new String[] { "", "", "" };
    List<OfficialServiceProject> services;
    /**
     * Set from the order_id argument and sent as is by the cancel request; it stays 0 when there
     * are no arguments.
     */
    private int orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.official_make_an_appointment, container, false);
        this.inflater = inflater;

        TextView backBtn = (TextView) contentView.findViewById(R.id.bar_left_btn);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0, 0);
        TextView titleTxt = (TextView) contentView.findViewById(R.id.bar_title_txt);
        titleTxt.setText("官方上门服务预约详情");
        ListView listView = (ListView) contentView.findViewById(R.id.service_list);

        backBtn.setOnClickListener(this);
        contentView.findViewById(R.id.canel_order_btn).setOnClickListener(this);

        // The total is the sum of count times unit price for each service. With 2 at 30 and 1 at
        // 15 it is 75, shown as "75.0" because a double is joined to a string.
        double totalPrice = 0;
        if(getArguments() != null && (getArguments().getSerializable("services") != null )){
            services = (List<OfficialServiceProject>) getArguments().getSerializable("services");
            for (OfficialServiceProject s : services) {
                totalPrice += s.getTempNum() * s.getPrice();
            }
        }


        View headerView = inflater.inflate(R.layout.official_make_an_appointment_header, null);
        TextView orderNumTxt = (TextView) headerView.findViewById(R.id.order_num);
        TextView timeTxt = (TextView) headerView.findViewById(R.id.time);

        View footView = inflater.inflate(R.layout.official_make_an_appointment_foot, null);
        TextView totalPriceTxt = (TextView) footView.findViewById(R.id.total_price);
        LinearLayout contactList = (LinearLayout) footView.findViewById(R.id.contact_list_layout);
        TextView addrTxt = (TextView) footView.findViewById(R.id.appoint_address);

        if(getArguments() != null){
            if(getArguments().getString("order") != null){
                orderNumTxt.setText(getArguments().getString("order"));
            }
            if(getArguments().getString("reserve_date") != null){
                timeTxt.setText(getArguments().getString("reserve_date"));
            }
            // getInt returns 0 for a missing key, so a slot label is appended only when
            // reserve_time is at least 1.
            if(getArguments().getInt("reserve_time") > 0){
                timeTxt.append("\t" + reserveTimes[(getArguments().getInt("reserve_time") - 1)]);
            }
            if(getArguments().getStringArrayList("contact") != null){
                fillContactList(getArguments().getStringArrayList("contact"), contactList);
            }
            if(getArguments().getString("appoint_address") != null){
                addrTxt.setText(getArguments().getString("appoint_address"));
            }
            orderId = getArguments().getInt("order_id");
        }
        totalPriceTxt.setText(totalPrice + "");

        // Header and footer are added before setAdapter, since older Android versions accept them
        // only before the adapter is set. List positions then include the header, but the adapter
        // itself counts only services.
        listView.addHeaderView(headerView);
        listView.addFooterView(footView);
        AppointmentServiceAdapter adapter = new AppointmentServiceAdapter(this);
        listView.setAdapter(adapter);
        return contentView;
    }

    private void fillContactList(List<String> contactList, LinearLayout target){
        // Clears earlier entries first, then adds one text view per contact string in list order.
        target.removeAllViews();
        for (String s : contactList) {
            TextView tv = (TextView)inflater.inflate(R.layout.official_make_an_appointment_text, null);
            tv.setText(s);
            target.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left_btn:
            finishActivity();
            break;
        case R.id.canel_order_btn:
            // The progress dialog opens before the request goes out, and CancelOrderHandler
            // dismisses it when the response arrives.
            setProgressMessage("正在取消订单");
            showProgressDialogOnActivity(false);

            RequestParams params = new RequestParams();
            UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
            // Without a stored user the request still goes out, only without user_id and token.
            if(userInfo != null){
                params.put("user_id", userInfo.getId());
                params.put("token", userInfo.getToken());
            }
            params.put("order_id", orderId);
            // Status 0 is the value this request sends to cancel the order.
            params.put("status", 0);

            HttpHelper.post("/Api/Order/setStatus", params, new CancelOrderHandler(this));
            break;

        default:
            break;
        }
    }
}
