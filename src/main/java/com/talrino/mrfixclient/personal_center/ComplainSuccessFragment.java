/*
 * Shows the confirmation after a complaint and offers two ways out: view the order again, or go
 * home. onCreateView installs a back listener that swallows back presses, reads the user and order
 * id once, and wires both buttons. The view-order button posts for the order's details. On errcode
 * 0 it starts MainActivity, then an order list, then the order detail screen built from the
 * response, tagged with the original order's type and a state id. The home button only starts
 * MainActivity.
 */
package com.talrino.mrfixclient.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BackPressedListener;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;

import org.apache.http.Header;

public final class ComplainSuccessFragment extends BaseFragment {
    private TextView lookOrderView;
    private TextView backHomeView;
    private UserInfo user;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // 加载layout
        View view = inflater.inflate(R.layout.complains_success_layout,
                container, false);
        user = (UserInfo) AppValueStore.getValue("app_value_user_info");
        // Kept because inside the anonymous handlers this refers to the handler, while
        // startFragment needs the fragment.
        final ComplainSuccessFragment fragment = this;
        // Returning true for every press stops back from leading to the submitted form, so the two
        // buttons are the only exits. The cast below requires the host to be a
        // FragmentContainerActivity.
        BackPressedListener listener = new BackPressedListener() {
            @Override
            public final boolean handleBackPressed() {
                return true;
            }
        };
        ((FragmentContainerActivity) getActivity())
                .setBackPressedListener(listener);
        lookOrderView = (TextView) view
                .findViewById(R.id.complain_look_for_order);
        backHomeView = (TextView) view.findViewById(R.id.complain_back_main_page);
        // Captured at view creation for the click handler. A missing user or missing "data"
        // argument throws here rather than on click.
        final String id = user.getId();
        final String token = user.getToken();
        final String order_id = ((PersonalCenterOrder) getArguments()
                .getSerializable("data")).getId();
        // 查看商城订单事件监听
        lookOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("user_id", id);
                params.put("token", token);
                params.put("order_id", order_id);
                HttpHelper.post("/Api/Order/getInfo", params,
                        new TextHttpResponseHandler() {
                            @Override
                            public final void onFailure(int statusCode,
                                                        Header[] headers, String response, Throwable error) {
                                Log.e("ComplainSuccessFragment", "" + error, error);
                            }

                            @Override
                            public final void onSuccess(int statusCode,
                                                        Header[] headers, String response) {
                                if (getActivity() == null) {
                                    return;
                                }
                                while (true) {
                                    try {
                                        JsonNode jsonTree = JsonUtils
                                                .toJsonNode(response);
                                        int errCode = JsonUtils.readPathValue(
                                                jsonTree, Integer.class,
                                                "errcode");

                                        if (errCode == 0)
                                        // 如果errcode为0（即不报错）
                                        {
                                            // The order detail passed to the next screen is read
                                            // from this response, not from the arguments.
                                            PersonalCenterOrder orderInfo = JsonUtils
                                                    .readPathValue(
                                                            jsonTree,
                                                            PersonalCenterOrder.class);
                                            // The arguments are checked again inside the reply
                                            // because they supply the type copied below; without
                                            // them nothing is launched.
                                            if (getArguments() == null
                                                    || getArguments()
                                                    .getSerializable("data") == null) {
                                                return;
                                            }
                                            Bundle args = new Bundle();
                                            args.putSerializable("data", orderInfo);
                                            PersonalCenterOrder order = (PersonalCenterOrder) getArguments()
                                                    .getSerializable("data");
                                            // The type is copied as a string only for 1, 3 and 5;
                                            // for any other type the "type" key is left out.
                                            if (order.getType() == 1) {
                                                args.putString("type", "1");
                                            } else if (order.getType() == 3) {
                                                args.putString("type", "3");
                                            } else if (order.getType() == 5) {
                                                args.putString("type", "5");
                                            }
                                            // The value 6 matches the status that ComplainFragment
                                            // sends with the complaint.
                                            args.putInt("state_id", 6);

                                            // 启动主页并显示订单页
                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    MainActivity.class);
                                            // Three launches run back to back: the main page, then
                                            // an order list with order_type 4, then the detail
                                            // screen with args, which is started last.
                                            startActivity(intent);
                                            Bundle listArgs = new Bundle();
                                            listArgs.putInt("order_type", 4);
                                            FragmentContainerActivity.startFragment(
                                                    fragment,
                                                    OrderListFragment.class,
                                                    listArgs);
                                            FragmentContainerActivity.startFragment(
                                                    fragment,
                                                    PersonalOrderItem.class,
                                                    args);
                                        } else {
                                            // A non-zero errcode shows a toast and keeps this
                                            // screen open.
                                            showToast("", true);
                                        }
                                    } catch (Exception e) {

                                        Log.e("ComplainSuccessFragment", "" + e, e);
                                    }
                                    return;
                                }
                            }
                        });
            }
        });
        // 返回首页点击事件监听
        backHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 启动主页
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Going home starts MainActivity only; this fragment is not finished here.
                startActivity(intent);
            }
        });
        return view;
    }
}
