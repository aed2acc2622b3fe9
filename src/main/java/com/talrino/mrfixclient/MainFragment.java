/*
 * Runs the main screen's tab bar: the checked button of a RadioGroup picks which of three child
 * fragments a FragmentSwitcher shows. User taps and switchTab calls both end in showTab, either
 * through onCheckedChanged or directly. The switcher outlives view recreation, but the RadioGroup
 * is found anew in each onCreateView.
 */
package com.talrino.mrfixclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.appointment2.ServiceContainerFragment;
import com.talrino.mrfixclient.personal_center.PersonalCenterFragment;
import com.talrino.mrfixclient.rescue.EmergencyContainerFragment;

import lib.fragment.tab.host.support.switching.FragmentSwitcher;

/**
 * The three tabs of the main screen: 0 install services, 1 rescue, 2 personal centre.
 */
public class MainFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
	/**
	 * TABS and TAB_IDS are parallel: index i pairs a fragment class with its button id, so both
	 * arrays must keep the same order and length.
	 */
	private static final Class<?>[] TABS = { ServiceContainerFragment.class, EmergencyContainerFragment.class,
			PersonalCenterFragment.class };
	private static final int[] TAB_IDS = { R.id.main_tab_install, R.id.main_tab_rescue, R.id.main_tab_personal };

	private static final int PERSONAL_TAB = 2;

	private FragmentSwitcher switcher;
	private RadioGroup tabs;
	/** The tab that the personal centre goes back to (after a login left or a logout). */
	private int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		tabs = (RadioGroup) view.findViewById(R.id.main_tabs);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The switcher is made once per fragment instance, so a recreated view does not add the
		// tab fragments twice.
		if (switcher == null) {
			switcher = new FragmentSwitcher(getActivity(), this, R.id.main_tab_container);
			for (Class<?> tab : TABS) {
				switcher.addFragment((Class<? extends Fragment>) tab, 0);
			}
		}
		// The listener goes on each new RadioGroup before the remembered tab is reselected;
		// currentIndex never holds 2, so the personal centre is never the tab restored.
		tabs.setOnCheckedChangeListener(this);
		switchTab(currentIndex);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int index = 0; index < TAB_IDS.length; index++) {
			if (TAB_IDS[index] == checkedId) {
				showTab(index);
			}
		}
	}

	public void switchTab(int index) {
		// Checking an already-checked button fires no change event, so that case calls showTab
		// itself; otherwise the check fires onCheckedChanged. The index must be 0 to 2.
		if (tabs.getCheckedRadioButtonId() == TAB_IDS[index]) {
			showTab(index);
		} else {
			((RadioButton) tabs.findViewById(TAB_IDS[index])).setChecked(true);
		}
	}

	private void showTab(int index) {
		// This is fetched before showFragment, and a null result skips the re-attach.
		Fragment shown = switcher.getFragment(index);
		switcher.showFragment(index);
		if (index != PERSONAL_TAB) {
			currentIndex = index;
		} else if (shown != null) {
			// The personal centre reads the user, and asks for a login, when its view is made:
			// each time it shows, its view is made anew.
			getChildFragmentManager().beginTransaction().detach(shown).attach(shown).commit();
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Fragment getTabFragment(int index) {
		return switcher.getFragment(index);
	}
}
