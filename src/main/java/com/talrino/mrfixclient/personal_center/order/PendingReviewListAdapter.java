/*
 * Binds rows of the pending-review order list, which use the third row layout of OrderListAdapter,
 * and wires each row's two buttons to screens started through FragmentContainerActivity. Rows take
 * their data from the adapter's items, while the button handlers read
 * PendingReviewListFragment.orders at click time, using the row index captured at bind time, so
 * both lists must line up by position. The yellow button opens OrderEvaluateFragment for a result,
 * which the fragment's onActivityResult handles; the red button opens ComplainFragment.
 */
package com.talrino.mrfixclient.personal_center.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.ComplainFragment;
import com.talrino.mrfixclient.personal_center.orderlist.OrderListAdapter;
import com.talrino.mrfixclient.personal_center.orderlist.OrderViewHolder;

final class PendingReviewListAdapter extends OrderListAdapter {
    /**
     * Used both to reach the fragment's orders list and as the fragment that starts the child
     * screens.
     */
    final PendingReviewListFragment fragment;

    public PendingReviewListAdapter(PendingReviewListFragment fragment, Context context) {
        super(context, OrderListAdapter.ADAPTER_ITEM_TYPE_3);
        this.fragment = fragment;
    }

    @Override
    public final void bindItemType3(OrderViewHolder holder, int index) {
        holder.redButton.setVisibility(View.VISIBLE);
        try {
            PersonalCenterOrder personalCenterOrder = (PersonalCenterOrder) items.get(index);
            if (personalCenterOrder != null) {
                // Type picks the picture: 1 shows belt_parts_install and then loads the order
                // image over it when one is set, while 3 and 5 show fixed pictures with no remote
                // image.
                if (personalCenterOrder.getType() == 1) {
                    holder.categoryView.setText("");
                    holder.imageView.setImageResource(R.drawable.belt_parts_install);
                    if (!TextUtils.isEmpty(personalCenterOrder.getImage())) {
                        ImageLoader.getInstance().displayImage(personalCenterOrder.getImage(), holder.imageView);
                    }
                } else if (personalCenterOrder.getType() == 3) {
                    holder.categoryView.setText("");
                    holder.imageView.setImageResource(R.drawable.rescue);
                } else if (personalCenterOrder.getType() == 5) {
                    holder.categoryView.setText("");
                    holder.imageView.setImageResource(R.drawable.special_offer);
                }
                holder.nameView.setText(personalCenterOrder.getOrder_name());
                holder.endDateLabelView.setText("");
                holder.priceView.setText("" + personalCenterOrder.getSale_price());
                holder.startDateView.setText(personalCenterOrder.getInstall_time());
                holder.yellowButton.setText("");
                holder.yellowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // getId() is a string and must hold a decimal integer, since it is sent as
                        // an int order_id; a value like "12a" throws here, outside the bind try
                        // block.
                        int orderId = Integer.parseInt(fragment.orders.get(index).getId());
                        int type = fragment.orders.get(index).getType();
                        bundle.putInt("order_id", orderId);
                        bundle.putInt("type", type);
                        FragmentContainerActivity.startFragmentForResult(fragment, OrderEvaluateFragment.class, bundle, 0);
                    }
                });
                holder.redButton.setText("");
                holder.redButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PersonalCenterOrder order = fragment.orders.get(index);
                        Bundle bundle = new Bundle();
                        // Complaints get the id as a string, plus the whole order as a
                        // Serializable under data.
                        bundle.putString("order_id", fragment.orders.get(index).getId());
                        bundle.putSerializable("data", order);
                        FragmentContainerActivity.startFragment(fragment, ComplainFragment.class, bundle);
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "getView exception " + ex, ex);
        }
    }
}
