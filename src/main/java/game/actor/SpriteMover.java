/*
 * A collectible item whose state attrs[3] runs an arc flight (1) that lands back at its start
 * height, a wait for the player to come near (0), and a wait for its animation before it flags
 * itself finished (2). onReset copies a kind and two amounts from attrs[15..17] into
 * stats[20..22]. grantTo credits the player by kind and moves the item to state 3, where paint
 * draws nothing. A pickup also removes the item from Monster3.groundLoot.
 */
package game.actor;

import yc.audio.Audio;
import yc.audio.SoundIds;
import javax.microedition.lcdui.Graphics;

public final class SpriteMover extends Creature {
   public int speed;
   public int acceleration;
   public int limitY;
   public boolean paused = false;
   int drift = 2;

   @Override
   public final void update() {
      // State 1 restarts ageTicks and draws a random launch. speed is rise minus 18, so it points
      // upward while rise is below 18, drift takes its sign from rise, and limitY keeps the
      // current y as the landing height.
      if(this.attrs[3] == 1) {
         this.ageTicks = 0;
         int rise = MathUtil.randomInt(9);
         this.speed = rise - 18;
         this.acceleration = 2;
         int sideStep = MathUtil.randomInt(5);
         this.drift = rise <= 4?-sideStep:sideStep;
         if(this.speed != 0) {
            this.limitY = this.attrs[9];
         }
      }

      if(3 != this.attrs[3]) {
         if(this.stats[20] == 0) {
            // Kind 0 shows frame 0 and kind 1 shows frame 1, while state 3 leaves the frame alone.
            this.setFrameIndex((short)0);
         }

         if(this.stats[20] == 1) {
            this.setFrameIndex((short)1);
         }
      }

   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      switch(this.attrs[3]) {
      case 0:
         super.paint(graphics, x, y);
         return;
      case 1:
         super.paint(graphics, x, y);
         return;
      case 2:
         super.paint(graphics, x, y);
         return;
      default:
      }
   }

   @Override
   public final void grantTo(Enemy player) {
      if(Monster3.groundLoot != null) {
         if(this.stats[20] == 0) {
            player.addScore(this.stats[21], this);
         }

         if(this.stats[20] == 1) {
            player.addPointsTo(this.stats[22], this);
         }
      } else {
         if(this.stats[20] == 0) {
            player.addScore(this.stats[21], this);
         }

         if(this.stats[20] == 1) {
            player.addPointsTo(this.stats[22], this);
         }
      }

      Game.pendingFlag = false;
      this.clearFlags(16);
      this.setState((short)3);
      Audio.player.play(SoundIds.pickup);
   }

   @Override
   public final void onReset() {
      this.stats = new int[23];
      this.stats[20] = this.attrs[15];
      this.stats[21] = this.attrs[16];
      this.stats[22] = this.attrs[17];
      this.attrs[4] = 0;
      this.attrs[3] = 0;
   }

   @Override
   public final boolean dispatchState() {
      ++this.ageTicks;
      switch(this.attrs[3]) {
      case 0:
         // collected once the player comes close enough
         if(Game.hero != null && (Math.abs(Game.hero.attrs[9] - this.attrs[9]) <= 75 || Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 75) && Math.abs(Game.hero.attrs[9] - 20 - this.attrs[9]) <= 50 && Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 40) {
            // The tests that bind are an x distance of at most 40 and the player's y, minus 20,
            // within 50 of this y. Kinds other than 0, 1 and 5 get no grantTo call and stay in
            // state 2.
            this.setState((short)2);
            if(this.stats[20] == 0 || this.stats[20] == 5) {
               this.grantTo(Game.hero);
            }

            if(this.stats[20] == 1) {
               this.grantTo(Game.hero);
            }

            Game.pendingFlag = false;

            for(int index = 0; index < Monster3.groundLoot.size(); ++index) {
               Creature item = (Creature)Monster3.groundLoot.elementAt(index);
               // Only the first list entry with the same hashCode is removed.
               if(item != null && item.hashCode() == this.hashCode()) {
                  Monster3.groundLoot.removeElementAt(index);
                  break;
               }
            }
         }
         break;
      case 1:
         // arc outwards until the resting height is reached
         if(this.attrs[9] + this.speed >= 0) {
            this.attrs[8] -= this.drift;
            this.attrs[9] += this.speed;
         }
         this.speed += this.acceleration;

         if(this.attrs[9] >= this.limitY) {
            this.attrs[9] = (short)this.limitY;
            this.setState((short)0);
         }
         break;
      case 2:
         if(this.isReady()) {
            this.clearFlags(16);
            this.clearFlags(8);
            this.setFlags(8192);
         }
         break;
      default:
         break;
      }

      return false;
   }
}
