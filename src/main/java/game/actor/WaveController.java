/*
 * Coordinates a group of actors as one wave. addMember records their ids. endWave either starts
 * this wave (timers, music, first members) or hands over to the controller that activeWave
 * indexes. dispatchState runs each tick to bring in further members, count down timers and detect
 * when the wave is done. Members are always looked up again by id through Game.findActor, so
 * removed ones come back null and are skipped. Completion goes through a countdown in stats[29];
 * when it reaches zero, the controller sets flag 8192 on itself and dispatchState returns true.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class WaveController extends Actor {
   /**
    * Shared by all controllers: reset by endWave, counted up each time a wave with attrs[34] == 1
    * is cleared, and compared with maxRetries for members that wait on condition 0.
    */
   static int completedWaves;
   /**
    * Index into Game.actors of a controller that endWave should hand over to; 0 means start this
    * controller.
    */
   public static int activeWave = 0;
   public short memberCount;
   /**
    * Result of the last hasPendingTrigger call: -1 for none, otherwise the trigger number.
    */
   public byte pendingTrigger;
   /**
    * Holds actor ids, not references, up to 300.
    */
   public short[] members = new short[300];
   byte maxRetries = 3;
   boolean started = true;

   @Override
   public final void update() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Also paints the game's message box whenever one is visible.
      if (Game.messageVisible) {
         HudRenderer.drawMessageBox(graphics, Game.messageText);
      }

   }

   public final void addMember(Actor actor) {
      short id = actor.attrs[1];
      // Ids past the 300th are dropped without notice.
      if (this.memberCount < 300) {
         this.members[this.memberCount++] = id;
      }

   }

   public final void removeFinished(boolean onlyMatching) {
      for(int i = 0; i < this.memberCount; ++i) {
         Actor member = Game.findActor(this.members[i]);
         // Only members that still exist and lack flags 8192, 8 and 16 are checked; onlyMatching
         // limits the pass to condition-1 members.
         if (member != null && !member.hasFlag(8192) && !member.hasFlag(8) && !member.hasFlag(16) && (!onlyMatching || member.attrs[17] == 1)) {
            Actor linked;
            // attrs[17] selects the condition that activates this member
            switch(member.attrs[17]) {
            case 0:
               // Condition 0: only when attrs[34] == 1 and while fewer than maxRetries waves are
               // complete.
               if (this.attrs[34] == 1 && completedWaves < this.maxRetries) {
                  member.setHoldFlags();
               }
               break;
            case 1:
               // Condition 1: the member's area overlaps the view.
               if (MathUtil.overlaps(Game.viewBounds, member.getAttrSnapshot())) {
                  member.setHoldFlags();
               }
               break;
            case 2:
               linked = Game.findActor(member.attrs[19]);
               // Condition 2: the actor named by attrs[19] carries flag 8192.
               if (linked != null && linked.hasFlag(8192)) {
                  member.setHoldFlags();
               }
               break;
            case 3:
               // Condition 3 divides by a fixed 30 where onReset uses Game.tickRate; attrs[18] =
               // 60 needs 2000 steps.
               if (this.stepCount >= member.attrs[18] * 1000 / 30) {
                  member.setHoldFlags();
               }
               break;
            case 4:
               linked = Game.findActor(member.attrs[19]);
               // Condition 4: the linked actor's stats[4] has fallen below attrs[18].
               if (linked != null && linked.stats[4] < member.attrs[18]) {
                  member.setHoldFlags();
               }
            }
         }
      }

   }

   @Override
   public final void onReset() {
      // With attrs[34] == 1, up to 10 waves count for condition 0; otherwise maxRetries keeps its
      // initial 3.
      if (this.attrs[34] == 1) {
         this.maxRetries = 10;
      } else if (this.attrs[34] == 1) {
         this.maxRetries = 3;
      }

      this.started = true;
      // stats is replaced with a fresh 48-slot array on each reset, so runtime counters such as
      // stats[26], [27] and [29] start at 0.
      this.stats = new int[48];
      this.stats[20] = this.attrs[15];
      this.stats[21] = this.attrs[16];
      this.stats[22] = this.attrs[17];
      // Game.tickRate is milliseconds per tick (awardScore turns ticks * tickRate / 1000 into
      // seconds), so these lines convert seconds to ticks: 30 s at 50 ms per tick gives 600. The
      // short cast keeps 16 bits of the result.
      this.stats[23] = (short)(this.attrs[18] * 1000 / Game.tickRate);
      this.stats[24] = (short)(this.attrs[19] * 1000 / Game.tickRate);
      this.stats[25] = this.attrs[20];
      this.stats[28] = (short)(this.attrs[21] * 1000 / Game.tickRate);
      this.stats[44] = this.attrs[37];
      this.stats[45] = this.attrs[39];
      this.stats[46] = this.attrs[40];
      this.stats[47] = this.attrs[38];

      // Copies attrs[22..33] into stats[30..41].
      for(int i = 0; i < 12; ++i) {
         this.stats[i + 30] = this.attrs[i + 22];
      }

      // stats[45] is in minutes: 2 at 50 ms per tick gives 2 * 60000 / 50 = 2400 ticks. A value of
      // 0 or less disables and pauses the level timer.
      Game.levelTimer = this.stats[45] * 1000 * 60 / Game.tickRate;
      if (this.stats[45] > 0) {
         Game.timerEnabled = true;
         Game.timerPaused = false;
      } else {
         Game.timerEnabled = false;
         Game.timerPaused = true;
      }

   }

   // 0: no member still flagged 512 is alive, 1 and 2: the timers in stats[26] and stats[27] ran out.
   public final boolean hasPendingTrigger() {
      boolean result = false;
      this.pendingTrigger = -1;
      boolean allCleared;
      Actor member;
      int i;
      // With no members the cleared check is skipped, so an empty wave can only end through a
      // timer.
      if (allCleared = result || this.memberCount != 0) {
         i = 0;

         while(true) {
            if (i >= this.memberCount) {
               allCleared = true;
               break;
            }

            member = Game.findActor(this.members[i]);
            // A member keeps the wave open only while it exists, lacks flag 8192 and has flag 512.
            if (member != null && !member.hasFlag(8192) && member.hasFlag(512)) {
               allCleared = false;
               break;
            }

            ++i;
         }
      }

      if (allCleared) {
         this.pendingTrigger = 0;
      } else if (this.stats[23] > 0 && this.stats[26] == 0) {
         this.pendingTrigger = 1;
      } else if (this.stats[24] > 0 && this.stats[27] == 0) {
         this.pendingTrigger = 2;
      }

      return this.pendingTrigger != -1;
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
      boolean flagValue = true;
      boolean finished = false;
      int i;
      // Runs only while flag 8 is set; each tick counts a step for this wave and one for the
      // hero's ticksAlive.
      if (this.hasFlag(8)) {
         ++this.stepCount;
         ++Game.hero.ticksAlive;
         // When tryReach returns true, nothing else happens this tick.
         if (!this.tryReach()) {
            this.removeFinished(false);
            Actor member;
            // While the end countdown runs, triggers are not re-checked and the timers stay
            // frozen.
            if (this.stats[29] > 0) {
               --this.stats[29];
               if (this.stats[29] == 0) {
                  // With stats[22] == 1, every remaining Monster2 member is put into state 20 as
                  // the wave ends.
                  if (this.stats[22] == 1) {
                     for(i = 0; i < this.memberCount; ++i) {
                        member = Game.findActor(this.members[i]);
                        if (member != null && !member.hasFlag(8192) && member instanceof Monster2) {
                           member.setState((short)20);
                        }
                     }
                  }

                  this.clearHoldFlags();
                  this.setFlags(8192);
                  finished = true;
               }
            } else {
               if (this.stats[26] > 0) {
                  --this.stats[26];
               }

               if (this.stats[27] > 0) {
                  --this.stats[27];
               }

               if (this.hasPendingTrigger()) {
                  // The length check keeps the attrs[34] read in bounds. In that mode, clearing
                  // all members advances the level at once, without the countdown.
                  if (this.attrs.length > 34 && this.attrs[34] == 1 && this.pendingTrigger == 0) {
                     ++completedWaves;
                     Game.advanceLevel(Game.levelId);
                     KeyInput.clearInput();
                     Monster3.groundLoot.removeAllElements();
                  } else {
                     // Arms the end countdown from stats[28]. A value of 0 or less becomes 1, so
                     // the wave ends on the next tick; stats[28] = 40 ends it 40 ticks later.
                     if (this.stats[28] <= 0) {
                        this.stats[29] = 1;
                     } else {
                        this.stats[29] = this.stats[28];
                     }

                     // pendingFlag is true exactly when the current wave's stats[44] is 1.
                     Game.pendingFlag = Game.currentWave.stats[44] != 1 ? false : flagValue;
                     this.setFlags(16384);
                  }
               }
            }
         }
      }

      return finished;
   }

   public final void endWave() {
      // An activeWave of 0 starts this wave.
      if (activeWave == 0) {
         completedWaves = 0;
         this.stepCount = 0;
         // Both timers restart from their configured lengths.
         this.stats[26] = this.stats[23];
         this.stats[27] = this.stats[24];
         Game.applyAttrs(this.getAttrSnapshot());
         // Music track 15 if stats[21] is 1, otherwise 14.
         Game.setBgm(this.stats[21] == 1 ? 15 : 14);

         for(int i = 0; i < this.memberCount; ++i) {
            Actor member = Game.findActor(this.members[i]);
            // Condition-0 members are brought in at once; Monster2 members also restart their
            // patrol and lose flag 1024.
            if (member != null && !member.hasFlag(8192) && member.attrs[17] == 0) {
               if (member instanceof Monster2) {
                  Monster2 monster = (Monster2)member;
                  monster.initPatrol();
                  monster.spawned = false;
                  monster.clearFlags(1024);
               }

               member.setHoldFlags();
            }
         }

         this.setHoldFlags();
         Game.currentWave = this;
         // A pending reset clears the hero's coins, kills and cooldown and sets scene 49.
         if (Game.resetPending) {
            Game.hero.coins = 0;
            Game.hero.kills = 0;
            Game.hero.attackCooldown = 0;
            Game.hero.scene = 49;
            Game.resetPending = false;
         }
      } else {
         Actor next = Game.actors[activeWave];
         if (next != null && next instanceof WaveController) {
            // activeWave is cleared before the call so the other controller takes the start branch
            // instead of handing over again.
            activeWave = 0;
            ((WaveController)next).endWave();
         }

         activeWave = 0;
         if (Game.hero != null) {
            Game.hero.setDirection((short)0);
            Game.hero.defaultDir = Enemy.isOne((short)0);
            Game.hero.nextDir = Enemy.isOne((short)0);
            Game.hero.setState((short)0);
         }

      }
   }

   public final void awardScore() {
      // Three parts worth 0 to 50 points each: kills, elapsed time, and totalDamage as a
      // percentage of stats[14]. Example: 120 kills (30), 200 s (30) and a ratio of 350 (20) add
      // 80.
      if (Game.hero.kills >= 200) {
         Game.score += 50;
      } else if (Game.hero.kills >= 100) {
         Game.score += 30;
      } else if (Game.hero.kills >= 50) {
         Game.score += 20;
      } else if (Game.hero.kills >= 20) {
         Game.score += 10;
      } else {
         Game.score += 0;
      }

      // Ticks times milliseconds per tick, divided by 1000, gives seconds; fewer seconds score
      // more.
      int seconds = (int)(Game.hero.ticksAlive * Game.tickRate / 1000L);
      if (seconds >= 480) {
         Game.score += 0;
      } else if (seconds >= 360) {
         Game.score += 10;
      } else if (seconds >= 240) {
         Game.score += 20;
      } else if (seconds >= 120) {
         Game.score += 30;
      } else {
         Game.score += 50;
      }

      // stats[14] must be non-zero; a lower ratio scores more.
      int damageRatio = Game.hero.totalDamage * 100 / Game.hero.stats[14];
      if (damageRatio >= 2000) {
         Game.score += 0;
      } else if (damageRatio >= 500) {
         Game.score += 10;
      } else if (damageRatio >= 300) {
         Game.score += 20;
      } else if (damageRatio > 100) {
         Game.score += 30;
      } else if (damageRatio == 0) {
         Game.score += 50;
      }
   }
}
