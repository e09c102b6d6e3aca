/*
 * An actor that, in state 100, walks one axis at a time toward targetX and targetY, then returns
 * to state 0 facing returnDir. dispatchState first handles animation events: it refreshes the
 * speed stats[13] from frame damage and spawns a group on command 7. It calls onMove only when
 * tryReach reports false. update maps the state to a frame through FRAME_TABLE, and the actor
 * ignores hits.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class TargetChaser extends Actor {
   /**
    * Indexed by the state attrs[3], with one frame per row. update uses row 1 for state 100, so
    * other states must stay within 0 to 14.
    */
   public static final short[][] FRAME_TABLE = new short[][]{new short[1], {1}, new short[1], {3}, {4}, {5}, {6}, {7}, {8}, {10}, {11}, {12}, {13}, {14}, {15}};
   byte direction = 0;

   @Override
   public final void update() {
      if(this.attrs[3] == 100) {
         super.setFrameIndex(FRAME_TABLE[1][0]);
      } else {
         super.setFrameIndex(FRAME_TABLE[this.attrs[3]][0]);
      }
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      boolean mirrored = true;
      AnimationPack animation = this.getAnimation();
      if(animation != null) {
         // onReset sets attrs[16] to 0 when flag 1 was on and to 1 otherwise, so it keeps the
         // mirror choice from reset time. Shorter attrs arrays read flag 1 live.
         if(this.attrs.length > 16) {
            if(this.attrs[16] != 0) {
               mirrored = false;
            }
         } else {
            mirrored = this.hasFlag(1);
         }

         animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, mirrored);
         if(!this.hasFlag(8192)) {
            super.paintOverlay(graphics, x, y - 50);
         }
      }

   }

   @Override
   public final boolean takeHit(Actor other, int force) {
      return false;
   }

   @Override
   public final void onReset() {
      this.stats = new int[20];
      this.stats[13] = (short)this.getAnimSpeed();
      if(this.attrs.length > 16) {
         if(this.hasFlag(1)) {
            this.attrs[16] = 0;
         } else {
            this.attrs[16] = 1;
         }
      }

   }

   @Override
   public final boolean isHittable() {
      return false;
   }

   @Override
   public final byte[][] getFrameTable() {
      return null;
   }

   @Override
   public final boolean dispatchState() {
      if(this.isAnimDone()) {
         if(this.getFrameDamage() != 0) {
            this.stats[13] = (short)this.getFrameDamage();
         }

         // frame event 7 spawns a group
         if(Game.animations[this.attrs[6]].getCommand(this.attrs[7], this.animStep[0]) == 7) {
            SpawnedUnit.spawnGroup((short)(Game.animations[this.attrs[6]].getEventValue(this.attrs[7], this.animStep[0]) + 32), this);
         }
      }

      if(!this.tryReach()) {
         switch(this.attrs[3]) {
         case 100:
            this.onMove();
            break;
         default:
            break;
         }
      }

      return false;
   }

   @Override
   public final void onMove() {
      // x is closed before y: direction 1 moves to higher x, 0 to lower x, 3 to higher y and 2 to
      // lower y. From (10,5) toward (10,8), x already matches, so 3 is chosen. At the target the
      // direction stays 1.
      this.direction = 1;
      if(this.attrs[8] < this.targetX) {
         this.direction = 1;
      } else if(this.attrs[8] > this.targetX) {
         this.direction = 0;
      } else if(this.attrs[9] < this.targetY) {
         this.direction = 3;
      } else if(this.attrs[9] > this.targetY) {
         this.direction = 2;
      }

      if(this.direction != this.attrs[15]) {
         this.setDirection(this.direction);
      }

      this.nextDir = facingOf(this.direction);
      this.syncFrameFlags();
      this.stats[13] = 8;
      if(!this.moveInDirection(this.attrs[15], 0, 0)) {
         // A blocked step only counts toward the four failures that end the walk.
         ++this.stuckCount;
      }

      // snap onto the target once it has been passed
      switch(this.attrs[15]) {
      case 0:
         if(super.curX < this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 1:
         if(super.curX > this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 2:
         if(super.curY < this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      case 3:
         if(super.curY > this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      default:
         break;
      }

      // Ending restores returnDir and, if flag 2048 was held, clears it and decrements activeCount
      // once.
      if(this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short)0);
         this.setDirection(this.returnDir);
         this.nextDir = facingOf(this.returnDir);
         this.syncFrameFlags();
         if(this.hasFlag(2048)) {
            this.clearFlags(2048);
            --this.activeCount;
         }
      }

   }
}
