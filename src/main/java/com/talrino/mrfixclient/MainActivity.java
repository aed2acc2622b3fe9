/*
 * Decides what the app opens on: while the "first_run" preference is true (its default), it starts
 * the guide in a container activity and closes itself. Otherwise it shows one MainFragment and
 * passes tab switches to it.
 */
package com.talrino.mrfixclient;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talrino.mrfixclient.app.BaseActivity;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

/**
 * The launcher: the guide on the first run, else the main fragment with its tabs.
 */
public class MainActivity extends BaseActivity {
	private MainFragment mainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_run", true)) {
			FragmentContainerActivity.startFragmentFromActivity(this, GuideFragment.class, null);
			// Finishing here keeps the launcher from waiting behind the guide; mainFragment then
			// stays null.
			finish();
			return;
		}
		// Looking up by tag first reuses the fragment restored after recreation, so a second one
		// is not stacked on it.
		mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
		if (mainFragment == null) {
			mainFragment = new MainFragment();
			FragmentContainerActivity.addFragment(this, mainFragment, "main");
		}
	}

	public MainFragment getMainFragment() {
		return mainFragment;
	}

	public void switchTab(int index) {
		mainFragment.switchTab(index);
	}
}
