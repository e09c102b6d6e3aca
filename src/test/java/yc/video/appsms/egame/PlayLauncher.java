package yc.video.appsms.egame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import com.yc.framework.plugin.lcdui.impl.CanvasGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import game.actor.Game;
import yc.render.Tutorial;

/**
 * The host's part: starts GameActivity under Robolectric and plays the input file named by the
 * system property "play", one step a line: {@code wait N} (frames), {@code tap X Y} (800x480),
 * {@code key NAME} (UP, DOWN, LEFT, RIGHT, FIRE, 0-9, STAR, POUND), {@code shot NAME} (the screen as
 * target/play/NAME.png) and {@code restart} (the activity anew, on the same files). It prints the
 * toasts and the log lines the game writes. Run: {@code mvn -q test -Pplay -Dplay=inputs.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayLauncher {
	private ActivityController<GameActivity> controller;
	private int toasts;

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play")));
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "wait":
				frames(Integer.parseInt(w[1]));
				break;
			case "tap":
				tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "key":
				key(w[1]);
				break;
			case "shot":
				shot(w[1]);
				break;
			case "restart":
				controller.pause().stop().destroy();
				controller = Robolectric.buildActivity(GameActivity.class).setup();
				break;
			default:
				break;
			}
			printToasts();
		}
	}

	private void frames(int n) {
		for (int i = 0; i < n && !controller.get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Game.delayMs));
		}
	}

	private void tap(int x, int y) {
		GameView view = controller.get().view;
		float sx = x * view.getWidth() / 800f;
		float sy = y * view.getHeight() / 480f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
		frames(1);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, sx, sy, 0));
		frames(1);
	}

	private void key(String name) {
		int code;
		switch (name) {
		case "UP": code = KeyEvent.KEYCODE_DPAD_UP; break;
		case "DOWN": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
		case "LEFT": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
		case "RIGHT": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
		case "FIRE": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
		case "STAR": code = KeyEvent.KEYCODE_STAR; break;
		case "POUND": code = KeyEvent.KEYCODE_POUND; break;
		default: code = KeyEvent.KEYCODE_0 + Integer.parseInt(name); break;
		}
		GameView view = controller.get().view;
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	/** The game's screen, drawn as the view draws it, into target/play/NAME.png. */
	public static File shot(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Tutorial.canvas = canvas;
		Game.paint(new CanvasGraphics(canvas, 800, 480));
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot " + file);
		return file;
	}

	private void printToasts() {
		List<Toast> shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
