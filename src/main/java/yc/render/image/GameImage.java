/*
 * Wraps one graphic with one of two backings. When load is called with tutorial true while
 * Tutorial.enabled holds, the backing is an Android Bitmap decoded from the asset
 * bin/jpg/<res>.jpg; otherwise it is an Image from MathUtil.loadImage. useBitmap records which
 * backing was chosen. draw, releaseResources and the size getters test Tutorial.enabled together
 * with useBitmap, so a bitmap-backed instance reached while Tutorial.enabled is false is handled
 * as the Image kind, whose image is null.
 */
package yc.render.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.yc.framework.plugin.lcdui.impl.CanvasBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.actor.MathUtil;
import yc.render.Tutorial;

/**
 * 描述:封装一个游戏资源
 * @see javax.microedition.lcdui.Image
 */
public final class GameImage {
	// -------------------------------------------------------------------------------------------------------------
	/** @see javax.microedition.lcdui.Image */
	private Image image;
	/** @see android.graphics.Bitmap */
	private Bitmap bitmap;
	public boolean useBitmap;
	public static GameImage load(String res, boolean tutorial) {
		GameImage loader = new GameImage();
		if (Tutorial.enabled && tutorial) {
			loader.useBitmap = true;
			String pathJPG = "jpg" + "/" + "" + res + ".jpg";
			loader.bitmap = (AssetBitmapLoader.loadAssetBitmap("bin/" + pathJPG));
		} else {
			loader.useBitmap = false;
			loader.image = MathUtil.loadImage(res);
		}
		return loader;
	}
	public static void draw(Graphics g, GameImage image, int x, int y, int anchor) {
		if(image == null) {
			return;
		} else if (Tutorial.enabled && image.useBitmap) {
			if(image.bitmap == null) {
				return;
			}
			final Bitmap bitmap = image.bitmap;
			// -------------------------------------------------------------------------------------------------------------
			/** 当前画布 */
			final Canvas canvas = Tutorial.canvas;
			/** 锚点的x坐标 */
			float _x;
			/** 锚点的y坐标 */
			float _y;
			if(canvas != null && bitmap != null) {
				// Anchor 0 is treated as TOP|LEFT.
				if(anchor == 0) {
					anchor = Graphics.TOP | Graphics.LEFT;
				}
				// Each flag overrides the earlier choice, and with no horizontal flag _x is 0. For
				// a 100x60 bitmap with HCENTER|VCENTER at (499, 284) the result is (449, 254);
				// BOTTOM and BASELINE leave y as given.
				_x = (anchor & Graphics.LEFT) == Graphics.LEFT ? x : 0;
				_x = (anchor & Graphics.RIGHT) == Graphics.RIGHT ? x - bitmap.getWidth() : _x;
				_y = (anchor & Graphics.BOTTOM) == Graphics.BOTTOM ? y : (anchor & Graphics.TOP) == Graphics.TOP ? y : 0;
				_y = (anchor & Graphics.VCENTER) == Graphics.VCENTER ? y - bitmap.getHeight() / 2 : _y;
				_x = (anchor & Graphics.HCENTER) == Graphics.HCENTER ? x - bitmap.getWidth() / 2 : _x;
				_y = (anchor & Graphics.BASELINE) == Graphics.BASELINE ? y : _y;
				canvas.drawBitmap(bitmap, _x, _y, CanvasBase.paint);
			}
		} else if(image.image != null) {
			g.drawImage(image.image, x, y, anchor);
		}
	}
	
	public static void recycle(GameImage image) {
		if(image != null) {
			image.releaseResources();
		}
	}
	
	public static void recycleAll(GameImage[] images) {
		if(images != null) {
			for (int i = 0; i < images.length; i++) {
				// Each element is released and then cleared, so the array no longer holds it.
				images[i].releaseResources();
				images[i] = null;
			}
		}
	}
	private void releaseResources() {
		if (Tutorial.enabled && useBitmap) {
			if(bitmap != null) {
				// recycle frees the pixel memory, after which the bitmap must not be drawn;
				// clearing the field makes draw and the size getters skip it.
				bitmap.recycle();
			}
			bitmap = null;
		} else {
			image = null;
		}
	}
	// -------------------------------------------------------------------------------------------------------------
	public final Image getImage() {
		return image;
	}
	public final Bitmap getBitmap() {
		return bitmap;
	}
	public final int getWidth() {
		// Returns 0 when the active backing is missing or released.
		int w = 0;
		if (Tutorial.enabled && useBitmap) {
			if(bitmap != null) {
				w = bitmap.getWidth();
			}
		} else {
			if(image != null) {
				w = image.getWidth();
			}
		}
		return w;
	}
	public final int getHeight() {
		int h = 0;
		if (Tutorial.enabled && useBitmap) {
			if(bitmap != null) {
				h = bitmap.getHeight();
			}
		} else {
			if(image != null) {
				h = image.getHeight();
			}
		}
		return h;
	}
}
