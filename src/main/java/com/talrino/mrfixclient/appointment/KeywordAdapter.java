/*
 * Supplies hot keyword strings to a list, one TextView row per keyword, and reuses rows through a
 * KeywordViewHolder kept in each row's tag. setKeywords swaps the whole list and refreshes the
 * view; a null list counts as zero rows.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mrfixclient.R;

import java.util.List;

/**
 * 热门关键词列表适配器
 * 
 */
public final class KeywordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> keywords;

	public KeywordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 设置当前的热门关键词列表
	 * 
	 * @param keywords
	 *            要设置的热门关键词列表
	 */
	public final void setKeywords(List<String> keywords) {
		this.keywords = keywords;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return keywords != null ? keywords.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		KeywordViewHolder holder;

		if (convertView == null) {
			holder = new KeywordViewHolder();
			convertView = inflater.inflate(R.layout.local_bargain_price_serach_price_item, parent,false);

			holder.keywordText = (TextView) convertView.findViewById(R.id.bargain_price_search_price_tv);

			convertView.setTag(holder);
		} else {
			holder = (KeywordViewHolder) convertView.getTag();
		}

		// Text is set on every bind because a recycled row still shows the keyword of its previous
		// position.
		holder.keywordText.setText(keywords.get(position));

		return convertView;
	}
}
