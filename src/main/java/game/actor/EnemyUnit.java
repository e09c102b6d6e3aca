/*
 * Drives one enemy. Each tick dispatchState either walks a scripted route of relative offsets or
 * runs an AI that targets the nearest qualifying spawn-group member or the hero, picks a move
 * code, and turns that code into state changes. onReset rebuilds stats from per-instance attrs and
 * level-based cubic curves, and decides which of the two modes starts. attackTargets deals melee
 * damage with guard, critical, score-tier and skill bonuses. takeHit and addHealth lower hp, show
 * damage digits and switch to state 16 at zero hp, where onDie awards points and spawns item and
 * coin drops. setState records the previous state, restarts stepCount and counts kills in
 * Game.eventRecords, while statics on Enemy and Game carry hit position, battle and kill flags to
 * other code.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends Actor {
   /**
    * Row i holds i for every state from 0 to 24, so update sets the frame index equal to the state
    * number. State 100 is mapped separately to 1, and any other state leaves the frame as it is.
    */
   public static final short[][] frameTable = new short[][]{new short[1], {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23}, {24}};
   public static boolean debugMode = false;
   /**
    * Chosen afresh on each AI tick as the nearest qualifying spawn-group member closer than 640,
    * or left null, in which case no move is chosen from it that tick.
    */
   public Actor target;
   /**
    * Cleared at the start of each attack pass and set when a hit lands; while it is true, the end
    * of dispatchState does not advance animStep[1].
    */
   boolean attacked;
   /**
    * Line that a fall lands on. While not falling, dispatchState copies the current y into it
    * every tick, so a new fall returns to the height where it began.
    */
   public short groundY;
   public boolean falling;
   /**
    * Per-tick y change during a fall, and the amount added to it each tick; beginFall reloads both
    * from the current frame.
    */
   public short velocity;
   public short gravity;
   private boolean stunned;
   private boolean frozen;
   private boolean effectOver;
   private int moveDir;
   private boolean blocked;
   private int lane;
   private short[][] path;
   private boolean spawned;
   public boolean burning;
   /**
    * One countdown shared by the stunned, frozen and burning effects; each active effect
    * decrements it in the same tick, so two effects at once use it up faster.
    */
   int timer;
   /**
    * Hp taken by each periodic effect tick in dispatchState.
    */
   int knockback;
   Animation idleAnim;
   Animation dieAnim;
   /**
    * Ticks since the last accepted hit: dispatchState increments it in AI mode and takeHit resets
    * it to 0.
    */
   public int idleTicks;
   public int hp;
   public int maxHp;
   /**
    * Extra full passes of the route already made when stats[42] caps the number of passes.
    */
   int escapeCount;
   /**
    * Selects the second set of digit glyphs, ten effect ids higher, for damage numbers.
    */
   boolean scripted;
   /**
    * Overlay sprites drawn by paint: burnEffect while stunned, freezeEffect while frozen and
    * shieldEffect while burning.
    */
   private Animation burnEffect = new Animation(Game.spriteSet, (short)66, 0);
   private Animation freezeEffect = new Animation(Game.spriteSet, (short)66, 0);
   private Animation shieldEffect = new Animation(Game.spriteSet, (short)66, 0);
   /**
    * AI behaviour countdowns, where -1 means not running. A branch that starts one sets it (chase
    * 15, wait 15, dodge 5 or 1, range 2) and sets the others to -1. A running chase or dodge
    * counter re-enters its branch without the range or chance test until it passes 0. A chase
    * started at 15 holds its branch for 17 ticks: one tick to start it, fifteen to count down to
    * 0, and one more to reach -1.
    */
   public int waitLeft = -1;
   public int chaseLeft = -1;
   public int guardLeft = -1;
   public int patrolLeft = -1;
   public int dodgeLeft = -1;
   public int scanLeft = -1;
   public int rangeLeft = -1;
   private boolean wandered = false;
   public boolean scriptControlled = false;
   /**
    * Frame index that a script-controlled enemy returns to each time its animation is ready.
    */
   private short savedFrame = 0;
   /**
    * Twelve values computed from the level curves in onReset; index 11 is the point reward that
    * onDie pays.
    */
   public final short[] curveStats = new short[12];
   final int baseSpeed = 50;
   private boolean initialized = false;
   /**
    * Display names indexed by animation kind attrs[6] minus 14, which covers kinds 14 to 22.
    */
   public static String[] nameTable = new String[]{"流浪鼠", "毒蝎", "恐狼", "雪人", "强盗", "幽灵", "瑞德拉", "约里克", "炎火龙"};
   /**
    * Suffix picked once, on the first HUD paint, from six characters, and appended to the names of
    * kinds 14 to 19.
    */
   public String label = null;
   /**
    * Animation cursor for the extra sequence that paint draws from Game.playerSlot when stats[55]
    * is 1; advance moves it after each draw.
    */
   public short[] pos = new short[2];
   /**
    * HUD countdown read by paint. Above 0 it shows the name and hp, at 0 it clears the HUD, and
    * below 0 paint leaves the HUD alone. States 12 to 14 and 17 reset it to 30 on every tick.
    */
   public int talkTimer = 0;
   public boolean retreating = false;
   int lastState2 = -1;

   // Maps the angle towards (x, y) onto one of eight directions.
   private short directionTo(int x, int y) {
      int angle = MathUtil.angle(x - this.attrs[8], y - this.attrs[9]);
      short dir;
      // The angle is split into 32-wide sectors starting above 16, and the codes come out as 7, 3,
      // 6, 0, 4, 2 and 5 in turn; anything at or below 16, or above 240, gives 1. An angle of 100
      // lies in the 80 to 112 sector and gives 6.
      if(16 < angle && angle <= 48) {
         dir = 7;
      } else if(48 < angle && angle <= 80) {
         dir = 3;
      } else if(80 < angle && angle <= 112) {
         dir = 6;
      } else if(112 < angle && angle <= 144) {
         dir = 0;
      } else if(144 < angle && angle <= 176) {
         dir = 4;
      } else if(176 < angle && angle <= 208) {
         dir = 2;
      } else if(208 < angle && angle <= 240) {
         dir = 5;
      } else {
         dir = 1;
      }

      return dir;
   }

   /**
    * Velocity and gravity are reloaded on every call, but groundY and attrs[4] only when a fall
    * begins, so a second hit in mid-air keeps the original ground line. takeHit calls this on
    * every hit, including hits it ignores.
    */
   private void beginFall() {
      this.velocity = (short)this.getFrameDelay();
      this.gravity = (short)this.getFrameEvents();
      if(!this.falling) {
         this.falling = true;
         this.attrs[4] = 100;
         this.groundY = this.attrs[9];
      }

   }

   /**
    * Runs only on a tick where the animation is done and processEvent reports the event. frame is
    * the current frame's damage value from the animation table; when it is above 4, each landed
    * hit also shakes the screen.
    */
   private void attackTargets() {
      if(this.isAnimDone() && this.processEvent()) {
         int frame = Game.animations[this.attrs[6]].getDamage(this.attrs[7], this.animStep[0]);
         this.attacked = false;

         for(int i = 0; i < Game.activeCount; ++i) {
            Actor other = Game.actors[Game.actorIndex[i]];
            // An inactive SummonGate uses a charge and ends the whole pass, including the
            // zero-damage loop below, so actors later in the list are not checked this tick. The
            // hit test excludes gates, so every active gate falls through to the final else and
            // uses a charge as well.
            if(other instanceof SummonGate && !other.active) {
               ((SummonGate)other).consumeCharge();
               return;
            }

            // A target must be near, busy, hittable (isHittable) and overlap the front hit box.
            // SummonGates never take damage here.
            if(other != null && this.isNear(other) && other.isBusy() && other.isHittable() && MathUtil.overlaps(this.getHitBoxFront(), other.getHitBox()) && !(other instanceof SummonGate)) {
               boolean guarded;
               // Guard roll: a third of the chance while the target is attacking
               if((other.attrs[3] != 3 && other.attrs[3] != 4 && other.attrs[3] != 5 && other.attrs[3] != 7 || !MathUtil.chance(other.stats[10] / 3, 100)) && (other.attrs[3] == 3 || other.attrs[3] == 4 || other.attrs[3] == 5 || other.attrs[3] == 7 || !MathUtil.chance(other.stats[10], 100))) {
                  guarded = false;
               } else {
                  Monster2 monster;
                  // A Monster2 off its ground line is never guarded. It takes a hit scaled from
                  // the player's attack, which is also copied into this enemy's stats[0]. The
                  // regular damage below then lands as well, so it gets two takeHit calls.
                  if(other instanceof Monster2 && (monster = (Monster2)other).attrs[9] != monster.groundY) {
                     this.stats[0] = Game.hero.stats[0];
                     other.takeHit(this, MathUtil.randomInt(10) * this.stats[0] / 100 + this.stats[0]);
                     if(frame > 4) {
                        Game.shake(5, 400);
                     }

                     this.attacked = true;
                     guarded = false;
                  } else {
                     guarded = true;
                  }

                  // A guarded target is put in state 10 and a guard flash appears 40 px above its
                  // feet; no damage is dealt to it.
                  if(guarded) {
                     other.setState((short)10);
                     Effect.addFlash(Game.spriteSet, (short)54, other.attrs[8], other.attrs[9] - 40);
                  }
               }

               if(!guarded) {
                  // The target's facing is set from which side of this enemy it stands on.
                  other.defaultDir = this.compareGreater(other.attrs[8], this.attrs[8]);
                  // Monster and MeleeUnit keep their current state. Any other target goes to state
                  // getFrameLength() + 12, and one caught in state 3, 4, 5 or 7 also gets a random
                  // effect, from id 37 upward, at screen point 400, 240.
                  if(!(other instanceof Monster) && !(other instanceof MeleeUnit)) {
                     if(other.attrs[3] == 3 || other.attrs[3] == 4 || other.attrs[3] == 5 || other.attrs[3] == 7) {
                        Effect.addEffect(Game.spriteSet, (short)(MathUtil.randomInt(3) + 37), 400, 240);
                     }

                     other.setState((short)(this.getFrameLength() + 12));
                  }

                  // Base damage is attack plus randomInt(10) percent of it: attack 200 with a roll
                  // of 7 gives 200 + 14 = 214.
                  int bonus = MathUtil.randomInt(10) * this.stats[0] / 100;
                  int damage = this.stats[0] + bonus;
                  int critChance = this.stats[6];
                  Enemy.lastHitX = other.attrs[8];
                  Enemy.lastHitY = other.attrs[9];
                  // A critical roll against stats[6] doubles the damage. The Enemy flags record
                  // whether the last hit was critical, and the random hit flash at the target
                  // appears on the non-critical path.
                  if(MathUtil.chance(critChance)) {
                     damage <<= 1;
                     Enemy.rewardPending = true;
                     Enemy.lootPending = false;
                     if(other instanceof Monster2) {
                        ((Monster2)other).criticalHit = true;
                     }
                  } else {
                     Enemy.rewardPending = false;
                     Enemy.lootPending = true;
                     int flash = MathUtil.randomInt(6) + 31;
                     Effect.addFlash(Game.spriteSet, (short)flash, Enemy.lastHitX, Enemy.lastHitY);
                     if(other instanceof Monster2) {
                        ((Monster2)other).criticalHit = false;
                     }
                  }

                  // Each landed hit adds 50 to the hero's score below, so score / 50 grows by one
                  // per hit. The tiers are tested from the top down; at 100, damage rises by half,
                  // so 214 becomes 321.
                  int combo = Game.hero.score / 50;
                  if(combo >= 200) {
                     damage = damage * 150 / 100;
                  } else if(combo >= 150) {
                     damage += damage;
                  } else if(combo >= 100) {
                     damage += damage * 50 / 100;
                  } else if(combo >= 50) {
                     damage += damage * 20 / 100;
                  } else if(combo >= 20) {
                     damage += damage * 5 / 100;
                  }

                  // The hero's skill 1 adds its buildStats value [2] as a percentage of the
                  // damage: 321 with a value of 10 becomes 321 + 32 = 353.
                  other.takeHit(this, damage + Game.hero.skills[1].buildStats(Game.hero.skills[1].level)[2] * damage / 100);
                  if(frame > 4) {
                     Game.shake(5, 400);
                  }

                  this.attacked = true;
                  // Landing a hit also resets the hero's attack cooldown.
                  Game.hero.score += 50;
                  Game.hero.attackCooldown = 0;
               }
            } else if(other instanceof SummonGate) {
               ((SummonGate)other).consumeCharge();
            }
         }

         // Every near, hittable object that overlaps the front box also gets a takeHit call with 0
         // damage.
         for(int i = 0; i < Game.activeCount; ++i) {
            Actor other = Game.actors[Game.actorIndex[i]];
            if(other != null && this.isNear(other) && other.isHittable() && MathUtil.overlaps(this.getHitBoxFront(), other.getHitBox())) {
               other.takeHit(this, 0);
            }
         }

      }
   }

   @Override
   public final void update() {
      // State 100 uses frame 1, states 0 to 24 use frameTable, and any other state keeps its
      // current frame.
      if(this.attrs[3] == 100) {
         super.setFrameIndex((short)1);
      } else if(this.attrs[3] < frameTable.length) {
         super.setFrameIndex(frameTable[this.attrs[3]][0]);
      }

   }

   @Override
   public final void addHealth(int amount) {
      // hp is clamped to 0..maxHp before the digits are shown, but the digits show the full amount
      // passed in, not the clamped change.
      this.hp += amount;
      if(this.hp < 0) {
         this.hp = 0;
      } else if(this.hp > this.maxHp) {
         this.hp = this.maxHp;
      }

      // Each digit of the absolute amount becomes one effect whose id is the digit value (the
      // character minus '0') plus the glyph offset. The effects are placed 15 px apart, 52 px
      // above the feet, in screen coordinates. An amount of -37 shows effects 3 and 7, or 13 and
      // 17 for a scripted enemy.
      String digits = String.valueOf(Math.abs(amount));
      int glyphOffset = this.scripted?10:0;

      for(int i = 0; i < digits.length(); ++i) {
         Effect.addEffect(Game.spriteSet, (short)(digits.charAt(i) + glyphOffset - 48), this.attrs[8] + i * 15 - Game.cameraX, this.attrs[9] - 52 - Game.cameraY);
      }

      // At 0 hp the enemy enters state 16, starts a fall and gets flag 16384, which makes takeHit
      // ignore further hits.
      if(this.hp <= 0) {
         this.setState((short)16);
         this.beginFall();
         this.setFlags(16384);
      }

   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      AnimationPack anim = this.getAnimation();
      if(anim != null) {
         anim.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.attrs[16] == 0);
         // Flag 8192 skips the HUD update, the overlay and the stunned sprite.
         if(!this.hasFlag(8192)) {
            if(this.talkTimer >= 0) {
               String name;
               if(this.talkTimer == 0) {
                  Game.hudValue = 0;
                  Game.hudMax = 0;
                  name = "";
               } else {
                  Game.hudValue = this.hp;
                  Game.hudMax = this.maxHp;
                  int kind = this.attrs[6];
                  if(this.label == null) {
                     // The label is picked only while it is null, so each enemy keeps the same
                     // suffix once it has one.
                     switch(MathUtil.randomInt(0, 5)) {
                     case 0:
                        this.label = "甲";
                        break;
                     case 1:
                        this.label = "乙";
                        break;
                     case 2:
                        this.label = "丙";
                        break;
                     case 3:
                        this.label = "丁";
                        break;
                     case 4:
                        this.label = "戊";
                        break;
                     case 5:
                        this.label = "戌";
                        break;
                     default:
                        break;
                     }
                  }

                  // Kinds 14 to 19 show the table name plus the label, kinds 20 to 22 show the
                  // plain name, and any other kind shows an empty name; kind - 14 stays within the
                  // nine-entry table.
                  if(kind >= 14 && kind <= 22) {
                     if(kind < 20) {
                        name = nameTable[kind - 14] + this.label;
                     } else {
                        name = nameTable[kind - 14];
                     }
                  } else {
                     name = "";
                  }
               }

               Game.hudName = name;
               --this.talkTimer;
            }

            this.paintOverlay(graphics, x, y - 50);
         }

         // With stats[55] at 1, sequence 5 of the Game.playerSlot animation is drawn at the
         // enemy's position, then advanced through pos for the next paint.
         if(this.stats[55] == 1 && !this.hasFlag(8192)) {
            Game.animations[Game.playerSlot].draw(graphics, 5, this.pos[0], x, y, false);
            Game.animations[Game.playerSlot].advance((short)5, this.pos);
         }

         if(this.stunned && !this.hasFlag(8192)) {
            this.burnEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - 40 - Game.cameraY);
         }

         if(this.frozen) {
            this.freezeEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
         }

         if(this.burning) {
            this.shieldEffect.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
         }

         // takeHit lowers stats[4] on each hit that gets past defence, so idleAnim shows once
         // stats[4] reaches 0; onDie restarts the same animation.
         if(this.stats[4] <= 0 && this.idleAnim != null) {
            this.idleAnim.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
         }

         // onReset creates dieAnim only when stats[55] is 1, the same test used here.
         if(this.stats[55] == 1) {
            this.dieAnim.draw(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
         }
      }

   }

   @Override
   public final void setState(short state) {
      // lastState is taken before the overwrite, so the switch below sees the state being left.
      this.lastState = this.attrs[3];
      this.attrs[3] = state;
      // stepCount restarts for each state; state 0 uses it to leave idle after 40 steps.
      this.stepCount = 0;
      this.syncFrameFlags();
      this.syncDirection();
      switch(this.lastState) {
      // Leaving state 0 resets lane. A call such as setState(lane + 3) has already computed its
      // argument, so the reset does not change the state it chose.
      case 0:
         this.lane = 0;
         break;
      default:
         break;
      }

      switch(this.attrs[3]) {
      case 16:
         // Count this kill in the script table entries for this enemy id
         if(Game.eventRecords != null) {
            // eventRecords holds groups of four strings: [i+1] is the enemy id, [i+2] the kill
            // target and [i+3] the kills so far. A matching group counts up until it equals the
            // target: a target of 5 with 4 kills becomes 5, and the next kill leaves it at 5.
            for(int i = 0; i < Game.eventRecords.size(); i += 4) {
               short enemyId = Short.parseShort((String)Game.eventRecords.elementAt(i + 1));
               if(this.stats[50] == enemyId) {
                  int killed = Short.parseShort((String)Game.eventRecords.elementAt(i + 3));
                  if(killed != Short.parseShort((String)Game.eventRecords.elementAt(i + 2))) {
                     Game.eventRecords.setElementAt(String.valueOf(++killed), i + 3);
                  }
               }
            }
         }
         break;
      default:
         break;
      }

      // update sets the frame for the new state, and only then is stats[13], the speed passed to
      // moveInDirection, read from getAnimSpeed.
      this.update();
      this.stats[13] = (short)this.getAnimSpeed();
   }

   // Every hit deals the passed damage minus defence.
   @Override
   public final boolean takeHit(Actor attacker, int damage) {
      boolean hit = true;
      // Starts or refreshes a fall on every call, whether the hit is taken or ignored.
      this.beginFall();
      if(!this.hasFlag(8192) && !this.hasFlag(16384)) {
         // The first accepted hit switches the enemy from route following to AI mode.
         if(this.stats[43] == 0) {
            this.stats[43] = 1;
         }

         // maxHit records the largest raw damage, before defence. With damage 120 and defence 50,
         // hp and stats[4] each drop by 70.
         int dealt = damage - this.stats[2];
         if(Math.abs(damage) > Enemy.maxHit) {
            Enemy.maxHit = Math.abs(damage);
         }

         // A defence at or above the damage still costs 1 hp.
         if(dealt <= 0) {
            this.addHealth(-1);
         } else {
            this.stats[4] -= dealt;
            this.addHealth(-dealt);
         }

         Enemy.hitReceived = true;
         // stats[21] is refilled from stats[20] when more than 5 ticks have passed since the last
         // hit, then lowered by the attacker's attack value.
         if(this.idleTicks > 5) {
            this.stats[21] = this.stats[20];
         }

         this.idleTicks = 0;
         this.stats[21] -= attacker.stats[0];
      } else {
         this.beginFall();
         hit = false;
      }

      return hit;
   }

   @Override
   public final void onReset() {
      // These attrs are raised in place, so each reset adds the completed waves again. A level of
      // 8 after 3 waves becomes 11, and the values copied from attrs 48, 50 and 52 rise by the
      // same amount.
      this.attrs[46] += WaveController.completedWaves;
      this.attrs[48] += WaveController.completedWaves;
      this.attrs[50] += WaveController.completedWaves;
      this.attrs[52] += WaveController.completedWaves;
      // A fresh array zeroes every stat not set below, including stats[41], the current route row.
      this.stats = new int[58];
      this.defaultDir = 1;
      this.nextDir = this.attrs[16];
      // 800 by 480 is the box around the enemy inside which the AI may start a chase.
      this.stats[22] = 800;
      this.stats[23] = 480;
      this.stats[24] = this.attrs[27];
      this.stats[25] = this.attrs[28];
      this.stats[26] = this.attrs[29];
      this.stats[27] = this.attrs[30];
      this.stats[28] = this.attrs[31];
      this.stats[29] = this.attrs[32];
      this.stats[30] = this.attrs[33];
      this.stats[31] = this.attrs[34];
      this.stats[32] = this.attrs[35];
      this.stats[33] = this.attrs[36];
      this.stats[34] = this.attrs[37];
      this.stats[37] = this.attrs[40];
      this.stats[38] = this.attrs[41];
      this.stats[35] = this.attrs[38];
      this.stats[36] = this.attrs[39];
      this.stats[10] = this.attrs[23];
      this.stats[39] = this.attrs[42];
      this.stats[40] = this.attrs[43];
      this.stats[44] = this.attrs[44];
      this.stats[45] = this.attrs[47];
      this.stats[46] = this.attrs[48];
      this.stats[47] = this.attrs[49];
      this.stats[48] = this.attrs[50];
      this.stats[49] = this.attrs[51];
      this.stats[57] = this.attrs[52];
      // stats[50] picks the statCurves row and is the enemy id matched in eventRecords; stats[51]
      // is the level.
      this.stats[50] = this.attrs[45];
      this.stats[51] = this.attrs[46];
      this.stats[52] = this.attrs[55];
      this.stats[54] = this.attrs[56];
      this.stats[55] = this.attrs[53];
      this.stats[56] = this.attrs[54];
      // Every behaviour countdown starts idle.
      this.waitLeft = -1;
      this.chaseLeft = -1;
      this.guardLeft = -1;
      this.patrolLeft = -1;
      this.dodgeLeft = -1;
      this.rangeLeft = -1;
      this.scanLeft = -1;
      int level = this.stats[51];

      // Each stat is a cubic polynomial of the level
      for(int i = 0; i < this.curveStats.length; ++i) {
         short cubic = DataTables.statCurves[this.stats[50]][i][0];
         short square = DataTables.statCurves[this.stats[50]][i][1];
         short linear = DataTables.statCurves[this.stats[50]][i][2];
         short constant = DataTables.statCurves[this.stats[50]][i][3];
         // Each term is divided by 100 separately and truncated. Level 10 with coefficients 5, 20,
         // 300 and 1000 gives 50 + 20 + 30 + 10 = 110. The cube overflows int past level 1290;
         // curveStats keeps only the short value, while maxHp keeps the int.
         int value = cubic * (level * level * level) / 100 + square * (level * level) / 100 + linear * level / 100 + constant / 100;
         // maxHp keeps the full int value of curve 1, while curveStats keeps only its short.
         if(i == 1) {
            this.maxHp = value;
         }

         this.curveStats[i] = (short)value;
      }

      // curveStats index 1 is max hp, 3 feeds stats[5] and [15], 4 is the attack used as hit damage, 5
      // is the defence used by takeHit, and 6 is the critical chance used by attackTargets.
      this.stats[4] = this.stats[14] = this.curveStats[1];
      this.hp = this.maxHp;
      this.stats[5] = this.stats[15] = this.curveStats[3];
      this.stats[0] = this.curveStats[4];
      this.stats[2] = this.curveStats[5];
      this.stats[6] = this.curveStats[6];
      this.idleAnim = new Animation(Game.spriteSet, (short)51, 0);
      if(this.stats[55] == 1) {
         this.dieAnim = new Animation(Game.spriteSet, (short)52, -1);
      }

      // Flag 1024 makes the enemy script controlled; nothing here clears scriptControlled, and
      // dispatchState then only restores savedFrame.
      if(this.hasFlag(1024)) {
         this.scriptControlled = true;
         this.savedFrame = this.attrs[7];
      }

      if(!this.scriptControlled) {
         // An attrs[21] of -1 means the enemy has no route.
         if(this.attrs[21] != -1) {
            short[][][] pathTable = Paths.routes;
            // Path row layout: [0] track into Paths.offsets, [1] repeat count, [2] repeats
            // done, [3] current step, [4] frame index applied when the row starts.
            this.path = new short[pathTable[this.attrs[21]].length][5];

            for(int i = 0; i < this.path.length; ++i) {
               for(int j = 0; j < this.path[0].length; ++j) {
                  this.path[i][0] = pathTable[this.attrs[21]][i][0];
                  this.path[i][1] = pathTable[this.attrs[21]][i][1];
                  this.path[i][2] = 0;
                  // Steps start at 1, here and on every restart in dispatchState, so offset pair 0
                  // of a track is not applied.
                  this.path[i][3] = 1;
                  this.path[i][4] = pathTable[this.attrs[21]][i][2];
               }
            }

            // Route mode starts on the first row's frame. The return skips setState(0), so the
            // state is left as it was.
            this.setFrameIndex(this.path[0][4]);
            this.stats[43] = 0;
            return;
         }

         // Without a route, the enemy starts in AI mode in state 0.
         this.stats[43] = 1;
         this.setState((short)0);
      }

   }

   @Override
   public final byte[][] getFrameTable() {
      return null;
   }

   @Override
   public final boolean isHittable() {
      boolean hittable = true;
      // State 16 is unhittable in every case, and so is a negative hp while stats exist.
      if(this.stats != null && this.hp < 0 || this.attrs[3] == 16) {
         hittable = false;
      } else if((!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || this.attrs[3] == 12 && this.getTotalDuration() - this.getTotalTicks() >= 8 || this.attrs[3] == 15 || this.attrs[3] == 16) && !this.burning) {
         hittable = false;
      }

      return hittable;
   }

   @Override
   public final boolean dispatchState() {
      // A script-controlled enemy skips effects, falling and AI, and only returns to savedFrame
      // when its animation is ready.
      if(this.scriptControlled) {
         if(this.isReady()) {
            this.setFrameIndex(this.savedFrame);
         }
      } else {
         // While stunned, a ready animation sends the enemy back to state 0, and effect damage
         // lands whenever the timer is a multiple of half the tick rate: with a tick rate of 20,
         // every 10 ticks. The stun ends when the timer runs out or flag 8192 is set.
         if(this.stunned) {
            --this.timer;
            if(this.timer > 0 && !this.hasFlag(8192)) {
               if(this.isReady()) {
                  this.setState((short)0);
               }

               if(this.timer % (Game.tickRate >> 1) == 0L) {
                  this.addHealth(-this.knockback);
               }
            } else {
               this.stunned = false;
            }
         }

         if(this.frozen) {
            --this.timer;
            // effectOver is true when the freeze sprite is missing or finished.
            this.effectOver = this.freezeEffect == null || this.freezeEffect.isFinished();
            if(this.timer <= 0) {
               this.frozen = false;
            }

            if(this.timer % (Game.tickRate >> 1) == 0L && !this.hasFlag(16384)) {
               this.addHealth(-this.knockback);
            }
         }

         // Burning counts down only while on the ground line, two per tick, so as the only effect
         // it lasts half as many ticks as its timer value; flag 4096 is held while it runs.
         if(this.burning && this.attrs[9] == this.groundY) {
            this.setFlags(4096);
            this.timer -= 2;
            if(this.timer <= 0) {
               this.clearFlags(4096);
               this.burning = false;
            }

            if(this.timer % (Game.tickRate >> 1) == 0L && !this.hasFlag(16384)) {
               this.addHealth(-this.knockback);
            }
         }

         if(this.falling) {
            // y moves by velocity, then velocity grows by gravity: a velocity of 6 with gravity 2
            // moves y by 6, 8 and 10 until it reaches groundY. There it is pinned, attrs[4] is
            // zeroed and the fall ends.
            this.attrs[9] += this.velocity;
            this.velocity += this.gravity;
            if(this.attrs[9] >= this.groundY) {
               this.attrs[9] = this.groundY;
               this.attrs[4] = 0;
               this.falling = false;
            }
         } else {
            this.groundY = this.attrs[9];
         }

         // While cmdToggle10 is set, every state except 12 to 16 is forced back to 0 on each tick.
         if(cmdToggle10 && this.attrs[3] != 16 && this.attrs[3] != 12 && this.attrs[3] != 13 && this.attrs[3] != 14 && this.attrs[3] != 15 && this.attrs[3] != 16) {
            this.setState((short)0);
         }

         // stats[43] selects the mode: 0 follows the path and anything else runs the AI below.
         // takeHit sets it to 1 on the first hit, so any hit ends path following.
         if(this.stats[43] == 0) {
            // Follow the scripted path, clamped to the map
            if(this.stats[43] != 1) {
               short[][] frames = Paths.offsets;
               // stats[41] is the current route row. Its track and step pick an offset pair that
               // is added to the current position, so the route is relative to where the enemy
               // stands.
               short track = this.path[this.stats[41]][0];
               short step = this.path[this.stats[41]][3];
               int x = this.attrs[8] + frames[track][step << 1];
               short baseY = this.attrs[9];
               int y = frames[track][(step << 1) + 1] + baseY;
               // A position at or beyond an edge is pulled to half a view inside it: with a map
               // 1000 wide and a view 240 wide, x 1005 becomes 880.
               if(x <= 0) {
                  x = Game.map.getViewWidth() >> 1;
               } else if(x >= Game.map.getWidth()) {
                  x = Game.map.getWidth() - (Game.map.getViewWidth() >> 1);
               }

               if(y <= 0) {
                  y = Game.map.getViewHeight() >> 1;
               } else if(y >= Game.map.getHeight()) {
                  y = Game.map.getHeight() - (Game.map.getViewHeight() >> 1);
               }

               this.setPosition((short)x, (short)y);
               this.path[this.stats[41]][3]++;
               // A track is done when the step reaches its pair count. Its row then repeats until
               // [2] reaches [1], so a row with [1] of 3 plays its track three times.
               if(this.path[this.stats[41]][3] >= frames[this.path[this.stats[41]][0]].length / 2) {
                  this.path[this.stats[41]][2]++;
                  if(this.path[this.stats[41]][2] < this.path[this.stats[41]][1]) {
                     this.path[this.stats[41]][3] = 1;
                  } else {
                     // Moving to the next row resets its repeat count and applies its frame.
                     this.stats[41]++;
                     if(this.stats[41] < this.path.length) {
                        this.path[this.stats[41]][2] = 0;
                        this.setFrameIndex(this.path[this.stats[41]][4]);
                     } else if(this.stats[42] == -1) {
                        this.stats[41] = 0;

                        for(int i = 0; i < this.path.length; ++i) {
                           for(int j = 0; j < this.path[0].length; ++j) {
                              this.path[i][2] = 0;
                              this.path[i][3] = 1;
                           }
                        }
                     } else {
                        if(this.stats[42] > this.escapeCount + 1) {
                           this.stats[41] = 0;

                           for(int i = 0; i < this.path.length; ++i) {
                              for(int j = 0; j < this.path[0].length; ++j) {
                                 this.path[i][2] = 0;
                                 this.path[i][3] = 1;
                              }
                           }

                           ++this.escapeCount;
                           return false;
                        }

                        this.stats[43] = 1;
                        this.setState((short)this.stats[44]);
                     }
                  }
               }
            }
         } else if(!this.tryReach()) {
            // The AI runs only on ticks when tryReach returns false, and moveDir starts each tick
            // at 0, meaning no move.
            ++this.stepCount;
            ++this.idleTicks;
            this.moveDir = 0;
            // Summon targeting applies while a spawn group exists, has no pending trigger and key
            // 8 is not held; otherwise the hero is the target.
            if(Game.spawnGroup != null && !Game.spawnGroup.hasPendingTrigger() && !KeyInput.isKeyDown((byte)8)) {
               // Pick the nearest live summon as target
               this.target = null;
               // A qualifying member lacks flag 8192, has flag 512 or 256, and has flag 16; it
               // must also be strictly nearer than 640.
               int nearest = 640;

               for(int i = 0; i < Game.spawnGroup.memberCount; ++i) {
                  Actor other = Game.findActor(Game.spawnGroup.members[i]);
                  if(other != null && !other.hasFlag(8192) && (other.hasFlag(512) || other.hasFlag(256)) && other.hasFlag(16)) {
                     int dist = MathUtil.sqrt(Math.abs((this.attrs[8] - other.attrs[8]) * (this.attrs[8] - other.attrs[8]) + (this.attrs[9] - other.attrs[9]) * (this.attrs[9] - other.attrs[9])));
                     if(dist < nearest && this.target != other) {
                        this.target = other;
                        nearest = dist;
                     }
                  }
               }

               if(this.target != null) MathUtil.sqrt(Math.abs((this.attrs[8] - this.target.attrs[8]) * (this.attrs[8] - this.target.attrs[8]) + (this.attrs[9] - this.target.attrs[9]) * (this.attrs[9] - this.target.attrs[9])));
               if(this.target == null || this.target.hasFlag(8192) && this.target.hasFlag(512)) {
                  this.target = null;
               } else {
                  // dist is the straight-line distance from MathUtil.sqrt of the squared offsets;
                  // dy is the vertical gap, used to test whether both stand on the same line.
                  int dist = MathUtil.sqrt(Math.abs((this.attrs[8] - this.target.attrs[8]) * (this.attrs[8] - this.target.attrs[8]) + (this.attrs[9] - this.target.attrs[9]) * (this.attrs[9] - this.target.attrs[9])));
                  int dy = Math.abs(this.attrs[9] - this.target.attrs[9]);
                  // Chase branch: entered when a running chase counter is the only counter, or
                  // when the target's 10 by 20 feet box overlaps the stats[22] by stats[23] box
                  // centred on this enemy, a stats[34] percent roll succeeds and no other counter
                  // is running.
                  if(this.chaseLeft >= 0 && this.waitLeft < 0 && this.guardLeft < 0 && this.patrolLeft < 0 && this.dodgeLeft < 0 && this.scanLeft < 0 && this.rangeLeft < 0 || MathUtil.overlaps(new short[]{(short)(this.target.attrs[8] - 5), (short)(this.target.attrs[9] - 20), (short)(this.target.attrs[8] + 5), this.target.attrs[9]}, new short[]{(short)(this.attrs[8] - this.stats[22] / 2), (short)(this.attrs[9] - this.stats[23] / 2), (short)(this.attrs[8] + this.stats[22] / 2), (short)(this.attrs[9] + this.stats[23] / 2)}) && MathUtil.chance(this.stats[34]) && this.waitLeft < 0 && this.guardLeft < 0 && this.patrolLeft < 0 && this.dodgeLeft < 0 && this.scanLeft < 0 && this.rangeLeft < 0) {
                     // Within 48 px, and within 4 px of the same line, the enemy starts a dodge
                     // counter and can set move 18 with a random lane, which state 0 turns into
                     // state 3 + lane.
                     if(dist <= 48 && dy <= 4) {
                        this.chaseLeft = -1;
                        this.waitLeft = -1;
                        this.guardLeft = -1;
                        this.patrolLeft = -1;
                        this.rangeLeft = -1;
                        this.scanLeft = -1;
                        if(this.dodgeLeft < 0) {
                           this.dodgeLeft = 1;
                        } else if(this.dodgeLeft >= 0) {
                           --this.dodgeLeft;
                        }

                        if(!MathUtil.chance(50) || !this.wandered) {
                           this.moveDir = 18;
                           this.lane = MathUtil.randomInt(3);
                        }
                     } else {
                        this.waitLeft = -1;
                        this.guardLeft = -1;
                        this.patrolLeft = -1;
                        this.dodgeLeft = -1;
                        this.scanLeft = -1;
                        this.rangeLeft = -1;
                        if(this.chaseLeft < 0) {
                           this.chaseLeft = 15;
                        } else if(this.chaseLeft >= 0) {
                           --this.chaseLeft;
                        }

                        // Otherwise it chases: directionTo's code becomes a move from 1 to 8,
                        // which state 0 turns into state 1 once the facing matches.
                        switch(this.directionTo(this.target.attrs[8], this.target.attrs[9])) {
                        case 0:
                           this.moveDir = 3;
                           break;
                        case 1:
                           this.moveDir = 4;
                           break;
                        case 2:
                           this.moveDir = 1;
                           break;
                        case 3:
                           this.moveDir = 2;
                           break;
                        case 4:
                           this.moveDir = 5;
                           break;
                        case 5:
                           this.moveDir = 6;
                           break;
                        case 6:
                           this.moveDir = 7;
                           break;
                        case 7:
                           this.moveDir = 8;
                           break;
                        default:
                           break;
                        }
                     }
                  } else if(this.dodgeLeft >= 0 && this.waitLeft < 0 && this.guardLeft < 0 && this.patrolLeft < 0 && this.chaseLeft < 0 && this.scanLeft < 0 && this.rangeLeft < 0 || MathUtil.overlaps(new short[]{(short)(this.target.attrs[8] - 5), (short)(this.target.attrs[9] - 20), (short)(this.target.attrs[8] + 5), this.target.attrs[9]}, new short[]{(short)(this.attrs[8] - this.stats[26] / 2), (short)(this.attrs[9] - this.stats[27] / 2), (short)(this.attrs[8] + this.stats[26] / 2), (short)(this.attrs[9] + this.stats[27] / 2)}) && MathUtil.chance(this.stats[38]) && this.waitLeft < 0 && this.guardLeft < 0 && this.patrolLeft < 0 && this.chaseLeft < 0 && this.scanLeft < 0 && this.rangeLeft < 0) {
                     // Dodge branch: the same test as the chase, but with the stats[26] by
                     // stats[27] box and a stats[38] percent roll; it also marks the battle as
                     // started. Within 16 px the enemy waits 15 ticks; farther away it starts a
                     // dodge of 5 and can take a lane move.
                     Enemy.inBattle = true;
                     if(dist <= 16 && dy <= 4) {
                        this.chaseLeft = -1;
                        this.guardLeft = -1;
                        this.patrolLeft = -1;
                        this.dodgeLeft = -1;
                        this.rangeLeft = -1;
                        this.scanLeft = -1;
                        if(this.waitLeft < 0) {
                           this.waitLeft = 15;
                        } else if(this.waitLeft >= 0) {
                           --this.waitLeft;
                        }
                     } else {
                        this.chaseLeft = -1;
                        this.waitLeft = -1;
                        this.guardLeft = -1;
                        this.patrolLeft = -1;
                        this.rangeLeft = -1;
                        this.scanLeft = -1;
                        if(this.dodgeLeft < 0) {
                           this.dodgeLeft = 5;
                        } else if(this.dodgeLeft >= 0) {
                           --this.dodgeLeft;
                        }

                        if(!MathUtil.chance(50) || !this.wandered) {
                           this.moveDir = 18;
                           this.lane = MathUtil.randomInt(3);
                        }
                     }
                  } else if(dist <= 48 && dy <= 4) {
                     // Neither branch taken: within 48 px the enemy waits, otherwise it holds
                     // still while a range counter of 2 runs.
                     this.chaseLeft = -1;
                     this.guardLeft = -1;
                     this.patrolLeft = -1;
                     this.dodgeLeft = -1;
                     this.rangeLeft = -1;
                     this.scanLeft = -1;
                     if(this.waitLeft < 0) {
                        this.waitLeft = 15;
                     } else if(this.waitLeft >= 0) {
                        --this.waitLeft;
                     }
                  } else {
                     this.chaseLeft = -1;
                     this.waitLeft = -1;
                     this.guardLeft = -1;
                     this.dodgeLeft = -1;
                     this.scanLeft = -1;
                     this.patrolLeft = -1;
                     if(this.rangeLeft < 0) {
                        this.rangeLeft = 2;
                     } else if(this.rangeLeft >= 0) {
                        --this.rangeLeft;
                     }

                     this.moveDir = 0;
                  }
               }
            } else {
               // No summon targeting, so the hero is the target.
               this.waitLeft = -1;
               this.guardLeft = -1;
               this.patrolLeft = -1;
               this.dodgeLeft = -1;
               this.scanLeft = -1;
               this.rangeLeft = -1;
               int dist = MathUtil.sqrt(Math.abs((this.attrs[8] - Game.hero.attrs[8]) * (this.attrs[8] - Game.hero.attrs[8]) + (this.attrs[9] - Game.hero.attrs[9]) * (this.attrs[9] - Game.hero.attrs[9])));
               int dy = Math.abs(this.attrs[9] - Game.hero.attrs[9]);
               // Outside the view bounds, widened by 10 px on each side, the enemy heads for the
               // hero: 80 percent of ticks pick a move from 9 to 16 (state 2), 80 percent of the
               // rest a move from 1 to 8 (state 1), and the last 4 percent no move.
               if(!MathUtil.contains(this.attrs[8], this.attrs[9], new short[]{(short)(Game.viewBounds[0] - 10), Game.viewBounds[1], (short)(Game.viewBounds[2] + 10), Game.viewBounds[3]})) {
                  // Outside the play area: head back towards the player
                  this.waitLeft = -1;
                  this.guardLeft = -1;
                  this.patrolLeft = -1;
                  this.dodgeLeft = -1;
                  this.scanLeft = -1;
                  this.rangeLeft = -1;
                  if(this.chaseLeft < 0) {
                     this.chaseLeft = 15;
                  } else if(this.chaseLeft >= 0) {
                     --this.chaseLeft;
                  }

                  short dir = this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
                  if(MathUtil.chance(80, 100)) {
                     if(Game.map.isBlocked(this.attrs[8] + 16, this.attrs[9]) || Game.map.isBlocked(this.attrs[8] - 16, this.attrs[9])) {
                        this.moveDir = 2;
                     }

                     switch(dir) {
                     case 0:
                        this.moveDir = 11;
                        break;
                     case 1:
                        this.moveDir = 12;
                        break;
                     case 2:
                        this.moveDir = 9;
                        break;
                     case 3:
                        this.moveDir = 10;
                        break;
                     case 4:
                        this.moveDir = 13;
                        break;
                     case 5:
                        this.moveDir = 14;
                        break;
                     case 6:
                        this.moveDir = 15;
                        break;
                     case 7:
                        this.moveDir = 16;
                        break;
                     default:
                        break;
                     }
                  } else if(MathUtil.chance(80, 100)) {
                     switch(dir) {
                     case 0:
                        this.moveDir = 3;
                        break;
                     case 1:
                        this.moveDir = 4;
                        break;
                     case 2:
                        this.moveDir = 1;
                        break;
                     case 3:
                        this.moveDir = 2;
                        break;
                     case 4:
                        this.moveDir = 5;
                        break;
                     case 5:
                        this.moveDir = 6;
                        break;
                     case 6:
                        this.moveDir = 7;
                        break;
                     case 7:
                        this.moveDir = 8;
                        break;
                     default:
                        break;
                     }
                  } else {
                     MathUtil.chance(50);
                  }
               } else if(this.chaseLeft >= 0 && this.waitLeft < 0 && this.guardLeft < 0 && this.patrolLeft < 0 && this.dodgeLeft < 0 && this.scanLeft < 0 && this.rangeLeft < 0 || MathUtil.overlaps(new short[]{(short)(Game.hero.attrs[8] - 5), (short)(Game.hero.attrs[9] - 20), (short)(Game.hero.attrs[8] + 5), Game.hero.attrs[9]}, new short[]{(short)(this.attrs[8] - this.stats[22] / 2), (short)(this.attrs[9] - this.stats[23] / 2), (short)(this.attrs[8] + this.stats[22] / 2), (short)(this.attrs[9] + this.stats[23] / 2)}) && MathUtil.chance(this.stats[34]) && this.waitLeft < 0 && this.guardLeft < 0 && this.patrolLeft < 0 && this.dodgeLeft < 0 && this.scanLeft < 0 && this.rangeLeft < 0) {
                  // Inside the view, the hero chase uses the same test as the summon chase; within
                  // 48 px it clears the counters and stands still.
                  if(dist <= 48 && dy <= 4) {
                     this.chaseLeft = -1;
                     this.waitLeft = -1;
                     this.guardLeft = -1;
                     this.patrolLeft = -1;
                     this.rangeLeft = -1;
                     this.scanLeft = -1;
                  } else {
                     this.waitLeft = -1;
                     this.guardLeft = -1;
                     this.patrolLeft = -1;
                     this.dodgeLeft = -1;
                     this.scanLeft = -1;
                     this.rangeLeft = -1;
                     if(this.chaseLeft < 0) {
                        this.chaseLeft = 15;
                     } else if(this.chaseLeft >= 0) {
                        --this.chaseLeft;
                     }

                     switch(this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9])) {
                     case 0:
                        this.moveDir = 3;
                        break;
                     case 1:
                        this.moveDir = 4;
                        break;
                     case 2:
                        this.moveDir = 1;
                        break;
                     case 3:
                        this.moveDir = 2;
                        break;
                     case 4:
                        this.moveDir = 5;
                        break;
                     case 5:
                        this.moveDir = 6;
                        break;
                     case 6:
                        this.moveDir = 7;
                        break;
                     case 7:
                        this.moveDir = 8;
                        break;
                     default:
                        break;
                     }
                  }
               }
            }

            if(this.attrs[3] != 17) {
               // blocked is recomputed on each tick outside state 17. It is set when the wanted
               // facing is the opposite of attrs[15], pairing 2 with 3, 0 with 1, 4 with 7 and 5
               // with 6, and it makes state 2 and onIdle fall back to state 0.
               this.blocked = false;
               // Each moveDir k and k+8 give the same facing. Fed from directionTo through the
               // moveDir tables above, the facing equals the raw direction: result 2 becomes
               // moveDir 1 or 9, and both set defaultDir 2.
               this.nextDir = this.facingOf(this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]));
               switch(this.moveDir) {
               case 1:
               case 9:
                  this.defaultDir = 2;
                  break;
               case 2:
               case 10:
                  this.defaultDir = 3;
                  break;
               case 3:
               case 11:
                  this.defaultDir = 0;
                  break;
               case 4:
               case 12:
                  this.defaultDir = 1;
                  break;
               case 5:
               case 13:
                  this.defaultDir = 4;
                  break;
               case 6:
               case 14:
                  this.defaultDir = 5;
                  break;
               case 7:
               case 15:
                  this.defaultDir = 6;
                  break;
               case 8:
               case 16:
                  this.defaultDir = 7;
                  break;
               default:
                  break;
               }

               // Wanted direction is the exact opposite of the current one
               if(this.defaultDir == 2 && this.attrs[15] == 3) {
                  this.blocked = true;
               } else if(this.defaultDir == 3 && this.attrs[15] == 2) {
                  this.blocked = true;
               } else if(this.defaultDir == 0 && this.attrs[15] == 1) {
                  this.blocked = true;
               } else if(this.defaultDir == 1 && this.attrs[15] == 0) {
                  this.blocked = true;
               } else if(this.defaultDir == 4 && this.attrs[15] == 7) {
                  this.blocked = true;
               } else if(this.defaultDir == 7 && this.attrs[15] == 4) {
                  this.blocked = true;
               } else if(this.defaultDir == 5 && this.attrs[15] == 6) {
                  this.blocked = true;
               } else if(this.defaultDir == 6 && this.attrs[15] == 5) {
                  this.blocked = true;
               }
            }

            switch(this.attrs[3]) {
            case 0:
               // State 0 chooses nothing while stunned. With no move for more than 40 steps it
               // goes to state 1 on a 70 percent roll, otherwise to state 2. A move from 1 to 8
               // first turns to face, then enters state 1; a move from 9 to 16 enters state 2;
               // move 18 enters the lane state.
               if(!this.stunned) {
                  switch(this.moveDir) {
                  case 0:
                     if(this.stepCount > 40) {
                        if(MathUtil.chance(70, 100)) {
                           this.setState((short)1);
                           break;
                        }

                        this.setState((short)2);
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
                     if(this.attrs[15] != this.defaultDir) {
                        this.syncFrameFlags();
                        this.syncDirection();
                        break;
                     }

                     this.setState((short)1);
                     break;
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                     this.setState((short)2);
                     break;
                  case 18:
                     this.setState((short)(this.lane + 3));
                     break;
                  default:
                     break;
                  }
               }
               break;
            case 1:
               this.onIdle();
               break;
            case 2:
               // State 2 moves at stats[13] for both move ranges and attacks when its animation is
               // done; move 18 switches it to state 7.
               if(this.blocked) {
                  this.setState((short)0);
                  break;
               }

               switch(this.moveDir) {
               case 0:
                  this.setState((short)0);
                  break;
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
                  if(this.attrs[15] != this.defaultDir) {
                     this.syncFrameFlags();
                     this.syncDirection();
                  }

                  this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                  break;
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
               case 16:
                  if(this.attrs[15] != this.defaultDir) {
                     this.syncFrameFlags();
                     this.syncDirection();
                  }

                  this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                  break;
               case 18:
                  this.setState((short)7);
                  break;
               default:
                  break;
               }

               if(this.isAnimDone()) {
                  this.attackTargets();
               }
               break;
            case 3:
            case 4:
            case 5:
               // States 3 to 5 take their facing from attrs[16] and move on each tick. When the
               // animation is ready, the enemy sets 8192 and clears 16 and 8, which isHittable
               // then treats as unhittable.
               this.defaultDir = isOne(this.attrs[16]);
               this.syncDirection();
               this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
               if(this.isReady()) {
                  this.setFlags(8192);
                  this.clearFlags(16);
                  this.clearFlags(8);
                  break;
               }

               if(this.isAnimDone()) {
                  this.attackTargets();
               }

               switch(this.moveDir) {
               case 0:
                  if(this.isReady()) {
                     this.setState((short)0);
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
                  if(this.isReady()) {
                     this.setState((short)1);
                  }

                  if(this.attrs[15] != this.defaultDir) {
                     this.syncFrameFlags();
                     this.syncDirection();
                  }

                  this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                  break;
               case 9:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
               case 16:
                  if(this.isReady()) {
                     this.setState((short)2);
                  }

                  if(this.attrs[15] != this.defaultDir) {
                     this.syncFrameFlags();
                     this.syncDirection();
                  }
                  break;
               case 18:
                  if(this.isReady()) {
                     this.setState((short)0);
                  }
                  break;
               default:
                  break;
               }
               break;
            case 7:
               // State 7 moves at the animation speed and attacks; once ready, it only clears
               // flags 16 and 8.
               if(this.isReady()) {
                  this.clearFlags(16);
                  this.clearFlags(8);
                  break;
               }

               this.moveInDirection(this.attrs[15], this.getAnimSpeed(), this.stats[13]);
               if(this.isAnimDone()) {
                  this.attackTargets();
               }
               break;
            case 10:
               this.processEvent();
               // defaultDir is 1 when the hero's facing code is 0, otherwise 0. When ready, a
               // stats[40] percent roll tries 30 percent for state 3, then 30 percent for state 4,
               // both only when stats[38] is non-zero, and otherwise stays; a failed roll returns
               // to state 0.
               this.defaultDir = this.facingOf(this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9])) == 0?(short)1:(short)0;
               this.syncDirection();
               if(this.isReady()) {
                  if(MathUtil.chance(this.stats[40])) {
                     if(MathUtil.chance(30, 100) && this.stats[38] != 0) {
                        this.setState((short)3);
                     } else if(MathUtil.chance(30, 100) && this.stats[38] != 0) {
                        this.setState((short)4);
                     } else if(MathUtil.chance(30, 100)) {
                        // the third roll has no action
                     }
                  } else {
                     this.setState((short)0);
                  }
               }

               this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
               if(this.isAnimDone()) {
                  this.attackTargets();
               }
               break;
            case 12:
            case 13:
            case 14:
               // States 12 to 14 keep the HUD shown. When ready, the enemy is put back on groundY
               // and, once it is not falling, returns to state 0. A finished frame with a non-zero
               // damage value sets the move speed.
               this.talkTimer = 30;
               this.retreating = true;
               this.syncDirection();
               this.syncFrameFlags();
               if(this.isReady()) {
                  this.attrs[9] = this.groundY;
                  if(!this.falling) {
                     this.setState((short)0);
                  }
               }

               this.moveInDirection(this.attrs[15], this.getAnimSpeed(), this.stats[13]);
               if(this.isAnimDone() && this.getFrameDamage() != 0) {
                  this.stats[13] = (short)this.getFrameDamage();
               }
               break;
            case 15:
               // State 15 tries an attack on each tick; attackTargets itself waits for a finished
               // animation and the event.
               this.attackTargets();
               if(this.isReady()) {
                  this.setState((short)0);
               }
               break;
            case 16:
               this.onDie();
               break;
            case 17:
               this.talkTimer = 30;
               this.retreating = true;
               // State 17 waits for the animation and the landing, then goes to state 15.
               if(this.isReady() && !this.falling) {
                  this.setState((short)15);
               }
               break;
            case 100:
               this.onMove();
               break;
            default:
               break;
            }

            // animStep[1] advances by the frame layer only when no hit has landed since the last
            // attack pass.
            if(this.isAnimDone() && !this.attacked) {
               this.animStep[1] += this.getFrameLayer();
            }
         }
      }

      return false;
   }

   @Override
   public final void onDie() {
      // Two phases. The first call pays curveStats[11] points, counts the kill and restarts
      // idleAnim. Later calls wait until the animation is ready and idleAnim has finished, then
      // hand out drops and mark the enemy done.
      if(!this.spawned) {
         this.stunned = false;
         Game.hero.addPoints(this.curveStats[11]);
         Game.hero.kills++;
         this.idleAnim.restart(Game.spriteSet);
         this.stepCount = 2;
         this.spawned = true;
      } else if(this.isReady() && this.idleAnim.isFinished()) {
         Enemy.enemyKilled = true;
         Game.hudValue = 0;
         Game.hudMax = 0;
         Game.hudName = "";
         // Item drop
         itemDrop:
         if(MathUtil.chance(this.stats[46])) {
            // A null spawn ends the item drop. An item index past itemTable hands the spawned drop
            // its own onDie instead of setting it up.
            Actor template = Game.findActor(Creature.pickupSlot);
            if(template instanceof Creature) {
               Creature drop = (Creature)Game.spawn(template, false);
               if(drop == null) {
                  break itemDrop;
               }

               drop.setPosition(this.attrs[8], (short)(this.groundY + 3));
               if(this.stats[45] >= DataTables.itemTable.length) {
                  drop.onDie();
                  break itemDrop;
               }

               drop.attrs[7] = DataTables.itemTable[this.stats[45]][0];
               drop.stats[20] = 0;
               drop.stats[21] = this.stats[45];
               // Items with an index above 3 are marked 8192, with 16 and 8 cleared, and are not
               // added to groundLoot; lower indexes are added.
               if(drop.stats[21] > 3) {
                  drop.clearFlags(16);
                  drop.clearFlags(8);
                  drop.setFlags(8192);
                  break itemDrop;
               }

               Monster3.groundLoot.addElement(drop);
            } else {
               System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
            }
         }

         // Coin drops
         if(this.stats[52] != 0 && MathUtil.chance(this.stats[54])) {
            // stats[52] coins spawn when the stats[54] percent roll succeeds; each coin is paused
            // on frame 2 on a 50 percent roll, and a null spawn skips that coin.
            for(int i = 0; i < this.stats[52]; ++i) {
               Actor template = Game.findActor(Creature.moverSlot);
               if(template instanceof SpriteMover) {
                  SpriteMover coin = (SpriteMover)Game.spawn(template, false);
                  if(coin != null) {
                     coin.setPosition(this.attrs[8], (short)(this.groundY + 3));
                     if(MathUtil.chance(50)) {
                        coin.paused = true;
                        coin.setFrameIndex((short)2);
                     }
                  }
               } else {
                  System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
               }
            }
         }

         Enemy.inBattle = false;
         ++Game.killCount;
         Game.clearPending = true;
         Game.clearPendingB = true;
         // Flag 8192 set with 16 and 8 cleared makes isHittable report false unless
         // burning.
         this.setFlags(8192);
         this.clearFlags(16);
         this.clearFlags(8);
         this.timer = 0;
      }

      // Movement continues on every call, in both phases.
      this.moveInDirection(this.attrs[15], this.getAnimSpeed(), this.stats[13]);
   }

   @Override
   public final void onIdle() {
      // Blocked, or no move, returns to state 0. A move from 1 to 8 turns if needed and walks at
      // stats[13], a move from 9 to 16 switches to state 2, and move 18 enters state 3 + lane.
      if(this.blocked) {
         this.setState((short)0);
      } else {
         switch(this.moveDir) {
         case 0:
            this.setState((short)0);
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            if(this.attrs[15] != this.defaultDir) {
               this.syncFrameFlags();
               this.syncDirection();
            }

            this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
            break;
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
            this.setState((short)2);
            break;
         case 18:
            this.setState((short)(this.lane + 3));
            break;
         default:
            break;
         }

      }
   }

   @Override
   public final void onMove() {
      // Direction 1 when x is less than targetX, 0 when it is greater. At the same x, the
      // direction is 3 if y is less than targetY, 2 if y is greater, and otherwise 1.
      int dir = 1;
      if(this.attrs[8] >= this.targetX) {
         if(this.attrs[8] > this.targetX) {
            dir = 0;
         } else if(this.attrs[9] < this.targetY) {
            dir = 3;
         } else if(this.attrs[9] > this.targetY) {
            dir = 2;
         }
      }

      // The enemy turns only when the direction changes, keeping the frame flags in step with the
      // new facing.
      if(dir != this.attrs[15]) {
         this.setDirection((short)dir);
         this.nextDir = this.facingOf((short)dir);
         this.syncFrameFlags();
      }

      // Each tick on which moveInDirection returns false counts as a stuck step.
      if(!this.moveInDirection(this.attrs[15], 0, 0)) {
         ++this.stuckCount;
      }

      // Snap to the target once it has been passed
      switch(this.attrs[15]) {
      case 0:
         if(this.curX < this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 1:
         if(this.curX > this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 2:
         if(this.curY < this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      case 3:
         if(this.curY > this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      default:
         break;
      }

      // Gives up after 4 failed steps, or stops on arrival, restoring returnDir. Flag 2048 marks
      // a queued move, so activeCount drops once per move.
      if(this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short)0);
         this.setDirection(this.returnDir);
         this.nextDir = this.facingOf(this.returnDir);
         this.syncFrameFlags();
         if(this.hasFlag(2048)) {
            this.clearFlags(2048);
            --activeCount;
         }
      }

   }
}
