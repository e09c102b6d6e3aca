/*
 * Provides two drawString overloads. The plain one sets the colour and draws once. The outlined
 * one first draws the text four times in the outline colour at one-pixel offsets, then draws it
 * once on top in the main colour.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * Text through Graphics in one colour, at a MIDP anchor, optionally outlined.
 */
public final class FontPainter {
	public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
		// The mask drops any alpha byte, so ARGB and RGB values give the same colour.
		g.setColor(color & 0xFFFFFF);
		// An anchor of 0 is turned into top-left.
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** With a one-pixel outline in outlineColor; -1 draws none. */
	public static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
		if (outlineColor != -1) {
			drawString(g, text, x - 1, y, anchor, outlineColor);
			drawString(g, text, x + 1, y, anchor, outlineColor);
			drawString(g, text, x, y - 1, anchor, outlineColor);
			drawString(g, text, x, y + 1, anchor, outlineColor);
		}
		// The main colour goes last, so it covers the middle of the four outline copies.
		drawString(g, text, x, y, anchor, color);
	}
}
