/*
 * Base adapter for the personal-center order lists. It inflates one shared row layout, resets the
 * checkbox and arrow, then passes the row to one of five bind hooks, chosen by the type given at
 * construction. Subclasses override the hook that matches their type, because the base hooks do
 * nothing. Selection is tracked by order id in checkedStates, which checkListener and
 * setAllChecked fill and getCheckedStates returns. setItems and setEditable both trigger a redraw.
 */
package com.talrino.mrfixclient.personal_center.orderlist;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterOrder;

import java.util.List;

public abstract class OrderListAdapter extends BaseAdapter {

    protected static final String TAG = OrderListAdapter.class.getSimpleName();

    /**
     * Keyed by order id, not row position, so a selection stays with its order when pages are
     * appended. Only checked ids are stored, and unchecking removes the key.
     */
    protected SparseBooleanArray checkedStates = new SparseBooleanArray();

    private LayoutInflater inflater;

    /**
     * Loosely typed. setAllChecked skips any element that is not a PersonalCenterOrder.
     */
    protected List<?> items;

    private Context context;

    /**
     * Fixed at construction. getView switches on it, and a value outside 1 to 5 binds nothing
     * beyond the reset defaults.
     */
    private int viewType;

    /**
     * Only stored and redrawn here. Subclasses read it while binding.
     */
    protected boolean editable;

    private final static int ADAPTER_ITEM_TYPE_1 = 1;

    public final static int ADAPTER_ITEM_TYPE_2 = 2;

    public final static int ADAPTER_ITEM_TYPE_3 = 3;

    public final static int ADAPTER_ITEM_TYPE_4 = 4;

    public final static int ADAPTER_ITEM_TYPE_5 = 5;

    public OrderListAdapter(Context context, int itemType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        viewType = itemType;
    }


    public final void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public final void setItems(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Casts the button's tag to the row's PersonalCenterOrder, so a subclass must set that tag
     * before attaching this listener. For example, checking order 12 stores key 12 as true, and
     * unchecking it deletes key 12.
     */
    protected CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PersonalCenterOrder order = (PersonalCenterOrder) buttonView.getTag();
            if (isChecked) {
                checkedStates.put(Integer.valueOf(order.getId()), isChecked);
            } else {
                checkedStates.delete(Integer.valueOf(order.getId()));
            }
        }
    };

    public final SparseBooleanArray getCheckedStates() {
        return checkedStates;
    }

    /**
     * Checking all marks every non-null PersonalCenterOrder in the current items. Unchecking
     * clears every stored id, including ids not in the current list. For example, items with ids 3
     * and 8 plus a null entry leave keys 3 and 8 set.
     */
    public final void setAllChecked(boolean isChecked) {
        if (isChecked && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && items.get(i) instanceof PersonalCenterOrder) {
                    PersonalCenterOrder order = (PersonalCenterOrder) items.get(i);
                    checkedStates.put(Integer.valueOf(order.getId()), true);
                }
            }
        } else {
            checkedStates.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置数据到type1类型的view
     *
     * @param holder
     * @param position
     */
    public void bindItemType1(OrderViewHolder holder, int position) {

    }

    /**
     * 设置数据到type2类型的view
     *
     * @param holder
     * @param position
     */
    public void bindItemType2(OrderViewHolder holder, int position) {

    }

    /**
     * 设置数据到type3类型的view
     *
     * @param holder
     * @param position
     */
    public void bindItemType3(OrderViewHolder holder, int position) {

    }

    /**
     * 设置数据到type4类型的view
     *
     * @param holder
     * @param position
     */
    public void bindItemType4(OrderViewHolder holder, int position) {

    }

    /**
     * Called for ADAPTER_ITEM_TYPE_5, the type OutDateOrderAdapter passes.
     */
    public void bindItem(OrderViewHolder holder, int position) {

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder = null;
        // Child views are looked up once per inflated row and cached in an OrderViewHolder kept as
        // the tag.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.personal_center_common_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.service_img);
            holder.categoryView = (TextView) convertView.findViewById(R.id.service_category_txt);
            holder.nameView = (TextView) convertView.findViewById(R.id.service_name_txt);
            holder.priceView = (TextView) convertView.findViewById(R.id.service_price_txt);
            holder.startDateLabelView = (TextView) convertView.findViewById(R.id.start_date_label);
            holder.startDateView = (TextView) convertView.findViewById(R.id.start_date_txt);
            holder.overDateLayout = (LinearLayout) convertView.findViewById(R.id.over_date_layout);
            holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.button_layout);
            holder.endDateLabelView = (TextView) convertView.findViewById(R.id.end_date_label);
            holder.endDateView = (TextView) convertView.findViewById(R.id.end_date_txt);
            holder.yellowButton = (Button) convertView.findViewById(R.id.yellow_btn);
            holder.redButton = (Button) convertView.findViewById(R.id.red_btn);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.operation_cbx);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.right_arrow);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // The listener is detached first because a recycled row's checkbox still carries the
        // previous row's listener and tag. Any setChecked during binding would otherwise record
        // the state under the old order's id. Hiding the checkbox and showing the arrow gives
        // every hook the same starting point.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(View.GONE);
        holder.arrowView.setVisibility(View.VISIBLE);
        switch (viewType) {
            case ADAPTER_ITEM_TYPE_1:
                bindItemType1(holder, position);
                break;
            case ADAPTER_ITEM_TYPE_2:
                bindItemType2(holder, position);
                break;
            case ADAPTER_ITEM_TYPE_3:
                bindItemType3(holder, position);
                break;
            case ADAPTER_ITEM_TYPE_4:
                bindItemType4(holder, position);
                break;
            case ADAPTER_ITEM_TYPE_5:
                bindItem(holder, position);
                break;

        }
        return convertView;
    }
}
