/*
 * Caches one row's child views, looked up once per inflated row in CollectShopAdapter.getView and
 * stored as the row's tag for reuse.
 */
package com.talrino.mrfixclient.personal_center.collect;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

final class ViewHolder {
    ImageView shopImage;
    TextView nameView;
    RatingBar ratingBar;
    CheckBox checkBox;
    LinearLayout operationLayout;
    TextView addressView;
    TextView markView;
}
