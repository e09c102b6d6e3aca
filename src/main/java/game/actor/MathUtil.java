/*
 * Static helpers used across the game: rolls from one shared Random, rectangle tests on short[4]
 * arrays, and conversion between the 256-step circle and x, y offsets. It also loads assets and
 * pictures through the activity's asset manager, wraps text at the same 22-pixel size as
 * MainFontPainter, and reads and writes length-prefixed arrays for save streams. Each writer has a
 * matching reader and the two must be used in pairs, since each pair encodes empty and null
 * differently.
 */
package game.actor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import com.yc.framework.core.YiCaiGameActivity;
import com.yc.framework.plugin.lcdui.impl.BitmapImage;
import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Random rolls, rectangle and angle arithmetic, resource loading and save-stream helpers.
 * Rectangles are short[4] {left, top, right, bottom}; angles are 256 steps to the turn, 0 along
 * +x and 64 along +y (down the screen).
 */
public final class MathUtil {
	/** The game's one source of rolls. */
	public static final Random random = new Random();
	/** The picture loaded last. */
	public static Image cachedImage;

	/** 0 to n-1. */
	public static int randomInt(int n) {
		// A non-positive n gives 0 instead of reaching nextInt, which would throw.
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** lo to hi, both included. */
	public static int randomInt(int lo, int hi) {
		// Example: lo 3, hi 5 gives 3 plus nextInt(3), so 3, 4 or 5; hi at or below lo always
		// gives lo.
		return hi <= lo ? lo : lo + random.nextInt(hi - lo + 1);
	}

	/** True pct times in 100. */
	public static boolean chance(int pct) {
		return chance(pct, 100);
	}

	/** True n times in d. */
	public static boolean chance(int n, int d) {
		// randomInt(d) is uniform over 0..d-1, so exactly n of the d values pass; chance(30) is
		// true for rolls 0 to 29.
		return randomInt(d) < n;
	}

	public static boolean overlaps(short[] a, short[] b) {
		// Edges are exclusive: rectangles that only touch along an edge do not overlap.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static boolean contains(int x, int y, short[] rect) {
		// Unlike overlaps, the right and bottom edges count as inside.
		return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}

	public static boolean containsPoint(int px, int py, int x1, int y1, int x2, int y2) {
		return px >= x1 && px <= x2 && py >= y1 && py <= y2;
	}

	public static void translate(short[] rect, int dx, int dy) {
		rect[0] += dx;
		rect[1] += dy;
		rect[2] += dx;
		rect[3] += dy;
	}

	public static int sqrt(int n) {
		return (int) Math.sqrt(n);
	}

	public static int angle(int dx, int dy) {
		// atan2 gives radians in -pi..pi; multiplying by 128/pi maps a half turn to 128 steps, and
		// the mask folds negatives into 0..255. Example: dx 0, dy -1 gives -64, masked to 192.
		return (int) Math.round(Math.atan2(dy, dx) * 128 / Math.PI) & 0xFF;
	}

	public static int rotX(int magnitude, int angle) {
		// Converts steps back to radians by pi/128; rotX(10, 64) is 0 and rotY(10, 64) is 10.
		return (int) Math.round(magnitude * Math.cos(angle * Math.PI / 128));
	}

	public static int rotY(int magnitude, int angle) {
		return (int) Math.round(magnitude * Math.sin(angle * Math.PI / 128));
	}

	/** The hours (unit 2), minutes (1) or seconds (0) part of a time in seconds. */
	public static String formatTimePart(byte unit, long seconds) {
		// Example: 3725 seconds gives 1 for hours, 62 % 60 = 2 for minutes and 5 for seconds;
		// hours are not wrapped.
		long part = unit == 2 ? seconds / 3600 : unit == 1 ? seconds / 60 % 60 : seconds % 60;
		return String.valueOf(part);
	}

	/** Opens an asset (a leading '/' is dropped), or gives null when there is none. */
	public static InputStream openStream(String path) {
		try {
			// The asset manager takes paths relative to the assets root, hence the dropped slash.
			return YiCaiGameActivity.context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			return null;
		}
	}

	/** The picture bin/<name>.png, or null when there is none. */
	public static Image loadImage(String name) {
		// A null stream from openStream is allowed here, since try-with-resources skips closing a
		// null resource.
		try (InputStream in = openStream("bin/" + name + ".png")) {
			Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				System.out.println("no image " + name);
			}
			// cachedImage is overwritten even when the load fails, so it is null after a missing
			// picture.
			cachedImage = bitmap == null ? null : new BitmapImage(bitmap);
			return cachedImage;
		} catch (IOException e) {
			return null;
		}
	}

	/** Loads the picture once: a picture already loaded is kept. */
	public static Image loadImage(String name, Image loaded) {
		return loaded != null ? loaded : loadImage(name);
	}

	/** Fills with an ARGB colour, alpha included. */
	public static void fillRect(Graphics g, int x, int y, int width, int height, int argb) {
		Paint paint = new Paint();
		// A fresh Paint per call, whose alpha byte sets the fill's transparency; the cast below
		// requires g to be the CanvasGraphics the view draws with.
		paint.setColor(argb);
		((CanvasGraphics) g).getCanvas().drawRect(new Rect(x, y, x + width, y + height), paint);
	}

	/** Breaks text into lines no wider than width, at '&' too. */
	public static String[] wrapText(String text, int width) {
		Paint paint = new Paint();
		// Same size as MainFontPainter, so wrapped lines match measured widths.
		paint.setTextSize(22);
		Vector lines = new Vector();
		// String.split drops trailing empty strings, so text ending in '&' gives no final blank
		// line, while '&&' in the middle gives one.
		for (String part : text.split("&")) {
			int start = 0;
			while (start < part.length()) {
				// breakText counts how many characters from start fit within width, measuring
				// forwards.
				int end = start + paint.breakText(part, start, part.length(), true, width, null);
				// A single character wider than width would fit zero characters; taking it anyway
				// keeps the loop moving.
				if (end == start) {
					end++;
				}
				lines.addElement(part.substring(start, end));
				start = end;
			}
			// An empty segment still yields one blank line.
			if (part.length() == 0) {
				lines.addElement("");
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** A short array, its length first; null is written as length 0 and read back as null. */
	public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
		// An empty array is also written as 0, so it reads back as null, not as an empty array.
		out.writeShort(values == null ? 0 : values.length);
		if (values != null) {
			for (short value : values) {
				out.writeShort(value);
			}
		}
	}

	public static short[] readShorts(DataInputStream in) throws IOException {
		int length = in.readShort();
		if (length == 0) {
			return null;
		}
		short[] values = new short[length];
		for (int i = 0; i < length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	/** An int array, its length first; null is written as length -1. */
	public static void writeBlock(int[] block, DataOutputStream out) throws IOException {
		// -1 keeps null distinct from an empty array, which round-trips as length 0.
		out.writeInt(block == null ? -1 : block.length);
		if (block != null) {
			for (int value : block) {
				out.writeInt(value);
			}
		}
	}

	public static int[] readBlock(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		int[] block = new int[length];
		for (int i = 0; i < length; i++) {
			block[i] = in.readInt();
		}
		return block;
	}
}
