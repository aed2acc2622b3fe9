/*
 * Account settings screen that shows the installed app's version name and routes clicks to going
 * back, opening ModifyPwdFragment or logging out. A message-receiving checkbox is restored from
 * the default shared preferences when the view is created and written back in onStop. The
 * preference key is "isCheck", and it defaults to checked when no value is stored.
 */
package com.talrino.mrfixclient.personal_center.account;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

/**
 * 类名 SettingFragment 功能描述：账户设置界面
 */

public class SettingFragment extends BaseFragment implements OnClickListener {
	private TextView exitText, versionText, modifyPwdText; // 退出登录，版本号，修改密码
	private ImageView backButton; // 返回
	private CheckBox messageSwitch; // 接收消息开关
	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(
				R.layout.personal_center_fagment_manager_acount_layout,
				container, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		backButton = (ImageView) mainView
				.findViewById(R.id.personal_center_setting_back);
		backButton.setOnClickListener(this);
		exitText = (TextView) mainView.findViewById(R.id.txt_exit);
		exitText.setOnClickListener(this);
		modifyPwdText = (TextView) mainView.findViewById(R.id.txt_modifpwd);
		modifyPwdText.setOnClickListener(this);
		versionText = (TextView) mainView.findViewById(R.id.version_show);
		// In this class the checkbox state is only read from and written to the "isCheck"
		// preference; nothing here acts on its value.
		messageSwitch = (CheckBox) mainView.findViewById(R.id.message_switch);

		// 设置消息开关，默认为打开。
		messageSwitch.setChecked(prefs.getBoolean("isCheck", true));

		// 获取包管理器
		PackageManager pm = getActivity().getPackageManager();
		// 获取包信息
		try {
			// The package is looked up by its literal name. If the lookup throws, the stack trace
			// is printed and versionText keeps its layout text.
			PackageInfo packageInfo = pm.getPackageInfo("com.talrino.mrfixclient", 0);
			// 获取版本号
			String versionName = packageInfo.versionName;
			versionText.setText(versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_center_setting_back: // 顶部返回
			getActivity().finish();
			break;
		case R.id.txt_modifpwd: // 点击修改密码
			FragmentContainerActivity.startFragment(this,
					ModifyPwdFragment.class, null);
			break;
		case R.id.txt_exit: // 点击退出登录
			((MrFixClientApplication) getActivity().getApplication())
					.logout();
			showToast("", true);
			// After the application's logout call, result code 6 is set for the caller before the
			// activity finishes. LoginFragment uses the same code when the user backs out without
			// logging in.
			setActivityResult(6, null);
			finishActivity();
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The switch is saved once each time the fragment stops rather than on every toggle.
		// commit writes the change synchronously.
		prefs.edit().putBoolean("isCheck", messageSwitch.isChecked()).commit();
	}

}
