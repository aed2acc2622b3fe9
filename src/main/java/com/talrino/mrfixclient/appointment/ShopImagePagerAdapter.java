/*
 * Pager adapter for the appointment header carousel. Each page's ImageView either loads the
 * matching shop image URL with the fragment's shared options and gets the given click listener, or
 * shows a placeholder when the fragment found no images.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.graphics.Color;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.view.ImagePagerAdapter;

import java.util.ArrayList;

final class ShopImagePagerAdapter extends ImagePagerAdapter {
	final ServiceAppointmentFragment fragment;
	private final ArrayList<String> images;
	private final OnClickListener clickListener;

	ShopImagePagerAdapter(ServiceAppointmentFragment serviceAppointmentFragment,
			Context context, ArrayList<String> images,
			OnClickListener clickListener) {
		super(context);
		fragment = serviceAppointmentFragment;
		this.images = images;
		this.clickListener = clickListener;
	}

	@Override
	public final void bindImage(int position, ImageView imageView) {
		super.bindImage(position, imageView);
		// imageCount is read from the fragment at bind time, so it reflects the latest
		// fillShopDetails run.
		if (fragment.imageCount > 0) {
			imageView.setBackgroundResource(R.drawable.picture_big_gray);
			String image;
			// Positions 0 to 8 use the same index into images, and any other position uses the
			// first URL. The list must therefore hold more entries than the bound position.
			switch (position) {
			case 0:
				image = images.get(0);
				break;
			case 1:
				image = images.get(1);
				break;
			case 2:
				image = images.get(2);
				break;
			case 3:
				image = images.get(3);
				break;
			case 4:
				image = images.get(4);
				break;
			case 5:
				image = images.get(5);
				break;
			case 6:
				image = images.get(6);
				break;
			case 7:
				image = images.get(7);
				break;
			case 8:
				image = images.get(8);
				break;
			default:
				image = images.get(0);
				break;
			}
			ImageLoader.getInstance().displayImage(image, imageView,
					fragment.imageOptions);
			imageView.setOnClickListener(clickListener);
		} else {
			imageView.setImageResource(R.drawable.car02_wu);
		}
		// The pager background is set to white on every bind, whichever branch ran.
		fragment.viewPager
				.setBackgroundColor(Color.parseColor("#ffffff"));
	}

}
