/*
 * Fills reused order rows from the owning fragment's orders list, and reads that list directly on
 * every call so the adapter always matches what the fragment currently holds. Each bindItem
 * variant first resets the holder's buttons, layouts and image. It then looks up the order at the
 * position and fills the name, the price and the date fields that variant uses. All variants share
 * bindTypeImage to pick the row image from the order type and the first item's image URL, and all
 * but bindItemType2 call bindCheckbox for edit mode. Row buttons get the order as their tag and
 * the fragment as their click listener, so one handler serves every row.
 */
package com.talrino.mrfixclient.personal_center;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.orderlist.OrderListAdapter;
import com.talrino.mrfixclient.personal_center.orderlist.OrderViewHolder;

/**
 * Binds the orders held by {@link OrderListFragment} into list rows, one binding per order tab.
 */
final class OrderAdapter extends OrderListAdapter {
    /**
     * Source of the rows: it supplies orders and timePeriods, and it receives the clicks from the
     * row buttons.
     */
    final OrderListFragment orderFragment;

    /**
     * The context and token go unchanged to OrderListAdapter; the fragment is kept for data and
     * click handling.
     */
    public OrderAdapter(OrderListFragment orderFragment, Context context, int token) {
        super(context, token);
        this.orderFragment = orderFragment;
    }

    /**
     * Chooses the row image by order type. Type 1 first sets the belt_parts_install drawable and,
     * only when imageUrl is non-empty, asks ImageLoader to display that URL in the same view, so
     * the drawable is what shows when there is no URL. Types 3 and 5 set fixed drawables and
     * ignore imageUrl. Any other type sets nothing and leaves the image that the caller cleared
     * with setImageBitmap(null).
     */
    private static void bindTypeImage(OrderViewHolder holder, int type, String imageUrl) {
        switch (type) {
            case 1:
                holder.categoryView.setText("");
                holder.imageView.setImageResource(R.drawable.belt_parts_install);
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
                }
                break;
            case 3:
                holder.categoryView.setText("");
                holder.imageView.setImageResource(R.drawable.rescue);
                break;
            case 5:
                holder.categoryView.setText("");
                holder.imageView.setImageResource(R.drawable.special_offer);
                break;
        }
    }

    /**
     * Acts only in edit mode: it shows the checkbox in place of the arrow and restores its state
     * from checkedStates, keyed by the order's id as an int. The order goes into the tag so the
     * shared checkListener can tell which order was toggled. When not editable, nothing is
     * touched, so the checkbox and arrow keep whatever visibility the holder already had.
     */
    private void bindCheckbox(OrderViewHolder holder, PersonalCenterOrder order) {
        if (editable) {
            holder.checkBox.setChecked(checkedStates.get(Integer.valueOf(order.getId()).intValue()));
            holder.checkBox.setTag(order);
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Default row: the red button is shown with the order as its tag, the yellow button is hidden,
     * and the install time fills the start date field.
     */
    @Override
    public final void bindItem(OrderViewHolder holder, int position) {
        // Stays null when the order has no items, and bindTypeImage treats that as having no URL.
        String imageUrl = null;
        // Reset first, because a reused holder may still carry the previous row's image and button
        // state.
        holder.redButton.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        holder.yellowButton.setVisibility(View.GONE);
        // Any exception while binding is caught and dropped, and the row keeps whatever fields
        // were set before it.
        try {
            final PersonalCenterOrder order = orderFragment.orders.get(position);
            if (order != null) {
                bindCheckbox(holder, order);
                holder.startDateLabelView.setText("");
                // Only the first item's image is used for the row.
                if (order.getItems() != null && order.getItems().size() > 0) {
                    imageUrl = order.getItems().get(0).getImage();
                }
                bindTypeImage(holder, order.getType(), imageUrl);
                holder.nameView.setText(order.getOrder_name());
                // Concatenation gives setText a String; TextView.setText(int) would read a bare
                // number as a string resource id.
                holder.priceView.setText(order.getSale_price() + "");
                holder.redButton.setText("");
                // The tag set next carries the order to the fragment's click handler.
                holder.redButton.setOnClickListener(orderFragment);
                holder.redButton.setTag(order);
                holder.startDateView.setText(order.getInstall_time());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row with the over-date layout. The yellow button is wired to the fragment and the red one is
     * hidden. The reserve date plus its time period fills the start date, and the validity date
     * fills the end date.
     */
    @Override
    public final void bindItemType1(OrderViewHolder holder, int position) {
        String imageUrl = null;
        holder.overDateLayout.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        try {
            final PersonalCenterOrder order = orderFragment.orders.get(position);
            if (order != null) {
                bindCheckbox(holder, order);
                holder.startDateLabelView.setText("");
                holder.startDateLabelView.setText("");
                // Type 3 gets no reservation text.
                if (order.getType() == 3) {
                    holder.startDateView.setText("");
                } else {
                    // reserve_time is a 1-based slot index, so reserve_time 2 shows
                    // timePeriods[1]. A value of 0, or one past the array's end, throws, and the
                    // catch then skips the remaining fields.
                    holder.startDateView.setText(order.getReserve_date() + "\t" + orderFragment.timePeriods[order.getReserve_time() - 1]);
                }
                if (order.getItems() != null && order.getItems().size() > 0) {
                    imageUrl = order.getItems().get(0).getImage();
                }
                bindTypeImage(holder, order.getType(), imageUrl);
                holder.nameView.setText(order.getOrder_name());
                holder.priceView.setText(order.getSale_price() + "");
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.yellowButton.setText("");
                holder.yellowButton.setOnClickListener(orderFragment);
                holder.yellowButton.setTag(order);
                // Hidden after the yellow button is set up, so this row offers only the yellow
                // action.
                holder.redButton.setVisibility(View.GONE);
                holder.endDateLabelView.setText("");
                holder.endDateView.setText(order.getValidity_date());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row with both buttons wired to the fragment and the same reservation and validity dates as
     * bindItemType1; this variant leaves the checkbox as it is.
     */
    @Override
    public final void bindItemType2(OrderViewHolder holder, int position) {
        String imageUrl = null;
        holder.overDateLayout.setVisibility(View.VISIBLE);
        holder.redButton.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        try {
            final PersonalCenterOrder order = orderFragment.orders.get(position);
            if (order != null) {
                holder.startDateLabelView.setText("");
                if (order.getType() == 3) {
                    holder.startDateView.setText("");
                } else {
                    // Same 1-based slot lookup as in bindItemType1.
                    holder.startDateView.setText(order.getReserve_date() + "\t" + orderFragment.timePeriods[order.getReserve_time() - 1]);
                }
                holder.yellowButton.setText("");
                if (order.getItems() != null && order.getItems().size() > 0) {
                    imageUrl = order.getItems().get(0).getImage();
                }
                bindTypeImage(holder, order.getType(), imageUrl);
                holder.nameView.setText(order.getOrder_name());
                holder.priceView.setText(order.getSale_price() + "");
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.yellowButton.setOnClickListener(orderFragment);
                holder.yellowButton.setTag(order);
                holder.redButton.setText("");
                holder.redButton.setOnClickListener(orderFragment);
                holder.redButton.setTag(order);
                holder.endDateLabelView.setText("");
                holder.endDateView.setText(order.getValidity_date());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row for statuses 4 to 7. It hides the button layout and the end date value, picks labels by
     * status, and shows the refund time as the start date. Unlike the other variants, it logs
     * exceptions instead of dropping them.
     */
    @Override
    public final void bindItemType4(OrderViewHolder holder, int position) {
        holder.redButton.setVisibility(View.VISIBLE);
        holder.overDateLayout.setVisibility(View.VISIBLE);
        // This row has no action buttons and no end date value; only the end date label remains.
        holder.buttonLayout.setVisibility(View.GONE);
        holder.endDateView.setVisibility(View.GONE);
        try {
            final PersonalCenterOrder order = orderFragment.orders.get(position);
            if (order != null) {
                bindCheckbox(holder, order);
                String imageUrl = null;
                if (order.getItems() != null && order.getItems().size() > 0) {
                    imageUrl = order.getItems().get(0).getImage();
                }
                bindTypeImage(holder, order.getType(), imageUrl);
                // Statuses 4 and 6 get a fixed start date label text, and all four set the end
                // date label to grey #cacaca. Any other status leaves both labels as the reused
                // holder had them.
                if (order.getStatus() == 4) {
                    holder.startDateLabelView.setText("\u7533\u8bf7\u9000\u6b3e\u65f6\u95f4\uff1a");
                    holder.endDateLabelView.setText("");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cacaca"));
                } else if (order.getStatus() == 5) {
                    holder.startDateLabelView.setText("");
                    holder.endDateLabelView.setText("");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cacaca"));
                } else if (order.getStatus() == 6) {
                    holder.startDateLabelView.setText("\u63d0\u4ea4\u6295\u8bc9\u65f6\u95f4\uff1a");
                    holder.endDateLabelView.setText("");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cacaca"));
                } else if (order.getStatus() == 7) {
                    holder.startDateLabelView.setText("");
                    holder.endDateLabelView.setText("");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cacaca"));
                }
                holder.nameView.setText(order.getOrder_name());
                holder.priceView.setText(order.getSale_price() + "");
                // The refund time fills the start date for every status.
                holder.startDateView.setText(order.getRefund_time());
            }
        } catch (Exception e) {
            Log.e(TAG, "getViewFromRefund exception " + e, e);
        }
    }

    /**
     * A null orders list counts as zero rows.
     */
    @Override
    public final int getCount() {
        return orderFragment.orders != null ? orderFragment.orders.size() : 0;
    }

    /**
     * Returns the order at index straight from the fragment's list, with no guard.
     */
    @Override
    public final Object getItem(int index) {
        return orderFragment.orders.get(index);
    }

    /**
     * The position doubles as the id, so ids follow list order rather than the order itself.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }
}
