/*
 * Animates a gift box at (499, 284), with static state advanced once per draw call; loadImages
 * must run before draw, and reset() returns every field to its start value so the sequence can
 * play again.
 */
package yc.render.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.actor.MathUtil;
import yc.render.BitmapDrawer;
import yc.render.Tutorial;

/**
 * 礼品打开动画效果
 */
public final class GiftAnimation {
	public static Image closeImage;
	public static Image openImage;
	
	public static boolean opened;
	
	public static void loadImages() {
		closeImage = MathUtil.loadImage("gift/giftclose");
		openImage = MathUtil.loadImage("gift/giftopen");
	}
	
	/** 缩放倍数 */
	public static float scale = 1.0f;
	/** 旋转角度 */
	public static float angle = 0.0f;
	public static float angleSpeed = 0.0f;
	public static float scaleSpeed = 0.0f;
	public static boolean spinning = false;
	public static boolean closed = false;
	
	/**
	 * Not opened: the shut box. Opened: it shrinks to 0, the open box grows back to 1, then stays
	 * drawn at a fixed 25 degrees. Tutorial.canvas must be set once opened.
	 */
	public static void draw(Graphics g) {
		if(!opened) {
			g.drawImage(closeImage, 499, 284, Graphics.VCENTER | Graphics.HCENTER);
		}
		if(opened) {
			if (!closed) {
				// 缩放属性更新
				scale -= scaleSpeed;
				// 加速度
				scaleSpeed += 0.01f;
				// The shrink speed starts at 0 and grows by 0.01 per call, so scale runs 1, 0.99,
				// 0.97, 0.94 and so on, and passes 0 on the 15th call, where it is clamped.
				if (scale <= 0.0f) {
					scale = 0.0f;
					closed = true;
					// scaleSpeed is zeroed so the growing phase starts from rest.
					scaleSpeed = 0.0f;
				}
				// 缩放
				final Bitmap bitmap = ((BitmapImage) closeImage).getBitmap();
				Tutorial.canvas.save();
				Tutorial.canvas.scale(scale, scale, 499, 284);
				BitmapDrawer.drawCentered(bitmap, Tutorial.canvas);
				Tutorial.canvas.restore();
			} else {
				if(!spinning) {
					scale += scaleSpeed;
					scaleSpeed += 0.02f;
				}
				// Growing with 0.02 added to the speed per call, scale goes 0, 0.02, 0.06, 0.12
				// and so on, and reaches 1 on the 11th call, which switches to the rotated
				// drawing.
				if(scale >= 1.0f && !spinning) {
					scale = 1.0f;
					spinning = true;
				}
				// 旋转
				final Bitmap bitmap = ((BitmapImage) openImage).getBitmap();
				if(spinning) {
					Tutorial.canvas.save();
					angle = 25;
					Matrix m = new Matrix();
					// The translation centres the bitmap on (499, 284), and preRotate turns it
					// about its own centre before that translation is applied.
					m.setTranslate(499 - (bitmap.getWidth() >> 1), 284 - (bitmap.getHeight() >> 1));
					m.preRotate(angle, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
					Tutorial.canvas.drawBitmap(bitmap, m, null);
					Tutorial.canvas.restore();
				} else {
					Tutorial.canvas.save();
					Tutorial.canvas.scale(scale, scale, 499, 284);
					BitmapDrawer.drawCentered(bitmap, Tutorial.canvas);
					Tutorial.canvas.restore();
				}
			}
		}
	}
	
	public static void reset() {
		scale = 1.0f;
		angle = 0.0f;
		angleSpeed = 0.0f;
		scaleSpeed = 0.0f;
		spinning = false;
		closed = false;
		opened = false;
	}
}
