/*
 * An actor that takes no hits, has no frame table and does nothing in update, syncFrameFlags or
 * setDirection, so its work is painting and choosing a start frame. paint draws the current
 * animation frame, then an overlay 50 pixels above it, then advances the animation, and flags gate
 * each of these steps. onReset sets the frame index attrs[7] only for type 16, by comparing with
 * Game.stats[8]. dispatchState calls tryReach and reports false.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class GroupActor extends Actor {
   boolean active3 = false;

   public GroupActor() {
   }

   public GroupActor(byte mode) {
      this.active3 = false;
   }

   @Override
   public final void update() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Nothing is drawn for type 12 while Game.currentMode is 8 or 9. Every other type, and type
      // 12 in any other mode, goes on to draw.
      if(12 != Game.typeTable[this.attrs[0]] || Game.currentMode != 8 && Game.currentMode != 9) {
         AnimationPack animation = this.getAnimation();
         if(animation != null) {
            // drawn twice while overlapping the player, seven times otherwise
            if(MathUtil.overlaps(this.getHitBoxFront(), Game.hero.getHitBox())) {
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
            } else {
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
               animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
            }

            // Flag 8192 suppresses the overlay. Flag 8 or flag 4 holds the animation on its
            // current frame, because playFrame is then skipped.
            if(!this.hasFlag(8192)) {
               super.paintOverlay(graphics, x, y - 50);
            }

            if(!this.hasFlag(8) && !this.hasFlag(4)) {
               super.playFrame();
            }
         }
      }
   }

   @Override
   public final void syncFrameFlags() {
   }

   @Override
   public final void setDirection(short dir) {
   }

   @Override
   public final void onReset() {
      // Frame 1 when Game.stats[8] equals attrs[15], 2 when the player value is higher, 0
      // when lower.
      if(16 == Game.typeTable[this.attrs[0]]) {
         short playerValue = Game.stats[8];
         short ownValue = this.attrs[15];
         if(playerValue == ownValue) {
            this.attrs[7] = 1;
         } else if(playerValue > ownValue) {
            this.attrs[7] = 2;
         } else {
            this.attrs[7] = 0;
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
      // false is returned whatever tryReach reports.
      super.tryReach();
      return false;
   }
}
