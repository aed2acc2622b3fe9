/*
 * Lets the user pick a search keyword and, optionally, a district, then hands both back to the
 * calling activity as its result. The fragment reads the city, district and dialog height from its
 * arguments. It fills a list with hot keywords fetched from the server unless a list is already
 * held. It finishes the activity when the keyboard's search action fires on non-empty text or when
 * a keyword row is tapped. Tapping the region area opens a RegionDialogFragment with request code
 * 10, and onActivityResult stores the chosen district and id for both result paths.
 */
package com.talrino.mrfixclient.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;

import java.util.List;

import org.apache.http.Header;

/**
 * 根据关键字搜索
 * 
 */
public class BargainPriceSearchFragment extends BaseFragment implements
		View.OnClickListener {

	private LinearLayout regionLayout;// 切换区县
	private TextView districtText;// 选择器显示

	private ListView historyList;// 热门关键词列表
	EditText searchEdit;
	KeywordAdapter historyAdapter;

	private RegionDialogFragment regionDialog;// 地区选择框

	private List<String> history;
	private String city;// 城市是已经定位好的城市
	String district;// 选择的区县
	/**
	 * -1 marks that no district has been chosen; the id extra goes into the result only when this
	 * differs from -1.
	 */
	int districtId = -1;// 选择的区县的ID

	/**
	 * Read from the "dialog_height" argument, which is 0 when absent, and passed to the region
	 * dialog when it is first created.
	 */
	private int dialogHeight;// 地区弹出框的高度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.local_bargain_price_search_fragment,
						container, false);
		
		// 获取定位的位置
		Bundle data = this.getArguments();
		// The arguments bundle must exist and carry a non-null city, because the city is
		// dereferenced right away.
		city = data.getString("city");
		String cityText = city.replaceAll("", "");

		String districtName = data.getString("district");
		dialogHeight = getArguments().getInt("dialog_height");

		// 设置定位自动显示
		TextView cityTv = (TextView) rootView
				.findViewById(R.id.local_bargain_price_cityTv);
		TextView districTv = (TextView) rootView
				.findViewById(R.id.local_bargain_price_districtTv);
		cityTv.setText(cityText);
		districTv.setText(districtName);

		historyList = (ListView) rootView.findViewById(R.id.bargain_price_search_fragment_list);
		regionLayout = (LinearLayout) rootView.findViewById(R.id.local_bargain_price_regionLayout);
		regionLayout.setOnClickListener(this);
		searchEdit = (EditText) rootView.findViewById(R.id.local_bargain_price_searchEt);
		// Same view id as districTv above, so the initial district name and later selections share
		// one TextView.
		districtText = (TextView) rootView.findViewById(R.id.local_bargain_price_districtTv);

		TextView cancelView = (TextView) rootView.findViewById(R.id.titlebar_cancle_textview);
		cancelView.setOnClickListener(this);

		// 显示热门关键词列表
		historyAdapter = new KeywordAdapter(getActivity());
		historyList.setAdapter(historyAdapter);

		// A held keyword list is shown directly; otherwise the first 10 hot keywords (offset 0,
		// limit 10) are requested while a progress dialog covers the wait.
		if (history != null) {
			historyAdapter.setKeywords(history);
		} else {
			showProgressDialogOnActivity(false);
			RequestParams params = new RequestParams();
			params.put("offset", 0);
			params.put("limit",10);
			HttpHelper.get("/Api/Client/goodsHotKeyword", params,
					new TextHttpResponseHandler() {

						@Override
						public final void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// The failure path and the null-result path both dismiss the progress
							// dialog before showing a toast, so the dialog does not stay up after
							// any response.
							dismissProgressDialog();
							showToast("", true);
						}

						@Override
						public final void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							List<String> result = JsonUtils.fromJsonPathList(
									responseString, String.class, "");
							// A null parse result is handled like a failed request; a non-null
							// list, even an empty one, replaces the adapter's keywords.
							if(result != null){
								historyAdapter.setKeywords(result);
								dismissProgressDialog();
							}else{
								dismissProgressDialog();
								showToast("", true);
							}
						}
					});
		}

		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the search action is handled; other IME actions return false so
						// default handling continues.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (searchEdit.getText() != null
									&& !searchEdit.getText().toString()
											.equals("")) {
								Intent intent = new Intent();
								intent.putExtra("keyword",
										searchEdit.getText().toString());// 传回去单个字符串
								if (districtId != -1) {
									intent.putExtra("districtId",
											districtId);
								}
								// district is always put, and it is null until a district has been
								// picked in the dialog.
								intent.putExtra("district", district);
								setActivityResult(Activity.RESULT_OK, intent);
								if(getActivity() != null)
									getActivity().finish();
							}
							// The search action counts as handled even with empty text, so the
							// keyboard action is consumed and the screen stays open.
							handled = true;
						}
						return handled;
					}
				});
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The keyword is taken from the clicked row's own TextView, the id KeywordAdapter
				// fills, so the result matches the displayed text.
				TextView keyword = (TextView) view
						.findViewById(R.id.bargain_price_search_price_tv);
				intent.putExtra("keyword", keyword.getText()
						.toString());
				if (districtId != -1) {
					intent.putExtra("districtId", districtId);
				}
				intent.putExtra("district", district);
				setActivityResult(Activity.RESULT_OK, intent);
				if(getActivity() != null)
					getActivity().finish();
			}
		});
		return rootView;
	}

	// 选择区县
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_bargain_price_regionLayout:
			// 更换区县
			if (regionDialog == null) {
				regionDialog = RegionDialogFragment.newInstance(city,dialogHeight);
				// Request code 10 is what onActivityResult checks to recognise the dialog's reply.
				regionDialog.setTargetFragment(this, 10);
			}
			regionDialog.show(getFragmentManager(), "dialog");
			break;
		case R.id.titlebar_cancle_textview:// 左上角的返回
			if(getActivity() != null)
				getActivity().finish();
			break;
		}
	}

	// 地区选择监听器
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			district = data.getStringExtra("region");
			// A reply without "district_id" falls back to -1, which keeps the id out of the
			// returned intent.
			districtId = data.getIntExtra("district_id", -1);
			districtText.setText(district);
		}
	}
}
