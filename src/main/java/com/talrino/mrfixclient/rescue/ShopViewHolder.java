/*
 * Caches a list row's child views so ShopListAdapter.getView finds them once per inflated row and
 * reuses them through the row's tag.
 */
package com.talrino.mrfixclient.rescue;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

final class ShopViewHolder {
    ImageView shopImage ;
    
    TextView nameText ;
    TextView locationText ;
    RatingBar ratingBar ;
    TextView integralText ;
    TextView startPriceText ;
    Button submitButton ;
    Button callButton ;
}
