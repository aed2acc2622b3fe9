/*
 * Reads the clicked brand's series list from the "car_seric" argument and lays out each series as
 * a header followed by its models, shown through CarClassifyAdapter. Picking a model finishes the
 * whole host activity with result code 1. The result carries the chosen model's name and id, plus
 * the brand_id and car_name passed on from CarClassifyFragment. The back button only pops this
 * fragment, returning to the brand list.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.CarClassifyModel;

import java.util.ArrayList;
import java.util.List;

public final class CarClassifySubFragment extends BaseFragment {
	private ImageView backView;
	private ListView listView;
	private CarClassifyAdapter adapter;
	List<CarClassifyModel> items;// 品牌下的汽车列表

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_center_carclassify2_layout, container, false); 

		backView = (ImageView) view.findViewById(R.id.carclasify2_back);
		listView = (ListView) view.findViewById(R.id.car_classify2_listview);
		

		List<CarClassifyModel> seriesList = ((CarClassifyModel) getArguments().getSerializable("car_seric")).getSub_list();
		items = new ArrayList<CarClassifyModel>();// 用于存储扁平化
		for (int i = 0; i < seriesList.size(); i++) {
			// Series become header rows, which the adapter disables, so the click listener below
			// only receives model rows.
			seriesList.get(i).setTitle(true);
			items.add(seriesList.get(i));// 将品牌的名字放入显示
			List<CarClassifyModel> models = seriesList.get(i)
					.getSub_list();// 获取品牌下面汽车的名字列表
			if (models != null) {
				items.addAll(models);// 填充
			}
		}
		adapter = new CarClassifyAdapter(getActivity(), items);
		listView.setAdapter(adapter);// 填充下级目录
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentContainerActivity.popBackStack(getActivity());
		
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent carClassifySubIntent = new Intent();
				// position indexes items directly because the adapter shows exactly this list.
				carClassifySubIntent.putExtra("carclassify", items.get(position).getName());
				carClassifySubIntent.putExtra("brand_id", getArguments().getString("brand_id"));
				carClassifySubIntent.putExtra("car_classify_id", items.get(position).getId());
				carClassifySubIntent.putExtra("car_name", getArguments().getString("car_name"));
				getActivity().setResult(1, carClassifySubIntent);
				getActivity().finish();
			}
		});

		return view;
	}


}
