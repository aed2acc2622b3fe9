/*
 * Evaluation list adapter for the appointment page whose only added behaviour is image clicks: a
 * tap on an evaluation's pictures starts EvaluationImageFragment in the container activity,
 * passing the URL list under "extra_image_url".
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

import java.util.ArrayList;

final class EvaluationListAdapter extends EvaluationAdapter {
	final ServiceAppointmentFragment fragment;

	EvaluationListAdapter(
			ServiceAppointmentFragment serviceAppointmentFragment,
			Context context, DisplayImageOptions options) {
		super(context, 0, options);
		fragment = serviceAppointmentFragment;
	}
	
	/**
	 * 处理图片点击
	 */
	@Override
	public final void onImagesClick(ArrayList<String> imageUrls) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("extra_image_url",
				imageUrls);
		FragmentContainerActivity.startFragment(
				fragment, EvaluationImageFragment.class, bundle);
	}
}
