/*
 * Binds refund and complaint orders into the shared order row, as the type-5 hook of
 * OrderListAdapter. Each row takes its order from the fragment's orders list by position. The
 * order type sets the category text and image, and the status sets the label texts and colour.
 * Name, price and a day-only date follow.
 */
package com.talrino.mrfixclient.personal_center.outdateorder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.orderlist.OrderListAdapter;
import com.talrino.mrfixclient.personal_center.orderlist.OrderViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

final class OutDateOrderAdapter extends OrderListAdapter {

    /**
     * Rows are read from fragment.orders rather than items. The fragment passes that same list to
     * setItems, so row count and row data stay in step.
     */
    final OutDateOrderFragment fragment;

    public OutDateOrderAdapter(OutDateOrderFragment fragment, Context context) {
        super(context, OrderListAdapter.ADAPTER_ITEM_TYPE_5);
        this.fragment = fragment;
    }

    @Override
    public final void bindItem(OrderViewHolder holder, int position) {
        // Every row shows the red button and date layout and hides the button row and the end date
        // value. The end date label carries the status text instead.
        holder.redButton.setVisibility(View.VISIBLE);
        holder.overDateLayout.setVisibility(View.VISIBLE);
        holder.buttonLayout.setVisibility(View.GONE);
        holder.endDateView.setVisibility(View.GONE);
        try {
            PersonalCenterOrder personalCenterOrder = fragment.orders.get(position);
            if (personalCenterOrder != null) {
                // Only types 1, 5 and 3 are handled. Any other type keeps the category text and
                // image left by the row that last used this view. Type 1 sets a bundled image
                // first and loads the remote one only when a URL is present.
                if (personalCenterOrder.getType() == 1) {
                    holder.categoryView.setText("带件安装");
                    holder.imageView.setImageResource(R.drawable.picture01);
                    if (!TextUtils.isEmpty(personalCenterOrder.getImage())) {
                        ImageLoader.getInstance().displayImage(personalCenterOrder.getImage(),
                                holder.imageView);
                    }

                } else if (personalCenterOrder.getType() == 5) {
                    holder.categoryView.setText("本地特价");
                    holder.imageView.setImageResource(R.drawable.special_offer);
                } else if (personalCenterOrder.getType() == 3) {
                    holder.categoryView.setText("紧急救援");
                    holder.imageView.setImageResource(R.drawable.rescue);
                }
                // Statuses 4 and 6 share one label colour, and 5 and 7 share another. Any other
                // status keeps the previous row's labels.
                if (personalCenterOrder.getStatus() == 4) {
                    holder.startDateLabelView.setText("申请退款时间：");
                    holder.endDateLabelView.setText("退款处理中");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cb2d2d"));
                } else if (personalCenterOrder.getStatus() == 5) {
                    holder.startDateLabelView.setText("退款时间：");
                    holder.endDateLabelView.setText("已退款");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cacaca"));
                } else if (personalCenterOrder.getStatus() == 6) {
                    holder.startDateLabelView.setText("提交投诉时间：");
                    holder.endDateLabelView.setText("投诉处理中");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cb2d2d"));
                } else if (personalCenterOrder.getStatus() == 7) {
                    holder.startDateLabelView.setText("完结时间：");
                    holder.endDateLabelView.setText("投诉已处理");
                    holder.endDateLabelView.setTextColor(Color.parseColor("#cacaca"));
                }
                holder.nameView.setText(personalCenterOrder.getOrder_name());
                holder.priceView.setText("￥" + personalCenterOrder.getSale_price());
                // Only the yyyy-MM-dd part of the validity date is shown. If the value cannot be
                // parsed, startDateView keeps the value as it came.
                holder.startDateView.setText(personalCenterOrder.getValidity_date());
                // parse reads from the start of the text, so it needs the date and the time
                // separated by a space. Any characters after the seconds are ignored.
                Date tmpDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(personalCenterOrder.getValidity_date());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                holder.startDateView.setText(format.format(tmpDate));
            }
        } catch (Exception e) {
            // the item stays partly filled when its data cannot be shown
        }
    }
}
