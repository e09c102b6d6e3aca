/*
 * An animated marker actor. onReset picks its animation row in attrs[7] by comparing a game stat
 * with a target value. paint draws that animation and an overlay 50 px above it, and steps the
 * frame on each call.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class ResultPanel extends Actor {
   boolean enabled = false;

   public ResultPanel() {
   }

   public ResultPanel(byte unused) {
      this.enabled = false;
   }

   @Override
   public final void update() {
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      // Nothing is drawn when the type is 12 and the game mode is 8 or 9.
      if (12 != Game.typeTable[this.attrs[0]] || Game.currentMode != 8 && Game.currentMode != 9) {
         AnimationPack animation = this.getAnimation();
         if (animation != null) {
            animation.draw(graphics, this.attrs[7], this.animStep[0], x, y, this.hasFlag(1));
            if (!this.hasFlag(8192)) {
               this.paintOverlay(graphics, x, y - 50);
            }

            // Frames advance only while neither flag 8 nor flag 4 is set.
            if (!this.hasFlag(8) && !this.hasFlag(4)) {
               this.playFrame();
            }
         }
      }

   }

   @Override
   public final void setDirection(short dir) {
   }

   @Override
   public final void onReset() {
      // Only type 16 picks a row here: 1 when Game.stats[8] equals attrs[15], 2 when it is
      // greater, 0 when it is smaller. For example, stats[8] = 5 against a target of 3 gives 2.
      if (16 == Game.typeTable[this.attrs[0]]) {
         short current = Game.stats[8];
         short target = this.attrs[15];
         if (current == target) {
            this.attrs[7] = 1;
         } else if (current > target) {
            this.attrs[7] = 2;
         } else {
            this.attrs[7] = 0;
         }
      }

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
      this.tryReach();
      return false;
   }

   @Override
   public final void syncFrameFlags() {
   }
}
