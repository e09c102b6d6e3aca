/*
 * A non-hittable actor that draws one animation frame per paint, with an overlay and a frame
 * advance gated by flags. onReset chooses a start frame for type 16, and dispatchState only calls
 * tryReach. update, syncFrameFlags and setDirection do nothing.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class IdleActor extends Actor {
   boolean active2 = false;

   public IdleActor() {
   }

   public IdleActor(byte mode) {
      this.active2 = false;
   }

   @Override
   public final void update() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Type 12 is hidden while Game.currentMode is 8 or 9.
      if(12 != Game.typeTable[this.attrs[0]] || Game.currentMode != 8 && Game.currentMode != 9) {
         AnimationPack animation = this.getAnimation();
         if(animation != null) {
            animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
            if(!this.hasFlag(8192)) {
               super.paintOverlay(graphics, x, y - 50);
            }

            // playFrame runs only when neither flag 8 nor flag 4 is set, so either flag freezes
            // the frame.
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
      // Type 16 picks its frame by comparing Game.stats[8] with attrs[15]. Player 5 against
      // own 3 gives frame 2, equal values give 1, and a lower player value gives 0.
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
      // Returns false regardless of the tryReach result.
      super.tryReach();
      return false;
   }
}
