/*
 * Runs GameActivity under Robolectric and acts as the device: frames moves the main looper's clock
 * one Game.delayMs at a time and draws the view onto an offscreen 800x480 bitmap, while tap, hold
 * and key send MotionEvents and KeyEvents to it. Robolectric only records the activities a game
 * starts, so every frame checks whether VideoSurfaceDemo was started and brings it up here; while
 * it is up, touches and keys go to it instead of the game. onTheFirstStage chains the title,
 * newGame and doTutorial so tests can start on the first stage. screen paints from the game's
 * static state rather than from the view.
 */
package yc.video.appsms.egame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import game.actor.Game;
import game.actor.MathUtil;
import yc.render.Tutorial;

/** Runs GameActivity as the host does: frames on the main looper, touches and keys on its view. */
public class GameHost {
	public ActivityController<GameActivity> controller;
	/**
	 * A drawing target of the screen's size for view.draw; its pixels are never read here.
	 */
	private final Canvas frame = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

	/** The game's rolls from one seed, so that each run plays the same. */
	public GameHost() {
		// Seeded before setup so that the rolls made while the activity starts are covered too.
		MathUtil.random.setSeed(1);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
	}

	public GameActivity activity() {
		return controller.get();
	}

	/** The activity anew, on the same files. */
	public void restart() {
		// The old activity goes through pause, stop and destroy in lifecycle order before a new
		// one is built, so its closing callbacks run as they would on a device.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
	}

	/** n frames: the loop's step, then the view drawn as the screen would draw it. */
	public void frames(int n) {
		// Stops early once the activity is finishing, as after the exit button, so no frame draws
		// an activity that is closing.
		for (int i = 0; i < n && !activity().isFinishing(); i++) {
			// Runs every task that falls due in one frame delay of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Game.delayMs));
			activity().view.draw(frame);
			startVideo();
		}
	}

	/** The clip's length, which the host's media player cannot read from the file. */
	public static final int CLIP_MS = 2000;
	/** The video activity while it is up. */
	public VideoSurfaceDemo video;

	/** The video activity the game starts, run as the system would: created, its surface made. */
	private void startVideo() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each start is
		// handled only once.
		Intent next = shadowOf(activity()).getNextStartedActivity();
		// A video that has finished is dropped so that input goes back to the game.
		if (video != null && video.isFinishing()) {
			video = null;
		}
		// Any other started activity is ignored, and its intent is already consumed.
		if (next == null || !next.getComponent().getClassName().equals(VideoSurfaceDemo.class.getName())) {
			return;
		}
		String clip = "android.resource://" + activity().getPackageName() + "/" + R.raw.video;
		// The shadow media player has no length for a source it has no media info for, so the clip
		// is registered as lasting CLIP_MS.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		video = Robolectric.buildActivity(VideoSurfaceDemo.class, next).setup().get();
		// The focused view in the video's window is taken to be its SurfaceView; the cast fails
		// otherwise.
		SurfaceView view = (SurfaceView) video.findViewById(android.R.id.content).getRootView().findFocus();
		// Robolectric makes no real surface, so surfaceCreated is called by hand on every callback
		// the view registered, which is what lets the video start playing.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	/** A host started on the title, then through a new game and its tutorial onto the first stage. */
	public static GameHost onTheFirstStage() {
		GameHost host = new GameHost();
		host.frames(2);
		host.newGame();
		host.doTutorial();
		return host;
	}

	/** Start on the title, then past the opening video (BACK) and the story (its skip button). */
	public void newGame() {
		// The title's start button; SaveTest taps the same spot to continue a saved game.
		tap(400, 225);
		skipVideoAndStory();
	}

	public void skipVideoAndStory() {
		key("BACK");
		// BACK ends the opening video, (760, 450) is the story's skip button, and forty frames let
		// the first stage come up.
		tap(760, 450);
		frames(40);
	}

	/** The guided tutorial's steps: the pad, attack, the bag; then back to the stage. */
	public void doTutorial() {
		// The steps must come in this order, since the tutorial ignores touches that are off its
		// current step.
		tap(100, 380);
		tap(720, 400);
		tap(640, 30);
		frames(15);
		// The second HUD tap returns to the first mode, where the stage is played.
		tap(640, 30);
		frames(15);
	}

	/** A touch at x, y of the 800x480 screen, down for a frame. */
	public void tap(int x, int y) {
		hold(x, y, 1);
	}

	/** A touch at x, y held down for n frames, then lifted. */
	public void hold(int x, int y, int n) {
		// While the video is up its decor view takes the touch, otherwise the game's view.
		View view = video != null ? video.getWindow().getDecorView() : activity().view;
		// Screen coordinates are scaled to the view's size: on a 1600x960 view, tap(400, 225)
		// lands at (800, 450).
		float sx = x * view.getWidth() / 800f;
		float sy = y * view.getHeight() / 480f;
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time, and the up is stamped 30 ms later.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
		frames(n);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, sx, sy, 0));
		frames(1);
	}

	/** UP, DOWN, LEFT, RIGHT, FIRE, STAR, POUND, BACK or a digit, held for four frames. */
	public void key(String name) {
		int code;
		switch (name) {
		case "UP": code = KeyEvent.KEYCODE_DPAD_UP; break;
		case "DOWN": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
		case "LEFT": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
		case "RIGHT": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
		case "FIRE": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
		case "STAR": code = KeyEvent.KEYCODE_STAR; break;
		case "POUND": code = KeyEvent.KEYCODE_POUND; break;
		case "BACK": code = KeyEvent.KEYCODE_BACK; break;
		// Any other name must be a digit, 0 to 9; a name that is not a number throws
		// NumberFormatException.
		default: code = KeyEvent.KEYCODE_0 + Integer.parseInt(name); break;
		}
		// The video gets a single down and up, with no repeats.
		if (video != null) {
			video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			frames(1);
			return;
		}
		GameView view = activity().view;
		// a held key repeats its down event, as a device's keys do (BACK acts once)
		for (int i = 0; i < 4; i++) {
			if (i == 0 || code != KeyEvent.KEYCODE_BACK) {
				// The repeat count i marks downs 1 to 3 as repeats of the first.
				view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, i));
			}
			frames(1);
		}
		// The up comes after the four held frames, and one more frame lets the game see the
		// release.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	/** The game's screen as the view draws it. */
	public static Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Set first so that whatever Tutorial draws lands on this bitmap too.
		Tutorial.canvas = canvas;
		Game.paint(new CanvasGraphics(canvas, 800, 480));
		return bitmap;
	}
}
