/*
 * Handles touches on the play screen and paints its overlay panels. touch is the entry point and
 * checks its cases in a fixed order: the result screen, the death screen, the open shop, a visible
 * message, bag mode, then the HUD pad and buttons. The first case that matches takes the touch.
 * The shop and the bag each pair a paint method with a touch method that share the same grid
 * constants, so the row drawn at a given y is the row a tap at that y selects. Most of the state
 * is public static and shared with Game, PurchaseManager and the renderers.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.purchase.PurchaseManager;
import yc.render.effect.GiftAnimation;

/**
 * The play screen around the stage: the HUD's panels and buttons of the UI layout, the touches on
 * them, the stage result and the death screen, and the shop's screen state.
 */
public final class GameScreen {
	/**
	 * HUD layout group 8: the move pad (frame 1), attack (2), the skills (3-6), transform (7),
	 * shop (8), the panel's mode (24).
	 */
	public static final int HUD = 8;
	/**
	 * ATTACK up to TRANSFORM - 1 are five consecutive frames, 2 to 6, matching BUTTON_KEYS' five
	 * entries by their offset from ATTACK.
	 */
	public static final int PAD = 1, ATTACK = 2, SKILL = 3, TRANSFORM = 7, SHOP = 8, MODE = 24;
	/** The keys the attack and skill buttons press: fire and the phone's 1, 3, 7 and 9. */
	static final int[] BUTTON_KEYS = { 5, 49, 51, 55, 57 };
	/** The tutorial's steps, {group, frame}: move, attack, the bag (where skills are learnt). */
	static final short[][] TUTORIAL = { { HUD, PAD }, { HUD, ATTACK }, { HUD, MODE } };

	public static int touchX;
	public static int touchY;
	public static boolean paused;
	public static boolean exiting;
	public static boolean pendingExit;
	public static boolean pendingReturn;
	public static boolean showExtras = true;
	public static long playTime;
	public static int damageDealt;
	public static int bestWave;
	public static short startX;
	public static short startY;
	public static int playerLevel;
	public static int stageLevel;
	public static int stageIndex;
	public static boolean stageStarted;
	public static boolean rewardReady;
	public static Image fubenImage = MathUtil.loadImage("fuben");
	public static Image[] numberedImages = { MathUtil.loadImage("star0"), MathUtil.loadImage("star1"), MathUtil.loadImage("star2"),
			MathUtil.loadImage("star3"), MathUtil.loadImage("star4") };
	// quests and daily rewards
	public static int questStage;
	public static int questStep;
	public static int questTarget;
	public static int dailyCount;
	public static int dailyDay;
	public static boolean[] tutorialShown = new boolean[8];
	public static boolean[] rewardsClaimed = new boolean[5];
	public static int[][][] blessingRecords = new int[3][16][3];
	public static boolean blessingActive;
	public static int blessingCount;
	// shop screen state
	public static boolean smsActive;
	public static int[][][] smsGrid = new int[3][16][3];
	public static int smsTimer;
	/**
	 * Serial of the chosen bag item, or -1; it is looked up in itemsById by its decimal string,
	 * and choosing an item resets selectedBox to -1.
	 */
	public static int selectedSlot = -1;
	/**
	 * Index of the chosen skill in the bag, or -1; choosing a skill resets selectedSlot, so at
	 * most one of the two is set by the bag's touches.
	 */
	public static int selectedBox = -1;
	public static int selectedGroup = -1;
	public static int selectedIndex;
	public static int currentIndex;
	public static int selectedStage;
	public static Object selectedItem;
	public static boolean[] boughtFlags = new boolean[6];
	public static boolean[] ownedFlags = { true, true, true, true };
	public static int ownedCount;

	/** The play screen's state: 20 while the dead hero waits for a revive. */
	public static void enterState(int state) {
		// Any other state clears the flag, so leaving state 20 ends the wait.
		Game.awaitingRevive = state == 20;
	}

	/** The shop's panel is open. */
	public static boolean shopOpen;
	/**
	 * Shop grid: two columns 250 wide starting at x 150, and 12 rows 22 tall starting at y 70;
	 * touchShop divides by these same values to find a row.
	 */
	private static final int SHOP_X = 150, SHOP_Y = 70, SHOP_ROW = 22, SHOP_ROWS = 12, SHOP_COLUMN = 250;
	/** What the row tapped last gives and costs. */
	private static String shopText = "";

	/** The {type, index} of a shop row: the bag items (type 1) on the left, the pets (0) then the rank gifts (2) on the right; null past them. */
	private static int[] shopRow(int column, int row) {
		if (column == 0) {
			return row < SHOP_ROWS ? new int[] { PurchaseManager.BAG_ITEM, row } : null;
		}
		// In the right column, rows 0-3 are pet unlocks 0-3 and rows 4-8 are rank items 0-4, while
		// rows 9-11 give null. For example, row 6 gives {RANK_ITEM, 2}.
		return row < 4 ? new int[] { PurchaseManager.PET_UNLOCK, row } : row < 9 ? new int[] { PurchaseManager.RANK_ITEM, row - 4 } : null;
	}

	/** The shop: a row for each purchase, owned ones marked, and the description of the row tapped last. */
	public static void paintShop(Graphics g) {
		// 17 rows plus 40 is 414 px from y 60, which covers the 12 rows and the 120 px description
		// box that starts at y 344.
		MathUtil.fillRect(g, SHOP_X - 10, SHOP_Y - 10, 520, 17 * SHOP_ROW + 40, 0xE0101030);
		FontPainter.drawString(g, "\u79ef\u5206 " + PurchaseManager.rewardPoints, SHOP_X + 500, SHOP_Y - 8, Graphics.RIGHT | Graphics.TOP, 0xFFFF66);
		// i / SHOP_ROWS is the column and i % SHOP_ROWS the row; for example, i = 14 is column 1,
		// row 2, a pet unlock.
		for (int i = 0; i < 2 * SHOP_ROWS; i++) {
			int[] entry = shopRow(i / SHOP_ROWS, i % SHOP_ROWS);
			if (entry != null) {
				int type = entry[0], index = entry[1];
				// Pets count as owned through isToolPurchased; other rows need the purchased flag
				// without the one-time flag, so a one-time row never shows the tick.
				boolean owned = type == PurchaseManager.PET_UNLOCK ? PurchaseManager.isToolPurchased(index)
						: PurchaseManager.purchasedFlags[type][index] && !PurchaseManager.oneTimeFlags[type][index];
				FontPainter.drawString(g, PurchaseManager.unlockTitles[type][index] + (owned ? "  \u2713" : ""), SHOP_X + i / SHOP_ROWS * SHOP_COLUMN,
						SHOP_Y + i % SHOP_ROWS * SHOP_ROW, 0, type == PurchaseManager.RANK_ITEM ? 0xFFCC66 : type == PurchaseManager.PET_UNLOCK ? 0x99FF99 : 0xFFFFFF);
			}
		}
		TextDraw.drawColoredWrappedText(g, shopText, 0, SHOP_X, SHOP_Y + SHOP_ROWS * SHOP_ROW + 10, 500, 120, 20, -1, 0);
		// the gift box while a rank gift can be claimed, and its opening once claimed
		if (PurchaseManager.canClaim || GiftAnimation.opened) {
			GiftAnimation.draw(g);
		}
	}

	/** A touch on the open shop: a row's description shows and it is bought, or the gift on offer claimed; anywhere else closes it. */
	static void touchShop(int x, int y) {
		// A tap left of, right of or above the grid gives null. So does a tap below the 12th row,
		// or on right-column rows 9-11, through shopRow. All of these close the shop.
		int[] entry = x < SHOP_X || x >= SHOP_X + 2 * SHOP_COLUMN || y < SHOP_Y ? null : shopRow((x - SHOP_X) / SHOP_COLUMN, (y - SHOP_Y) / SHOP_ROW);
		if (entry == null) {
			shopOpen = false;
			// Closing the shop also resets the gift animation.
			GiftAnimation.reset();
			return;
		}
		// The description is set before any purchase, so even a rank row with nothing to claim
		// shows its text.
		shopText = PurchaseManager.itemDescriptions[entry[0]][entry[1]];
		if (entry[0] == PurchaseManager.PET_UNLOCK) {
			currentIndex = entry[1];
			PurchaseManager.startPurchase(PurchaseManager.PET_UNLOCK, entry[1]);
		} else if (entry[0] == PurchaseManager.BAG_ITEM) {
			PurchaseManager.startPurchase(PurchaseManager.BAG_ITEM, entry[1]);
		} else if (PurchaseManager.canClaim) {
			// a rank gift row claims the tier on offer
			GiftAnimation.opened = true;
			// The tier claimed is PurchaseManager.claimIndex, not the tapped row's index; any rank
			// row claims the same tier.
			PurchaseManager.startPurchase(PurchaseManager.RANK_ITEM, PurchaseManager.claimIndex);
		}
	}

	/** The bag's rows: the items, then the gold (layout group 41, frame 8) with the upgrade, then the skills. */
	private static final int BAG_X = 260, BAG_Y = 108, BAG_ROW = 24, BAG_ROWS = 5, SKILL_ROW = 8, SKILLS = 4;

	/** The hero's equipment, in the order it was got. */
	static Equipment[] bagItems() {
		// The items map's values are copied into an array and sorted by ascending serial, so the
		// rows' order does not depend on the map's order.
		Equipment[] items = (Equipment[]) Game.hero.itemsById.values().toArray(new Equipment[0]);
		java.util.Arrays.sort(items, (a, b) -> a.getSerial() - b.getSerial());
		return items;
	}

	/**
	 * The bag (the HUD's second mode): the equipment with its rank, worn marked, the upgrade,
	 * the four skills with their ranks, and the chosen item's tooltip or skill's description.
	 */
	public static void paintBag(Graphics g) {
		Equipment[] items = bagItems();
		// Only the first five sorted items are drawn, and touchBag indexes the same sorted array,
		// so a row and the item drawn on it agree.
		for (int i = 0; i < items.length && i < BAG_ROWS; i++) {
			// attrs[6] == 1 is the worn test, the same one touchBag uses to choose between taking
			// off and wearing.
			boolean worn = items[i].attrs[6] == 1;
			HudRenderer.drawItemAt(g, items[i], BAG_X + 84, BAG_Y + i * BAG_ROW + 10);
			FontPainter.drawString(g, items[i].getName() + (worn ? " [\u88c5\u5907]" : ""), BAG_X + 130, BAG_Y + i * BAG_ROW, 0,
					items[i].getSerial() == selectedSlot ? 0xFFFF66 : 0xFFFFFF);
		}
		// The label sits on row 7 (SKILL_ROW - 1), raised 8 px; touchBag treats all of rows 5 to 7
		// as the upgrade button.
		FontPainter.drawString(g, "\u5347\u7ea7", BAG_X + 90, BAG_Y + (SKILL_ROW - 1) * BAG_ROW - 8, 0, 0x66FF66);
		// Skills take rows 8-11; for example, skill 2 is at y = 108 + 10 * 24 = 348.
		for (int i = 0; i < SKILLS; i++) {
			SkillNode skill = Game.hero.skills[i];
			FontPainter.drawString(g, skill.getName() + " Lv" + skill.getLevel(), BAG_X, BAG_Y + (SKILL_ROW + i) * BAG_ROW, 0,
					i == selectedBox ? 0xFFFF66 : 0x99CCFF);
		}
		// An item matching selectedSlot wins; the skill text is used only when no item matches.
		Equipment chosen = (Equipment) Game.hero.itemsById.get(String.valueOf(selectedSlot));
		String text = null;
		if (chosen != null) {
			chosen.refresh();
			text = chosen.tooltip;
		} else if (selectedBox >= 0) {
			SkillNode skill = Game.hero.skills[selectedBox];
			text = skill.getDescription(skill.getLevel()) + "&" + skill.getRequirementText();
		}
		if (text != null) {
			TextDraw.drawColoredWrappedText(g, text, 0, BAG_X + 250, BAG_Y, 180, 290, 20, -1, 0);
		}
	}

	/**
	 * A touch on the bag: an item or a skill is chosen, then worn or taken off, or learnt, when
	 * chosen already; the upgrade of the chosen item.
	 */
	static void touchBag(int x, int y) {
		// y < BAG_Y is tested on its own because integer division rounds toward zero: y = 100
		// gives (100 - 108) / 24 = 0, which looks like row 0.
		int row = (y - BAG_Y) / BAG_ROW;
		// Rows 0-11 are accepted for x from 260 to 500.
		if (y < BAG_Y || x < BAG_X || x > BAG_X + 240 || row >= SKILL_ROW + SKILLS) {
			return;
		}
		if (row >= SKILL_ROW) {
			// The first tap selects a skill and a second tap on it tries to level it; the code
			// tryLevelUp returns indexes learnMessages.
			if (selectedBox != row - SKILL_ROW) {
				selectedBox = row - SKILL_ROW;
				selectedSlot = -1;
			} else {
				Game.notify(SkillNode.learnMessages[Game.hero.skills[selectedBox].tryLevelUp()]);
			}
		} else if (row >= BAG_ROWS) {
			// Rows 5-7 all upgrade the chosen item; with nothing chosen, the tap does nothing.
			Equipment chosen = (Equipment) Game.hero.itemsById.get(String.valueOf(selectedSlot));
			if (chosen != null) {
				// (result + 2) % 3 picks the message: result 1 gives 0, 0 gives 2, and -1 gives 1.
				Game.notify(Equipment.upgradeMessages[(chosen.upgrade() + 2) % 3]);
				// Stats are recalculated after every upgrade attempt, whatever its result.
				Game.hero.recalcStats((byte) 1);
			}
		} else {
			Equipment[] items = bagItems();
			if (row < items.length) {
				// The same pattern as the skills: the first tap selects the item, and a second tap
				// takes it off or puts it on.
				if (items[row].getSerial() != selectedSlot) {
					selectedSlot = items[row].getSerial();
					selectedBox = -1;
				} else if (items[row].attrs[6] == 1) {
					Game.hero.unequipItem(items[row]);
				} else {
					// 1: the hero's level is too low, 4: the slot's worn item is locked
					int code = Game.hero.checkEquipCode(items[row]);
					if (code == 0) {
						Game.hero.equipItem(items[row]);
					} else {
						// Code 1 reuses the skill message at index 2; any other nonzero code shows
						// the locked message.
						Game.notify(code == 1 ? SkillNode.learnMessages[2] : "\u88c5\u5907\u5df2\u9501\u5b9a");
					}
				}
			}
		}
	}

	/** The panel of a layout group (its frame 0). */
	public static void paintScreenGroup(Graphics g, int group) {
		MapOverlay.drawInfo(g, group, 0);
	}

	/** Every other frame of a layout group. */
	public static void paintGroup(Graphics g, int group) {
		// The loop starts at 1 because frame 0 is the panel, which paintScreenGroup draws.
		for (int i = 1; i < MapOverlay.frameData[group].length; i++) {
			MapOverlay.drawInfo(g, group, i);
		}
	}

	public static void paintGold(Graphics g, int group, int frame) {
		DigitRenderer.drawNumber(g, String.valueOf(Game.gold), group, frame, 0);
	}

	public static void paintLevel(Graphics g, int group, int frame) {
		// stats[12] is drawn, or 0 while there is no hero.
		DigitRenderer.drawNumber(g, String.valueOf(Game.hero == null ? 0 : Game.hero.stats[12]), group, frame, 0);
	}

	/** Once a tick: a finished purchase is applied, a rank gift come within reach is offered. */
	static void update() {
		PurchaseManager.finishPurchase();
		PurchaseManager.checkClaimable();
	}

	/** The HUD's figures are drawn anew (the hero's look or stats changed). */
	public static void refresh() {
		Game.refreshHud();
	}

	/** Aura n (1-5) of the effect table is on. */
	public static boolean hasBuff(int n) {
		// n is 1-based: n = 1 reads activated[0], and n = 0 would throw
		// ArrayIndexOutOfBoundsException.
		return EffectTable.activated[n - 1];
	}

	/** Battle feature n has been unlocked. */
	public static boolean isUnlocked(int n) {
		// n indexes battleFlags directly, 0-based, unlike hasBuff.
		return LevelConfig.battleFlags[n];
	}

	/** A touch on the HUD while playing: the pad steers, the buttons act. */
	static void touch(int x, int y, boolean down) {
		if (!down) {
			// A release clears the held direction and the tutorial's move flag, wherever the
			// finger was.
			Game.heldAction = -1;
			yc.render.Tutorial.touchMove = false;
			return;
		}
		if (Game.screenId == Game.SCREEN_RESULT) {
			// Any tap on the result screen returns to play and advances from Game.levelId.
			Game.screenId = Game.SCREEN_PLAY;
			Game.advanceLevel(Game.levelId);
			return;
		}
		if (Game.screenId == Game.SCREEN_DEATH) {
			// left: revive for a purchase; right: the title
			if (x < 400) {
				// x below 400 starts the purchase of REVIVE (bag item 9); 400 and above returns to
				// the title.
				PurchaseManager.startPurchase(PurchaseManager.BAG_ITEM, REVIVE);
			} else {
				Game.returnToTitle();
			}
			return;
		}
		if (shopOpen) {
			touchShop(x, y);
			return;
		}
		if (Game.messageVisible) {
			// A visible message takes one tap to dismiss, and that tap does nothing else.
			Game.messageVisible = false;
			return;
		}
		// In bag mode every tap except one on the mode button goes to the bag, so the pad and the
		// action buttons do not respond.
		if (SceneView.mode == 1 && !HudRenderer.hitTest(HUD, MODE, x, y)) {
			touchBag(x, y);
			return;
		}
		if (HudRenderer.hitTest(HUD, PAD, x, y)) {
			int dx = x - Game.touchCenter[0];
			int dy = y - Game.touchCenter[1];
			// The offset from touchCenter picks a direction: horizontal wins when |dx| > |dy|, and
			// ties go vertical. Codes are 1 above, 2 below, 3 left, 4 right; for example, dx -30
			// and dy 10 give 3.
			Game.heldAction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 4) : (dy < 0 ? 1 : 2);
			yc.render.Tutorial.touchMove = true;
			return;
		}
		for (int i = ATTACK; i < TRANSFORM; i++) {
			if (HudRenderer.hitTest(HUD, i, x, y)) {
				// A button press is queued as a key; for example, frame 4 queues BUTTON_KEYS[2],
				// 51.
				KeyInput.enqueueInput(KeyInput.keyCodeToMask(BUTTON_KEYS[i - ATTACK]));
				return;
			}
		}
		// These buttons are tested only after the pad and the five action buttons missed, and the
		// first hit wins.
		if (HudRenderer.hitTest(HUD, TRANSFORM, x, y)) {
			Game.hero.startRetreat();
		} else if (HudRenderer.hitTest(HUD, MODE, x, y)) {
			// Toggles between mode 0, the HUD, and mode 1, the bag.
			SceneView.setMode(SceneView.mode == 0 ? 1 : 0);
		} else if (HudRenderer.hitTest(HUD, SHOP, x, y)) {
			shopOpen = true;
		}
	}

	/** The guided tutorial of a new journey. */
	static void startTutorial() {
		Input2.start(TUTORIAL);
	}

	/** The stage is cleared: the result panel shows until a touch. */
	static void showResult() {
		Game.showMessage("\u5173\u5361\u5b8c\u6210");
	}

	/** The bag item that revives the hero on the spot. */
	static final int REVIVE = 9;

	/** The hero died: the revive ring, while it has uses, revives him; else revive or game over. */
	static void showDeath() {
		if (Game.hero.isSummonReady()) {
			// With a summon ready, the summon is ended and no death message is shown.
			Game.hero.endSummon();
		} else {
			Game.showMessage("\u6e38\u620f\u7ed3\u675f&\u5de6\uff1a\u590d\u6d3b  \u53f3\uff1a\u8fd4\u56de");
		}
	}

	/** The shop's reward tier i is on offer. */
	public static void loadShopItems(int tier) {
		// The tier is kept in selectedGroup.
		selectedGroup = tier;
	}

	/** The pet records are read anew from the store (after a purchase that changes the pets). */
	public static void loadPetRecords(int slot) {
		SaveSlots.loadSlot("RMS_YC_ROL_HD2", SaveSlots.defaultSlot);
	}

	/** The stage's data is read anew after the newbie pack. */
	public static void loadStageData() {
		SaveSlots.loadSlot("RMS_YC_SEN_HD2", SaveSlots.defaultSlot);
	}

	/** The boss's stats follow the hero again (after a gem pack). */
	public static void refreshBossData() {
		refresh();
	}

	/** The drops of stage index are set up for its start. */
	public static void initStageDrops(int index) {
		stageIndex = index;
		// Records the stage index and marks the stage as started.
		stageStarted = true;
	}
}
