/*
 * Holds the views of one shop row; ShopListAdapter.getView finds them once on inflation and reuses
 * them through the row's tag.
 */
package com.talrino.mrfixclient.appointment.install;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

//店铺列表的item的布局解析缓存
final class ShopViewHolder {
	
	TextView shopNameTxt;
	TextView locationTxt;
	TextView integralTxt;
	TextView priceTxt;//价格
	RatingBar integralBar;
	ImageView shopImg;//图片
}
