/*
 * Draws numbers for the map and the HUD. The drawNumber variants turn a tile coordinate into a
 * screen point with MapOverlay.getPosition minus the view offset, then pass the text either to
 * NumberFont or to drawDigitRow. drawDigitRow cuts each character out of a horizontal strip of
 * digit cells. The strip images are loaded into static fields of Game on first use and kept there,
 * so later calls reuse them. lastPosition is shared static state that every map-based call
 * overwrites with the latest converted position.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import yc.render.NumberFont;

public final class DigitRenderer {
   static Image bigDigitsA;
   static Image bigDigitsB;
   /**
    * Only slots 0 to 9 are filled, by the static initialiser below, with the images num0 to num9;
    * slots 10 to 14 stay null.
    */
   static Image[] digitImages = new Image[15];
   /**
    * Replaced on each map-based draw call by the array that MapOverlay.getPosition returns; index
    * 0 is used as x and index 1 as y.
    */
   static short[] lastPosition;

   static {
      for(int digit = 0; digit < 10; ++digit) {
         digitImages[digit] = MathUtil.loadImage("num" + digit, digitImages[digit]);
      }

      lastPosition = new short[4];
   }

   /**
    * Renders through NumberFont rather than drawDigitRow, so style here is a NumberFont style
    * value.
    */
   public static void drawNumber(Graphics graphics, String text, int tileX, int tileY, int style) {
      // Converts the tile cell to a map pixel position and keeps it in the shared lastPosition.
      lastPosition = MapOverlay.getPosition(tileX, tileY);
      // Shifts the view-relative point 1 px left and 4 px down; anchor 20 is Graphics.TOP |
      // Graphics.LEFT.
      NumberFont.drawNumberAligned(graphics, text, lastPosition[0] - 1 - MapOverlay.viewOffsetX, lastPosition[1] + 4 - MapOverlay.viewOffsetY, style, 20);
   }

   // Draws each character of text from a digit strip image selected by style; spaces are skipped.
   public static void drawDigitRow(Graphics graphics, String text, int x, int y, int style, int anchor) {
      // The destination x is derived from the index i, so a skipped space still leaves a gap one
      // cell wide.
      for(int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) != ' ') {
            // A style outside 0 to 13 matches no case and draws nothing. Any character other than
            // a space or the style's separator is mapped by subtracting '0' (48), so callers pass
            // digit strings only.
            switch(style) {
            case 0:
               // Loaded on first use and cached in Game, so later calls only test for null.
               if (Game.shuziImage == null) {
                  Game.shuziImage = MathUtil.loadImage("UI_shuzi");
               }

               // 6×7 px cells: digit d is cut from source x d*6, and '/' from cell 10 at x 60. For
               // "12/5" at x=100: '1' from 6 is drawn at 100, '2' from 12 at 106, '/' from 60 at
               // 112, '5' from 30 at 118.
               graphics.drawRegion(Game.shuziImage, text.charAt(i) == '/' ? 60 : (text.charAt(i) - 48) * 6, 0, 6, 7, 0, x + i * 6, y, anchor);
               break;
            case 1:
               if (Game.shuziDownImage == null) {
                  Game.shuziDownImage = MathUtil.loadImage("UI_shuzi_down");
               }

               graphics.drawRegion(Game.shuziDownImage, text.charAt(i) == '/' ? 60 : (text.charAt(i) - 48) * 6, 0, 6, 7, 0, x + i * 6, y, anchor);
               break;
            case 2:
               if (Game.shuziNImage == null) {
                  Game.shuziNImage = MathUtil.loadImage("UI_shuzi_n");
               }

               // Larger 9×12 px cells, with '/' at source x 90 (cell 10).
               graphics.drawRegion(Game.shuziNImage, text.charAt(i) == '/' ? 90 : (text.charAt(i) - 48) * 9, 0, 9, 12, 0, x + i * 9, y, anchor);
               break;
            case 3:
               if (Game.peiyangDownImage == null) {
                  Game.peiyangDownImage = MathUtil.loadImage("num_peiyangdown");
               }

               // The cell size comes from the image: width/11 for ten digits plus '/' in the last
               // cell, and the full image height. With a 110 px strip, '7' is cut from x 70 and
               // character i is drawn at x + 10*i.
               graphics.drawRegion(Game.peiyangDownImage, text.charAt(i) == '/' ? Game.peiyangDownImage.getWidth() / 11 * 10 : (text.charAt(i) - 48) * Game.peiyangDownImage.getWidth() / 11, 0, Game.peiyangDownImage.getWidth() / 11, Game.peiyangDownImage.getHeight(), 0, x + Game.peiyangDownImage.getWidth() * i / 11, y, anchor);
               break;
            case 4:
               if (Game.peiyangUpImage == null) {
                  Game.peiyangUpImage = MathUtil.loadImage("num_peiyangup");
               }

               graphics.drawRegion(Game.peiyangUpImage, text.charAt(i) == '/' ? Game.peiyangUpImage.getWidth() / 11 * 10 : (text.charAt(i) - 48) * Game.peiyangUpImage.getWidth() / 11, 0, Game.peiyangUpImage.getWidth() / 11, Game.peiyangUpImage.getHeight(), 0, x + Game.peiyangUpImage.getWidth() * i / 11, y, anchor);
               break;
            case 5:
               if (Game.peiyangImage == null) {
                  Game.peiyangImage = MathUtil.loadImage("num_peiyang");
               }

               graphics.drawRegion(Game.peiyangImage, text.charAt(i) == '/' ? Game.peiyangImage.getWidth() / 11 * 10 : (text.charAt(i) - 48) * Game.peiyangImage.getWidth() / 11, 0, Game.peiyangImage.getWidth() / 11, Game.peiyangImage.getHeight(), 0, x + Game.peiyangImage.getWidth() * i / 11, y, anchor);
               break;
            case 6:
               if (Game.numtimeImage == null) {
                  Game.numtimeImage = MathUtil.loadImage("numtime");
               }

               // Same 11-cell layout, but the extra cell holds ':' instead of '/', for strings
               // such as 12:05.
               graphics.drawRegion(Game.numtimeImage, text.charAt(i) == ':' ? Game.numtimeImage.getWidth() / 11 * 10 : (text.charAt(i) - 48) * Game.numtimeImage.getWidth() / 11, 0, Game.numtimeImage.getWidth() / 11, Game.numtimeImage.getHeight(), 0, x + Game.numtimeImage.getWidth() * i / 11, y, anchor);
               break;
            case 7:
               if (Game.moneyImage == null) {
                  Game.moneyImage = MathUtil.loadImage("num_money2");
               }

               // Styles 7 to 13 use strips of ten digit cells, each width/10 wide. With a 100 px
               // strip, '4' is cut from x 40 and character i is drawn at x + 10*i.
               graphics.drawRegion(Game.moneyImage, text.charAt(i) == ':' ? Game.moneyImage.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.moneyImage.getWidth() / 10, 0, Game.moneyImage.getWidth() / 10, Game.moneyImage.getHeight(), 0, x + Game.moneyImage.getWidth() * i / 10, y, anchor);
               break;
            case 8:
               if (Game.proImage == null) {
                  Game.proImage = MathUtil.loadImage("num_pro");
               }

               graphics.drawRegion(Game.proImage, text.charAt(i) == ':' ? Game.proImage.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.proImage.getWidth() / 10, 0, Game.proImage.getWidth() / 10, Game.proImage.getHeight(), 0, x + Game.proImage.getWidth() * i / 10, y, anchor);
               break;
            case 9:
               if (Game.levelImage == null) {
                  Game.levelImage = MathUtil.loadImage("num_level");
               }

               graphics.drawRegion(Game.levelImage, text.charAt(i) == ':' ? Game.levelImage.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.levelImage.getWidth() / 10, 0, Game.levelImage.getWidth() / 10, Game.levelImage.getHeight(), 0, x + Game.levelImage.getWidth() * i / 10, y, anchor);
               break;
            case 10:
               if (Game.skillLevImage == null) {
                  Game.skillLevImage = MathUtil.loadImage("num_skilllev");
               }

               graphics.drawRegion(Game.skillLevImage, text.charAt(i) == ':' ? Game.skillLevImage.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.skillLevImage.getWidth() / 10, 0, Game.skillLevImage.getWidth() / 10, Game.skillLevImage.getHeight(), 0, x + Game.skillLevImage.getWidth() * i / 10, y, anchor);
               break;
            case 11:
               if (Game.pillImage == null) {
                  Game.pillImage = MathUtil.loadImage("num_pill");
               }

               graphics.drawRegion(Game.pillImage, text.charAt(i) == ':' ? Game.pillImage.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.pillImage.getWidth() / 10, 0, Game.pillImage.getWidth() / 10, Game.pillImage.getHeight(), 0, x + Game.pillImage.getWidth() * i / 10, y, anchor);
               break;
            case 12:
               if (Game.num12Image == null) {
                  Game.num12Image = MathUtil.loadImage("num_12");
               }

               graphics.drawRegion(Game.num12Image, text.charAt(i) == ':' ? Game.num12Image.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.num12Image.getWidth() / 10, 0, Game.num12Image.getWidth() / 10, Game.num12Image.getHeight(), 0, x + Game.num12Image.getWidth() * i / 10, y, anchor);
               break;
            case 13:
               if (Game.num13Image == null) {
                  Game.num13Image = MathUtil.loadImage("num_13");
               }

               graphics.drawRegion(Game.num13Image, text.charAt(i) == ':' ? Game.num13Image.getWidth() / 10 * 10 : (text.charAt(i) - 48) * Game.num13Image.getWidth() / 10, 0, Game.num13Image.getWidth() / 10, Game.num13Image.getHeight(), 0, x + Game.num13Image.getWidth() * i / 10, y, anchor);
            }
         }
      }

   }

   /**
    * Unlike drawNumber, passes the view-relative point plus the caller's offset straight to
    * drawDigitRow, without the 1 px/4 px nudge and with anchor 0.
    */
   public static void drawNumberOffset(Graphics graphics, String text, int tileX, int tileY, int offsetX, int offsetY, int style) {
      lastPosition = MapOverlay.getPosition(tileX, tileY);
      drawDigitRow(graphics, text, lastPosition[0] - MapOverlay.viewOffsetX + offsetX, lastPosition[1] - MapOverlay.viewOffsetY + offsetY, style, 0);
   }

   /**
    * Same placement as drawNumber plus a pixel offset and a caller-chosen anchor. Offsets of 0
    * with anchor 20 match drawNumber exactly.
    */
   public static void drawNumberAt(Graphics graphics, String text, int tileX, int tileY, int offsetX, int offsetY, int style, int anchor) {
      lastPosition = MapOverlay.getPosition(tileX, tileY);
      NumberFont.drawNumberAligned(graphics, text, lastPosition[0] - 1 - MapOverlay.viewOffsetX + offsetX, lastPosition[1] + 4 - MapOverlay.viewOffsetY + offsetY, style, anchor);
   }
}
