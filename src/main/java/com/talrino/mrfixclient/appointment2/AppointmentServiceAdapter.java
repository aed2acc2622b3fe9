/*
 * Supplies one row per ordered service to the appointment list. It reads the service list and
 * inflater straight from the owning fragment, so the rows reflect whatever list that fragment
 * holds.
 */
package com.talrino.mrfixclient.appointment2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.OfficialServiceProject;

final class AppointmentServiceAdapter extends BaseAdapter {

	final AppointmentFragment fragment;

	AppointmentServiceAdapter(AppointmentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		return fragment.services != null ? fragment.services.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return fragment.services.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Only the row view is recycled; no holder is kept, so the three text views are looked up
		// again on every call.
		if (convertView == null) {
			convertView = fragment.inflater.inflate(R.layout.official_make_an_appoinment_item, null);
		}

		TextView serviceNameTxt = (TextView) convertView.findViewById(R.id.service_name);
		TextView totalTxt = (TextView) convertView.findViewById(R.id.sub_total);
		TextView numTxt = (TextView) convertView.findViewById(R.id.sub_num);

		OfficialServiceProject os = fragment.services.get(position);
		serviceNameTxt.setText(os.getService_name());
		// The subtotal uses the same count times price as the fragment's total, so the rows add up
		// to the footer figure.
		totalTxt.setText((os.getTempNum() * os.getPrice()) + "");
		numTxt.setText(os.getTempNum() + "");
		return convertView;
	}

}
