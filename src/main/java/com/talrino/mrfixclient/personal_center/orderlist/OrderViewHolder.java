/*
 * Holds the views of one order row so OrderListAdapter subclasses can fill them without looking
 * them up again. The fields are public and set from outside, and each bind method uses only the
 * ones its row type needs.
 */
package com.talrino.mrfixclient.personal_center.orderlist;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one order row (layout personal_center_common_item).
 */
public final class OrderViewHolder {
	public ImageView imageView;
	public TextView categoryView;
	public TextView nameView;
	public TextView priceView;
	public TextView startDateLabelView;
	public TextView startDateView;
	public LinearLayout overDateLayout;
	public LinearLayout buttonLayout;
	public TextView endDateLabelView;
	public TextView endDateView;
	public Button yellowButton;
	public Button redButton;
	public CheckBox checkBox;
	public ImageView arrowView;
}
