/*
 * Registers a new account from a phone number and a password typed twice. The register button
 * checks the form, posts the phone and password to the register endpoint, and shows a progress
 * dialog until the reply comes. An errcode of 0 ends the screen with RESULT_OK. Any other errcode
 * shows the server's errmsg, and a network failure shows a generic toast. The problem link opens
 * RegisterProblemFragment as a dialog.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

/**
 * 类名 RegisterFragment 功能描述：注册界面。注册成功后把手机号和密码交回登录界面（registered_phone,
 * registered_pwd），由它登录；返回时不带数据。
 */
public class RegisterFragment extends BaseFragment implements OnClickListener {
	private ImageView backButton; // 顶部返回
	private EditText phoneInput, pwdInput, pwdTwiceInput; // 手机号，密码，确认密码
	private Button registerButton; // 注册
	private TextView problemText; // 注册遇到问题

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(
				R.layout.personal_center_register_fragment_layout, container,
				false);
		backButton = (ImageView) mainView.findViewById(R.id.register_back);
		phoneInput = (EditText) mainView.findViewById(R.id.edit_register_phone);
		pwdInput = (EditText) mainView.findViewById(R.id.edit_register_pwd);
		pwdTwiceInput = (EditText) mainView.findViewById(R.id.edit_register_twice_pwd);
		registerButton = (Button) mainView.findViewById(R.id.btn_register);
		problemText = (TextView) mainView.findViewById(R.id.txt_register_problem);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		problemText.setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back: // 返回
			finishActivity();
			break;
		case R.id.txt_register_problem: // 注册遇到问题
			RegisterProblemFragment.newInstance().show(getFragmentManager(), "register_problem");
			break;
		case R.id.btn_register: // 注册
			// Declared final so the response handler can put the same trimmed values in the
			// result. Spaces at either end are dropped, so a phone of only spaces fails the empty
			// check.
			final String phone = phoneInput.getText().toString().trim();
			final String password = pwdInput.getText().toString().trim();
			if (phone.equals("")) {
				showToast("请输入手机号", true);
			} else if (password.equals("")) {
				showToast("请输入密码", true);
			} else if (!password.equals(pwdTwiceInput.getText().toString().trim())) {
				showToast("两次输入的密码不相同", true);
			} else {
				showProgressDialogOnActivity(false);
				setProgressMessage("正在注册，请稍后...");
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("password", password);
				HttpHelper.post("/api/Client/register", params,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								if (getActivity() == null) {
									return;
								}
								// The dialog is dismissed on both outcomes while the fragment is
								// attached; a reply that arrives after the fragment has left its
								// activity returns first and does nothing.
								dismissProgressDialog();
								if (JsonUtils.fromJsonPath(responseString,
										Integer.class, "errcode") == 0) {
									Intent data = new Intent();
									data.putExtra("registered_phone", phone);
									data.putExtra("registered_pwd", password);
									// The caller receives the exact values sent to the server, so
									// it can sign in with them without asking again.
									setActivityResult(Activity.RESULT_OK, data);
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
								showToast("注册失败，请检查网络", true);
							}
						});
			}
			break;
		}
	}
}
