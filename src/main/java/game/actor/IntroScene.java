/*
 * Plays a captioned picture sequence. onReset reads the line count, a text id and one picture id
 * per line from attrs, and start resets the playback state once. drawIntro, called every frame,
 * draws the current picture, scrolls its caption up one pixel per call and ramps the alpha of a
 * full-screen overlay to fade between lines. When a caption has scrolled past its estimated
 * height, the overlay goes opaque, advanceLine moves to the next line and loads its picture, and
 * the overlay then clears again; skipLine jumps straight to that switch. Once past the last line
 * with no fade running, the actor sets flag 8192 and clears flag 8.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;
import yc.render.image.GameImage;
import yc.render.StringTable;

public final class IntroScene extends Actor {
   /**
    * Static guard shared by all instances: start does nothing while it is true, and it is cleared
    * when the last line ends.
    */
   public static boolean introPlayed;
   /**
    * The instance whose frameIds loadFrame reads; start sets it to the actor passed in.
    */
   public static IntroScene current = new IntroScene();
   public static int tintColor = 3143407;
   public static int tick = 0;
   public static boolean skipping = false;
   static int unusedCounter = 0;
   public int textId;
   public String[] lines;
   public int[] frameIds;
   public GameImage frame;
   /**
    * Index into lines and frameIds of the caption on screen; it equals lineTotal once playback has
    * passed the end.
    */
   public int lineIndex;
   public int elapsed;
   /**
    * Vertical caption offset in pixels: 0 at the start of each line and lowered by one per drawn
    * frame.
    */
   public int scrollY;
   public boolean finished;
   private int lineTotal;
   private boolean started;
   /**
    * fadingOut lowers alpha by 15 per frame, uncovering the picture; fadingIn raises it by 15
    * until the overlay is opaque. A full ramp takes 17 frames (255/15).
    */
   private boolean fadingOut;
   private boolean fadingIn;
   /**
    * Overlay opacity, from 0 (clear) to 255 (opaque).
    */
   private int alpha;
   int tag = 0;

   // Draws text centred in maxWidth, breaking at '&' or when the width is exceeded; returns the height used.
   private static int wrapText(Graphics graphics, String text, int x, int y, int maxWidth) {
      String line = null;
      int lineWidth = 0;
      int lineY = y;
      int lastY = 0;
      int lineStart = 0;

      for(int index = 0; index < text.length(); ++index) {
         // Width is added before the checks, so lineWidth already includes the character being
         // examined.
         lineWidth += graphics.getFont().charWidth(text.charAt(index));
         // '&' forces a break and is left out itself: the line ends at the character before it.
         if (text.charAt(index) == '&') {
            line = text.substring(lineStart, index - 1 + 1);
            lineWidth = 0;
            lineStart = index + 1;
         } else if (lineWidth > maxWidth) {
            // On overflow the index steps back, so the line ends before the overflowing character
            // and the next iteration starts the new line with it. With maxWidth 20 and 8 px
            // characters, "ABCD" gives "AB" (C would make the width 24) and then "CD".
            --index;
            line = text.substring(lineStart, index + 1);
            lineWidth = 0;
            lineStart = index + 1;
         } else if (index == text.length() - 1) {
            line = text.substring(lineStart, index + 1);
            lineWidth = 0;
         }

         if (line != null) {
            // Anchor 17 is TOP | HCENTER, so each line is centred on x + maxWidth/2, drawn in
            // white (0xFFFFFF).
            FontPainter.drawString(graphics, line, x + (maxWidth >> 1), lineY, 17, 16777215, -1);
            // Lines are spaced by the font height plus 3 px.
            lineY = graphics.getFont().getHeight() + 3 + lineY;
            line = null;
            lastY = lineY;
         }
      }

      // Height of the drawn lines, measured from y.
      return lastY - y;
   }

   private void loadFrame() {
      // The previous picture is recycled before loading, so only one picture is held at a time.
      if (this.frame != null) {
         GameImage.recycle(this.frame);
         this.frame = null;
      }

      if (this.lineIndex < this.lineTotal) {
         // Reads frameIds from current, which start sets to this actor.
         this.frame = GameImage.load("CG/" + current.frameIds[this.lineIndex], true);
         // If the picture cannot be loaded, the pending fade is dropped. drawIntro then uses its
         // caption-only branch, which holds alpha at 255 while no fade runs.
         if (this.frame == null) {
            this.fadingOut = false;
         }
      } else {
         GameImage.recycle(this.frame);
         this.frame = null;
      }

   }

   private void advanceLine() {
      this.scrollY = 0;
      ++this.lineIndex;
      // skipLine and drawIntro both set fadingOut before calling here, so past the last line this
      // normally takes the else branch. loadFrame then clears the picture, and drawIntro ends
      // playback once that fade has run out.
      if (this.lineIndex >= this.lineTotal && !this.fadingOut) {
         introPlayed = false;
         this.setFlags(8192);
         this.clearFlags(8);
         this.frame = null;
      } else {
         this.loadFrame();
      }

   }

   @Override
   public final void update() {
   }

   public final void drawIntro(Graphics graphics) {
      // Same end test as advanceLine, met once the fade after the final line has finished.
      if (this.lineIndex >= this.lineTotal && !this.fadingOut) {
         this.finished = false;
         introPlayed = false;
         this.setFlags(8192);
         this.clearFlags(8);
         this.frame = null;
      } else if (!GameScreen.paused && !GameScreen.exiting) {
         // Caption box: x 100, text start y 384, width 600. The clip starts at y 342 and is 200 px
         // high, so the caption rises into view from below.
         short[] box = new short[]{100, 384, 600, 200};
         if (this.frame != null) {
            Game.drawBackdrop(graphics, 0);
            GameImage.draw(graphics, this.frame, 400 - this.frame.getWidth() / 2, 20, 0);
            // The overlay is drawn after the picture but before the caption, so fades dim the
            // picture while the caption stays fully visible.
            MathUtil.fillRect(graphics, 0, 0, 800, 480, this.alpha << 24);
            graphics.setClip(box[0], 342, box[2], box[3]);
            if (this.lineIndex < this.lineTotal) {
               wrapText(graphics, this.lines[this.lineIndex], box[0], box[1] + this.scrollY, box[2]);
               --this.scrollY;
               Game.flushDialog(graphics);
               // The caption height is estimated at one 20 px line per 30 characters, plus one
               // line. A 90-character line gives (1800/600 + 1) * 20 = 80, so the fade starts when
               // scrollY drops below -130, 131 frames after the line began.
               int textHeight = (this.lines[this.lineIndex].length() * 20 / box[2] + 1) * 20;
               if (this.scrollY < -(textHeight + 50)) {
                  this.fadingIn = true;
               }
            }
         } else {
            // Without a picture, the overlay stays opaque unless a fade is in progress.
            if (!this.fadingIn && !this.fadingOut) {
               this.alpha = 255;
            }

            // Caption-only layout: the text starts at y 331 but the clip covers y 126 to 226, so
            // the caption scrolls 105 px before it shows.
            short[] textBox = new short[]{66, 331, 500, 200};
            MathUtil.fillRect(graphics, 0, 0, 800, 480, this.alpha << 24);
            graphics.setClip(textBox[0], 126, textBox[2], 100);
            if (this.lineIndex < this.lineTotal) {
               wrapText(graphics, this.lines[this.lineIndex], textBox[0], textBox[1] + this.scrollY, textBox[2]);
               --this.scrollY;
               Game.flushDialog(graphics);
               // This estimate uses 18 px per character over 500 px. A 60-character line gives
               // (1080/500 + 1) * 20 = 60, so the fade starts below -160.
               int textHeight = (this.lines[this.lineIndex].length() * 18 / textBox[2] + 1) * 20;
               if (this.scrollY < -(textHeight + 100)) {
                  this.fadingIn = true;
               }
            }
         }

         if (this.fadingOut) {
            this.alpha -= 15;
            if (this.alpha <= 0) {
               this.alpha = 0;
               this.fadingOut = false;
            }
         }

         // Once the overlay is opaque, the switch to the next line happens while the screen is
         // covered, and the fade-out starts at once.
         if (this.fadingIn) {
            this.alpha += 15;
            if (this.alpha >= 255) {
               this.alpha = 255;
               this.fadingIn = false;
               this.fadingOut = true;
               this.advanceLine();
            }
         }

         // A fixed yellow (0xFFFF00) label is drawn at (750, 450) on each drawn frame.
         graphics.setColor(16776960);
         graphics.drawString("跳过", 750, 450, 0);
      }
   }

   public final void start(Actor actor) {
      // current is updated even when playback is already running; the reset below runs only when
      // no intro is marked as played.
      current = (IntroScene)actor;
      if (!introPlayed) {
         introPlayed = true;
         this.elapsed = 0;
         this.lineIndex = 0;
         // Playback begins opaque with the fade-out running, so the first picture is uncovered
         // over 17 frames.
         this.alpha = 255;
         this.started = true;
         this.fadingOut = true;
         this.loadFrame();
      }

   }

   @Override
   public final void onReset() {
      int lineCount = 0;
      // attrs layout: [15] is the number of lines, [16] the string-table id, and [17] onward one
      // picture id per line.
      this.lineTotal = this.attrs[15];
      this.textId = this.attrs[16];
      this.frameIds = new int[this.lineTotal];

      for(int i = 0; i < this.lineTotal; ++i) {
         this.frameIds[i] = this.attrs[i + 17];
      }

      this.lines = new String[this.lineTotal];
      String[] strings = Game.loadStrings(StringTable.table, this.textId);

      int count = 0;
      // Counts the leading entries of the loaded block that are non-null and non-empty.
      while(strings[count] != null && !strings[count].equals("")) {
         ++count;
         if (strings[count] == null || strings[count].equals("")) {
            break;
         }
      }

      String lastEntry = strings[count - 1];
      String[] fields = new String[lastEntry.length() / 3];
      int fieldCount = 0;

      for(int pos = 0; pos < lastEntry.length(); ++pos) {
         if (lastEntry.charAt(pos) == ',') {
            fields[fieldCount] = lastEntry.substring(pos - 2, pos);
            ++fieldCount;
         }
      }

      // lines has lineTotal slots, so the block must hold no more non-empty entries than
      // attrs[15].
      for(; lineCount < count && strings[lineCount] != null && !strings[lineCount].equals(""); ++lineCount) {
         this.lines[lineCount] = strings[lineCount];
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

   public final void skipLine() {
      // Makes the overlay opaque and advances at once, so the next line fades in from a covered
      // screen; after the last line it does nothing.
      if (this.lineIndex < this.lineTotal) {
         this.alpha = 255;
         this.fadingIn = false;
         this.fadingOut = true;
         this.advanceLine();
      }

   }
}
