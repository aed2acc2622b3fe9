/*
 * Groups a service row's name view, minus and plus buttons, count view and price view, so
 * rebinding a row skips lookups.
 */
package com.talrino.mrfixclient.appointment;

import android.widget.Button;
import android.widget.TextView;

/**
 * Caches one row's child views; it is stored as the row's tag.
 */
final class ServiceViewHolder {
    TextView nameView;
    Button reduceButton;
    TextView numView;
    Button addButton;
    TextView priceView;
}
