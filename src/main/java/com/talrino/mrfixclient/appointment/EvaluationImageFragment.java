/*
 * A full-screen viewer for the image URLs passed under "extra_image_url". onCreateView reads the
 * list and blanks the title bar. onActivityCreated then builds a ViewPager adapter with one page
 * per URL, or one gray page when the list is empty, and links a PageIndexer of dots to the pager
 * both ways. The back button finishes the host activity.
 */
package com.talrino.mrfixclient.appointment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.PageClickListener;
import com.talrino.mrfixclient.view.PageIndexer;

import java.util.ArrayList;

public class EvaluationImageFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Set from the arguments in onCreateView, which runs before onActivityCreated reads it; its
	 * size decides the page count.
	 */
	ArrayList<String> imageUrls;
	ViewPager pager;
	DisplayImageOptions imageOptions;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (imageOptions == null) {
			// Made once per instance with 2-byte RGB_565 pixels, memory and disk caching and
			// sample-size scaling; no loading image is set.
			imageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}
		
		final PageIndexer indexer = (PageIndexer) (getView()
				.findViewById(R.id.page_indexer));
		// 12 dp rounded to pixels; for example, density 2 gives 12 * 2 + 0.5 = 24.5, which the
		// cast makes 24.
		int dotSize = (int) (12.0F * getResources().getDisplayMetrics().density + 0.5F);

		ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity()) {

			@Override
			public void bindImage(int position, ImageView imageView) {
				super.bindImage(position, imageView);
				if(imageUrls.size()>0){
					// The URL is the entry at position; the switch reads that same index for 0 to
					// 3 and leaves other positions as read, so any list length binds.
					String url = imageUrls.get(position);
					switch (position) {
					case 0:
						url = imageUrls.get(0);
						break;

					case 1:
						url = imageUrls.get(1);
						break;

					case 2:
						url = imageUrls.get(2);
						break;

					case 3:
						url = imageUrls.get(3);
						break;

					default:
						break;
					}
					ImageLoader.getInstance().displayImage(  url , imageView,imageOptions);
					pager.setBackgroundColor(getResources().getColor(android.R.color.black));
				}else{
					// When the list is empty, the gray picture is set as the view's background
					// rather than its image.
					imageView.setBackgroundResource(R.drawable.picture_big_gray);
				}
			}
		};

		// The count is the list size but at least 1; for example, 3 URLs give 3 pages and 3 dots,
		// and none gives 1 of each.
		if(imageUrls.size()==0){
			indexer.initIndicators(1, dotSize, dotSize);
			adapter.setCount(1);		
		}else{
			indexer.initIndicators(imageUrls.size(), dotSize, dotSize);
			adapter.setCount(imageUrls.size());	
		}
		adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				indexer.setCurrentPage(position);
			}
		});
		indexer.setPageClickListener(new PageClickListener() {

			@Override
			public void onPageClick(int index) {
				pager.setCurrentItem(index);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_page_title_bar_back:
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shop_detail_img, container,
				false);
		pager = (ViewPager) (rootView.findViewById(R.id.viewPager));
		TextView backTv = (TextView) rootView
				.findViewById(R.id.detail_page_title_bar_back);
		backTv.setText("");
		backTv.setOnClickListener(this);
		TextView titleTv = (TextView) rootView
				.findViewById(R.id.detail_page_title_bar_title);
		titleTv.setText("");
		rootView.findViewById(R.id.detail_page_title_bar_opt).setVisibility(
				View.GONE);

		imageUrls = (ArrayList<String>) getArguments().getSerializable(
				"extra_image_url");
		return rootView;
	}
}
