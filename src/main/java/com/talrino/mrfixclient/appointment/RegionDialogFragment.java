/*
 * Shows a full-width dialog that lists the districts of a city so the user can pick one.
 * newInstance stores the city name and window height as arguments, and onCreateDialog reads them
 * and inflates the list with a RegionAdapter. On the first build it looks the city up through
 * RegionDao to get its id and its child regions. showRegions groups the names into rows of three
 * for the adapter. The package-private fields cityId, regionDao and selectedRegion are shared with
 * the adapter, which reads and updates them on bind and on click.
 */
package com.talrino.mrfixclient.appointment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.dao.RegionDao;
import com.talrino.mrfixclient.model.RegionInfoItem;

import java.util.ArrayList;
import java.util.List;

public final class RegionDialogFragment extends DialogFragment{
	private String city;
	private int dialogHeight;
	/**
	 * Loaded while it is still null and kept until onDestroy, so rebuilding the dialog on the same
	 * instance reuses it without another query.
	 */
	private List<RegionInfoItem> regions;
	int cityId;
	RegionDao regionDao;
	String selectedRegion;
	private RegionAdapter adapter;
	private ProgressDialog progressDialog;
	
	private static RegionDialogFragment instance;
	
	/**
	 * Keys must match the ones read back in onCreateDialog(). Each call replaces the static instance, which
	 * onDestroy clears.
	 */
	public static RegionDialogFragment newInstance(String city, int dialogHeight) {
		instance = new RegionDialogFragment();
		Bundle args = new Bundle();
		args.putString("city", city);
		args.putInt("regionDialogHeight", dialogHeight);
		instance.setArguments(args);
		return instance;
	}
	
    @Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments must be non-null here, so the fragment has to be created through
		// newInstance.
		city = this.getArguments().getString("city");
		dialogHeight = this.getArguments().getInt("regionDialogHeight");
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("载入中...");
        final Dialog dialog = new Dialog(getActivity(),R.style.regiondialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.local_bargain_price_region, null);
        dialog.setContentView(view);

        ListView regionList = (ListView) view.findViewById(R.id.bargain_price_region_listview);

        adapter = new RegionAdapter(RegionDialogFragment.this,getActivity());
        regionList.setAdapter(adapter);
        
        //设置区域弹出框大小等属性
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lParams = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        // LayoutParams sizes are in pixels, so the height passed to newInstance is a pixel value.
        // The width spans the whole default display.
        lParams.height = dialogHeight;
        lParams.width = d.getWidth(); // 宽度
        window.setAttributes(lParams);
        
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.region_dialog_layout);
        // 设置view的点击事件，关闭对话框
        rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegionDialogFragment.this.dismiss();
			}
		});
        
        if(regions == null){//从数据库里读数据
        	if(city != null && !"".equals(city)){
	        	regionDao = new RegionDao(getActivity());
				// The city's own region id becomes cityId. Its districts are the regions whose
				// parent id equals that value, passed as a string.
				String cityRegionId = regionDao.findRegionIdByName(city);
				// A city missing from the region table has no districts to list.
				if (cityRegionId != null) {
					cityId = Integer.parseInt(cityRegionId);
					regions = regionDao.findRegionsByPid(cityId + "");
				}
        	}else{
        		if(getActivity()!= null){
        			Toast.makeText(getActivity(), "数据加载失败，请检查你的网络", Toast.LENGTH_SHORT).show();
        		}
        	}
        	// With an empty or unknown city, regions is still null here. showRegions then returns
        	// and the list stays empty.
        	showRegions(regions);
        	
		}else{
			showRegions(regions);
		}
        return dialog;
	}
	
	
	/**
	 * Groups names into rows of three, where only the last row may be shorter. With n names after
	 * 全城 is added, n%3 picks the branch. For n=6 the rows are [0,1,2][3,4,5]. For n=4 it fills
	 * [0,1,2], starts a row with item 3 that is not added, then appends [3] on its own. For n=5 it
	 * stops before the last item, drops the partial row [3] and appends [3,4].
	 */
	private void showRegions(List<RegionInfoItem> list) {
		if (list==null) {
			return;
		}
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		ArrayList<String> cols = new ArrayList<String>();
		
		RegionInfoItem regionInfoItem = new RegionInfoItem();
		regionInfoItem.setName("全城");
		// Placed at index 0 so it lands on the first button of row 0, the one the adapter checks
		// when nothing is selected.
		list.add(0,regionInfoItem);
		
		int rest = list.size() % 3;
		if (rest == 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i % 3 == 0 && i!=0) {
					rows.add(cols);
					cols = new ArrayList<String>();
				}
				cols.add(list.get(i).getName());
			}
			rows.add(cols);
		} else if (rest == 1) {
			for (int i = 0; i < list.size(); i++) {
				if (i % 3 == 0 && i!=0) {
					rows.add(cols);
					cols = new ArrayList<String>();
				}
				cols.add(list.get(i).getName());
			}
			ArrayList<String> cols2 = new ArrayList<String>();
			cols2.add(list.get(list.size()-1).getName());
			rows.add(cols2);
		} else {
			for (int i = 0; i < list.size() - 1; i++) {
				if (i % 3 == 0 && i!=0) {
					rows.add(cols);
					cols = new ArrayList<String>();
				}
				cols.add(list.get(i).getName());
			}
			ArrayList<String> cols2 = new ArrayList<String>();
			cols2.add(list.get(list.size()-2).getName());
			cols2.add(list.get(list.size()-1).getName());
			rows.add(cols2);
		}
		
        // adapter is non-null here because onCreateDialog creates it before calling showRegions.
        adapter.setRows(rows);//所有数据的显示界面
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping these references also releases the adapter, which holds this fragment.
		regions = null;
		regionDao = null;
		adapter = null;
		instance = null;
		// The progress dialog is dismissed only while it is showing and the activity is not
		// finishing. When an activity is attached, the reference is cleared whether or not it was
		// dismissed.
		if (progressDialog!= null&& getActivity() != null) {
			if(progressDialog.isShowing() && !getActivity().isFinishing()){
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
