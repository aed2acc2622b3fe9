/*
 * Lets a user who forgot the password set a new one for a phone number. The commit button checks
 * the form, posts the phone and the new password to the forgetpw endpoint, and shows a progress
 * dialog until the reply arrives. An errcode of 0 in the reply shows a toast and closes the
 * screen. Any other errcode shows the server's errmsg, and a network failure shows a generic
 * toast. The back button just closes the hosting activity.
 */
package com.talrino.mrfixclient.personal_center.forgetpwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

/**
 * 类名 ForgetPwdFragment 功能描述：忘记密码界面，为手机号设置新密码
 */
public class ForgetPwdFragment extends BaseFragment implements OnClickListener {
	private ImageView backButton; // 顶部返回
	private EditText phoneInput, newPwdInput, newTwicePwdInput; // 手机号，新密码，新密码确认框
	private Button commitButton; // 提交

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(
				R.layout.personal_center_forgetpwd_fragment_layout, container,
				false);
		backButton = (ImageView) mainView.findViewById(R.id.forget_pwd_back);
		phoneInput = (EditText) mainView.findViewById(R.id.edit_forget_phone);
		newPwdInput = (EditText) mainView.findViewById(R.id.edit_forget_pwd);
		newTwicePwdInput = (EditText) mainView.findViewById(R.id.edit_forget_twice_pwd);
		commitButton = (Button) mainView.findViewById(R.id.forget_pwd_commit);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_back: // 返回
			finishActivity();
			break;
		case R.id.forget_pwd_commit: // 提交
			// Inputs are trimmed, so a field holding only spaces fails the emptiness checks below.
			String phone = phoneInput.getText().toString().trim();
			String password = newPwdInput.getText().toString().trim();
			if (phone.equals("")) {
				showToast("请输入手机号", true);
			} else if (password.equals("")) {
				showToast("请输入新密码", true);
			} else if (!password.equals(newTwicePwdInput.getText().toString().trim())) {
				showToast("两次输入的密码不相同", true);
			} else {
				// The progress dialog is dismissed only in the two response callbacks below, so
				// every outcome of the request must reach one of them.
				showProgressDialogOnActivity(false);
				setProgressMessage("正在提交，请稍后...");
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("password", password);
				HttpHelper.post("/api/Client/forgetpw", params,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								// If the fragment has left its activity by the time the reply
								// arrives, the handler stops here without touching the UI.
								if (getActivity() == null) {
									return;
								}
								dismissProgressDialog();
								if (JsonUtils.fromJsonPath(responseString,
										Integer.class, "errcode") == 0) {
									showToast("密码已重置，请登录", true);
									finishActivity();
								} else {
									showToast(JsonUtils.fromJsonPath(responseString,
											String.class, "errmsg"), true);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								dismissProgressDialog();
								showToast("提交失败，请检查网络", true);
							}
						});
			}
			break;
		}
	}
}
