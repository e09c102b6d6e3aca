/*
 * Stand-in for the J2ME MIDP Graphics, which the maker's framework supplied on Android:
 * it draws on an android.graphics.Canvas, with MIDP anchors (0 is TOP|LEFT) and transform 0.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Font font = new Font(paint);
	private final int baseSave;
	private int clipX, clipY, clipWidth, clipHeight;

	/** Draws on the canvas, whose logical size (after any scaling) is width x height. */
	public Graphics(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		paint.setAntiAlias(true);
		paint.setTextSize(22);
		baseSave = canvas.save();
		clipWidth = width;
		clipHeight = height;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public Font getFont() {
		return font;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/** Only transform 0 (no rotation or mirror) is drawn, the one the game uses. */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		Bitmap bitmap = ((BitmapImage) src).getBitmap();
		int x = alignX(xDest, width, anchor);
		int y = alignY(yDest, height, anchor);
		canvas.drawBitmap(bitmap, new Rect(xSrc, ySrc, xSrc + width, ySrc + height), new Rect(x, y, x + width, y + height), null);
	}

	public void drawString(String str, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		int left = alignX(x, (int) paint.measureText(str), anchor);
		int baseline = (anchor & BASELINE) != 0 ? y : alignY(y, font.getHeight(), anchor) + font.getAscent();
		canvas.drawText(str, left, baseline, paint);
	}

	private static int alignX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int alignY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
