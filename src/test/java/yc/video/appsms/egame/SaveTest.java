/*
 * Plays a new game, gives the hero score, a level and a stock item, then leaves the stage with
 * BACK, which must save it. The activity is then restarted on the same files, and continuing from
 * the title must bring back the gold, the level and the stock.
 */
package yc.video.appsms.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.actor.Equipment;
import game.actor.Game;
import game.actor.MainMenu;
import game.actor.SaveSlots;

/** Saving the progress and continuing it after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveTest {
	@Test
	public void progressIsSavedOnLeavingAndResumedAfterARestart() {
		GameHost host = new GameHost();
		host.frames(2);
		SaveSlots.updateSlotStatus();
		// Before any save, slot 0 shows the fixed text the assertion names.
		assertEquals("\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!", SaveSlots.slotStatus[0]);
		host.newGame();
		Game.hero.addScore(500, null);
		Game.hero.levelUp(1);
		Game.hero.addToStock(Equipment.create((short) 0, 24), false, null);
		int gold = Game.gold;
		int level = Game.hero.stats[12];
		host.key("BACK");
		SaveSlots.updateSlotStatus();
		// After the save, the slot's text starts with the hero's level followed by the suffix the
		// assertion names.
		assertTrue(SaveSlots.slotStatus[0], SaveSlots.slotStatus[0].startsWith(level + "\u7ea7"));

		host.restart();
		host.frames(2);
		assertTrue(MainMenu.hasRecord);
		// Gold is zeroed first, so an equal value afterwards can only have come from the save.
		Game.gold = 0;
		// With a record present, the start button continues the saved game.
		host.tap(400, 225);
		host.frames(2);
		assertEquals(Game.STATE_PLAY, Game.currentState);
		assertEquals(gold, Game.gold);
		assertEquals(level, Game.hero.stats[12]);
		assertEquals("the gem kept", 1, Game.hero.stockById.size());
	}
}
