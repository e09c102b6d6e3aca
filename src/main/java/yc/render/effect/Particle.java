/*
 * Keeps a fixed pool of 100 reusable particles. spawn activates one, and each updateAndDraw call
 * fades every active particle and draws GameScreen.fubenImage centred on its point on
 * Tutorial.canvas. deactivateAll switches every particle off.
 */
package yc.render.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.yc.framework.plugin.lcdui.impl.BitmapImage;

import game.actor.GameScreen;
import yc.render.Tutorial;

public final class Particle {
	/** 画笔 */
	static Paint paint = new Paint();
	/** 粒子 */
	static Particle[] pool = new Particle[100];
	/** x */
	float x;
	/** y */
	float y;
	float vx;
	float speed;
	/** 透明度 */
	int alpha;
	/** 激活 */
	boolean active;
	static {
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Particle();
		}
	}
	public static void updateAndDraw() {
		for (int i = 0; i < pool.length; i++) {
			if (!pool[i].active) {
				continue;
			} else {
				// 粒子消亡
				pool[i].alpha-=32;
				// Alpha drops by 32 per call from 255: 223, 191 and so on down to 31, then -1 on
				// the eighth call, which is clamped to 0; that call still draws, invisibly, and
				// frees the slot.
				if (pool[i].alpha < 0) {
					pool[i].alpha = 0;
					pool[i].active = false;
				}
				paint.reset();
				paint.setAlpha(pool[i].alpha);
				final Bitmap bitmap = ((BitmapImage) GameScreen.fubenImage).getBitmap();
				final Canvas c = Tutorial.canvas;
				c.drawBitmap(bitmap, pool[i].x - (bitmap.getWidth() / 2), pool[i].y - (bitmap.getHeight() / 2), paint);
			}
		}
	}
	public static void spawn(float x, float y) {
		for (int i = 1; i < pool.length; i++) {
			// The first inactive slot the loop finds is reused; when none is free the call does
			// nothing.
			if (!pool[i].active) {
				pool[i].x = x;
				pool[i].y = y;
				pool[i].vx = 0;
				pool[i].active = true;
				pool[i].alpha = 255;
				pool[i].speed = 4;
				break;
			}
		}
	}
	public static void deactivateAll() {
		if (pool != null) {
			for (int i = 0; i < pool.length; i++) {
				if (pool[i] != null) {
					pool[i].active = false;
				}
			}
		}
	}
	private Particle() {
		
	}
}
