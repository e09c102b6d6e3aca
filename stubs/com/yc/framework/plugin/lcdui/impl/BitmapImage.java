/* Stand-in for the maker's framework image (com.yc.framework): a J2ME Image over an Android Bitmap. */
package com.yc.framework.plugin.lcdui.impl;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

public class BitmapImage extends Image {
	private final Bitmap bitmap;

	public BitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}
}
