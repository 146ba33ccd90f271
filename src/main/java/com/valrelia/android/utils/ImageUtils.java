package com.valrelia.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageUtils {
	/** A null bitmap, as from a failed fetch, leaves the view as it was. */
	public static void setBitmap(ImageView imageView, Bitmap bitmap) {
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
