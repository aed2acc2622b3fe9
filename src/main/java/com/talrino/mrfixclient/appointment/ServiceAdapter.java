/*
 * Binds the dialog's chosen shop services to list rows that show a name, a quantity, a price and
 * minus and plus buttons. Quantities are not kept here but in the owning dialog's serviceNums
 * array, indexed by row position. That array must therefore be sized and filled (one entry per
 * item, starting at "1") before setItems is called. Each button click writes the new count back
 * into that array and repaints the count and price of that row only.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.ShopServiceInfo;

import java.util.List;

final class ServiceAdapter extends BaseAdapter {

    /**
     * Null until setItems runs; getCount then reports 0, so the ListView draws no rows, while
     * getItem and getView would fail if asked.
     */
    private List<ShopServiceInfo> services;
    private LayoutInflater inflater;

    public ServiceAdapter(ServiceAppointmentDialog dialog, Context context) {
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and asks the ListView to redraw; position i here must match
     * index i of dialog.serviceNums.
     */
    public void setItems(List<ShopServiceInfo> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return services != null ? services.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the holder kept as the view's tag. Listeners are reattached on
     * every bind so that they capture this call's position, service and holder rather than those
     * of the row the view last showed.
     */
    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        final ServiceViewHolder holder;
        final ShopServiceInfo service = services.get(position);
        if (convertView == null) {
            holder = new ServiceViewHolder();
            convertView = inflater.inflate(
                    R.layout.service_appointment_dialog_listview_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.service_appointment_dialog_service_name);
            holder.reduceButton = (Button) convertView
                    .findViewById(R.id.service_appointment_dialog_reduce);
            holder.numView = (TextView) convertView
                    .findViewById(R.id.service_appointment_dialog_service_num);
            holder.addButton = (Button) convertView
                    .findViewById(R.id.service_appointment_dialog_add);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.service_appointment_dialog_service_price);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }
        holder.nameView.setText(service.getService_name());
        holder.numView.setText(dialog.serviceNums[position]);
        // The price shown is unit price times quantity, e.g. price 30 with quantity "2" gives "¥
        // 60".
        holder.priceView.setText("¥ " + service.getPrice()
                * Integer.parseInt(dialog.serviceNums[position]));
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // quantity of this item, kept per position in the dialog
                int count = Integer.parseInt(dialog.serviceNums[position]);
                // The quantity floor is 1: at 1 the count is left unchanged and only a toast
                // appears, and only while the dialog is attached.
                if (count <= 1) {
                    if (dialog.getActivity() != null) {
                        Toast.makeText(dialog.getActivity(), "预约数量不能少于1",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    count--;
                    // Written back so that a rebind after scrolling, and the order later
                    // submitted, both see the new count.
                    dialog.serviceNums[position] = String.valueOf(count);
                    holder.numView.setText(String.valueOf(count));
                    holder.priceView.setText("¥ " + service.getPrice()
                            * count);
                }
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // There is no upper limit; each click adds one and recomputes the price from the
                // new count.
                int count = Integer.parseInt(dialog.serviceNums[position]);
                count++;
                dialog.serviceNums[position] = String.valueOf(count);
                holder.numView.setText(String.valueOf(count));
                holder.priceView.setText("¥ " + service.getPrice() * count);
            }
        });
        return convertView;
    }

    /**
     * Owner of the quantity array. Its getActivity also supplies the context for toasts.
     */
    final ServiceAppointmentDialog dialog;

}
