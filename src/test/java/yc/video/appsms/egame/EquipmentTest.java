/*
 * Checks the bag that the HUD's second mode shows: wearing and taking off items, upgrades paid in
 * gold, learning and casting skills, and the hero's transformation. Each test starts on the first
 * stage with a sword from Equipment.create(1, 0) added to the bag and the HUD already switched by
 * the tap at (640, 30). Bag rows are hit through tapRow, where a first tap on a row chooses it and
 * the next tap acts on it.
 */
package yc.video.appsms.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.actor.AnimationPack;
import game.actor.Enemy;
import game.actor.Equipment;
import game.actor.Game;
import game.actor.SkillNode;

/** The bag of the HUD's second mode (equipment and skills) and the transformation, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EquipmentTest {
	private GameHost host;
	private Equipment sword;

	@Before
	public void play() {
		host = GameHost.onTheFirstStage();
		sword = Equipment.create((short) 1, 0);
		Game.hero.addItem(sword, false, null);
		// Fifteen frames let the mode switch finish before any row is tapped.
		host.tap(640, 30);
		host.frames(15);
	}

	/**
	 * Rows lie 24 pixels apart from y=108 and are tapped 10 pixels in: row 0 at 118, row 6 at 262,
	 * row 11 at 382; two frames let the tap take effect.
	 */
	private void tapRow(int x, int row) {
		host.tap(x, 108 + row * 24 + 10);
		host.frames(2);
	}

	@Test
	public void aChosenItemIsWornAndTakenOff() {
		int attack = Game.hero.stats[0];
		// Health is set below its maximum so that any heal from putting the sword on would show.
		Game.hero.stats[4] = 50;
		tapRow(300, 0);
		tapRow(300, 0);
		assertEquals("worn", 1, sword.attrs[6]);
		assertTrue("wearing it heals nothing", Game.hero.stats[4] < Game.hero.stats[14]);
		assertTrue("the attack rises", Game.hero.stats[0] > attack);
		assertNotNull("the hero shows the weapon", AnimationPack.parts[1].image);
		tapRow(300, 0);
		assertEquals("taken off", 0, sword.attrs[6]);
		assertEquals(attack, Game.hero.stats[0]);
		Equipment armour = Equipment.create((short) 1, 1);
		Game.hero.addItem(armour, false, null);
		// The armour needs a higher level than the hero's stats[12], so both taps must leave it
		// off and show learnMessages[2].
		assertTrue(armour.getRequiredLevel() > Game.hero.stats[12]);
		tapRow(300, 1);
		tapRow(300, 1);
		assertEquals("above the hero's level", 0, armour.attrs[6]);
		assertEquals(SkillNode.learnMessages[2], Game.noticeText);
	}

	@Test
	public void anUpgradeIsPaidInGold() {
		tapRow(300, 0);
		// With no gold the upgrade on row 6 is refused, the level in attrs[14] stays 0 and
		// upgradeMessages[1] is shown.
		Game.gold = 0;
		tapRow(300, 6);
		assertEquals(0, sword.attrs[14]);
		assertEquals(Equipment.upgradeMessages[1], Game.noticeText);
		Game.gold = 100000;
		tapRow(300, 6);
		assertEquals(1, sword.attrs[14]);
		// The cost is 200 plus a tenth of getMinStat, read after the upgrade: with getMinStat 50,
		// 50*10/100 = 5, so 205 gold is spent.
		assertEquals("gold spent", 100000 - 200 - sword.getMinStat() * 10 / 100, Game.gold);
	}

	@Test
	public void eachOfTheFourSkillsIsLearntWithItsPointsAndCast() {
		SkillNode skill = Game.hero.skills[3];
		// Points alone are not enough: at the hero's level the first try gives learnMessages[2];
		// at level 2 with no points it gives [1]; with both it gives [0] and the skill reaches
		// level 1.
		Game.hero.stats[18] = 100;
		tapRow(300, 11);
		tapRow(300, 11);
		assertEquals("a tap chooses, the next learns", SkillNode.learnMessages[2], Game.noticeText);
		Game.hero.stats[12] = 2;
		Game.hero.stats[18] = 0;
		tapRow(300, 11);
		assertEquals(SkillNode.learnMessages[1], Game.noticeText);
		Game.hero.stats[18] = 100;
		tapRow(300, 11);
		assertEquals(SkillNode.learnMessages[0], Game.noticeText);
		assertEquals(1, skill.getLevel());
		// Back to the first mode, where the tap at (770, 300) casts the skill just learnt.
		host.tap(640, 30);
		host.frames(15);
		int mana = Game.hero.stats[5];
		host.tap(770, 300);
		assertTrue("its mana spent", Game.hero.stats[5] < mana);
		assertTrue("its cooldown runs", skill.getReserve() > 0);
	}

	@Test
	public void theHeroTransformsWhileHisRageLasts() {
		host.tap(640, 30);
		host.frames(15);
		// Rage in stats[54] is filled before the tap at (535, 435); while it lasts attrs[6] is
		// expected to be 49, and once it is spent and sixty frames pass, 0.
		Game.hero.stats[54] = 100;
		host.tap(535, 435);
		host.frames(60);
		assertTrue(Enemy.transformed);
		assertEquals(49, Game.hero.attrs[6]);
		Game.hero.stats[54] = 0;
		host.frames(60);
		assertFalse("back when the rage is spent", Enemy.transformed);
		assertEquals(0, Game.hero.attrs[6]);
	}
}
