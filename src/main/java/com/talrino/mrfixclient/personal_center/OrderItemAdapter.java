/*
 * Shows the order items held on OrderPayFragment in a list, one row per item with its name, count
 * and price. The adapter keeps no copy of its own: each call reads fragment.orderItems directly.
 */
package com.talrino.mrfixclient.personal_center;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;

final class OrderItemAdapter extends BaseAdapter {
    final OrderPayFragment fragment;

    OrderItemAdapter(OrderPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty and no item is read.
        return fragment.orderItems != null ? fragment.orderItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fragment.orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; a reused row keeps its
            // layout and is refilled below.
            convertView = fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.official_make_an_appoinment_item, null);
        }
        TextView serviceNameView = (TextView) convertView.findViewById(R.id.service_name);
        TextView subNumView = (TextView) convertView.findViewById(R.id.sub_num);
        TextView subTotalView = (TextView) convertView.findViewById(R.id.sub_total);
        serviceNameView.setText(this.fragment.orderItems.get(position).getGood_name());
        subNumView.setText(this.fragment.orderItems.get(position).getCount());
        // String concatenation turns the numeric price into text.
        subTotalView.setText(this.fragment.orderItems.get(position).getPrice() + "");
        return convertView;
    }
}
