/*
 * Caches one order detail row's three text views so OrderDetailAdapter can reuse them.
 */
package com.talrino.mrfixclient.personal_center.orderlist;

import android.widget.TextView;

final class OrderDetailViewHolder {

    TextView countView;
    TextView nameView;
    TextView priceView;
}
