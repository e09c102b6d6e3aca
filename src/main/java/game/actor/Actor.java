/*
 * Base class for game objects whose data sits in a short array, attrs, and an int array, stats.
 * attrs holds the class id, flag bits, state, animation and frame indices, position and facing.
 * Animation runs through playFrame and the frame readers, which decode per-frame words from the
 * shared AnimationPack. processEvent turns each frame's command into global toggles, and
 * applyFramePush turns its push value into a step through moveInDirection, which tests the map and
 * other actors' bodies one axis at a time. State changes go through setState, which calls the
 * subclass update(), and dispatchState routes attrs[3] to the hooks. Static fields are shared by
 * every actor, and setAttrs must run before any method that reads attrs.
 */
package game.actor;

import java.io.DataInputStream;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

import yc.render.ResourcePaths;
import yc.render.Trig;
import yc.render.Tutorial;

public abstract class Actor {
   public static boolean frozen;
   public static boolean reversePush;
   /**
    * Set by frame command 7 in applyCommand. resetEffects leaves it unchanged.
    */
   public static boolean commandTriggered;
   public static boolean effectActive;
   /**
    * Flipped by frame command 9. While it is true, Game.delayMs is 150 instead of 30.
    */
   public static boolean slowMotion;
   /**
    * These five flip on frame commands 10 to 14, one each. Command 15 clears all of them through
    * resetEffects.
    */
   public static boolean cmdToggle10;
   public static boolean cmdToggle11;
   public static boolean cmdToggle12;
   public static boolean cmdToggle13;
   public static boolean cmdToggle14;
   /**
    * Number of actors on a setTarget trip. setTarget adds one, and onMove removes one when the
    * trip ends, guarded by flag 2048.
    */
   public static byte activeCount;
   public static boolean effectPending;
   public static final short[] defaultBox = new short[]{-10, -10, 4, 4};
   public static final byte[] commandIds = new byte[]{2, 3, 4, 7, 8, 9, 15};
   public static int[] counters = new int[16];
   public byte[][] rawFrames;
   public short savedX;
   public short savedY;
   public byte[] attrBytes;
   /**
    * Read by tryReach after Game.triggerEvent. Once it is true, tryReach stops triggering.
    */
   public boolean eventFired;
   /**
    * Facing flip waiting to be copied into attrs[16] by syncFrameFlags. The values come from
    * facingOf, so they are 0 or 1.
    */
   public short nextDir;
   /**
    * Direction that syncDirection copies into attrs[15].
    */
   public short defaultDir;
   /**
    * Index of this actor's record list in Game.scripts for the current scene. -1 means no script,
    * and updateFrame sets -1 when a record has flag bit 8.
    */
   int scriptIndex;
   /**
    * Record currently reached in that list. updateFrame moves it forward or back to follow
    * Game.scriptTime.
    */
   int scriptStep;
   public boolean active;
   public boolean visible;
   /**
    * Count of playFrame advances since the last setFrameIndex. isReady needs it above 0, so a
    * sequence that was just set does not count as finished.
    */
   public int frameCount;
   public int stateId;
   public int prevState;
   public boolean removed;
   /**
    * Slot use as seen here: [0] class id for Game.classFlags and typeTable, [1] actor id, [2] flag
    * bits, [3] state, [4] 100 skips map tests, [5] event id, [6] animation, [7] sequence, [8] and
    * [9] position, [10] to [13] snapshot values, [15] direction, [16] facing flip. A 15-entry
    * array has no [15] or [16].
    */
   public short[] attrs;
   /**
    * [4] is health, kept in 0..stats[14], and [5] is kept in 0..stats[15]. [13] is the step size
    * for moveInDirection, and [59] equal to 3 halves the step for Monster2 and Unit.
    */
   public int[] stats;
   /**
    * Per-actor palette. setPaletteEntry creates it on first use, and paint passes it to draw only
    * when the class has capability 4.
    */
   public short[] palette;
   /**
    * Copied from attrs[8] and attrs[9] in setAttrs.
    */
   protected short spawnX;
   protected short spawnY;
   /**
    * Candidate position from moveInDirection. It keeps the tried value even when the move is
    * blocked, and onMove reads it afterwards.
    */
   public short curX;
   public short curY;
   public short lastState;
   /**
    * setState resets it to 0 for every class except WaveController.
    */
   public short stepCount;
   /**
    * Destination, fallback direction and blocked-step count of a setTarget trip, all read by
    * onMove.
    */
   public short targetX;
   public short targetY;
   public short returnDir;
   public int stuckCount;
   public boolean solid;
   public byte[][] scriptData;
   /**
    * [0] is the frame within the current sequence and [1] the tick within that frame.
    * AnimationPack.advance updates this array in place.
    */
   public short[] animStep = new short[2];
   /**
    * Every getAttrSnapshot call reuses this buffer, so a returned snapshot is overwritten by the
    * next call on the same actor.
    */
   public short[] attrBuffer = new short[4];
   /**
    * -1 means no overlay is showing.
    */
   public int overlayId = -1;
   /**
    * Body rectangle for blocking between actors. x shifts go to slots 0 and 2, y shifts to slots 1
    * and 3.
    */
   public short[] collisionBox = new short[4];
   public boolean selected = false;
   public boolean targeted = false;
   /**
    * After buildDropLists, slot 0 holds reward ids and slot 1 holds loot ids. No other slot is
    * filled here.
    */
   public short[][] dropLists = new short[6][];
   /** Set by a critical hit on this actor: the next damage it takes is doubled. */
   public boolean criticalHit;
   /** A spawned unit that stops on walls. */
   public boolean hitWall;
   /** A spawned unit that neither moves nor takes input. */
   public boolean inputLocked;

   /**
    * Draws nothing when getAnimation returns null. The overlay is drawn 50 pixels above the given
    * point and is skipped while flag 8192 is set, the same flag isDead treats as dead.
    */
   public void paint(Graphics g, int x, int y) {
      AnimationPack anim = this.getAnimation();
      if (anim != null) {
         if (this.hasCapability(4)) {
            // The last flag is true when the facing flip is 0 or attrs has no slot 16, the same
            // test that mirrors hit boxes.
            anim.draw(g, this.attrs[7], this.animStep[0], x, y, this.attrs.length <= 16 || this.attrs[16] == 0, this.palette);
         } else {
            anim.draw(g, this.attrs[7], this.animStep[0], x, y, this.attrs.length <= 16 || this.attrs[16] == 0);
         }

         if (!this.hasFlag(8192)) {
            this.paintOverlay(g, x, y - 50);
         }
      }

   }

   /**
    * An attrs[6] below 0 means no animation and gives null quietly. A non-negative index whose
    * pack is not loaded also gives null, but prints a diagnostic with the actor and class ids.
    */
   public final AnimationPack getAnimation() {
      AnimationPack pack = null;
      int index = this.attrs[6];
      if (index >= 0) {
         pack = Game.animations[index];
         if (pack == null) {
            System.out.println(">>ERROR：动画资源没有载入 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + this.attrs[1] + "\n\tclassID=" + this.attrs[0]);
         }
      }

      return pack;
   }

   /**
    * Moves all four edges by the same offsets, so the rectangle keeps its size.
    */
   private void shiftHitRect(int xDir, int yDir) {
      this.collisionBox[0] = (short)(this.collisionBox[0] + xDir);
      this.collisionBox[1] = (short)(this.collisionBox[1] + yDir);
      this.collisionBox[2] = (short)(this.collisionBox[2] + xDir);
      this.collisionBox[3] = (short)(this.collisionBox[3] + yDir);
   }

   /**
    * Only classes with capability 2 take part. The box is moved by the tried amount first. The
    * hero, then the actors array, are tested for overlap, and a blocker must have flag 16 and
    * capability 2. The result is true when blocked.
    */
   private boolean moveWithCollision(boolean isX, int amount) {
      boolean collisionFound = false;
      if (this.hasCapability(2)) {
         this.shiftHitRect(isX ? amount : 0, isX ? 0 : amount);
         Actor hero = Game.hero;
         if (hero != null && hero != this && hero.hasFlag(16) && hero.hasCapability(2)) {
            collisionFound = MathUtil.overlaps(this.collisionBox, hero.collisionBox);
         }

         if (!collisionFound) {
            // The scan runs from the last slot down to slot 1. Slot 0 is not examined.
            for(int i = Game.actors.length; --i > 0; ) {
               Actor other = Game.actors[i];
               if (other != null && other != this && other.hasFlag(16) && other.hasCapability(2)) {
                  if (MathUtil.overlaps(this.collisionBox, other.collisionBox)) {
                     collisionFound = true;
                     break;
                  }
               }
            }
         }

         // A blocked move puts the box back. An allowed move leaves it shifted, in step with the
         // position moveInDirection then writes.
         if (collisionFound) {
            this.shiftHitRect(isX ? -amount : 0, isX ? 0 : -amount);
         }
      }

      return collisionFound;
   }

   /**
    * Copies attrs[10] to attrs[13] into the shared attrBuffer. moveInDirection uses the camera's
    * entries 0 and 2 as its left and right edges.
    */
   public final short[] getAttrSnapshot() {
      this.attrBuffer[0] = this.attrs[10];
      this.attrBuffer[1] = this.attrs[11];
      this.attrBuffer[2] = this.attrs[12];
      this.attrBuffer[3] = this.attrs[13];
      return this.attrBuffer;
   }

   public boolean dispatchState() {
      // attrs[3] is the current state. Only the listed states have handlers, and the result is
      // always false.
      switch(this.attrs[3]) {
         case 1:
            this.onIdle();
            break;
         case 2:
            this.onStop();
            break;
         case 5:
            this.onAttack();
            break;
         case 6:
            this.onEnter();
            break;
         case 8:
            this.onDie();
            break;
         case 100:
            this.onMove();
      }

      return false;
   }

   /**
    * Default hit test that accepts every hit unless a subclass overrides it.
    */
   public boolean takeHalfHit(Actor other, int strength) {
      return true;
   }

   public abstract boolean isHittable();

   public void onStop() {
   }

   public void knockback(int dmg) {
   }

   public void onEnter() {
   }

   public void onAttack() {
   }

   public void onDie() {
   }

   public void onIdle() {
   }

   public final void setOverlay(int id) {
      if (this.overlayId != id) {
         this.overlayId = id;
      }

   }

   /**
    * Draws the overlay each call. When Game.drawEffect returns true, the overlay id goes back to
    * -1 and drawing stops.
    */
   public final void paintOverlay(Graphics g, int x, int y) {
      if (this.overlayId != -1 && Game.drawEffect(g, (byte)0, this.overlayId, x, y, false)) {
         this.setOverlay(-1);
      }

   }

   /**
    * Starts sequence frameIndex from its first tick. Flag 4096, which startAnim sets to hold the
    * last frame, is cleared so playFrame advances again.
    */
   public final void setFrameIndex(short frameIndex) {
      if (testBits(this.attrs[2], 4096)) {
         this.clearFlags(4096);
      }

      this.attrs[7] = frameIndex;
      this.animStep[1] = 0;
      this.animStep[0] = 0;
      this.frameCount = 0;
   }

   /**
    * Sums the tick length of every frame in the current sequence. Each frame takes two words at
    * frameOffsets[sequence] + 2 * i, and bits 10 to 14 of the first word are its ticks. For
    * example, a first word of 0x0C00 gives 3.
    */
   public final int getTotalDuration() {
      AnimationPack anim = Game.animations[this.attrs[6]];
      short index = this.attrs[7];
      int ticks = 0;

      for(int i = 0; i < anim.frameCounts[index]; ++i) {
         ticks += anim.frameData[anim.frameOffsets[index] + (i << 1)] >> 10 & 0x1F;
      }

      return ticks;
   }

   /**
    * Ticks played so far: the lengths of the frames before animStep[0], plus animStep[1]. With
    * lengths 3, 2 and 4 and animStep [2, 1], the result is 3 + 2 + 1 = 6.
    */
   public final int getTotalTicks() {
      AnimationPack anim = Game.animations[this.attrs[6]];
      short index = this.attrs[7];
      int ticks = 0;

      for(int i = 0; i < this.animStep[0]; ++i) {
         ticks += anim.frameData[anim.frameOffsets[index] + (i << 1)] >> 10 & 0x1F;
      }

      ticks += this.animStep[1];
      return ticks;
   }

   public int getFrameLength() {
      return Game.animations[this.attrs[6]].getLength(this.attrs[7], this.animStep[0]);
   }

   /**
    * Returns 0 when the pack is missing or getSpeed throws. The exception is printed and not
    * passed on.
    */
   public final int getAnimSpeed() {
      AnimationPack anim = Game.animations[this.attrs[6]];
      int speed = 0;
      if (anim != null) {
         try {
            speed = anim.getSpeed(this.attrs[7]);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return speed;
   }

   public final int getFrameDelay() {
      return Game.animations[this.attrs[6]].getDelay(this.attrs[7]);
   }

   public final int getFrameEvents() {
      return Game.animations[this.attrs[6]].getEvents(this.attrs[7]);
   }

   /**
    * True only on the last frame of the sequence with its tick counter back at 0. Any exception,
    * such as a missing pack, prints the actor id and gives false.
    */
   public final boolean isAnimDone() {
      try {
         boolean lastFrame = Game.animations[this.attrs[6]].isLastFrame(this.attrs[7], this.animStep[0]);
         return this.animStep[1] == 0 && lastFrame;
      } catch (Exception e) {
         System.out.println("出错对象" + this.attrs[1]);
         return false;
      }
   }

   /**
    * Same value processEvent passes to applyCommand. applyFramePush reads it as the push type.
    */
   public final int getFrameFlags() {
      return Game.animations[this.attrs[6]].getCommand(this.attrs[7], this.animStep[0]);
   }

   /**
    * Bits 4 to 7 of the current frame's second word. For example, 0x35 gives 3.
    */
   public final int getFrameLayer() {
      AnimationPack anim = Game.animations[this.attrs[6]];
      return (anim.frameData[anim.frameOffsets[this.attrs[7]] + ((this.animStep[0] << 1) + 1)] & 240) >> 4;
   }

   /**
    * Bits 8 to 11 of the current frame's second word, so 0x0300 gives 3. applyFramePush uses it as
    * the push distance.
    */
   public final int getFrameDamage() {
      AnimationPack anim = Game.animations[this.attrs[6]];
      return (anim.frameData[anim.frameOffsets[this.attrs[7]] + ((this.animStep[0] << 1) + 1)] & 3840) >> 8;
   }

   /**
    * Any class other than Enemy, Monster or Unit only applies commands below 10, so the toggles 10
    * to 15 affect combat actors only. The command runs on every call, not only on the frame's
    * first tick.
    */
   public final boolean processEvent() {
      int value = Game.animations[this.attrs[6]].getCommand(this.attrs[7], this.animStep[0]);
      if (!(this instanceof Enemy) && !(this instanceof Monster) && !(this instanceof Unit)) {
         if (value < 10) {
            applyCommand(value);
         }
      } else {
         applyCommand(value);
      }

      // True at tick 0 of a frame whose command is 1 to 7.
      return this.animStep[1] == 0 && value > 0 && value < 8;
   }

   /**
    * Keeps stats[4] in 0..stats[14] and stats[5] in 0..stats[15]. A value above the cap is set to
    * the cap cast to short.
    */
   public final void clampStats() {
      if (this.stats[4] < 0) {
         this.stats[4] = 0;
      } else if (this.stats[4] > this.stats[14]) {
         this.stats[4] = (short)this.stats[14];
      }

      if (this.stats[5] < 0) {
         this.stats[5] = 0;
      } else if (this.stats[5] > this.stats[15]) {
         this.stats[5] = (short)this.stats[15];
      }

   }

   public final boolean isDead() {
      return this.hasFlag(8192) || this.stats[4] <= 0;
   }

   public final boolean isReady() {
      // Back at frame 0, tick 0 after at least one playFrame advance. For an Enemy this also
      // resets the player's comboStep.
      boolean ready = this.frameCount > 0 && this.animStep[0] == 0 && this.animStep[1] == 0;
      if (ready && this instanceof Enemy) {
         Game.hero.comboStep = 0;
      }

      return ready;
   }

   /**
    * Jumps to the last tick of the last frame and holds there with flag 4096. With 4 frames and a
    * last frame 3 ticks long, animStep becomes [3, 2].
    */
   public final void startAnim() {
      AnimationPack anim = this.getAnimation();
      int frameCount = anim.frameCounts[this.attrs[7]] - 1;
      int delay = (anim.frameData[anim.frameOffsets[this.attrs[7]] + (frameCount << 1)] >> 10 & 31) - 1;
      this.animStep[0] = (short)frameCount;
      this.animStep[1] = (short)delay;
      this.setFlags(4096);
   }

   /**
    * Flag 16 makes this actor a blocker in moveWithCollision. Script records set and clear flags
    * 16 and 8 in the same way.
    */
   public final void clearHoldFlags() {
      this.clearFlags(16);
      this.clearFlags(8);
   }

   public final void setHoldFlags() {
      this.setFlags(16);
      this.setFlags(8);
   }

   /**
    * Does nothing for classes with capability 1, while flag 4096 holds the last frame, or when the
    * indices are negative or the pack is not loaded.
    */
   public final void playFrame() {
      if (!this.hasCapability(1) && !this.hasFlag(4096)) {
         short anim = this.attrs[6];
         short frame = this.attrs[7];
         if (anim >= 0 && frame >= 0) {
            AnimationPack pack = Game.animations[anim];
            if (pack != null) {
               pack.advance(frame, this.animStep);
               ++this.frameCount;
            }

         }
      }
   }

   /**
    * The previous state goes into both prevState and lastState before attrs[3] changes.
    * WaveController keeps its stepCount running.
    */
   public void setState(short state) {
      this.stateId = state;
      this.prevState = this.attrs[3];
      this.lastState = this.attrs[3];
      this.attrs[3] = state;
      if (!(this instanceof WaveController)) {
         this.stepCount = 0;
      }

      // update runs last, after attrs[3] and stepCount are already set.
      this.update();
   }

   /**
    * Box type 2 of the current frame, mirrored by facing and moved to the actor's position.
    * getHitBox does the same with box type 1.
    */
   public final short[] getHitBoxFront() {
      short[] box = Game.animations[this.attrs[6]].getBox((byte)2, this.attrs[7], this.animStep[0]);
      // Mirrors the box when the facing flip is 0 or attrs has no slot 16: left -5, right 20
      // becomes left -20, right 5. The box is then moved to the actor's position.
      if (box[0] == 0 && box[0] == box[2] || this.attrs.length <= 16 || this.attrs[16] == 0) {
         short tmp = box[0];
         box[0] = (short)(-box[2]);
         box[2] = (short)(-tmp);
      }

      MathUtil.translate(box, this.attrs[8], this.attrs[9]);
      return box;
   }

   /**
    * Returns null when the pack for attrs[6] is not loaded.
    */
   public final short[] getHitBox() {
      short[] box = null;
      if (Game.animations[this.attrs[6]] != null) {
         box = Game.animations[this.attrs[6]].getBox((byte)1, this.attrs[7], this.animStep[0]);
         if (box[0] == 0 && box[0] == box[2] || this.attrs.length <= 16 || this.attrs[16] == 0) {
            short tmp = box[0];
            box[0] = (short)(-box[2]);
            box[2] = (short)(-tmp);
         }

         MathUtil.translate(box, this.attrs[8], this.attrs[9]);
      }

      return box;
   }

   /**
    * Writes only attrs[8] and attrs[9]. collisionBox is not moved here.
    */
   public void setPosition(short x, short y) {
      this.attrs[8] = x;
      this.attrs[9] = y;
   }

   /**
    * The array passed in becomes this actor's attribute storage, so writes through either
    * reference are seen by both.
    */
   public void setAttrs(short[] attrs) {
      this.attrs = attrs;
      Game.register(this);
      // spawnX and spawnY are read from attrs before onReset runs.
      this.spawnX = this.attrs[8];
      this.spawnY = this.attrs[9];
      this.onReset();
   }

   /**
    * attrs[2] is a bit mask. These three methods test, set and clear bits in it.
    */
   public final boolean hasFlag(int value) {
      return (this.attrs[2] & value) != 0;
   }

   /**
    * The short cast keeps only the low 16 bits of the mask.
    */
   public final void setFlags(int value) {
      this.attrs[2] = (short)(this.attrs[2] | value);
   }

   // Script records are 9 bytes: time (2), frame (1), direction (1), x (2), y (2), flags (1).
   final void updateFrame() {
      // Nothing happens without a script. The loop moves scriptStep until a record's time fits
      // Game.scriptTime. A record whose time matches exactly is then applied, and otherwise the
      // position is interpolated toward the next record.
      if (this.scriptIndex != -1) {
         byte[] frame = null;

         try {
            frame = Game.scripts[Game.sceneIndex][this.scriptIndex];
         } catch (Exception e) {
         }

         int count = frame.length / 9;
         int offset;

         while(true) {
            offset = this.scriptStep * 9;
            byte flag = frame[offset + 8];
            // An exact time match takes effect only when scriptTick is a multiple of 3, and it
            // ends the search either way.
            if (Game.scriptTime == Game.readShort(frame[offset + 0], frame[offset + 0 + 1])) {
               if (Game.scriptTick % 3 == 0) {
                  if (!(this instanceof ScriptedProp)) {
                     // When bits 2 and 4 are both clear, the actor becomes a blocker with flag 16.
                     // If either bit is set, flag 16 is removed, and bit 4 also drops flag 8.
                     if ((flag & 2) != 2 && (flag & 4) != 4) {
                        this.setFlags(16);
                     } else {
                        this.clearFlags(16);
                        if ((flag & 4) == 4) {
                           this.clearFlags(8);
                        }
                     }

                     // Bit 1 clear means direction 1 with flip 1, and bit 1 set means direction 0
                     // with flip 0. Both paths sync attrs[15] and attrs[16] before update().
                     if ((flag & 1) != 1) {
                        this.defaultDir = 1;
                        this.syncDirection();
                        this.nextDir = 1;
                        this.syncFrameFlags();
                        this.update();
                     } else {
                        this.defaultDir = 0;
                        this.syncDirection();
                        this.nextDir = 0;
                        this.syncFrameFlags();
                        this.update();
                     }
                  }

                  // Bit 8 ends the script before this record's position and frame are applied.
                  if ((flag & 8) == 8) {
                     this.scriptIndex = -1;
                     return;
                  }

                  int index = frame[offset + 2] & 255;
                  this.attrs[8] = Game.readShort(frame[offset + 4], frame[offset + 4 + 1]);
                  this.attrs[9] = Game.readShort(frame[offset + 6], frame[offset + 6 + 1]);
                  byte direction = frame[offset + 3];
                  boolean dirValid = direction >= 0;
                  // Only classes whose typeTable entry is 1 publish the record's direction, and a
                  // negative byte is stored as -1.
                  if (Game.typeTable[this.attrs[0]] == 1) {
                     if (dirValid) {
                        Game.scriptDirection = direction;
                     } else {
                        Game.scriptDirection = -1;
                     }
                  }

                  this.setFrameIndex((short)index);
               }
               break;
            }

            // Stops searching when the time is past the last record or strictly between this
            // record and the next. offset then still points at this record.
            if (Game.scriptTime > Game.readShort(frame[frame.length - 9 + 0], frame[frame.length - 9 + 0 + 1])
                  || Game.scriptTime > Game.readShort(frame[offset + 0], frame[offset + 0 + 1]) && Game.scriptTime < Game.readShort(frame[offset + 9 + 0], frame[offset + 9 + 0 + 1])) {
               break;
            }

            // When the time is before this record, step back. Going before the first record clears
            // flag 16, rewinds to 0 and stops.
            if (Game.scriptTime < Game.readShort(frame[offset + 0], frame[offset + 0 + 1])) {
               --this.scriptStep;
               if (this.scriptStep < 0) {
                  this.clearFlags(16);
                  this.scriptStep = 0;
                  return;
               }
               continue;
            }

            // At or past the next record's time: advance and search again.
            int time = Game.scriptTime;
            byte nextTimeHigh = frame[offset + 9 + 0];
            offset += 9;
            if (time >= Game.readShort(nextTimeHigh, frame[offset + 0 + 1])) {
               ++this.scriptStep;
            }
         }

         // Interpolate the position between this record and the next one.
         if (this.scriptStep < count - 1) {
            short fromX = Game.readShort(frame[offset + 4], frame[offset + 4 + 1]);
            short fromY = Game.readShort(frame[offset + 6], frame[offset + 6 + 1]);
            short toX = Game.readShort(frame[offset + 4 + 9], frame[offset + 4 + 9 + 1]);
            short toY = Game.readShort(frame[offset + 6 + 9], frame[offset + 6 + 9 + 1]);
            // scriptTick runs 3 ticks per scriptTime unit. For records at time 2 with x 10 and
            // time 4 with x 40, at scriptTick 8: span is 6, elapsed is 2, and x = 10 + 30 * 2 / 6
            // = 20.
            int span = (Game.readShort(frame[offset + 9 + 0], frame[offset + 9 + 0 + 1]) - Game.readShort(frame[offset + 0], frame[offset + 0 + 1])) * 3;
            int elapsed = Game.scriptTick - Game.readShort(frame[offset + 0], frame[offset + 1]) * 3;
            this.attrs[8] = (short)(fromX + (toX - fromX) * elapsed / span);
            this.attrs[9] = (short)(elapsed * (toY - fromY) / span + fromY);
         }
      }
   }

   public void setDirection(short dir) {
      // A 15-entry attrs array has no slot 15, so the write and update are skipped.
      if (this.attrs.length != 15) {
         this.attrs[15] = dir;
         this.update();
      }
   }

   public final void clearFlags(int value) {
      this.attrs[2] = (short)(this.attrs[2] & ~value);
   }

   /**
    * Tests class-wide bits in Game.classFlags for class attrs[0]. In this class, bit 1 stops
    * animation, bit 2 enables body collision and bit 4 enables palette drawing.
    */
   public final boolean hasCapability(int which) {
      return testBits(Game.classFlags[this.attrs[0]], which);
   }

   /**
    * Adds to health, then clamps it to 0..stats[14].
    */
   public void addHealth(int amount) {
      this.stats[4] += amount;
      this.clampStats();
   }

   /**
    * Adds to stats[5], then clamps it to 0..stats[15].
    */
   public final void addSpeed(int delta) {
      this.stats[5] += delta;
      this.clampStats();
   }

   /**
    * Tests vertical closeness, with limits set by the other actor's type. Monster, Unit and
    * Monster2 compare their body y less 10 within 32, then a ground y within 14 or 28. Enemy uses
    * its base y within 25, and any other type uses y within 40. For example, ys of 100 and 75
    * count as near.
    */
   public final boolean isNear(Actor other) {
      boolean flag;
      if (other instanceof Monster2) {
         Monster2 monster = (Monster2)other;
         flag = !(other instanceof Monster) && !(other instanceof Unit) || Math.abs(monster.attrs[9] - 10 - this.attrs[9]) > 32
               ? Math.abs(monster.groundY - this.attrs[9]) <= 28 : true;
      } else if (other instanceof Unit) {
         Unit unit = (Unit)other;
         flag = Math.abs(unit.attrs[9] - 10 - this.attrs[9]) <= 32 ? true : Math.abs(unit.groundY - this.attrs[9]) <= 14;
      } else if (other instanceof Monster) {
         Monster monster = (Monster)other;
         flag = Math.abs(monster.attrs[9] - 10 - this.attrs[9]) <= 32 ? true : Math.abs(monster.groundY - this.attrs[9]) <= 14;
      } else if (other instanceof SummonGate) {
         SummonGate gate = (SummonGate)other;
         flag = other instanceof Monster && Math.abs(gate.attrs[9] - 10 - this.attrs[9]) <= 32 ? true : Math.abs(gate.lastY - this.attrs[9]) <= 14;
      } else {
         flag = other instanceof Enemy ? Math.abs(((Enemy)other).baseY - this.attrs[9]) <= 25
               : Math.abs(other.attrs[9] - this.attrs[9]) <= 40 ? true : Math.abs(other.attrs[9] - this.attrs[9]) <= 32;
      }

      return flag;
   }

   /**
    * Default hit test that accepts every hit unless a subclass overrides it.
    */
   public boolean takeHit(Actor other, int strength) {
      return true;
   }

   /**
    * Works out a candidate position in curX and curY from a direction code, tests each axis, and
    * writes only the axes that are free. dir 14 is a horizontal step, -1 is a free offset, and any
    * other value is a compass step of stats[13].
    */
   public final boolean moveInDirection(int dir, int hDist, int vDist) {
      short startX = this.attrs[8];
      this.curX = startX;
      short startY = this.attrs[9];
      this.curY = startY;
      int cell = Game.map.getCell(startX, startY);
      // This actor's own map cell is set to -1 while it moves, so it cannot block itself. The
      // saved value is written back at the end.
      Game.map.setCell((byte)1, startX, startY, (byte)-1);
      // Direction 14 is a horizontal-only step. Its sign comes from attrs[15] and, for modes 2 and
      // 3, from the player's saved facing.
      if (dir == 14) {
         short mode = this.attrs[15];
         short[] cam = Game.camera.getAttrSnapshot();
         // Within 25 of either camera edge, the horizontal step becomes 0.
         if (this.curX - 25 < cam[0] || this.curX + 25 > cam[2]) {
            hDist = 0;
         }

         // The player's facing is captured once, while savedFacing is still -1, and later calls
         // reuse it.
         if (Game.hero.savedFacing == -1) {
            Game.hero.savedFacing = Game.hero.attrs[15];
         }

         // Modes 0, 4 and 6 step left and modes 1, 5 and 7 step right. Modes 2 and 3 follow
         // savedFacing: 0 steps right and 1 steps left. A step that would leave the map is
         // skipped.
         switch(mode) {
         case 0:
            if (this.curX > hDist) {
               this.curX = (short)(this.curX - hDist);
            }
            break;
         case 1:
            if (this.curX < Game.map.getWidth() - hDist) {
               this.curX = (short)(this.curX + hDist);
            }
            break;
         case 2:
         case 3:
            switch(Game.hero.savedFacing) {
            case 0:
               if (this.curX < Game.map.getWidth() - hDist) {
                  this.curX = (short)(this.curX + hDist);
               }
               break;
            case 1:
               if (this.curX > hDist) {
                  this.curX = (short)(this.curX - hDist);
               }
            }
            break;
         case 4:
            if (this.curX > hDist) {
               this.curX = (short)(this.curX - hDist);
            }
            break;
         case 5:
            if (this.curX < Game.map.getWidth() - hDist) {
               this.curX = (short)(this.curX + hDist);
            }
            break;
         case 6:
            if (this.curX > hDist) {
               this.curX = (short)(this.curX - hDist);
            }
            break;
         case 7:
            if (this.curX < Game.map.getWidth() - hDist) {
               this.curX = (short)(this.curX + hDist);
            }
         }
      } else if (dir != -1) {
         // Monster2 and Unit move at half step while stats[59] is 3.
         int step = this.stats[13];
         if ((this instanceof Monster2 || this instanceof Unit) && this.stats[59] == 3) {
            step /= 2;
         }

         // In touch mode, an Enemy's diagonal moves follow the angle from the touch centre to the
         // touch point, with no map-edge check. Straight moves stay on the axes.
         if (this instanceof Enemy && Tutorial.touchMove) {
            float angle = Trig.angleTo(GameScreen.touchX - Game.touchCenter[0], GameScreen.touchY - Game.touchCenter[1]);
            int dx = Trig.offsetX(step, angle);
            int dy = Trig.offsetY(step, angle);
            switch(dir) {
            case 0:
               if (this.curX > step) {
                  this.curX = (short)(this.curX - step);
               }
               break;
            case 1:
               if (this.curX < Game.map.getWidth() - step) {
                  this.curX = (short)(step + this.curX);
               }
               break;
            case 2:
               if (this.curY > step) {
                  this.curY = (short)(this.curY - step);
               }
               break;
            case 3:
               if (this.curY < Game.map.getHeight() - step) {
                  this.curY = (short)(step + this.curY);
               }
               break;
            case 4:
            case 5:
            case 6:
            case 7:
               this.curX = (short)(this.curX + dx);
               this.curY = (short)(this.curY + dy);
            }
         } else {
            // 0 is left, 1 right, 2 up and 3 down. 4 to 7 are diagonals with half the vertical
            // step. A step that would reach the map edge is skipped, so with step 6 at x 5,
            // direction 0 does not move.
            switch(dir) {
            case 0:
               if (this.curX > step) {
                  this.curX = (short)(this.curX - step);
               }
               break;
            case 1:
               if (this.curX < Game.map.getWidth() - step) {
                  this.curX = (short)(step + this.curX);
               }
               break;
            case 2:
               if (this.curY > step) {
                  this.curY = (short)(this.curY - step);
               }
               break;
            case 3:
               if (this.curY < Game.map.getHeight() - step) {
                  this.curY = (short)(step + this.curY);
               }
               break;
            case 4:
               if (this.curY > step) {
                  this.curY = (short)(this.curY - step / 2);
               }

               if (this.curX > step) {
                  this.curX = (short)(this.curX - step);
               }
               break;
            case 5:
               if (this.curY > step) {
                  this.curY = (short)(this.curY - step / 2);
               }

               if (this.curX < Game.map.getWidth() - step) {
                  this.curX = (short)(step + this.curX);
               }
               break;
            case 6:
               if (this.curY < Game.map.getHeight() - step) {
                  this.curY = (short)(this.curY + step / 2);
               }

               if (this.curX > step) {
                  this.curX = (short)(this.curX - step);
               }
               break;
            case 7:
               if (this.curY < Game.map.getHeight() - step) {
                  this.curY = (short)(this.curY + step / 2);
               }

               if (this.curX < Game.map.getWidth() - step) {
                  this.curX = (short)(step + this.curX);
               }
            }
         }
      } else {
         // Applies hDist and vDist as given, then moves any position at or past an edge 8 back
         // inside. For example, x -3 becomes 8.
         this.curX = (short)(this.curX + hDist);
         this.curY = (short)(this.curY + vDist);
         if (this.curX <= 0) {
            this.curX = 8;
         } else if (this.curX >= Game.map.getWidth()) {
            this.curX = (short)(Game.map.getWidth() - 8);
         }

         if (this.curY <= 0) {
            this.curY = 8;
         } else if (this.curY >= Game.map.getHeight()) {
            this.curY = (short)(Game.map.getHeight() - 8);
         }
      }

      boolean xCollision = false;
      boolean yCollision = false;
      // Each axis is tested separately from the start point, so a blocked axis does not stop the
      // other and the actor slides along obstacles. attrs[4] of 100 skips the tests, except for
      // Monster2's horizontal step.
      if (this.attrs[4] != 100) {
         if (startX != this.curX) {
            xCollision = Game.map.isBlocked(this.curX, startY);
            if (!xCollision) {
               xCollision = this.moveWithCollision(true, this.curX - startX);
            }

            // While Monster2.ignoreCollision is set, blocked horizontal steps go through. The
            // first unblocked step clears it.
            if (this instanceof Monster2) {
               if (!xCollision && Monster2.ignoreCollision) {
                  Monster2.ignoreCollision = false;
               }

               if (xCollision && Monster2.ignoreCollision) {
                  xCollision = false;
               }
            }
         }

         if (startY != this.curY) {
            yCollision = Game.map.isBlocked(startX, this.curY);
            if (!yCollision) {
               yCollision = this.moveWithCollision(false, this.curY - startY);
            }
         }
      } else if (this instanceof Monster2 && startX != this.curX) {
         xCollision = Game.map.isBlocked(this.curX, startY);
         if (!xCollision) {
            xCollision = this.moveWithCollision(true, this.curX - startX);
         }
      }

      // Enemies never leave Game.walkArea. Monster2 or Enemy actors holding a final frame with
      // flag 4096 do not move at all.
      if (this instanceof Enemy && !MathUtil.contains(this.curX, this.curY, Game.walkArea)) {
         xCollision = true;
         yCollision = true;
      }

      if ((this instanceof Monster2 || this instanceof Enemy) && this.hasFlag(4096)) {
         xCollision = true;
         yCollision = true;
      }

      // The two axes are written separately, so a blocked axis keeps its old coordinate.
      if (!xCollision) {
         this.setPosition(this.curX, this.attrs[9]);
      }

      if (!yCollision) {
         this.setPosition(this.attrs[8], this.curY);
      }

      Game.map.setCell((byte)1, startX, startY, (byte)cell);
      // True when at least one axis moved.
      return !xCollision || !yCollision;
   }

   /**
    * Pushes the actor along attrs[15] by the frame's push value. The value is swapped in as speed
    * stats[13] for one step, then the old speed is restored.
    */
   public final void applyFramePush() {
      short push = (short)this.getFrameDamage();
      if (push != 0) {
         int type = this.getFrameFlags();
         // Types 3 and 4 push four times as far, so push 3 gives speed 12. reversePush negates the
         // speed once and is then cleared. A negative speed turns the step around, so direction 0
         // moves right. Commands 2 and 4 toggle reversePush in processEvent.
         if (type == 2) {
            short savedSpeed = (short)this.stats[13];
            if (reversePush) {
               this.stats[13] = (short)-push;
               reversePush = false;
            } else {
               this.stats[13] = push;
            }

            this.moveInDirection(this.attrs[15], 0, 0);
            this.stats[13] = savedSpeed;
         } else if (type == 3) {
            short savedSpeed = (short)this.stats[13];
            if (reversePush) {
               this.stats[13] = (short)-push * 4;
               reversePush = false;
            } else {
               this.stats[13] = push * 4;
            }

            this.moveInDirection(this.attrs[15], 0, 0);
            this.stats[13] = savedSpeed;
         } else if (type == 4) {
            short savedSpeed = (short)this.stats[13];
            if (reversePush) {
               this.stats[13] = (short)-push * 4;
               reversePush = false;
            } else {
               this.stats[13] = push * 4;
            }

            this.moveInDirection(this.attrs[15], 0, 0);
            this.stats[13] = savedSpeed;
         } else {
            short savedSpeed = (short)this.stats[13];
            if (reversePush) {
               this.stats[13] = (short)-push;
               reversePush = false;
            } else {
               this.stats[13] = push;
            }

            this.moveInDirection(this.attrs[15], 0, 0);
            this.stats[13] = savedSpeed;
         }
      }

      // Cleared even when push is 0, so a pending reversal never lasts past this frame.
      reversePush = false;
   }

   /**
    * True while flag 256 or 512 is set.
    */
   public final boolean isBusy() {
      return this.hasFlag(256) || this.hasFlag(512);
   }

   /**
    * Called by setState, setDirection and updateFrame after they change state or facing.
    */
   public abstract void update();

   /**
    * Called from setAttrs once attrs and the spawn position are set.
    */
   public abstract void onReset();

   public abstract byte[][] getFrameTable();

   public final void syncDirection() {
      this.attrs[15] = this.defaultDir;
   }

   public void syncFrameFlags() {
      // Skipped for 15-entry attrs arrays.
      if (this.attrs.length != 15) {
         this.attrs[16] = this.nextDir;
      }

   }

   public final boolean tryReach() {
      // Only for actors with attrs[5] >= 0, not once eventFired is set, and not during scripts,
      // the intro or cutscenes.
      if (this.attrs[5] >= 0 && !this.eventFired && !ScriptState.running && !IntroScene.introPlayed && !Game.inCutscene) {
         Game.triggerEvent(this);
         // True only when Game.triggerEvent has left eventFired set.
         if (this.eventFired) {
            return true;
         }
      }

      return false;
   }

   /**
    * Places this actor 100 units beside the host, on a side that lies inside Game.walkArea. A host
    * with attrs[15] of 0 tries +100 first, and any other direction tries -100 first. If neither
    * side fits, the actor goes to the host's own position. A null host changes nothing.
    */
   public final void alignTo(Actor host) {
      if (host != null) {
         if (host.attrs[15] == 0) {
            int offset = 100;
            if (MathUtil.contains(host.attrs[8] + offset, host.attrs[9], Game.walkArea)) {
               this.setPosition((short)(host.attrs[8] + offset), host.attrs[9]);
            } else if (MathUtil.contains(host.attrs[8] - offset, host.attrs[9], Game.walkArea)) {
               this.setPosition((short)(host.attrs[8] - offset), host.attrs[9]);
            } else {
               this.setPosition(host.attrs[8], host.attrs[9]);
            }
         } else {
            int offset = 100;
            if (MathUtil.contains(host.attrs[8] - offset, host.attrs[9], Game.walkArea)) {
               this.setPosition((short)(host.attrs[8] - offset), host.attrs[9]);
            } else if (MathUtil.contains(host.attrs[8] + offset, host.attrs[9], Game.walkArea)) {
               this.setPosition((short)(host.attrs[8] + offset), host.attrs[9]);
            } else {
               this.setPosition(host.attrs[8], host.attrs[9]);
            }
         }
      }

   }

   /**
    * value 0 restores the default image for palette slot index, and any other value picks
    * paletteImages[index][value - 1]. With Tutorial.enabled, the chosen image is loaded if it
    * differs from the current one. A failed load copies from the base image.
    */
   public final void setPaletteEntry(int index, int value) {
      if (Tutorial.enabled) {
         AnimationPack anim = Game.animations[this.attrs[6]];
         if (this.palette == null && this.attrs[6] != -1) {
            this.palette = anim.newPalette();
         }

         short baseImage = anim.imageIds[index];
         short image;
         if (value == 0) {
            image = anim.defaultImages[index];
         } else {
            image = anim.paletteImages[index][value - 1];
         }

         if (baseImage != image) {
            loadImage(image);
            if (!AnimationPack.images[image].loaded) {
               AnimationPack.images[image].copyFrom(AnimationPack.images[baseImage], 0);
            }

            // The base image's pixel data is released once the replacement is in place.
            AnimationPack.images[baseImage].pixels = null;
            AnimationPack.images[baseImage].colors = null;
            AnimationPack.images[baseImage].offsets = null;
            AnimationPack.images[baseImage].sizes = null;
         }
      } else if (this.palette == null && this.attrs[6] != -1) {
         this.palette = Game.animations[this.attrs[6]].newPalette();
      }

      // The value is stored in the high byte, so 2 becomes 512.
      this.palette[index] = (short)(value << 8);
   }

   /**
    * Loads image id from the animation prefix plus id and ".am" into the shared image table. On
    * any exception the trace is printed and the table slot is not assigned.
    */
   public static void loadImage(int id) {
      try {
         DataInputStream stream = Game.openStream(ResourcePaths.animPrefix + id + ".am");
         AnimationPack.images[id] = ImageLoader.load(stream);
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Rightward directions 1, 5 and 7 give facing 1, and every other value gives 0. Case 1 falls
    * through into the shared return with matches already true.
    */
   public static short facingOf(short dir) {
      boolean matches = false;
      switch(dir) {
      case 1:
      case 5:
      case 7:
         matches = true;
      case 2:
      case 3:
      case 4:
      case 6:
      default:
         return (short)(matches ? 1 : 0);
      }
   }

   /**
    * Turns the test flag == 1 into a short 1 or 0.
    */
   public static short isOne(short flag) {
      return (short)(flag == 1 ? 1 : 0);
   }

   /**
    * Turns the test val > cmp into a short 1 or 0.
    */
   public static short compareGreater(int val, int cmp) {
      return (short)(val > cmp ? 1 : 0);
   }

   /**
    * Gives the opposite direction: 0 and 1, 2 and 3, 4 and 7, 5 and 6. Any other value gives -1.
    */
   public static final byte flipDirection(int val) {
      byte result = -1;
      switch(val) {
      case 0:
         result = 1;
         break;
      case 1:
         result = 0;
         break;
      case 2:
         result = 3;
         break;
      case 3:
         result = 2;
         break;
      case 4:
         result = 7;
         break;
      case 5:
         result = 6;
         break;
      case 6:
         result = 5;
         break;
      case 7:
         result = 4;
      }

      return result;
   }

   /**
    * dropLists[0] gets the reward drops grouped by type 0 to 4 (rewardTable column 3), keeping
    * table order within each type. dropLists[1] gets the loot of category 0, then category 4. Other
    * categories are left out, leaving 0 entries at the end. A monster kind beyond the table leaves both
    * lists untouched.
    */
   public final void buildDropLists(int monsterKind) {
      if (monsterKind < DataTables.rewardDrops.length) {
         this.dropLists[0] = new short[0];
         // Each bucket is as long as the whole list, so any split across types fits.
         int[] dims = new int[]{5, DataTables.rewardDrops[monsterKind].length};
         short[][] buckets = (short[][])Array.newInstance(Short.TYPE, dims);
         short[] counts = new short[5];

         for(int i = 0; i < buckets[0].length; ++i) {
            short rewardId = DataTables.rewardDrops[monsterKind][i];
            short rewardType = DataTables.rewardTable[rewardId][3];
            // For example, drops a (type 2), b (type 0) and c (type 2) come out as b, a, c.
            buckets[rewardType][counts[rewardType]++] = rewardId;
         }

         this.dropLists[0] = new short[DataTables.rewardDrops[monsterKind].length];
         int position = 0;

         for(int type = 0; type <= 4; ++type) {
            System.arraycopy(buckets[type], 0, this.dropLists[0], position, counts[type]);
            position += counts[type];
         }

         int[] lootDims = new int[]{2, DataTables.lootDrops[monsterKind].length};
         short[][] lootBuckets = (short[][])Array.newInstance(Short.TYPE, lootDims);
         short[] lootCounts = new short[2];

         for(int i = 0; i < lootBuckets[0].length; ++i) {
            short lootId = DataTables.lootDrops[monsterKind][i];
            // The item is created only to read its category.
            Equipment loot = Equipment.create((short)0, lootId);
            if (loot.getCategory() == 0) {
               lootBuckets[0][lootCounts[0]++] = lootId;
            } else if (loot.getCategory() == 4) {
               lootBuckets[1][lootCounts[1]++] = lootId;
            }
         }

         // For example, x (category 4), y (category 0) and z (category 1) give y, x, 0.
         this.dropLists[1] = new short[DataTables.lootDrops[monsterKind].length];
         int lootPosition = 0;

         for(int type = 0; type <= 1; ++type) {
            System.arraycopy(lootBuckets[type], 0, this.dropLists[1], lootPosition, lootCounts[type]);
            lootPosition += lootCounts[type];
         }
      }

   }

   public final short pickRandomReward() {
      // Draws from the reward list built by buildDropLists.
      int idx = MathUtil.randomInt(0, this.dropLists[0].length - 1);
      return this.dropLists[0][idx];
   }

   /**
    * dropLists[1] must already be filled by buildDropLists. The index range passed spans the whole
    * array, including any 0 padding.
    */
   public final short pickRandomLoot() {
      int idx = MathUtil.randomInt(0, this.dropLists[1].length - 1);
      return this.dropLists[1][idx];
   }

   /**
    * Enters state 100, which dispatchState sends to onMove. Flag 2048 records that this actor is
    * counted in activeCount, so the count drops only once.
    */
   public final void setTarget(int x, int y, int returnDir) {
      this.targetX = (short)x;
      this.targetY = (short)y;
      this.returnDir = (short)returnDir;
      this.stuckCount = 0;
      this.setState((short)100);
      this.setFlags(2048);
      ++activeCount;
   }

   public void onMove() {
      // dir only sets the facing flip. The step itself follows attrs[15].
      int dir = 1;
      // x 30 with target 50 gives 1, and facingOf keeps 1. x 70 gives 0. An equal x gives 3 or 2
      // by y, and facingOf turns both into 0.
      if (this.attrs[8] >= this.targetX) {
         if (this.attrs[8] > this.targetX) {
            dir = 0;
         } else if (this.attrs[9] < this.targetY) {
            dir = 3;
         } else if (this.attrs[9] > this.targetY) {
            dir = 2;
         }
      }

      this.nextDir = facingOf((short)dir);
      this.syncFrameFlags();
      if (!this.moveInDirection(this.attrs[15], 0, 0)) {
         ++this.stuckCount;
      }

      // An overshoot is snapped to the target on the axis of attrs[15]. At x 50 with target 47 and
      // step 6, the candidate 44 is past the target, so x becomes 47. This write also happens when
      // the step was blocked.
      switch(this.attrs[15]) {
      case 0:
         if (this.curX < this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 1:
         if (this.curX > this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 2:
         if (this.curY < this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      case 3:
         if (this.curY > this.targetY) {
            this.attrs[9] = this.targetY;
         }
      }

      // Gives up after 4 blocked steps. The stored return value becomes attrs[15] and sets the
      // facing.
      if (this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short)0);
         this.setDirection(this.returnDir);
         this.nextDir = facingOf(this.returnDir);
         this.syncFrameFlags();
         if (this.hasFlag(2048)) {
            this.clearFlags(2048);
            --activeCount;
         }
      }

   }

   /**
    * Clears every command toggle and the pending flags, and resets KeyInput.defaultInput to 0. If
    * slow motion was on, Game.delayMs goes back to 30. commandTriggered is left as it is.
    */
   public static void resetEffects() {
      effectActive = false;
      if (slowMotion) {
         Game.delayMs = 30L;
      }

      slowMotion = false;
      cmdToggle10 = false;
      cmdToggle11 = false;
      cmdToggle12 = false;
      cmdToggle13 = false;
      cmdToggle14 = false;
      effectPending = false;
      reversePush = false;
      KeyInput.defaultInput = 0;
   }

   /**
    * Runs one frame command. 2 and 4 flip reversePush, 7 sets commandTriggered, 8 shakes the
    * screen, and 9 switches the delay between 150 and 30 ms. 10 to 14 flip their own toggles and
    * 15 resets all of them. Any other value does nothing.
    */
   private static void applyCommand(int value) {
      switch(value) {
      case 2:
      case 4:
         reversePush = !reversePush;
         break;
      case 7:
         commandTriggered = true;
         break;
      case 8:
         Game.shake(1, 400);
         break;
      case 9:
         slowMotion = !slowMotion;
         if (slowMotion) {
            Game.delayMs = 150L;
         } else {
            Game.delayMs = 30L;
         }
         break;
      case 10:
         cmdToggle10 = !cmdToggle10;
         break;
      case 11:
         cmdToggle11 = !cmdToggle11;
         break;
      case 12:
         cmdToggle12 = !cmdToggle12;
         break;
      case 13:
         cmdToggle13 = !cmdToggle13;
         break;
      case 14:
         cmdToggle14 = !cmdToggle14;
         break;
      case 15:
         resetEffects();
         break;
      default:
         break;
      }

   }

   /**
    * True when source and the mask position share any set bit.
    */
   public static final boolean testBits(int source, int position) {
      return (source & position) != 0;
   }
}
