/*
 * Drives the game from the main thread. A Handler reposts the loop every Game.delayMs, and each
 * step advances key input, updates the game and requests a redraw. onDraw scales the canvas so the
 * game always draws in 800x480, and touch points are scaled back into that space. Android keys are
 * mapped to MIDP codes and then to KeyInput bit masks kept in heldKeys. resume and pause start and
 * stop the loop with the activity's lifecycle.
 */
package yc.video.appsms.egame;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import game.actor.Game;
import game.actor.KeyInput;
import yc.render.Tutorial;

/**
 * The game's 800x480 screen scaled to the view. The loop runs on the main thread: every
 * Game.delayMs it moves the keys on, updates the game and redraws. Touches are scaled to 800x480;
 * keys become the MIDP codes KeyInput maps.
 */
public class GameView extends View {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;
	/**
	 * Bit mask of the keys now held, one bit per mask from KeyInput.keyCodeToMask.
	 */
	private int heldKeys;
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			// A run posted before pause can still arrive here; it then stops without reposting.
			if (!running) {
				return;
			}
			step();
			handler.postDelayed(this, Game.delayMs);
		}
	};

	public GameView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** One frame: keys, game, redraw. */
	public void step() {
		KeyInput.advanceInput();
		Game.update();
		invalidate();
	}

	void resume() {
		if (!running) {
			// The guard keeps a second resume from posting a second loop that would run frames
			// twice as often.
			running = true;
			handler.post(loop);
		}
	}

	void pause() {
		running = false;
		handler.removeCallbacks(loop);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Example: a 1600x960 view scales by 2 in both directions; other aspect ratios stretch the
		// picture.
		canvas.scale(getWidth() / (float) WIDTH, getHeight() / (float) HEIGHT);
		Tutorial.canvas = canvas;
		Game.paint(new CanvasGraphics(canvas, WIDTH, HEIGHT));
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch at 400 in a 1600-wide view maps to 200; Math.max avoids dividing by zero before
		// layout.
		int x = (int) (event.getX() * WIDTH / Math.max(1, getWidth()));
		int y = (int) (event.getY() * HEIGHT / Math.max(1, getHeight()));
		int action = event.getActionMasked();
		// Down and move report the finger as pressed; up, cancel and any other action report it
		// released.
		Game.touch(x, y, action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Game.back();
			return true;
		}
		int mask = KeyInput.keyCodeToMask(midpCode(keyCode));
		if (mask == 0) {
			return super.onKeyDown(keyCode, event);
		}
		heldKeys |= mask;
		// Each press is also queued, while a release only updates the held mask.
		KeyInput.defaultInput = heldKeys;
		KeyInput.enqueueInput(heldKeys);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int mask = KeyInput.keyCodeToMask(midpCode(keyCode));
		if (mask == 0) {
			return super.onKeyUp(keyCode, event);
		}
		heldKeys &= ~mask;
		KeyInput.defaultInput = heldKeys;
		return true;
	}

	/** The MIDP key code of an Android key: the arrows and centre as the phone's 2/8/4/6/5. */
	static int midpCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 50;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 56;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 52;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 54;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 53;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -1;
		default:
			// Digit keys map to 48 plus the digit, so KEYCODE_7 gives 55; any other key gives 0.
			return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ? 48 + keyCode - KeyEvent.KEYCODE_0 : 0;
		}
	}
}
