/*
 * Each instance is one label that rises and then disappears. Game.paintStage calls paint once per
 * frame and removes the label once paint returns true. The int constructor turns a value into a
 * signed number, or, for -1, into the fixed message for that kind. show places a screen-fixed
 * label beside its owner.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * A text that rises over an actor and fades: amounts (kind 0 health, 1 mana, 3 score), picked-up
 * item names (4, 5), damage numbers (6 dealt, 7 taken) and fixed messages (9 no mana, 13 skill
 * not learnt, 15 dodged). Game keeps them in floatTexts and paints them each frame.
 */
public final class FloatText {
	/**
	 * Number of frames a text lives. At 2 pixels per frame it rises 40 pixels in all.
	 */
	private static final int LIFE = 20;
	/**
	 * Indexed by kind & 15, so every kind maps to one of these 16 colours.
	 */
	private static final int[] COLORS = { 0x00FF00, 0x3399FF, 0xFFFFFF, 0xFFFF00, 0xFFCC00, 0xFFCC00, 0xFFFFFF, 0xFF3333,
			0xFFFFFF, 0x3399FF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFF9900, 0xFFFFFF, 0xFFFFFF };
	private static final String[] MESSAGES = new String[16];

	static {
		MESSAGES[9] = "\u9b54\u6cd5\u4e0d\u8db3";
		MESSAGES[13] = "\u6280\u80fd\u672a\u5b66\u4e60";
		MESSAGES[15] = "\u95ea\u907f";
	}

	final int kind;
	final String text;
	int x;
	int y;
	/** Screen texts do not move with the camera. */
	boolean onScreen;
	int age;

	public FloatText(int kind, int value, int x, int y) {
		// A value of 25 gives "+25", -7 gives "-7" and 0 gives "0". A value of -1 takes
		// MESSAGES[kind], which only kinds 9, 13 and 15 have.
		this(kind, value == -1 ? MESSAGES[kind] : (value > 0 ? "+" : "") + value, x, y, null);
	}

	public FloatText(int kind, String text, int x, int y, Actor source) {
		this.kind = kind;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	/** A damage number at a screen position, drifting to the side the owner faces (dir). */
	public static void show(String text, int kind, int screenX, int screenY, short dir, Actor owner) {
		// dir 0 starts the text 10 pixels to the left of the point; any other dir starts it 10
		// pixels to the right.
		FloatText popup = new FloatText(kind, text, screenX + (dir == 0 ? -10 : 10), screenY, owner);
		popup.onScreen = true;
		Game.floatTexts.addElement(popup);
	}

	/** Draws one frame; true once the text has risen and gone. */
	public boolean paint(Graphics g) {
		// A screen text keeps its position. A world text moves with the camera and sits 80 pixels
		// above its point.
		int sx = onScreen ? x : x - Game.cameraX;
		int sy = (onScreen ? y : y - Game.cameraY - 80) - age * 2;
		FontPainter.drawString(g, text, sx, sy, Graphics.HCENTER | Graphics.TOP, COLORS[kind & 15], 0x000000);
		// Returns true on the 20th paint, after the text has been drawn that last time.
		return ++age >= LIFE;
	}
}
