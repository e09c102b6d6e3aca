/*
 * Static drawing switches. canvas is set by GameView.onDraw each frame and is meant for use only
 * during that draw.
 */
package yc.render;

import android.graphics.Canvas;

/**
 * The Android drawing mode: while enabled, full-screen pictures, digits and effects are drawn as
 * bitmaps straight onto the frame's canvas. touchMove is set while a touch steers the hero.
 */
public final class Tutorial {
	public static boolean enabled = true;
	public static Canvas canvas;
	public static boolean touchMove;
}
