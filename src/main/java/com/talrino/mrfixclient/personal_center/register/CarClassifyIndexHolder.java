package com.talrino.mrfixclient.personal_center.register;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder类，在ListView中，会上存在大量的的类似item，需要加以保存
 * 
 * 
 */
final class CarClassifyIndexHolder {
	/**
	 * item标题
	 */
	TextView titleView;

	/**
	 * 内容文字
	 */
	TextView contentView;
	/**
	 * 车标图片
	 */
	ImageView logoView;

}
