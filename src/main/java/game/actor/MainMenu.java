/*
 * Runs the title screen as a small state machine kept in the static field state, with every member
 * static. enterMainMenu loads the background, the title image, audio and the role-record flag
 * hasRecord. paintScreen draws the menu and then the dialog for the current state, and handleKey
 * sends each input through HudRenderer.hitTest to start or continue a game, open help or about,
 * toggle sound, exit, or wipe saved records. State 0 is the bare menu and takes button presses, 3
 * shows the about text, 4 a full-screen help image, 5 the delete-save dialog and 6 the exit
 * dialog. leaveMenu releases the images when the menu closes.
 */
package game.actor;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.audio.Audio;
import yc.audio.SoundIds;
import yc.purchase.PurchaseManager;
import yc.render.Platform;
import yc.render.image.GameImage;

public final class MainMenu
{
    /**
     * When false, paintMainMenu passes false to the draw call for button 9 of group 0, and
     * handleKey never tests for a hit on it.
     */
    public static boolean continueEnabled = true;

    static short[] buttonCounts;
    private static short alphaMax;
    static boolean firstRun = true;

    static int menuTimer;
    public static String[] menuItemsAlt = {
        "\u5f00\u59cb\u6e38\u620f",
        "\u8bbe\u7f6e", "\u5173\u4e8e", "\u5e2e\u52a9", "\u9000\u51fa",
        "\u5220\u9664\u5b58\u6863" };

    public static final short[][] buttonPositions = {
        { 215, 180 },
        {  104, 234 },
        {  115, 305 },
        {  205, 360 },
        {   29, 380},
            {0 ,160},
                {1000 ,436}
    };

    /**
     * Four pages of five-int rows built in the static block; getLayout maps the four LAYOUT_ keys
     * onto indexes 0 to 3, and advanceScroll halves element 4 of a row to get its scroll limit.
     */
    private static int[][][] pageLayouts;
    public static int[][] hitBoxes;

    private static short alphaMax1;

    private static byte fadeStep;
    public static Hashtable textCache;
    public static int[][] hitBoxesAlt;

    /**
     * In decimal these keys are 327680 to 327683; changePage matches the first two as literal
     * numbers.
     */
    private static final int LAYOUT_TITLE = 0x50000;
    private static final int LAYOUT_MENU = 0x50001;
    private static final int LAYOUT_BUTTONS = 0x50002;
    private static final int LAYOUT_CREDITS = 0x50003;
    public static int colorFlag;
    public static int bgColor;
    /**
     * Sentinel compared with pageIndex in changePage; the static block sets it to 100.
     */
    public static byte pageCount;
    public static String[] menuItems;

    /**
     * Reset to -1 each time the menu is entered.
     */
    public static byte lastKey = -1;
    /**
     * Starts at 8 and rises by 8 per advanceScroll call until it reaches the layout's limit.
     */
    public static int scrollOffset;
    public static short pressCount;

    public static Hashtable imageCache;
    public static byte pageIndex;
    public static boolean busy;

    /**
     * Set to 0 when a fresh game starts and to 1 when a saved one is loaded.
     */
    public static byte subState;
    static short[][] slotSizes;
    static short[] slotIndex;
    static short[] slotCache;
    public static boolean animDone;
    public static int frameTick = 0;
    public static int focusIndex;
    /**
     * While true, presses in state 0 go straight to handleDeleteChoice instead of the menu
     * buttons.
     */
    public static boolean deleteMode;
    public static boolean confirmPending;
    /**
     * Loaded when help opens (state 4) and drawn at the screen origin by paintScreen.
     */
    public static GameImage helpImage;
    public static int highlightColor;
    /**
     * 0 menu, 3 about, 4 help, 5 delete dialog, 6 exit dialog; paintScreen also draws the menu for
     * 2 and draws nothing for any other value.
     */
    public static byte state;

    static short[] rowCounts;

    static short[] colCounts;
    static short[] rowSpans;
    public static GameImage background;
    public static int cursor;
    /**
     * Value that resetCursor copies into cursor; 0 from the static block.
     */
    public static int defaultCursor;
    /**
     * True when the role record RMS_YC_ROL_HD2 loads for the default slot. It picks the start
     * button's branch and is the flag passed when badge 8 is drawn.
     */
    public static boolean hasRecord;
    public static Image titleImage;




    /**
     * The key must be one of the four LAYOUT_ constants, because getLayout returns null for any
     * other key and the first-row lookup would then fail. Only the first row of the page drives
     * the scroll.
     */
    public static final void dispatchTouch(final int layout)
    {
        final int[] firstRow = getLayout(layout)[0];
        advanceScroll(firstRow);
    }

    /**
     * mode and keyCode are forwarded unchanged to HudRenderer.hitTest. In state 0 the buttons are
     * tested in a fixed order and the first hit breaks out, so at most one action runs per input.
     * States 3 and 4 close on any input.
     */
    public static void handleKey(final int mode, final int keyCode)
    {
        switch (state)
        {
            default:
                break;
            case 0:
                // Input is ignored while Game.touchLocked is set; enterMainMenu clears it.
                if (Game.touchLocked)
                {
                    break;
                }
                if (deleteMode)
                {
                    handleDeleteChoice(mode, keyCode);
                    break;
                }
                // Button 3 of group 0 is the start button. With no role record it begins a new
                // game; otherwise it resets the slot's progress and loads the saved game.
                if (HudRenderer.hitTest(0, 3, mode, keyCode))
                {
                    if (!hasRecord)
                    {
                        // Fresh start: slot 0, subState 0 and zero gold. The public and SMS
                        // records are loaded so their saved contents are in memory before
                        // Game.startGame runs.
                        resetCursor();
                        Game.saveSlot = 0;
                        subState = 0;

                        Game.gold = 0;

                        SaveSlots.loadSlot("RMS_YC_PUB_HD2",
                                SaveSlots.defaultSlot);
                        SaveSlots.loadSlot("RMS_YC_SMS",
                                SaveSlots.defaultSlot);

                        Game.delayMs = 30L;

                        Game.startGame(Game.saveSlot);
                    }
                    else
                    {
                        // defaultSlot is used 1-based here: slot 1 clears index 0 of slotPlayTimes
                        // and claimed, so defaultSlot must be at least 1. Gold, play time and the
                        // claimed flag are zeroed, and the public record is saved, before anything
                        // is reloaded.
                        Game.clearSession();
                        SaveSlots.updateSlotStatus();

                        Game.gold = 0;
                        SaveSlots.slotPlayTimes[SaveSlots.defaultSlot - 1] = 0;
                        Game.claimed[SaveSlots.defaultSlot - 1] = false;
                        SaveSlots.saveSlot("RMS_YC_PUB_HD2",
                                SaveSlots.defaultSlot);

                        // The role record is read again. If it no longer loads, a toast is shown
                        // and the menu stays in state 0 with hasRecord now false.
                        hasRecord = SaveSlots.loadSlot("RMS_YC_ROL_HD2",
                                SaveSlots.defaultSlot);
                        if (!hasRecord) {
                            Game.showToast("\u5b58\u6863\u4e3a\u7a7a");
                        } else {
                            resetCursor();
                            subState = 1;

                            // Every record family is loaded for the default slot, including role
                            // and public a second time, before Game.loadGame restores
                            // Game.saveSlot.
                            SaveSlots.loadSlot("RMS_YC_SEN_HD2",
                                    SaveSlots.defaultSlot);
                            SaveSlots
                                    .loadSlot("RMS_YC_ROL_HD2",
                                            SaveSlots.defaultSlot);
                            SaveSlots
                                    .loadSlot("RMS_YC_PUB_HD2",
                                            SaveSlots.defaultSlot);
                            SaveSlots
                                    .loadSlot("RMS_YC_BATTLE",
                                            SaveSlots.defaultSlot);
                            SaveSlots.loadSlot("RMS_YC_SMS",
                                    SaveSlots.defaultSlot);
                            SaveSlots
                                    .loadSlot("RMS_YC_HEROSMS",
                                            SaveSlots.defaultSlot);
                            Game.loadGame(Game.saveSlot);
                        }
                    }
                    // The click plays for both start branches, including the empty-record toast.
                    Audio.player.play(SoundIds.click);
                    break;
                }
                else if (HudRenderer.hitTest(0, 4, mode, keyCode))
                {
                    // Button 4 loads the help image and switches to state 4.
                    helpImage = GameImage.load("help",
                            true);
                    state = 4;
                    Audio.player.play(SoundIds.click);
                    break;
                }
                else if (HudRenderer.hitTest(0, 5, mode, keyCode))
                {
                    state = 3;
                    Audio.player.play(SoundIds.click);
                    break;
                }
                else if (continueEnabled
                        && HudRenderer.hitTest(0, 9, mode, keyCode))
                {
                    PurchaseManager.resetSmsState();
                    Audio.player.play(SoundIds.click);
                    break;
                }
                else if (HudRenderer.hitTest(0, 6, mode, keyCode))
                {
                    // Button 6 flips sound and writes the new setting to the RMS_YC_SOUND record
                    // right away.
                    Audio.setSoundOn(!Audio.soundOn);
                    Audio.player.play(SoundIds.click);
                    SaveSlots.saveSlot("RMS_YC_SOUND",
                            SaveSlots.defaultSlot);
                    break;
                }
                else if (HudRenderer.hitTest(0, 7, mode, keyCode))
                {
                    Platform.exit();
                    Audio.player.play(SoundIds.click);
                    break;
                }
                else if (HudRenderer.hitTest(0, 8, mode, keyCode))
                {
                    // Button 8 opens the delete-save dialog (state 5), and handleDeleteChoice
                    // reads the answer to it.
                    state = 5;
                    Audio.player.play(SoundIds.click);
                    break;
                }
                break;
            // Help closes on any input and returns to the menu.
            case 4:
                Audio.player.play(SoundIds.click);
                state = 0;
                Audio.player.play(SoundIds.click);
                break;
            case 5:
                handleDeleteChoice(mode, keyCode);
                break;
            // The about screen also closes on any input.
            case 3:
                Audio.player.play(SoundIds.click);
                state = 0;
                break;
            // Exit dialog: frame 4 of group 12 confirms and frame 5 cancels, the same two buttons
            // the delete dialog uses.
            case 6:
                if (HudRenderer.hitTest(12, 4, mode, keyCode))
                {

                    Platform.exit();
                    state = 0;
                    Audio.player.play(SoundIds.click);
                }
                else if (HudRenderer.hitTest(12, 5, mode, keyCode))
                {
                    state = 0;

                    Audio.player.play(SoundIds.click);
                }
                break;
        }

    }

    /**
     * Dialog states first repaint the full menu and then draw their panel on top, so the menu
     * stays behind them. Help (state 4) draws only its image, and any other state draws nothing.
     */
    public static void paintScreen(final Graphics g)
    {
        switch (state)
        {
            default:
                return;
            case 0:
            case 2:
                paintMainMenu(g);
                return;
            // Delete dialog: the group 12 panel, the animated hint at frame 7, and the question at
            // frame 6. The question uses align 17 (Graphics.HCENTER | Graphics.TOP), color
            // 0xFFF600 and outline color 0, and drawTextAt uses the outline only when that frame
            // takes the outlined path.
            case 5:
                paintMainMenu(g);
                GameScreen.paintScreenGroup(g, 12);
                MapOverlay.drawHint(g, 12, 7);
                GameScreen.paintGroup(g, 12);
                MapOverlay
                        .drawTextAt(
                                g,
                                "\u5f00\u59cb\u65b0\u7684\u5f81\u7a0b\uff0c\u6e38\u620f\u5185\u91d1\u5e01\u53ca\u5176\u4ed6\u5df2\u8d2d\u4e70\u9879\u76ee\u5c06\u5168\u90e8\u91cd\u7f6e\uff0c\u662f\u5426\u5f00\u59cb\u65b0\u7684\u5f81\u7a0b\uff1f",
                                12, 6, 17, 16774656, 0);
                break;
            // Exit dialog: the same group 12 panel and text frame, without the hint.
            case 6:
                paintMainMenu(g);
                GameScreen.paintScreenGroup(g, 12);
                GameScreen.paintGroup(g, 12);
                MapOverlay
                        .drawTextAt(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 12, 6,
                                17, 16774656, 0);
                break;
            // About screen: the text is wrapped into the rectangle of frame 2 in group 45, which
            // getPositionOffset has already shifted to screen coordinates.
            case 3:
                paintMainMenu(g);
                GameScreen.paintScreenGroup(g, 45);

                final short[] off = MapOverlay.getPositionOffset(45, 2);
                TextDraw
                        .drawWrappedTextInBox(
                                g,
                                "\u6e38\u620f\uff1a\u6697\u9ed1\u5730\u4e0b\u57ce2-\u9ed1\u6697\u4e4b\u5149&\u6e38\u620f\u7c7b\u578b\uff1a\u52a8\u4f5c\u6a2a\u7248&\u516c\u53f8\u540d\u79f0\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4&\u5ba2\u670d\u90ae\u7bb1\uff1a support@studio.example&QQ\u7fa4\uff1a10000000&\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000&\u514d\u8d23\u58f0\u660e\uff1a\u672c\u6e38\u620f\u7684\u7248\u6743\u5f52\u793a\u4f8b\u5de5\u4f5c\u5ba4\u6240\u6709\uff0c\u6e38\u620f\u4e2d\u7684\u6587\u5b57\u3001\u56fe\u7247\u7b49\u5185\u5bb9\u5747\u4e3a\u6e38\u620f\u7248\u6743\u6240\u6709\u8005\u7684\u4e2a\u4eba\u6001\u5ea6\u6216\u7acb\u573a\uff0c\u793a\u4f8b\u5e73\u53f0\u5bf9\u6b64\u4e0d\u627f\u62c5\u4efb\u4f55\u6cd5\u5f8b\u8d23\u4efb\u3002",
                                off[0], off[1], off[2], off[3]);
                return;
            case 4:
                if (helpImage != null)
                {
                    GameImage.draw(g, helpImage, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * AnimationPack.viewX is synced and Game.refreshView called before Game.viewOffset is read to
     * place the background. Badges 1 to 9 of group 0 follow: badge 6 gets soundOn while label 6
     * gets its negation, and badges 8 and 9 get hasRecord and continueEnabled.
     */
    private static void paintMainMenu(final Graphics g)
    {

        Game.paintLayer(g, 0);
        AnimationPack.viewX = Game.viewX;
        Game.refreshView();
        GameImage.draw(g, background,
                0 + Game.viewOffset[0],
                0 + Game.viewOffset[1], 0);

        final short[] off = MapOverlay
                .getPositionOffset(0, 10);
        // The title is placed at frame 10 of group 0, converted to screen coordinates.
        g.drawImage(titleImage, off[0], off[1], 0);

        SceneView.drawBadge(g, 0, 1, true);
        SceneView.drawBadge(g, 0, 2,true);
        SceneView.drawBadge(g, 0, 3,true);
        SceneView.drawBadge(g, 0, 4,true);
        SceneView.drawBadge(g, 0, 5, true);
        SceneView.drawBadge(g, 0, 6, Audio.soundOn);
        SceneView.drawLabel(g, 0, 6, !Audio.soundOn);
        SceneView.drawBadge(g, 0, 7, true);
        SceneView.drawBadge(g, 0, 8, hasRecord);
        SceneView.drawBadge(g, 0, 9, continueEnabled);
    }

    /**
     * Returns the page for a LAYOUT_ key, or null for any other key.
     */
    public static final int[][] getLayout(final int key)
    {
        int[][] layout = null;
        switch (key)
        {
            default:
                layout = null;
                break;
            case LAYOUT_TITLE:
                layout = pageLayouts[0];
                break;
            case LAYOUT_MENU:
                layout = pageLayouts[1];
                break;
            case LAYOUT_BUTTONS:
                layout = pageLayouts[2];
                break;
            case LAYOUT_CREDITS:
                layout = pageLayouts[3];
                break;
        }
        return layout;
    }

    /**
     * Also forces the menu back to state 0, which closes any open dialog.
     */
    private static void resetCursor()
    {
        cursor = defaultCursor;
        state = 0;
    }

    /**
     * Steps scrollOffset by 8 until it reaches half of layout[4], then clamps it to that half;
     * animDone ends up true on every call. With the title page's first row (element 4 = 30, limit
     * 15) and the initial offset 8, one call makes it 16 and the next call clamps it to 15.
     */
    public static final void advanceScroll(int[] layout)
    {
        if (scrollOffset < layout[4] >> 1)
        {
            scrollOffset += 8;
        }
        else
        {
            scrollOffset = layout[4] >> 1;
            animDone = true;
        }
        animDone = true;
    }

    /**
     * 327680 and 327681 are LAYOUT_TITLE and LAYOUT_MENU; any other key leaves pageIndex
     * unchanged. For 327680, a pageIndex equal to pageCount jumps to -2; otherwise it is
     * incremented and kept only while still negative, so -2 becomes -1 and then 0, and 0 stays 0.
     * For 327681, pageCount jumps to 2; otherwise it is decremented and kept only while still
     * positive, so 2 becomes 1 and then 0.
     */
    public static void changePage(final int layout)
    {
        switch (layout)
        {
            default:
                return;
            case 327680:
                if (pageIndex == pageCount)
                {
                    pageIndex =  -2;
                    return;
                }
                if (++pageIndex < 0)
                {
                    return;
                }
                pageIndex = 0;
                return;
            case 327681:
                if (pageIndex == pageCount)
                {
                    pageIndex = 2;
                    return;
                }
                if (--pageIndex > 0)
                {
                    return;
                }
                pageIndex = 0;

        }

    }

    /**
     * Frame 4 of group 12 confirms and frame 5 cancels. Each record family is cleared only if it
     * loads first, which also brings its data into memory, and the in-memory state tied to that
     * record is then reset. Afterwards hasRecord is read again, the menu returns to state 0, a
     * toast is shown and deleteMode is turned off.
     */
    private static void handleDeleteChoice(int mode, int keyCode) {
        if (HudRenderer.hitTest(12, 4, mode, keyCode)) {
            SaveSlots.updateSlotStatus();

            if (SaveSlots.loadSlot("RMS_YC_ROL_HD2",
                    SaveSlots.defaultSlot)) {
                SaveSlots.clearSlot(
                        "RMS_YC_ROL_HD2",
                        SaveSlots.defaultSlot);
            }

            if (SaveSlots.loadSlot("RMS_YC_PUB_HD2",
                    SaveSlots.defaultSlot)) {
                SaveSlots.clearSlot(
                        "RMS_YC_PUB_HD2",
                        SaveSlots.defaultSlot);
            }

            // Clearing the QIFUSMS record also restarts GameScreen's SMS state with an empty 3 x
            // 16 x 3 grid and a timer of 15000.
            if (SaveSlots.loadSlot("RMS_YC_QIFUSMS",
                    SaveSlots.defaultSlot)) {
                SaveSlots.clearSlot("RMS_YC_QIFUSMS",
                        SaveSlots.defaultSlot);
                GameScreen.smsActive = true;
                GameScreen.smsGrid = new int[3][16][3];
                GameScreen.smsTimer = 15000;
            }
            // Clearing the battle record also resets the game state and the level configuration.
            if (SaveSlots.loadSlot("RMS_YC_BATTLE",
                    SaveSlots.defaultSlot)) {
                SaveSlots.clearSlot("RMS_YC_BATTLE",
                        SaveSlots.defaultSlot);

                Game.resetState();
                LevelConfig.reset();
            }

            // The SMS record is overwritten rather than cleared: every purchased flag, gold and
            // tokens are zeroed and saved. Then flag 92 is reset, selectedSlot and selectedBox
            // become -1, boughtFlags becomes six false entries, ownedFlags four true entries, and
            // ownedCount 0.
            if (SaveSlots.loadSlot("RMS_YC_SMS",
                    SaveSlots.defaultSlot)) {
                for (int i = 0; i < PurchaseManager.purchasedFlags.length; i++) {
                    for (int j = 0; j < PurchaseManager.purchasedFlags[i].length; j++) {
                        PurchaseManager.purchasedFlags[i][j] = false;
                    }
                }
                Game.gold = 0;
                Game.tokens = 0;
                SaveSlots.saveSlot("RMS_YC_SMS",
                        SaveSlots.defaultSlot);
                Game.flags[92] = 0;
                GameScreen.selectedSlot = -1;
                GameScreen.selectedBox = -1;
                GameScreen.boughtFlags = new boolean[6];
                GameScreen.ownedFlags = (new boolean[]{
                        true, true, true, true});
                GameScreen.ownedCount = 0;
            }
            // Read again so badge 8 and the start button's branch reflect whether a role record
            // still loads.
            hasRecord = SaveSlots.loadSlot("RMS_YC_ROL_HD2",
                    SaveSlots.defaultSlot);
            state = 0;
            Game.showToast("\u5df2\u5220\u9664\u5b58\u6863\uff01");
            deleteMode = false;
            Audio.player.play(SoundIds.click);
        } else if (HudRenderer.hitTest(12, 5, mode, keyCode)) {
            state = 0;
            Audio.player.play(SoundIds.click);
        }
    }

    /**
     * Prepares the menu for display. It clears input, the event list and the timers, makes
     * SaveSlots use an explicit slot, loads the background and title, and checks the role record.
     * It then loads audio unless Game.version is 15, loads the SMS record, and finally unlocks
     * touch input.
     */
    public static void enterMainMenu()
    {


        lastKey = -1;
        Game.eventRecords.removeAllElements();
        cursor = 0;
        SaveSlots.useExplicitSlot = true;
        menuTimer = 0;
        MainMenu.confirmPending = false;
        Game.flags[44] = 0;
        background = GameImage.load("mainmenu/mainmenu", true);
        titleImage = MathUtil.loadImage("mainmenu/title");
        hasRecord = SaveSlots.loadSlot("RMS_YC_ROL_HD2",
                SaveSlots.defaultSlot);
        if (Game.version != 15)
        {
            Audio.load();
        }
        SaveSlots.loadSlot("RMS_YC_SMS",
                SaveSlots.defaultSlot);
        Game.touchLocked = false;
    }

    public static void onResume() {
    }


    /**
     * Recycles the background before dropping the reference, clears the title and
     * MathUtil.cachedImage, and resets the cursor, the timer and Game.dirty. enterMainMenu reloads
     * both images that paintMainMenu draws.
     */
    public static void leaveMenu()
    {
        GameImage.recycle(background);
        background = null;
        titleImage = null;

        cursor = 0;
        Game.dirty = false;
        menuTimer = 0;
        MathUtil.cachedImage = null;
    }

    /**
     * Initial values: scrollOffset 8, pageCount 100, highlightColor 0xFFFFFF (white) and bgColor
     * 0x252437.
     */
    static
    {
        MainMenu.hasRecord = false;
        MainMenu.continueEnabled = true;
        MainMenu.menuItems = new String[] { "\u8bbe\u7f6e", "\u5e2e\u52a9",
                "\u5f00\u59cb\u6e38\u620f", "\u5173\u4e8e", "\u9000\u51fa",
                "\u5220\u9664\u5b58\u6863", "\u66f4\u591a\u6e38\u620f" };
        MainMenu.rowCounts = new short[2];
        MainMenu.colCounts = new short[2];
        MainMenu.rowSpans = new short[2];
        MainMenu.slotSizes = new short[4][2];
        MainMenu.slotIndex = new short[2];
        MainMenu.slotCache = new short[2];
        MainMenu.hitBoxes = new int[2][2];
        MainMenu.hitBoxesAlt = new int[2][2];
        MainMenu.menuTimer = 0;
        MainMenu.scrollOffset = 8;
        MainMenu.focusIndex = 0;
        MainMenu.busy = false;
        MainMenu.subState = 0;
        MainMenu.pressCount = 0;
        MainMenu.animDone = false;
        MainMenu.defaultCursor = 0;
        MainMenu.state = 0;
        MainMenu.deleteMode = false;
        MainMenu.colorFlag = -1358102484;
        MainMenu.highlightColor = 16777215;
        MainMenu.bgColor = 2434103;
        MainMenu.pageIndex = 0;
        MainMenu.pageCount = 100;
        // Each row holds five ints with -1 first. Pages 0 to 2 have two rows and page 3 has one,
        // and the only value read in this class is element 4 of a first row, by dispatchTouch
        // through advanceScroll.
        MainMenu.pageLayouts = new int[][][] {
                                             {
                                            {   -1,   242,   384,   428,  30 },
                                            {   -1,     2,   414,   103,  16 }
                                             }, 
                                             {
                                            { -1, 150,   315,   640,  60 },
                                            { -1, 683, 414, 103, 16 }
                                             }, 
                                             {
                                            {   -1,     0,   422,   800,  58 },
                                            {   -1,     0,   406,    16,  16 }
                                             }, 
                                             { 
                                            { -1, 152, 200, 498,  78 }
                                             } };
        MainMenu.buttonCounts = new short[2];
        MainMenu.alphaMax = 255;
        MainMenu.alphaMax1 = 255;
        MainMenu.fadeStep = 0;
        MainMenu.textCache = new Hashtable();
        MainMenu.imageCache = new Hashtable();
    }
}
