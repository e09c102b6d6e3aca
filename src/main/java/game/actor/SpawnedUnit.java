/*
 * Spawns and runs moving units described by the Paths group and entry tables. spawnGroup and the
 * chain branch of dispatchState turn each entry into a unit. In that unit, stats[21..24] hold
 * velocity and acceleration, stats[28] a flag word and stats[31] a follow-up code, and onIdle
 * advances its position each tick. dispatchState ends units that stray too far from their spawn
 * point or the view, moves them and calls onAttack. Units owned by Enemy or Monster3 damage other
 * actors; units owned by Monster2, Unit or Monster damage the hero.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class SpawnedUnit extends Actor {
	private Actor owner;
	private int originX;
	private int originY;

	/**
	 * Positions are offset from the source, or from 110, 100 without one, and code 45 anchors to
	 * the screen at 400, 240 plus the camera x. If createUnit returns null the method returns at
	 * once, so later entries and groups are skipped while units already made stay.
	 */
	public static void spawnGroup(short groupId, Actor source) {
		short[][] group = Paths.groups[groupId];
		Actor spawned = null;
		for (int i = 0; i < group.length; i++) {
			short entryId = group[i][0];
			short[][] entries = Paths.entries[entryId];
			byte j = 0;
			while (j < entries.length) {
				short[] entry = entries[j];
				short[] attrs = new short[17];
				attrs[0] = 13;
				attrs[5] = -1;
				attrs[6] = entry[1];
				attrs[7] = entry[2];
				int baseX;
				if (entry[13] != 45) {
					if (source == null) {
						baseX = 110;
					} else {
						baseX = source.attrs[8];
					}
					// For example, entry[9] 20 with source x 300 gives x 320, which becomes 280
					// below if the source faces direction 0.
					attrs[8] = (short) (entry[9] + baseX);
					attrs[9] = (short) (entry[10] + (source == null ? (short) 100 : source.attrs[9]));
				} else {
					attrs[8] = (short) (entry[9] + 400 + Game.cameraX);
					attrs[9] = (short) (entry[10] + 240);
				}
				attrs[2] = source == null ? (short) 0 : source.attrs[2];
				// attrs[4] ends as 100 for any entry code except -1, which is copied as -1.
				if (entry[13] != -1) {
					attrs[4] = 100;
				} else {
					attrs[4] = entry[13];
				}
				spawned = Game.createUnit(attrs);
				if (entry != null && entry[13] == 44 && spawned != null) {
					spawned.inputLocked = true;
				}
				if (spawned != null && entry[13] == 88 && Game.hero != null) {
					spawned.attrs[8] = Game.hero.attrs[8];
					spawned.attrs[9] = Game.hero.attrs[9];
				}
				if (spawned == null) {
					return;
				}
				// onReset reallocates stats, so it must run before the stats slots below are
				// filled or they would be lost.
				spawned.onReset();
				spawned.setFlags(16);
				spawned.setFlags(8);
				// entry[4] * 256 / 360 rescales the angle to a 256-step circle, e.g. 90 becomes
				// 64, and entry[5] is the magnitude that rotX and rotY split into x and y parts.
				spawned.stats[21] = (short) MathUtil.rotX(entry[5], entry[4] * 256 / 360);
				spawned.stats[22] = (short) MathUtil.rotY(entry[5], entry[4] * 256 / 360);
				// onIdle adds stats[22] to attrs[9], so this negation reverses the vertical
				// direction rotY gives.
				spawned.stats[22] = (short) (-spawned.stats[22]);
				spawned.stats[23] = entry[7];
				spawned.stats[24] = entry[8];
				if (source != null) {
					// A Monster3 source is replaced by the hero, which then supplies the facing,
					// stats[25] and the owner.
					if (source instanceof Monster3) {
						source = Game.hero;
					}
					short dir = source.attrs[15];
					// Direction 0 mirrors horizontal speed, horizontal acceleration and the x
					// offset about the source and clears attrs[16]; direction 1 sets it.
					if (dir == 0) {
						spawned.stats[21] = (short) (-spawned.stats[21]);
						spawned.stats[23] = (short) (-spawned.stats[23]);
						if (entry[13] == 45) {
							spawned.attrs[8] = (short) (-entry[9] + 400 + Game.cameraX);
						} else {
							spawned.attrs[8] = (short) (-entry[9] + source.attrs[8]);
						}
						spawned.attrs[16] = 0;
					} else if (dir == 1) {
						spawned.attrs[16] = 1;
					}
					spawned.stats[25] = source.attrs[1];
				}
				// Slots 26 to 31 keep, in order, the entry id and the frame shown in state 8
				// (where -1 ends the unit). Then come the flag word tested by applyCommand,
				// entry[12], a bonus added to each hit's damage, and the code that dispatchState
				// treats as a group id when it is above zero and not 45.
				spawned.stats[26] = entryId;
				spawned.stats[27] = entry[6];
				spawned.stats[28] = entry[11];
				spawned.stats[29] = entry[12];
				spawned.stats[30] = entry[3];
				spawned.stats[31] = entry[13];
				if (source instanceof Unit) {
					spawned.hitWall = true;
				}
				// Flag bit 4 moves the unit onto the hero plus the entry offset; the owner cast
				// after this needs createUnit to build a SpawnedUnit for type 13.
				if ((spawned.stats[28] & 4) != 0) {
					spawned.attrs[8] = Game.hero.attrs[8];
					spawned.attrs[9] = Game.hero.attrs[9];
					spawned.attrs[8] = (short) (spawned.attrs[8] + entry[9]);
					spawned.attrs[9] = (short) (spawned.attrs[9] + entry[10]);
				}
				((SpawnedUnit) spawned).owner = source;
				j = (byte) (j + 1);
			}
		}
	}

	// tests a bit of the spawn entry's flag word (stats[28])
	private boolean applyCommand(int cmd) {
		return (stats[28] & cmd) != 0;
	}

	/**
	 * Sets flag 8192 and clears flags 16 and 8, the reverse of what spawning sets; every removal
	 * path in this class ends the unit through here.
	 */
	private void resetState() {
		setFlags(8192);
		clearFlags(16);
		clearFlags(8);
	}

	@Override
	public final void update() {
		// State 8 shows the entry's frame stats[27] or, when that is -1, ends the unit; any other
		// state shows frame attrs[7].
		switch (attrs[3]) {
		case 8:
			if (stats[27] != -1) {
				super.setFrameIndex((short) stats[27]);
			} else {
				resetState();
			}
			break;
		default:
			super.setFrameIndex(attrs[7]);
			break;
		}
	}

	@Override
	public final void paint(Graphics g, int drawX, int drawY) {
		// Units with flag bit 1 draw their animation directly, mirrored when attrs[16] is nonzero
		// or attrs has no slot 16, and with palette when capability 4 is set. The overlay 50
		// pixels above is drawn until the unit is ended. All other units use the base paint.
		if (applyCommand(1)) {
			AnimationPack animPack = getAnimation();
			if (animPack != null) {
				if (hasCapability(4)) {
					animPack.draw(g, attrs[7], animStep[0], drawX, drawY, attrs.length <= 16 || attrs[16] != 0, palette);
				} else {
					animPack.draw(g, attrs[7], animStep[0], drawX, drawY, attrs.length <= 16 || attrs[16] != 0);
				}
				if (!hasFlag(8192)) {
					paintOverlay(g, drawX, drawY - 50);
				}
			}
		} else {
			super.paint(g, drawX, drawY);
		}
	}

	@Override
	public final void onReset() {
		// 32 slots cover every index up to 31 used by the spawn code; the stored origin is the
		// reference for the distance limit in dispatchState.
		stats = new int[32];
		originX = attrs[8];
		originY = attrs[9];
	}

	@Override
	public final byte[][] getFrameTable() {
		return null;
	}

	@Override
	public final boolean isHittable() {
		return false;
	}

	@Override
	public final boolean dispatchState() {
		short currentX = attrs[8];
		short currentY = attrs[9];
		// Once the unit is ready and its code is a positive group id other than 45, it spawns that
		// group at its current position, ends itself and returns true.
		if (stats[31] > 0 && stats[31] != 45 && isReady()) {
			Actor spawned;
			short spawnGroupId = (short) stats[31];
			Actor ref = owner;
			short[][] groups = Paths.groups[spawnGroupId];
			// a failed spawn stops the whole group
			outer:
			for (int i = 0; i < groups.length; i++) {
				short entryId = groups[i][0];
				short[][] entries = Paths.entries[entryId];
				byte j = 0;
				while (j < entries.length) {
					short[] entry = entries[j];
					short[] attrs = new short[17];
					attrs[0] = 13;
					attrs[5] = -1;
					attrs[6] = entry[1];
					attrs[7] = entry[2];
					// Unlike spawnGroup, offsets are relative to this unit, mirroring does not
					// move the x offset, and flag bit 4 puts units exactly on the hero with no
					// offset added.
					attrs[8] = (short) (currentX + entry[9]);
					attrs[9] = (short) (currentY + entry[10]);
					attrs[2] = ref == null ? (short) 0 : ref.attrs[2];
					if (entry[13] != -1) {
						attrs[4] = 100;
					} else {
						attrs[4] = entry[13];
					}
					spawned = Game.createUnit(attrs);
					if (entry != null && entry[13] == 44 && spawned != null) {
						spawned.inputLocked = true;
					}
					if (spawned != null && entry[13] == 88 && Game.hero != null) {
						spawned.attrs[8] = Game.hero.attrs[8];
						spawned.attrs[9] = Game.hero.attrs[9];
					}
					if (spawned == null) {
						break outer;
					}
					spawned.onReset();
					spawned.setFlags(16);
					spawned.setFlags(8);
					spawned.stats[21] = (short) MathUtil.rotX(entry[5], entry[4] * 256 / 360);
					spawned.stats[22] = (short) MathUtil.rotY(entry[5], entry[4] * 256 / 360);
					spawned.stats[22] = (short) (-spawned.stats[22]);
					spawned.stats[23] = entry[7];
					spawned.stats[24] = entry[8];
					if (ref != null) {
						// ref stays the hero for the rest of the loop once a Monster3 owner is
						// met, so later units also get the hero as owner.
						if (ref instanceof Monster3) {
							ref = Game.hero;
						}
						short dir = ref.attrs[15];
						if (dir == 0) {
							spawned.stats[21] = (short) (-spawned.stats[21]);
							spawned.stats[23] = (short) (-spawned.stats[23]);
							spawned.attrs[16] = 0;
						} else if (dir == 1) {
							spawned.attrs[16] = 1;
						}
						spawned.stats[25] = ref.attrs[1];
					}
					spawned.stats[26] = entryId;
					spawned.stats[27] = entry[6];
					spawned.stats[28] = entry[11];
					spawned.stats[29] = entry[12];
					spawned.stats[30] = entry[3];
					spawned.stats[31] = entry[13];
					if (ref instanceof Unit) {
						spawned.hitWall = true;
					}
					((SpawnedUnit) spawned).owner = ref;
					if ((spawned.stats[28] & 4) != 0) {
						spawned.attrs[8] = Game.hero.attrs[8];
						spawned.attrs[9] = Game.hero.attrs[9];
					}
					j = (byte) (j + 1);
				}
			}
			resetState();
			return true;
		} else {
			// A unit more than 1600 horizontally or 480 vertically from its spawn point is ended,
			// e.g. origin x 100 and current x 1750 differ by 1650.
			if ((Math.abs(originX - currentX) > 1600 || Math.abs(originY - currentY) > 480)) {
				resetState();
			} else {
				// The unit is also ended once it leaves the view bounds, widened by 1000 on the
				// first, second and fourth values and by 800 on the third.
				short[] rect = { (short) (Game.viewBounds[0] - 1000), (short) (Game.viewBounds[1] - 1000), (short) (Game.viewBounds[2] + 800),
						(short) (Game.viewBounds[3] + 1000) };
				if (!MathUtil.contains(attrs[8], attrs[9], rect)) {
					resetState();
				} else if (applyCommand(16) || attrs[3] == 8) {
					switch (attrs[3]) {
					case 8:
						onDie();
						onAttack();
						break;
					default:
						if (!applyCommand(1)) {
							short[] innerRect = { (short) (Game.viewBounds[0] - 500), (short) (Game.viewBounds[1] - 500), (short) (Game.viewBounds[2] + 800),
									(short) (Game.viewBounds[3] + 500) };
							if (!MathUtil.contains(attrs[8], attrs[9], innerRect)) {
								onDie();
							}
						}
						onIdle();
						onAttack();
						break;
					}
				} else {
					// Plain units move, attack and switch to state 8 once ready, where update
					// shows the end frame or ends them.
					onIdle();
					onAttack();
					if (isReady()) {
						setState((short) 8);
					}
				}
			}
			return true;
		}
	}

	@Override
	public final void onAttack() {
		// Nothing happens until the animation is done and processEvent allows it. A null owner
		// matches none of the instanceof checks and returns without hitting anything.
		if (!isAnimDone() || !processEvent()) return;
		int nearCheck;
		// Owners other than Monster2, Unit and Monster take this branch and return at its end, and
		// only Enemy and Monster3 owners hit other actors in it. The hero-hitting code below is
		// reached only by Monster2, Unit and Monster owners.
		if (!(owner instanceof Monster2) && !(owner instanceof Unit) && !(owner instanceof Monster)) {
			if (owner instanceof Enemy || owner instanceof Monster3) {
				Enemy hero = Game.hero;
				hero.hitThisTurn = false;
				int frameTime = Game.animations[attrs[6]].getDamage(attrs[7], animStep[0]);
				// Code 44 skips the isNear test, so such a unit can hit any busy, hittable actor
				// whose box overlaps.
				nearCheck = (stats[31] == 44 ? 1 : 0);
				for (int i = 0; i < Game.activeCount; i++) {
					Actor target = Game.actors[Game.actorIndex[i]];
					if (target != null && (this.isNear(target) || nearCheck != 0) && target.isBusy() && target.isHittable()) {
						boolean leftFacing = applyCommand(1);
						// Depending on bit 1 and attrs[16], the type-2 box for this frame is
						// mirrored by negating and swapping its left and right edges (e.g. -10..30
						// becomes -30..10). It is then moved to the unit's position.
						short[] atkBox = Game.animations[attrs[6]].getBox((byte) 2, attrs[7], animStep[0]);
						if (leftFacing) {
							if (atkBox[0] == 0 && atkBox[0] == atkBox[2] || attrs.length <= 16 || attrs[16] != 0) {
								short tmp = atkBox[0];
								atkBox[0] = (short) (-atkBox[2]);
								atkBox[2] = (short) (-tmp);
							}
						} else if (atkBox[0] == 0 && atkBox[0] == atkBox[2] || attrs.length <= 16 || attrs[16] == 0) {
							short tmp = atkBox[0];
							atkBox[0] = (short) (-atkBox[2]);
							atkBox[2] = (short) (-tmp);
						}
						MathUtil.translate(atkBox, attrs[8], attrs[9]);
						if (MathUtil.overlaps(atkBox, target.getHitBox())) {
							if (target instanceof SummonGate) {
								((SummonGate) target).consumeCharge();
							} else {
								boolean bossPush = false;
								// States 3, 4, 5 and 7 cut the target's stats[10] percent chance
								// to a third, e.g. 30 becomes 10.
								if ((target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5 || target.attrs[3] == 7)
										&& MathUtil.chance(target.stats[10] / 3, 100) || target.attrs[3] != 3 && target.attrs[3] != 4
										&& target.attrs[3] != 5 && target.attrs[3] != 7 && MathUtil.chance(target.stats[10], 100)) {
									Monster2 monster;
									// When the roll passes, a Monster2 away from its groundY takes
									// hero.stats[0] plus the bonus at once and still gets the
									// regular damage below. Any other target is pushed into state
									// 10, with flash 54 drawn 40 pixels up, and skips that damage.
									if (target instanceof Monster2 && (monster = (Monster2) target).attrs[9] != monster.groundY) {
										bossPush = false;
										target.takeHit(this, hero.stats[0] + stats[30]);
										if (frameTime > 4) {
											Game.shake(5, 400);
										}
										hero.hitThisTurn = true;
									} else {
										bossPush = true;
									}
									if (bossPush) {
										target.setState((short) 10);
										Effect.addFlash(Game.spriteSet, (short) 54, target.attrs[8], target.attrs[9] - 40);
									}
								}
								if (!bossPush) {
									target.defaultDir = compareGreater(target.attrs[8], attrs[8]);
									if (!(target instanceof Monster) && !(target instanceof MeleeUnit)) {
										if (target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5 || target.attrs[3] == 7) {
											Effect.addEffect(Game.spriteSet, (short) (MathUtil.randomInt(3) + 37), 400, 240);
										}
										target.setState((short) (getFrameLength() + 12));
									}
									// Damage is a roll between hero.stats[0] and stats[1], plus
									// randomInt(10) percent of that roll, plus the unit's bonus
									// stats[30].
									int baseDmg = MathUtil.randomInt(hero.stats[0], hero.stats[1]);
									int flashBonus = MathUtil.randomInt(10) * baseDmg / 100;
									int totalDmg = 0;
									if (owner instanceof Monster3) {
										if (hero.companion != null) {
											totalDmg = stats[30] + baseDmg + flashBonus;
										} else {
											totalDmg = stats[30] + baseDmg + flashBonus;
										}
									} else if (owner instanceof Enemy) {
										totalDmg = stats[30] + baseDmg + flashBonus;
									}
									int catchRate = hero.stats[6];
									Enemy.lastHitX = target.attrs[8];
									Enemy.lastHitY = target.attrs[9];
									// hero.stats[6] is the critical chance; the Enemy statics
									// record where the hit landed and which reward follows.
									if (MathUtil.chance(catchRate)) {
										Enemy.rewardPending = true;
										SmsGateway.onCritical();
										Enemy.lootPending = false;
										target.criticalHit = true;
									} else {
										Enemy.rewardPending = false;
										Enemy.lootPending = true;
										int flashId = MathUtil.randomInt(6) + 31;
										Effect.addFlash(Game.spriteSet, (short) flashId, Enemy.lastHitX, Enemy.lastHitY);
										target.criticalHit = false;
									}
									// Every 50 score is one level, and higher levels add more,
									// e.g. score 5000 gives level 100, so 80 damage becomes 120.
									int lvl = hero.score / 50;
									if (lvl >= 200) {
										totalDmg += totalDmg * 150 / 100;
									} else if (lvl >= 150) {
										totalDmg += totalDmg;
									} else if (lvl >= 100) {
										totalDmg += totalDmg * 50 / 100;
									} else if (lvl >= 50) {
										totalDmg += totalDmg * 20 / 100;
									} else if (lvl >= 20) {
										totalDmg += totalDmg * 5 / 100;
									}
									// An active skill adds wstats[1] flat and wstats[2] percent of
									// a fresh roll on the hero's range.
									if (hero.activeSkill != -1) {
										short[] wstats = hero.skills[hero.activeSkill].buildStats(hero.skills[hero.activeSkill].level - 1);
										totalDmg += wstats[1];
										totalDmg += wstats[2] * MathUtil.randomInt(hero.stats[0], hero.stats[1]) / 100;
									}
									target.takeHit(this, totalDmg);
									if (frameTime > 4) {
										Game.shake(5, 400);
									}
									hero.hitThisTurn = true;
									// Each hit adds 50 score, plus 2 or 3 when a companion whose
									// stats[20] is not 3 exists, chosen by whether its stats[12]
									// is under 6.
									hero.score += 50;
									if (Game.hero.companion != null && Game.hero.companion.stats[20] != 3) {
										if (Game.hero.companion.stats[12] < 6) {
											hero.score += 2;
										} else {
											hero.score += 3;
										}
									}
									hero.attackCooldown = 0;
								}
								Game.refreshHud();
								// After any overlap with a non-gate target, the unit goes to state
								// 8 unless flag bit 2 is set, which lets it carry on.
								if (!applyCommand(2) && stateId != 8) {
									setState((short) 8);
								}
							}
						}
					}
				}
			}
			return;
		}
		nearCheck = (stats[31] == 44 ? 1 : 0);
		// The hero is hit when near (or the owner's stats[56] is 100, or the code is 44), the
		// front box overlaps, and the hero is in reach of the owner or the code is 44; the hero
		// then turns toward the owner.
		if (Game.hero != null && Game.hero.isHittable() && (isNear(Game.hero) || owner.stats[56] == 100 || nearCheck != 0)
				&& MathUtil.overlaps(getHitBoxFront(), Game.hero.getHitBox())
				&& (Game.hero.isInReach(owner) || stats[31] == 44)) {
			Game.hero.defaultDir = compareGreater(Game.hero.attrs[8], this.owner.attrs[8]);
			Game.hero.nextDir = (short) (this.owner.attrs[16] == 0 ? 1 : 0);
			Effect overlay = Effect.overlays[8];
			int flashDmg = 0;
			int frameResult = 2;
			// owner.stats[57] is the percent chance of a side effect chosen by owner.stats[49].
			// Kinds 0 and 1 add 2 percent of hero.stats[4] (e.g. 500 gives 10), while kinds 2 and
			// 3 place an overlay, each only when slot 8 is empty or finished.
			if (owner.stats[57] != 0 && MathUtil.chance(owner.stats[57])) {
				int px = Game.hero.attrs[8] - Game.cameraX;
				int py = Game.hero.attrs[9] - Game.cameraY;
				switch (owner.stats[49]) {
				case 0:
					flashDmg = Game.hero.stats[4] * 2 / 100;
					if (overlay == null || overlay.isFinished()) {
						Effect.setSlotEffect((byte) 8, Game.spriteSet, (short) 43, px, py, Game.hero, (byte) 15);
					}
					break;
				case 1:
					flashDmg = Game.hero.stats[4] * 2 / 100;
					if (overlay == null || overlay.isFinished()) {
						Effect.setSlotEffect((byte) 8, Game.spriteSet, (short) 44, px, py, Game.hero, (byte) 15);
					}
					break;
				case 2:
					py += 5;
					frameResult = 6;
					if (overlay == null || overlay.isFinished()) {
						Effect.setOverlay(Game.spriteSet, (short) 45, px, py, (byte) 4, (byte) 6);
					}
					break;
				case 3:
					py -= 70;
					frameResult = 5;
					if (overlay == null || overlay.isFinished()) {
						Effect.setOverlay(Game.spriteSet, (short) 48, px, py, (byte) 10, (byte) 5);
					}
					break;
				default:
					break;
				}
			}
			// overlay was read before the switch, so an effect started above does not block this
			// state change; a finished overlay needs a 10 percent roll or hitWall.
			if (overlay == null || (overlay.isFinished() && (MathUtil.chance(10) || hitWall))) {
				Game.hero.setState((short) (this.getFrameLength() + 14));
			}
			Game.hero.takeHit(this, flashDmg + owner.stats[0] + stats[30]);
			// inputLocked units, those with code 44, end after hitting the hero; frame result 6
			// comes from kind 2 and starts the hero's animation.
			if (inputLocked) {
				setState((short) 8);
			}
			if (frameResult == 6) {
				Game.hero.startAnim();
			}
		}
	}

	@Override
	public final void onDie() {
		// Ends the unit only once it is ready, so callers may invoke this every tick.
		if (isReady()) {
			resetState();
		}
	}

	@Override
	public final void onIdle() {
		// Position moves by the velocity, then velocity changes by the acceleration, e.g. x speed
		// 10 with acceleration -2 moves 10 now and 8 next tick.
		attrs[8] = (short) (attrs[8] + stats[21]);
		attrs[9] = (short) (attrs[9] + stats[22]);
		stats[21] = (short) (stats[21] + stats[23]);
		stats[22] = (short) (stats[22] + stats[24]);
	}
}
