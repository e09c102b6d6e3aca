/*
 * Stand-in for the J2ME MIDP Font, which the maker's framework supplied on Android:
 * it measures with the Paint that Graphics draws its text with.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

public class Font {
	private final Paint paint;

	Font(Paint paint) {
		this.paint = paint;
	}

	public int charWidth(char ch) {
		return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
	}

	public int getHeight() {
		Paint.FontMetricsInt m = paint.getFontMetricsInt();
		return m.descent - m.ascent;
	}

	int getAscent() {
		return -paint.getFontMetricsInt().ascent;
	}
}
