/*
 * Binds region names to a list in which each row shows up to three radio buttons, and each
 * button's text and tag are a region name. RegionDialogFragment builds the rows and passes them in
 * through setRows. getView reads the fragment's selectedRegion to decide which button appears
 * checked. onClick writes the choice back, resolves the district id through the fragment's
 * regionDao, returns the result to the fragment's target and dismisses the dialog.
 */
package com.talrino.mrfixclient.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;

import com.talrino.mrfixclient.R;

import java.util.ArrayList;

public final class RegionAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Each inner list is one row of one to three names. It is null until setRows is called, so
	 * getCount reports 0 before then.
	 */
	private ArrayList<ArrayList<String>> rows;
	private LayoutInflater inflater;
	final private RegionDialogFragment fragment;

	
	public RegionAdapter(RegionDialogFragment fragment,Context context) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	public void setRows(ArrayList<ArrayList<String>> rows) {
		this.rows = rows;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return rows != null ? rows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrayList<String> name = rows.get(position);
		RegionViewHolder holder = null;
		if (convertView == null) {
			holder = new RegionViewHolder(this);
			convertView = inflater.inflate(R.layout.local_bargain_price_region_three_button, null);
			holder.firstButton = (RadioButton)convertView.findViewById(R.id.bargain_price_address_button1);
			holder.secondButton = (RadioButton)convertView.findViewById(R.id.bargain_price_address_button2);
			holder.thirdButton = (RadioButton)convertView.findViewById(R.id.bargain_price_address_button3);
			
			convertView.setTag(holder);
		} else {
			holder = (RegionViewHolder) convertView.getTag();
		}
		
		// Tags mirror the names so that findViewWithTag below can locate the selected button by
		// its name string.
		switch (name.size()) {
		case 1:
			holder.firstButton.setTag(name.get(0));
			break;
		case 2:
			holder.firstButton.setTag(name.get(0));
			holder.secondButton.setTag(name.get(1));
			break;
		case 3:
			holder.firstButton.setTag(name.get(0));
			holder.secondButton.setTag(name.get(1));
			holder.thirdButton.setTag(name.get(2));
			break;

		default:
			break;			
		}
		
		// Only the final row can be short, because showRegions fills every other row with three
		// names. For the last row, size 1 gives 1%3 == 1 and hides two buttons, size 2 hides the
		// third, and size 3 gives 0 and shows all three.
		if(position == rows.size() - 1){
			if(name.size() % 3 == 1){
				holder.secondButton.setVisibility(View.INVISIBLE);
				holder.thirdButton.setVisibility(View.INVISIBLE);
				holder.firstButton.setText(name.get(0));
				
			}else if(name.size() % 3 == 2){
				holder.secondButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setVisibility(View.INVISIBLE);
				holder.firstButton.setText(name.get(0));
				holder.secondButton.setText(name.get(1));

			}else{
				holder.secondButton.setVisibility(View.VISIBLE);
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.firstButton.setText(name.get(0));
				holder.secondButton.setText(name.get(1));
				holder.thirdButton.setText(name.get(2));
			}
		}else{
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setVisibility(View.VISIBLE);
			holder.firstButton.setText(name.get(0));
			holder.secondButton.setText(name.get(1));
			holder.thirdButton.setText(name.get(2));
		}
		
		// Colour and check are reset on every bind because a recycled view may still show an
		// earlier selection.
		holder.firstButton.setChecked(false);
		holder.secondButton.setChecked(false);
		holder.thirdButton.setChecked(false);
		holder.firstButton.setTextColor(Color.parseColor("#2188d3"));
		holder.secondButton.setTextColor(Color.parseColor("#2188d3"));
		holder.thirdButton.setTextColor(Color.parseColor("#2188d3"));
		
		// With no choice made yet, the first button of row 0 is checked; showRegions puts the 全城
		// entry there.
		if(fragment.selectedRegion == null){
			if(position == 0){
				holder.firstButton.setChecked(true);
				holder.firstButton.setTextColor(Color.WHITE);
			}
			
		}else{
			// findViewWithTag compares tags with equals, so it matches the button in this row
			// whose tag string equals the stored name. Rows without that name keep all three
			// buttons unchecked.
			if(convertView.findViewWithTag(fragment.selectedRegion) != null){
				((RadioButton)(convertView.findViewWithTag(fragment.selectedRegion))).setChecked(true);
				((RadioButton)(convertView.findViewWithTag(fragment.selectedRegion))).setTextColor(Color.WHITE);
			}
			
		}
		
		holder.firstButton.setOnClickListener(this);
		holder.secondButton.setOnClickListener(this);
		holder.thirdButton.setOnClickListener(this);
		
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		Button b = (Button) v;
		// The clicked button's text is the region name. Storing it makes later binds check this
		// button.
		fragment.selectedRegion = b.getText().toString();
		b.setTextColor(Color.WHITE);

		Intent i = new Intent();
		// A name that is missing from the region table yields null and is sent as district_id -1.
		// Otherwise the id string must parse as an int, or parseInt throws.
		String regionId = fragment.regionDao.findRegionIdByName(b.getText().toString());
		i.putExtra("region", b.getText().toString());
		i.putExtra("city_id", fragment.cityId);
		if (regionId != null) {
			i.putExtra("district_id", Integer.parseInt(regionId));
		} else {
			i.putExtra("district_id", -1);
		}
		
		// The result goes straight to the target fragment's onActivityResult with its request
		// code, so a target must be set on this dialog before any click.
		fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, i);
		fragment.dismiss();
	}

}
