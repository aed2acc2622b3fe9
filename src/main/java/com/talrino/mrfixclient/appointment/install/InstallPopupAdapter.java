/*
 * Feeds a popup list that mixes category title rows with rows of up to three checkboxes. setItems
 * takes a mixed list: each ServiceProjectModel becomes a title row and each List of
 * ServiceProjectModel becomes an option row. getItemViewType tells the two apart, and getView
 * inflates the matching layout and caches its views in an InstallPopupHolder. Each checkbox
 * carries its option as its tag and reports changes to the listener set through
 * setOnCheckedChangeListener. That listener is read when a row is bound, so rows bound after the
 * call get it.
 */
package com.talrino.mrfixclient.appointment.install;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.ServiceProjectModel;

import java.util.List;

public final class InstallPopupAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<Object> items;
	private OnCheckedChangeListener checkedListener;
	
	public InstallPopupAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public final void setOnCheckedChangeListener(OnCheckedChangeListener listener){
		checkedListener = listener;
	}
	
	public final void setItems(List<Object> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		// A null list counts as empty, so the adapter can be attached before setItems is called.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return position;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	//分别有两个普通view：大类的view;小类：3个checkbox
	private final int viewTypeCount = 2;
	private final int TYPE_CATEGORY = 0;
	private final int TYPE_ITEM = 1;
	
	@Override
	public final int getItemViewType(int position) {
		// Only these two kinds of entry are expected, and the type chosen here decides both the
		// layout inflated and the cast done in getView.
		Object obj = items.get(position);
		if(obj instanceof ServiceProjectModel){
			return TYPE_CATEGORY;
		}
		if(obj instanceof List<?>){
			return TYPE_ITEM;
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public final int getViewTypeCount() {
		return viewTypeCount;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		InstallPopupHolder holder;
		// Because getViewTypeCount reports two types, the list only hands back a recycled view of
		// the same type, so the cached holder has the fields that type needs.
		if(view == null){
			holder = new InstallPopupHolder();
			switch (getItemViewType(position)) {
			case TYPE_CATEGORY:
				view = inflater.inflate(R.layout.belt_parts_install_popup_category, null);
				holder.categoryTxt = (TextView) view;
				break;
			case TYPE_ITEM:
				view = inflater.inflate(R.layout.belt_parts_install_popup_item, null);
				holder.optionCbxs[0] = (CheckBox) view.findViewById(R.id.option_one_cbx);
				holder.optionCbxs[1] = (CheckBox) view.findViewById(R.id.option_two_cbx);
				holder.optionCbxs[2] = (CheckBox) view.findViewById(R.id.option_three_cbx);
				holder.optionNumTxts[0] = (TextView) view.findViewById(R.id.option_one_num);
				holder.optionNumTxts[1] = (TextView) view.findViewById(R.id.option_two_num);
				holder.optionNumTxts[2] = (TextView) view.findViewById(R.id.option_three_num);
				break;
			default:
				break;
			}
			view.setTag(holder);
		}else {
			holder = (InstallPopupHolder) view.getTag();
		}
		
		switch (getItemViewType(position)) {
		case TYPE_CATEGORY:
			ServiceProjectModel category = (ServiceProjectModel) items.get(position); 
			holder.categoryTxt.setText(category.getTitle());
			break;
		case TYPE_ITEM:
			// All three slots are hidden first so a recycled row drops options left from its
			// earlier content. INVISIBLE keeps their space, so the columns stay aligned.
			hideViews(holder.optionCbxs);
			hideViews(holder.optionNumTxts);
			List<ServiceProjectModel> content = (List<ServiceProjectModel>) items.get(position);
			// Expects at most three options per row, one per checkbox slot. A row of two options
			// shows slots 0 and 1 and leaves slot 2 hidden.
			for(int i = 0; i < content.size(); i ++){
				ServiceProjectModel option = content.get(i);
				// The tag is set and the listener attached before setChecked. If restoring the
				// state flips the box, the listener then fires with this row's option, not the
				// option from the row's earlier content.
				holder.optionCbxs[i].setTag(option);
				holder.optionCbxs[i].setOnCheckedChangeListener(checkedListener);
				holder.optionCbxs[i].setChecked(option.isChecked());
				holder.optionCbxs[i].setVisibility(View.VISIBLE);
				holder.optionCbxs[i].setText(option.getTitle());
			}
			break;
		default:
			break;
		}
		return view;
	}
	
	private static void hideViews(View... views){
		for(View v: views){
			v.setVisibility(View.INVISIBLE);
		}
	}
}
