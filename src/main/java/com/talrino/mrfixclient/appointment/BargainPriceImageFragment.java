/*
 * A full-screen viewer for the up to four goods images of the detail passed under
 * "bargain_price_detail". onCreateView reads that detail and blanks the title bar, and
 * onActivityCreated relies on it. That method counts the filled image slots, sizes the ViewPager
 * adapter and a PageIndexer of dots to that count, and links the two so a swipe moves the dot and
 * a dot tap moves the page. With no images, one placeholder page shows.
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
import com.talrino.mrfixclient.model.BargainPriceDetialModel;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.PageClickListener;
import com.talrino.mrfixclient.view.PageIndexer;

public class BargainPriceImageFragment extends BaseFragment implements View.OnClickListener {

	ViewPager viewPager;
	DisplayImageOptions imageOptions;
	BargainPriceDetialModel detail;
	int imageCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.shop_detail_img, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		TextView backTv = (TextView) rootView
				.findViewById(R.id.detail_page_title_bar_back);

		backTv.setText("");
		backTv.setOnClickListener(this);

		TextView titleTv = (TextView) rootView
				.findViewById(R.id.detail_page_title_bar_title);

		titleTv.setText("");

		View optLayout = rootView.findViewById(R.id.detail_page_title_bar_opt);
		optLayout.setVisibility(View.GONE);

		detail = (BargainPriceDetialModel) getArguments().getSerializable("bargain_price_detail");

		return rootView;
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (imageOptions == null) {
			// Built once per instance: RGB_565 takes 2 bytes per pixel instead of 4, images are
			// cached in memory and on disk, and a gray picture shows while loading.
			imageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.showImageOnLoading(R.drawable.picture_big_gray).build();
		}

		// The count is reset because onActivityCreated can run again on this instance. A slot
		// counts only when it is non-null and non-empty; for example, image1 and image3 set gives
		// 2 pages.
		imageCount = 0;
		if (detail.getGoods_image1() != null && !detail.getGoods_image1()
				.equals("")) { 
			imageCount++;
		}
		if (detail.getGoods_image2() != null && !detail.getGoods_image2()
				.equals("")) { 
			imageCount++;
		}
		if (detail.getGoods_image3() != null && !detail.getGoods_image3()
				.equals("")) { 
			imageCount++;
		}
		if (detail.getGoods_image4() != null && !detail.getGoods_image4()
				.equals("")) {
			imageCount++;
		}
		PageIndexer indexer = (PageIndexer) getView().findViewById(R.id.page_indexer);

		// convert dp to pixels
		int pageDotSize = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);

		ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity()) {
			@Override
			public final void bindImage(int position, ImageView view) {
				super.bindImage(position, view);
				// imageCount is read at bind time; when it is 0, the page gets the gray
				// placeholder.
				if (imageCount > 0) {
					// pages go through the filled slots only
					position = filledSlot(position, detail.getGoods_image1(), detail.getGoods_image2(), detail.getGoods_image3(), detail.getGoods_image4());
					String imageUrl = detail.getGoods_image1();
					// Each slot index picks its getter, and an index outside 0 to 3 keeps the
					// image1 default set above.
					switch (position) {
					case 0:
						imageUrl = detail.getGoods_image1();
						if (imageUrl != null
								&& !"".equals(imageUrl)) {
							break;
						}
						// 第一张为空时取第二张
					case 1:
						imageUrl = detail.getGoods_image2();
						break;
					case 2:
						imageUrl = detail.getGoods_image3();
						break;
					case 3:
						imageUrl = detail.getGoods_image4();
						break;
					default:
						break;
					}

					ImageLoader.getInstance().displayImage(imageUrl, view,imageOptions);
					// The black backdrop is set only once a real image is bound, so the
					// placeholder case keeps the pager's own background.
					viewPager.setBackgroundColor(getResources().getColor(android.R.color.black));
				} else {

					view.setImageResource(R.drawable.picture_big_gray);
				}
			}
		};

		// The count never drops below 1, so the pager has a page for the placeholder and the
		// indexer shows one dot.
		if(imageCount == 0)
		{
			indexer.initIndicators(1, pageDotSize, pageDotSize);
			adapter.setCount(1);
		}
		else
		{
			indexer.initIndicators(imageCount, pageDotSize, pageDotSize);
			adapter.setCount(imageCount);
		}
		
		adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		viewPager.setAdapter(adapter);

		// Pager and indexer are linked both ways: a swipe marks the matching dot, and a dot tap
		// moves the pager.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public final void onPageSelected(int position) {
				indexer.setCurrentPage(position);
			}
		});

		indexer.setPageClickListener(new PageClickListener() {
			@Override
			public final void onPageClick(int position) {
				viewPager.setCurrentItem(position);
			}
		});
	}
}
