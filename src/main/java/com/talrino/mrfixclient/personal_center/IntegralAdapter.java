/*
 * Feeds a list view with point records held by the owning fragment, reading its integralList on
 * every call so the adapter keeps no list of its own. Rows reuse a tagged holder of four text
 * views, and each bind sets name, detail, amount and date from the record at that position.
 */
package com.talrino.mrfixclient.personal_center;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mrfixclient.R;

final class IntegralAdapter extends BaseAdapter {

    final MyTaobaoFragment owner;

	IntegralAdapter(MyTaobaoFragment myTaobaoFragment) {
		owner = myTaobaoFragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows before the data arrives.
		return this.owner.integralList != null ? this.owner.integralList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.owner.integralList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntegralViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new IntegralViewHolder();
			convertView = this.owner.getActivity().getLayoutInflater().inflate(R.layout.self_integral_item, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.record_name_txt);
			viewHolder.detailText = (TextView) convertView.findViewById(R.id.record_detail_txt);
			viewHolder.integralText = (TextView) convertView.findViewById(R.id.record_integral_txt);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.record_date_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (IntegralViewHolder) convertView.getTag();
		}

		viewHolder.nameText.setText(this.owner.integralList.get(position).getFromString());
		viewHolder.detailText.setText(this.owner.integralList.get(position).getFromName());
		viewHolder.integralText.setText(this.owner.integralList.get(position).getNumber());
		viewHolder.integralText.setTextColor(0xffeeb418);
		// Amounts containing a minus sign get the second color; the reset on the line above is
		// needed because a recycled row may still carry it.
		if (this.owner.integralList.get(position).getNumber().indexOf("-") != -1) {
			viewHolder.integralText.setTextColor(0xffcb2d2d);
		}
		viewHolder.dateText.setText(this.owner.integralList.get(position).getAdd_time());

		return convertView;
	}

}
