/*
 * Reads one scene's frame rectangles from a binary stream and draws a frame of its picture with a
 * quarter-turn and mirror transform. A scene with an empty name resolves, through linkTo, to
 * another scene and shifts its frame numbers by frameShift. widthOf, heightOf and draw all resolve
 * through source() and frameIndex(), so they agree on which picture and rectangle a frame means.
 * The picture is loaded at the first draw, or earlier through prepare.
 */
package game.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;
import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scene of the UI sprite set: a picture and its frames, rectangles on it, that ActorAction
 * places. Format: a UTF picture name (bin/<name>.png; empty when the scene takes the frames of
 * the scene it is linked to), a short frame count, then x, y, width and height per frame.
 * Transforms: bits 0-1 turn by 90 degrees each, bit 2 mirrors horizontally.
 */
public final class AnimationReader {
	private String name;
	private short[] frames;
	private Image image;
	private AnimationReader linked;
	private int frameShift;

	public static AnimationReader read(DataInputStream in) throws IOException {
		AnimationReader scene = new AnimationReader();
		scene.name = in.readUTF();
		// Four shorts per frame (x, y, width, height), so a count of 3 reads 12 shorts.
		scene.frames = new short[in.readShort() * 4];
		for (int i = 0; i < scene.frames.length; i++) {
			scene.frames[i] = in.readShort();
		}
		return scene;
	}

	/** Loads the picture now rather than at the first draw. */
	public void prepare() {
		if (image == null && name.length() > 0) {
			image = MathUtil.loadImage(name);
		}
	}

	/** A scene without a picture of its own draws the frames of other, shifted by frameShift. */
	public void linkTo(AnimationReader other, int frameShift) {
		// Linking a scene to itself is ignored.
		if (other != this) {
			this.linked = other;
			this.frameShift = frameShift;
		}
	}

	private AnimationReader source() {
		// A scene that has its own picture ignores any link.
		return name.length() == 0 && linked != null ? linked : this;
	}

	private int frameIndex(int frame) {
		// frameShift applies only when another scene's frames are used. With shift 4, frame 1
		// reads the linked scene's frame 5.
		return source() == this ? frame : frame + frameShift;
	}

	public int widthOf(int frame) {
		return source().frames[frameIndex(frame) * 4 + 2];
	}

	public int heightOf(int frame) {
		return source().frames[frameIndex(frame) * 4 + 3];
	}

	public void draw(Graphics g, int frame, int x, int y, int transform) {
		AnimationReader src = source();
		src.prepare();
		if (src.image == null) {
			return;
		}
		int f = frameIndex(frame) * 4;
		int w = src.frames[f + 2];
		int h = src.frames[f + 3];
		Bitmap bitmap = ((BitmapImage) src.image).getBitmap();
		boolean swap = (transform & 1) != 0;
		// An odd transform turns the frame by 90 or 270 degrees, so width and height swap. A 40x20
		// frame with transform 1 takes up 20x40.
		int dw = swap ? h : w;
		int dh = swap ? w : h;
		Canvas canvas = ((CanvasGraphics) g).getCanvas();
		canvas.save();
		// Moving to the centre of the drawn box lets the rotation and the flip happen about the
		// frame's middle.
		canvas.translate(x + dw / 2f, y + dh / 2f);
		if ((transform & 4) != 0) {
			canvas.scale(-1, 1);
		}
		// Canvas applies these operations to the bitmap in reverse order: it is rotated first,
		// then mirrored, then moved into place.
		canvas.rotate(90 * (transform & 3));
		canvas.drawBitmap(bitmap, new Rect(src.frames[f], src.frames[f + 1], src.frames[f] + w, src.frames[f + 1] + h),
				new Rect(-w / 2, -h / 2, w - w / 2, h - h / 2), null);
		canvas.restore();
	}
}
