/*
 * Shows the logged-in user's phone, plate, car model, engine number and frame number, and saves
 * changes to the editUser endpoint. The user is read from AppValueStore in onCreateView, and
 * plateNo, brandId and modelId start from that user. onActivityResult replaces them when the plate
 * picker (result code 0) or the model picker (result code 1) returns. Save posts those three
 * fields with the trimmed engine and frame inputs. On errcode 0 the user returned by the server
 * becomes the application's user, result 8 is set and the activity closes.
 */
package com.talrino.mrfixclient.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.register.CarClassifyFragment;
import com.talrino.mrfixclient.personal_center.register.CarNumFragment;

import org.apache.http.Header;

/**
 * 修改个人信息和车辆信息：车牌号（CarNumFragment 返回 0），车型（CarClassifyFragment 返回 1），
 * 发动机号、车架号。保存到服务器后返回 8。
 */
public class ModifyInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Only these four views get click listeners; onClick dispatches on their ids.
	 */
	private ImageView backButton; // 顶部返回
	private TextView phoneText, plateText, modelText; // 手机号，车牌号，车型
	private EditText enginesInput, frameInput; // 发动机号，车架号
	private Button saveButton; // 保存
	UserInfo userInfo;
	/**
	 * Values sent on save: loaded from the stored user, then overwritten by the pickers, so a
	 * field not picked again keeps its stored value.
	 */
	String plateNo, brandId, modelId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a picker finishes without result data, every field keeps its current value.
		if (data == null) {
			return;
		}
		// Branches on resultCode, not requestCode, so the code the picker sets decides which
		// fields change; the pickers are started with request codes 0 and 1 to match.
		switch (resultCode) {
		case 0: // 车牌号
			plateNo = data.getStringExtra("carnum");
			plateText.setText(plateNo);
			break;
		case 1: // 车型
			brandId = data.getStringExtra("brand_id");
			modelId = data.getStringExtra("car_classify_id");
			// Brand name and model name are joined with one space; unlike onCreateView, the result
			// is not trimmed here.
			modelText.setText(data.getStringExtra("car_name") + " " + data.getStringExtra("carclassify"));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_center_modify_info_layout, container, false);
		// May be null when no user is stored; then the fields stay blank and save does nothing.
		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		backButton = (ImageView) view.findViewById(R.id.modify_info_back);
		phoneText = (TextView) view.findViewById(R.id.modify_info_phone);
		plateText = (TextView) view.findViewById(R.id.modify_info_plate);
		modelText = (TextView) view.findViewById(R.id.modify_info_model);
		enginesInput = (EditText) view.findViewById(R.id.edit_engines_no);
		frameInput = (EditText) view.findViewById(R.id.edit_frame_no);
		saveButton = (Button) view.findViewById(R.id.modify_info_save);
		backButton.setOnClickListener(this);
		plateText.setOnClickListener(this);
		modelText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		if (userInfo != null) {
			plateNo = userInfo.getPlate_no();
			brandId = userInfo.getBrand();
			modelId = userInfo.getModels();
			phoneText.setText(userInfo.getPhone());
			plateText.setText(plateNo);
			// Trim drops the joining space when the second name is empty, e.g. brand "X" with an
			// empty model name shows "X".
			modelText.setText((userInfo.getBrand_name() + " " + userInfo.getModels_name()).trim());
			enginesInput.setText(userInfo.getEngines_no());
			frameInput.setText(userInfo.getFrame_no());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_info_back:
			finishActivity();
			break;
		case R.id.modify_info_plate: // 选择车牌号
			FragmentContainerActivity.startFragmentForResult(this, CarNumFragment.class, null, 0);
			break;
		case R.id.modify_info_model: // 选择车型
			FragmentContainerActivity.startFragmentForResult(this, CarClassifyFragment.class, null, 1);
			break;
		case R.id.modify_info_save: // 保存
			// Without a user there is nothing to post, so no dialog is shown and no request is
			// made.
			if (userInfo == null) {
				return;
			}
			// The dialog is shown before the request, and both response handlers close it.
			showProgressDialogOnActivity(false);
			setProgressMessage("正在保存，请稍后...");
			RequestParams params = new RequestParams();
			params.put("user_id", userInfo.getId());
			params.put("token", userInfo.getToken());
			params.put("plate_no", plateNo);
			params.put("brand", brandId);
			params.put("models", modelId);
			// Engine and frame numbers are trimmed, so input that is only spaces is sent as an
			// empty string.
			params.put("engines_no", enginesInput.getText().toString().trim());
			params.put("frame_no", frameInput.getText().toString().trim());
			HttpHelper.post("/api/Client/editUser", params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// When the fragment is detached, the response is ignored and no UI is touched.
					if (getActivity() == null) {
						return;
					}
					dismissProgressDialog();
					JsonNode jsonNode = JsonUtils.toJsonNode(responseString);
					// errcode 0 means the save succeeded; any other code shows the server's errmsg
					// and keeps the screen open for another try.
					if (JsonUtils.readPathValue(jsonNode, Integer.class, "errcode") == 0) {
						// The user object in the response's "list" field replaces the
						// application's copy, so other screens see the new plate and car data.
						UserInfo saved = JsonUtils.readPathValue(jsonNode, UserInfo.class, "list");
						((MrFixClientApplication) getActivity().getApplication()).setUserInfo(saved);
						// Result code 8 tells the starting screen that the info changed.
						setActivityResult(8, null);
						finishActivity();
					} else {
						showToast(JsonUtils.readPathValue(jsonNode, String.class, "errmsg"), true);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dismissProgressDialog();
					// Transport failures only close the dialog and toast; the edited fields stay
					// as they are.
					showToast("保存失败，请检查网络", true);
				}
			});
			break;
		}
	}
}
