/*
 * Holds one evaluation row's child views, looked up once when the row is inflated and kept in its
 * tag so EvaluationAdapter can refill a recycled row without searching again.
 */
package com.talrino.mrfixclient.appointment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class EvaluationViewHolder {

	View divider;
	ImageView avatar;
	TextView plateNo;
	ImageView star1;
	ImageView star2;
	ImageView star3;
	ImageView star4;
	ImageView star5;
	TextView score;
	TextView time;
	TextView content;
	TextView carType;
	TextView serviceItems;
	TextView shopReply;
	LinearLayout imagesLayout;
	ImageView img1;
	ImageView img2;
	ImageView img3;
	ImageView img4;
}
