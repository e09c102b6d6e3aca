/*
 * Parses one animation pack from a text asset into packed per-frame shorts and side tables, then
 * serves both drawing and the per-tick queries actors make about a frame. load builds frameCounts,
 * frameOffsets, frameData, frameBoxes and animParams in a single pass over the collected lines.
 * Every getter goes through index(anim, frame), so all of them agree on the two-shorts-per-frame
 * layout. The static images, parts and viewX are shared by every pack, so changing viewX or a
 * part's image affects all pack drawing. draw loads its image on first use and draws nothing while
 * the image has no pixels.
 */
package game.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;
import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite animation pack (bin/ani/<id>.pk, text): animations of frames, each frame a module of
 * the pack's image (ImageLoader) placed relative to the actor's feet, facing right, with its
 * delay, command, layer, damage, event value, body box and attack box.
 * <p>
 * Lines: {@code image <id>...} the images of its parts (part 0 the body), {@code palette <part>
 * <variant id>...} a part's colour variants; {@code anim <speed> <delay> <events>} starts an
 * animation; {@code f <module> <x> <y> <delay> <command> <layer> <damage> <event>
 * <body l t r b> <attack l t r b>} adds a frame to it. '#' starts a comment.
 * <p>
 * In memory a frame is two shorts of frameData from frameOffsets[anim] + 2 * frame: the first
 * holds the module (bits 0-9) and the delay in ticks (bits 10-14), the second the command (bits
 * 0-3), the layer (4-7), the damage (8-11) and the event value (12-15).
 */
public final class AnimationPack {
	/** Images by id, loaded on first use (Actor.loadImage). */
	public static ImageLoader[] images = new ImageLoader[256];
	/** Pictures drawn over the frames of a layer: parts[1] is the hero's weapon. */
	public static Part[] parts = { new Part(), new Part(), new Part(), new Part() };
	/** Scrolls every pack drawing to the left by this much. */
	public static int viewX;

	/**
	 * Number of frames per animation. advance wraps at this count and isLastFrame compares against
	 * it minus one.
	 */
	public short[] frameCounts;
	/**
	 * Start of each animation in frameData, counted in shorts: twice the number of frames in all
	 * earlier animations. Animations of 3 and 2 frames start at 0 and 6.
	 */
	public int[] frameOffsets;
	/**
	 * Two shorts per frame, for all animations one after another, in the order the f lines appear
	 * in the file.
	 */
	public short[] frameData;
	/** Per frame: x, y of the module, body box, attack box. */
	private short[][] frameBoxes;
	/** Per animation: speed, delay, events. */
	private short[][] animParams;
	/**
	 * Image ids from the image line. Part 0 is the image draw uses when no variant is chosen.
	 */
	public short[] imageIds;
	/**
	 * A copy of imageIds taken at load time, so later writes to imageIds leave these defaults
	 * unchanged.
	 */
	public short[] defaultImages;
	/**
	 * Per part, its variant image ids. draw takes variant v from paletteImages[0][v - 1]. A part
	 * without a palette line keeps an empty row.
	 */
	public short[][] paletteImages;

	/**
	 * Holds the image drawn over every frame whose layer field equals this part's index in parts.
	 */
	public static final class Part {
		public Image image;
	}

	/**
	 * The file must give its image line before any palette line, and an anim line before that
	 * animation's frames. A palette line writes into the array the image line creates, and each f
	 * line adds to the count of the latest anim line.
	 */
	public static AnimationPack load(int id) throws IOException {
		AnimationPack pack = new AnimationPack();
		ArrayList<short[]> anims = new ArrayList<short[]>();
		ArrayList<short[]> frames = new ArrayList<short[]>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		try (BufferedReader in = Game.openText("bin/ani/" + id + ".pk")) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] words = Game.words(line);
				// An empty or comment-only line splits into a single empty word, which matches no
				// keyword and is skipped.
				if (words[0].equals("image")) {
					pack.imageIds = numbers(words);
					pack.defaultImages = pack.imageIds.clone();
					// Every part starts with no variants; a later palette line replaces that
					// part's row.
					pack.paletteImages = new short[pack.imageIds.length][0];
				} else if (words[0].equals("palette")) {
					short[] ids = numbers(words);
					// The first number names the part and the rest are its variants. "palette 0 12
					// 13" gives part 0 the variants {12, 13}.
					pack.paletteImages[ids[0]] = java.util.Arrays.copyOfRange(ids, 1, ids.length);
				} else if (words[0].equals("anim")) {
					anims.add(numbers(words));
					counts.add(0);
				} else if (words[0].equals("f")) {
					frames.add(numbers(words));
					// Frames are stored flat in file order and counted against the most recent
					// animation, so an animation's frames must follow its anim line directly.
					counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
				}
			}
		}
		pack.frameCounts = new short[anims.size()];
		pack.frameOffsets = new int[anims.size()];
		pack.animParams = anims.toArray(new short[0][]);
		pack.frameData = new short[frames.size() * 2];
		pack.frameBoxes = new short[frames.size()][];
		for (int a = 0, f = 0; a < anims.size(); a++) {
			pack.frameCounts[a] = (short) (int) counts.get(a);
			// f keeps running across animations, so this offset is the number of frames before the
			// animation, doubled.
			pack.frameOffsets[a] = f * 2;
			for (int end = f + counts.get(a); f < end; f++) {
				short[] v = frames.get(f);
				// Module 5 with delay 3 packs to 5 | 3 << 10 = 3077. A module of 1024 or more runs
				// into the delay bits, and a delay of 32 or more runs into bit 15.
				pack.frameData[f * 2] = (short) (v[0] | v[3] << 10);
				// Command 2, layer 1, damage 3 and event 0 pack to 2 | 16 | 768 = 786. An event of
				// 8 or more sets the sign bit, which the getters mask off again with & 0xF.
				pack.frameData[f * 2 + 1] = (short) (v[4] | v[5] << 4 | v[6] << 8 | v[7] << 12);
				// The module offset comes first, then the body box (v[8..11]) and the attack box
				// (v[12..15]). getBox copies from element 2 or element 6.
				pack.frameBoxes[f] = new short[] { v[1], v[2], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15] };
			}
		}
		return pack;
	}

	/** The numbers after a line's first word. */
	static short[] numbers(String[] words) {
		// Short.parseShort throws NumberFormatException on a word that is not a number or is
		// outside the short range.
		short[] values = new short[words.length - 1];
		for (int i = 1; i < words.length; i++) {
			values[i - 1] = Short.parseShort(words[i]);
		}
		return values;
	}

	private int index(int anim, int frame) {
		// Frame 2 of an animation at offset 6 starts at 6 + 4 = 10. Halving that gives the frame's
		// row in frameBoxes.
		return frameOffsets[anim] + (frame << 1);
	}

	public void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror) {
		draw(g, anim, frame, x, y, mirror, null);
	}

	/** Draws the frame at x, y (the actor's feet); mirror faces it left. palette[0] >> 8 picks a colour variant. */
	public void draw(Graphics g, int anim, int frame, int x, int y, boolean mirror, short[] palette) {
		int i = index(anim, frame);
		// i is always even, so i >> 1 is the frame's overall number and picks its boxes.
		short[] box = frameBoxes[i >> 1];
		// A palette entry of 0x0200 gives variant 2, which reads paletteImages[0][1]. Any entry
		// from 0 to 255 keeps the default image.
		int variant = palette == null ? 0 : palette[0] >> 8;
		int imageId = variant == 0 ? imageIds[0] : paletteImages[0][variant - 1];
		if (images[imageId] == null) {
			Actor.loadImage(imageId);
		}
		ImageLoader image = images[imageId];
		// The image may still be missing after the load attempt, or have no pixels; the frame is
		// then skipped.
		if (image == null || image.pixels == null) {
			return;
		}
		int module = frameData[i] & 0x3FF;
		Bitmap bitmap = image.module(module);
		// The shared viewX scrolls every pack. box[0] and box[1] place the module relative to the
		// feet.
		drawBitmap(g, bitmap, x - viewX, y, box[0], box[1], mirror);
		int layer = frameData[i + 1] >> 4 & 0xF;
		// Layer 0, and any layer from parts.length up to 15, never draws a part.
		if (layer > 0 && layer < parts.length && parts[layer].image != null) {
			// A part's image must be a BitmapImage, because its bitmap is taken directly.
			drawBitmap(g, ((BitmapImage) parts[layer].image).getBitmap(), x - viewX, y, box[0], box[1], mirror);
		}
	}

	private static void drawBitmap(Graphics g, Bitmap bitmap, int x, int y, int dx, int dy, boolean mirror) {
		// Drawing requires g to be a CanvasGraphics, because it paints on the underlying Android
		// Canvas.
		Canvas canvas = ((CanvasGraphics) g).getCanvas();
		if (mirror) {
			canvas.save();
			// Mirrors around the vertical line through x. A bitmap 30 wide at dx 20 spans 120..150
			// for x 100, and after mirroring it covers 50..80. save and restore keep the flip from
			// leaking into later drawing.
			canvas.scale(-1, 1, x, y);
			canvas.drawBitmap(bitmap, x + dx, y + dy, null);
			canvas.restore();
		} else {
			canvas.drawBitmap(bitmap, x + dx, y + dy, null);
		}
	}

	/** Moves state {frame, tick} on by one tick, wrapping to frame 0 after the last frame. */
	public void advance(int anim, short[] state) {
		// state[0] is the frame and state[1] the tick within it. With a delay of 3, ticks 0, 1 and
		// 2 show the frame, then the next frame starts.
		if (++state[1] >= getLength(anim, state[0])) {
			state[1] = 0;
			if (++state[0] >= frameCounts[anim]) {
				state[0] = 0;
			}
		}
	}

	/** The frame's delay in ticks, at least 1. */
	public int getLength(int anim, int frame) {
		// A delay field of 0 counts as 1, so advance always moves on.
		return Math.max(1, frameData[index(anim, frame)] >> 10 & 0x1F);
	}

	public boolean isLastFrame(int anim, int frame) {
		return frame == frameCounts[anim] - 1;
	}

	public int getCommand(int anim, int frame) {
		return frameData[index(anim, frame) + 1] & 0xF;
	}

	public int getDamage(int anim, int frame) {
		return frameData[index(anim, frame) + 1] >> 8 & 0xF;
	}

	public int getEventValue(int anim, int frame) {
		return frameData[index(anim, frame) + 1] >> 12 & 0xF;
	}

	/** The body box (kind 1) or attack box (kind 2) of the frame, a fresh copy. */
	public short[] getBox(byte kind, int anim, int frame) {
		short[] box = new short[4];
		// kind 2 copies from element 6 (the attack box). Any other kind copies from element 2 (the
		// body box).
		System.arraycopy(frameBoxes[index(anim, frame) >> 1], kind == 2 ? 6 : 2, box, 0, 4);
		return box;
	}

	public int getSpeed(int anim) {
		return animParams[anim][0];
	}

	public int getDelay(int anim) {
		return animParams[anim][1];
	}

	public int getEvents(int anim) {
		return animParams[anim][2];
	}

	/** A fresh palette, one entry per image, all on the default colours. */
	public short[] newPalette() {
		// All entries are 0, so palette[0] >> 8 is 0 and draw uses the default images.
		return new short[imageIds.length];
	}
}
