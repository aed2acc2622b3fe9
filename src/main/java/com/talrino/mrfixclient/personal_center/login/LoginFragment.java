/*
 * Login screen that posts a phone number, a password and a push client id to the login endpoint.
 * The credentials come either from the typed fields or, after registration returns, from the
 * registered ones. On errcode 0 the "list" node is parsed into a UserInfo and stored on the
 * application, result code 3 is set and the activity finishes. Leaving by the top icon or the
 * system back key sets result code 6 instead. Both login paths share one RequestParams field
 * created in onCreateView, and the registration result can only arrive after onCreateView's
 * listener has started that screen.
 */
package com.talrino.mrfixclient.personal_center.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BackPressedListener;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.forgetpwd.ForgetPwdFragment;
import com.talrino.mrfixclient.personal_center.register.RegisterFragment;

import org.apache.http.Header;

/**
 * 类名 LoginFragment 功能描述：登陆界面
 */
public class LoginFragment extends BaseFragment {
	private TextView registerText; // 注册
	private TextView forgetPwdText; // 忘记密码
	private ImageView backButton; // 顶部返回
	private Button loginButton; // 登陆按钮
	EditText accountInput;
	EditText passwordInput;
	private SharedPreferences prefs;
	LinearLayout loginLayout;
	/**
	 * Created once in onCreateView and reused by every login attempt. Each put below replaces the
	 * phone, password and clientid values left by the previous attempt.
	 */
	RequestParams params;
	String clientId = null;

	/**
	 * Any non-null result intent is treated as a finished registration, whatever requestCode or
	 * resultCode it carries. It triggers an automatic login using the extras "registered_phone"
	 * and "registered_pwd".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			showProgressDialogOnActivity(false);
			setProgressMessage("注册成功，正在登录...");
			params.put("phone", data.getStringExtra("registered_phone"));
			params.put("password", data.getStringExtra("registered_pwd"));
			params.put("clientid", clientId);
			HttpHelper.post("/api/Client/login", params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							JsonNode jsonNode = JsonUtils
									.toJsonNode(responseString);
							// The response can arrive after the fragment has left its activity.
							// Without this check, getActivity() below would be null and the cast
							// to the application would throw.
							if (getActivity() != null) {
								if (JsonUtils.readPathValue(jsonNode,
										Integer.class, "errcode") == 0) {
									// The user record is taken from the "list" field of the
									// response and handed to the application before the screen
									// closes.
									UserInfo userInfo = JsonUtils.readPathValue(
											jsonNode, UserInfo.class, "list");
									((MrFixClientApplication) getActivity()
											.getApplication())
											.setUserInfo(userInfo);
									// Result code 3 marks a successful login for the caller, while
									// every cancel path in this class sets 6.
									getActivity().setResult(3, null);

									showToast("", true);
									dismissProgressDialog();
									getActivity().finish();
								} else {
									dismissProgressDialog();
									showToast("", true);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorString, Throwable throwable) {
							showToast("", true);
							dismissProgressDialog();
						}
					});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(
				R.layout.personal_center_login_fragment_layout, container,
				false);
		prefs = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// 设置backPressed事件的返回码。
		((FragmentContainerActivity) getActivity())
				.setBackPressedListener(new BackPressedListener() {

					@Override
					public boolean handleBackPressed() {
						// The system back key sets the same result code 6 as the top back icon, so
						// the caller gets one code for every way of leaving without logging in.
						getActivity().setResult(6);
						return false;
					}
				});

		backButton = (ImageView) mainView.findViewById(R.id.login_back);
		accountInput = (EditText) mainView.findViewById(R.id.edit_account);
		passwordInput = (EditText) mainView.findViewById(R.id.edit_pwd);
		registerText = (TextView) mainView.findViewById(R.id.txt_regist);
		params = new RequestParams();
		loginButton = (Button) mainView.findViewById(R.id.btn_login);
		forgetPwdText = (TextView) mainView.findViewById(R.id.txt_forget_pwd);
		loginLayout = (LinearLayout) mainView.findViewById(R.id.login_linear);
		// Sent as the clientid parameter with each login request, both typed and
		// post-registration.
		clientId = AppValueStore.getValue("app_value_getui_id");

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().setResult(6);
				finishActivity();
			}
		});
		registerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0 is used here. The registration screen's result comes back through
				// onActivityResult above.
				FragmentContainerActivity.startFragmentForResult(
						LoginFragment.this, RegisterFragment.class, null, 0);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only completely empty fields are rejected here; text made of spaces is accepted.
				if (accountInput.getText().toString().equals("")) {
					showToast("", true);
				} else if (passwordInput.getText().toString().equals("")) {
					showToast("", true);
				} else {
					setProgressMessage("");
					showProgressDialogOnActivity(false);
					// Unlike the password-change screen, the phone and password are sent exactly
					// as typed, without trimming.
					params.put("phone", accountInput.getText().toString());
					params.put("password", passwordInput.getText().toString());
					params.put("clientid", clientId);
					HttpHelper.post("/api/Client/login", params,
							new TextHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String errorString,
										Throwable throwable) {
									showToast("", true);
									dismissProgressDialog();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									JsonNode jsonNode = JsonUtils
											.toJsonNode(responseString);
									// Same guard as the post-registration handler, since this
									// callback can also run after the fragment is detached.
									if (getActivity() != null) {
										if (JsonUtils.readPathValue(jsonNode,
												Integer.class, "errcode") == 0) {
											UserInfo userInfo = JsonUtils
													.readPathValue(jsonNode,
															UserInfo.class,
															"list");
											((MrFixClientApplication) getActivity()
													.getApplication())
													.setUserInfo(userInfo);
											getActivity().setResult(3, null);

											showToast("", true);
											getActivity().finish();
											dismissProgressDialog();
										} else {
											dismissProgressDialog();
											showToast("", true);
										}
									}
								}
							});
				}
			}
		});

		forgetPwdText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentContainerActivity.startFragment(LoginFragment.this,
						ForgetPwdFragment.class, null);
			}
		});
		// Tapping the layout background hides the soft keyboard, using the layout's window token
		// to identify the window.
		loginLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginLayout.getWindowToken(), 0);
			}
		});
		return mainView;
	}

}
