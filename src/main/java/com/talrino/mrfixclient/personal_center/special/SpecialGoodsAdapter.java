/*
 * Binds the user's favourite goods to list rows and, in edit mode, tracks which rows are checked.
 * setGoods, setEditMode and selectAll change state and then call notifyDataSetChanged. getView
 * then redraws each recycled row from the current item and the shared checkedItems map. Checked
 * state is keyed by each item's typeId rather than by list position, so removing rows does not
 * move a selection onto another item. The hosting fragment reads the same map through
 * getCheckedItems to build its delete request.
 */
package com.talrino.mrfixclient.personal_center.special;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.ColectiionGoods;

import java.util.List;

public class SpecialGoodsAdapter extends BaseAdapter {
	private static final String TAG = SpecialGoodsAdapter.class.getSimpleName();
	private List<ColectiionGoods> goods;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Maps typeId to true for each checked row. Entries are added or deleted by checkedListener
	 * and selectAll, and the same instance is handed out by getCheckedItems, so callers that clear
	 * it also clear the adapter's selection.
	 */
	SparseBooleanArray checkedItems;
	private boolean editMode;

	public SparseBooleanArray getCheckedItems() {
		return checkedItems;
	}

	public SpecialGoodsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		checkedItems = new SparseBooleanArray();
		this.context = context;
	}

	public void setGoods(List<ColectiionGoods> goods) {
		this.goods = goods;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		// Leaving edit mode drops every selection, so re-entering it starts with nothing checked.
		this.editMode = editMode;
		if (!editMode)
			checkedItems.clear();
		notifyDataSetChanged();
	}

	public void selectAll(boolean selected) {
		// Returns early while nothing is loaded. Selecting puts every current item's typeId in the
		// map; deselecting clears the whole map.
		if (checkedItems == null || goods == null) {
			return;
		}
		if (selected) {
			for (int i = 0; i < goods.size(); i++) {
				checkedItems.put(goods.get(i).getTypeId(), selected);
			}
		} else {
			checkedItems.clear();
		}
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
		// The row id is simply the position, not the item's typeId.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColectiionGoods collect = goods.get(position);
		ViewHolder viewHolder;
		// Rows are recycled: a new row inflates the layout once and caches its child views in a
		// ViewHolder stored as the tag, while a reused row takes that holder back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personal_center_special_listview_item, null);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.bargain_price_service_imageView);
			viewHolder.serviceName = (TextView) convertView.findViewById(R.id.bargain_price_service_name);
			viewHolder.shopName = (TextView) convertView.findViewById(R.id.bargain_price_shop_name);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.bargain_price_distance);
			viewHolder.bargainPrice = (TextView) convertView.findViewById(R.id.bargain_price_tv);
			viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.original_price_tv);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.operation_cbx);
			viewHolder.operationLayout = (LinearLayout) convertView.findViewById(R.id.operation_layout);
			viewHolder.score = (TextView) convertView.findViewById(R.id.bargain_price_service_score);
			viewHolder.number = (TextView) convertView.findViewById(R.id.bargain_price_service_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset first because a recycled row may still show the original price or
		// the checkbox area from the item it displayed before.
		viewHolder.originalPrice.setVisibility(View.INVISIBLE);
		viewHolder.operationLayout.setVisibility(View.GONE);

		// The placeholder background and cleared bitmap keep a recycled row from showing the
		// previous item's picture while the new image loads, or when this item has no image.
		viewHolder.picture.setBackgroundResource(R.drawable.picture_small_gray);
		viewHolder.picture.setImageBitmap(null);
		if (!TextUtils.isEmpty(collect.getImage1())) {
			ImageLoader.getInstance().displayImage(collect.getImage1(), viewHolder.picture);
		}
		if (editMode) {
			viewHolder.operationLayout.setVisibility(View.VISIBLE);
			// The tag is set before setChecked so that, if the listener fires during setChecked,
			// it records the change against this item's typeId with the value just read from the
			// map.
			viewHolder.checkBox.setTag(collect.getTypeId());
			viewHolder.checkBox.setChecked(checkedItems.get(collect.getTypeId()));
			viewHolder.checkBox.setOnCheckedChangeListener(checkedListener);
		}
		if (!TextUtils.isEmpty(collect.getTotal_price())) {
			viewHolder.originalPrice.setText("" + collect.getTotal_price());
			viewHolder.originalPrice.setVisibility(View.VISIBLE);
			// The total price is drawn struck through, next to the sale price.
			viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		viewHolder.serviceName.setText(collect.getTitle());
		viewHolder.bargainPrice.setText("" + collect.getSale_price());
		viewHolder.shopName.setText(collect.getName());
		// The distance string is parsed as a double and truncated; an empty string counts as 0.
		// For example, "850.2" shows "850", "2500.7" becomes 2500 and shows "2" through integer
		// division, and 10000 or more shows nothing.
		int distance = TextUtils.isEmpty(collect.getDistance()) ? 0 : (int) Double.parseDouble(collect.getDistance());
		if (distance < 1000) {
			viewHolder.distance.setText(distance + "");
		} else if (distance >= 1000 && distance < 10000) {
			viewHolder.distance.setText((distance / 1000) + "");
		} else {
			viewHolder.distance.setText("");
		}
		viewHolder.score.setText(collect.getIntegral() + "");
		viewHolder.number.setText(collect.getSale_num() + "");
		return convertView;
	}

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Reads the typeId tagged on the checkbox in getView. Checking stores true and
			// unchecking deletes the key, so the map holds only checked ids, which deleteSelected
			// relies on when it joins every key.
			if (buttonView.getTag() != null) {
				int position = (Integer) buttonView.getTag();

				if (isChecked) {
					checkedItems.put(position, isChecked);
				} else {
					checkedItems.delete(position);
				}
			}
		}
	};

}
