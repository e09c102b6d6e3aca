/*
 * Draws text wrapped into fixed-width boxes, where '&' forces a line break and, in one mode, a
 * leading marker picks each line's colour. It also draws a text line that scrolls horizontally
 * inside a rectangle. Each text method saves the caller's clip into shared static fields, clips to
 * its box, and restores the saved clip at the end. The remaining methods animate whole MapOverlay
 * sprite groups by stepping each sprite's posX/posY offset toward 0 or toward limitX/limitY.
 * applyImpulse places a group off to one side, and repeated nudgeSprite calls move it back until
 * they return true.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class TextDraw
{
    /**
     * The colour chosen by the most recent '@' marker in drawColoredWrappedText; it is shared and
     * survives between calls.
     */
    public static int color;

    /**
     * The caller's clip rectangle, saved by saveClip. There is a single saved copy, so each save
     * must be followed by its restore before the next save.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Current horizontal scroll of drawScrollingText, in pixels; larger values move the text
     * further left.
     */
    private static short scrollX = 0;
    /**
     * Text that drawScrollingText last drew; a different string restarts the scroll.
     */
    private static String lastText = "";
    private static short[] scrollOffsets = new short[40];
    public static byte mode  = 0;

    /**
     * Wraps text into a box 160 pixels wide and draws each line centred at x + 80 (anchor 17 is
     * the MIDP HCENTER|TOP value). Lines step by the font height plus 3, and the method returns
     * the total height used, which is 0 for empty text.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int rgb)
    {
        saveClip(g);
        String line = null;
        int lineWidth = 0;
        int drawY = y;
        int endY = 0;
        int start = 0;
        for (int index = 0; index < text.length(); index++)
        {
            // Character widths are added one at a time until the line overflows, reaches an '&',
            // or reaches the end of the text.
            lineWidth += g.getFont().charWidth(text.charAt(index));
            // '&' forces a line break
            if (text.charAt(index) == '&')
            {
                // The emitted line stops before the '&', and the next line starts after it, so the
                // marker itself is never drawn.
                line = text.substring(start, (index - 1) + 1);
                lineWidth = 0;
                start = index + 1;
            } else
            if (lineWidth > 160)
            {
                // Steps back one character so the one that overflowed is re-read as the first
                // character of the next line. For example, with characters 10 pixels wide, the
                // 17th pushes the width to 170, which is over 160, so the line keeps 16
                // characters.
                index--;
                line = text.substring(start, index + 1);
                lineWidth = 0;
                start = index + 1;
            } else
            if (index == text.length() - 1)
            {
                // The last character flushes whatever remains, even when it fits within the width.
                line = text.substring(start, index + 1);
                lineWidth = 0;
            }
            if (line != null)
            {
                // The clip is anchored at the starting y, not the current line, so lines that fall
                // more than 100 pixels below y are cut off.
                g.setClip(x, y, 160, 100);
                FontPainter.drawString(g, line, x + 80, drawY, 17, rgb,255);
                drawY = g.getFont().getHeight() + 3 + drawY;
                line = null;
                endY = drawY;
            }
        }

        restoreClip(g);
        // endY is the bottom of the last drawn line plus the 3-pixel gap.
        return endY - y;
    }

    /**
     * Uses the same wrapping as drawWrappedText, but with a caller-given box size. Each line is
     * drawn in white, one pixel higher, centred on the box.
     */
    public static int drawWrappedTextInBox(Graphics g, String text, int x, int y, int width, int height)
    {
        saveClip(g);
        String line = null;
        int lineWidth = 0;
        int drawY = y;
        int endY = 0;
        int start = 0;
        for (int index = 0; index < text.length(); index++)
        {
            lineWidth += g.getFont().charWidth(text.charAt(index));
            // '&' forces a line break
            if (text.charAt(index) == '&')
            {
                line = text.substring(start, (index - 1) + 1);
                lineWidth = 0;
                start = index + 1;
            } else
            if (lineWidth > width)
            {
                index--;
                line = text.substring(start, index + 1);
                lineWidth = 0;
                start = index + 1;
            } else
            if (index == text.length() - 1)
            {
                line = text.substring(start, index + 1);
                lineWidth = 0;
            }
            if (line != null)
            {
                g.setClip(x, y, width, height);
                FontPainter.drawString(g, line, x + (width >> 1), drawY - 1, 17, 0xffffffff,255);
                drawY = g.getFont().getHeight() + 3 + drawY;
                line = null;
                endY = drawY;
            }
        }

        restoreClip(g);
        return endY - y;
    }

    /**
     * Uses the same wrapping as above. With align 17, every line is centred in defaultColor. With
     * align 20, lines are left-aligned at x and may start with a two-character colour marker. Any
     * other align value draws nothing but still advances the lines and the returned height.
     */
    public static int drawColoredWrappedText(Graphics g, String text, int offsetY, int x, int y, int width, int height, int align, int defaultColor, int fontId)
    {
        saveClip(g);
        // Persists across lines, so a '#1' or '#2' marker keeps its colour for later lines until
        // another marker changes it.
        int lineColor = defaultColor;
        int drawY = y;
        String line = null;
        int lineWidth = 0;
        int start = 0;
        int endY = 0;
        int drawX = x;
        for (int index = 0; index < text.length(); index++)
        {
            lineWidth += g.getFont().charWidth(text.charAt(index));
            // '&' forces a line break
            if (text.charAt(index) == '&')
            {
                line = text.substring(start, (index - 1) + 1);
                lineWidth = 0;
                start = index + 1;
            } else
            if (lineWidth > width)
            {
                index--;
                line = text.substring(start, index + 1);
                lineWidth = 0;
                start = index + 1;
            } else
            if (index == text.length() - 1)
            {
                line = text.substring(start, index + 1);
                lineWidth = 0;
            }
            if (line != null)
            {
                g.setClip(x, y, width, height);
                switch (align)
                {
                    case 17:
                        drawX = x + (width >> 1);
                        FontPainter.drawString(g, line, drawX, drawY + offsetY, align, defaultColor,fontId);
                        break;

                    case 20:
                        color = lineColor;
                        // "@n" takes the color from table entry n, "#n" selects a fixed color
                        if (line.indexOf("@") != -1)
                        {
                            // The marker is detected anywhere in the line, but the digit is always
                            // read from the second character and two characters are stripped, so
                            // the marker must lead the line. A non-digit there throws
                            // NumberFormatException.
                            int colorId = Integer.parseInt(line.substring(1, 2), 10);
                            int[] colors = GameConfig.colorTable[colorId];
                            line = line.substring(2);
                            // Takes the last entry of the chosen colour table row.
                            color = colors[colors.length - 1];
                        } else
                        if (line.indexOf("#") != -1)
                        {
                            int colorCode = Integer.parseInt(line.substring(1, 2), 10);
                            line = line.substring(2);
                            switch (colorCode)
                            {
                                case 1:
                                    lineColor = 0xffffff;
                                    FontPainter.drawString(g, line, drawX, drawY + offsetY, align, 0xffffff,fontId);
                                    break;

                                case 2:
                                    lineColor = 0xff0000;
                                    FontPainter.drawString(g, line, drawX, drawY + offsetY, align, 0xff0000,fontId);
                                    break;
                                case 0:
                                    FontPainter.drawString(g, line, drawX, drawY + offsetY, align, lineColor,fontId);
                                    break;
                            }
                        }
                        // The table colour from an '@' marker is used only when lineColor is -1,
                        // as HudRenderer passes; otherwise the current lineColor wins.
                        if (lineColor == -1)
                             FontPainter.drawString(g, line, drawX, drawY + offsetY, align, color,fontId);
                        else
                             FontPainter.drawString(g, line, drawX, drawY + offsetY, align, lineColor,fontId);
                        break;
                }
                // Lines are spaced by the font height plus 3 whatever the alignment.
                endY = g.getFont().getHeight() + 3 + drawY;
                line = null;
                drawY = endY;
            }
        }

        restoreClip(g);
        return endY - y;
    }

    private static void saveClip(Graphics g)
    {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }


    /**
     * Draws one line of text at anchor 20 (the MIDP TOP|LEFT value), clipped 3 pixels short of the
     * rectangle's right edge, and moves it 3 pixels left on every call. Null text draws nothing.
     */
    public static final void drawScrollingText(Graphics g, String text, Rect r, int color, int fontId)
    {
        if (text == null || text == "")
        {
            return;
        }
        // When the text changes, the scroll restarts with the text starting halfway across the
        // rectangle. For example, with a width of 100, scrollX is -50 and the text starts at r.x +
        // 51.
        if (!lastText.equals(text))
        {
            scrollX = (short)(-(r.width / 2));
            lastText = text;
        }
        saveClip(g);
        g.setClip(r.x, r.y, r.width - 3, r.height);
         FontPainter.drawString(g, text, (r.x - scrollX) + 1, r.y, 20, color,fontId);
        scrollX += 3;
        // Once the text has scrolled past its own measured width, it restarts a full rectangle
        // width to the right, entering from the right edge.
        if (scrollX > MainFontPainter.measure(text))
        {
            scrollX = (short)(-r.width);
        }
        restoreClip(g);
    }

    private static void restoreClip(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }


    /**
     * Moves every sprite of overlay group 20 vertically by one step and returns true once the last
     * sprite is at its target. When toLimit is true, the target is the sprites' limitY; otherwise
     * it is offset 0.
     */
    public static boolean slideMenu(boolean toLimit)
    {
        int length = MapOverlay.frameData[20].length;
        boolean stopped = false;
        int vx;
        int vy;
        if (toLimit)
        {
            vx = MapOverlay.spriteOffsets[20][length-1].limitX;
            vy = MapOverlay.spriteOffsets[20][length-1].limitY;
        } else
        {
            vx = MapOverlay.spriteOffsets[20][length-1].posX;
            vy = 0 - MapOverlay.spriteOffsets[20][length-1].posY;
        }
        short area[] = MapOverlay.getPosition(20, 1);
        // Adds 15 on every moving frame and is cleared once the group stops.
        MapOverlay.spriteOffsets[20][length-1].idleTimer += 15;
        // Shifting by 2 keeps the sign of any non-zero value, for example 40 gives 10 and -40
        // gives -11. Only that sign is used next.
        if (vy > 0)
            vy = vy + 3 >> 2;
        else
            vy = vy - 3 >> 2;
        vy = 0 + vy;
        // The step is a quarter of the height of slot 1's rectangle in the chosen direction. For
        // example, a height of 60 moves 15 pixels per call.
        if (vy < 0)
            vy = -area[3] / 4;
        else
        if (vy > 0)
            vy = area[3] / 4;
        // The result is overwritten on each pass, so the return value reflects only the last
        // sprite.
        for (int j = 0; j < length; j++)
            stopped = stepOffset(20, j, 0, vy, toLimit);

        if (stopped)
            MapOverlay.spriteOffsets[20][length-1].idleTimer = 0;

        return stopped;
    }



    /**
     * Returns a new two-element array holding the first two values of pos.
     */
    public static short[] copyPosition(short pos[])
    {
        short coords[] = new short[2];
        coords[0] = pos[0];
        coords[1] = pos[1];
        return coords;
    }

    /**
     * Moves a sprite group one step back toward offset 0 and returns true when the last sprite
     * arrives. Horizontal steps are a third of slot 1's width, and vertical steps are a quarter of
     * its height.
     */
    public static boolean nudgeSprite(int groupId, int direction)
    {
        int length  = MapOverlay.frameData[groupId].length;;
        int vx = 0 - MapOverlay.spriteOffsets[groupId][length-1].posX;
        int vy = 0 - MapOverlay.spriteOffsets[groupId][length -1].posY;
        short[] area = MapOverlay.getPosition(groupId, 1);
        MapOverlay.spriteOffsets[groupId][length -1].idleTimer += 15;
        // Directions 0 and 1 move only along x, and 2 and 3 only along y; any other value gives no
        // movement. The sign comes from the current offset, not from the direction.
        int vertical = (direction != 2 && direction != 3 ? 0 : 1);
        int horizontal = (direction != 0 && direction != 1 ? 0 : 1);
        if (horizontal != 0)
        {
            if (vx > 0)
                vx = vx + 3 >> 2;
            else
                vx = vx - 3 >> 2;
            vx = 0 + vx;
        } else
        {
            vx = 0;
        }
        if (vertical != 0)
        {
            if (vy > 0)
                vy = vy + 3 >> 2;
            else
                vy = vy - 3 >> 2;
            vy = 0 + vy;
        } else
        {
                vy = 0;
        }
        if (vx < 0)
            vx = -area[2] / 3;
        else
        if (vx > 0)
            vx = area[2] / 3;
        if (vy < 0)
            vy = -area[3] / 4;
        else
        if (vy > 0)
            vy = area[3] / 4;
        boolean stopped = false;
        // As in slideMenu, only the last sprite's result is returned.
        for (int i = 0; i < length; i++)
            stopped = stepOffset(groupId, i, vx, vy, false);

        if (stopped)
             MapOverlay.spriteOffsets[groupId][length -1].idleTimer = 0;
        return stopped;
    }

    /**
     * Adds the step to one sprite's offset and clamps it at the target: limitX/limitY when
     * bitmaskWindow is true, 0 otherwise. It returns true only when both axes sit exactly on their
     * targets.
     */
    private static boolean stepOffset(int groupId, int i, int vx, int vy, boolean bitmaskWindow)
    {
        boolean stopped = true;
        if (bitmaskWindow)
        {
            MapOverlay.spriteOffsets[groupId][i].posX += vx;
            MapOverlay.spriteOffsets[groupId][i].posY += vy;
            // The clamp checks the side the step moves toward. With a zero step, an axis snaps to
            // its target only when it is at or past the target on the positive side; otherwise it
            // stays put and the sprite is not counted as stopped.
            if (vx >= 0)
            {
                if (MapOverlay.spriteOffsets[groupId][i].posX >= MapOverlay.spriteOffsets[groupId][i].limitX)
                    MapOverlay.spriteOffsets[groupId][i].posX = MapOverlay.spriteOffsets[groupId][i].limitX;
            } else
            if (MapOverlay.spriteOffsets[groupId][i].posX <= MapOverlay.spriteOffsets[groupId][i].limitX)
                MapOverlay.spriteOffsets[groupId][i].posX = MapOverlay.spriteOffsets[groupId][i].limitX;
            if (vy >= 0)
            {
                if (MapOverlay.spriteOffsets[groupId][i].posY >= MapOverlay.spriteOffsets[groupId][i].limitY)
                    MapOverlay.spriteOffsets[groupId][i].posY = MapOverlay.spriteOffsets[groupId][i].limitY;
            } else
            if (MapOverlay.spriteOffsets[groupId][i].posY <= MapOverlay.spriteOffsets[groupId][i].limitY)
                MapOverlay.spriteOffsets[groupId][i].posY = MapOverlay.spriteOffsets[groupId][i].limitY;
            if (MapOverlay.spriteOffsets[groupId][i].posX != MapOverlay.spriteOffsets[groupId][i].limitX || MapOverlay.spriteOffsets[groupId][i].posY != MapOverlay.spriteOffsets[groupId][i].limitY)
                stopped = false;
        } else
        {
            MapOverlay.spriteOffsets[groupId][i].posX += vx;
            MapOverlay.spriteOffsets[groupId][i].posY += vy;

            if (vx >= 0)
            {
                if (MapOverlay.spriteOffsets[groupId][i].posX >= 0)
                    MapOverlay.spriteOffsets[groupId][i].posX = 0;
            } else
            if (MapOverlay.spriteOffsets[groupId][i].posX <= 0)
                MapOverlay.spriteOffsets[groupId][i].posX = 0;
            if (vy >= 0)
            {
                if (MapOverlay.spriteOffsets[groupId][i].posY >= 0)
                    MapOverlay.spriteOffsets[groupId][i].posY = 0;
            } else
            if (MapOverlay.spriteOffsets[groupId][i].posY <= 0)
                MapOverlay.spriteOffsets[groupId][i].posY = 0;
            if (MapOverlay.spriteOffsets[groupId][i].posX != 0 || MapOverlay.spriteOffsets[groupId][i].posY != 0)
                stopped = false;
        }
        return stopped;
    }

    /**
     * Places every sprite of the group one and a fifth rectangle-sizes off-screen. Flag 1 puts it
     * to the left, 0 to the right, 3 above and 2 below; any other flag changes nothing. Both pos
     * and limit are set, so nudgeSprite can slide the group back to 0.
     */
    public static void applyImpulse(int groupId, int flags)
    {
        int len = MapOverlay.frameData[groupId].length;
        short area[] = MapOverlay.getPosition(groupId, 1);
        // Enlarges slot 1's width and height by a fifth in the array that getPosition returned.
        // For example, a width of 100 becomes 120.
        area[2] += area[2] / 5;
        area[3] += area[3] / 5;
        int offset;
        if (flags == 1)
        {
            for (offset = 0; offset < len; offset++)
                MapOverlay.spriteOffsets[groupId][offset].posX = -area[2];

            for (offset = 0; offset < len; offset++)
                MapOverlay.spriteOffsets[groupId][offset].limitX = -area[2];

        }
        if (flags == 0)
        {
            for (offset = 0; offset < len; offset++)
                MapOverlay.spriteOffsets[groupId][offset].posX = area[2];

            for (offset = 0; offset < len; offset++)
                MapOverlay.spriteOffsets[groupId][offset].limitX = area[2];

        }
        if (flags == 3)
        {
            for (offset = 0; offset < len; offset++)
                MapOverlay.spriteOffsets[groupId][offset].posY = -area[3];

            for (offset = 0; offset < len; offset++)
                MapOverlay.spriteOffsets[groupId][offset].limitY = -area[3];

        }
        int index;
        if (flags == 2)
        {
            for (index = 0; index < len; index++)
                MapOverlay.spriteOffsets[groupId][index].posY = area[3];

            for (index = 0; index < len; index++)
                MapOverlay.spriteOffsets[groupId][index].limitY = area[3];

        }
    }
}
