package game.actor;

import javax.microedition.lcdui.Image;

/** Display settings: the text line height, the font picture, the text colour table, ticks per second. */
public final class GameConfig {
	public static int lineHeight = 30;
	/** The font strip; its height is the height of one line of glyphs. */
	public static Image fontImage = MathUtil.loadImage("font");
	/** Colour codes of the text markup: {text, outline}. */
	public static int[][] colorTable = { { 0xFFFFFF, 0x000000 }, { 0xFF0000, 0x000000 }, { 0x00FF00, 0x000000 },
			{ 0xFFFF00, 0x000000 }, { 0x00FFFF, 0x000000 } };
	/** Game ticks in one second. */
	public static int baseTicks = 1000 / 30;
}
