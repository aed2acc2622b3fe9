/*
 * Shows the user's current points and the list of point records. onCreateView reads the stored
 * user and first shows its cached points count. When a user exists, it calls requestData, which
 * posts user_id and token to getPointsList. A successful response replaces integralList and the
 * points text and tells the adapter to redraw; LoadingView shows the loading, done and failed
 * states. Without a stored user nothing is requested, and the list stays empty.
 */
package com.talrino.mrfixclient.personal_center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.IntegralModel;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.LoadingView;

import java.util.List;

import org.apache.http.Header;

/**
 * 我的积分：当前积分和积分记录
 */
public class MyTaobaoFragment extends BaseFragment {
	/**
	 * Null until the first successful response, then replaced as a whole by each response's
	 * "list"; the adapter is built with this fragment and refreshed after each replacement.
	 */
	List<IntegralModel> integralList;
	private TextView pointsText;
	private ListView listView;
	private LoadingView loadingView;
	private IntegralAdapter adapter;
	UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.self_integral_fragment, container, false);
		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		ImageView backButton = (ImageView) view.findViewById(R.id.integral_back);
		pointsText = (TextView) view.findViewById(R.id.integral_points_txt);
		listView = (ListView) view.findViewById(R.id.integral_listview);
		loadingView = (LoadingView) view.findViewById(R.id.integral_loadview);
		// The adapter is set before any data arrives, so the list starts empty.
		adapter = new IntegralAdapter(this);
		listView.setAdapter(adapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		if (userInfo != null) {
			// The cached count appears at once and is overwritten by the server's "points" value
			// when the request succeeds.
			pointsText.setText(userInfo.getPointsCount() + "");
			requestData();
		}
		return view;
	}

	/**
	 * Needs userInfo to be non-null; onCreateView only calls it in that case.
	 */
	private void requestData() {
		loadingView.showLoading();
		RequestParams params = new RequestParams();
		params.put("user_id", userInfo.getId());
		params.put("token", userInfo.getToken());
		HttpHelper.post("/Api/Client/getPointsList", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A response that arrives after the fragment has left its activity is ignored.
				if (getActivity() == null) {
					return;
				}
				JsonNode json = JsonUtils.toJsonNode(responseString);
				// errcode 0 means success; any other code shows the failed state and leaves both
				// the list and the cached points unchanged.
				if (JsonUtils.readPathValue(json, Integer.class, "errcode") == 0) {
					integralList = JsonUtils.readPathList(json, IntegralModel.class, "list");
					pointsText.setText(JsonUtils.readPathValue(json, Integer.class, "points") + "");
					// The notify comes after integralList is replaced, so the adapter redraws with
					// the new records.
					adapter.notifyDataSetChanged();
					loadingView.hideLoading();
				} else {
					loadingView.showLoadingFailed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Same detach guard as onSuccess; no retry is started from here.
				if (getActivity() == null) {
					return;
				}
				loadingView.showLoadingFailed();
			}
		});
	}
}
