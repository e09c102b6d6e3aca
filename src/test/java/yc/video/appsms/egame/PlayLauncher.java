/*
 * Replays a step file on a single GameHost, turning each line into a frames, tap, hold, key,
 * screenshot or restart call in file order. A line whose first word is none of these, a blank line
 * among them, is skipped; a step missing its numbers throws and ends the run.
 */
package yc.video.appsms.egame;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: starts GameActivity under Robolectric and plays the input file named by the
 * system property "play", one step a line: {@code wait N} (frames), {@code tap X Y} (800x480),
 * {@code hold X Y N} (a touch held N frames),
 * {@code key NAME} (UP, DOWN, LEFT, RIGHT, FIRE, 0-9, STAR, POUND, BACK; held four frames), {@code shot NAME} (the screen as
 * target/play/NAME.png) and {@code restart} (the activity anew, on the same files). It prints the
 * log lines the game writes, its toasts among them. Run: {@code mvn -q test -Pplay -Dplay=play.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayLauncher {
	@Test
	public void play() throws Exception {
		// The game's log lines go to standard output as they are written, not only into
		// Robolectric's buffer.
		ShadowLog.stream = System.out;
		GameHost host = new GameHost();
		// The path is taken relative to the directory the test runs in.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "wait":
				host.frames(Integer.parseInt(w[1]));
				break;
			case "tap":
				host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "hold":
				host.hold(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
				break;
			case "key":
				host.key(w[1]);
				break;
			case "shot":
				File file = new File("target/play/" + w[1] + ".png");
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					// screen() paints from the game's static state, and PNG ignores the quality of
					// 100.
					GameHost.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("shot " + file);
				break;
			case "restart":
				host.restart();
				break;
			default:
				break;
			}
		}
	}
}
