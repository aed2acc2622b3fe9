/*
 * Caches one list row's child views, so SpecialGoodsAdapter looks them up once at inflation and
 * reuses them whenever that row is recycled.
 */
package com.talrino.mrfixclient.personal_center.special;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder {
	TextView score;
	TextView number;
	ImageView picture;
	TextView serviceName;
	TextView shopName;
	TextView distance;
	LinearLayout operationLayout;
	CheckBox checkBox;
	TextView bargainPrice;
	TextView originalPrice;

	ViewHolder() {

	}
}
