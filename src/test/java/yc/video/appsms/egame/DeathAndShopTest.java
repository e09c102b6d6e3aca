package yc.video.appsms.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import game.actor.Equipment;
import game.actor.Game;
import game.actor.GameScreen;
import yc.purchase.PayManager;
import yc.purchase.PurchaseManager;
import yc.render.effect.GiftAnimation;

/** The hero's death and revival, and the shop, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DeathAndShopTest {
	private GameHost host;

	@Before
	public void play() {
		host = GameHost.onTheFirstStage();
	}

	@After
	public void unpaid() {
		EgamePay.answerPaidForTest(false);
		// Zero is the value the shop test expects while no purchase is in flight, so each test
		// starts from it.
		PayManager.payResult = 0;
	}

	private void die() {
		// A blow of 30000 from the actor in slot 5, then sixty frames for the death to play out;
		// the callers assert which screen it reaches.
		Game.hero.takeHit(Game.findActor(5), 30000);
		host.frames(60);
	}

	@Test
	public void withoutTheRingTheRevivePurchaseFailsAndGameOverGoesToTheTitle() {
		die();
		assertEquals(Game.SCREEN_DEATH, Game.screenId);
		// The left-hand choice on the death screen, the paid revive; unpaid, the test expects the
		// hero to stay dead.
		host.tap(200, 240);
		host.frames(3);
		assertEquals("unpaid: still dead", Game.SCREEN_DEATH, Game.screenId);
		// The right-hand choice, which leaves the stage for the title state with no frames needed
		// in between.
		host.tap(600, 240);
		assertEquals(Game.STATE_TITLE, Game.currentState);
	}

	@Test
	public void theRingRevivesTheHero() {
		Equipment ring = Equipment.create((short) 1, 45);
		Game.hero.addItem(ring, false, null);
		// Worn before the death, the ring is expected to revive the hero on its own, so the death
		// screen never appears.
		Game.hero.equipItem(ring);
		die();
		assertEquals(Game.SCREEN_PLAY, Game.screenId);
		assertTrue("back with his health, less the blows since", Game.hero.stats[4] > Game.hero.stats[14] / 2);
		// attrs[19] is expected to end at 4, one use below where the new ring started.
		assertEquals("a use is spent", 4, ring.attrs[19]);
	}

	@Test
	public void aPaidReviveBringsTheHeroBack() {
		die();
		EgamePay.answerPaidForTest(true);
		host.tap(200, 240);
		host.frames(3);
		assertEquals(Game.SCREEN_PLAY, Game.screenId);
		assertTrue(Game.hero.stats[4] > 0);
	}

	@Test
	public void aShopItemFailsUnpaidAndCanBeTriedAgain() {
		// The shop button; rows in the list lie 22 pixels apart from y=70 and are tapped 5 pixels
		// in, so row 10 is at y=295, the row that grants 25000 gold once paid.
		host.tap(750, 32);
		assertTrue(GameScreen.shopOpen);
		int gold = Game.gold;
		host.tap(200, 70 + 10 * 22 + 5);
		host.frames(2);
		assertEquals("nothing granted", gold, Game.gold);
		// The failure shows as an alert dialog, and its message must contain the failure text the
		// assertion names.
		CharSequence said = ((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage();
		assertTrue("the failure is said: " + said, said.toString().contains("\u652f\u4ed8\u5931\u8d25"));
		// A failed payment must leave payResult at 0, or the retry below could not start.
		assertEquals("ready for another purchase", 0, PayManager.payResult);
		EgamePay.answerPaidForTest(true);
		host.tap(200, 70 + 10 * 22 + 5);
		host.frames(2);
		assertEquals(gold + 25000, Game.gold);
		assertTrue(PurchaseManager.rewardPoints > 0);
	}

	@Test
	public void eachRankGiftIsClaimedOnceItsPointsAreReachedAndGivesEveryItemItNames() {
		// Points start at zero so the first claim must fail; each tier is then given exactly its
		// threshold, so a claim right at the boundary must succeed.
		PurchaseManager.rewardPoints = 0;
		host.tap(750, 32);
		// Rank gifts stand in the right-hand column at x=410 from row 4, tier t at row 4 + t; tier
		// 0 is at y=70+88+5=163.
		host.tap(410, 70 + 4 * 22 + 5);
		host.frames(2);
		assertFalse("not before its points", PurchaseManager.purchasedFlags[PurchaseManager.RANK_ITEM][0]);
		for (int tier = 0; tier < PurchaseManager.claimThresholds.length; tier++) {
			int things = Game.hero.itemsById.size() + Game.hero.stockById.size();
			PurchaseManager.rewardPoints = PurchaseManager.claimThresholds[tier];
			// One frame lets the shop run with the new points before the claim is tapped.
			host.frames(1);
			host.tap(410, 70 + (4 + tier) * 22 + 5);
			host.frames(2);
			assertTrue("tier " + tier, PurchaseManager.purchasedFlags[PurchaseManager.RANK_ITEM][tier]);
			assertTrue("its box opens", GiftAnimation.opened);
			for (short[] reward : PurchaseManager.rewardEffects[tier]) {
				// Rewards whose id is 23 are not checked; each other one must be found in the
				// stock table when reward[0] is 0 and in the item table otherwise.
				if (reward[1] != 23) {
					assertTrue("tier " + tier + " gives " + reward[1], has(reward[0] == 0 ? Game.hero.stockById : Game.hero.itemsById, reward[0], reward[1]));
				}
			}
			// A second tap on the tier just claimed must not start another claim; payResult 100 is
			// what the test treats as a claim in flight.
			host.tap(410, 70 + (4 + tier) * 22 + 5);
			host.frames(2);
			assertFalse("claimed once: no second claim in flight", PayManager.payResult == 100);
			assertTrue(Game.hero.itemsById.size() + Game.hero.stockById.size() > things);
		}
	}

	/**
	 * True when some entry has the given type in attrs[0] and id in attrs[1]; every value must be
	 * an Equipment, or the cast throws.
	 */
	private static boolean has(java.util.Hashtable things, int type, int id) {
		for (Object thing : things.values()) {
			Equipment item = (Equipment) thing;
			if (item.attrs[0] == type && item.attrs[1] == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aPetIsOwnedOnlyOncePaid() {
		host.tap(750, 32);
		// The pet is row 2 of the right-hand column, y = 70 + 44 + 5 = 119; isToolPurchased(2)
		// must only turn true after the paid tap.
		host.tap(410, 70 + 2 * 22 + 5);
		host.frames(2);
		assertFalse("unpaid", PurchaseManager.isToolPurchased(2));
		EgamePay.answerPaidForTest(true);
		host.tap(410, 70 + 2 * 22 + 5);
		host.frames(2);
		assertTrue(PurchaseManager.isToolPurchased(2));
	}
}
