/*
 * Loads a binary UI layout into static tables and places text and animated sprites by it.
 * readNames fills a name table, each name with its list of shorts. readLayout fills frameData with
 * eighteen shorts per frame per group: slots 9 to 12 hold a rectangle, slot 14 selects how text is
 * drawn and slot 16 holds a sprite key. getPosition adds a frame's SpriteOffset to that rectangle,
 * getPositionOffset also subtracts the view origin, and the draw methods convert to screen
 * coordinates themselves. One shared InfoView animates every sprite, and its progress is stored
 * per key in infoCache so frames don't disturb each other's animation.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MapOverlay
{
    /**
     * One name per entry of the first section, parallel to frameOffsets.
     */
    private static String[] textNames;
    public static String dataPath;
    public static String dataName;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int shiftX;
    public static int shiftY;
    /**
     * Indexed [group][frame][18]. Slots 9 to 12 are x, y, width and height, and slot 14 picks the
     * text path. Slot 16 is the sprite key used by drawAt and drawHint, while drawInfo checks slot
     * 2 and uses slot 3.
     */
    public static short[][][] frameData; //layout
    public static short[][] frameOffsets; //ref
    /**
     * 300 slots, allocated on the first load. A non-null array makes loadData skip, and a filled
     * slot 0 makes initResources skip.
     */
    public static SpriteDataLoader[] resourceSlots;
    public static AnimationReader[] imageSlots;
    /**
     * One per frame, starting at 0; getPosition adds posX and posY to the stored x and y.
     */
    public static SpriteOffset[][] spriteOffsets;
    public static LayerState[] layerStates;
    /**
     * Vertical offset for type-1 text. Once scrolling starts it falls by 1 per draw, and it wraps
     * to the box height.
     */
    public static int scrollPos;
    /**
     * drawText scrolls only when this is 1 and drawTextAt only when it is 0, so at most one of
     * them auto-scrolls.
     */
    public static int scrollDir;
    /**
     * Milliseconds a new text stays still before scrolling begins.
     */
    public static int scrollDelayMs;
    public static short currentKey;
    public static InfoView infoView;
    /**
     * Maps a sprite key string to "sequenceIndex|tick" so an animation resumes where it stopped.
     */
    public static Hashtable infoCache;
    public static SpriteDataLoader loader;
    private static InfoView infoBox;
    /**
     * lastMillis and the following lastText record when the scrolling text last changed; a
     * different text resets scrollPos.
     */
    public static long lastMillis;
    public static String lastText;
    static long scrollDelayLong;

    /**
     * loadData must run before initResources, which reads resourceSlots[0] from the array that
     * loadData allocates. Both are guarded, so later constructions reuse the loaded data but still
     * replace infoCache and set the view origin to (-280, -80).
     */
    public MapOverlay(String path, String name)
    {
        dataPath = path;
        dataName = name;
        loadData(dataPath);
        initResources();
        infoCache = new Hashtable();
        viewOffsetX = -280;
        viewOffsetY = -80;
    }

    /**
     * Both steps return early once the data is loaded, so a call has an effect only while
     * resourceSlots is still null.
     */
    public static void reload()
    {
        loadData(dataPath);
        initResources();
    }

    /**
     * Format: a short count, then for each entry a short length, that many shorts and a name read
     * with DataInputStream.readUTF. With count 2 and lengths 3 and 0, it reads 3 shorts and a
     * name, then no shorts and a name.
     */
    private static void readNames(final DataInputStream stream) throws IOException
    {
        final short count = stream.readShort();
        textNames = new String[count];
        frameOffsets = new short[count][];
        for (short i = 0; i < count; i++)
        {
            final short length = stream.readShort();
            frameOffsets[i] = new short[length];
            for (int j = 0; j < length; j++)
            {
                frameOffsets[i][j] = stream.readShort();
            }
            final String name = stream.readUTF();
            textNames[i] = name;
        }
    }

    /**
     * Skips when already loaded. The slot arrays are allocated before the read, so the guard holds
     * even after a failure. Any exception is printed and swallowed, leaving the tables filled only
     * as far as reading got.
     */
    private static void loadData(final String path)
    {
        if (resourceSlots != null)
        {
            return;
        }
        resourceSlots = new SpriteDataLoader[300];
        imageSlots = new AnimationReader[300];

        try
        {
            final DataInputStream is = new DataInputStream(
                    MathUtil.openStream(path));

            // The names section comes before the layout section in the stream.
            readNames(is);
            readLayout(is);

            is.close();
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Draws white text in frame index of group 6, with the frame's type choosing the path. Type 0
     * draws scrolling text in the frame's screen rectangle, type 1 draws wrapped text inset by (5,
     * 86) that auto-scrolls, and any other type uses the outlined path with align 20 (Graphics.TOP
     * | Graphics.LEFT). height goes where drawTextAt passes its outline color, so on the outlined
     * path a negative height skips the outline.
     */
    public static final void drawText(final Graphics g,
            final String text, final int index, final int height)
    {

        final short[] off = getPosition(6, index);
        switch (getFrameType(6, index))
        {
            case 0:
                TextDraw.drawScrollingText(g,
                        text,
                        new Rect(off[0] - MapOverlay.viewOffsetX,
                                off[1] - MapOverlay.viewOffsetY,
                                off[2], off[3]), 16777215, height);
                break;
            case 1:
            {
                // A different text restarts scrolling from the top and restarts the delay.
                if (!lastText.equals(text))
                {
                    scrollPos = 0;
                    lastText = text;
                    lastMillis = System.currentTimeMillis();
                }

                final int scrollHeight = TextDraw.drawColoredWrappedText(g,
                        text,
                        scrollPos,
                        off[0] - MapOverlay.viewOffsetX + 5,
                        off[1] - MapOverlay.viewOffsetY + 86,
                        off[2],
                        off[3],
                        20,
                        16777215, height);
                // Scrolls one step per draw, but only after the delay, only when the wrapped text
                // is taller than the box (off[3]) and only when scrollDir is 1.
                if (System.currentTimeMillis() - lastMillis >= scrollDelayMs
                        && scrollHeight > off[3]
                        && scrollDir == 1)
                {
                    --scrollPos;
                }
                // Wraps once the text has fully left the top. With a box height of 100 and a text
                // height of 250, scrollPos falls to -251 and then jumps to 100, so the text
                // re-enters from the bottom without waiting for the delay again.
                if (-scrollPos > scrollHeight)
                {
                    scrollPos = off[3];
                }
                break;
            }
            default:
                drawTextShadow(g, text, 6, index, 20, 16777215, height);
                break;
        }
    }

    /**
     * General form of drawText for any group and frame, with the caller's alignment, color and
     * outline color; its type-1 path has no inset and scrolls only while scrollDir is 0.
     */
    public static final void drawTextAt(final Graphics g,
            final String text, final int group, final int frame, final int align,
            final int color, final int back)
    {

        final short[] off = getPosition(group, frame);
        switch (getFrameType(group, frame))
        {
            case 0:
                TextDraw.drawScrollingText(g,
                        text,
                        new Rect(off[0] - MapOverlay.viewOffsetX,
                                off[1] - MapOverlay.viewOffsetY,
                                off[2], off[3]), color, back);
                break;
            case 1:
            {
                if (!lastText.equals(text))
                {
                    scrollPos = 0;
                    lastText = text;
                    lastMillis = System.currentTimeMillis();
                }

                final int scrollHeight = TextDraw.drawColoredWrappedText(g,
                        text,
                        scrollPos,
                        off[0] - MapOverlay.viewOffsetX,
                        off[1] - MapOverlay.viewOffsetY,
                        off[2],
                        off[3],
                        align,
                        color, back);
                if (System.currentTimeMillis() - lastMillis >= scrollDelayMs
                        && scrollHeight > off[3]
                        && scrollDir == 0)
                {
                    --scrollPos;
                }
                if (-scrollPos > scrollHeight)
                {
                    scrollPos = off[3];
                }

                break;
            }
            case 2:
            default:
                drawTextShadow(g, text, group, frame, align, color, back);
                break;
        }
    }

    /**
     * Animates the sprite keyed in frame 11 of group 4, centered on that frame's screen rectangle.
     * Returns false without drawing when the key is negative; otherwise it returns whether the
     * updated animation is back at sequence 0, tick 0. Progress is cached under the sprite key
     * alone.
     */
    public static boolean drawAt(final Graphics g)
    {
        final int group = 4;
        final int frame = 11;
        currentKey = getFrameId(group, frame);
        if (currentKey < 0)
        {
            return false;
        }
        final short[] off = getPosition(group, frame);
        int centerX = off[0] + off[2] / 2 - MapOverlay.viewOffsetX;
        int centerY = off[1] + off[3] / 2 - MapOverlay.viewOffsetY;
        infoBox.setX(centerX);
        infoBox.setY(centerY);

        String key = "" + currentKey;
        // Cached progress is restored only when the shared infoBox switches keys; a stored "3|12"
        // gives sequenceIndex 3 and tick 12.
        if (infoBox.currentKey != currentKey)
        {
            infoBox.setKey(currentKey);
            if (infoCache.get(key) != null)
            {
                final String values = (String) infoCache.get(key);
                infoBox.sequenceIndex = Integer.parseInt(values.substring(0, values.indexOf("|")));
                infoBox.tick = Integer.parseInt(values.substring(values.indexOf("|") + 1, values.length()));
            }
        }

        // The static SpriteDataLoader.loadedScenes is pointed at this overlay's images before
        // infoBox paints.
        SpriteDataLoader.loadedScenes = imageSlots;

        infoBox.paint(g);
        infoBox.update();
        // Saved after update so the next draw of the same key resumes from here.
        infoCache.put(key,
                infoBox.sequenceIndex + "|" + infoBox.tick);

        return infoBox.sequenceIndex == 0 && infoBox.tick == 0;
    }

    /**
     * subMode -1 prints a message and returns. Unlike drawHint, the sprite key comes from slot 3,
     * and the frame is skipped when slot 2 is negative; in that case the short-circuit leaves
     * currentKey unchanged.
     */
    public static void drawInfo(Graphics g, int mode, int subMode)
    {
        if (subMode == -1)
        {
            System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
            return;
        }

        if (frameData[mode][subMode][2] < 0 ||
                (currentKey = frameData[mode][subMode][3]) < 0)
        {
            return;
        }


        short[] off = getPosition(mode, subMode);
        int centerX = off[0] + off[2] / 2 - MapOverlay.viewOffsetX;
        int centerY = off[1] + off[3] / 2 - MapOverlay.viewOffsetY;
        infoBox.setX(centerX);
        infoBox.setY(centerY);
        // Keyed by sprite, mode and subMode, so the same sprite in different frames keeps separate
        // progress.
        String key = currentKey + "|" + mode + "|" + subMode;
        if (infoBox.currentKey != currentKey)
        {
            infoBox.setKey(currentKey);
            if (infoCache.get(key) != null)
            {
                final String values = (String) infoCache.get(key);
                infoBox.sequenceIndex = Integer.parseInt(values.substring(0, values.indexOf("|")));
                infoBox.tick = Integer.parseInt(values.substring(values.indexOf("|") + 1, values.length()));
            }
        }

        SpriteDataLoader.loadedScenes = imageSlots;

        infoBox.paint(g);
        infoBox.update();
        infoCache.put(key,
                infoBox.sequenceIndex + "|" + infoBox.tick);
    }

    /**
     * Copies slots 9 to 12 into a new array, so callers may change it, then adds the frame's
     * SpriteOffset to x and y; the coordinates stay in layout space.
     */
    public static short[] getPosition(final int group, final int frame)
    {
        final short[] data = new short[4];
        System.arraycopy(frameData[group][frame], 9, data,
                0, 4);

        data[0] += MapOverlay.spriteOffsets[group][frame].posX;
        data[1] += MapOverlay.spriteOffsets[group][frame].posY;
        return data;
    }

    /**
     * Like getPosition, but it also subtracts the view origin: with the constructor's viewOffsetX
     * of -280, a stored x of 100 becomes 380.
     */
    public static short[] getPositionOffset(final int group, final int frame)
    {
        final short[] data = new short[4];
        System.arraycopy(frameData[group][frame], 9, data,
                0, 4);
        data[0] -= MapOverlay.viewOffsetX;
        data[1] -= MapOverlay.viewOffsetY;

        data[0] += MapOverlay.spriteOffsets[group][frame].posX;
        data[1] += MapOverlay.spriteOffsets[group][frame].posY;
        return data;
    }

    private static int getFrameType(int group, int frame) {
        return frameData[group][frame][14];
    }

    private static short getFrameId(int group, int frame) {
        return frameData[group][frame][16];
    }

    /**
     * Skips once slot 0 is filled. Loads the sprite set named dataName into resourceSlots and
     * imageSlots and builds two InfoViews on slot 0; the draw methods use infoBox, while infoView
     * is exposed publicly.
     */
    private static void initResources()
    {
        if (resourceSlots[0] != null)
        {
            return;
        }
        MapOverlay.loader = new SpriteDataLoader();
        SpriteDataLoader.loadSpriteSet(dataName, new int[1], MapOverlay.resourceSlots,
                MapOverlay.imageSlots);
        MapOverlay.infoView = new InfoView(MapOverlay.resourceSlots[0]);
        MapOverlay.infoBox = new InfoView(MapOverlay.resourceSlots[0]);

    }

    /**
     * Format: a short group count, then for each group a short frame count and 18 shorts per
     * frame. Two groups of three frames take 1 + 2 × (1 + 3 × 18) = 111 shorts, or 222 bytes. Each
     * group also gets a LayerState and each frame a zeroed SpriteOffset.
     */
    private static void readLayout(final DataInputStream is) throws IOException
    {
        final short groupCount = is.readShort();
        frameData = new short[groupCount][][];
        spriteOffsets = new SpriteOffset[groupCount][];
        layerStates = new LayerState[groupCount];
        for (int i = 0; i < groupCount; ++i)
        {
            final short frameCount = is.readShort();
            frameData[i] = new short[frameCount][];
            spriteOffsets[i] = new SpriteOffset[frameCount];
            layerStates[i] = new LayerState();
            for (int j = 0; j < frameCount; j++)
            {
                spriteOffsets[i][j] = new SpriteOffset();
                spriteOffsets[i][j].posX = 0;
                spriteOffsets[i][j].posY = 0;
                frameData[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    frameData[i][j][k] = is.readShort();
                }

            }
        }
    }

    /**
     * Like drawAt for any group and frame, but keyed by sprite, group and frame, and it returns
     * nothing.
     */
    public static void drawHint(Graphics g, int group, int index)
    {
        currentKey = getFrameId(group, index);
        if (currentKey < 0)
        {

            return;
        }

        short[] off = getPosition(group, index);
        int centerX = off[0] + off[2] / 2 - MapOverlay.viewOffsetX;
        int centerY = off[1] + off[3] / 2 - MapOverlay.viewOffsetY;
        infoBox.setX(centerX);
        infoBox.setY(centerY);
        String key = currentKey + "|" + group + "|" + index;
        if (infoBox.currentKey != currentKey)
        {
            infoBox.setKey(currentKey);
            if (infoCache.get(key) != null)
            {
                String values = (String)infoCache.get(key);
                infoBox.sequenceIndex = Integer.parseInt(values.substring(0,
                        values.indexOf("|")));
                infoBox.tick = Integer.parseInt(values.substring(values.indexOf(
                        "|") + 1,
                        values.length()));

            }
        }

        SpriteDataLoader.loadedScenes = MapOverlay.imageSlots;

        infoBox.paint(g);
        infoBox.update();
        infoCache.put(key,
                infoBox.sequenceIndex + "|" + infoBox.tick);
    }

    /**
     * Align 17 (Graphics.HCENTER | Graphics.TOP) anchors the text at the rectangle's horizontal
     * center; any other value anchors it at the left edge. shiftX and shiftY are added to every
     * copy, and a negative back skips the outline.
     */
    private static void drawTextShadow(Graphics g, String text, int group, int frame,
            int align,
            int color, int back)
    {
        short[] off = getPosition(group, frame);
        int pX = 0, pY = 0;
        if (align == 17)
        {
            pX = off[0] + off[2] / 2 - MapOverlay.viewOffsetX;
            pY = off[1]   - MapOverlay.viewOffsetY;

        }
        else
        {
            pX = off[0] - MapOverlay.viewOffsetX;
            pY = off[1]  -  MapOverlay.viewOffsetY;
        }


        if(back >=0) {
            // 绘制右、左、下、上四个方向的描边
            FontPainter.drawString(g, text, pX + 1 + MapOverlay.shiftX, pY + MapOverlay.shiftY, align,
                    back);
            FontPainter.drawString(g, text, pX - 1 + MapOverlay.shiftX, pY + MapOverlay.shiftY, align,
                    back);
            FontPainter.drawString(g, text, pX + MapOverlay.shiftX, pY + 1 + MapOverlay.shiftY, align,
                    back);
            FontPainter.drawString(g, text, pX + MapOverlay.shiftX, pY - 1 + MapOverlay.shiftY, align,
                    back);
        }
        // 绘制主文本
                FontPainter.drawString(g, text, pX + MapOverlay.shiftX, pY + MapOverlay.shiftY, align, color);


    }

    /**
     * scrollDelayLong copies scrollDelayMs here and does not follow later changes to it.
     */
    static
    {
        MapOverlay.shiftX = 0;
        MapOverlay.shiftY = 0;
        MapOverlay.scrollPos = 0;
        MapOverlay.scrollDir = 0;
        MapOverlay.scrollDelayMs = 1500;
        MapOverlay.lastText = "";
        MapOverlay.scrollDelayLong = MapOverlay.scrollDelayMs;
    }
}
