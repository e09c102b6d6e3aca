/*
 * Runs one enemy actor: each tick dispatchState applies status timers and falling, then either
 * walks a patrol route or chases Game.hero, picking a plan (moveState) that drives a state machine
 * kept in attrs[3] and changed only through setState. Incoming damage goes through takeHit or
 * takeHalfHit into addHealth, which moves the monster to death state 20 at zero health; onDie then
 * grants points, spawns drops and marks the stage finished. onReset rebuilds the stats array,
 * health and patrol path from attrs, and dispatchState reads both stats and patrolPath. paint
 * draws the monster, ticks a timed status effect and publishes its health and name to the Game HUD
 * fields.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import yc.audio.Audio;
import yc.audio.SoundIds;

/**
 * attrs holds position (8 = x, 9 = y), state (3), current direction (15) and facing (16). stats
 * holds combat and AI values copied from attrs and computed curves in onReset.
 */
public final class Monster extends Actor {

	/**
	 * Entry k holds the single frame index k for k = 0..26 (new short[1] is {0}), so update passes
	 * the state number itself as the frame index.
	 */
	public static final short[][] frameTable = { new short[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 },
			{ 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 }, { 25 }, { 26 } };
	/**
	 * Added to fallSpeed on each falling tick, both taken from the current frame by startFall.
	 */
	public short gravity;
	public boolean falling;
	public short fallSpeed;
	/**
	 * Landing line for a fall; while not falling, dispatchState sets it to the current y every
	 * tick.
	 */
	public short groundY;
	/**
	 * The three status sprites share sprite id 66 and are drawn in paint for stunned, frozen and
	 * knockedBack.
	 */
	private Animation stunSprite = new Animation(Game.spriteSet, (short) 66, 0);
	private Animation freezeSprite = new Animation(Game.spriteSet, (short) 66, 0);
	private Animation burnSprite = new Animation(Game.spriteSet, (short) 66, 0);
	/**
	 * alerted and finished are static, so every Monster shares them; this class only sets them to
	 * true.
	 */
	public static boolean alerted = false;
	public static boolean finished = false;
	/**
	 * At most one of these seven counters is non-negative after an AI tick. The chosen branch sets
	 * the other six to -1, then arms its own counter or counts it down, and while it is
	 * non-negative that branch is picked again whatever the range. For example, melee armed at 15
	 * is reselected on the ticks where it reads 15 down to 0, so the plan lasts 17 ticks.
	 */
	public int meleeCooldown = -1;
	public int dashCooldown = -1;
	public int jumpCooldown = -1;
	public int leapCooldown = -1;
	public int spinCooldown = -1;
	public int chargeCooldown = -1;
	public int rangedCooldown = -1;
	private boolean wasHit = false;
	public boolean dead = false;
	/**
	 * Frame index saved from attrs[7] when flag 0x400 makes the monster inert at reset;
	 * dispatchState keeps re-applying it.
	 */
	private short pendingState = 0;
	/**
	 * Twelve values from the cubic stat curves in onReset. Index 0 becomes attack (stats[0]), 2
	 * becomes defense (stats[2]), 4 becomes health, 6 becomes stats[6], and 11 is the point reward
	 * in onDie.
	 */
	public final int[] curveStats = new int[12];
	private boolean initialized;
	private boolean spawned;

	/**
	 * Set to 30 together with alerted whenever a hit state 12–18 is requested or states 12–14 or
	 * 21–22 run.
	 */
	public int pauseTicks;

	/**
	 * While true and on the ground, dispatchState holds flag 0x1000, drains timer by 2 per tick
	 * and applies tickDamage; isHittable returns true whenever this is set.
	 */
	public boolean knockedBack;
	/**
	 * One countdown shared by the stunned, frozen and knockedBack effects.
	 */
	int timer;
	boolean doubleDamage;
	/**
	 * Health lost each time timer reaches a multiple of Game.tickRate >> 1 during a timed effect.
	 */
	int tickDamage;
	public int health;
	public int maxHealth;
	/**
	 * Sprite 51, played as the death animation: onDie restarts it, and paint draws it once health
	 * is 0 or less.
	 */
	Animation idleSprite;
	/**
	 * Created only when stats[55] is 1, the same condition paint uses to draw it.
	 */
	Animation chargeSprite;
	/**
	 * Counts ticks spent in state 26.
	 */
	public int retreatCount;
	/**
	 * Counts AI ticks since the last hit; takeHit resets it to 0.
	 */
	public int hitCount;
	boolean attacking;
	private boolean stunned;
	private boolean frozen;
	private boolean freezeDone;
	/**
	 * Plan chosen each chase tick. 0 is stand, 1–8 walk and 9–16 the faster variant, each mapped
	 * to a direction by the defaultDir switch. 17 and 19 are set by the leap and charge branches,
	 * and 18 leads to attack state waitTicks + 3.
	 */
	private int moveState;
	/**
	 * True when the planned direction is the exact opposite of attrs[15] (pairs 0/1, 2/3, 4/7,
	 * 5/6); states 1 and 2 then fall back to state 0 so the turn happens from standing.
	 */
	private boolean moving;
	/**
	 * Offset 0..2 added to 3 to choose attack state 3, 4 or 5; setState clears it when leaving
	 * state 0, after state 0 has already used it as the argument.
	 */
	private int waitTicks;
	/**
	 * One row per route leg: {Paths.offsets route index, repeats wanted, repeats done, current
	 * offset pair, frame index}.
	 */
	private short[][] patrolPath;
	/**
	 * Number of extra patrol passes already run, compared with stats[42] when the last leg ends.
	 */
	int retreatTimes;
	final int aggroRange;
	/**
	 * Filled lazily from Strings.nameOf(attrs[6]) on the first paint.
	 */
	public String displayName;
	public short[] lootIds;
	/**
	 * Jump direction latched by the jump branch while jumpCooldown is above 10, which covers the
	 * first five ticks (15 down to 11); later ticks keep heading the same way.
	 */
	int lastDirection;
	/**
	 * Frame cursor of the status-effect overlay that paint draws and advances; applyCommand
	 * replaces it with a fresh array.
	 */
	public short[] effectArgs;

	public Monster() {
		super();
		aggroRange = 50;
		spawned = false;
		displayName = null;
		lootIds = new short[2];
		pauseTicks = 0;
		lastDirection = -1;
		effectArgs = new short[2];
	}

	@Override
	public final byte[][] getFrameTable() {
		return null;
	}

	/**
	 * Puts MathUtil.angle of the offset to (x, y) into eight 32-wide sectors centred on 32, 64 …
	 * 224, each mapped to a direction code. Anything at or below 16 or above 240 gives 1. For
	 * example, an angle of 130 falls in (112, 144] and returns 0.
	 */
	private short directionTo(int x, int y) {
		int len = MathUtil.angle(x - attrs[8], y - attrs[9]);
		return (16 < len) && (len <= 48) ? (short) 7 : (48 < len) && (len <= 80) ? (short) 3 : (80 < len) && (len <= 112) ? (short) 6
				: (112 < len) && (len <= 144) ? (short) 0 : (144 < len) && (len <= 176) ? (short) 4 : (176 < len) && (len <= 208) ? (short) 2
						: (208 < len) && (len <= 240) ? (short) 5 : (short) 1;
	}

	/**
	 * Starts a timed effect: stats[59] is the effect id and stats[60] is the number of paint calls
	 * left. An id of -1 leaves any running effect untouched.
	 */
	private void applyCommand(int skillId) {
		if (skillId != -1) {
			stats[59] = skillId;
			stats[60] = 60;
			effectArgs = new short[2];
		}
	}

	/**
	 * Speed and gravity are reloaded from the current frame on every call. Only the first call
	 * while grounded sets falling, puts attrs[4] at 100 and records groundY, so a repeat call
	 * mid-fall keeps the original landing line.
	 */
	private void startFall() {
		fallSpeed = (short) getFrameDelay();
		gravity = (short) getFrameEvents();
		if (!falling) {
			falling = true;
			attrs[4] = 100;
			groundY = attrs[9];
		}
	}

	/**
	 * Handles states 16–18. It restarts the animation whenever it ends, lands when y reaches
	 * groundY (clearing 0x1000, dropping the hero's pendingTarget and going to state 22), and
	 * otherwise moves in direction 14 while 0x1000 is clear.
	 */
	private void updateCharge() {
		if (isReady()) {
			startAnim();
		}
		if (attrs[9] >= groundY) {
			clearFlags(0x1000);
			Game.hero.pendingTarget = -1;
			finished = true;
			setState((short) 22);
		}
		if (!hasFlag(0x1000)) {
			moveInDirection(14, getAnimSpeed(), getFrameDelay());
		}
	}

	private void attackNearby() {
		// Acts only at a frame boundary whose event processEvent accepts. attacking is cleared
		// first and set again if the hero or any other actor is struck, which stops dispatchState
		// from advancing animStep[1] that tick.
		if (isAnimDone() && processEvent()) {
			attacking = false;

			if ((Game.hero != null) && (Game.hero.isHittable()) && (isNear(Game.hero))
					&& (MathUtil.overlaps(getHitBoxFront(), Game.hero.getHitBox()))) {
				if (Game.hero.isInReach(this)) {
					int playerArmor = Game.hero.stats[10];
					// The hero's stats[10] works as a dodge chance, and any negative value always
					// dodges. A dodge shows a float text and returns at once, skipping the sweep
					// over other actors as well.
					if (playerArmor < 0 || MathUtil.chance(playerArmor)) {
						Game.floatTexts.addElement(new FloatText(15, -1, Game.hero.attrs[8], Game.hero.attrs[9]));
						return;
					}
					Game.hero.defaultDir = compareGreater(Game.hero.attrs[8], attrs[8]);
					// Sends the hero facing the opposite way to the monster's own facing
					// attrs[16].
					Game.hero.nextDir = attrs[16] == 0 ? (short) 1 : (short) 0;
					// Slot 8 is read once here, so an overlay started by the switch below does not
					// count as busy for the later hit-reaction check in this same call.
					Effect overlay = Effect.overlays[8];
					// Stays 2 unless a burn visual is chosen; 6 makes the hero restart its
					// animation after the hit.
					int overlayKind = 2;
					// The burn visual plays with chance stats[53], which onReset raises by one for
					// each completed wave.
					if (stats[53] != 0 && (MathUtil.chance(stats[53]))) {
						int burnX = Game.hero.attrs[8] - Game.cameraX;
						int burnY = Game.hero.attrs[9] - Game.cameraY;
						// stats[49] picks the burn visual. Types 2 and 3 shift the anchor by +5
						// and -70 px and set overlayKind to 6 and 5. All four types use overlay slot
						// 8.
						switch (stats[49]) {
						case 0:
							if ((overlay == null) || (overlay.isFinished())) {
								overlayKind = 2;
								Effect.setSlotEffect((byte) 8, Game.spriteSet, (short) 43, burnX, burnY, Game.hero, (byte) 15);
							} else {
								overlayKind = 2;
							}
							break;
						case 1:
							if ((overlay == null) || (overlay.isFinished())) {
								overlayKind = 2;
								Effect.setSlotEffect((byte) 8, Game.spriteSet, (short) 44, burnX, burnY, Game.hero, (byte) 15);
							} else {
								overlayKind = 2;
							}
							break;
						case 2:
							burnY += 5;
							if ((overlay == null) || (overlay.isFinished())) {
								overlayKind = 6;
								Effect.setOverlay(Game.spriteSet, (short) 45, burnX, burnY, (byte) 4, (byte) 6);
							} else {
								overlayKind = 6;
							}
							break;
						case 3:
							burnY -= 70;
							if ((overlay == null) || (overlay.isFinished())) {
								overlayKind = 5;
								Effect.setOverlay(Game.spriteSet, (short) 48, burnX, burnY, (byte) 10, (byte) 5);
							} else {
								overlayKind = 5;
							}
							break;
						}

					}
					// The hero's hit-reaction state comes from the frame length: 0, 1 and 2 give
					// states 14, 15 and 16, and anything longer gives 16.
					if ((overlay == null) || (overlay.isFinished())) {
						if ((MathUtil.chance(100)) || (stats[55] == 1)) {
							Audio.player.play(SoundIds.playerHit);

							if (getFrameLength() <= 2) {
								Game.hero.setState((short) (getFrameLength() + 14));
							} else {
								Game.hero.setState((short) 16);
							}
						}
					}
					// Damage is applied whether or not the reaction above played.
					Game.hero.takeHit(this, stats[0]);
					if (overlayKind == 6) {
						Game.hero.startAnim();
					}
				}
				// Uses the current frame's damage value; this runs even when the hero was out of
				// reach, so a strong frame still shakes the screen.
				int playerDamage = Game.animations[attrs[6]].getDamage(attrs[7], animStep[0]);
				if (playerDamage > 1) {
					Game.shake(1, 400);
				}
				this.attacking = true;
			}
			// Every other active actor except Monster3 inside the front hit box takes (frame
			// damage - 1) * 20. A frame damage of 3 deals 40, and a frame damage of 1 deals 0 but
			// still flashes and sets attacking.
			for (int i = 0; i < Game.activeCount; i++) {
				Actor target = Game.actors[Game.actorIndex[i]];
				if ((target != null) && !(target instanceof Monster3) && (isNear(target)) && (target.isHittable())
						&& (MathUtil.overlaps(getHitBoxFront(), target.getHitBox()))) {
					target.takeHit(this, (Game.animations[attrs[6]].getDamage(attrs[7], animStep[0]) - 1) * 20);
					// Picks one of six flash sprites starting at id 31.
					int flareId = MathUtil.randomInt(6) + 31;
					Effect.addFlash(Game.spriteSet, (short) flareId, target.attrs[8], target.attrs[9]);
					this.attacking = true;
				}
			}
		}
	}

	@Override
	public final void update() {
		// State 100 (the scripted move) uses frame 1, and a state past the table leaves the frame
		// unchanged.
		if (attrs[3] == 100) {
			super.setFrameIndex((short) 1);
		} else if (attrs[3] < frameTable.length) {
			super.setFrameIndex(frameTable[attrs[3]][0]);
		}
	}

	@Override
	public final void addHealth(int hpDelta) {
		// Health is clamped to 0..maxHealth after the change.
		health += hpDelta;
		if (health < 0) {
			health = 0;
		} else if (health > maxHealth) {
			health = maxHealth;
		}
		if (hpDelta < 0) {
			// Counts the requested loss, not the clamped one: with 5 health left, a delta of -20
			// still adds 20.
			GameScreen.damageDealt += Math.abs(hpDelta);
		}
		// Needs Game.hero: the popup's side comes from the player's distance band.
		nextDir = facingOf(directionTo(Game.hero.attrs[8], Game.hero.attrs[9]));
		// The popup shows the raw delta 72 px above the monster in screen coordinates.
		FloatText.show(String.valueOf(hpDelta), 6, attrs[8] - Game.cameraX, (attrs[9] - 72) - Game.cameraY, nextDir, this);
		// Each call at zero health re-enters state 20, starts a fall and sets flag 0x4000, which
		// takeHit and takeHalfHit then treat as dead.
		if (health <= 0) {
			setState((short) 20);
			startFall();
			setFlags(0x4000);
		}
	}

	@Override
	public final void paint(Graphics gfx, int x, int y) {
		AnimationPack pack = getAnimation();
		if (pack != null) {
			pack.draw(gfx, attrs[7], animStep[0], x, y, attrs[16] == 0);

			// Effect 0 drains 20 health whenever the remaining count is a multiple of 10. Starting
			// from 60, paints see 60, 50 … 10, so six drains remove 120 health over 60 paint
			// calls. Effect 3 only draws, and other ids just count down.
			if (stats[59] != -1 && stats[60] > 0) {
				AnimationPack effectPack = Game.animations[10];
				switch (stats[59]) {
				case 0:
					if (stats[60] % 10 == 0 && (this.health > 0)) {
						addHealth(-20);
					}
					effectPack.draw(gfx, stats[59], effectArgs[0], attrs[8] - Game.cameraX, (attrs[9] - Game.cameraY) - 10,
							attrs[15] == 0);
					effectPack.advance((short) stats[59], effectArgs);
					break;
				case 3:
					effectPack.draw(gfx, stats[59], effectArgs[0], attrs[8] - Game.cameraX, (attrs[9] - Game.cameraY) - 10,
							attrs[15] == 0);
					effectPack.advance((short) stats[59], effectArgs);
					break;
				}
			}
			// The countdown runs on paint calls; reaching 0 clears the effect id to -1.
			if (stats[60] > 0) {
				stats[60]--;
				if (stats[60] == 0) {
					stats[59] = -1;
				}
			}
			// These are shared HUD fields, so whichever monster paints last is the one shown.
			Game.hudValue = this.health;
			Game.hudMax = this.maxHealth;
			if (displayName == null) {
				displayName = Strings.nameOf(attrs[6]);
			}
			Game.hudName = displayName;
			Game.hudIcon = attrs[6];
			Game.hudType = 11;
			paintOverlay(gfx, x, y - 50);
			// The stun marker is hidden once onDie has set flag 0x2000.
			if ((stunned) && (!hasFlag(0x2000))) {
				stunSprite.draw(gfx, attrs[8] - Game.cameraX, attrs[9] - 40 - Game.cameraY);
			}
			if (frozen) {
				freezeSprite.draw(gfx, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
			}
			if (this.knockedBack) {
				burnSprite.draw(gfx, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
			}
			if ((health <= 0) && (idleSprite != null)) {
				idleSprite.draw(gfx, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
			}

			if (stats[55] == 1) {
				// Drawn at groundY rather than y, so it stays at ground level while the monster is
				// airborne.
				chargeSprite.draw(gfx, attrs[8] - Game.cameraX, groundY - Game.cameraY - 16);
			}
		}
	}

	@Override
	public final void setState(short newState) {
		// While input is locked, any of states 1–9 becomes 0; the loop runs once at most because 0
		// is not in the set.
		while ((Input2.inputLocked) && ((newState == 2) || (newState == 2) || (newState == 1) || (newState == 3) || (newState == 4) || (newState == 5)
				|| (newState == 6) || (newState == 7) || (newState == 8) || (newState == 9))) {
			newState = 0;
		}

		// A request for 12–18 does not change the state: it only sets pauseTicks and alerted and
		// returns.
		if ((newState >= 12) && (newState <= 18)) {
			pauseTicks = 30;
			alerted = true;
			return;
		}
		if (((attrs[3] == 25) || (attrs[3] == 26)) && (newState >= 12) && (newState <= 18)) {
			newState = 26;
		}

		// lastState, stepCount and the frame and direction sync are all updated before the
		// state-specific side effects below.
		lastState = attrs[3];
		attrs[3] = newState;
		stepCount = 0;
		syncFrameFlags();
		syncDirection();
		switch (lastState) {
		case 0:
			waitTicks = 0;
		}
		switch (attrs[3]) {
		case 20:
			int unitId = attrs[6];
			// Only these unit ids in attrs[6] play the death sound.
			if ((unitId == 43) || (unitId == 44) || (unitId == 45) || (unitId == 76) || (unitId == 94)) {
				Audio.player.play(SoundIds.enemyDeath);
			}

			if (Game.eventRecords != null) {
				// Records are groups of four strings: [i+1] a kind id matched against stats[50],
				// [i+2] the total required and [i+3] the count so far. A match below its total is
				// bumped, for example 3 of 5 becomes 4. A non-numeric entry throws
				// NumberFormatException from Short.parseShort.
				for (int i = 0; i < Game.eventRecords.size(); i += 4) {
					int id = Short.parseShort((String) Game.eventRecords.elementAt(i + 1));
					if (stats[50] == id) {
						int killed = Short.parseShort((String) Game.eventRecords.elementAt(i + 3));
						int total = Short.parseShort((String) Game.eventRecords.elementAt(i + 2));
						if (killed != total) {
							Game.eventRecords.setElementAt(String.valueOf(++killed), i + 3);
						}
					}
				}
			}
		}
		// The frame index is set first, because getAnimSpeed below reads the new state's frame.
		update();
		// stats[13] becomes the new state's animation speed, which later movement uses as its
		// speed.
		stats[13] = (short) getAnimSpeed();
	}

	@Override
	public final boolean takeHit(Actor source, int damage) {
		// The warp states 25 and 26 ignore hits entirely.
		if ((attrs[3] == 25) || (attrs[3] == 26)) {
			return false;
		}

		// Runs before the death check, so every non-warp hit starts a fall driven by the current
		// frame.
		startFall();
		if ((hasFlag(0x2000)) || (hasFlag(0x4000))) {
			setState((short) 20);
			startFall();
			return false;
		}
		// The first hit switches a patrolling monster (0) into chase mode (1).
		if (stats[43] == 0) {
			stats[43] = 1;
		}
		// Defense is subtracted before the critical doubling: damage 30 against defense 12 costs
		// 18 health, or 36 on a critical. Any result of 0 or less still costs 1.
		int finalDamage = damage - stats[2];
		if (this.criticalHit) {
			finalDamage *= 2;
		}
		// Enemy.maxHit tracks the largest raw incoming damage, before defense.
		if (Math.abs(damage) > Enemy.maxHit) {
			Enemy.maxHit = Math.abs(damage);
		}
		if (finalDamage <= 0) {
			addHealth(-1);
		} else {
			addHealth(-finalDamage);
		}
		// Three hits in ten, on average, from an Enemy apply its kind as the timed status effect
		// drawn in paint.
		if ((source instanceof Enemy) && (MathUtil.chance(30))) {
			applyCommand(((Enemy) source).getKind());
		}
		Audio.player.play(SoundIds.monsterHit);
		Enemy.hitReceived = true;
		// If more than five AI ticks have passed since the last hit, stats[21] is refilled from
		// stats[20]; each hit then lowers it by the attacker's stats[0].
		if (hitCount > 5) {
			stats[21] = stats[20];
		}
		hitCount = 0;
		stats[21] -= source.stats[0];
		return true;
	}

	@Override
	public final void onReset() {
		Game.refreshHud();
		// Each completed wave raises the level (attrs[46]), both drop chances (attrs[48],
		// attrs[50]) and the burn chance (attrs[52]) by one. The additions go into attrs itself,
		// so every further reset adds again.
		attrs[46] += WaveController.completedWaves;
		attrs[48] += WaveController.completedWaves;
		attrs[50] += WaveController.completedWaves;
		attrs[52] += WaveController.completedWaves;

		// A fresh array, so nothing from an earlier life survives. Every later field is rebuilt
		// below.
		stats = new int[62];

		defaultDir = attrs[15];
		nextDir = attrs[16];
		// Each AI plan tests the hero against a box centred on the monster, sized by one pair of
		// stats, and rolls one chance stat. The pairs are 22/23 (fixed at 800 × 480) with chance
		// 34 for dash, 24/25 with 37 for melee, 26/27 with 38 for spin, 28/29 with 35 for leap,
		// 30/31 with 36 for jump, and 32/33 with 39 for charge.
		stats[22] = 800;
		stats[23] = 480;
		stats[24] = attrs[27];
		stats[25] = attrs[28];
		stats[26] = attrs[29];
		stats[27] = attrs[30];
		stats[28] = attrs[31];
		stats[29] = attrs[32];
		stats[30] = attrs[33];
		stats[31] = attrs[34];
		stats[32] = attrs[35];
		stats[33] = attrs[36];
		stats[34] = attrs[37];
		stats[37] = attrs[40];
		stats[38] = attrs[41];
		stats[35] = attrs[38];
		stats[36] = attrs[39];
		stats[10] = attrs[23];
		stats[39] = attrs[42];
		stats[40] = attrs[43];
		stats[44] = attrs[44];
		stats[45] = attrs[47];
		stats[46] = attrs[48];
		stats[47] = attrs[49];
		stats[48] = attrs[50];
		stats[49] = attrs[51];
		stats[53] = attrs[52];
		stats[50] = attrs[45];
		stats[51] = attrs[46];
		stats[52] = attrs[55];
		stats[54] = attrs[56];
		stats[57] = attrs[57];
		stats[58] = attrs[58];
		stats[58] = attrs[58];
		stats[61] = attrs[59];
		// -1 with a count of 0 means no timed effect is running.
		stats[59] = -1;
		stats[60] = 0;
		stats[55] = attrs[53];
		stats[56] = attrs[54];
		meleeCooldown = -1;
		dashCooldown = -1;
		jumpCooldown = -1;
		leapCooldown = -1;
		spinCooldown = -1;
		rangedCooldown = -1;
		chargeCooldown = -1;

		// The level for the curves is the monster level plus five per stage level. Each of the
		// four curve terms is divided by 100 separately with integer division: with roll 10 and
		// coefficients 1, 0, 100, 500 the value is 10 + 0 + 10 + 5 = 25.
		int roll = stats[51] + GameScreen.stageLevel * 5;
		for (int i = 0; i < 12; i++) {
			int a = DataTables.statCurves[stats[50]][i][0];
			int b = DataTables.statCurves[stats[50]][i][1];
			int c = DataTables.statCurves[stats[50]][i][2];
			int d = DataTables.statCurves[stats[50]][i][3];
			int value = (a * (roll * roll * roll) / 100) + (b * (roll * roll) / 100) + (c * roll / 100) + d / 100;
			if (i == 1) {
				maxHealth = value;
			}
			curveStats[i] = (short) value;
		}
		stats[4] = stats[14] = curveStats[4];
		// curveStats holds shorts, so a value above 32767 is stored negative. Masking with 0xFFFF
		// reads it back unsigned (0..65535): 40000 is stored as -25536 and comes back as 40000.
		// Health and max health come from entry 4, so the entry-1 value set in the loop does not
		// survive.
		int baseHealth = curveStats[4] & 0xFFFF;
		stats[4] = baseHealth;
		stats[14] = baseHealth;
		maxHealth = baseHealth;
		health = baseHealth;
		// Attack, defense and stats[6] take their curve values directly.
		stats[0] = (curveStats[0]);
		stats[2] = (curveStats[2]);
		stats[6] = (curveStats[6]);

		idleSprite = new Animation(Game.spriteSet, (short) 51, 0);
		// Monsters with stats[55] at 1 get triple health, so base 400 becomes 1200, and they also
		// get the charge sprite.
		if (stats[55] == 1) {
			chargeSprite = new Animation(Game.spriteSet, (short) 52, -1);
			stats[4] = stats[14] = stats[4] * 3;
			health = maxHealth = stats[4];
		}
		// Flag 0x400 makes the monster inert: it keeps frame attrs[7], and the patrol and state
		// setup below are skipped.
		if (hasFlag(0x400)) {
			dead = true;
			pendingState = attrs[7];
		}
		if (!dead) {
			// attrs[21] selects a route in Paths.routes, and -1 means start chasing at once in
			// state stats[44].
			if (attrs[21] != -1) {
				patrolPath = new short[Paths.routes[attrs[21]].length][5];
				for (int i = 0; i < patrolPath.length; i++) {
					for (int j = 0; j < patrolPath[0].length; j++) {
						patrolPath[i][0] = Paths.routes[attrs[21]][i][0];
						patrolPath[i][1] = Paths.routes[attrs[21]][i][1];
						patrolPath[i][2] = 0;
						patrolPath[i][3] = 1;
						patrolPath[i][4] = Paths.routes[attrs[21]][i][2];
					}
				}
				setFrameIndex(patrolPath[0][4]);
				stats[43] = 0;
			} else {
				stats[43] = 1;
				setState((short) stats[44]);
			}
		}

		// Drop lists are built only when stats[47] is non-negative; otherwise a console message
		// names attrs[1].
		if (stats[47] >= 0) {
			buildDropLists(stats[45]);
		} else {
			System.out.println("对象编号" + attrs[1] + "没有填掉落");
		}
	}

	@Override
	public final boolean takeHalfHit(Actor attacker, int strength) {
		if ((attrs[3] == 25) || (attrs[3] == 26)) {
			return false;
		}

		startFall();
		if ((hasFlag(0x2000)) || (hasFlag(0x4000))) {
			setState((short) 20);
			startFall();
			return false;
		}
		if (stats[43] == 0) {
			stats[43] = 1;
		}
		// Same as takeHit, except that damage above defense is halved. With damage 30 and defense
		// 12 the loss is 9. Because of integer division, a margin of exactly 1 removes no health.
		int dmg = strength - stats[2];
		if (this.criticalHit) {
			dmg *= 2;
		}
		// As in takeHit, the record uses the raw strength, not the halved damage.
		if (Math.abs(strength) > Enemy.maxHit) {
			Enemy.maxHit = Math.abs(strength);
		}
		if (dmg <= 0) {
			addHealth(-1);
		} else {
			addHealth(-dmg / 2);
		}
		if ((attacker instanceof Enemy) && (MathUtil.chance(30))) {
			applyCommand(((Enemy) attacker).getKind());
		}
		Audio.player.play(SoundIds.monsterHit);
		Enemy.hitReceived = true;
		if (hitCount > 5) {
			stats[21] = stats[20];
		}
		hitCount = 0;
		stats[21] -= attacker.stats[0];
		return true;
	}

	@Override
	public final boolean isHittable() {
		// Returns false at zero or below, or in state 20 once on the ground. A knocked-back
		// monster is otherwise always hittable. Any other monster is hittable only while flags
		// 0x10 and 8 are set, 0x2000 is clear, it is not in state 19 or 20, and it is not in state
		// 12 with 8 or more ticks left.
		if ((stats == null) || (health >= 0)) {
			if ((attrs[3] != 20) || (groundY != attrs[9])) {
				if (((!hasFlag(0x10)) || (!hasFlag(8)) || hasFlag(0x2000)
						|| (((attrs[3] == 12) && (getTotalDuration() - getTotalTicks() >= 8))) || (attrs[3] == 19) || (attrs[3] == 20))
						&& (!knockedBack)) {
					return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 怪物AI与物理状态机。 管理地面跟随、方向切换、闲置漫步、追踪移动、近战攻击及动画帧事件触发。
	 */
	@Override
	public final boolean dispatchState() {
		if (dead) {
			if (isReady()) {
				setFrameIndex(pendingState);
			}
			return false;
		}
		if (stunned) {
			timer--;
			// While stunned and not yet dying, the monster is forced back to state 0 at every
			// animation end and takes periodic damage.
			if ((timer > 0) && (!hasFlag(0x2000))) {
				if (isReady()) {
					setState((short) 0);
				}
				// Damage lands whenever timer is a multiple of tickRate >> 1; with a divisor of
				// 10, timers 30, 20 and 10 each cost tickDamage.
				if (timer % (Game.tickRate >> 1) == 0L) {
					addHealth(-tickDamage);
				}
			} else {
				stunned = false;
			}
		}
		if (frozen) {
			timer--;
			// Records whether the freeze animation has ended.
			freezeDone = (freezeSprite == null) || (freezeSprite.isFinished());
			if (timer <= 0) {
				frozen = false;
			}
			if (timer % (Game.tickRate >> 1) == 0L && !hasFlag(0x4000)) {
				addHealth(-tickDamage);
			}
		}
		if ((knockedBack) && (attrs[9] == groundY)) {
			setFlags(0x1000);
			// The timer drops by 2 per tick here, so with a divisor of 10 and a start of 40 damage
			// lands at 30, 20, 10 and 0, the last one on the tick the effect ends.
			timer -= 2;
			if (timer <= 0) {
				clearFlags(0x1000);
				knockedBack = false;
			}
			if (timer % (Game.tickRate >> 1) == 0L && !hasFlag(0x4000)) {
				addHealth(-tickDamage);
			}
		}
		if (falling) {
			// Example: if the frame gives speed -6 and gravity 2 from groundY 100, y runs 94, 90,
			// 88, 88, 90, 94 and then lands at 100, where it is clamped and attrs[4] returns to 0.
			attrs[9] += fallSpeed;
			fallSpeed += gravity;
			if (attrs[9] >= groundY) {
				attrs[9] = groundY;
				attrs[4] = 0;
				falling = false;
			}
		} else {
			groundY = attrs[9];
		}
		// Hit and death states 12–20 are exempt from the command-10 toggle.
		if ((cmdToggle10) && (attrs[3] != 20) && (attrs[3] != 12) && (attrs[3] != 13) && (attrs[3] != 14) && (attrs[3] != 15) && (attrs[3] != 16)
				&& (attrs[3] != 17) && (attrs[3] != 18) && (attrs[3] != 19) && (attrs[3] != 20)) {
			setState((short) 0);
		}

		if (stats[43] == 0) {
			if (stats[43] != 1) {
				short[][] offsets = Paths.offsets;
				short route = patrolPath[stats[41]][0];
				short step = patrolPath[stats[41]][3];
				// Paths.offsets rows are flat x,y pairs, and [3] indexes the pair. Steps restart
				// at 1, so pair 0 is skipped. Targets beyond the map are pulled in to half a view
				// width or height from the edge.
				int x = attrs[8] + offsets[route][step << 1];
				int nextY = offsets[route][(step << 1) + 1] + attrs[9];
				if (x <= 0) {
					x = Game.map.getViewWidth() >> 1;
				} else if (x >= Game.map.getWidth()) {
					x = Game.map.getWidth() - (Game.map.getViewWidth() >> 1);
				}
				if (nextY <= 0) {
					nextY = Game.map.getViewHeight() >> 1;
				} else if (nextY >= Game.map.getHeight()) {
					nextY = Game.map.getHeight() - (Game.map.getViewHeight() >> 1);
				}
				setPosition((short) x, (short) nextY);
				// After the last pair one repeat is counted. The leg repeats until [2] reaches
				// [1], then the next leg starts with its own frame index.
				patrolPath[stats[41]][3]++;
				if (patrolPath[stats[41]][3] >= offsets[patrolPath[stats[41]][0]].length / 2) {
					patrolPath[stats[41]][2]++;
					if (patrolPath[stats[41]][2] < patrolPath[stats[41]][1]) {
						patrolPath[stats[41]][3] = 1;
					} else {
						stats[41]++;
						if (stats[41] < patrolPath.length) {
							patrolPath[stats[41]][2] = 0;
							setFrameIndex(patrolPath[stats[41]][4]);
						} else if (stats[42] == -1) {
							stats[41] = 0;
							for (int j = 0; j < patrolPath.length; j++) {
								for (int k = 0; k < patrolPath[0].length; k++) {
									patrolPath[j][2] = 0;
									patrolPath[j][3] = 1;
								}
							}
						} else {
							if (stats[42] > retreatTimes + 1) {
								stats[41] = 0;
								for (int j = 0; j < patrolPath.length; j++) {
									for (int k = 0; k < patrolPath[0].length; k++) {
										patrolPath[j][2] = 0;
										patrolPath[j][3] = 1;
									}
								}
								retreatTimes++;
								return false;
							}
							stats[43] = 1;
							setState((short) stats[44]);
						}

					}
				}

			}

		} else if (!tryReach()) {

			// The chase path runs only when tryReach returns false. stepCount and hitCount count
			// chase ticks, and moveState resets to 0 so that any branch that does not pick a plan
			// leaves the monster standing.
			stepCount++;
			hitCount++;
			moveState = 0;
			// Euclidean distance to the hero, compared against the leash stats[61] and the
			// short-range checks below.
			int detectDist = MathUtil.sqrt(Math.abs(((attrs[8] - Game.hero.attrs[8]) * (attrs[8] - Game.hero.attrs[8]))
					+ ((attrs[9] - Game.hero.attrs[9]) * (attrs[9] - Game.hero.attrs[9]))));
			// Past the leash the monster warps: state 25 later places it beside the hero.
			if (detectDist >= stats[61]) {
				if ((attrs[3] != 25) && (attrs[3] != 24)) {
					setState((short) 25);
					Audio.player.play(SoundIds.warp);
				}
			} else {

				int playerDistY = Math.abs(attrs[9] - Game.hero.attrs[9]);
				// The on-screen test widens the view by 10 px on each side. Off screen, the dash
				// plan runs, heading toward the hero by faster movement or walking, or else
				// waiting.
				if (!MathUtil.contains(attrs[8], attrs[9],
						new short[] { (short) (Game.viewBounds[0] - 10), Game.viewBounds[1], (short) (Game.viewBounds[2] + 10), Game.viewBounds[3] })) {
					meleeCooldown = -1;
					jumpCooldown = -1;
					leapCooldown = -1;
					spinCooldown = -1;
					chargeCooldown = -1;
					rangedCooldown = -1;
					if (dashCooldown < 0) {
						dashCooldown = 15;
					} else if (dashCooldown >= 0) {
						dashCooldown--;
					}
					short dir = directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
					if (MathUtil.chance(80, 100)) {
						if ((Game.map.isBlocked(attrs[8] + 16, attrs[9]))
								|| (Game.map.isBlocked(attrs[8] - 16, attrs[9]))) {
							moveState = 2;
						}
						switch (dir) {
						case 0:
							moveState = 11;
							break;
						case 1:
							moveState = 12;
							break;
						case 2:
							moveState = 9;
							break;
						case 3:
							moveState = 10;
							break;
						case 4:
							moveState = 13;
							break;
						case 5:
							moveState = 14;
							break;
						case 6:
							moveState = 15;
							break;
						case 7:
							moveState = 16;
							break;
						}
					} else if (MathUtil.chance(80, 100)) {
						switch (dir) {
						case 0:
							moveState = 3;
							break;
						case 1:
							moveState = 4;
							break;
						case 2:
							moveState = 1;
							break;
						case 3:
							moveState = 2;
							break;
						case 4:
							moveState = 5;
							break;
						case 5:
							moveState = 6;
							break;
						case 6:
							moveState = 7;
							break;
						case 7:
							moveState = 8;
							break;
						}
					} else if ((!MathUtil.chance(50)) || (!wasHit)) {
						moveState = 18;
					}
				} else if (((dashCooldown >= 0) && (meleeCooldown < 0) && (jumpCooldown < 0) && (leapCooldown < 0)
						&& (spinCooldown < 0) && (chargeCooldown < 0) && (rangedCooldown < 0))
						|| ((MathUtil.overlaps(
								new short[] { (short) (Game.hero.attrs[8] - 5),
										(short) (Game.hero.attrs[9] - 20),
										(short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9] },
								new short[] { (short) (attrs[8] - (stats[22] / 2)),
										(short) (attrs[9] - (stats[23] / 2)),
										(short) (attrs[8] + (stats[22] / 2)),
										(short) (attrs[9] + (stats[23] / 2)) }))
								&& (MathUtil.chance(stats[34])) && (meleeCooldown < 0)
								&& (jumpCooldown < 0) && (leapCooldown < 0) && (spinCooldown < 0)
								&& (chargeCooldown < 0) && (rangedCooldown < 0))) {
					// The dash branch is taken while dashCooldown runs, or on a dash-box hit with
					// no other counter running. Close in (within stats[26] and 4 px vertically) it
					// arms spin at 1 and may wait to attack; otherwise it runs toward the hero.
					if ((detectDist <= stats[26]) && (playerDistY <= 4)) {
						dashCooldown = -1;
						meleeCooldown = -1;
						jumpCooldown = -1;
						leapCooldown = -1;
						rangedCooldown = -1;
						chargeCooldown = -1;
						if (spinCooldown < 0) {
							spinCooldown = 1;
						} else if (spinCooldown >= 0) {
							spinCooldown--;
						}
						if ((!MathUtil.chance(50)) || (!wasHit)) {
							moveState = 18;
							waitTicks = MathUtil.randomInt(3);
						}
					} else {
						meleeCooldown = -1;
						jumpCooldown = -1;
						leapCooldown = -1;
						spinCooldown = -1;
						chargeCooldown = -1;
						rangedCooldown = -1;
						if (dashCooldown < 0) {
							dashCooldown = 15;
						} else if (dashCooldown >= 0) {
							dashCooldown--;
						}
						switch (directionTo(Game.hero.attrs[8], Game.hero.attrs[9])) {
						case 0:
							moveState = 3;
							break;
						case 1:
							moveState = 4;
							break;
						case 2:
							moveState = 1;
							break;
						case 3:
							moveState = 2;
							break;
						case 4:
							moveState = 5;
							break;
						case 5:
							moveState = 6;
							break;
						case 6:
							moveState = 7;
							break;
						case 7:
							moveState = 8;
							break;
						}
					}
				} else if (((meleeCooldown >= 0) && (dashCooldown < 0) && (jumpCooldown < 0) && (leapCooldown < 0)
						&& (spinCooldown < 0) && (chargeCooldown < 0) && (rangedCooldown < 0))
						|| ((MathUtil.overlaps(
								new short[] { (short) (Game.hero.attrs[8] - 5),
										(short) (Game.hero.attrs[9] - 20),
										(short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9] },
								new short[] { (short) (attrs[8] - (stats[24] / 2)),
										(short) (attrs[9] - (stats[25] / 2)),
										(short) (attrs[8] + (stats[24] / 2)),
										(short) (attrs[9] + (stats[25] / 2)) }))
								&& (MathUtil.chance(stats[37])) && (dashCooldown < 0)
								&& (jumpCooldown < 0) && (leapCooldown < 0) && (spinCooldown < 0)
								&& (chargeCooldown < 0) && (rangedCooldown < 0))) {
					// The melee branch is taken while meleeCooldown runs or on a melee-box roll.
					// It walks along flipDirection of the direction to the hero.
					dashCooldown = -1;
					jumpCooldown = -1;
					leapCooldown = -1;
					spinCooldown = -1;
					rangedCooldown = -1;
					chargeCooldown = -1;
					if (meleeCooldown < 0) {
						meleeCooldown = 15;
					} else if (meleeCooldown >= 0) {
						meleeCooldown--;
					}
					switch (flipDirection(directionTo(Game.hero.attrs[8], Game.hero.attrs[9]))) {
					case 0:
						moveState = 3;
						break;
					case 1:
						moveState = 4;
						break;
					case 2:
						moveState = 1;
						break;
					case 3:
						moveState = 2;
						break;
					case 4:
						moveState = 5;
						break;
					case 5:
						moveState = 6;
						break;
					case 6:
						moveState = 7;
						break;
					case 7:
						moveState = 8;
						break;
					}
				} else if (((spinCooldown >= 0) && (meleeCooldown < 0) && (jumpCooldown < 0) && (leapCooldown < 0)
						&& (dashCooldown < 0) && (chargeCooldown < 0) && (rangedCooldown < 0))
						|| ((MathUtil.overlaps(
								new short[] { (short) (Game.hero.attrs[8] - 5),
										(short) (Game.hero.attrs[9] - 20),
										(short) (Game.hero.attrs[8] + 5),
										Game.hero.attrs[9] },
								new short[] { (short) (attrs[8] - (stats[26] / 2)),
										(short) (attrs[9] - (stats[27] / 2)),
										(short) (attrs[8] + (stats[26] / 2)),
										(short) (attrs[9] + (stats[27] / 2)) }))
								&& (MathUtil.chance(stats[38])) && (meleeCooldown < 0)
								&& (jumpCooldown < 0) && (leapCooldown < 0) && (dashCooldown < 0)
								&& (chargeCooldown < 0) && (rangedCooldown < 0))) {
					// The spin branch is taken while spinCooldown runs or on a spin-box roll; it
					// flags the battle. Close in (within stats[24] and 4 px vertically) it hands
					// over to melee at 15; otherwise it arms spin at 5 and may wait to attack.
					Enemy.inBattle = true;
					if ((detectDist <= stats[24]) && (playerDistY <= 4)) {
						dashCooldown = -1;
						jumpCooldown = -1;
						leapCooldown = -1;
						spinCooldown = -1;
						rangedCooldown = -1;
						chargeCooldown = -1;
						if (meleeCooldown < 0) {
							meleeCooldown = 15;
						} else if (meleeCooldown >= 0) {
							meleeCooldown--;
						}
					} else {
						dashCooldown = -1;
						meleeCooldown = -1;
						jumpCooldown = -1;
						leapCooldown = -1;
						rangedCooldown = -1;
						chargeCooldown = -1;
						if (spinCooldown < 0) {
							spinCooldown = 5;
						} else if (spinCooldown >= 0) {
							spinCooldown--;
						}
						if ((!MathUtil.chance(50)) || (!wasHit)) {
							moveState = 18;
							waitTicks = MathUtil.randomInt(3);
						}
					}
				} else if (((leapCooldown >= 0) && (meleeCooldown < 0) && (jumpCooldown < 0) && (spinCooldown < 0)
						&& (dashCooldown < 0) && (chargeCooldown < 0) && (rangedCooldown < 0))
						|| ((MathUtil.overlaps(
								new short[] { (short) (Game.hero.attrs[8] - 5),
										(short) (Game.hero.attrs[9] - 20),
										(short) (Game.hero.attrs[8] + 5),
										Game.hero.attrs[9] },
								new short[] { (short) (attrs[8] - (stats[28] / 2)),
										(short) (attrs[9] - (stats[29] / 2)),
										(short) (attrs[8] + (stats[28] / 2)),
										(short) (attrs[9] + (stats[29] / 2)) }))
								&& (MathUtil.chance(stats[35])) && (meleeCooldown < 0)
								&& (jumpCooldown < 0) && (spinCooldown < 0) && (dashCooldown < 0)
								&& (chargeCooldown < 0) && (rangedCooldown < 0))) {
					// The leap branch fixes defaultDir toward the hero only when first armed, then
					// keeps plan 17 for the next five ticks.
					dashCooldown = -1;
					meleeCooldown = -1;
					jumpCooldown = -1;
					spinCooldown = -1;
					rangedCooldown = -1;
					chargeCooldown = -1;
					if (leapCooldown < 0) {
						defaultDir = directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
						leapCooldown = 5;
					} else if (leapCooldown >= 0) {
						leapCooldown--;
					}
					moveState = 17;
				} else if (((jumpCooldown >= 0) && (meleeCooldown < 0) && (leapCooldown < 0) && (spinCooldown < 0)
						&& (dashCooldown < 0) && (chargeCooldown < 0) && (rangedCooldown < 0))
						|| ((MathUtil.overlaps(
								new short[] { (short) (Game.hero.attrs[8] - 5),
										(short) (Game.hero.attrs[9] - 20),
										(short) (Game.hero.attrs[8] + 5),
										Game.hero.attrs[9] },
								new short[] { (short) (attrs[8] - (stats[30] / 2)),
										(short) (attrs[9] - (stats[31] / 2)),
										(short) (attrs[8] + (stats[30] / 2)),
										(short) (attrs[9] + (stats[31] / 2)) }))
								&& (MathUtil.chance(stats[36])) && (meleeCooldown < 0)
								&& (leapCooldown < 0) && (spinCooldown < 0)
								&& (dashCooldown < 0) && (chargeCooldown < 0)
								&& (rangedCooldown < 0))) {
					// The jump branch hands over to a short spin when the hero is within 48 px and
					// 4 px vertically; otherwise it runs on the latched lastDirection.
					if ((detectDist <= 48) && (playerDistY <= 4)) {
						dashCooldown = -1;
						meleeCooldown = -1;
						jumpCooldown = -1;
						leapCooldown = -1;
						rangedCooldown = -1;
						chargeCooldown = -1;
						if (spinCooldown < 0) {
							spinCooldown = 1;
						} else if (spinCooldown >= 0) {
							spinCooldown--;
						}
						if ((!MathUtil.chance(50)) || (!wasHit)) {
							moveState = 18;
							waitTicks = MathUtil.randomInt(3);
						}
					} else {
						dashCooldown = -1;
						meleeCooldown = -1;
						spinCooldown = -1;
						leapCooldown = -1;
						rangedCooldown = -1;
						chargeCooldown = -1;
						if (jumpCooldown < 0) {
							jumpCooldown = 15;
						} else if (jumpCooldown >= 0) {
							jumpCooldown--;
						}
						if (jumpCooldown > 10) {
							lastDirection = directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
						}
						switch (lastDirection) {
						case 0:
							moveState = 11;
							break;
						case 1:
							moveState = 12;
							break;
						case 2:
							moveState = 9;
							break;
						case 3:
							moveState = 10;
							break;
						case 4:
							moveState = 13;
							break;
						case 5:
							moveState = 14;
							break;
						case 6:
							moveState = 15;
							break;
						case 7:
							moveState = 16;
							break;
						}
					}
				} else if (((chargeCooldown >= 0) && (meleeCooldown < 0) && (jumpCooldown < 0) && (spinCooldown < 0)
						&& (dashCooldown < 0) && (leapCooldown < 0) && (rangedCooldown < 0))
						|| ((MathUtil.overlaps(
								new short[] { (short) (Game.hero.attrs[8] - 5),
										(short) (Game.hero.attrs[9] - 20),
										(short) (Game.hero.attrs[8] + 5),
										Game.hero.attrs[9] },
								new short[] { (short) (attrs[8] - (stats[32] / 2)),
										(short) (attrs[9] - (stats[33] / 2)),
										(short) (attrs[8] + (stats[32] / 2)),
										(short) (attrs[9] + (stats[33] / 2)) }))
								&& (MathUtil.chance(stats[39])) && (meleeCooldown < 0)
								&& (jumpCooldown < 0) && (spinCooldown < 0) && (dashCooldown < 0)
								&& (leapCooldown < 0) && (rangedCooldown < 0))) {
					// The charge branch aims at the hero each tick and sets plan 19.
					dashCooldown = -1;
					meleeCooldown = -1;
					jumpCooldown = -1;
					spinCooldown = -1;
					rangedCooldown = -1;
					leapCooldown = -1;
					if (chargeCooldown < 0) {
						chargeCooldown = 5;
					} else if (chargeCooldown >= 0) {
						chargeCooldown--;
					}
					defaultDir = directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
					moveState = 19;
				} else if ((detectDist <= 48) && (playerDistY <= 4)) {
					dashCooldown = -1;
					jumpCooldown = -1;
					leapCooldown = -1;
					spinCooldown = -1;
					rangedCooldown = -1;
					chargeCooldown = -1;
					if (meleeCooldown < 0) {
						meleeCooldown = 15;
					} else if (meleeCooldown >= 0) {
						meleeCooldown--;
					}
				} else {
					// Otherwise the ranged counter is armed at 2 and the monster stands.
					dashCooldown = -1;
					meleeCooldown = -1;
					jumpCooldown = -1;
					spinCooldown = -1;
					chargeCooldown = -1;
					leapCooldown = -1;
					if (rangedCooldown < 0) {
						rangedCooldown = 2;
					} else if (rangedCooldown >= 0) {
						rangedCooldown--;
					}
					moveState = 0;
				}
			}

			// Outside the hit states 12–18 and state 21, the monster faces the hero and turns
			// moveState into defaultDir (1/9 → 2, 2/10 → 3, 3/11 → 0, 4/12 → 1, 5/13 → 4, 6/14 →
			// 5, 7/15 → 6, 8/16 → 7). Plans 0, 17, 18 and 19 keep the previous defaultDir.
			if ((attrs[3] != 21) && (attrs[3] != 12) && (attrs[3] != 13) && (attrs[3] != 14) && (attrs[3] != 15)
					&& (attrs[3] != 16) && (attrs[3] != 17) && (attrs[3] != 18)) {
				moving = false;
				nextDir = facingOf(
						directionTo(Game.hero.attrs[8], Game.hero.attrs[9]));
				switch (moveState) {
				case 1:
				case 9:
					defaultDir = 2;
					break;
				case 2:
				case 10:
					defaultDir = 3;
					break;
				case 3:
				case 11:
					defaultDir = 0;
					break;
				case 4:
				case 12:
					defaultDir = 1;
					break;
				case 5:
				case 13:
					defaultDir = 4;
					break;
				case 6:
				case 14:
					defaultDir = 5;
					break;
				case 7:
				case 15:
					defaultDir = 6;
					break;
				case 8:
				case 16:
					defaultDir = 7;
					break;
				}
				if ((defaultDir == 2) && (attrs[15] == 3)) {
					moving = true;
				} else if ((defaultDir == 3) && (attrs[15] == 2)) {
					moving = true;
				} else if ((defaultDir == 0) && (attrs[15] == 1)) {
					moving = true;
				} else if ((defaultDir == 1) && (attrs[15] == 0)) {
					moving = true;
				} else if ((defaultDir == 4) && (attrs[15] == 7)) {
					moving = true;
				} else if ((defaultDir == 7) && (attrs[15] == 4)) {
					moving = true;
				} else if ((defaultDir == 5) && (attrs[15] == 6)) {
					moving = true;
				} else if ((defaultDir == 6) && (attrs[15] == 5)) {
					moving = true;
				}
			}
			if (isAnimDone()) {
				applyFramePush();
				// At a frame boundary, frame flags 7 and 6 spawn a unit group whose id is the
				// frame's event value plus 32 or plus 48.
				int flags = getFrameFlags();
				if (flags == 7) {
					SpawnedUnit.spawnGroup(
							(short) (Game.animations[attrs[6]].getEventValue(attrs[7], animStep[0]) + 32), this);
				}
				if (flags == 6) {
					SpawnedUnit.spawnGroup(
							(short) (Game.animations[attrs[6]].getEventValue(attrs[7], animStep[0]) + 48), this);
				}
			}
			switch (attrs[3]) {
			// Standing: after more than 40 ticks with plan 0 the monster wanders into state 1 or
			// 2. Walk plans turn first and then enter state 1, fast plans enter state 2, and plan
			// 18 starts attack state 3–5.
			case 0:
				if (!stunned) {
					switch (moveState) {
					case 0:
						if (stepCount > 40) {
							if (MathUtil.chance(70, 100)) {
								setState((short) 1);
							} else {
								setState((short) 2);
							}
						}
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						if (attrs[15] != defaultDir) {
							syncFrameFlags();
							syncDirection();
						} else {
							setState((short) 1);
						}
						break;
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						setState((short) 2);
						break;
					case 18:
						setState((short) (waitTicks + 3));
					default:
						break;
					}
				}
				break;
			case 1:
				onIdle();
				break;
			case 2:
				// A reversal sends the monster back to standing; otherwise it moves at stats[13]
				// along attrs[15] and can hit at frame ends.
				if (moving) {
					setState((short) 0);
				} else {
					switch (moveState) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8: {
						if (attrs[15] != defaultDir) {
							syncFrameFlags();
							syncDirection();
						}
						moveInDirection(attrs[15], stats[13], stats[13]);
						break;
					}
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16: {
						if (attrs[15] != defaultDir) {
							syncFrameFlags();
							syncDirection();
						}
						moveInDirection(attrs[15], stats[13], stats[13]);
						break;
					}

					case 18:
						setState((short) 7);
						break;
					case 0:
						setState((short) 0);
						break;
					}
					if (isAnimDone()) {
						attackNearby();
					}
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6: {
				// Attack states 3–6 set direction from the facing attrs[16], keep moving and
				// striking, and when the animation ends leave to state 1, 2 or 0 according to the
				// plan.
				defaultDir = isOne(attrs[16]);
				syncDirection();
				moveInDirection(attrs[15], stats[13], stats[13]);
				if (isAnimDone()) {
					attackNearby();
				}
				switch (moveState) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8: {
					if (isReady()) {
						setState((short) 1);
					}
					if (attrs[15] != defaultDir) {
						syncFrameFlags();
						syncDirection();
					}
					moveInDirection(attrs[15], stats[13], stats[13]);
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16: {
					if (isReady()) {
						setState((short) 2);
					}
					if (attrs[15] != defaultDir) {
						syncFrameFlags();
						syncDirection();
					}
					break;
				}
				case 18:
				case 0:
					if (isReady()) {
						setState((short) 0);
					}
				}
			}
				break;
			case 7:
			case 8:
			case 9: {
				// States 7–9 return to standing when their animation ends and move using the frame
				// speed with a vertical speed of stats[13].
				if (isReady()) {
					setState((short) 0);
				}
				moveInDirection(attrs[15], getAnimSpeed(), stats[13]);
				if (isAnimDone()) {
					attackNearby();
				}
			}
				break;
			case 10:
				processEvent();
				// State 10 faces the hero through facingOf and processes frame events. At
				// animation end it rolls stats[40] and, when stats[38] is non-zero, may continue
				// into attack state 3 or 4; a failed stats[40] roll returns it to standing.
				defaultDir = facingOf(directionTo(Game.hero.attrs[8],
						Game.hero.attrs[9])) == 0 ? (short) 1 : (short) 0;
				syncDirection();
				if (isReady()) {
					if (MathUtil.chance(stats[40])) {
						if ((MathUtil.chance(30, 100)) && (stats[38] != 0)) {
							setState((short) 3);
						} else if ((MathUtil.chance(30, 100)) && (stats[38] != 0)) {
							setState((short) 4);
						} else if ((MathUtil.chance(30, 100))) {
							// the roll is made but nothing follows from it
						}
					} else {
						setState((short) 0);
					}
				}
				moveInDirection(attrs[15], stats[13], stats[13]);
				if (isAnimDone()) {
					attackNearby();
				}

				break;
			case 12:
			case 13:
			case 14: {
				// These hit reactions land at animation end onto groundY, going to state 21 from
				// 14 and to 0 from the others, but only once the fall is over.
				pauseTicks = 30;
				alerted = true;
				syncDirection();
				syncFrameFlags();
				if (isReady()) {
					attrs[9] = groundY;
					if (!falling) {
						if (attrs[3] == 14) {
							setState((short) 21);
						} else if ((attrs[3] == 15) || (attrs[3] == 16) || (attrs[3] == 17) || (attrs[3] == 18)) {
							setState((short) 22);
						} else {
							setState((short) 0);
						}
					}
				}
				moveInDirection(attrs[15], getAnimSpeed(), stats[13]);
				if (isAnimDone()) {
					// A frame with damage sets stats[13] from it, negated when the frame flags are
					// 2.
					if (getFrameDamage() != 0) {
						if (getFrameFlags() == 2) {
							stats[13] = (short) (-getFrameDamage());
						} else {
							stats[13] = (short) (getFrameDamage());
						}
					}
				}
			}
				break;
			case 15:
				// Same landing logic as updateCharge, except that it ends in state 21.
				if (isReady()) {
					startAnim();
				}
				if (attrs[9] >= groundY) {
					clearFlags(0x1000);
					Game.hero.pendingTarget = -1;
					finished = true;
					setState((short) 21);
				}
				if (!hasFlag(0x1000)) {
					moveInDirection(14, getAnimSpeed(), getFrameDelay());
				}
				break;
			case 16:
			case 17:
			case 18:
				updateCharge();
				break;
			case 19:
				attackNearby();
				if (isReady()) {
					setState((short) 0);
				}

				break;
			case 20:
				onDie();
				break;
			case 21:
			case 22:
				// States 21 and 22 keep the shared alert raised and move to state 19 once the
				// animation ends on the ground.
				pauseTicks = 30;
				alerted = true;
				if ((isReady()) && (!falling)) {
					setState((short) 19);
				}
				break;
			case 23:
				if (isReady()) {
					setState((short) 0);
				}
				break;
			case 24:
				attackNearby();
				if (isReady()) {
					setState((short) 0);
				}
				break;
			case 25:

				if (isReady()) {
					// At the end of the warp-out, the monster is placed 15 px right of and 2 px
					// above the hero, copies the hero's facing, and moves into strike state 24.
					setPosition((short) (Game.hero.attrs[8] + 15), (short) (Game.hero.attrs[9] - 2));
					alignTo(Game.hero);

					nextDir = Game.hero.attrs[16];
					defaultDir = isOne(nextDir);
					if (attrs[15] != defaultDir) {
						syncFrameFlags();
						syncDirection();
					}
					setState((short) 24);
				}
				break;
			case 26:
				retreatCount++;
				if (isReady()) {
					setState((short) 25);
				}
				break;
			case 100:
				onMove();
			}

			if ((isAnimDone()) && (!attacking)) {
				// The animation layer advances only on frame boundaries where no hit landed this
				// tick.
				animStep[1] += getFrameLayer();
			}
		}
		return false;
	}

	/**
	 * 死亡处理：首次调用时结算奖励并重播死亡动画，动画结束后生成掉落物并标记关卡完成。
	 */
	@Override
	public final void onDie() {
		if (!initialized) {
			stunned = false;
			int bonusHeal = curveStats[11];
			int bossLvl = Game.hero.stats[12];
			if (bossLvl + 6 < stats[51]) {
				bonusHeal += bonusHeal;
			}

			Game.hero.addPoints(bonusHeal);
			Game.currentMode = 2;
			Game.hero.kills++;
			idleSprite.restart(Game.spriteSet);
			stepCount = 2;
			initialized = true;
		} else if (isReady()) {
			if (idleSprite.isFinished()) {
				Enemy.enemyKilled = true;
				Game.hudValue = 0;
				Game.hudName = "";
				// Advanced once per successful drop, so a second pickup lands 20 px right of the
				// first; if the first drop did not spawn, the second takes the monster's own x.
				int slotIndex = -1;
				itemDrop:
				if ((MathUtil.chance(stats[46])) && (stats[46] != 0) && (stats[45] >= 0)) {
					Actor prototype = Game.findActor(Creature.pickupSlot);
					if ((prototype instanceof Creature)) {
						Creature dropped = (Creature) Game.spawn(prototype, false);
						// Leaving here skips only this drop; the rest of the block still runs.
						if (dropped == null) {
							// Breaking out of the labelled block skips only this drop; the reward
							// and crate drops below still run.
							break itemDrop;
						}
						dropped.setPosition(attrs[8], (short) (groundY + 3));
						if (stats[45] > DataTables.itemTable.length) {
							dropped.onDie();
							break itemDrop;
						}
						try {
							short dropIdx = pickRandomLoot();
							// A pickup's frame is its item table entry plus 81; any exception here
							// is caught and printed, and the pickup is still added.
							dropped.attrs[7] = (short) (DataTables.itemTable[dropIdx][0] + 81);
						} catch (Exception localException) {
							System.out.println("出错");
						}

						// stats[20] marks the kind of pickup (0 for the item drop, 1 for the
						// reward drop), and stats[21] holds its id.
						dropped.stats[20] = 0;
						dropped.stats[21] = stats[45];
						Monster3.groundLoot.addElement(dropped);
						slotIndex++;
					} else {
						System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
					}
				}

				if ((MathUtil.chance(stats[48])) && (stats[48] != 0)) {
					if ((stats[47] >= 0) && (stats[47] >= 0)) {
						Actor prototype = Game.findActor(Creature.pickupSlot);
						if ((prototype instanceof Creature)) {
							slotIndex++;
							Creature dropped = (Creature) Game.spawn(prototype, false);
							if (dropped != null) {
								dropped.setPosition((short) (attrs[8] + slotIndex * 20), (short) (groundY + 3));
								short rewardId = pickRandomReward();
								dropped.attrs[7] = (short) (DataTables.itemTable[rewardId][0] + 81);
								dropped.stats[20] = 1;
								dropped.stats[22] = 0;
								dropped.stats[21] = rewardId;
								Monster3.groundLoot.addElement(dropped);
							}
						} else {
							System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
						}
					}
				}
				// stats[52] crates spawn together on one roll of stats[54], each tagged stats[20]
				// = 0; the second crate group below tags them 1.
				if ((stats[52] != 0) && (MathUtil.chance(stats[54])) && (stats[54] != 0)) {
					for (int ci = 0; ci < stats[52]; ci++) {
						Actor prototype = Game.findActor(Creature.moverSlot);
						if ((prototype instanceof SpriteMover)) {
							SpriteMover crate = (SpriteMover) Game.spawn(prototype, false);
							if (crate != null) {
								crate.setPosition(attrs[8], (short) (groundY + 3));
								crate.stats[20] = 0;
								Monster3.groundLoot.addElement(crate);
							}
						} else {
							System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
						}
					}
				}
				// stats[57], from attrs[57] at reset, is a crate count here.
				if ((stats[57] != 0) && (MathUtil.chance(stats[58])) && (stats[58] != 0)) {
					for (int ci = 0; ci < stats[57]; ci++) {
						Actor prototype = Game.findActor(Creature.moverSlot);
						if ((prototype instanceof SpriteMover)) {
							SpriteMover crate = (SpriteMover) Game.spawn(prototype, false);
							if (crate != null) {
								crate.setPosition(attrs[8], (short) (groundY + 3));
								crate.stats[20] = 1;
								Monster3.groundLoot.addElement(crate);
							}
						} else {
							System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
						}
					}
				}
				Enemy.inBattle = false;
				Game.stagesCleared += 1;
				SmsGateway.refresh();
				Game.stageFinished = true;
				Game.stageRewarded = true;
				timer = 0;
				// Flag 0x2000 with 16 and 8 cleared makes isHittable return false and hides the
				// stun marker.
				setFlags(0x2000);
				clearFlags(16);
				clearFlags(8);
			}
		}
		// Runs on every call, so the body keeps moving with the frame's speed through the whole
		// death sequence.
		moveInDirection(attrs[15], getAnimSpeed(), stats[13]);
	}

	@Override
	public final void onIdle() {
		if (moving) {
			setState((short) 0);
		} else {
			switch (moveState) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: {
				if (attrs[15] != defaultDir) {
					syncFrameFlags();
					syncDirection();
				}
				moveInDirection(attrs[15], stats[13], stats[13]);
				break;
			}
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16: {
				setState((short) 2);
				break;
			}
			case 18:
				setState((short) (waitTicks + 3));
				break;
			case 0:
				setState((short) 0);
			}
		}
	}

	@Override
	public final void onMove() {

		// Direction 1 when left of targetX, 0 when right. Only once x matches does y decide: 3
		// below the target, 2 above, and 1 again when both match.
		int direction = 1;
		if (attrs[8] >= targetX) {
			if (attrs[8] > targetX) {
				direction = 0;
			} else if (attrs[9] < targetY) {
				direction = 3;
			} else if (attrs[9] > targetY) {
				direction = 2;
			}
		}

		if (direction != attrs[15]) {
			setDirection((short) direction);
			nextDir = facingOf((short) direction);
			syncFrameFlags();
		}

		// Each blocked step counts toward stuckCount.
		if (!moveInDirection(attrs[15], 0, 0)) {
			stuckCount++;
		}

		// If curX or curY has passed the target along the current direction, the coordinate snaps
		// to the target.
		switch (attrs[15]) {
		case 0:
			if (curX < targetX) {
				attrs[8] = targetX;
			}

			break;
		case 1:
			if (curX > targetX) {
				attrs[8] = targetX;
			}

			break;
		case 2:
			if (curY < targetY) {
				attrs[9] = targetY;
			}

			break;
		case 3:
			if (curY > targetY) {
				attrs[9] = targetY;
			}

			break;
		}

		// Four failed moves or an exact arrival end the move. The monster returns to idle facing
		// returnDir.
		if ((stuckCount >= 4) || ((attrs[8] == targetX) && (attrs[9] == targetY))) {
			setState((short) 0);
			setDirection(returnDir);
			nextDir = facingOf(returnDir);
			syncFrameFlags();
			// Flag 0x800 marks a move that was counted in activeCount, so finishing it clears the
			// flag and releases the count once.
			if (hasFlag(0x800)) {
				clearFlags(0x800);
				activeCount--;
			}
		}
	}
}
