package yc.video.appsms.egame;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import game.actor.Actor;
import game.actor.EnemyUnit;
import game.actor.Game;
import game.actor.Monster;
import game.actor.Monster2;
import game.actor.Unit;

/** The first stage played: monsters, stage objects, loot and the pet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StageTest {
	private GameHost host;

	@Before
	public void play() {
		host = new GameHost();
		host.frames(2);
		host.tap(400, 225);
		host.tap(760, 450);
		host.frames(40);
		host.tap(100, 380);
		host.tap(720, 400);
		host.tap(615, 425);
	}

	private static Actor first(Class<?> type) {
		for (Actor actor : Game.actors) {
			if (type.isInstance(actor)) {
				return actor;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " on the stage");
	}

	@Test
	public void eachMonsterClassDiesAndTheHeroGainsALevel() {
		int level = Game.hero.stats[12];
		for (Class<?> type : new Class<?>[] { Unit.class, EnemyUnit.class, Monster.class, Monster2.class }) {
			Actor monster = first(type);
			int experience = Game.hero.workCount;
			monster.canPush(Game.hero, 30000);
			host.frames(80);
			assertTrue(type.getSimpleName() + " is gone", monster.hasFlag(8192));
			assertTrue(type.getSimpleName() + " gave experience", Game.hero.workCount > experience || Game.hero.stats[12] > level);
		}
		assertTrue(Game.hero.stats[12] > level);
	}
}
