/*
 * A click handler that opens ShopImageFragment in a container activity, passing the owning
 * fragment's shopDetails under "shop_detail".
 */
package com.talrino.mrfixclient.appointment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.talrino.mrfixclient.app.FragmentContainerActivity;

final class ShopImageClickListener implements OnClickListener {
	final ServiceAppointmentFragment fragment;

	ShopImageClickListener(ServiceAppointmentFragment serviceAppointmentFragment) {
		fragment = serviceAppointmentFragment;
	}

	@Override
	public final void onClick(View v) {
		final Bundle args = new Bundle();
		// The field is read at click time, so whatever it holds then, null included, is what gets
		// sent.
		args.putSerializable("shop_detail",
				fragment.shopDetails);
		FragmentContainerActivity.startFragment(fragment,
				ShopImageFragment.class, args);
	}
}
