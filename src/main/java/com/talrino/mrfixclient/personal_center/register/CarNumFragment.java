/*
 * Builds a licence plate from a province spinner, a letter spinner and the typed remainder. Save
 * refuses an empty text field; otherwise it joins the three parts and returns them as "carnum"
 * with result code 0, then finishes the host activity. Back finishes without attaching any data.
 */
package com.talrino.mrfixclient.personal_center.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;

public class CarNumFragment extends BaseFragment {
	private ImageView backView;// 返回按钮
	private TextView saveView;// 保存按钮
	/**
	 * Spinner values for the plate's first character; the selected entry becomes the start of the
	 * returned plate string.
	 */
	private String[] provinces = new String[] { "京", "浙", "津", "皖", "沪", "闽",
			"渝", "赣", "港", "鲁", "澳", "豫", "蒙", "鄂", "新", "湘", "宁", "粤", "藏",
			"琼", "桂", "川", "冀", "贵", "晋", "云", "辽", "陕", "吉", "甘", "黑", "青",
			"苏", "台" };// 选择车牌省份spinner 值
	private String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };// 选择车牌字母spinner 值
	Spinner provinceSpinner;// 选择车牌省份spinner
	Spinner letterSpinner;// 选择车牌字母spinner
	private ArrayAdapter<String> provinceAdapter;// 车牌省份适配器
	private ArrayAdapter<String> letterAdapter;// 车牌字母适配器
	EditText plateEdit;//编辑框车牌号码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.personal_center_carnum_activity, container, false);

		// 实例化
		provinceSpinner = (Spinner) view
				.findViewById(R.id.spinner_province);
		letterSpinner = (Spinner) view.findViewById(R.id.spinner_zimu);
		provinceAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.personal_center_carnum_spinner_layout, provinces);
		letterAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.personal_center_carnum_spinner_layout, letters);

		backView = (ImageView) view.findViewById(R.id.carnum_back);
		saveView = (TextView) view.findViewById(R.id.carnum_save);
		plateEdit = (EditText) view.findViewById(R.id.edit_carnum);

		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		saveView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is refused; any other text, spaces included, is used
				// as typed.
				if (plateEdit.getText().toString().equals("")) {// 编辑框为空 车牌号不能为空
					showToast("车牌号码不能为空", true);
					return;
				} else {// 编辑框不为空,执行保存操作
				
					// E.g. province 京, letter A and text 12345 give "京A12345"; if the user never
					// touches the spinners they keep their first entries, so the prefix is 京A.
					String returnNum = provinceSpinner.getSelectedItem()// 汉字+字母+车牌号
							.toString()
							+ letterSpinner.getSelectedItem().toString()
							+ plateEdit.getText().toString();
					Intent carNumIntent = new Intent();
					carNumIntent.putExtra("carnum", returnNum);
					getActivity().setResult(0, carNumIntent);// 将数据通过intent传递给上级界面
					getActivity().finish();
				}
			}
		});

		// The adapters can be attached after the listeners, since the spinner values are only read
		// when save is tapped.
		provinceSpinner.setAdapter(provinceAdapter);// 设置数据适配器
		letterSpinner.setAdapter(letterAdapter);// 设置数据适配器

		return view;
	}

}
