/*
 * Besides its three buttons, it keeps the RegionAdapter that made it, set by the constructor and
 * never replaced.
 */
package com.talrino.mrfixclient.appointment;

import android.widget.RadioButton;

/**
 * Holds the three buttons of one row view and is stored as that view's tag.
 */
final class RegionViewHolder {

	RegionViewHolder(RegionAdapter adapter) {
		this.adapter = adapter;
	}

	RadioButton firstButton;
	RadioButton secondButton;
	RadioButton thirdButton;
	final RegionAdapter adapter;
}
