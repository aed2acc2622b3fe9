/*
 * Works like CarClassifyAdapter with header and ordinary rows, but header rows show the item's
 * ename, and ordinary rows show the name beside a logo that ImageLoader loads from image1. Of the
 * SectionIndexer methods, only getPositionForSection does real work. It maps a character code to
 * the first row whose ename begins with that character. The other two return fixed values.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.CarClassifyModel;

import java.util.List;

public final class CarClassifyIndexAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<CarClassifyModel> items;
	private Context context;
	private LayoutInflater inflater;

	private int selectedPosition = -1;// 选中的位置

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param items
	 */
	public CarClassifyIndexAdapter(Context context, List<CarClassifyModel> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 决定哪个项目模板会被调用
	 */
	@Override
	public int getItemViewType(int position) {
		if (items.get(position).isTitle()) {
			return 0;
		}
		return 1;
	}

	@Override
	public boolean isEnabled(int position) {
		if (items.get(position).isTitle()) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public int getPositionForSection(int section) {
		// 35 即 '#'，跳到列表开头
		if (section == 35) {
			return 0;
		} else {
			// Scans every row in order, headers and brands alike, and compares the upper-cased
			// first character of ename with section as a char code; e.g. section 66 ('B') returns
			// the first row whose ename starts with 'B' or 'b', and -1 if none does.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getEname().toUpperCase().charAt(0) == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0 and getSections returns null, so lookups only work one
		// way, from a character to a row.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		CarClassifyIndexHolder holder = null;
		// 取当前的类型
		int type = getItemViewType(position);

		// 如果为空就新建
		if (localView == null) {
			holder = new CarClassifyIndexHolder();

			switch (type) {
			case 0:
				localView = inflater.inflate(
						R.layout.personal_center_register_carclassify_titleitem_layout,
						null);// 生成对应的视图
				holder.titleView = (TextView) localView
						.findViewById(R.id.titleTextView);
				break;
			case 1:
				localView = inflater
						.inflate(
								R.layout.personal_center_register_img_carclassify_content_layout,
								null);// 生成对应的视图
				
				holder.contentView = (TextView) localView// 得到对应的视图
						.findViewById(R.id.img_contentTextView);
				holder.logoView = (ImageView) localView// 得到对应的图片
						.findViewById(R.id.car_logo);
				break;
			default:
				break;
			}
			localView.setTag(holder);
		} else
		// 否则取得以前的holder
		{
			holder = (CarClassifyIndexHolder) localView.getTag();
		}

		switch (type) {
		case 0:
			holder.titleView.setText(items.get(position).getEname().toString());
			break;
		case 1:
			holder.contentView.setText(items.get(position).getName().toString());
			// ImageLoader is handed the logo view on every bind, so a recycled row is pointed at
			// the current item's image.
			ImageLoader.getInstance().displayImage(items.get(position).getImage1(),
					holder.logoView);
			break;
		default:
			break;
		}

		// Same highlight rule as the other adapter, applied on every bind so a recycled row loses
		// an old color.
		if (position == selectedPosition) {
			localView.setBackgroundColor(Color.parseColor("#c6e1ff"));
		} else {
			localView.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		return localView;
	}
}
