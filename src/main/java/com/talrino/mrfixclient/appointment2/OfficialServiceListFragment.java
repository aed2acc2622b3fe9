/*
 * An order form for official on-site services. onCreateView copies the chosen services from the
 * "service_list" argument and shows each with its count and subtotal, along with the grand total.
 * It also prefills today's date and the stored user's phone and first address. The confirm button
 * runs submitOrder, which posts the services, date, time slot, contact and address to
 * /Api/Order/addOfficial. When the reply's errcode is 0, it opens AppointmentFragment with the
 * order and closes this screen; otherwise it shows the reply's errmsg.
 */
package com.talrino.mrfixclient.appointment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.OfficialServiceProject;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 官方上门服务: 地图中心点所示的官方服务项目, 选预约日期、时段、联系电话和上门地址后下单, 成功后打开预约详情页 AppointmentFragment.
 */
public class OfficialServiceListFragment extends BaseFragment implements OnClickListener {
    /**
     * The checked button at index i becomes reserve_time i + 1, so reserve_time_pm gives 2 and an
     * unchecked group sends 0.
     */
    private static final int[] TIME_IDS = { R.id.reserve_time_am, R.id.reserve_time_pm, R.id.reserve_time_night };
    /**
     * This fragment's own copy of the argument list; the adapter, the request and the next
     * screen's arguments all read this same list.
     */
    private ArrayList<OfficialServiceProject> services = new ArrayList<OfficialServiceProject>();
    private EditText dateEdit, contactEdit, addressEdit;
    private RadioGroup timeGroup;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.official_service_list_fragment, container, false);
        TextView backBtn = (TextView) contentView.findViewById(R.id.bar_left_btn);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.retern_key_left, 0, 0, 0);
        backBtn.setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.bar_title_txt)).setText("官方上门服务");
        contentView.findViewById(R.id.official_confirm_btn).setOnClickListener(this);
        dateEdit = (EditText) contentView.findViewById(R.id.reserve_date);
        timeGroup = (RadioGroup) contentView.findViewById(R.id.reserve_time_group);
        contactEdit = (EditText) contentView.findViewById(R.id.contact);
        addressEdit = (EditText) contentView.findViewById(R.id.appoint_address);

        // With no arguments or no "service_list", the list stays empty: the total shows 0.0, the
        // list view is empty and submit sends city_id 0.
        if (getArguments() != null && getArguments().getSerializable("service_list") != null) {
            services.addAll((List<OfficialServiceProject>) getArguments().getSerializable("service_list"));
        }
        // For example, 2 × 30.0 plus 1 × 15.5 gives 75.5, which the string concatenation shows as
        // "75.5".
        double totalPrice = 0;
        for (OfficialServiceProject s : services) {
            totalPrice += s.getTempNum() * s.getPrice();
        }
        ((TextView) contentView.findViewById(R.id.total_price)).setText(totalPrice + "");
        // Today's date as yyyy-MM-dd; the fixed locale keeps ASCII digits whatever the device
        // language.
        dateEdit.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        // Without a stored user, contact and address stay empty; only the first saved address is
        // used, and only when the array is non-empty.
        UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        if (userInfo != null) {
            contactEdit.setText(userInfo.getPhone());
            if (userInfo.getAddress_list() != null && userInfo.getAddress_list().length > 0) {
                addressEdit.setText(userInfo.getAddress_list()[0]);
            }
        }

        ListView listView = (ListView) contentView.findViewById(R.id.service_list);
        // The adapter reads services directly, so rows follow the list; a reused convertView still
        // has its children looked up on every call.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return services.size();
            }

            @Override
            public Object getItem(int position) {
                return services.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.official_make_an_appoinment_item, null);
                }
                OfficialServiceProject os = services.get(position);
                ((TextView) convertView.findViewById(R.id.service_name)).setText(os.getService_name());
                ((TextView) convertView.findViewById(R.id.sub_total)).setText((os.getTempNum() * os.getPrice()) + "");
                ((TextView) convertView.findViewById(R.id.sub_num)).setText(os.getTempNum() + "");
                return convertView;
            }
        });
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left_btn:
            finishActivity();
            break;
        case R.id.official_confirm_btn:
            submitOrder();
            break;
        default:
            break;
        }
    }

    private void submitOrder() {
        // Values are read when the button is tapped and trimmed of outer spaces.
        final String reserveDate = dateEdit.getText().toString().trim();
        int time = 0;
        for (int i = 0; i < TIME_IDS.length; i++) {
            if (timeGroup.getCheckedRadioButtonId() == TIME_IDS[i]) {
                time = i + 1;
            }
        }
        final int reserveTime = time;
        // A one-item list, because the next screen receives the contact as a string ArrayList.
        final ArrayList<String> contact = new ArrayList<String>();
        contact.add(contactEdit.getText().toString().trim());
        final String address = addressEdit.getText().toString().trim();
        // Parallel arrays: entry i of each describes services.get(i), so two services give two ids
        // and two counts in the same order.
        String[] serviceIds = new String[services.size()];
        String[] serviceNums = new String[services.size()];
        for (int i = 0; i < services.size(); i++) {
            serviceIds[i] = String.valueOf(services.get(i).getService_id());
            serviceNums[i] = String.valueOf(services.get(i).getTempNum());
        }

        RequestParams params = new RequestParams();
        UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        // user_id and token are added only when a user is stored.
        if (userInfo != null) {
            params.put("user_id", userInfo.getId());
            params.put("token", userInfo.getToken());
        }
        // The city comes from the first service; an empty list sends 0.
        params.put("city_id", services.isEmpty() ? 0 : services.get(0).getCity_id());
        params.put("service_id", serviceIds);
        params.put("service_num", serviceNums);
        params.put("reserve_date", reserveDate);
        params.put("reserve_time", reserveTime);
        params.put("contact", contact.get(0));
        params.put("address", address);
        setProgressMessage("正在提交");
        showProgressDialogOnActivity(false);
        HttpHelper.post("/Api/Order/addOfficial", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any network or HTTP failure only closes the dialog and shows a retry toast; the
                // form stays filled for another tap.
                dismissProgressDialog();
                showToast("提交失败，请重试", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissProgressDialog();
                // The dialog is dismissed first; if the fragment is detached, the handler stops
                // before touching views or starting screens.
                if (getActivity() == null) {
                    return;
                }
                JsonNode node = JsonUtils.toJsonNode(responseString);
                int errcode = JsonUtils.readPathValue(node, Integer.class, "errcode");
                // A non-zero errcode is shown as the server's errmsg, and the screen stays open.
                if (errcode != 0) {
                    showToast(JsonUtils.readPathValue(node, String.class, "errmsg"), true);
                    return;
                }
                // These keys, including "sn" stored as "order" and "order_id", are what
                // AppointmentFragment receives.
                Bundle args = new Bundle();
                args.putSerializable("services", services);
                args.putString("order", JsonUtils.readPathValue(node, String.class, "sn"));
                args.putString("reserve_date", reserveDate);
                args.putInt("reserve_time", reserveTime);
                args.putStringArrayList("contact", contact);
                args.putString("appoint_address", address);
                args.putInt("order_id", JsonUtils.readPathValue(node, Integer.class, "order_id"));
                FragmentContainerActivity.startFragment(OfficialServiceListFragment.this, AppointmentFragment.class, args);
                // Finishing after starting the next screen means back from AppointmentFragment
                // does not return to this form.
                finishActivity();
            }
        });
    }
}
