/*
 * Stand-in for the J2ME MIDP Font, which the maker's framework supplied on Android: the
 * measures the game asks for; CanvasGraphics measures with its Paint.
 */
package javax.microedition.lcdui;

/**
 * Abstract here, unlike MIDP's final Font, which has static factories.
 */
public abstract class Font {
	public abstract int charWidth(char ch);

	public abstract int getHeight();
}
