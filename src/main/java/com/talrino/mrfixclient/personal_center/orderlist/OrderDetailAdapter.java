/*
 * Feeds a ListView with the line items of one order. setItems swaps in the list and redraws, and
 * getView fills each row's name, count and price views through a cached OrderDetailViewHolder.
 */
package com.talrino.mrfixclient.personal_center.orderlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;

import java.util.List;

public final class OrderDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setItems is called. getCount then reports zero rows, so getView is never asked
     * for a position.
     */
    private List<PersonalCenterOrderItem> items;

    public OrderDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public final void setItems(List<PersonalCenterOrderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different item once setItems supplies a
        // new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDetailViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. Its holder goes into the view's
        // tag, so a reused row skips the findViewById lookups.
        if (convertView == null) {
            holder = new OrderDetailViewHolder();
            convertView = inflater.inflate(R.layout.order_detail_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.service_name);
            holder.countView = (TextView) convertView.findViewById(R.id.service_num);
            holder.priceView = (TextView) convertView.findViewById(R.id.service_price);
            convertView.setTag(holder);
        } else {
            holder = (OrderDetailViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getGood_name());
        holder.countView.setText(items.get(position).getCount());
        holder.priceView.setText("￥" + items.get(position).getPrice());
        return convertView;
    }
}
