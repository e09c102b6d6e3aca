/*
 * Stand-in for the maker's framework graphics (com.yc.framework): the J2ME Graphics drawn on an
 * android.graphics.Canvas, with MIDP anchors (0 is TOP|LEFT) and transform 0.
 */
package com.yc.framework.plugin.lcdui.impl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanvasGraphics extends Graphics {
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Font font = new Font() {
		@Override
		public int charWidth(char ch) {
			return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
		}

		@Override
		public int getHeight() {
			Paint.FontMetricsInt m = paint.getFontMetricsInt();
			return m.descent - m.ascent;
		}
	};
	private final int baseSave;
	private int clipX, clipY, clipWidth, clipHeight;

	/** Draws on the canvas, whose logical size (after any scaling) is width x height. */
	public CanvasGraphics(Canvas canvas, int width, int height) {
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

	@Override
	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	@Override
	public int getClipX() {
		return clipX;
	}

	@Override
	public int getClipY() {
		return clipY;
	}

	@Override
	public int getClipWidth() {
		return clipWidth;
	}

	@Override
	public int getClipHeight() {
		return clipHeight;
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/** Only transform 0 (no rotation or mirror) is drawn, the one the game uses. */
	@Override
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		// MIDP throws IllegalArgumentException for an invalid anchor or a region outside the
		// source image; this stub checks neither.
		int x = alignX(xDest, width, anchor);
		int y = alignY(yDest, height, anchor);
		canvas.drawBitmap(((BitmapImage) src).getBitmap(), new Rect(xSrc, ySrc, xSrc + width, ySrc + height),
				new Rect(x, y, x + width, y + height), null);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		int left = alignX(x, (int) paint.measureText(str), anchor);
		// MIDP rejects VCENTER for text with IllegalArgumentException; this stub centers the text
		// box vertically instead.
		int baseline = (anchor & BASELINE) != 0 ? y : alignY(y, font.getHeight(), anchor) - paint.getFontMetricsInt().ascent;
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
