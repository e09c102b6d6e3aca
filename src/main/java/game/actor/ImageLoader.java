/*
 * Reads an indexed image from a data stream and turns its modules into bitmaps on demand. load
 * fills the colour table. When the stream says pixels follow, it also reads the module sizes,
 * works out where each module starts in one shared pixel array, and reads the pixels. module
 * converts a module's indexes through the colour table the first time it is asked, then caches the
 * bitmap. copyFrom lets a colour-only image share another image's pixel arrays and drops its own
 * cached bitmaps.
 */
package game.actor;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An indexed image of the animation packs (bin/ani/<id>.am): a colour table and, when loaded,
 * modules of indexed pixels. Index 0 is transparent. A palette variant holds colours only and
 * takes its pixels from the base image (copyFrom).
 * <p>
 * Format: a byte colour count, that many ARGB ints, a boolean "has pixels"; with pixels, a short
 * module count, a short width and height per module, then the pixel bytes of every module in turn.
 */
public final class ImageLoader {
	/**
	 * True only once pixels, offsets and sizes are set; a colour-only image stays false until
	 * copyFrom.
	 */
	public boolean loaded;
	public int[] colors;
	public byte[] pixels;
	/** Where each module's pixels start. */
	public int[] offsets;
	/** Width and height of each module. */
	public short[] sizes;
	/**
	 * Bitmaps made by module, one slot per module, created lazily; null until the first call.
	 */
	private Bitmap[] modules;

	public static ImageLoader load(DataInputStream in) throws IOException {
		ImageLoader image = new ImageLoader();
		image.colors = new int[in.readUnsignedByte()];
		for (int i = 0; i < image.colors.length; i++) {
			image.colors[i] = in.readInt();
		}
		if (in.readBoolean()) {
			int count = in.readShort();
			image.sizes = new short[count * 2];
			image.offsets = new int[count];
			// Modules are packed back to back: sizes 2x3 then 4x1 give offsets 0 and 6 and a total
			// of 10 bytes.
			int total = 0;
			for (int m = 0; m < count; m++) {
				image.sizes[m * 2] = in.readShort();
				image.sizes[m * 2 + 1] = in.readShort();
				image.offsets[m] = total;
				total += image.sizes[m * 2] * image.sizes[m * 2 + 1];
			}
			image.pixels = new byte[total];
			// readFully blocks until every pixel byte is read and throws EOFException if the
			// stream ends early.
			in.readFully(image.pixels);
			image.loaded = true;
		}
		return image;
	}

	/** Takes the pixels of src and keeps this image's colours. */
	public void copyFrom(ImageLoader src, int colorOffset) {
		this.pixels = src.pixels;
		this.offsets = src.offsets;
		this.sizes = src.sizes;
		// Cleared so bitmaps built from the old pixels are rebuilt with this image's colours.
		this.modules = null;
		this.loaded = src.loaded;
	}

	public int width(int module) {
		return sizes[module * 2];
	}

	public int height(int module) {
		return sizes[module * 2 + 1];
	}

	/** The module as a bitmap, made once. */
	public Bitmap module(int module) {
		if (modules == null) {
			modules = new Bitmap[offsets.length];
		}
		if (modules[module] == null) {
			int w = width(module);
			int h = height(module);
			int[] argb = new int[w * h];
			for (int i = 0; i < argb.length; i++) {
				// Masked to 0..255 because Java bytes are signed; index 0 becomes a fully
				// transparent pixel instead of a colour lookup.
				int index = pixels[offsets[module] + i] & 0xFF;
				argb[i] = index == 0 ? 0 : colors[index];
			}
			modules[module] = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		}
		return modules[module];
	}
}
