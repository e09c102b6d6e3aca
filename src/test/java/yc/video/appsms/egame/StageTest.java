/*
 * Plays the first stage once GameHost has brought the hero onto it: killing each monster class,
 * damage against defence, a crate's loot, the pet, a wave, the summon gate and the way out. first
 * takes actors by class in Game.actors order, so each test acts on whichever instance of a class
 * comes first. Frames are stepped generously after each blow or move so that deaths, drops and
 * pickups finish before the assertions read flag 8192, which the tests treat as gone.
 */
package yc.video.appsms.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.actor.Actor;
import game.actor.Creature;
import game.actor.EnemyUnit;
import game.actor.Equipment;
import game.actor.Game;
import game.actor.MathUtil;
import game.actor.Monster;
import game.actor.MeleeUnit;
import game.actor.Monster2;
import game.actor.Monster3;
import game.actor.SpawnedUnit;
import game.actor.SummonGate;
import game.actor.TargetChaser;
import game.actor.Unit;

/** The first stage played: monsters, stage objects, loot and the pet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StageTest {
	private GameHost host;

	@Before
	public void play() {
		host = GameHost.onTheFirstStage();
	}

	private static Actor first(Class<?> type) {
		for (Actor actor : Game.actors) {
			if (type.isInstance(actor)) {
				return actor;
			}
		}
		// Throwing AssertionError makes a missing actor a plain test failure rather than a
		// NullPointerException later on.
		throw new AssertionError("no " + type.getSimpleName() + " on the stage");
	}

	@Test
	public void eachMonsterClassDiesAndTheHeroGainsALevel() {
		int level = Game.hero.stats[12];
		for (Class<?> type : new Class<?>[] { Unit.class, EnemyUnit.class, Monster.class, Monster2.class }) {
			Actor monster = first(type);
			int experience = Game.hero.workCount;
			monster.takeHit(Game.hero, 30000);
			host.frames(80);
			assertTrue(type.getSimpleName() + " is gone", monster.hasFlag(8192));
			// A kill that levels the hero up counts as well, so either experience in workCount or
			// the level must have risen.
			assertTrue(type.getSimpleName() + " gave experience", Game.hero.workCount > experience || Game.hero.stats[12] > level);
		}
		assertTrue(Game.hero.stats[12] > level);
	}

	@Test
	public void aMonsterWhoseDropIsPastTheItemTableStillDies() {
		for (Class<?> type : new Class<?>[] { Unit.class, EnemyUnit.class, Monster.class, Monster2.class }) {
			Actor monster = first(type);
			// stats[45] and [46] are set to 99 and 100, values this test counts as a drop past the
			// item table; the monster must still die.
			monster.stats[45] = 99;
			monster.stats[46] = 100;
			monster.takeHit(Game.hero, 30000);
			host.frames(80);
			assertTrue(type.getSimpleName() + " is gone", monster.hasFlag(8192));
		}
	}

	@Test
	public void blowsCostTheirDamageLessDefence() {
		EnemyUnit unit = (EnemyUnit) first(EnemyUnit.class);
		int health = unit.hp;
		unit.takeHit(Game.hero, 20);
		// The unit loses the blow less its defence in stats[2]: with defence 5, a blow of 20 costs
		// 15.
		assertEquals("an enemy unit", health - (20 - unit.stats[2]), unit.hp);
		Monster3 pet = (Monster3) first(Monster3.class);
		pet.stats[4] = 5;
		// A blow of 0, below any defence, still costs the pet one point: health 5 becomes 4.
		pet.takeHit(unit, 0);
		assertEquals("the pet, by a blow below its defence", 4, pet.stats[4]);
	}

	@Test
	public void crateBreaksAndTheHeroPicksUpItsLoot() {
		Actor crate = first(MeleeUnit.class);
		int things = Game.hero.itemsById.size() + stockCount();
		// At most six blows of 10, twenty frames each, stopping once attrs[3] reaches 6; the
		// frames after the last blow are expected to leave it at 7.
		for (int i = 0; i < 6 && crate.attrs[3] < 6; i++) {
			crate.takeHit(Game.hero, 10);
			host.frames(20);
		}
		assertEquals("the crate lies broken", 7, crate.attrs[3]);
		assertTrue("it dropped loot", Monster3.groundLoot.size() > 0);
		Actor loot = (Actor) Monster3.groundLoot.elementAt(0);
		// Waits at most forty frames while the loot's attrs[3] is still 1 before the hero is moved
		// onto it.
		for (int i = 0; i < 40 && loot.attrs[3] == 1; i++) {
			host.frames(1);
		}
		// The hero is placed 20 below the loot's y so that the pickup happens within three frames.
		Game.hero.setPosition(loot.attrs[8], (short) (loot.attrs[9] + 20));
		host.frames(3);
		assertTrue(loot.hasFlag(8192));
		assertTrue(Game.hero.itemsById.size() + stockCount() > things);
	}

	@Test
	public void thePetFollowsTheHeroAndPicksUpLoot() {
		Monster3 pet = (Monster3) first(Monster3.class);
		assertTrue(Game.hero.companion == pet);
		// The hero jumps to x=900 and the pet must come within 200 of him in 120 frames.
		Game.hero.setPosition((short) 900, (short) 380);
		host.frames(120);
		assertTrue("the pet came after the hero", Math.abs(pet.attrs[8] - 900) < 200);
		Creature loot = (Creature) Game.spawn(Game.findActor(Creature.pickupSlot), false);
		loot.setPosition((short) (pet.attrs[8] + 60), pet.attrs[9]);
		// stats 20 and 21 are zeroed on the spawned loot before it joins groundLoot.
		loot.stats[20] = 0;
		loot.stats[21] = 0;
		Monster3.groundLoot.addElement(loot);
		// The hero is moved away, so the loot can only be taken by the pet; it must still end up
		// in his stock.
		Game.hero.setPosition((short) 200, (short) 300);
		int stock = stockCount();
		host.frames(150);
		assertTrue("the pet took it", loot.hasFlag(8192));
		assertTrue("for the hero", stockCount() > stock);
	}

	@Test
	public void reachingTheWaveBringsItsMemberIn() {
		Actor member = Game.findActor(12);
		assertFalse(member.hasFlag(8));
		// walked there on the pad, fighting off what stands in the way
		for (int i = 0; i < 40 && !member.hasFlag(8); i++) {
			// Each round holds the pad at (150, 380) for twenty frames, then presses FIRE; forty
			// rounds at most.
			host.hold(150, 380, 20);
			host.key("FIRE");
		}
		assertTrue(member.hasFlag(8));
		assertTrue(Game.currentWave == Game.findActor(11));
		assertTrue("the hero stands in its arena", MathUtil.contains(Game.hero.attrs[8], Game.hero.attrs[9], Game.walkArea));
	}

	@Test
	public void theSummonGateSummons() {
		Actor gate = first(SummonGate.class);
		int left = gate.stats[0];
		host.frames(200);
		// stats[0] holds what the gate has left, and two hundred frames must lower it.
		assertTrue("a summons spent", gate.stats[0] < left);
	}

	/**
	 * Sums attrs[2] over the stock rather than counting entries, so adding to an existing stack
	 * raises the total even though the table's size stays the same.
	 */
	private static int stockCount() {
		int n = 0;
		for (Object item : Game.hero.stockById.values()) {
			n += ((Equipment) item).attrs[2];
		}
		return n;
	}

	@Test
	public void theWayOutShowsTheResultThenTheNextStage() {
		// walked there on the pad, fighting through the wave's arena
		for (int i = 0; i < 40 && Game.screenId != Game.SCREEN_RESULT; i++) {
			host.hold(150, 380, 20);
			host.key("FIRE");
		}
		assertEquals(Game.SCREEN_RESULT, Game.screenId);
		// A tap on the result screen must load the next stage, level 1, and return to play.
		host.tap(400, 240);
		assertEquals(1, Game.levelId);
		assertEquals(Game.SCREEN_PLAY, Game.screenId);
		Actor turret = first(TargetChaser.class);
		// Twenty-five frames give the turret time to fire before the actors are scanned.
		host.frames(25);
		boolean fired = false;
		for (Actor actor : Game.actors) {
			// a spawned unit records the slot of the actor that spawned it
			fired |= actor instanceof SpawnedUnit && actor.stats[25] == turret.attrs[1];
		}
		assertTrue("its turret fires", fired);
	}
}
