/*
 * Binds a list of shop models to recycled list rows that show an image, titles, distance, prices,
 * score and sales count. setShops replaces the list and addShops appends to it, and both refresh
 * the list view. getView reuses row views through a ShopViewHolder stored as the row tag and
 * rewrites each field on every bind. Which price layout a row gets depends on whether a user info
 * object is currently stored in AppValueStore.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.model.BargainPriceShopModel;
import com.talrino.mrfixclient.model.UserInfo;

import java.util.List;

/**
 * 本地团购店铺列表适配器
 * 
 */
public final class BargainPriceShopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BargainPriceShopModel> shops;

	private DisplayImageOptions imageOptions;

	public BargainPriceShopAdapter(Context context,	DisplayImageOptions imageOptions) {
		this.inflater = LayoutInflater.from(context);
		this.imageOptions = imageOptions;
	}

	/**
	 * 获取当前显示的店铺列表
	 * 
	 * @return 当前显示的店铺列表
	 */
	public final List<BargainPriceShopModel> getShops() {
		return shops;
	}

	/**
	 * 设置当前的店铺列表
	 * 
	 * @param shops
	 *            要设置的店铺列表
	 */
	public final void setShops(List<BargainPriceShopModel> shops) {
		this.shops = shops;
		notifyDataSetChanged();
	}

	/**
	 * 添加店铺列表
	 * 
	 * @param shops
	 *            要添加的店铺列表
	 */
	public final void addShops(List<BargainPriceShopModel> shops) {
		// Appends to the list last given to setShops, so setShops must have been called first with
		// a list that supports addAll.
		this.shops.addAll(shops);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return shops != null ? shops.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setShops or addShops changes the
		// list.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ShopViewHolder holder;
		BargainPriceShopModel model = shops.get(position);
		// A new row is inflated and its subviews are looked up once; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = inflater.inflate(
					R.layout.local_bargain_price_fragment_listview_item,
					parent, false);
			holder.serviceImage = (ImageView) convertView
					.findViewById(R.id.bargain_price_service_imageView);
			holder.serviceName = (TextView) convertView
					.findViewById(R.id.bargain_price_service_name);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.bargain_price_shop_name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.bargain_price_distance);
			holder.salePrice = (TextView) convertView
					.findViewById(R.id.bargain_price_tv);
			holder.salePriceLine = convertView
					.findViewById(R.id.bargain_price_tv_line);
			holder.originalPrice = (TextView) convertView
					.findViewById(R.id.original_price_tv);
			holder.originalPriceLine = convertView
					.findViewById(R.id.original_price_tv_line);
			holder.serviceScore = (TextView) convertView
					.findViewById(R.id.bargain_price_service_score);
			holder.serviceNumber = (TextView) convertView
					.findViewById(R.id.bargain_price_service_number);
			convertView.setTag(holder);
		} else {
			holder = (ShopViewHolder) convertView.getTag();
		}

		// The placeholder background is set on every bind, and an image is requested only when
		// image1 is non-empty.
		holder.serviceImage
				.setBackgroundResource(R.drawable.picture_small_gray);
		if (model.getImage1()!=null&&!model.getImage1().equals("")) {
			ImageLoader.getInstance().displayImage(
					model.getImage1(), holder.serviceImage, imageOptions);
		}
		holder.serviceName.setText(model.getTitle());
		holder.shopName.setText(model.getName());
		
		int distanceInt = 0;
		if(model.getDistance()!=null){
			// The distance string is parsed as whole meters; a null distance counts as 0, and text
			// that is not an integer makes parseInt throw.
			distanceInt = Integer.parseInt(model.getDistance() );//原始单位是米
		}
		// Below 1000 the meter value is shown as is, and up to 9999 it is divided by 1000 with
		// integer division. So 850 shows 850, 2500 shows 2, and 10000 or more takes the last
		// branch.
		if(distanceInt<1000){
			holder.distance.setText(distanceInt+"");
		}else if(distanceInt>=1000&&distanceInt<10000){
			holder.distance.setText((distanceInt/1000)+"");//只显示整数
		}else {
			holder.distance.setText("");
		}
		
		UserInfo info = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		// With user info stored, the sale price is shown, its line is made invisible while still
		// taking space, and the original price is drawn at size 15. Without user info, the sale
		// price and its line are gone and the original price is drawn at size 18 in another
		// colour.
		if (info != null) {
			holder.salePriceLine.setVisibility(View.VISIBLE);
			holder.salePrice.setVisibility(View.VISIBLE);
			holder.salePrice.setText(""+model.getSale_price());
			holder.salePriceLine.setVisibility(View.INVISIBLE);
			holder.originalPrice.setText(""+model.getTotal_price());
			holder.originalPriceLine.setVisibility(View.VISIBLE);
			
			holder.originalPrice.setTextColor(Color.rgb(101,119,145));
			holder.originalPriceLine.setBackgroundColor(Color.rgb(101,119,145));
			holder.originalPrice.setTextSize(15);
		} else {
			holder.salePrice.setVisibility(View.GONE);
			holder.salePriceLine.setVisibility(View.GONE);
			holder.originalPrice.setText(""+model.getTotal_price());
			holder.originalPriceLine.setVisibility(View.VISIBLE);
			
			holder.originalPrice.setTextColor(Color.rgb(203,45,45));
			holder.originalPriceLine.setBackgroundColor(Color.rgb(203,45,45));
			holder.originalPrice.setTextSize(18);
		}

		holder.serviceScore.setText("("+model.getIntegral()+"");
		holder.serviceNumber.setText(""+model.getSale_num()+"");
		return convertView;
	}
}
