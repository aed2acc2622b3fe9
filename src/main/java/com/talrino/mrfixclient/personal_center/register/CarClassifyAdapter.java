/*
 * Feeds a ListView with a flat list in which header items (isTitle true) and ordinary items are
 * mixed, each shown by its name. Header rows use a title layout and are disabled, and ordinary
 * rows use a content layout. Each new row keeps a CarClassifyHolder in its tag, so a recycled row
 * skips the findViewById lookups. The row at selectedPosition gets a highlight color and every
 * other row white; selectedPosition starts at -1, so no row matches until it is changed.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.CarClassifyModel;

import java.util.List;

public final class CarClassifyAdapter extends BaseAdapter {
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
	public CarClassifyAdapter(Context context, List<CarClassifyModel> items) {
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
		// Two types, 0 for headers and 1 for ordinary rows, make the ListView only pass back a
		// recycled view of the same type, so the holder taken from its tag has the TextView that
		// type needs.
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
		// Header rows report themselves disabled, so they cannot be clicked or selected; other
		// rows fall back to BaseAdapter, which enables them.
		if (items.get(position).isTitle()) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		CarClassifyHolder holder = null;
		// 取当前的类型
		int type = getItemViewType(position);

		// 如果为空就新建
		if (localView == null) {
			holder = new CarClassifyHolder();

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
								R.layout.personal_center_register_carclassify_content_layout,
								null);// 生成对应的视图
				holder.contentView = (TextView) localView
						.findViewById(R.id.contentTextView);// 得到对应的视图
				break;
			default:
				break;
			}
			// The holder is stored on the new view so that a later call getting this view as
			// convertView can reuse it.
			localView.setTag(holder);
		} else
		// 否则取得以前的holder
		{
			holder = (CarClassifyHolder) localView.getTag();
		}

		switch (type) {
		case 0:
			holder.titleView.setText(items.get(position).getName().toString());
			break;
		case 1:
			holder.contentView.setText(items.get(position).getName().toString());
			break;
		default:
			break;
		}

		// The background is set on every bind, not only when a row is inflated, because a recycled
		// view may still carry the color of the row it showed before.
		if (position == selectedPosition) {
			localView.setBackgroundColor(Color.parseColor("#c6e1ff"));
		} else {
			localView.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		return localView;
	}

}
