/*
 * Lets a logged-in user change their password. onCreateView reads the current user once from
 * AppValueStore and wires the three delete icons, the back icon and the commit button to this
 * fragment's single onClick. On commit, onClick checks the fields in order, then posts the phone,
 * old password and new password to the reset endpoint. The asynchronous handler dismisses the
 * progress dialog, then either finishes the activity when errcode is 0 or shows the server's
 * errmsg.
 */
package com.talrino.mrfixclient.personal_center.account;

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
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

/**
 * 类名 ModifyPwdFragment 功能描述：修改密码界面
 */
public class ModifyPwdFragment extends BaseFragment implements OnClickListener {
	private Button commitButton;// 提交修改
	private EditText oldPwdInput, newPwdInput, newTwicePwdInput; // 原密码，新密码，新密码确认框
	private ImageView oldPwdDelete, newPwdDelete, newTwicePwdDelete, backButton; // 原密码，新密码，新密码确认删除，顶部返回按钮
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(
				R.layout.personal_center_manager_acount_modifypwd_layout,
				container, false);
		// Read only once per view creation. Its phone is the account identifier sent on commit,
		// and when it is null the commit branch sends no request.
		userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
		oldPwdDelete = (ImageView) mainView.findViewById(R.id.old_pwd_delete);
		newPwdDelete = (ImageView) mainView.findViewById(R.id.new_pwd_delete);
		newTwicePwdDelete = (ImageView) mainView
				.findViewById(R.id.new_twice_pwd_delete);
		oldPwdDelete.setOnClickListener(this);
		newPwdDelete.setOnClickListener(this);
		newTwicePwdDelete.setOnClickListener(this);
		oldPwdInput = (EditText) mainView.findViewById(R.id.edit_old_pwd);
		newPwdInput = (EditText) mainView.findViewById(R.id.edit_new_pwd);
		newTwicePwdInput = (EditText) mainView
				.findViewById(R.id.edit_new_twice_pwd);
		commitButton = (Button) mainView.findViewById(R.id.modif_commit);
		commitButton.setOnClickListener(this);
		backButton = (ImageView) mainView.findViewById(R.id.modify_back);
		backButton.setOnClickListener(this);

		return mainView;
	}

	/**
	 * Every click arrives here and is told apart by view id, so a new clickable view needs both
	 * setOnClickListener(this) and a case in this switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_back: // 返回
			getActivity().finish();
			break;
		case R.id.old_pwd_delete: // 原密码输入框删除
			oldPwdInput.setText("");
			break;
		case R.id.new_pwd_delete: // 新密码输入框删除
			newPwdInput.setText("");
			break;
		case R.id.new_twice_pwd_delete: // 新密码确认输入框删除
			newTwicePwdInput.setText("");
			break;
		case R.id.modif_commit: // 提交修改
			// The checks run old, new, then confirmation, and only the first empty field is
			// reported. Because the test is equals(""), a field holding only spaces passes.
			if (oldPwdInput.getText().toString().equals("")) {
				showToast("", true);
			} else if (newPwdInput.getText().toString().equals("")) {
				showToast("", true);
			} else if (newTwicePwdInput.getText().toString().equals("")) {
				showToast("", true);
			} else {
				// This compares the untrimmed texts, while the values put into the request below
				// are trimmed.
				if (!newTwicePwdInput.getText().toString()
						.equals(newPwdInput.getText().toString())) {
					showToast("两次输入的密码不相同", true);
				} else {
					// The dialog is shown before the request is sent, so each callback below is
					// responsible for dismissing it.
					showProgressDialogOnActivity(false);
					setProgressMessage("正在修改，请稍后...");

					RequestParams params = new RequestParams();
					if (userInfo != null) {
						params.put("phone", userInfo.getPhone().toString());
						params.put("oldpassword", oldPwdInput.getText()
								.toString().trim());
						params.put("password", newPwdInput.getText().toString()
								.trim());
						HttpHelper.post("/api/Client/resetpw", params,
								new TextHttpResponseHandler() {

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										dismissProgressDialog();
										showToast("修改失败，请检查网络", true);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String responseString) {
										// An errcode of 0 means the change was accepted and the
										// screen closes. Any other value falls to the branch that
										// shows the response's errmsg text.
										if (JsonUtils.fromJsonPath(
												responseString, Integer.class,"errcode") == 0) {
											dismissProgressDialog();
											showToast("", true);
											finishActivity();
										}else {
											String errmsg = JsonUtils.fromJsonPath(responseString, String.class, "errmsg");
											dismissProgressDialog();
											showToast(errmsg, true);
										}

									}

								});
					}

				}
			}
			break;
		}
	}
}
