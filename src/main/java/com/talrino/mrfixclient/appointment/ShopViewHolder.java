package com.talrino.mrfixclient.appointment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 本地团购服务列表项视图持有者
 * 
 */
final class ShopViewHolder {
	ImageView serviceImage;// 服务图1

	TextView serviceName;// 服务的名称
	TextView shopName;// 商店的名称
	TextView distance;// 距离
	TextView salePrice;// 服务的价格
	View salePriceLine;
	TextView originalPrice;// 市场价格
	View originalPriceLine;
	TextView serviceScore;// 服务得分
	TextView serviceNumber;// 服务人数
}
