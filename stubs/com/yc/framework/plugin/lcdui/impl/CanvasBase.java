/* Stand-in for the maker's framework canvas (com.yc.framework): the Paint that direct Canvas draws use. */
package com.yc.framework.plugin.lcdui.impl;

import android.graphics.Paint;

public class CanvasBase {
	public static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
}
