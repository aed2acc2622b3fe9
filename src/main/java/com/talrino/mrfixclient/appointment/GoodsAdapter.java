/*
 * Supplies the rows of the goods list shown under a shop's header: each row shows one goods
 * model's picture, title, sessions text, sale and total price, score and total number. The list
 * starts empty and is filled when setGoods is called with parsed data, which triggers a redraw.
 * getView reuses recycled row views through a holder kept in each view's tag, so child lookups
 * happen once per inflated row.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.ShopDetialsGoodsModel;

import java.util.List;

public final class GoodsAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; null until setGoods is first called, which getCount treats as
	 * zero rows so the adapter can be attached before any data arrives.
	 */
	private List<ShopDetialsGoodsModel> goods;
	private LayoutInflater inflater;

	public GoodsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setGoods(List<ShopDetialsGoodsModel> newGoods) {
		goods = newGoods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goods != null ? goods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		ShopDetialsGoodsModel goodsModel = goods.get(position);

		// A new row is inflated and its child views looked up once; the holder is stored as the
		// tag so a recycled row skips the findViewById calls.
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = inflater.inflate(R.layout.shop_details_listview_item,
					parent, false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.shop_detials_item_imageView);
			holder.name = (TextView) convertView
					.findViewById(R.id.shop_detials_item_service_name);
			holder.sessions = (TextView) convertView
					.findViewById(R.id.shop_detials_sessions);
			holder.price = (TextView) convertView
					.findViewById(R.id.shop_detials_price_tv);
			holder.originalPrice = (TextView) convertView
					.findViewById(R.id.shop_detials_original_price_tv);
			holder.score = (TextView) convertView
					.findViewById(R.id.shop_detials_service_score);
			holder.number = (TextView) convertView
					.findViewById(R.id.shop_detials_service_number);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		// A null or empty URL shows the small gray placeholder; setting it explicitly matters
		// because a recycled row may still display the previous item's picture.
		if (goodsModel.getImage1() != null
				&& !goodsModel.getImage1().equals("")) {
			ImageLoader.getInstance().displayImage(goodsModel.getImage1(),
					holder.image);
		} else {
			holder.image.setImageResource(R.drawable.picture_small_gray);
		}
		holder.name.setText(goodsModel.getTitle());
		holder.sessions.setText(goodsModel.getSpecial_sessions());
		holder.price.setText(""+goodsModel.getSale_price());
		holder.originalPrice.setText(""+goodsModel.getTotal_price());

		// The score is shown after an opening parenthesis, and numbers are turned into text by
		// string concatenation.
		holder.score.setText("("+goodsModel.getScore()+"");
		holder.number.setText(""+goodsModel.getTotal_number()
				+ "");

		return convertView;
	}
}
