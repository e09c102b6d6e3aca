/*
 * Checks the title menu's buttons through GameHost taps: start, help, about, sound, exit, deleting
 * the save and more games. Audio.soundOn is set true before each host is built, so the sound test
 * can show that one tap turns it off and that the setting outlasts a restart.
 */
package yc.video.appsms.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import game.actor.Game;
import game.actor.MainMenu;
import yc.audio.Audio;

/** The title menu's jobs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TitleMenuTest {
	private GameHost host;

	@Before
	public void start() {
		Audio.soundOn = true;
		host = new GameHost();
		host.frames(2);
	}

	/**
	 * Paints the screen afresh from the game's state and reads the green channel of one pixel.
	 */
	private static int green(int x, int y) {
		return Color.green(GameHost.screen().getPixel(x, y));
	}

	@Test
	public void startShowsTheTitleMenu() {
		assertEquals(Game.STATE_TITLE, Game.currentState);
		assertEquals(0, MainMenu.state);
		// the start button, green, stands at 300..500 x 200..250
		assertEquals(140, green(320, 225), 30);
	}

	@Test
	public void helpShowsItsPictureUntilATouch() {
		// The help button opens state 4, and a touch anywhere returns to state 0.
		host.tap(400, 285);
		assertEquals(4, MainMenu.state);
		assertNotNull(MainMenu.helpImage);
		host.tap(100, 100);
		assertEquals(0, MainMenu.state);
	}

	@Test
	public void aboutShowsItsBoxUntilATouch() {
		// The about button opens state 3, and a touch anywhere closes it.
		host.tap(400, 345);
		assertEquals(3, MainMenu.state);
		host.tap(100, 100);
		assertEquals(0, MainMenu.state);
	}

	@Test
	public void soundSettingIsKeptOverARestart() {
		host.tap(90, 435);
		assertFalse(Audio.soundOn);
		// It is set back to true in memory, so only a stored setting can turn it off again after
		// the restart.
		Audio.soundOn = true;
		host.restart();
		assertFalse(Audio.soundOn);
	}

	@Test
	public void exitEndsTheActivity() {
		// The exit button at (710, 435); the activity must already be finishing after the tap's
		// frames.
		host.tap(710, 435);
		assertTrue(host.activity().isFinishing());
	}

	@Test
	public void deleteSaveAsksThenClearsTheRecord() {
		// A new game left with BACK leaves a record to delete.
		host.newGame();
		host.key("BACK");
		assertTrue("leaving the stage saved it", MainMenu.hasRecord);
		// The delete button asks first (state 5); (490, 322) cancels and (310, 322) confirms.
		host.tap(400, 405);
		assertEquals(5, MainMenu.state);
		host.tap(490, 322);
		assertEquals(0, MainMenu.state);
		assertTrue("cancel keeps the record", MainMenu.hasRecord);
		host.tap(400, 405);
		host.tap(310, 322);
		assertFalse(MainMenu.hasRecord);
		// The deletion is confirmed by a toast with the text the assertion names.
		assertEquals("\u5df2\u5220\u9664\u5b58\u6863\uff01", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGamesGoesToTheBillingSdk() {
		host.tap(710, 45);
		assertTrue(ShadowLog.getLogsForTag("EgamePay").stream().anyMatch(log -> log.msg.startsWith("moreGame")));
	}
}
