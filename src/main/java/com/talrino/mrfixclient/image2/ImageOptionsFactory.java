/*
 * Decodes in two passes: a bounds-only read to choose a power-of-two sample size, then the real
 * decode using that size.
 */
package com.talrino.mrfixclient.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picked photos scaled down to about the screen's width.
 */
public final class ImageOptionsFactory {
	private ImageOptionsFactory() {
	}

	/**
	 * The power of two that brings the image's width down to at most the screen's.
	 */
	public static int getSampleSize(String path, Resources resources) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		// Doubles only while another halving keeps the width at or above the screen's. For
		// example, width 4000 and screen 1080 give 2000 ≥ 1080, so 2, then 1000 < 1080 stops the
		// loop, returning 2. An unreadable file returns 1.
		while (bounds.outWidth / (sampleSize * 2) >= screenWidth) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static Bitmap create(String path, Resources resources) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = getSampleSize(path, resources);
		return BitmapFactory.decodeFile(path, options);
	}
}
