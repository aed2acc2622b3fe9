/*
 * Shows a full-screen swipeable onboarding guide with one background image per page and a dot
 * indicator that follows the selected page. The image list defaults to a fixed set and can be
 * replaced through fragment arguments in onCreate, which the lifecycle runs before onCreateView
 * builds the pager from it. Only the last page carries a button; tapping it opens the main
 * activity, records that the first run is over and finishes the hosting activity.
 */
package com.talrino.mrfixclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.view.BasePagerAdapter;
import com.talrino.mrfixclient.view.PageIndexer;

public class GuideFragment extends BaseFragment implements OnClickListener {
	static final String TAG = GuideFragment.class.getSimpleName();

	/**
	 * Drawable resource ids in page order; the array length sets both the page count and the
	 * number of indicator dots.
	 */
	int[] guideImages = new int[] { R.drawable.guide_fisrt, R.drawable.guide_second, R.drawable.guide_thirdly,
			R.drawable.guide_fourthly, R.drawable.guide_fifth };

	@Override
	public void onClick(View arg0) {
		startActivity(new Intent(getActivity(), MainActivity.class));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously, so the "first_run" flag is already persisted when
		// finishActivity runs.
		sp.edit().putBoolean("first_run", false).commit();
		finishActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		ViewPager viewPager = new ViewPager(getActivity());
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		viewPager.setAdapter(new BasePagerAdapter(getActivity()) {

			@Override
			public final int getCount() {
				// Returning 0 for a null array gives the pager no pages instead of failing.
				if (guideImages != null) {
					return guideImages.length;
				}
				return 0;
			}

			@Override
			public final View createPage(final int position, View view) {
				FrameLayout layout = new FrameLayout(getActivity());
				layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				layout.setBackgroundResource(guideImages[position]);
				// Only the last index gets the button, which is position 4 with the five default
				// images.
				if (position == guideImages.length - 1) {
					TextView btn = new TextView(getActivity());
					LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					btn.setBackgroundResource(R.drawable.guide_blue_btn);
					btn.setText("开启体验");
					btn.setGravity(Gravity.CENTER);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
					btn.setTextColor(Color.WHITE);
					btn.setOnClickListener(GuideFragment.this);
					// Converts 40dp to pixels for the current density, giving 120px at density
					// 3.0. This keeps the button above the indicator dots, which sit 20dp from the
					// bottom.
					int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
							getResources().getDisplayMetrics());
					p.bottomMargin = px;
					p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					layout.addView(btn, p);
				}
				return layout;
			}

			@Override
			public void destroyPage(View view) {
			}
		});

		final PageIndexer pageIndexer = new PageIndexer(getActivity());
		int dotSize = pageIndexer.dpToPx(12);
		int indexerMargin = pageIndexer.dpToPx(20);
		pageIndexer.initIndicators(guideImages.length, dotSize, dotSize);

		LayoutParams indexerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indexerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indexerParams.bottomMargin = indexerMargin;

		// FrameLayout draws children in the order they are added, so the indicator is added after
		// the pager to stay on top of the page images.
		frameLayout.addView(viewPager, p);
		frameLayout.addView(pageIndexer, indexerParams);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public final void onPageSelected(int position) {
				pageIndexer.setCurrentPage(position);
			}
		});

		return frameLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Arguments without a "guide_id" int array leave the default images in place.
		if (b != null && b.getIntArray("guide_id") != null) {
			guideImages = b.getIntArray("guide_id");
		}
	}
}
