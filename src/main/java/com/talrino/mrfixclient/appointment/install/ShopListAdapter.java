/*
 * Binds a list of service shops to rows showing name, distance, rating, picture and, for a stored
 * user, a price total. setShops replaces the list and refreshes the view. getView inflates a row
 * once, keeps its views in a ShopViewHolder tag, and sets every shown field again on each call, so
 * a recycled row shows the current shop's data. Pictures are loaded asynchronously through the
 * shared ImageLoader instance.
 */
package com.talrino.mrfixclient.appointment.install;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.model.ServiceProjectModel;
import com.talrino.mrfixclient.model.ServiceShop;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private static final String logTag = ShopListAdapter.class.getSimpleName();
    
    private Context context;
    private LayoutInflater inflater;
    private List<ServiceShop> shops;

    public ShopListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }
    
    public final void setShops(List<ServiceShop> shops){
    	this.shops = shops;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setShops is called.
        return shops != null ? shops.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder holder;
        if (convertView == null) {
            holder = new ShopViewHolder();
            convertView = inflater.inflate(R.layout.belt_parts_install_list_item, null);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.shop_name_txt);
            holder.locationTxt = (TextView) convertView.findViewById(R.id.location_txt);
            holder.integralTxt = (TextView) convertView.findViewById(R.id.integral_txt);
            holder.shopImg = (ImageView)convertView.findViewById(R.id.shop_img);
            holder.integralBar = (RatingBar) convertView.findViewById(R.id.integral_bar);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.price_txt);
            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        holder.shopNameTxt.setText(shops.get(position).getName());
        double distance = shops.get(position).getDistance();
        String distanceTxt = "";
        // Distance picks one of three texts. Above 10000 it is a fixed text. Above 1000 the value
        // divided by 1000 is formatted, so 2500 gives 2.5. Otherwise the value itself is
        // formatted, and exactly 1000 takes this last branch.
        if(distance > 10000){
        	distanceTxt = "";
        }else if (distance > 1000) {
        	distanceTxt = String.format("", (distance/1000));
        }else {
        	distanceTxt =  String.format("", distance);
        }
        holder.locationTxt.setText(distanceTxt);
        holder.integralTxt.setText(shops.get(position).getIntegral() + "");
        holder.integralBar.setRating(shops.get(position).getIntegral());

        String imgUrl = shops.get(position).getImage1();
        // The placeholder background is set and the old drawable cleared before loading. This
        // keeps a recycled row from showing the previous shop's picture while the new one loads,
        // or when this shop has no image URL.
        holder.shopImg.setBackgroundResource(R.drawable.picture_small_gray);
        holder.shopImg.setImageDrawable(null);
        
        if (!TextUtils.isEmpty(imgUrl)) {
        	ImageLoader.getInstance().displayImage(imgUrl, holder.shopImg);
        }
        //价格设置
        holder.priceTxt.setVisibility(View.INVISIBLE);
        // The price stays hidden unless a user info value is stored. It is then the sum of the
        // prices of the shop's services, and 0 when the shop has no service list.
        if(AppValueStore.getValue("app_value_user_info") != null){
            ServiceShop shop = shops.get(position);
            int totalPrice = 0;
            if(shop.getService() != null){
            	for (ServiceProjectModel service : shop.getService()) {
            		totalPrice += service.getPrice();
            	}
            }
        	holder.priceTxt.setText(totalPrice + "");
        	holder.priceTxt.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
}
