/*
 * Stores a rectangle as shorts: origin, size and the derived right and bottom edges, each cast
 * down to short.
 */
package game.actor;

public final class Rect {
    public Rect(int x, int y, int width, int height) {
	this.x = (short) x;
	this.y = (short) y;
	this.right = (short) (x + width);
	this.bottom = (short) (y + height);
	this.width = (short) width;
	this.height = (short) height;
    }

    short x;
    short y;
    short width;
    short height;
    short right;
    short bottom;
}
