/*
 * Caches the four text views of one point record row.
 */
package com.talrino.mrfixclient.personal_center;

import android.widget.TextView;

final class IntegralViewHolder {
	TextView nameText;
	TextView detailText;
	TextView integralText;
	TextView dateText;
}
