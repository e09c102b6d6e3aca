/*
 * Follows a new game from the title's start button through the opening video, the story and the
 * tutorial onto the first stage, then checks the hero's controls and the HUD. The Before method
 * only presses start, so every test begins with the video up and goes as far as it needs;
 * skipStoryAndTutorial reuses GameHost's own steps to reach the stage. The checks read the hero's
 * stats and attrs arrays directly: stats[4] and [5] against [14] and [15] for health and mana, and
 * attrs[8] for the x he walks along.
 */
package yc.video.appsms.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.actor.Game;
import game.actor.Input2;
import game.actor.IntroScene;
import game.actor.SceneView;

/** A new game from the title: the story, the first stage, the hero's controls and the HUD. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewGameTest {
	private GameHost host;

	@Before
	public void startNewGame() {
		host = new GameHost();
		host.frames(2);
		host.tap(400, 225);
	}

	@Test
	public void theOpeningVideoHoldsTheGameUntilItEnds() {
		assertTrue(Game.videoPlaying);
		// The clip lasts CLIP_MS of looper time; frames are stepped until 300 ms before its end,
		// when it must still be up, then twenty more frames let it end by itself.
		long end = SystemClock.uptimeMillis() + GameHost.CLIP_MS;
		while (SystemClock.uptimeMillis() < end - 300) {
			host.frames(1);
		}
		assertTrue("still playing", Game.videoPlaying && host.video != null);
		host.frames(20);
		assertFalse("ended by itself", Game.videoPlaying);
		assertNull(host.video);
	}

	@Test
	public void aKeyEndsTheOpeningVideo() {
		// FIRE stops the playback, but the video activity stays up until BACK closes it.
		host.key("FIRE");
		assertFalse(Game.videoPlaying);
		host.key("BACK");
		assertNull("back closes it", host.video);
	}

	private void skipStoryAndTutorial() {
		host.skipVideoAndStory();
		host.doTutorial();
		host.frames(2);
	}

	@Test
	public void startPlaysTheStoryThenTheFirstStage() {
		host.key("BACK");
		assertEquals(Game.STATE_PLAY, Game.currentState);
		assertEquals(0, Game.levelId);
		assertTrue(IntroScene.introPlayed);
		// Sixty frames alone do not end the story; only its skip button does.
		host.frames(60);
		assertTrue(IntroScene.introPlayed);
		host.tap(760, 450);
		host.frames(40);
		assertFalse(IntroScene.introPlayed);
		assertNotNull(Game.hero);
		assertEquals(1, Game.hero.stats[12]);
	}

	@Test
	public void heroWalksFromKeysAndThePad() {
		skipStoryAndTutorial();
		int x = Game.hero.attrs[8];
		host.key("RIGHT");
		assertTrue(Game.hero.attrs[8] > x);
		x = Game.hero.attrs[8];
		GameView view = host.activity().view;
		long now = SystemClock.uptimeMillis();
		// Raw view pixels, unlike tap, which scales; (60, 380) is on the pad only while the view
		// is 800x480, and five frames pass before the release.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 380, 0));
		host.frames(5);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 60, 380, 0));
		assertTrue(Game.hero.attrs[8] < x);
	}

	@Test
	public void attackButtonStartsACombo() {
		skipStoryAndTutorial();
		host.tap(720, 400);
		assertTrue(Game.hero.isAttackState());
	}

	@Test
	public void skillCostsManaAndCoolsDown() {
		skipStoryAndTutorial();
		// Skill 0 is learnt first; 0 is the result this test requires from tryLevelUp.
		assertEquals(0, Game.hero.skills[0].tryLevelUp());
		int mana = Game.hero.stats[5];
		// The notice is cleared so that the check below can show the repeats of the held key
		// produced no message.
		Game.notify("");
		host.key("1");
		assertTrue("the skill's 10 mana, less what came back meanwhile", mana - Game.hero.stats[5] >= 9);
		assertTrue(Game.hero.skills[0].getReserve() > 0);
		assertEquals("the held key cast once", "", Game.noticeText);
		host.frames(20);
		mana = Game.hero.stats[5];
		host.key("1");
		// A second press during the cooldown spends no mana and shows the notice text the
		// assertion names.
		assertTrue("still cooling down: no second cast", Game.hero.stats[5] >= mana);
		assertEquals("\u6280\u80fd\u8fd8\u5728\u51b7\u5374\u4e2d", Game.noticeText);
	}

	@Test
	public void healthAndManaRegenerateNoFurtherThanTheirMaximum() {
		skipStoryAndTutorial();
		// Two hundred frames of regeneration, long enough for both bars to be pushed against their
		// maximum.
		host.frames(200);
		assertTrue("health " + Game.hero.stats[4], Game.hero.stats[4] <= Game.hero.stats[14]);
		assertTrue("mana " + Game.hero.stats[5], Game.hero.stats[5] <= Game.hero.stats[15]);
	}

	@Test
	public void hudSwitchesModes() {
		skipStoryAndTutorial();
		assertEquals(0, SceneView.mode);
		host.tap(640, 30);
		host.frames(15);
		assertEquals(1, SceneView.mode);
		host.tap(640, 30);
		host.frames(15);
		assertEquals(0, SceneView.mode);
	}

	@Test
	public void tutorialTakesOnlyItsStepInTurn() {
		host.skipVideoAndStory();
		// The tutorial is recording from the moment the story ends, and a tap off its current step
		// must leave the HUD in mode 0.
		assertTrue(Input2.recording);
		host.tap(640, 30);
		host.frames(15);
		assertEquals("a touch off the step does nothing", 0, SceneView.mode);
		host.tap(100, 380);
		assertEquals(1, Input2.current.stepIndex);
		host.tap(720, 400);
		host.tap(640, 30);
		host.frames(15);
		assertFalse(Input2.recording);
		assertEquals("the last step opened the bag", 1, SceneView.mode);
	}
}
