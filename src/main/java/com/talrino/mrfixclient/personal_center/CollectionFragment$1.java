package com.talrino.mrfixclient.personal_center;

import android.widget.CompoundButton;

/**
 * Forwards each checked change to the fragment's listener and does nothing while that listener is
 * null.
 */
final class CollectionFragment$1 implements CompoundButton.OnCheckedChangeListener {
	final CollectionFragment fragment;
	
	CollectionFragment$1(CollectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (fragment.listener != null) {
			fragment.listener.setChecked(isChecked);
		}
	}
}
