/*
 * Runs one enemy unit: it takes and deals damage, walks patrol routes, makes AI choices against
 * the hero, dies and drops loot, and draws itself with its status effects. onReset must run first,
 * because it rebuilds the stats array from attrs and a per-level curve and creates bodyEffect,
 * which paint and onDie use. Each tick dispatchState runs one of two modes: it follows patrolPath
 * while stats[43] is 0, and otherwise picks an aiAction from the hero's position and seven
 * cooldown counters, then acts through a switch on the state in attrs[3]. Hits reach hp through
 * takeHit or takeHalfHit and then addHealth, which moves the unit to state 16, where onDie runs.
 * State is shared with the rest of the game through the Game, Enemy and hero statics.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import yc.audio.SoundIds;
import yc.audio.Audio;

public final class Unit extends Actor {
	/**
	 * Row i holds the single value i for i from 0 to 24 (new short[1] gives 0), so update sets the
	 * frame index equal to the state number for states below 25.
	 */
	public static final short[][] frameTable = new short[][] { new short[1], {
			1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 },
			{ 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 },
			{ 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 } };
	/**
	 * Nine names, read by paint at index attrs[6] - 15, so only templates 15 to 23 get a name.
	 */
	public static String[] unitNames = { "恶狼", "士兵", "法师", "天使", "术士", "僵尸",
			"强盗", "天使长", "暗天使长" };
	public static boolean globalFlag = false;

	/**
	 * Set by attackNearbyHero when its swing reached the hero. At the end of an AI tick it stops
	 * the animStep[1] advance for that tick and is then cleared.
	 */
	boolean attackedThisTick;

	/**
	 * The y the unit lands on. While the unit is not falling, dispatchState keeps it equal to the
	 * current y, so a fall lands back on the row where the unit was hit.
	 */
	public short groundY;
	/**
	 * While true, dispatchState adds fallSpeed to y each tick and gravity to fallSpeed, until y
	 * reaches groundY.
	 */
	public boolean falling;
	public short fallSpeed;
	public short gravity;
	/**
	 * hurt, stunned and stuck are damage-over-time states. All three share timer and damage, so if
	 * two are active at once each counts the same timer down.
	 */
	private boolean hurt;
	private boolean stunned;
	private boolean effectDone;
	/**
	 * 1 to 8 walk and 9 to 16 run, in the direction that the table near the end of dispatchState
	 * maps into defaultDir. 18 enters state idleTimer + 3, and 0 means no action.
	 */
	private int aiAction;
	/**
	 * True when the chosen defaultDir is the reverse of the current direction attrs[15]. States 1
	 * and 2 then drop back to state 0 instead of moving.
	 */
	private boolean turnedAround;
	/**
	 * Added to 3 to choose one of states 3 and up for action 18. setState resets it to 0 when the
	 * unit leaves state 0, which happens after that state has already been picked.
	 */
	private int idleTimer;
	/**
	 * One row per route leg, copied in onReset: [0] is the Paths.offsets table, [1] the repeat
	 * count, [2] the repeats done, [3] the current x,y pair index, and [4] the frame index used on
	 * that leg.
	 */
	private short[][] patrolPath;
	private boolean initialized;
	public boolean stuck;
	/**
	 * The three effects below use the same sprite id but are separate instances, drawn while hurt,
	 * stunned and stuck respectively, so each keeps its own frame position.
	 */
	private Animation hitEffect = new Animation(Game.spriteSet,
			(short) 66, 0);
	private Animation weakEffect = new Animation(Game.spriteSet,
			(short) 66, 0);
	private Animation burnEffect = new Animation(Game.spriteSet,
			(short) 66, 0);
	/**
	 * Seven counters where -1 means idle. Each AI branch sets every other counter to -1 and starts
	 * or counts down its own, so after any AI tick at most one is non-negative. A counter started
	 * at 15 keeps its branch selected for 17 ticks: the tick that sets it, then 16 decrements from
	 * 15 to -1.
	 */
	public int cooldownA = -1;
	public int cooldownB = -1;
	public int cooldownC = -1;
	public int cooldownD = -1;
	public int cooldownE = -1;
	public int cooldownF = -1;
	public int cooldownG = -1;
	/**
	 * Every "chance(50) && seesHero" test in the AI fails while this is false, so in those spots
	 * the unit always picks action 18.
	 */
	private boolean seesHero = false;
	/**
	 * Set in onReset when flag 1024 is present. A frozen unit only restores savedFrame when its
	 * animation is ready, and skips physics, patrol and AI.
	 */
	public boolean frozen = false;
	private short savedFrame = 0;
	/**
	 * Twelve values from the level curve in onReset. The code uses [0] as attack power, [2] as
	 * defence, [4] as hp, [7] as base hit chance and [11] as the experience awarded on death.
	 */
	public final short[] baseStats = new short[12];
	/**
	 * Shared countdown and per-tick damage for the hurt, stunned and stuck states in
	 * dispatchState.
	 */
	int timer;
	int damage;
	/**
	 * Created in onReset. paint draws it once stats[4] is zero or less, onDie restarts it, and the
	 * second phase of onDie waits for it to finish.
	 */
	Animation bodyEffect;
	Animation overlayEffect;
	/**
	 * Counts AI ticks since the last hit. takeHit and takeHalfHit read it before resetting it to
	 * 0.
	 */
	public int idleCount;
	public int hp;
	public int maxHp;
	final int lifeLimit = 50;
	/**
	 * Number of extra patrol loops done so far, compared with the limit in stats[42].
	 */
	int loopCount;
	/**
	 * Doubles the loss in takeHalfHit, the way criticalHit does in takeHit.
	 */
	boolean doubleDamage;

	private boolean flagged = false;

	/**
	 * Chosen once, at random, from six one-character labels the first time the HUD shows this
	 * unit. It is appended to the names of templates 15 to 19.
	 */
	public String stemLabel = null;

	public short[] stats3 = new short[2];
	/**
	 * HUD countdown. While it is positive, paint publishes this unit's hp and name and decrements
	 * it. At 0 paint clears the HUD once, and below 0 paint leaves the HUD alone. States 12 to 14,
	 * 17 and 21 to 23 reset it to 30.
	 */
	public int flashFrames = 0;
	public boolean showName = false;
	// direction of the current charge, chosen at its start
	int chargeDir;

	// direction (0..7) from this unit towards the given point
	private short directionTo(int x, int y) {
		// The angle is split into 32-unit bands that each map to one direction. For example 0x80
		// (128) falls in (112, 144] and gives 0. Anything at or below 16 or above 0xf0 gives 1.
		int angle = MathUtil.angle(x - attrs[8], y - attrs[9]);
		short dir = 0;
		if (16 < angle && angle <= 0x30) {
			dir = 7;
		} else if (0x30 < angle && angle <= 0x50) {
			dir = 3;
		} else if (0x50 < angle && angle <= 0x70) {
			dir = 6;
		} else if (0x70 < angle && angle <= 0x90) {
			dir = 0;
		} else if (0x90 < angle && angle <= 0xb0) {
			dir = 4;
		} else if (0xb0 < angle && angle <= 0xd0) {
			dir = 2;
		} else if (0xd0 < angle && angle <= 0xf0) {
			dir = 5;
		} else {
			dir = 1;
		}
		return dir;
	}

	/**
	 * Reloads fall speed and gravity from the current frame's delay and events on every call. A
	 * new fall, with attrs[4] set to 100 and the landing row fixed at the current y, starts only
	 * if the unit is not already falling.
	 */
	private void resetPhysics() {
		fallSpeed = (short) getFrameDelay();
		gravity = (short) getFrameEvents();
		if (!falling) {
			falling = true;
			attrs[4] = 100;
			groundY = attrs[9];
		}
	}

	private void attackNearbyHero() {
		// Acts only on a tick where the animation step is done and the frame event fires.
		// Otherwise neither the hero nor other actors are touched.
		if (isAnimDone() && processEvent()) {
			attackedThisTick = false;
			if ((Game.hero != null) && Game.hero.isHittable()
					&& isNear(Game.hero)
					&& (MathUtil.overlaps(this.getHitBoxFront(),
							Game.hero.getHitBox()))) {
				// The hero must be hittable, near, overlapped by this unit's front hit box, and in
				// reach before any hit roll is made.
				if (Game.hero.isInReach(this)) {
					// Hit chance is this unit's baseStats[7] minus the hero's stats[47]; for
					// example 60 - 20 rolls chance(40). A negative difference or a failed roll
					// shows a miss text and returns, which also skips the push on other actors
					// below.
					int hitChance = baseStats[7] - Game.hero.stats[47];
					if (hitChance < 0 || !MathUtil.chance(hitChance)) {
						Game.floatTexts.addElement(new FloatText(15, -1,
								Game.hero.attrs[8], Game.hero.attrs[9]));
						return;
					}
					Game.hero.defaultDir = compareGreater(
							Game.hero.attrs[8], attrs[8]);
					Game.hero.nextDir = (short) ((attrs[16] == 0) ? 1
							: 0);
					Effect overlay = Effect.overlays[8];
					// Holds 2 unless effect type 2 or 3 sets it. Only the value 6, from type 2,
					// restarts the hero's animation after the hit.
					int shouldReset = 2;
					// stats[57] is the chance of a special effect, and stats[49] picks its kind.
					// For each kind, a new effect is placed only when no slot-8 overlay is
					// running.
					if (stats[57] != 0 && MathUtil.chance(stats[57])) {
						int effectX = Game.hero.attrs[8] - Game.cameraX;
						int effectY = Game.hero.attrs[9] - Game.cameraY;
						switch (stats[49]) {
						case 0:
							if (overlay == null || overlay.isFinished()) {
								Effect.setSlotEffect((byte) 8, Game.spriteSet,
										(short) 43, effectX, effectY,
										Game.hero, (byte) 15);
							}
							break;
						case 1:
							if (overlay == null || overlay.isFinished()) {
								Effect.setSlotEffect((byte) 8, Game.spriteSet,
										(short) 44, effectX, effectY,
										Game.hero, (byte) 15);
							}
							break;
						case 2:
							effectY += 5;
							shouldReset = 6;
							if (overlay == null || overlay.isFinished()) {
								Effect.setOverlay(Game.spriteSet, (short) 45,
										effectX,
										effectY,
										(byte) 4,
										(byte) 6);
							}
							break;
						case 3:
							effectY -= 70;
							shouldReset = 5;
							if (overlay == null || overlay.isFinished()) {
								Effect.setOverlay(Game.spriteSet, (short) 48,
										effectX, effectY,
										(byte) 10,
										(byte) 5);
							}
							break;
						default:
							break;
						}
					}

					// With no overlay running and a current frame length of 2 or less, the hero is
					// put in state length + 14; a length of 1 gives state 15.
					if ((overlay == null || overlay.isFinished())
							&& (getFrameLength() <= 2)) {
						Game.hero.setState(
								(short) (getFrameLength() + 14));
					}

					Game.hero.takeHit(this, stats[0]);
					if (shouldReset == 6) {
						Game.hero.startAnim();
					}
				}
				// The current animation command decides the shake, so only frames whose command is
				// above 1 shake the screen.
				if (Game.animations[attrs[6]].getCommand(attrs[7],
						animStep[0]) > 1) {
					Game.shake(1, 400);
				}
				attackedThisTick = true;
			}
			for (int i = 0; i < Game.activeCount; i++) {
				Actor inst = Game.actors[Game.actorIndex[i]];

				if (inst != null) {
					if (isNear(inst) && inst.isHittable()) {

						if (MathUtil.overlaps(
								this.getHitBoxFront(), inst.getHitBox())) {
							// Other units caught in the swing are pushed with power 0. By
							// takeHit's rule each loses 1 hp unless its defence is negative.
							inst.takeHit(this, 0);
						}
					}
				}
			}
		}
	}

	public Unit() {
		// -1 means no charge direction has been chosen yet. The charge switch matches no case for
		// it and leaves aiAction at 0.
		chargeDir = -1;
	}

	@Override
	public final void update() {
		if (attrs[3] == 100) {
			super.setFrameIndex((short) 1);
		} else {
			if (attrs[3] < frameTable.length) {
				super.setFrameIndex(frameTable[attrs[3]][0]);
			}
		}
	}

	@Override
	public final void addHealth(int amount) {
		hp += amount;
		if (hp < 0) {
			hp = 0;
		} else {
			if (hp > maxHp) {
				hp = maxHp;
			}
		}
		if (amount < 0) {
			GameScreen.damageDealt += -amount;
		}

		nextDir = facingOf(directionTo(Game.hero.attrs[8],
				Game.hero.attrs[9]));

		// The text shows the amount as passed, so a hit shows a negative number and a heal a
		// positive one.
		FloatText.show(String.valueOf(amount),
				6,
				attrs[8] - Game.cameraX,
				attrs[9] - (0x48) - Game.cameraY,
				nextDir, this);
		// At 0 hp the unit enters death state 16, starts a fall and sets flag 16384. takeHit and
		// takeHalfHit treat that flag as already dead.
		if (hp <= 0) {
			setState((short) 16);
			resetPhysics();
			setFlags(16384);
		}
	}

	@Override
	public final void paint(Graphics g, int x, int y) {
		AnimationPack pack = super.getAnimation();
		if (pack == null) {
			return;
		}
		pack.draw(g, attrs[7], animStep[0],
				x, y, (attrs[16] == 0) ? true : false);
		if (flashFrames >= 0) {
			if (flashFrames == 0) {
				Game.hudValue = 0;
				Game.hudName = "";
			} else {
				Game.hudValue = hp;
				Game.hudMax = maxHp;
				int unitIndex;
				unitIndex = attrs[6];
				if (stemLabel == null) {
					int roll = MathUtil.randomInt(0, 5);
					switch (roll) {
					case 0:
						stemLabel = "甲";
						break;
					case 1:
						stemLabel = "乙";
						break;
					case 2:
						stemLabel = "丙";
						break;
					case 3:
						stemLabel = "丁";
						break;
					case 4:
						stemLabel = "戊";
						break;
					case 5:
						stemLabel = "戌";
						break;
					}
				}
				String name;
				// Templates 15 to 19 show their name plus stemLabel, 20 to 23 their plain name,
				// and every other template an empty name. For example attrs[6] = 17 shows
				// unitNames[2] followed by the label.
				if (unitIndex < 15 || unitIndex > 23) {
					name = "";

				} else {
					if (unitIndex < 20) {
						name = unitNames[unitIndex - 15] + stemLabel;
					} else {
						name = unitNames[unitIndex - 15];
					}
				}
				Game.hudName = name;
				Monster2.attacking = true;
			}
			flashFrames--;
		}

		// The inherited overlay is drawn 50 pixels above the unit's anchor.
		super.paintOverlay(g, x, y - 50);

		if (stats[55] == 1) {
			if (!super.hasFlag(8192)) {
			}
		}
		if (hurt) {
			if (!super.hasFlag(8192)) {
				hitEffect.draw(g, attrs[8] - Game.cameraX, attrs[9]
						- (0x28) - Game.cameraY);
			}
		}
		if (stunned) {
			weakEffect.draw(g, attrs[8] - Game.cameraX,
					attrs[9] - Game.cameraY);
		}
		if (this.stuck) {
			burnEffect.draw(g, attrs[8] - Game.cameraX, attrs[9]
					- Game.cameraY);
		}
		// stats[4] starts at the unit's hp and loses each positive loss in takeHit and
		// takeHalfHit, so the body effect appears once it reaches zero.
		if ((stats[4] <= 0) && bodyEffect != null) {
			bodyEffect.draw(g, attrs[8] - Game.cameraX, attrs[9]
					- Game.cameraY);
		}
		// overlayEffect exists only when stats[55] was 1 at reset, which matches this guard.
		if (stats[55] == 1) {
			overlayEffect.draw(g, attrs[8] - Game.cameraX,
					attrs[9] - Game.cameraY - 16);
		}
	}

	@Override
	public final void setState(short state) {
		// Stores the previous state, restarts the step counter and re-syncs frame flags and
		// direction before any per-state work runs.
		lastState = attrs[3];
		attrs[3] = state;
		stepCount = 0;
		syncFrameFlags();
		syncDirection();

		switch (lastState) {
		case 0:
			idleTimer = 0;
			break;
		}

		switch (attrs[3]) {
		case 16:
			short templateId = attrs[6];
			if ((templateId == 43) || (templateId == 44) || (templateId == 45) || (templateId == 76)
					|| (templateId == 94)) {
				Audio.player.play(SoundIds.enemyDeath);
			}
			// eventRecords is a flat list in groups of four strings. Entry i+1 is compared with
			// this unit's stats[50], and for each match the count at i+3 is raised by one until it
			// equals the target at i+2; for example target "5" with count "3" becomes "4". Every
			// entry read must parse as a short.
			if (Game.eventRecords != null) {
				for (int i = 0; i < Game.eventRecords.size(); i += 4) {
					short stateId = Short.parseShort((String) Game.eventRecords
							.elementAt(i + 1));
					if (stats[50] == stateId) {
						int targetAnimIndex = Short
								.parseShort((String) Game.eventRecords
										.elementAt(i + 2));

						int count = Short.parseShort((String) Game.eventRecords
								.elementAt(i + 3));
						if (count != targetAnimIndex) {
							Game.eventRecords.setElementAt(String.valueOf(++count), i + 3);
						}
					}
				}
			}
			break;
		}
		// Refreshes the frame for the new state. stats[13] then takes the new state's animation
		// speed, which later moveInDirection calls use as the step size.
		update();

		stats[13] = (short) getAnimSpeed();

	}

	@Override
	public final boolean takeHit(Actor attacker, int power) {
		// Starts a fall on every call, even when the hit is ignored below.
		resetPhysics();
		boolean result = false;
		if (!hasFlag(8192)
				&& !hasFlag(16384)) {
			// Any hit switches a patrolling unit (stats[43] = 0) to AI mode.
			if (stats[43] == 0) {
				stats[43] = 1;
			}

			// Damage is power minus defence stats[2], doubled on a critical hit (criticalHit set); anything
			// at or below zero still costs 1 hp. Power 30 against defence 12 costs 18, or 36 when
			// doubled. maxHit records the raw power, not the loss.
			int loss = power - stats[2];
			if (criticalHit) {
				loss *= 2;
			}
			if (Math.abs(power) > Enemy.maxHit) {
				Enemy.maxHit = Math.abs(power);
			}
			// A zero or negative loss costs exactly 1 hp and leaves stats[4] unchanged.
			if (loss <= 0) {
				addHealth(-1);
			} else {
				stats[4] -= loss;
				addHealth(-loss);

			}
			Enemy.hitReceived = true;
			// After more than 5 quiet AI ticks, stats[21] is refilled from stats[20] before the
			// attacker's power is subtracted. With stats[20] at 100 and attacker power 30,
			// stats[21] becomes 70.
			if (idleCount > 5) {
				stats[21] = stats[20];
			}
			idleCount = 0;

			stats[21] -= attacker.stats[0];

			result = true;
		} else {

			// A unit that is flagged 8192 or already dead is sent to state 16 again and reports
			// the hit as not taken.
			setState((short) 16);

			resetPhysics();
			result = false;
		}
		return result;
	}

	@Override
	public final void onReset() {
		// Each completed wave adds one to the source attrs for level (stats[51]), drop chance
		// (stats[46]), stats[48] and the special-effect chance (stats[57]).
		Game.prepare();
		attrs[46] += WaveController.completedWaves;
		attrs[48] += WaveController.completedWaves;
		attrs[50] += WaveController.completedWaves;
		attrs[52] += WaveController.completedWaves;
		// A fresh array replaces every stat, so values from a previous life are wiped.
		stats = new int[61];
		defaultDir = attrs[15];
		nextDir = attrs[16];
		// Fixed 800 x 480 box around the unit. The pursuit branch of the AI tests the hero against
		// it.
		stats[22] = 800;
		stats[23] = (0x1e0);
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
		stats[57] = attrs[52];
		stats[50] = attrs[45];
		stats[51] = attrs[46];
		stats[52] = attrs[55];
		stats[54] = attrs[56];
		stats[55] = attrs[53];
		stats[56] = attrs[54];

		this.cooldownA = -1;
		this.cooldownB = -1;
		this.cooldownC = -1;
		this.cooldownD = -1;
		this.cooldownE = -1;
		this.cooldownG = -1;
		this.cooldownF = -1;
		int unitLevel = stats[51];
		int cubic, square, linear, constant;
		// Each of the 12 stats comes from the curve row for template stats[50]. Each term is
		// divided by 100 separately, so small terms can round to 0. Curve (1, 0, 200, 500) at
		// level 10 gives 1000/100 + 0 + 2000/100 + 500/100 = 10 + 20 + 5 = 35.
		for (short stat = 0; stat < 12; stat++) {
			cubic = DataTables.statCurves[stats[50]][stat][0];
			square = DataTables.statCurves[stats[50]][stat][1];
			linear = DataTables.statCurves[stats[50]][stat][2];
			constant = DataTables.statCurves[stats[50]][stat][3];
			// cubic growth curve over the unit level
			int value = (cubic * (unitLevel * unitLevel * unitLevel)) / 100
					+ (square * (unitLevel * unitLevel)) / 100
					+ (linear * unitLevel)
					/ 100 + constant / 100;
			if (stat == 1) {
				this.maxHp = value;
			}
			this.baseStats[stat] = (short) value;
		}
		// The mask reads baseStats[4] as unsigned, so a stored -1 becomes 65535. hp, maxHp,
		// stats[4] and stats[14] all take that value, which replaces the maxHp set from stat 1 in
		// the loop.
		this.stats[4] = this.stats[14] = this.baseStats[4];
		this.maxHp = this.hp = (this.stats[4] = this.stats[14] = 65535 & this.baseStats[4]);
		this.stats[0] = this.baseStats[0];
		this.stats[2] = this.baseStats[2];
		this.stats[6] = this.baseStats[6];

		this.bodyEffect = new Animation(Game.spriteSet, (short) 51, 0);
		if (stats[55] == 1) {
			this.overlayEffect = new Animation(Game.spriteSet, (short) 52, -1);
		}

		// Flag 1024 freezes the unit on its current frame. A frozen unit gets no patrol and no
		// initial state.
		if (hasFlag(1024)) {
			frozen = true;
			savedFrame = attrs[7];
		}
		if (frozen) {

		} else if (attrs[21] != -1) {
			patrolPath = new short[Paths.routes[attrs[21]].length][5];
			for (short row = 0; row < patrolPath.length; row++) {
				for (short col = 0; col < patrolPath[0].length; col++) {
					patrolPath[row][0] = Paths.routes[attrs[21]][row][0];
					patrolPath[row][1] = Paths.routes[attrs[21]][row][1];
					patrolPath[row][2] = 0;
					patrolPath[row][3] = 1;
					patrolPath[row][4] = Paths.routes[attrs[21]][row][2];
				}
			}
			// The unit starts on the first leg. stats[41], the leg index, is still 0 from the
			// fresh stats array.
			setFrameIndex(patrolPath[0][4]);
			stats[43] = 0;
		} else {
			stats[43] = 1;
			setState((short) stats[44]);
		}

	}

	@Override
	public final boolean takeHalfHit(Actor attacker, int power) {
		resetPhysics();
		boolean result = false;
		if (!hasFlag(8192)
				&& !hasFlag(16384)) {
			if (stats[43] == 0) {
				stats[43] = 1;
			}

			int loss = power - stats[2];
			if (doubleDamage) {
				loss *= 2;
			}
			if (Math.abs(power) > Enemy.maxHit) {
				Enemy.maxHit = Math.abs(power);
			}
			if (loss <= 0) {
				addHealth(-1);
			} else {
				stats[4] -= loss;
				addHealth(-loss / 2);

			}
			Enemy.hitReceived = true;
			if (idleCount > 5) {
				stats[21] = stats[20];
			}
			idleCount = 0;

			stats[21] -= attacker.stats[0];
			result = true;
		} else {

			setState((short) 16);

			resetPhysics();
			result = false;
		}
		return result;
	}

	@Override
	public final byte[][] getFrameTable() {
		return null;
	}

	@Override
	public final boolean isHittable() {
		boolean hittable = true;
		if (stats != null && hp < 0 || attrs[3] == 16) {
			hittable = false;
		} else if ((!hasFlag(16) || !hasFlag(8) || hasFlag(8192)
				|| attrs[3] == 12 && getTotalDuration() - getTotalTicks() >= 8
				|| attrs[3] == 15
				|| attrs[3] == 16) && !stuck) {
			hittable = false;
		}
		return hittable;
	}

	@Override
	public final boolean dispatchState() {
		if (frozen) {
			if (isReady()) {
				setFrameIndex(savedFrame);
			}
		} else {
			if (hurt) {
				// While timer is positive and the unit is not flagged 8192, a ready animation
				// drops to state 0, and damage lands on ticks where timer is divisible by half the
				// tick rate.
				timer--;
				if ((timer > 0) && (!hasFlag(8192))) {
					if (isReady()) {
						setState((short) 0);
					}
					// The divisor is frameRate >> 1, so Game.tickRate must be at least 2. With a
					// rate of 20, damage is applied every 10 ticks.
					if (timer % (Game.tickRate >> 1) == 0L) {
						addHealth(-damage);
					}
				} else {
					hurt = false;
				}
			}
			if (stunned) {
				timer--;
				// A missing weak effect counts as finished.
				effectDone = (weakEffect == null) ? true : weakEffect.isFinished();
				if (timer <= 0) {
					stunned = false;
				}
				if (timer % (Game.tickRate >> 1) == 0L && !hasFlag(16384)) {
					addHealth(-damage);
				}
			}
			if (this.stuck) {
				// The stuck countdown runs only on the ground and at two per tick. Flag 4096 stays
				// set until timer reaches 0.
				if (attrs[9] == groundY) {
					setFlags(4096);
					timer -= 2;
					if (timer <= 0) {
						clearFlags(4096);
						this.stuck = false;
					}
					if (timer % (Game.tickRate >> 1) == 0L && !hasFlag(16384)) {
						addHealth(-damage);
					}
				}
			}
			if (falling) {
				// If fallSpeed starts negative the unit rises first. Starting at -6 with gravity 2
				// and groundY 100, y goes 94, 90, 88, 88, 90, 94, and then lands at 100.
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

			// cmdToggle10 returns the unit to state 0 unless it is in one of states 12 to 16.
			if (cmdToggle10 && attrs[3] != 16
					&& attrs[3] != 12
					&& attrs[3] != 13
					&& attrs[3] != 14
					&& attrs[3] != 15
					&& attrs[3] != 16) {
				setState((short) 0);
			}
			// stats[43] == 0 means patrol mode and 1 means free AI. A hit switches the unit to AI
			// permanently through takeHit and takeHalfHit.
			if (this.stats[43] == 0) {
				if (this.stats[43] == 1) {
					return false;
				}
				// get x and y offset
				int offsetX = Paths.offsets[patrolPath[this.stats[41]][0]][patrolPath[this.stats[41]][3] * 2];
				int offsetY = Paths.offsets[patrolPath[this.stats[41]][0]][patrolPath[this.stats[41]][3] * 2 + 1];
				int nextX = attrs[8] + offsetX;
				int nextY = attrs[9] + offsetY;
				// A target at or past either map edge is moved half a view in from that edge. Map
				// width 1000, view width 240 and nextX 1005 give 880.
				if (nextX <= 0) {
					nextX = (Game.map.getViewWidth() >> 1);
				} else {
					if (nextX >= Game.map.getWidth()) {
						nextX = Game.map.getWidth()
								- (Game.map.getViewWidth() >> 1);
					}
				}
				if (nextY <= 0) {
					nextY = (Game.map.getViewHeight() >> 1);
				} else {
					if (nextY >= Game.map.getHeight()) {
						nextY = Game.map.getHeight()
								- (Game.map.getViewHeight() >> 1);
					}
				}
				setPosition((short) nextX, (short) nextY);

				// Steps restart at pair 1, both at reset and on each repeat, so pair 0 of each
				// offset table is never walked.
				patrolPath[this.stats[41]][3]++;
				if (patrolPath[this.stats[41]][3] >= Paths.offsets[patrolPath[this.stats[41]][0]].length / 2) {
					patrolPath[this.stats[41]][2]++;
					if (patrolPath[this.stats[41]][2] < patrolPath[this.stats[41]][1]) {
						patrolPath[this.stats[41]][3] = (short) 1; //continue loop
					} else {
						// With stats[42] at -1 the route loops forever. With stats[42] at 3, the
						// route restarts while loopCount is 0 and then 1; at loopCount 2 the unit
						// switches to AI, so the route runs three times in all.
						this.stats[41]++;
						if (this.stats[41] < patrolPath.length) {
							patrolPath[this.stats[41]][2] = 0;
							setFrameIndex(patrolPath[this.stats[41]][4]);
						} else if (this.stats[42] == -1) {
							this.stats[41] = 0;
							for (short row = 0; row < patrolPath.length; row++) {
								for (int j = 0; j < patrolPath[0].length; j++) {
									patrolPath[row][2] = 0;
									patrolPath[row][3] = 1;
								}
							}
						} else if (this.stats[42] > loopCount + 1) {
							this.stats[41] = 0;
							for (short row = 0; row < patrolPath.length; row++) {
								for (int j = 0; j < patrolPath[0].length; j++) {
									patrolPath[row][2] = 0;
									patrolPath[row][3] = 1;
								}
							}
							loopCount++;
							return false;
						} else {
							this.stats[43] = 1;
							setState((short) this.stats[44]);
						}
					}
				}
			} else {
				// When tryReach returns true the whole AI tick is skipped: no counters, stepCount
				// or idleCount change.
				if (tryReach()) {

				} else {
					// normal AI

					stepCount++;
					idleCount++;
					aiAction = 0;
					int dist;
					int distX;
					int distY;
					// dist is the straight-line distance to the hero. The same-row tests also
					// require distY of 4 or less.
					dist = MathUtil.sqrt((Math
							.abs((attrs[8] - Game.hero.attrs[8])
									* (attrs[8] - Game.hero.attrs[8])
									+ (attrs[9] - Game.hero.attrs[9])
									* (attrs[9] - Game.hero.attrs[9]))));

					distX = Math.abs(attrs[8] - Game.hero.attrs[8]);
					distY = Math.abs(attrs[9] - Game.hero.attrs[9]);

					short dir;
					// The view bounds are widened by 10 pixels on the left and right. A unit
					// outside them always chases the hero: 80% of ticks run, 16% walk, and the
					// rest may pick action 18.
					if (!MathUtil.contains(
							attrs[8],
							attrs[9],
							new short[] {
									(short) (Game.viewBounds[0] - 10),
									Game.viewBounds[1],
									(short) (Game.viewBounds[2] + 10),
									Game.viewBounds[3] })) {
						cooldownA = -1;
						cooldownC = -1;
						cooldownD = -1;
						cooldownE = -1;
						cooldownF = -1;
						cooldownG = -1;
						if (cooldownB < 0) {
							cooldownB = 15;
						} else if (cooldownB >= 0) {
							cooldownB--;
						}

						dir = directionTo(
								Game.hero.attrs[8],
								Game.hero.attrs[9]);
						if (MathUtil.chance(
								80,
								100)) {
							if (Game.map.isBlocked(attrs[8] + 16,
									attrs[9])
									|| Game.map.isBlocked(attrs[8]
											- 16, attrs[9])) {
								aiAction = 2;
							}
							switch (dir) {
							case 0:
								aiAction = 11;
								break;
							case 1:
								aiAction = 12;
								break;
							case 2:
								aiAction = 9;
								break;
							case 3:
								aiAction = 10;
								break;
							case 4:
								aiAction = 13;
								break;
							case 5:
								aiAction = 14;
								break;
							case 6:
								aiAction = 15;
								break;
							case 7:
								aiAction = 16;
								break;
							}
						} else if (MathUtil.chance(
								80,
								100)) {
							switch (dir) {
							case 0:
								aiAction = 3;
								break;
							case 1:
								aiAction = 4;
								break;
							case 2:
								aiAction = 1;
								break;
							case 3:
								aiAction = 2;
								break;
							case 4:
								aiAction = 5;
								break;
							case 5:
								aiAction = 6;
								break;
							case 6:
								aiAction = 7;
								break;
							case 7:
								aiAction = 8;
								break;
							}
						} else if (MathUtil.chance(
								50)
								&& seesHero) {
						} else {
							aiAction = 18;
						}
					} else if (cooldownB >= 0
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownD < 0
							&& cooldownE < 0
							&& cooldownF < 0
							&& cooldownG < 0
							|| MathUtil.overlaps(
									new short[] {
											(short) (Game.hero.attrs[8] - 5),
											(short) (Game.hero.attrs[9] - 20),
											(short) (Game.hero.attrs[8] + 5),
											Game.hero.attrs[9] },
									new short[] {
											(short) (attrs[8] - stats[22] / 2),
											(short) (attrs[9] - stats[23] / 2),
											(short) (attrs[8] + stats[22] / 2),
											(short) (attrs[9] + stats[23] / 2) })
							&& MathUtil.chance(stats[34])
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownD < 0 && cooldownE < 0
							&& cooldownF < 0 && cooldownG < 0) {
						// Within 48 pixels on the same row, pursuit hands over to counter E, set
						// to 1, so the E branch holds for the next ticks.
						if (dist <= 48
								&& distY <= 4) {
							cooldownB = -1;
							cooldownA = -1;
							cooldownC = -1;
							cooldownD = -1;
							cooldownG = -1;
							cooldownF = -1;
							if (cooldownE < 0) {
								cooldownE = 1;
							} else if (cooldownE >= 0) {
								cooldownE--;
							}

							if ((!MathUtil.chance(
									50) || !seesHero)) {
								aiAction = 18;
								idleTimer = MathUtil.randomInt(3);
							}
						} else {
							cooldownA = -1;
							cooldownC = -1;
							cooldownD = -1;
							cooldownE = -1;
							cooldownF = -1;
							cooldownG = -1;
							if (cooldownB < 0) {
								cooldownB = 15;
							} else if (cooldownB >= 0) {
								cooldownB--;
							}

							dir = directionTo(
									Game.hero.attrs[8],
									Game.hero.attrs[9]);
							switch (dir) {
							case 0:
								aiAction = 3;
								break;
							case 1:
								aiAction = 4;
								break;
							case 2:
								aiAction = 1;
								break;
							case 3:
								aiAction = 2;
								break;
							case 4:
								aiAction = 5;
								break;
							case 5:
								aiAction = 6;
								break;
							case 6:
								aiAction = 7;
								break;
							case 7:
								aiAction = 8;
								break;
							}
						}

					} else if (cooldownA >= 0
							&& cooldownB < 0
							&& cooldownC < 0
							&& cooldownD < 0
							&& cooldownE < 0
							&& cooldownF < 0
							&& cooldownG < 0
							|| MathUtil.overlaps(
									new short[] {
											(short) (Game.hero.attrs[8] - 5),
											(short) (Game.hero.attrs[9] - 20),
											(short) (Game.hero.attrs[8] + 5),
											Game.hero.attrs[9] },
									new short[] {
											(short) (attrs[8] - stats[24] / 2),
											(short) (attrs[9] - stats[25] / 2),
											(short) (attrs[8] + stats[24] / 2),
											(short) (attrs[9] + stats[25] / 2) })
							&& MathUtil.chance(stats[37])
							&& cooldownB < 0
							&& cooldownC < 0
							&& cooldownD < 0 && cooldownE < 0
							&& cooldownF < 0 && cooldownG < 0) {
						cooldownB = -1;
						cooldownC = -1;
						cooldownD = -1;
						cooldownE = -1;
						cooldownG = -1;
						cooldownF = -1;
						if (cooldownA < 0) {
							cooldownA = 15;
						} else if (cooldownA >= 0) {
							cooldownA--;
						}

						dir = flipDirection(directionTo(
								Game.hero.attrs[8],
								Game.hero.attrs[9]));
						switch (dir) {
						case 0:
							aiAction = 3;
							break;
						case 1:
							aiAction = 4;
							break;
						case 2:
							aiAction = 1;
							break;
						case 3:
							aiAction = 2;
							break;
						case 4:
							aiAction = 5;
							break;
						case 5:
							aiAction = 6;
							break;
						case 6:
							aiAction = 7;
							break;
						case 7:
							aiAction = 8;
							break;
						}

					} else if (cooldownE >= 0
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownD < 0
							&& cooldownB < 0
							&& cooldownF < 0
							&& cooldownG < 0
							|| MathUtil.overlaps(
									new short[] {
											(short) (Game.hero.attrs[8] - 5),
											(short) (Game.hero.attrs[9] - 20),
											(short) (Game.hero.attrs[8] + 5),
											Game.hero.attrs[9] },
									new short[] {
											(short) (attrs[8] - stats[26] / 2),
											(short) (attrs[9] - stats[27] / 2),
											(short) (attrs[8] + stats[26] / 2),
											(short) (attrs[9] + stats[27] / 2) })
							&& MathUtil.chance(stats[38])
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownD < 0 && cooldownB < 0
							&& cooldownF < 0 && cooldownG < 0) {
						// Within 16 pixels on the same row this branch hands over to the retreat
						// counter A. Farther away, counter E runs for 5 and may choose action 18.
						Enemy.inBattle = true;
						if (dist <= 16
								&& distY <= 4) {
							cooldownB = -1;
							cooldownC = -1;
							cooldownD = -1;
							cooldownE = -1;
							cooldownG = -1;
							cooldownF = -1;
							if (cooldownA < 0) {
								cooldownA = 15;
							} else if (cooldownA >= 0) {
								cooldownA--;
							}

						} else {
							cooldownB = -1;
							cooldownA = -1;
							cooldownC = -1;
							cooldownD = -1;
							cooldownG = -1;
							cooldownF = -1;
							if (cooldownE < 0) {
								cooldownE = 5;
							} else if (cooldownE >= 0) {
								cooldownE--;
							}

							if ((!MathUtil.chance(
									50) || !seesHero)) {
								aiAction = 18;
								idleTimer = MathUtil.randomInt(3);
							}
						}

					} else if (cooldownD >= 0
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownE < 0
							&& cooldownB < 0
							&& cooldownF < 0
							&& cooldownG < 0
							|| MathUtil.overlaps(
									new short[] {
											(short) (Game.hero.attrs[8] - 5),
											(short) (Game.hero.attrs[9] - 20),
											(short) (Game.hero.attrs[8] + 5),
											Game.hero.attrs[9] },
									new short[] {
											(short) (attrs[8] - stats[28] / 2),
											(short) (attrs[9] - stats[29] / 2),
											(short) (attrs[8] + stats[28] / 2),
											(short) (attrs[9] + stats[29] / 2) })
							&& MathUtil.chance(stats[35])
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownE < 0 && cooldownB < 0
							&& cooldownF < 0 && cooldownG < 0) {
						cooldownB = -1;
						cooldownA = -1;
						cooldownC = -1;
						cooldownE = -1;
						cooldownG = -1;
						cooldownF = -1;
						// The unit turns toward the hero only on the tick that starts the counter,
						// and keeps that facing while the counter runs.
						if (cooldownD < 0) {
							defaultDir = directionTo(
									Game.hero.attrs[8],
									Game.hero.attrs[9]);
							cooldownD = 5;
						} else if (cooldownD >= 0) {
							cooldownD--;
						}
						aiAction = 17;
					} else if (cooldownC >= 0
							&& cooldownA < 0
							&& cooldownD < 0
							&& cooldownE < 0
							&& cooldownB < 0
							&& cooldownF < 0
							&& cooldownG < 0
							|| MathUtil.overlaps(
									new short[] {
											(short) (Game.hero.attrs[8] - 5),
											(short) (Game.hero.attrs[9] - 20),
											(short) (Game.hero.attrs[8] + 5),
											Game.hero.attrs[9] },
									new short[] {
											(short) (attrs[8] - stats[30] / 2),
											(short) (attrs[9] - stats[31] / 2),
											(short) (attrs[8] + stats[30] / 2),
											(short) (attrs[9] + stats[31] / 2) })
							&& MathUtil.chance(stats[36])
							&& cooldownA < 0
							&& cooldownD < 0
							&& cooldownE < 0 && cooldownB < 0
							&& cooldownF < 0 && cooldownG < 0) {
						if (dist <= 48
								&& distY <= 4) {
							cooldownB = -1;
							cooldownA = -1;
							cooldownC = -1;
							cooldownD = -1;
							cooldownG = -1;
							cooldownF = -1;
							if (cooldownE < 0) {
								cooldownE = 1;
							} else if (cooldownE >= 0) {
								cooldownE--;
							}

							if ((!MathUtil.chance(
									50) || !seesHero)) {
								aiAction = 18;
								idleTimer = MathUtil.randomInt(3);
							}
						} else {
							cooldownB = -1;
							cooldownA = -1;
							cooldownE = -1;
							cooldownD = -1;
							cooldownG = -1;
							cooldownF = -1;
							if (cooldownC < 0) {
								cooldownC = 15;
							} else if (cooldownC >= 0) {
								cooldownC--;
							}

							// Counter C is set to 15 and then counts down. While it is above 10,
							// the direction re-aims at the hero each tick (values 15 to 11, five
							// ticks); after that the run keeps its last direction.
							if (cooldownC > 10) {
								chargeDir = directionTo(
										Game.hero.attrs[8],
										Game.hero.attrs[9]);
							}
							switch (chargeDir) {
							case 0:
								aiAction = 11;
								break;
							case 1:
								aiAction = 12;
								break;
							case 2:
								aiAction = 9;
								break;
							case 3:
								aiAction = 10;
								break;
							case 4:
								aiAction = 13;
								break;
							case 5:
								aiAction = 14;
								break;
							case 6:
								aiAction = 15;
								break;
							case 7:
								aiAction = 16;
								break;
							}
						}
					} else if (cooldownF >= 0
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownE < 0
							&& cooldownB < 0
							&& cooldownD < 0
							&& cooldownG < 0
							|| MathUtil.overlaps(
									new short[] {
											(short) (Game.hero.attrs[8] - 5),
											(short) (Game.hero.attrs[9] - 20),
											(short) (Game.hero.attrs[8] + 5),
											Game.hero.attrs[9] },
									new short[] {
											(short) (attrs[8] - stats[32] / 2),
											(short) (attrs[9] - stats[33] / 2),
											(short) (attrs[8] + stats[32] / 2),
											(short) (attrs[9] + stats[33] / 2) })
							&& MathUtil.chance(stats[39])
							&& cooldownA < 0
							&& cooldownC < 0
							&& cooldownE < 0 && cooldownB < 0
							&& cooldownD < 0 && cooldownG < 0) {
						cooldownB = -1;
						cooldownA = -1;
						cooldownC = -1;
						cooldownE = -1;
						cooldownG = -1;
						cooldownD = -1;
						if (cooldownF < 0) {
							cooldownF = 5;
						} else if (cooldownF >= 0) {
							cooldownF--;
						}

						// The unit faces the hero on every tick of this branch, not only the
						// first.
						defaultDir = directionTo(
								Game.hero.attrs[8],
								Game.hero.attrs[9]);

						aiAction = 19;
					} else if (dist <= 48
							&& distY <= 4) {
						cooldownB = -1;
						cooldownC = -1;
						cooldownD = -1;
						cooldownE = -1;
						cooldownG = -1;
						cooldownF = -1;
						if (cooldownA < 0) {
							cooldownA = 15;
						} else if (cooldownA >= 0) {
							cooldownA--;
						}

					} else {
						cooldownB = -1;
						cooldownA = -1;
						cooldownC = -1;
						cooldownE = -1;
						cooldownF = -1;
						cooldownD = -1;
						// Counter G blocks every roll above, so unless the hero comes within reach
						// the unit waits four ticks (G at 2, 1, 0, then -1) before the branches
						// can roll again.
						if (cooldownG < 0) {
							cooldownG = 2;
						} else if (cooldownG >= 0) {
							cooldownG--;
						}

						aiAction = 0;
					}

					// Facing is not updated in states 12, 13, 14 and 17.
					if ((attrs[3] != 17)
							&& (attrs[3] != 12)
							&& (attrs[3] != 13)
							&& (attrs[3] != 14)) {
						turnedAround = false;
						nextDir = facingOf(directionTo(
								Game.hero.attrs[8],
								Game.hero.attrs[9]));
						switch (aiAction) {
						case 1:
						case 9: {
							defaultDir = 2;
							break;
						}
						case 2:
						case 10: {
							defaultDir = 3;
							break;
						}
						case 3:
						case 11: {
							defaultDir = 0;
							break;
						}
						case 4:
						case 12: {
							defaultDir = 1;
							break;
						}
						case 5:
						case 13: {
							defaultDir = 4;
							break;
						}
						case 6:
						case 14: {
							defaultDir = 5;
							break;
						}
						case 7:
						case 15: {
							defaultDir = 6;
							break;
						}
						case 8:
						case 16: {
							defaultDir = 7;
							break;
						}
						}
						// The reverse pairs are 2/3, 0/1, 4/7 and 5/6.
						if ((defaultDir == 2) && (attrs[15] == 3)) {
							turnedAround = true;
						} else if ((defaultDir == 3) && (attrs[15] == 2)) {
							turnedAround = true;
						} else if ((defaultDir == 0) && (attrs[15] == 1)) {
							turnedAround = true;
						} else if ((defaultDir == 1) && (attrs[15] == 0)) {
							turnedAround = true;
						} else if ((defaultDir == 4) && (attrs[15] == 7)) {
							turnedAround = true;
						} else if ((defaultDir == 7) && (attrs[15] == 4)) {
							turnedAround = true;
						} else if ((defaultDir == 5) && (attrs[15] == 6)) {
							turnedAround = true;
						} else if ((defaultDir == 6) && (attrs[15] == 5)) {
							turnedAround = true;
						}
					}

					if (isAnimDone()) {
						applyFramePush();
						// Frame command 7 spawns the group whose id is the frame's event value
						// plus 32.
						if (Game.animations[attrs[6]].getCommand(attrs[7],
								animStep[0]) == 7) {
							SpawnedUnit.spawnGroup(
									(short) (Game.animations[attrs[6]]
											.getEventValue(attrs[7],
													animStep[0]) + 32),
									this);
						}
					}
					switch (attrs[3]) {

					case 0:
						if (!hurt) {
							switch (aiAction) {
							case 0: {

								// After more than 40 AI ticks in state 0 with no action, the unit
								// enters state 1 70% of the time and state 2 otherwise. setState
								// resets the count.
								if (stepCount > 40) {
									if (MathUtil
											.chance(70, 100)) {
										setState((short) 1);
									} else {
										setState((short) 2);
									}
								}
								break;
							}
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
								// When the unit faces the wrong way, that tick only turns it and
								// it stays in state 0.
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
							case 18: {

								setState((short) (idleTimer + 3));
								break;
							}
							}
						}
						break;
					case 1:
						onIdle();
						break;
					case 2:
						if (turnedAround) {
							setState((short) 0);
						} else {
							switch (aiAction) {
							case 0: {
								setState((short) 0);
								break;
							}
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
								moveInDirection(attrs[15],
										stats[13],
										stats[13]);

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
								moveInDirection(
										attrs[15],
										stats[13],
										stats[13]);

								break;
							}
							case 18: {
								setState((short) 7);
								break;
							}
							}
						}
						if (isAnimDone()) {
							attackNearbyHero();
						}
						break;
					case 3:
					case 4:
					case 5:
						// States 3 to 5 take their direction from the facing flag attrs[16], not
						// from defaultDir.
						defaultDir = isOne(attrs[16]);
						syncDirection();

						moveInDirection(attrs[15],
								stats[13],
								stats[13]);

						if (isAnimDone()) {
							attackNearbyHero();
						}
						switch (aiAction) {
						case 0: {
							if (isReady()) {
								setState((short) 0);
							}
							break;
						}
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

							moveInDirection(attrs[15],
									stats[13],
									stats[13]);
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
						case 18: {
							if (isReady()) {
								setState((short) 0);
							}
							break;
						}
						default: {
							break;
						}
						}
						break;
					case 7:
						if (isReady()) {
							setState((short) 0);
						}

						moveInDirection(attrs[15],
								getAnimSpeed(),
								stats[13]);

						if (isAnimDone()) {
							attackNearbyHero();
						}
						break;
					case 10: {

						// After the animation ends, the roll on stats[40] may start state 3 or 4,
						// but only for units with a non-zero stats[38]. A failed roll returns to
						// state 0.
						this.processEvent();
						defaultDir = (short) ((facingOf(directionTo(
								Game.hero.attrs[8],
								Game.hero.attrs[9])) == 0) ? 1 : 0);
						syncDirection();
						if (isReady()) {
							if (MathUtil.chance(stats[40])) {

								if (MathUtil.chance(30, 100)
										&& this.stats[38] != 0) {
									setState((short) 3);
								} else if (MathUtil.chance(30, 100)
										&& this.stats[38] != 0) {
									setState((short) 4);
								} else if (MathUtil.chance(30, 100)) {
								}
							} else {
								setState((short) 0);
							}
						}

						moveInDirection(attrs[15],
								stats[13],
								stats[13]);

						if (isAnimDone()) {
							attackNearbyHero();
						}

						break;
					}
					case 12:
					case 13:
					case 14:
						flashFrames = 30;
						showName = true;
						syncDirection();
						syncFrameFlags();

						// On landing, y snaps to groundY. Half the time the unit then enters state
						// 21 + randomInt(0, 2), and otherwise state 0.
						if (isReady()) {
							attrs[9] = groundY;
							if (!falling) {
								if (MathUtil
										.chance(50)) {
									setState((short) (MathUtil.randomInt(0, 2) + 21));
								} else {
									setState((short) 0);
								}
							}
						}
						moveInDirection(attrs[15],
								getAnimSpeed(),
								stats[13]);

						// The frame's damage value becomes the step size, and it is negated when
						// the frame command is 6.
						if (isAnimDone() && getFrameDamage() != 0) {
							if (Game.animations[attrs[6]].getCommand(attrs[7],
									animStep[0]) == 6) {
								this.stats[13] = (short) (-getFrameDamage());
							} else
								this.stats[13] = (short) (getFrameDamage());
						}

						break;
					case 15:
						attackNearbyHero();
						if (isReady()) {
							setState((short) 0);
						}
						break;
					case 16:

						onDie();
						break;
					case 17: {

						flashFrames = 30;
						showName = true;
						// State 17 moves to state 15 only after the animation is ready and the
						// unit has landed. State 15 attacks every tick.
						if (isReady()) {
							if (!falling) {
								setState((short) 15);
							}
						}

						break;
					}
					case 18:
						if (isReady()) {
							setState((short) 0);
						}
						break;
					case 21:
					case 22:
					case 23:
						flashFrames = 30;
						showName = true;

						if (isReady()) {
							if (!falling) {
								setState((short) 0);
							}
						}
						break;
					case 100:
						onMove();
						break;

					}
					// animStep[1] advances by the frame layer on done-frames, except when the hero
					// was hit this tick.
					if (isAnimDone()) {
						if (!attackedThisTick) {
							animStep[1] += getFrameLayer();
						}
						attackedThisTick = false;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final void onDie() {
		int index = 0;
		if (!initialized) {
			hurt = false;
			int xp = baseStats[11];
			// Experience doubles when the unit's level exceeds the hero's level stats[12] by more
			// than 6. Hero 10 against unit 17 doubles it.
			if (Game.hero.stats[12] + 6 < stats[51]) {
				xp += xp;
			}
			Game.hero.addPoints(xp);
			Game.hero.kills++;
			bodyEffect.restart(Game.spriteSet);
			stepCount = 2;
			initialized = true;
		} else if (isReady() && bodyEffect.isFinished()) {
			Enemy.enemyKilled = true;
			Game.hudValue = 0;
			Game.hudName = "";

			itemDrop:
			if (MathUtil.chance(
					stats[46])) {
				Actor unit = Game.findActor(Creature.pickupSlot);
				if (unit instanceof Creature) {
					Creature npc = (Creature) Game.spawn(unit, false);
					if (npc == null) {
						// These leave the item drop only; the unit is still retired below.
						break itemDrop;
					}
					npc.setPosition(attrs[8],

					(short) (this.groundY + 3));

					if (stats[45] >= DataTables.itemTable.length) {
						npc.onDie();
						break itemDrop;
					}

					npc.attrs[7] = DataTables.itemTable[stats[45]][0];
					npc.stats[20] = 0;
					npc.stats[21] = stats[45];
					Monster3.groundLoot.addElement(npc);

				} else {
					System.out
							.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
				}
			}
			// stats[52] extra movers drop together when one chance(stats[54]) roll succeeds. A
			// spawn that returns null is skipped.
			if (stats[52] != 0) {
				if (MathUtil.chance(
						stats[54])) {
					for (int i = 0; i < stats[52]; i++) {
						Actor unit = Game.findActor(Creature.moverSlot);
						if (unit instanceof SpriteMover) {
							SpriteMover proj = (SpriteMover) Game.spawn(unit, false);
							if (proj == null) {
								continue;
							}
							proj.setPosition(attrs[8],
									(short) (this.groundY + 3));
							Monster3.groundLoot.addElement(proj);
						} else {
							System.out
									.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
						}
					}
				}
			}

			Enemy.inBattle = false;

			Game.kills++;

			Game.levelDone = true;

			Game.levelEnded = true;

			// One kill flags 8192 on this unit and on every Unit and SpawnedUnit from startIndex
			// on. That flag makes takeHit skip damage and isHittable return false.
			setFlags(8192);
			clearFlags(16);
			clearFlags(8);
			timer = 0;
			// A negative startIndex starts the loop at the first active actor.
			if (Game.startIndex >= 0) {
				index = Game.startIndex;
			}
			for (; index < Game.activeCount; index++) {
				Actor inst = Game.actors[Game.actorIndex[index]];
				if (inst != null) {
					if (inst instanceof Unit) {
						inst.setFlags(8192);
					}
					if (inst instanceof SpawnedUnit) {
						inst.setFlags(8192);
					}
				}
			}
		}
		moveInDirection(attrs[15], getAnimSpeed(), stats[13]);
	}

	@Override
	public final void onIdle() {

		if (turnedAround) {
			setState((short) 0);
		} else {
			switch (aiAction) {
			case 0: {
				setState((short) 0);
				break;
			}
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
				moveInDirection(attrs[15],
						stats[13], stats[13]);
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
			case 18: {
				setState((short) (idleTimer + 3));
				break;
			}
			}
		}
	}

	@Override
	public final void onMove() {
		int dir = 1;
		if (attrs[8] >= targetX) {
			if (attrs[8] > targetX) {
				dir = 0;
			} else {
				if (attrs[9] < targetY) {
					dir = 3;
				} else {
					if (attrs[9] > targetY) {
						dir = 2;
					}
				}
			}
		}
		if (dir != attrs[15]) {
			setDirection((short) dir);
			nextDir = facingOf((short) dir);
			syncFrameFlags();
		}

		// Each failed move adds to stuckCount. Four failures end the move the same way arrival
		// does.
		if (!moveInDirection(attrs[15], 0, 0)) {
			stuckCount++;
		}
		// Snaps to the target when the current position has passed it along the axis of travel, so
		// the unit never stops beyond the target.
		switch (attrs[15]) {
		case 0: {
			if (curX < targetX) {
				attrs[8] = targetX;
			}
			break;
		}
		case 1: {
			if (curX > targetX) {
				attrs[8] = targetX;
			}
			break;
		}
		case 2: {
			if (curY < targetY) {
				attrs[9] = targetY;
			}
			break;
		}
		case 3: {
			if (curY > targetY) {
				attrs[9] = targetY;
			}
			break;
		}
		}
		// Ending the move returns the unit to state 0 facing returnDir.
		if (stuckCount >= 4 || attrs[8] == targetX && attrs[9] == targetY) {
			setState((short) 0);
			setDirection(returnDir);
			nextDir = facingOf(returnDir);
			syncFrameFlags();
			// Flag 2048 is cleared and activeCount dropped together, only when the move ends.
			if (hasFlag(2048)) {
				clearFlags(2048);
				activeCount--;
			}
		}
	}

}
