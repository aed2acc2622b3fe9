/*
 * Caches one finished order row's views: shop, date, price, item sub-rows, action button.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class FinishedOrderViewHolder {
	TextView shopNameText;
	TextView dateText;
	TextView priceText;
	LinearLayout itemsLayout;
	Button actionButton;
}
