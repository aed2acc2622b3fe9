/*
 * Shows the evaluation photos attached to an order in a swipeable pager with a tappable dot
 * indicator, under a title bar whose back button closes the activity. onCreateView inflates the
 * layout, keeps the pager and reads the order from the "order_info" argument. onActivityCreated,
 * which the fragment lifecycle runs afterwards, relies on both fields being set. It counts usable
 * image URIs, sizes the adapter and indicator to match, and loads each page's image through the
 * shared ImageLoader. Pager and indicator are wired both ways, so swiping moves the dot and
 * tapping a dot moves the pager.
 */
package com.talrino.mrfixclient.appointment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.OrderDetailInfo;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.PageClickListener;
import com.talrino.mrfixclient.view.PageIndexer;

public class EvaluationFragment extends BaseFragment implements OnClickListener {

	ViewPager pager;

	DisplayImageOptions displayOptions;

	OrderDetailInfo order;

	int imageCount;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The options are built once per fragment instance and reused if the view is created
		// again. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, and IN_SAMPLE_INT lets
		// the loader downsample by an integer factor.
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
		}

		// Counts URIs that are neither null nor empty; bindImage pages through those slots in order.
		imageCount = 0;
		if (order.getEvaluation_image1() != null && !order.getEvaluation_image1().equals("")) {
			imageCount++;
		}
		if (order.getEvaluation_image2() != null && !order.getEvaluation_image2().equals("")) {
			imageCount++;
		}
		if (order.getEvaluation_image3() != null && !order.getEvaluation_image3().equals("")) {
			imageCount++;
		}
		if (order.getEvaluation_image4() != null && !order.getEvaluation_image4().equals("")) {
			imageCount++;
		}

		final PageIndexer indexer = (PageIndexer) getView().findViewById(R.id.page_indexer);
		// Converts 12dp to pixels, rounding to nearest by adding 0.5 before truncating; for
		// example, density 2.625 gives 31.5 + 0.5 = 32px.
		int dotSize = (int) (getResources().getDisplayMetrics().density * 12 + 0.5f);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getActivity()) {
			@Override
			public void bindImage(int position, ImageView imageView) {
				super.bindImage(position, imageView);
				if (imageCount > 0) {
					// The remapped position picks one of the four URI getters; any value outside 0
					// to 3 keeps the image1 default set just below.
					position = filledSlot(position, order.getEvaluation_image1(), order.getEvaluation_image2(),
							order.getEvaluation_image3(), order.getEvaluation_image4());
					String imageUri = order.getEvaluation_image1();
					switch (position) {
					case 0:
						imageUri = order.getEvaluation_image1();
						break;
					case 1:
						imageUri = order.getEvaluation_image2();
						break;
					case 2:
						imageUri = order.getEvaluation_image3();
						break;
					case 3:
						imageUri = order.getEvaluation_image4();
						break;
					}
					ImageLoader.getInstance().displayImage(imageUri, imageView, displayOptions);
					// The pager background turns black once any real image is bound, framing
					// FIT_CENTER images that do not fill the page.
					pager.setBackgroundColor(getResources().getColor(android.R.color.black));
				} else {
					imageView.setBackgroundResource(R.drawable.picture_big_gray);
				}
			}
		};
		// With no images, one page is kept so the pager and indexer are never empty. bindImage
		// then shows the gray placeholder.
		if (imageCount == 0) {
			indexer.initIndicators(1, dotSize, dotSize);
			pagerAdapter.setCount(1);
		} else {
			// Dot count and page count come from the same value, so each dot index matches a page
			// index.
			indexer.initIndicators(imageCount, dotSize, dotSize);
			pagerAdapter.setCount(imageCount);
		}
		pagerAdapter.setScaleType(ScaleType.FIT_CENTER);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indexer.setCurrentPage(position);
			}
		});
		// Tapping a dot jumps the pager to that page, which fires onPageSelected above and moves
		// the highlighted dot.
		indexer.setPageClickListener(new PageClickListener() {
			@Override
			public void onPageClick(int position) {
				pager.setCurrentItem(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.detail_page_title_bar_back:
			finishActivity();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.shop_detail_img, container, false);
		pager = (ViewPager) root.findViewById(R.id.viewPager);
		TextView back = (TextView) root.findViewById(R.id.detail_page_title_bar_back);
		back.setText("返回");
		back.setOnClickListener(this);

		TextView title = (TextView) root.findViewById(R.id.detail_page_title_bar_title);
		title.setText("评价图片");
		root.findViewById(R.id.detail_page_title_bar_opt).setVisibility(View.GONE);

		// The arguments must hold an OrderDetailInfo under "order_info", because onActivityCreated
		// reads it without a null check.
		order = (OrderDetailInfo) getArguments().getSerializable("order_info");
		return root;
	}
}
