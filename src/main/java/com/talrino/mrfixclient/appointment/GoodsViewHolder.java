/*
 * Caches a goods row's seven views so a reused row needs no further view lookups.
 */
package com.talrino.mrfixclient.appointment;

import android.widget.ImageView;
import android.widget.TextView;

final class GoodsViewHolder {
	ImageView image;
	TextView name;
	TextView sessions;
	TextView price;
	TextView originalPrice;
	TextView score;
	TextView number;
}
