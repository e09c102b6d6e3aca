/*
 * Draws heads-up elements over the map and tests touches against map rectangles. Positions come
 * from MapOverlay in map coordinates and become screen coordinates by subtracting
 * MapOverlay.viewOffsetX/Y. Equipment is shown as a star badge image with a tier icon from
 * iconRenderer on top. drawMessageBox opens a centred message box over several frames, driven by
 * the shared timer, boxHeight and scrollDone fields, which reset() puts back to their starting
 * values. The hit tests also check Input2's recorded step list while recording is on.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import yc.render.image.GameImage;

public final class HudRenderer
{
    /**
     * Becomes true on the drawMessageBox call that brings timer to 0; only reset() clears it.
     */
    public static boolean scrollDone;
    static AnimationPack iconRenderer;
    /**
     * Holds the array most recently returned by MapOverlay.getPosition (x, y, width, height); each
     * drawing call overwrites it, so its contents are only valid until the next call.
     */
    static short lastRect[];
    static Image images[];
    public static short cursor;
    /**
     * Opening countdown for the message box: it starts at 20 and drops by 5 per drawMessageBox
     * call.
     */
    public static short timer;
    /**
     * Half the message box height, recomputed from the wrapped line count on each drawMessageBox
     * call.
     */
    public static short boxHeight;
    private static short tileFlags[];
    public static int slotIds[];
    public static int slotValues[];
    public static int selectedIndex;
    /** Play-time stopwatches in milliseconds; the hero's paint runs the last one. */
    public static int timers[] = new int[4];
    public static int timerCount = 1;
    public static int hoverIndex;
    private static int offsetX;
    private static int offsetY;
    private static int viewX;
    private static int viewY;
    private static int clipOriginX;
    private static int clipOriginY;
    private static int cellWidth;
    private static int cellHeight;
    private static boolean enabled;
    private static short phase;
    private static String title;

    /**
     * Call this before showing a new message so the box opens again from its closed state instead
     * of appearing fully open; it also discards the previously wrapped lines.
     */
    public static void reset()
    {
        scrollDone = false;
        timer = 20;
        boxHeight = 20;
        Game.messageLines = null;
    }

    /**
     * Looks up the hero's item under the decimal string of idx and draws it in slot anim of
     * overlay group 24; idx -1 means an empty slot, and an id with no item gives null, which draws
     * nothing.
     */
    public static void drawMarker(Graphics g, int anim, int idx)
    {
        if(idx != -1)
            drawItemOnTile(g, 24, anim,(Equipment)Game.hero.itemsById.get(String.valueOf(idx)), 0, 0);
    }

    public static void drawTileIcon(Graphics g, int anim, int idx, int iconIndex)
    {
        if(iconIndex != -1)
        {
            // Centre of the slot rectangle, converted from map to screen coordinates.
            int ax = (lastRect = MapOverlay.getPosition(anim, idx))[0] + lastRect[2] / 2 - MapOverlay.viewOffsetX;
            int ay = lastRect[1] + lastRect[3] / 2 - MapOverlay.viewOffsetY;
            iconRenderer.draw(g,iconIndex ,0, ax, ay ,false);
        }
    }

    /**
     * The badge sits at the rectangle's top-left corner, shifted by ox and oy. The tier icon is
     * centred in the rectangle and drawn second, so it lies over the badge.
     */
    public static void drawItemOnTile(Graphics g, int anim, int idx, Equipment i, int ox, int oy)
    {
        if(i != null)
        {
            short tres = i.getTier();
            // A tier of -1 means nothing is drawn at all, not even the star badge.
            if(tres != -1)
            {
                int x = (lastRect = MapOverlay.getPosition(anim, idx))[0] + lastRect[2] / 2 - MapOverlay.viewOffsetX;
                int y = lastRect[1] + lastRect[3] / 2 - MapOverlay.viewOffsetY;
                g.drawImage(GameScreen.numberedImages[i.getStars()], lastRect[0] - MapOverlay.viewOffsetX + ox, lastRect[1] - MapOverlay.viewOffsetY + oy, 0);
                iconRenderer.draw(g,tres,0 ,x, y, false);
            }
        }
    }

    /**
     * Each call advances the opening animation by one step and redraws the whole box. The box is
     * centred on y = 240 across the 800-pixel width, and the text appears only once the box is
     * fully open.
     */
    public static void drawMessageBox(Graphics g, String message)
    {
        // From the starting value of 20, this runs 15, 10, 5, 0, so the box is fully open on the
        // fourth call after reset().
        timer -= 5;
        if(timer <= 0)
        {
            timer = 0;
            scrollDone = true;
        }
        // Wide text wraps at 775 pixels and narrow text at 705; the lines are stored in
        // Game.messageLines for other code to read.
        if(Game.wideText)
            Game.messageLines = MathUtil.wrapText(message, 775);
        else
            Game.messageLines = MathUtil.wrapText(message, 705);
        // The box grows by one line height for each line after the first, plus 20. For example,
        // with a line height of 30 and three lines, boxHeight is 2 * 30 + 20 = 80.
        boxHeight = (short)((Game.wideText ? GameConfig.lineHeight : GameConfig.fontImage.getHeight() - 1 - 8) * (Game.messageLines.length - 1) + 20);
        // The top is 240 - boxHeight + timer and the height is 2 * (boxHeight - timer), so the box
        // opens outwards from the centre. In the 80 example at timer 0 it spans y 160 to 320.
        MathUtil.fillRect(g, 0, (240 - boxHeight) + timer, 800, boxHeight * 2 - timer * 2, -802610135);
        // Each edge is drawn as three lines: the edge itself in one colour, with the pixel rows
        // just above and below it in a second colour.
        g.setColor(11265340);
        g.drawLine(0, (240 - boxHeight) + timer, 800, (240 - boxHeight) + timer);
        g.setColor(65280);
        g.drawLine(0, (240 - boxHeight) + timer - 1, 800, (240 - boxHeight) + timer - 1);
        g.drawLine(0, (240 - boxHeight) + timer + 1, 800, (240 - boxHeight) + timer + 1);
        g.setColor(11265340);
        g.drawLine(0, boxHeight + 240 - timer, 800, boxHeight + 240 - timer);
        g.setColor(65280);
        g.drawLine(0, (boxHeight + 240) - 1 - timer, 800, (boxHeight + 240) - 1 - timer);
        g.drawLine(0, boxHeight + 240 + 1 - timer, 800, boxHeight + 240 + 1 - timer);
        if(timer == 0)
        {
            for(int i = 0; i < Game.messageLines.length; i++)
                if(Game.wideText)
                {
                    String text = Game.messageLines[i];
                    // Starts the block half a line height higher for each extra line, so the lines
                    // stay vertically centred on 240 and are horizontally centred on x = 400.
                    int mid = 240 - (GameConfig.lineHeight >> 1) * (Game.messageLines.length - 1);
                    FontPainter.drawString(g, text, 400, mid + GameConfig.lineHeight * i, 3, 16764023);
                } else
                {
                    g.setColor(16764023);
                    String line = Game.messageLines[i];
                    // Narrow text starts 8 pixels below the box top and steps by the font image
                    // height minus one. Passing -1 as the default colour lets the per-line colour
                    // markers in TextDraw pick the colour.
                    int drawY = 240 - boxHeight + 8;
                    TextDraw.drawColoredWrappedText(g, line, 0, 20, drawY + (GameConfig.fontImage.getHeight() - 1) * i, 780, 100, 17, -1, 16711680);
                }

        }
    }

    /**
     * Uses slot anim of group 31. The x position subtracts half the rectangle width, the y
     * position subtracts half the height, and both then add fixed offsets.
     */
    public static void drawTileImage(Graphics g, Image tileType, int anim)
    {
        if(tileType != null)
            g.drawImage(tileType, ((lastRect = MapOverlay.getPosition(31, anim))[0] - lastRect[2] / 2) - MapOverlay.viewOffsetX - 3 + 85, (lastRect[1] - lastRect[3] / 2) - MapOverlay.viewOffsetY + 5 + 252, 0);
    }

    /**
     * Uses MapOverlay.getPositionOffset directly and, unlike the other tile draws, subtracts no
     * view offset.
     */
    public static void drawTileSprite(Graphics g, GameImage tileType, int idx)
    {
        short pos[] = MapOverlay.getPositionOffset(31, idx);
        GameImage.draw(g,tileType, pos[0], pos[1],0);
    }

    /**
     * The star badge is centred on (cx, cy) using its own width and height, and the tier icon is
     * centred on the same point above it.
     */
    public static void drawItemAt(Graphics g, Equipment i, int cx, int cy)
    {
        if(i != null)
        {
            short tres = i.getTier();
            if(tres != -1)
            {
                g.drawImage(GameScreen.numberedImages[i.getStars()], cx - GameScreen.numberedImages[i.getStars()].getWidth() / 2, cy - GameScreen.numberedImages[i.getStars()].getHeight() / 2, 0);
                iconRenderer.draw(g,tres,0 ,cx, cy, false);
            }
        }
    }

    /**
     * Tests the point against the slot rectangle in screen space, with both edges of the rectangle
     * counted by MathUtil.containsPoint.
     */
    public static boolean hitTest(int anim, int idx, int px, int py)
    {
        short area[] = MapOverlay.getPosition(anim, idx);
        int x1 = area[0] - MapOverlay.viewOffsetX;
        int y1 = area[1] - MapOverlay.viewOffsetY;
        int x2 = area[2] + area[0] - MapOverlay.viewOffsetX;
        int y2 = (area[3] + area[1]) - MapOverlay.viewOffsetY;
        boolean hit = MathUtil.containsPoint(px, py, x1, y1, x2, y2);
        // While a step list is being recorded, a hit counts only if it lands on the slot named by
        // the current step. Any other slot, or a hit after the last step, returns false.
        if(Input2.recording)
            if(hit)
                if(Input2.current.stepIndex < Input2.current.steps.length && anim == Input2.current.steps[Input2.current.stepIndex][0] && idx == Input2.current.steps[Input2.current.stepIndex][1])
                {
                    // The first matching hit advances stepIndex and sets stepDone. While stepDone
                    // stays true, further hits are rejected, including hits on the next step's
                    // slot.
                    if(Input2.current.stepDone == true)
                    {
                        hit = false;
                    } else
                    {
                        Input2.current.stepIndex++;
                        Input2.current.stepDone = true;
                    }
                }  else
                {
                    hit = false;
                }
        return hit;
    }

    public static void drawIconAt(Graphics g, int cx, int cy, int iconIndex)
    {
        if(iconIndex != -1)
            iconRenderer.draw(g,iconIndex,0 ,cx, cy,false);
    }

    /**
     * Does the same rectangle test as hitTest but never changes Input2's step state.
     */
    public static boolean checkHitTrigger(int anim, int idx, int px, int py)
    {
        short area[] = MapOverlay.getPosition(anim, idx);
        int x1 = area[0] - MapOverlay.viewOffsetX;
        int y1 = area[1] - MapOverlay.viewOffsetY;
        int x2 = area[2] + area[0] - MapOverlay.viewOffsetX;
        int y2 = (area[3] + area[1]) - MapOverlay.viewOffsetY;
        boolean hit = MathUtil.containsPoint(px, py, x1, y1, x2, y2);
        // While recording, a hit is cancelled only when all steps are used up; while steps remain,
        // the hit is returned whichever slot it lands on.
        if(Input2.recording && hit)
            if(Input2.current.stepIndex < Input2.current.steps.length)
            {
                if(anim == Input2.current.steps[Input2.current.stepIndex][0] && idx == Input2.current.steps[Input2.current.stepIndex][1])
                {
                    boolean stepDone = Input2.current.stepDone;
                }
            } else
            {
                hit = false;
            }
        return hit;
    }

    static
    {
        // Runs at class initialisation, so Game.animations and Game.packIndex must already be set
        // up when HudRenderer is first used.
        iconRenderer = Game.animations[Game.packIndex];
        lastRect = new short[4];
        images = new Image[4];
        cursor = 0;
        // These match the values reset() sets, so the first message opens the same way as later
        // ones.
        timer = 20;
        boxHeight = 20;
        tileFlags = new short[63];
        slotIds = new int[4];
        slotValues = new int[4];
        selectedIndex = 0;
        hoverIndex = 0;
        offsetX = 0;
        offsetY = 0;
        viewX = 0;
        viewY = 0;
        clipOriginX = 0;
        clipOriginY = 0;
        cellWidth = 10;
        cellHeight = 10;
        enabled = true;
        phase = 0;
        title = "";
    }
}
