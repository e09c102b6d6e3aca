/*
 * Stand-in for the J2ME MIDP Graphics, which the maker's framework supplied on Android: the
 * drawing calls the game makes; com.yc.framework.plugin.lcdui.impl.CanvasGraphics draws them on
 * an Android Canvas.
 */
package javax.microedition.lcdui;

/**
 * MIDP Graphics also offers fills, arcs and translate, which this stub leaves out.
 */
public abstract class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public abstract void setColor(int rgb);

	public abstract Font getFont();

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void setClip(int x, int y, int width, int height);

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest,
			int anchor);

	public abstract void drawString(String str, int x, int y, int anchor);
}
