/*
 * Caches a child row's click area, check mark, name and price views.
 */
package com.talrino.mrfixclient.appointment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ServiceItemHolder {
    RelativeLayout selectLayout;
    ImageView selectBox;
    TextView nameView;
    TextView priceView;
}
