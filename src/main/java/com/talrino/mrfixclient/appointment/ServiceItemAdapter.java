/*
 * Lists service items in two row kinds: top-level headers whose pid is 0, and selectable child
 * rows that show a title and a price. Tapping a child row toggles its check mark and records the
 * choice in selectedMap under the item's id, and getSelection exposes that map. Child rows cache
 * their subviews in a ServiceItemHolder kept in the row's tag. setItems swaps in a new list and
 * refreshes the view.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.ServiceInfoItem;

import java.util.List;

/**
 * 选择服务类型列表（分两类显示）
 */
public final class ServiceItemAdapter extends BaseAdapter {
    // 选中的字典表，key是服务类项的id，value是是否选中（true或false）
    SparseBooleanArray selectedMap = new SparseBooleanArray();

    /**
     * The list may be null, in which case the adapter reports zero rows.
     */
    private List<ServiceInfoItem> items;
    private LayoutInflater inflater;

    /**
     * The inflater is taken from the given context and used for both row layouts.
     */
    public ServiceItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        initSelection();
    }

    /**
     * 初始化选择字典表的值
     */
    private void initSelection() {
        // The constructor calls this while items is still null, so getCount is 0 and nothing is
        // added; ids missing from the map read as false anyway.
        for (int i = 0; i < this.getCount(); i++)
            selectedMap.put(items.get(i).getId(), false);
    }

    /**
     * 获取选择字典
     */
    public final SparseBooleanArray getSelection() {
        // Returns the adapter's own map, so later taps keep showing up in what the caller holds.
        return this.selectedMap;
    }

    /**
     * The selections are not cleared here, so ids chosen before the new list arrives stay marked.
     */
    public final void setItems(List<ServiceInfoItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // Two view types, matching the 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // 父ID为0的则为一级目录
        return items.get(position).getPid() == 0 ? 0 : 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ServiceInfoItem item = items.get(position);
        // The list recycles only views of the same type, so a recycled child row always carries a
        // holder tag.
        switch (getItemViewType(position)) {
            case 0:
                // 服务类一级目录
                if (view == null) {
                    view = inflater.inflate(R.layout.service_items_listview_item_header, null);
                }
                ((TextView) view.findViewById(R.id.service_items_header_title)).setText(item.getTitle());
                View divider = view.findViewById(R.id.service_items_header_divider);
                // Only the header at position 0 hides its divider; a header at position 5, for
                // example, shows it.
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // 服务二级目录
                final ServiceItemHolder holder;
                if (view == null) {
                    holder = new ServiceItemHolder();
                    view = inflater.inflate(R.layout.service_items_listview_item, null);
                    holder.selectLayout = (RelativeLayout) view.findViewById(R.id.service_items_select_layout);
                    holder.selectBox = (ImageView) view.findViewById(R.id.service_items_listview_item_select_boxs);
                    holder.nameView = (TextView) view.findViewById(R.id.service_items_listview_item_name);
                    holder.priceView = (TextView) view.findViewById(R.id.service_items_listview_item_price);
                    view.setTag(holder);
                } else
                    holder = (ServiceItemHolder) view.getTag();

                // An item id absent from the map reads as false, so its check mark is hidden.
                if (selectedMap.get(item.getId()))
                    holder.selectBox.setVisibility(View.VISIBLE);
                else
                    holder.selectBox.setVisibility(View.INVISIBLE);

                // The listener is replaced on every bind so that it captures this row's item and
                // holder; otherwise a recycled view would toggle the item it showed before.
                holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Flips both the check mark and the stored flag, so the two stay in step.
                        if (!selectedMap.get(item.getId())) {
                            holder.selectBox.setVisibility(View.VISIBLE);
                            selectedMap.put(item.getId(), true);
                        } else {
                            holder.selectBox.setVisibility(View.INVISIBLE);
                            selectedMap.put(item.getId(), false);
                        }
                    }
                });

                holder.nameView.setText(item.getTitle());
                // The price is appended as text after the currency sign and a space.
                holder.priceView.setText("¥ " + item.getShopPrice());
                break;
            default:
                break;
        }
        return view;
    }
}
