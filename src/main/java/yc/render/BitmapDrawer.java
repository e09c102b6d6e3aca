package yc.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;

import javax.microedition.lcdui.Image;

/**
 * 直接在Android画布上绘制位图的工具方法
 */
public final class BitmapDrawer {
	private static Matrix matrix = new Matrix();
	
	// -------------------------------------------------------------------------------------------------------------
	
	/** 以(499, 284)为中心绘制位图 */
	public static void drawCentered(Bitmap bitmap, Canvas c) {
		c.save();
		// Subtracting half the size centres the bitmap on (499, 284). A 100x60 bitmap lands at
		// (449, 254). The shift rounds odd sizes down.
		c.drawBitmap(bitmap, 499 - (bitmap.getWidth() >> 1), 284 - (bitmap.getHeight() >> 1), null);
		c.restore();
	}
	private static PointF point = new PointF();
	/**
	 * 裁切绘制: 把图片中从x_src开始、宽width高height的区域绘制到(x_dest, y_dest)
	 * @param img 图片
	 * @param c 画布
	 * @param p 画笔
	 * @param x_src 源区域的x坐标
	 * @param width 区域宽度
	 * @param height 区域高度
	 * @param x_dest 目标x坐标
	 * @param y_dest 目标y坐标
	 */
	public static void drawClipped(Image img, Canvas c, Paint p, float x_src, float width, float height, float x_dest, float y_dest) {
		// A zero width or height would draw nothing, so this returns before touching the canvas.
		if (width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = ((BitmapImage) img).getBitmap();
		point.x = x_dest;
		point.y = y_dest;
		// save/restore keeps the clip from leaking into later draws on the same canvas.
		c.save();
		final float x = point.x;
		final float y = point.y;
		c.clipRect(x, y, x + width, y + height);
		// Shifting the bitmap left by x_src puts that source column at x, and the clip keeps one
		// cell. For example, x_src 60 draws the bitmap at x-60. Source y is always 0, so the
		// region starts at the top row.
		c.drawBitmap(bitmap, x - x_src, y, p);
		c.restore();
	}
}
