/*
 * Static display settings shared across the game: the text line height, the font strip loaded once
 * when the class initialises, the colour rows used by text markup, and a tick duration.
 */
package game.actor;

import javax.microedition.lcdui.Image;

/** Display settings: the text line height, the font picture, the text colour table, ticks per second. */
public final class GameConfig {
	/**
	 * Mutable, so text layout can change it at run time; it starts at 30 pixels.
	 */
	public static int lineHeight = 30;
	/** The font strip; its height is the height of one line of glyphs. */
	public static Image fontImage = MathUtil.loadImage("font");
	/** Colour codes of the text markup ("@n", n an item's stars), the text's colour last in a row. */
	public static int[][] colorTable = { { 0xFFFFFF }, { 0x66FF66 }, { 0x66CCFF }, { 0xCC88FF }, { 0xFFAA33 } };
	/** Game ticks in one second. */
	public static int baseTicks = 1000 / 30;
}
