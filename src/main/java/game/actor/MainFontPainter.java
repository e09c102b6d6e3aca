/*
 * Measures a string's pixel width with one shared 22-pixel Paint, rounded up to a whole pixel.
 */
package game.actor;

import android.graphics.Paint;

/** Measures text in the game's main font. */
public final class MainFontPainter {
	private static final Paint paint = new Paint();

	static {
		paint.setTextSize(22);
	}

	public static int measure(String text) {
		return (int) Math.ceil(paint.measureText(text));
	}
}
