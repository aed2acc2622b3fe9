/*
 * Binds EmergencyRescueFragment's current shop list to rows of image, name, distance, rating,
 * start price and two action buttons. The list is held by reference: ShopListHandler appends pages
 * to the fragment's cached list and passes it back through setShops, which redraws. Rows are
 * recycled through ShopViewHolder, so each bind resets the image and the start-price visibility.
 * Each bind also tags both buttons with the row's shop, so the fragment's onClick knows which shop
 * was tapped.
 */
package com.talrino.mrfixclient.rescue;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.model.ServiceShop;

import java.util.List;

final class ShopListAdapter extends BaseAdapter
{
    private List<ServiceShop> shops ;
    final EmergencyRescueFragment fragment ;
    
    ShopListAdapter(EmergencyRescueFragment fragment) {
        this.fragment = fragment ;
    }
    
    public void setShops(List<ServiceShop> shops) {
        this.shops = shops ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the ListView asks for no rows before the first page
        // arrives.
        return shops != null ? shops.size() : 0 ;
    }

    @Override
    public Object getItem(int position)
    {
        return shops.get(position) ;
    }

    @Override
    public long getItemId(int position)
    {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ShopViewHolder holder ;
        if (convertView == null) {
            holder = new ShopViewHolder() ;
            // Uses the fragment's saved inflater, which is only set while the fragment's view
            // exists.
            convertView = fragment.inflater.inflate(R.layout.emergency_rescue_list_item, null) ;
            
            holder.shopImage = (ImageView)convertView.findViewById(R.id.shop_img) ;
            holder.nameText = (TextView)convertView.findViewById(R.id.shop_name_txt) ;
            holder.locationText = (TextView)convertView.findViewById(R.id.location_txt) ;
            holder.ratingBar = (RatingBar)convertView.findViewById(R.id.integral_bar) ;
            holder.integralText = (TextView)convertView.findViewById(R.id.integral_txt) ;
            holder.startPriceText = (TextView)convertView.findViewById(R.id.start_price) ;
            holder.submitButton = (Button)convertView.findViewById(R.id.submit_position_btn) ;
            holder.callButton = (Button)convertView.findViewById(R.id.call_phone_btn) ;
            
            convertView.setTag(holder) ;
        } else {
            holder = (ShopViewHolder)convertView.getTag() ;
        }
        
        ServiceShop shop = shops.get(position) ;
        
        // A recycled row may still hold the previous shop's image, so the placeholder is restored
        // before any load.
        holder.shopImage.setBackgroundResource(R.drawable.picture_small_gray);
        holder.shopImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(shop.getImage1())) {
            final ImageView image = holder.shopImage ;
            ImageLoader.getInstance().displayImage(shop.getImage1(), holder.shopImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Loading finishes asynchronously and may end after the fragment detaches,
                    // when getResources would throw.
                    if (fragment.getActivity() != null) {
                        image.setImageBitmap(loadedImage);
                        image.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.picture_box));
                    }
                }
            });
        }
        
        double distance = shop.getDistance() ;
        String positionTxt ;
        // Above 1000 the distance is divided by 1000 before formatting, so 2500 passes 2.5; at or
        // below 1000 it is passed as it is, and above 100000 a fixed text is used.
        if (distance > 100000) {
            positionTxt = "";
        } else if (distance > 1000) {
            positionTxt = String.format("", distance / 1000) ;
        } else {
            positionTxt = String.format("", distance) ;
        }
        
        holder.nameText.setText(shop.getName());
        holder.locationText.setText(positionTxt); 
        holder.integralText.setText(shop.getIntegral() + "");
        holder.ratingBar.setRating(shop.getIntegral());

        View startPriceLayout = convertView.findViewById(R.id.start_price_layout) ;
        // Hidden on every bind because a recycled row may keep the visible state; shown only for a
        // logged-in user.
        startPriceLayout.setVisibility(View.GONE) ;
        if (AppValueStore.getValue("app_value_user_info") != null) {
            // 仅在登陆后显示
            startPriceLayout.setVisibility(View.VISIBLE) ;
        }

        holder.startPriceText.setText(shop.getSum());

        // 设置按钮的标签
        holder.submitButton.setTag(shop) ;
        holder.callButton.setTag(shop) ;
        
        holder.submitButton.setOnClickListener(fragment);
        holder.callButton.setOnClickListener(fragment);

        return convertView;
    }
}
