/*
 * Computes a BitmapFactory sample size from an image's decoded bounds so that a large image can be
 * decoded down toward a requested size.
 */
package com.BriteVio.apps;

import android.graphics.BitmapFactory;

/** Bitmap decoding helpers. */
public final class BitmapUtils {
	private BitmapUtils() {
	}

	/**
	 * The largest power-of-two sample size that keeps both decoded sides at least the requested
	 * size (the image's size is in options.outWidth/outHeight): 4096x4096 into 1024x1024 gives 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// For example, 3000x3000 into 1000x1000 gives halves of 1500. 1500/1 passes, so the size
		// doubles to 2, and then 1500/2=750 fails, so the result is 2.
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		int inSampleSize = 1;
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
