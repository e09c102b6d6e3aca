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
		host = new GameHost();
		host.frames(2);
		host.newGame();
		host.doTutorial();
		sword = Equipment.create((short) 1, 0);
		Game.hero.addItem(sword, false, null);
		host.tap(640, 30);
		host.frames(15);
	}

	private void tapRow(int x, int row) {
		host.tap(x, 108 + row * 24 + 10);
		host.frames(2);
	}

	@Test
	public void aChosenItemIsWornAndTakenOff() {
		int attack = Game.hero.stats[0];
		tapRow(300, 0);
		tapRow(300, 0);
		assertEquals("worn", 1, sword.attrs[6]);
		assertTrue("the attack rises", Game.hero.stats[0] > attack);
		assertNotNull("the hero shows the weapon", AnimationPack.parts[1].image);
		tapRow(300, 0);
		assertEquals("taken off", 0, sword.attrs[6]);
		assertEquals(attack, Game.hero.stats[0]);
	}

	@Test
	public void anUpgradeNeedsGems() {
		tapRow(300, 0);
		Enemy.gems = 0;
		tapRow(500, 0);
		assertEquals(0, sword.attrs[14]);
		assertEquals(Equipment.upgradeMessages[1], Game.noticeText);
		Enemy.gems = 100000;
		tapRow(500, 0);
		assertEquals(1, sword.attrs[14]);
		assertTrue("gems spent", Enemy.gems < 100000);
	}

	@Test
	public void aSkillIsLearntWithItsPoints() {
		SkillNode skill = Game.hero.skills[0];
		int level = skill.getLevel();
		Game.hero.stats[18] = 0;
		tapRow(300, 5);
		assertEquals(SkillNode.learnMessages[1], Game.noticeText);
		Game.hero.stats[18] = 100;
		tapRow(300, 5);
		assertEquals(SkillNode.learnMessages[0], Game.noticeText);
		assertEquals(level + 1, skill.getLevel());
	}

	@Test
	public void theHeroTransformsWhileHisRageLasts() {
		host.tap(640, 30);
		host.frames(15);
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
