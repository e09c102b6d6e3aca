/*
 * A configurable HUD tile. Callers set its position, images, text, count and flags through
 * setters, then call draw each frame. draw paints the background, an optional row of six slot
 * icons, the text and an optional badge, all relative to the slot's own x and y. value is stored
 * and handed back unchanged, and clear drops the image references.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudSlot {
   private int x;
   private int y;
   private int count;
   private String text;
   private boolean highlighted;
   private boolean active;
   private boolean showSlots;
   private boolean showBadge;
   private int value;
   private Image background;
   private Image filledIcon;
   private Image emptyIcon;
   private Image badge;

   public final void showBadge() {
      this.showBadge = true;
   }

   public final void setValue(int value) {
      this.value = value;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void draw(Graphics graphics, int offsetX) {
      // offsetX shifts the whole slot horizontally only; y is never offset.
      int drawX = this.x + offsetX;
      int drawY = this.y;
      graphics.drawImage(this.background, drawX, drawY, 0);
      int slot;
      if (this.showSlots) {
         // six slot icons, the first "count" of them filled
         for (slot = 0; slot < 6; ++slot) {
            if (slot < this.count) {
               // Icons step by filledIcon's width plus 3 px, starting 22 px right of and 120 px
               // below the slot; with a 10 px icon, slot 2 sits at drawX + 48. Empty icons reuse
               // that spacing, so both icons are expected to share a width, and filledIcon must be
               // set whenever showSlots is on.
               graphics.drawImage(this.filledIcon, slot * (this.filledIcon.getWidth() + 3) + drawX + 22, drawY + 120, 0);
            } else {
               graphics.drawImage(this.emptyIcon, slot * (this.filledIcon.getWidth() + 3) + drawX + 22, drawY + 120, 0);
            }
         }
      }

      if (this.highlighted) {
         TextDraw.drawWrappedText(graphics, this.text, drawX, drawY, 16711680);
      } else {
         TextDraw.drawWrappedText(graphics, this.text, drawX, drawY, '\uffff');
      }

      // showBadge can only be switched on here, never back off; the badge is drawn 60 px right of
      // and 15 px below the slot origin.
      if (this.showBadge && this.badge != null) {
         Image badgeImage = this.badge;
         drawX += 60;
         drawY += 15;
         graphics.drawImage(badgeImage, drawX, drawY, 0);
      }

   }

   public final void setBadge(Image badge) {
      this.badge = badge;
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final int getValue() {
      return this.value;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setFilledIcon(Image filledIcon) {
      this.filledIcon = filledIcon;
   }

   public final void setShowSlots(boolean showSlots) {
      this.showSlots = showSlots;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void setEmptyIcon(Image emptyIcon) {
      this.emptyIcon = emptyIcon;
   }

   public final void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
   }

   public final boolean isShowSlots() {
      return this.showSlots;
   }

   public final int getX() {
      return this.x;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final void setBackground(Image background) {
      this.background = background;
   }

   public final int getY() {
      return this.y;
   }

   /**
    * Positions, text and flags are kept. A background must be set again before the next draw,
    * since draw passes it to drawImage unconditionally.
    */
   public final void clear() {
      this.background = null;
      this.filledIcon = null;
      this.emptyIcon = null;
      this.badge = null;
   }
}
