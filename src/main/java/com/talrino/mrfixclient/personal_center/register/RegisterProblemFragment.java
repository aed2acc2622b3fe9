/*
 * Shows a fixed layout in a dialog without a title bar and adds no other behavior.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mrfixclient.R;

public final class RegisterProblemFragment extends DialogFragment {
	/**
	 * 创建实例
	 * 
	 * @return
	 */
	public static RegisterProblemFragment newInstance() {
		return new RegisterProblemFragment();
	}

	public RegisterProblemFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 as the theme leaves the choice of dialog theme to DialogFragment, based on the
		// STYLE_NO_TITLE style.
		int theme = 0;
		setStyle(STYLE_NO_TITLE, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.regesiter_problem_activity_layout, container, false);
	}

}
