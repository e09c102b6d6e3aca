/*
 * Stand-in for the J2ME MIDP Image, which the maker's framework supplied on Android.
 * Every Image here is a com.yc.framework.plugin.lcdui.impl.BitmapImage over an Android Bitmap.
 */
package javax.microedition.lcdui;

/**
 * Unlike MIDP's Image, no createImage factories here.
 */
public abstract class Image {
	public abstract int getWidth();

	public abstract int getHeight();
}
