/*
 * A gate actor that spawns units from a weighted option list until its charges, health or timer
 * run out. onReset unpacks attrs into stats and starts state 1. dispatchState counts the timer
 * down and cycles between state 1, which spawns one unit, and state 0, which waits for the next
 * interval. consumeCharge, called when a unit hits the gate, lowers health and enters state 2,
 * which returns to the previous state. paint draws the countdown and, after a hit, a hint.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class SummonGate extends Actor {
	public static int count = 0;
	public static final short[][] spawnTable = { new short[1], { 1 }, { 2 } };
	public short lastY;
	boolean timed;
	long durationTicks;
	long remainingSeconds;
	public long lastSeconds;
	private int openTicks;
	public short[] buffer;
	byte level;
	boolean active4;

	public SummonGate() {
		this.buffer = new short[127];
		this.level = 3;
		this.active4 = true;
	}

	@Override
	public final void update() {
		if (attrs[3] < spawnTable.length) {
			super.setFrameIndex(spawnTable[attrs[3]][0]);
		}
	}

	@Override
	public final void paint(Graphics g, int drawX, int drawY) {
		AnimationPack animPack = getAnimation();
		if (animPack != null) {
			animPack.draw(g, attrs[7], animStep[0], drawX, drawY, attrs[16] == 0);
			// remainingSeconds is refreshed only here, so the interval check in dispatchState uses
			// the value from the last paint; 65 seconds shows as 01:05.
			remainingSeconds = durationTicks * Game.tickRate / 1000;
			if (timed) {
				long minutes = remainingSeconds / 60;
				long secs = remainingSeconds % 60;
				String minStr = minutes + ":";
				String secStr = secs + "";
				if (minutes < 10) {
					minStr = 0 + minStr;
				}
				if (secs < 10) {
					secStr = 0 + secStr;
				}
				String timeStr = minStr + secStr;
				if (nextDir == 0) {
					DigitRenderer.drawDigitRow(g, timeStr, drawX - 30, drawY - 130, 6, 0);
				} else {
					DigitRenderer.drawDigitRow(g, timeStr, drawX - 34, drawY - 130, 6, 0);
				}
			}
			// openTicks counts the 24 paints after a hit; at 0 the hint is cleared, and below 0
			// nothing changes.
			if (!hasFlag(8192) && openTicks >= 0) {
				if (openTicks == 0) {
					Game.hintX = 0;
					Game.hintY = 0;
					Game.hintText = "";
					Monster2.attacking = false;
				} else {
					Game.hintText = "\u53ec\u5524\u95e8";
					Game.hintX = stats[3];
					Game.hintY = stats[2];
				}
				openTicks--;
			}
			if (Game.showHud) {
				HudRenderer.drawMessageBox(g, Game.hudText);
			}
		}
	}

	@Override
	public final void setState(short newState) {
		// lastState lets state 2 return to the state it interrupted.
		lastState = attrs[3];
		attrs[3] = newState;
		stepCount = 0;
		update();
	}

	@Override
	public final void onReset() {
		int i = 0;
		active4 = true;
		nextDir = attrs[16];
		short optionCount = attrs[18];
		// stats holds 8 fixed slots, then one actor id and threshold pair per option; stats[3]
		// starts at stats[2] and is the health that consumeCharge lowers.
		stats = new int[8 + optionCount * 2];
		stats[0] = attrs[23];
		stats[1] = attrs[24];
		stats[2] = attrs[25];
		stats[4] = attrs[26];
		stats[5] = attrs[27];
		stats[6] = attrs[28];
		if (stats[6] == 1) {
			active = true;
		}
		stats[7] = optionCount;
		for (i = 0; i < optionCount; i++) {
			stats[8 + i * 2] = attrs[29 + i * 2];
			stats[9 + i * 2] = attrs[30 + i * 2];
		}
		stats[3] = stats[2];
		// stats[5] is converted to ticks and back, e.g. 60 with tickRate 50 gives 1200 ticks and
		// again 60 seconds.
		durationTicks = stats[5] * 1000 / Game.tickRate;
		remainingSeconds = durationTicks * Game.tickRate / 1000L;
		if (stats[5] > 0) {
			timed = true;
		} else {
			remainingSeconds = 9999 * 1000 / Game.tickRate * Game.tickRate / 1000L;
		}
		lastSeconds = remainingSeconds;
		setState((short) 1);
	}

	@Override
	public final byte[][] getFrameTable() {
		return null;
	}

	@Override
	public final boolean isHittable() {
		if (!active && hasFlag(16) && hasFlag(8)) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean dispatchState() {
		if (hasFlag(8)) {
			durationTicks--;
			// The gate ends when its timer runs out, unless stats[5] is -1, or when its charges in
			// stats[0] are used up. An active gate with a timer ends only on time.
			if ((stats[5] != -1 && durationTicks <= 0L) || (active && stats[5] == -1 && stats[0] <= 0) || (!active && stats[0] <= 0)) {
				setFlags(8192);
				clearFlags(16);
				clearFlags(8);
			} else {
				lastY = attrs[9];
				stepCount++;
				if (!tryReach()) {
					switch (attrs[3]) {
					case 0:
						// A unit spawns when remainingSeconds is a nonzero multiple of stats[1]
						// and at least one second has passed since the last spawn.
						if (remainingSeconds % stats[1] == 0 && remainingSeconds != 0 && lastSeconds - remainingSeconds >= 1) {
							lastSeconds = remainingSeconds;
							setState((short) 1);
						}
						break;
					case 1:
						if (isReady()) {
							Actor tmplUnit = null;
							// One roll is tested against each of the stats[7] options in order, and
							// the first match wins.
							int numOptions = stats[7];
							int roll = MathUtil.randomInt(0, 99);
							// With thresholds 30 and 100, a roll of 45 fails the first and picks
							// the second option.
							for (int i = 0; i < numOptions; i++) {
								if (roll < stats[9 + i * 2]) {
									tmplUnit = Game.findActor(stats[8 + i * 2]);
									break;
								}
							}
							if (tmplUnit != null && stats[0] > 0) {
								Actor spawned_unit = Game.spawn(tmplUnit, true);
								if (spawned_unit != null) {
									spawned_unit.onReset();
									spawned_unit.setPosition(attrs[8], attrs[9]);
									spawned_unit.clearFlags(8192);
									spawned_unit.clearFlags(16384);
									spawned_unit.setFlags(16);
									spawned_unit.setFlags(8);
									spawned_unit.attrs[16] = (short) (nextDir != 0 ? 0 : 1);
									Game.actorPool.add(spawned_unit);
									stats[0]--;
								}
							}
							setState((short) 0);
						}
						break;
					case 2:
						if (isReady()) {
							setState(lastState);
						}
						break;
					}
				}
			}
		}
		return false;
	}

	public final boolean consumeCharge() {
		boolean alive = false;
		// Only an inactive gate loses health; it returns true when it survives the hit and false
		// otherwise.
		if (!active) {
			openTicks = 24;
			Monster2.attacking = true;
			stats[3] -= stats[4];
			if (stats[3] <= 0) {
				setFlags(8192);
				clearFlags(16);
				clearFlags(8);
			} else {
				if (attrs[3] != 2) {
					setState((short) 2);
				}
				alive = true;
			}
		}
		return alive;
	}
}
