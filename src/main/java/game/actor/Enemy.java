/*
 * Runs a key-driven fighter: each tick dispatchState turns held and newly pressed keys into an
 * action code in nextAction (via the combo tables skillTable and skillSlots and pollInput), then
 * steps a numeric state machine kept in attrs[3]. Most state changes go through setState, which
 * pays skill costs, starts cooldowns and picks the animation through update. tryAttack and
 * attackNearby strike other entries of Game.actors by hitbox overlap, takeHit lowers stats[4] and
 * can lead to the death state 18 handled by onDie, and paint draws the frames and fires effects
 * that the tick only flagged. recalcStats rebuilds stats from level curves in DataTables plus
 * every equipped item, so the equip, level and reset methods each call it after changing level or
 * gear; items sit in string-keyed Hashtables keyed by String.valueOf of the item serial.
 */
package game.actor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.audio.Audio;
import yc.audio.SoundIds;
import yc.audio.SoundPlayer;
import yc.purchase.PurchaseManager;

/**
 * Per-actor numbers live in the inherited int arrays stats and attrs at fixed positions: attrs[3]
 * is the current state, attrs[8] and attrs[9] the position (paint subtracts the camera from them),
 * attrs[15] the move direction and attrs[16] the drawn facing; stats is replaced by a fresh
 * 63-entry array in resetState and onReset.
 */
public final class Enemy extends Actor {

    /**
     * Highest maxLevelReached seen by any instance; dispatchState raises it, never lowers it.
     */
    static int bestLevel;
    /**
     * Set by setEquipment and restoreWeapon from the resource "equip/" plus the weapon id and hung
     * on AnimationPack.parts[1]; releaseImages drops all three references.
     */
    public static Image equipImage;
    public static Image equipImageAlt;
    public static Image defaultEquipImage;
    /**
     * Percent added to each rolled blow in tryAttack; with 25, a roll of 200 becomes 200 + 200 *
     * 25 / 100 = 250.
     */
    public static int bonusPercent;

    public static void reset() {}
    /**
     * Returns its argument as is in both branches.
     */
    public static Enemy nullSafe(Enemy t) { return t == null ? null : t; }
    /** The animation of each state: {action}. */
    public static final short[][] stateActions = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30}, {31}, {32}};
    /**
     * resetState replaces it with a new zero-filled array of six.
     */
    public static int[] cooldowns = new int[6];
    /**
     * onReset overwrites all six from attrs[29..34] divided by attrs[35] as a float, so attrs 30
     * over 20 gives 1.5; until then they hold 10 down to 5.
     */
    public static float[] statMultipliers = {10.0f, 9.0f, 8.0f, 7.0f, 6.0f, 5.0f};
    public static int[] damageLog = new int[20];
    /**
     * Added onto stats[0..11] at the end of recalcStats; only the first twelve entries are read by
     * that loop.
     */
    public static short[] statBonuses = new short[20];
    public static int kills = 0;
    public static short maxHp = 99;
    /**
     * scorePending makes the next paint draw score / 50 as digit sprites and then clears itself.
     */
    static boolean sprintFlag, scorePending;
    /**
     * tryAttack sets rewardPending on a critical hit and lootPending on an ordinary one; paint
     * fires the critical spark and shake once overlay 5 is done and then clears rewardPending.
     */
    static boolean rewardPending, lootPending, hitReceived, enemyKilled;
    static int maxHit;
    /** Kept with the save: the role and purchase state, the coins and gems, the rank. */
    public static boolean roleActive, smsEnabled;
    /**
     * coins, gems and the rank values are not touched by the methods here.
     */
    public static int coins, gems, counterTotal, rankValue, rankScore;
    public static short[] unlockedList = new short[0];
    public short[] roleList;
    public short[] statsBase = new short[4], statsBonus = new short[4], statsExtra = new short[4];
    public int monsterCapacity = 5, savedSmsPoints;
    /** Ticks of the current wave, and the look a new wave resets. */
    public int ticksAlive, scene;
    /** Where the hero faced when a scripted push began; -1 before. */
    public short savedFacing = -1;
    /**
     * Counts painted frames; levelUp in paint sets it to 0 so rollPending cannot be cleared in the
     * same frame it was raised.
     */
    static int frameCounter;
    /**
     * Position of the last target struck in tryAttack; paint places the critical spark there.
     */
    static int lastHitX, lastHitY;
    /**
     * While true, every dispatchState refills stats[4] and stats[5] from stats[14] and stats[15].
     */
    public static boolean dead = false;
    public static boolean alive = false;
    public static boolean soundOn = true;
    /**
     * Toggled when state 20 finishes; while set, tryAttack doubles damage, setState refuses hit
     * states 14 to 16, paint draws the alternate palette and dispatchState drains fatigue and
     * stats[4].
     */
    public static boolean transformed;
    public static byte difficulty = 0;
    public static int xp;
    /**
     * While true, attack action 18 always attacks and never calls processQueuedDialog to pick up
     * loot.
     */
    public static boolean inBattle = false;

    private static final int[] comboThresholds = new int[]{20, 30, 50};
    public static void init() {}
    private static final int initFlag = (GameConfig.baseTicks * 3);

    /**
     * Linear scan of Battle.markedIds; an empty array yields false.
     */
    public static boolean containsId(short id) {
        for (int j = 0; j < Battle.markedIds.length; j++) {
            if (id == Battle.markedIds[j]) return true;
        }
        return false;
    }

    public static void clearHook() {}
    /**
     * Sum of damage actually applied in takeHit, after defense and the minimum roll.
     */
    int totalDamage;
    /**
     * Highest score / 50 seen; dispatchState pushes it into GameScreen.bestWave and bestLevel.
     */
    int maxLevelReached;
    int deaths;
    /**
     * Counts ticks of the airborne arc started in takeHit; dispatchState moves the actor only on
     * even counts, so the arc advances every other tick.
     */
    public int deathTimer;
    /**
     * Two-pass latch for state 19: the first finished-animation tick sets it, the next one
     * switches to state 17 and clears it.
     */
    boolean hasLinked;
    public boolean hitFlag;
    public int hpDisplay, mpDisplay;
    /**
     * Ground row: takeHit records it when a blow launches the actor, dispatchState snaps attrs[9]
     * back to it on landing, and isInReach measures vertical distance from it.
     */
    public short baseY;
    public boolean jumping;
    /**
     * moveVelocity is the vertical step of the arc and moveSpeed is added to it per step; both
     * come from the current frame when a hit lands.
     */
    public short moveVelocity, moveSpeed;
    /**
     * Raised by levelUp, cleared by paint once overlay 0 has finished.
     */
    boolean rollPending;
    public String lastMessage;
    /**
     * Follows Game.gold in onTimer, unclamped unlike stats[17].
     */
    public int bestScore;
    public int elapsedTicks;
    /**
     * While true, paint draws nothing of the actor and dispatchState skips the state machine and
     * only walks in four directions at speed 6.
     */
    public boolean inMenu;
    public int spentPoints, goldDisplay;
    /**
     * menuOpen, pendingDialog and dialogOpen are recomputed in every paint from whether overlay 2,
     * 5 or 0 exists and is unfinished; each holds back one queued effect until its overlay ends.
     */
    boolean menuOpen;
    boolean pendingDialog;
    boolean dialogOpen;
    /**
     * Set by setState when a different skill state begins; paint plays overlay effect 53 for it
     * once overlay 2 is free.
     */
    boolean skillQueued;
    /**
     * The action of the previous tick, saved by pollInput before nextAction is recomputed.
     */
    int previousAction;
    /**
     * activeSkill is the index into skills of the skill being cast, -1 otherwise; tryAttack adds
     * its flat and percent damage. nextAction is the tick's action code: 0 none, 1 to 16 moves, 18
     * attack, 19 to 22 skill slots.
     */
    public int activeSkill, nextAction;
    /**
     * Set in states 0 to 3 when the new direction is the opposite of the current one; state 3 and
     * onIdle then fall back to state 0 instead of moving.
     */
    public boolean canLink;
    /**
     * comboStep picks the hit of a four-hit chain (states comboStep + 4 or comboStep + 8). score
     * gains 50 per landed blow, so score / 50 counts hits; it is zeroed once attackCooldown
     * reaches 49. Reaching finalWork with workCount levels up in paint.
     */
    public int comboStep, score, workCount, finalWork;
    int tickCounter;
    // Column indices into skillSlots
    public static int SLOT_EMPTY = 0;
    /**
     * Priority: when several sequences are complete in the same tick, pollInput keeps the one with
     * the strictly highest value here.
     */
    public static int SLOT_SINGLE = 1;
    /**
     * Ticks pollInput has counted since the sequence last advanced.
     */
    public static int SLOT_HITS = 2;
    /**
     * With 1, a completed sequence keeps firing every tick while its last key is still held and
     * resets only after release.
     */
    public static int SLOT_TYPE = 3;
    /**
     * The nextAction code a completed sequence emits.
     */
    public static int SLOT_EFFECT = 4;
    /**
     * A sequence in progress is reset when its tick count reaches a multiple of this; with 6, the
     * next key must come within six counted ticks.
     */
    public static int SLOT_PERIOD = 5;
    /**
     * While true, setState ignores the requested state, runs tryAttack, and once the animation
     * finishes clears this flag and writes 0 straight into attrs[3].
     */
    public static boolean summonPending = false;
    public static boolean hudLocked = false;
    public static final String[] SHORT_LABELS = {"", "", "", ""};
    public static final String[] LONG_LABELS = {"", "", "", "", ""};
    public static boolean bossDefeated = false;
    /**
     * Serial of the weapon displaced by equipItem; unequipping any weapon puts it back to -1.
     */
    public static int lastWeaponSlot = -1;
    public static int lastWeaponId = -1;
    /**
     * retreatTimer: while above 0 takeHit ignores blows and isHittable is false; dispatchState
     * lowers it by one per tick down to -1. Casting and states 18 and 19 set 40, startRetreat 60,
     * state 20 holds it at 5, and leaving the transform sets 20.
     */
    public int pendingSlot = -1, retreatTimer = -1;
    /**
     * Stat value at the current level stats[12] from the curve row of class stats[26]: a*lvl^3/100
     * + b*lvl^2/100 + lvl*c/100 + d/100, each term truncated on its own. With a=2, b=10, c=300,
     * d=5000 at level 10: 20 + 10 + 30 + 50 = 110. levelUp and recalcStats use the same formula.
     */
    private int calcStat(int stat) {
        int lvl = this.stats[12];
        short a = DataTables.statCurves[this.stats[26]][stat][0];
        short b = DataTables.statCurves[this.stats[26]][stat][1];
        short c = DataTables.statCurves[this.stats[26]][stat][2];
        short d = DataTables.statCurves[this.stats[26]][stat][3];
        int val = (a * (lvl * lvl * lvl) / 100) + (b * (lvl * lvl) / 100);
        val += (lvl * c) / 100;
        val += d / 100;
        return val;
    }
    /**
     * Indexed by the slot numbers held in stats[28..33]; each entry is an item serial or -1 for
     * empty.
     */
    public int[] equippedItems = new int[6];
    /**
     * For skill slot i, skillIds[i] is the index checked in useSkillSlot and skillIdsAlt[i] the
     * state it requests, 21 to 24.
     */
    public short[] skillIds = {0, 1, 2, 3};
    public short[] skillIdsAlt = {21, 22, 23, 24};
    public short[] skillLevels = {0, 0, 0, 0};
    /**
     * Clears Game.selectedSkillSlot every time, but only asks for the skill state when the slot
     * holds an id and that skill of Game.hero has a level above 0; setState can still refuse for
     * lock, cooldown or mana. nextAction is zeroed so the same input cannot cast again this tick.
     */
    private void useSkillSlot(int slotIdx) {
        Game.selectedSkillSlot = -1;
        if (skillIds[slotIdx] != -1 && Game.hero.skills[skillIds[slotIdx]].level > 0) {
            setState(skillIdsAlt[slotIdx]);
            Game.skillButtonState = 0;
            nextAction = 0;
        }
    }
    public int weaponId;
    public final int maxSlots = 2;
    /**
     * setState passes 0 to 3 for both chains, states 4 to 7 and 8 to 11, so both share the same
     * four sounds.
     */
    private static void playSfx(int offset) {
        Audio.player.play(SoundIds.comboBase + offset);
    }
    /**
     * Item ids as strings, kept unique by addToStockEntry.
     */
    public Vector keyLog = new Vector();
    /**
     * Twelve nodes built by loadSkills; stays null until resetState or onReset runs, and
     * dispatchState's cooldown loop needs it.
     */
    public SkillNode[] skills = null;
    /**
     * -1 resets every sequence; rows at -2 stay disabled. Only progress and the tick count are
     * cleared.
     */
    private void resetCombo(int slot) {
        if (slot == -1) {
            for (int i = 0; i < skillSlots.length; i++) {
                if (skillSlots[i][SLOT_EMPTY] != -2) {
                    skillSlots[i][SLOT_EMPTY] = 0;
                    skillSlots[i][SLOT_HITS] = 0;
                }
            }
        } else if (skillSlots[slot][SLOT_EMPTY] != -2) {
            skillSlots[slot][SLOT_EMPTY] = 0;
            skillSlots[slot][SLOT_HITS] = 0;
        }
    }
    short[] skillCosts = null;
    /**
     * Rebuilt by recalcStats with twelve entries: curve values 0 to 10 plus gear; entry 11 gets
     * only gear, because curve 11 becomes finalWork.
     */
    public int[] damageTable = new int[12];
    /**
     * Counts ticks up in dispatchState and is zeroed in attack, skill, death and transform states.
     */
    int idleTicks = (int) (Game.tickCount - 1);
    /**
     * Number of ticks pollInput skips reading keys while it counts down.
     */
    int inputDelay = 0;
    /**
     * Set when a blow lands; while false, a finished animation advances animStep[1] in
     * dispatchState.
     */
    boolean hitThisTurn = false;
    /**
     * rangeBuf[0] is the animation step of overlay animation 62, drawn in paint while transformed.
     */
    public short[] rangeBuf = new short[2], cursorOffsets = new short[2], toolOffsets = new short[2], effectOffsets = new short[2];
    /**
     * Banked attack presses during a chain; each finished hit with no new input spends one to move
     * comboStep to the next hit.
     */
    int skillIndex = 0;
    /**
     * Set to 0 by every landed blow and counted up by paint until it stops at 49; dispatchState
     * zeroes score when it sits at 49, so about 49 frames without a hit end the combo.
     */
    public int attackCooldown = 49;
    // Key sequences for each combo slot
    public int[][] skillTable = {
        {}, {32}, {128}, {2048},
        {8192}, {16384}, {32768},
        {262656}, {262656},
        {260, 260}, {1032, 1032},
        {65, 65}, {4098, 4098}
    };
    /**
     * One row per skillTable row, columns as the SLOT_ constants. Row 0 starts at -2, so it never
     * runs. Single-key rows finish on the press itself; two-key rows such as {260, 260} need the
     * second press within six counted ticks. Rows 7 and 8 share key 262656 and action 18 and
     * differ only in SLOT_TYPE.
     */
    public int[][] skillSlots = {
        {-2, -1, 0, 1, 0, 1},
        {0, 1, 0, 0, 19, 6},
        {0, 1, 0, 0, 20, 6},
        {0, 1, 0, 0, 21, 6},
        {0, 1, 0, 0, 22, 6},
        {0, 1, 0, 0, 30, 6},
        {0, 1, 0, 0, 31, 6},
        {0, 2, 0, 0, 18, 1},
        {0, 2, 0, 1, 18, 1},
        {0, 1, 0, 1, 11, 6},
        {0, 1, 0, 1, 12, 6},
        {0, 1, 0, 1, 9, 6},
        {0, 1, 0, 1, 10, 6}
    };
    /**
     * Index in Game.actors of the target grabbed by onIdle; takeHit sends it back to state 0 and
     * clears it, and entering states 1 or 4 to 7 forgets it.
     */
    int pendingTarget = -1;
    public boolean showingMessage;
    /**
     * Vector.contains compares with equals, so the same id string is never stored twice.
     */
    public void addToStockEntry(int itemId) {
        if (!keyLog.contains(String.valueOf(itemId))) {
            keyLog.addElement(String.valueOf(itemId));
        }
    }
    /**
     * Keyed by String.valueOf(serial); putting an item with a serial already present replaces the
     * earlier entry.
     */
    public Hashtable itemsById = new Hashtable(), stockById = new Hashtable(), workById = new Hashtable(), pendingById = new Hashtable(5);
    /**
     * The pet set by attachCompanion; its level follows stats[12] and its flags are set or cleared
     * by spawnCompanion and detachCompanion.
     */
    public Monster3 companion = null;
    public int level = 1;
    boolean autoAttack = true;
    public int lastSlot = -1, lastSlotType = -1, lastType = -2;
    private int skillLoaded = 0;
    /**
     * Reads the class row stats[26] of DataTables.skillData, six shorts per skill: the SkillNode
     * is built from the first and the level costs from the second, fourth and sixth. Skill 2 uses
     * index 12 and levels at 13, 15 and 17.
     */
    private void loadSkills() {
        this.skills = new SkillNode[12];
        this.skillCosts = new short[12];
        short[] skillData = DataTables.skillData[this.stats[26]];
        for (int i = 0; i < 12; i++) {
            short[] levels = new short[3];
            this.skills[i] = new SkillNode(skillData[i * 6], i);
            this.skillCosts[i] = skillData[i * 2];
            for (int j = 0; j < levels.length; j++) {
                levels[j] = skillData[j * 2 + 1 + i * 6];
            }
            this.skills[i].setLevelCosts(levels);
        }
        this.skillIds = new short[]{0, 1, 2, 3};
        this.skillIdsAlt = new short[]{21, 22, 23, 24};
        for (int i = 0; i < skillIds.length; i++) skillIds[i] = (short) i;
    }

    /**
     * Drops the image references; the next setEquipment or restoreWeapon loads them again.
     */
    public static void releaseImages() {
        equipImage = null;
        equipImageAlt = null;
        defaultEquipImage = null;
        defaultEquipImage = null;
    }

    /**
     * Looks up the stored copy by serial, so the item must already be in itemsById through
     * addItem. Slot type 0 to 5 selects stats[28..33], whose value is the index into
     * equippedItems; an occupied slot is unequipped first, with lastSlotType and lastType holding
     * the old and new categories so unequipSlot skips its visual reset when they match.
     * recalcStats(1) keeps current stats[4] and stats[5].
     */
    public final int equipItem(Equipment equip) {
        int item = equip.getSerial();
        Equipment prev = (Equipment) this.itemsById.get(String.valueOf(item));
        lastSlotType = -1;
        lastType = -2;
        lastType = prev.getCategory();
        int slot;
        switch (prev.getSlotType()) {
            case 0: slot = 28; break;
            case 1: slot = 29; break;
            case 2: slot = 30; break;
            case 3: slot = 31; break;
            case 4: slot = 32; break;
            case 5: slot = 33; break;
            default: slot = -1; break;
        }
        slot = this.stats[slot];
        // The displaced item's serial and category are kept so the picture change below runs only
        // when the category differs.
        int replaced = this.equippedItems[slot];
        if (replaced != -1) {
            lastSlot = replaced;
            lastSlotType = ((Equipment) this.itemsById.get(String.valueOf(replaced))).getCategory();
            if (prev.getSlotType() == 0) lastWeaponSlot = replaced;
            unequipSlot(replaced);
        }
        this.equippedItems[slot] = (short) item;
        // attrs[6] = 1 marks the item worn; checkEquipCode and removeItem test it.
        prev.attrs[7 + 4] = 0;
        if (prev.getSlotType() == 0) this.stats[56] = prev.getWeaponKind();
        this.recalcStats((byte) 1);
        prev.attrs[6] = 1;
        // The image code's thousands give the picture id: "6042" parses to 6042 and 6042 / 1000 =
        // 6. Class 0 loads it as the weapon picture, class 1 writes it to palette entry 6; a blank
        // code returns here.
        if (lastSlotType != lastType) {
            String soundId = prev.getImageCode();
            if (soundId.trim().equals("")) {
                return 0;
            }
            int soundIndex = Integer.parseInt(soundId) / 1000;
            switch (this.stats[26]) {
                case 0:
                    switch (prev.getSlotType()) {
                        case 0:
                            this.weaponId = soundIndex;
                            this.stats[60] = this.weaponId;
                            this.setEquipment(this.weaponId);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    this.setPaletteEntry(6, soundIndex);
                    break;
                default:
                    break;
            }
        }
        // Restored to their distinct defaults so later direct unequipSlot calls always run their
        // visual reset.
        lastSlotType = -1;
        lastType = -2;
        return 0;
    }

    /**
     * Result codes: 3 when the item is already worn, 1 when stats[12] is below its required level,
     * 4 when the item in its slot on Game.hero has attrs[17] equal to 1, else 0.
     */
    public final int checkEquipCode(Equipment equip) {
        if (equip.attrs[6] == 1) {
            return 3;
        }
        short[] equipRow = DataTables.equipTable[this.stats[26]];
        for (int i = 0; i < equipRow.length; i++) {
            short[][] table = DataTables.equipTable;
            int[] stats = this.stats;
        }
        if (this.stats[12] < equip.getRequiredLevel()) {
            return 1;
        }
        short code = equip.getSlotType();
        int slotIndex = Game.hero.getSlotItem(code + 28);
        Equipment existing = (Equipment) Game.hero.itemsById.get(String.valueOf(slotIndex));
        boolean hasSibling = existing != null && existing.attrs[7 + 10] == 1;
        return hasSibling ? 4 : 0;
    }

    /**
     * Rebuild order: curve values at level stats[12], plus each worn item's stats, extra pairs,
     * bonusStats and rawStats, plus statBonuses, into stats[0..11]. The new stats[4] and stats[5]
     * become the caps stats[14] and stats[15]; reason 0 or 7 fills health and mana to those caps,
     * any other reason restores the values held on entry before clampStats.
     */
    public final void recalcStats(byte reason) {
        int health = this.stats[4], mana = this.stats[5];
        this.damageTable = new int[12];
        int lvl = this.stats[12];
        for (int i = 0; i < 12; i++) {
            short a = DataTables.statCurves[this.stats[26]][i][0];
            short b = DataTables.statCurves[this.stats[26]][i][1];
            short c = DataTables.statCurves[this.stats[26]][i][2];
            short d = DataTables.statCurves[this.stats[26]][i][3];
            int val = (a * (lvl * lvl * lvl) / 100) + (b * (lvl * lvl) / 100);
            val += (lvl * c) / 100;
            val += d / 100;
            if (i == 11) {
                this.finalWork = val;
            } else {
                this.damageTable[i] = (short) val;
            }
        }
        int slot;
        Equipment item;
        for (int equipSlot = 0; equipSlot < 6; equipSlot++) {
            slot = this.stats[equipSlot + 28];
            int itemId = this.equippedItems[slot];
            if (itemId != -1) {
                item = (Equipment) this.itemsById.get(String.valueOf(itemId));
                short[] baseStats = item.getStatArray();
                // A separate array, so the extra pairs are not written into the array getStatArray
                // returned.
                short[] totalStats = new short[baseStats.length];
                for (int i = 0; i < totalStats.length; i++) {
                    totalStats[i] = baseStats[i];
                }
                // Pairs of stat index and amount: {2, 15, 6, 3} adds 15 to stat 2 and 3 to stat 6.
                short[] extra = item.extraAttrs;
                if (extra != null) {
                    for (int j = 0; j < extra.length; j += 2) {
                        short statIdx = extra[j];
                        totalStats[statIdx] = (short) (extra[j + 1] + totalStats[statIdx]);
                    }
                }
                for (int i = 0; i < 12; i++) {
                    this.damageTable[i] += totalStats[i];
                }
                for (int i = 0; i < 12; i++) {
                    this.damageTable[i] += item.bonusStats[i];
                }
                for (int i = 0; i < 12; i++) {
                    this.damageTable[i] += item.rawStats[i];
                }
            }
        }
        this.stats[4] = 0;
        this.stats[5] = 0;
        for (int i = 0; i < this.damageTable.length; i++) {
            this.stats[i] = this.damageTable[i];
            this.stats[i] += statBonuses[i];
        }
        this.stats[14] = this.stats[4];
        this.stats[15] = this.stats[5];
        if (reason == 0 || reason == 7) {
            health = this.stats[14];
            mana = this.stats[15];
        }
        this.stats[4] = health;
        this.stats[5] = mana;
        damageLog[0] = 0;
        this.clampStats();
        Game.dirtyStatus = true;
    }

    /**
     * onTimer adds the amount to Game.gold; only a positive amount shows the "+ amount" float at
     * the actor.
     */
    public final void addScore(int amount, Creature killer) {
        this.onTimer(amount);
        if (amount > 0) {
            Game.floatTexts.addElement(new FloatText(3, "+ " + amount + "", this.attrs[8], this.attrs[9], killer));
        }
    }

    /**
     * paint calls levelUp once workCount reaches finalWork, and levelUp zeroes workCount, so any
     * surplus is dropped.
     */
    public final void addPoints(int amount) {
        this.workCount += amount;
    }

    /**
     * Changes stats[4], the same value takeHit lowers; zero returns at once without a float. The
     * transform drain in dispatchState passes negative amounts with no float.
     */
    public final void addGold(int amount, boolean showEffect) {
        if (amount == 0) {
            return;
        }
        this.stats[4] += amount;
        if (showEffect) {
            Game.floatTexts.addElement(new FloatText(0, amount, this.attrs[8], this.attrs[9]));
        }
        this.clampStats();
    }

    /**
     * Shows a float even for zero, then clamps.
     */
    public final void addMana(int amount) {
        this.stats[5] += amount;
        Game.floatTexts.addElement(new FloatText(1, amount, this.attrs[8], this.attrs[9]));
        this.clampStats();
    }

    // Picks up the first ground item the player touches
    private static boolean processQueuedDialog() {
        // Grants at most one item per call and returns true only then; the break also keeps
        // removeElementAt from shifting an unchecked element into index i. Action 18 calls it when
        // not inBattle and turns into state 12 on success.
        boolean ret = false;
        for (int i = 0; i < Monster3.groundLoot.size(); i++) {
            Creature m = (Creature) Monster3.groundLoot.elementAt(i);
            if (m != null && m.inPickupRange((Actor) Game.hero)) {
                m.grantTo(Game.hero);
                Monster3.groundLoot.removeElementAt(i);
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Drawing also drives timers and queued effects, so it must run every frame: timers advance by
     * Game.tickRate, overlay 1 tracks stats[46], the transformed look adds animation 62, whose
     * command 6 spawns a unit group from its event value + 16, and a full fatigue drain ends the
     * transform. Queued score digits, level-up, critical and skill effects fire here once their
     * overlays are free. Nothing happens while inMenu.
     */
    @Override
    public final void paint(Graphics g, int drawX, int drawY) {
        this.elapsedTicks += Game.tickRate;
        HudRenderer.timers[HudRenderer.timerCount - 1] += Game.tickRate;
        if (!this.inMenu) {
            AnimationPack frames;
            int mp;
            SmsGateway.refresh();
            if (this.stats[46] > 0) {
                if (Effect.overlays[1] == null) {
                    Effect.setSlotEffect((byte) 1, Game.spriteSet, (short) 50, 45, 50, null, (byte) -1);
                }
            } else {
                Effect.overlays[1] = null;
            }
            frames = this.getAnimation();
            if (frames != null) {
                if (transformed) {
                    frames.draw(g, this.attrs[7], this.animStep[0], drawX, drawY, this.attrs[16] == 0, palette);
                    if (this.attrs[3] != 20) {
                        AnimationPack bossFrames = Game.animations[62];
                        bossFrames.draw(g, 0, this.rangeBuf[0], this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY - 10, this.attrs[15] == 0);
                        bossFrames.advance((short) 0, this.rangeBuf);
                        bossFrames.getCommand(0, this.rangeBuf[0]);
                        mp = bossFrames.getCommand(0, this.rangeBuf[0]);
                        if (mp == 6) {
                            SpawnedUnit.spawnGroup((short) (bossFrames.getEventValue(0, this.rangeBuf[0]) + 16), this);
                        }
                    }
                } else {
                    frames.draw(g, this.attrs[7], this.animStep[0], drawX, drawY, this.attrs[16] == 0, null);
                    Image equip = AnimationPack.parts[1].image;
                }
            }
            // stats[54] is fatigue; at 0 a transformed actor enters state 20, which turns the
            // transform off when it finishes.
            if (this.stats[54] == 0 && transformed && !this.isRetreating()) {
                this.setState((short) 20);
            }
            if (!this.hasFlag(8192)) {
                paintOverlay(g, drawX, drawY - 50);
            }
            // Level-up is checked here rather than in the tick, so it takes effect on the next
            // painted frame.
            if (this.workCount >= this.finalWork) {
                this.levelUp(1);
                Effect.setSlotEffect((byte) 0, Game.spriteSet, (short) 40, drawX, drawY, null, (byte) 1);
                frameCounter = 0;
            }
            this.dialogOpen = Effect.overlays[0] != null && !Effect.overlays[0].isFinished();
            if (this.rollPending && !this.dialogOpen && frameCounter != 0) {
                this.rollPending = false;
            }
            frameCounter++;
            if (scorePending) {
                scorePending = false;
                // Each character of score / 50 becomes sprite char - 48 + 20, so '7' is sprite 27.
                // With score 600, "12" puts '1' at 775 - 2*30 = 715 and '2' at 745, plus sprite 30
                // at 700.
                String scoreStr = String.valueOf(this.score / 50);
                if (this.score / 50 > GameScreen.bestWave) {
                    GameScreen.bestWave = this.score / 50;
                }
                if (this.score / 50 != 0) {
                    for (int i = 0; i < scoreStr.length(); i++) {
                        int digit = scoreStr.charAt(i);
                        Effect.addDust(Game.spriteSet, (short) (digit + 20 - 48), 775 - (scoreStr.length() - i) * 30, 90);
                        if (i == scoreStr.length() - 1) {
                            Effect.addDust(Game.spriteSet, (short) 30, 700, 90);
                        }
                    }
                }
            }
            this.pendingDialog = Effect.overlays[5] != null && !Effect.overlays[5].isFinished();
            if (rewardPending && !this.pendingDialog) {
                // Random sprite from 37 upward at the last hit position, with a screen shake.
                mp = MathUtil.randomInt(3) + 37;
                Effect.setSpark(Game.spriteSet, (short) mp, lastHitX, lastHitY);
                Game.shake(2, 400);
                rewardPending = false;
            }
            this.menuOpen = Effect.overlays[2] != null && !Effect.overlays[2].isFinished();
            if (this.skillQueued && !this.menuOpen) {
                Effect.setSlotEffect((byte) 2, Game.spriteSet, (short) 53, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY, this, (byte) 1);
                this.skillQueued = false;
            }
            // Counts 0 up to 49 and stops there until a landed blow resets it.
            if (this.attackCooldown % 50 < 49) {
                this.attackCooldown++;
            }
            if (this.showingMessage) {
                HudRenderer.drawMessageBox(g, this.lastMessage);
            }
        }
    }

    /**
     * stats[56]: the weapon kind written by equipItem, -1 after a weapon is unequipped.
     */
    public final int getKind() {
        return this.stats[56];
    }

    /**
     * Starts a fresh run: new stats, attrs 23 to 27 copied in, fixed starting values, class 0, and
     * slot map stats[28..33] = 0..5 so each slot type uses the equippedItems entry of the same
     * number. The map must be in place before the getSlotItem calls just after it. Bags are
     * emptied, skills rebuilt, level 1, and recalcStats(0) fills health and mana; the companion is
     * let go the same way as in detachCompanion.
     */
    public final void resetState() {
        inBattle = false;
        Enemy.dead = false;
        alive = false;
        this.stats = new int[63];
        int lvl = this.attrs[23];
        this.stats[21] = lvl;
        this.stats[22] = this.attrs[24];
        this.stats[19] = this.attrs[25];
        this.stats[23] = this.attrs[26];
        this.stats[24] = this.attrs[27];
        this.stats[53] = 300;
        this.stats[26] = 0;
        this.stats[54] = 0;
        this.stats[55] = 100;
        this.stats[57] = 2;
        this.stats[58] = 15;
        this.stats[28] = 0;
        this.stats[29] = 1;
        this.stats[30] = 2;
        this.stats[31] = 3;
        this.stats[32] = 4;
        this.stats[33] = 5;
        unequipSlot(Game.hero.getSlotItem(28));
        unequipSlot(Game.hero.getSlotItem(29));
        unequipSlot(Game.hero.getSlotItem(30));
        unequipSlot(Game.hero.getSlotItem(32));
        for (int i = 0; i < 6; i++) {
            this.equippedItems[i] = -1;
        }
        this.itemsById.clear();
        this.stockById.clear();
        this.loadSkills();
        cooldowns = new int[6];
        this.stats[12] = 1;
        this.workCount = 0;
        this.recalcStats((byte) 0);
        xp = 0;
        this.stats[18] = 0;
        this.attrs[3] = 0;
        this.defaultDir = this.attrs[15];
        this.nextDir = this.attrs[16];
        this.retreatTimer = -1;
        this.stats[5] = this.stats[15];
        if (this.companion != null) {
            this.companion.rollPending = false;
            this.companion.clearFlags(16);
            this.companion.clearFlags(8);
            this.companion.setFlags(8192);
            this.companion = null;
        }
    }

    /**
     * Enters state 20 unless already in it. When not transformed it fixes the drain per step,
     * stats[59] = stats[4] / 2 / stats[55]: 800 with cap 100 gives 4, so with fatigue at its cap
     * of 100 the full drain takes about half of stats[4].
     */
    public final void startRetreat() {
        if (!transformed && this.attrs[3] != 20) {
            this.retreatTimer = 60;
            this.setState((short) 20);
            int i = this.stats[55];
            this.stats[59] = (this.stats[4] / 2) / i;
        } else if (transformed && this.attrs[3] != 20) {
            this.retreatTimer = 60;
            this.setState((short) 20);
        }
    }

    /**
     * State 20 is the transform toggle, so this is true while switching in either direction.
     */
    public final boolean isRetreating() {
        return this.attrs[3] == 20;
    }

    /**
     * Needs flags 16 and 8 set and 8192 clear, stats[4] not -1 (or no stats yet), a state other
     * than 14, 17, 18 and 21, and retreatTimer at 0 or below.
     */
    @Override
    public final boolean isHittable() {
        return (this.stats == null || this.stats[4] != -1) && this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 18 && this.attrs[3] != 14 && this.attrs[3] != 21 && this.attrs[3] != 17 && this.retreatTimer <= 0;
    }

    /**
     * Adds to Game.bonusPoints; only a positive amount shows a float.
     */
    public final void addPointsTo(int amount, Creature source) {
        Game.bonusPoints += amount;
        if (amount > 0) {
            Game.floatTexts.addElement(new FloatText(3, "+ " + amount + "", this.attrs[8], this.attrs[9], source));
        }
    }

    /**
     * Sets the count attrs[2] to 1 and stores the item by serial. Sub-type 45 becomes the summon
     * item: stats[61] = 1, stats[62] = its serial, and attrs[19] = 5 charges, one used by each
     * endSummon. Always returns true.
     */
    public final boolean addItem(Equipment item, boolean showFloat, Creature source) {
        item.attrs[2] = 1;
        this.itemsById.put(String.valueOf(item.getSerial()), item);
        if (item.getSubType() == 45) {
            PurchaseManager.itemPlaced = true;
            this.stats[61] = 1;
            this.stats[62] = item.getSerial();
            item.attrs[19] = 5;
        }
        if (showFloat) {
            Game.floatTexts.addElement(new FloatText(5, item.getName(), this.attrs[8], this.attrs[9], source));
        }
        return true;
    }

    /**
     * Refuses a negative amount, an unknown serial or a worn item. The count drops by amount and
     * the entry is removed at 0 or below: 3 minus 5 stores -2 and removes it.
     */
    public final boolean removeItem(int idx, int amount) {
        if (amount < 0) {
            return false;
        }
        Equipment item = (Equipment) this.itemsById.get(String.valueOf(idx));
        if (item == null) {
            return false;
        }
        if (item.attrs[6] == 1) {
            return false;
        }
        if (item != null) {
            int count = item.attrs[2] - amount;
            if (count > 0) {
                item.attrs[2] = (short) count;
            } else {
                item.attrs[2] = (short) count;
                this.itemsById.remove(String.valueOf(idx));
            }
            return true;
        }
        return false;
    }

    // Whether the given actor is close enough vertically to be reached
    public final boolean isInReach(Actor other) {
        // Kind 100 is always in reach, and so is any Monster or Unit; only a Monster2 that is
        // neither must lie within 14 rows of baseY. With baseY 200, a target at row 212 is 12 away
        // and in reach.
        if (other instanceof Monster2) {
            if (((Monster2) other).stats[56] == 100) {
                return true;
            }
            Monster2 boss = (Monster2) other;
            if (other instanceof Monster || other instanceof Unit || Math.abs(this.baseY - boss.attrs[9]) <= 14) {
                return true;
            }
        }
        if (other instanceof Monster) {
            if (((Monster) other).stats[56] == 100) {
                return true;
            }
            Monster monster = (Monster) other;
            if (other instanceof Monster || other instanceof Unit || Math.abs(this.baseY - monster.attrs[9]) <= 14) {
                return true;
            }
        }
        if (other instanceof Unit) {
            if (((Unit) other).stats[56] == 100) {
                return true;
            }
            Unit unit = (Unit) other;
            if (other instanceof Unit || Math.abs(this.baseY - unit.attrs[9]) <= 14) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while overlay 8 has kind 5, so nextAction keeps its value. Otherwise input is
     * read only in key state 4 once inputDelay has run out: keyDown, then keyPressed, then keys
     * 65, 4098, 260 and 1032 for codes 1 to 4, each overriding the last. Unless key 8 is held,
     * completed sequences then take over and partial ones age.
     */
    private void pollInput() {
        int k, i;
        if (Effect.overlays[8] == null || Effect.overlays[8].kind != 5) {
            this.previousAction = this.nextAction;
            if (Game.keyState != 4) {
                this.nextAction = 0;
            } else {
                this.nextAction = 0;
                if (this.inputDelay > 0) {
                    this.inputDelay--;
                } else {
                    if (Game.keyDown() != -1) {
                        this.nextAction = Game.keyDown();
                    }
                    k = Game.keyPressed();
                    if (k != -1) {
                        this.nextAction = k;
                    }
                    if (KeyInput.isKeyDown(65)) {
                        this.nextAction = 1;
                    } else if (KeyInput.isKeyDown(4098)) {
                        this.nextAction = 2;
                    } else if (KeyInput.isKeyDown(260)) {
                        this.nextAction = 3;
                    } else if (KeyInput.isKeyDown(1032)) {
                        this.nextAction = 4;
                    }
                    if (!KeyInput.isKeyDown((byte) 8)) {
                        // k starts at row 0, whose priority column is -1, so the first completed
                        // row wins even over a movement code; later rows replace it only with a
                        // strictly higher priority, and ties keep the earlier row.
                        k = 0;
                        for (i = 0; i < this.skillSlots.length; i++) {
                            if (this.skillSlots[i][SLOT_EMPTY] == -1) {
                                if (this.nextAction == 0) {
                                    this.nextAction = this.skillSlots[i][SLOT_EFFECT];
                                    // For type 1 rows with action 18 the code is suppressed unless
                                    // Game.refresh is set, whether or not the last key is held.
                                    if (this.skillSlots[i][SLOT_TYPE] != 1 || !KeyInput.isKeyDown(this.skillTable[i][this.skillTable[i].length - 1])) {
                                        if (!Game.refresh && this.skillSlots[i][SLOT_TYPE] == 1 && this.skillSlots[i][SLOT_EFFECT] == 18) {
                                            this.nextAction = 0;
                                        }
                                        this.resetCombo(i);
                                        k = i;
                                    } else if (!Game.refresh && this.skillSlots[i][SLOT_EFFECT] == 18) {
                                        this.nextAction = 0;
                                        this.resetCombo(i);
                                        k = i;
                                    } else {
                                        k = i;
                                    }
                                } else if (this.skillSlots[i][SLOT_SINGLE] > this.skillSlots[k][SLOT_SINGLE]) {
                                    this.resetCombo(k);
                                    this.nextAction = this.skillSlots[i][SLOT_EFFECT];
                                    if (this.skillSlots[i][SLOT_TYPE] != 1 || !KeyInput.isKeyDown(this.skillTable[i][this.skillTable[i].length - 1])) {
                                        if (!Game.refresh && this.skillSlots[i][SLOT_TYPE] == 1 && this.skillSlots[i][SLOT_EFFECT] == 18) {
                                            this.nextAction = 0;
                                        }
                                        this.resetCombo(i);
                                        k = i;
                                    } else if (!Game.refresh && this.skillSlots[i][SLOT_EFFECT] == 18) {
                                        this.nextAction = 0;
                                        this.resetCombo(i);
                                        k = i;
                                    } else {
                                        k = i;
                                    }
                                }
                            } else if (this.skillSlots[i][SLOT_EMPTY] >= 0) {
                                // Partial sequences age one tick per call and reset when the count
                                // hits a multiple of the period.
                                this.skillSlots[i][SLOT_HITS]++;
                                if (this.skillSlots[i][SLOT_HITS] % this.skillSlots[i][SLOT_PERIOD] == 0) {
                                    this.resetCombo(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on a finished animation frame for which processEvent is true. Frame types 2 to 4
     * apply their push here and the others in dispatchState. States 8 to 10 pay stats[23] through
     * addSpeed or show float 9 when short. Each near, busy, hittable, overlapping actor is struck
     * once; attackNearby then strikes again without the busy test.
     */
    private void tryAttack() {
        if (this.isAnimDone() && this.processEvent()) {
            int summonState = this.getFrameFlags();
            if (summonState == 2 || summonState == 4 || summonState == 3) {
                this.applyFramePush();
            }
            if (this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 10) {
                if (this.stats[5] < this.stats[23]) {
                    Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                } else {
                    this.addSpeed(-this.stats[23]);
                }
            }
            this.hitThisTurn = false;
            for (int i = 0; i < Game.activeCount; i++) {
                Actor target = Game.actors[Game.actorIndex[i]];
                if (target != null && this.isNear(target) && target.isBusy() && target.isHittable() && MathUtil.overlaps(this.getHitBoxFront(), target.getHitBox())) {
                    if (target instanceof SummonGate) {
                        ((SummonGate) target).consumeCharge();
                    } else {
                        // In states 0 to 9 or 11 a target gets a 20 percent roll; on success a
                        // Monster2 shows the evade float and ends the whole call, skipping later
                        // targets and attackNearby, while any other actor is just skipped.
                        int dodged;
                        // Targets in ordinary states may evade the blow
                        if (target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 6 && target.attrs[3] != 0
                                && target.attrs[3] != 1 && target.attrs[3] != 2 && target.attrs[3] != 11 && target.attrs[3] != 7
                                && target.attrs[3] != 8 && target.attrs[3] != 9 || !MathUtil.chance(20, 100)) {
                            dodged = 0;
                        } else {
                            if (target instanceof Monster2) {
                                Monster2 boss = (Monster2) target;
                                if (boss.attrs[9] != boss.groundY) {
                                    if (summonState > 4) {
                                        Game.shake(5, 400);
                                    }
                                }
                                dodged = 0;
                            } else {
                                dodged = 1;
                            }
                            if (dodged == 0) {
                                Audio.player.play(SoundIds.dodge);
                                Game.floatTexts.addElement(new FloatText(15, -1, target.attrs[8], target.attrs[9]));
                                return;
                            }
                        }
                        if (dodged == 0) {
                            // Target turns toward the attacker and enters state getFrameLength() +
                            // 12, so event value 2 gives hit state 14; a MeleeUnit keeps its
                            // state.
                            target.defaultDir = this.compareGreater(target.attrs[8], this.attrs[8]);
                            if (!(target instanceof MeleeUnit)) {
                                target.setState((short) (this.getFrameLength() + 12));
                            }
                            // Roll: randomInt(10) * stats[0] / 100 + randomInt(stats[0],
                            // stats[1]). With stats[0] = 100 and rolls 5 and 110: 5 + 110 = 115,
                            // and bonusPercent 20 makes 138.
                            int baseDmg = MathUtil.randomInt(10) * this.stats[0] / 100 + MathUtil.randomInt(this.stats[0], this.stats[1]);
                            baseDmg += baseDmg * bonusPercent / 100;
                            int critChance = this.stats[6];
                            lastHitX = target.attrs[8];
                            lastHitY = target.attrs[9];
                            // stats[6] is the critical chance; only a critical hit raises
                            // rewardPending for paint and leaves criticalHit set on the target
                            // during takeHit.
                            if (MathUtil.chance(critChance)) {
                                com.yc.framework.plugin.feedback.Feedback.trigger();
                                rewardPending = true;
                                SmsGateway.onCritical();
                                lootPending = false;
                                target.criticalHit = true;
                            } else {
                                rewardPending = false;
                                lootPending = true;
                                int sparkIdx = MathUtil.randomInt(6) + 31;
                                Effect.addFlash(Game.spriteSet, (short) sparkIdx, lastHitX, lastHitY);
                                target.criticalHit = false;
                            }
                            // Hit-count bonus from score / 50: 20 or more adds 5 percent, 50 adds
                            // 10, 100 adds 30, 150 adds 50, 200 doubles. At 60 hits, 138 becomes
                            // 151.
                            int comboBonus = this.score / 50;
                            if (comboBonus >= 200) { baseDmg += baseDmg * 100 / 100; }
                            else if (comboBonus >= 150) { baseDmg += baseDmg * 50 / 100; }
                            else if (comboBonus >= 100) { baseDmg += baseDmg * 30 / 100; }
                            else if (comboBonus >= 50) { baseDmg += baseDmg * 10 / 100; }
                            else if (comboBonus >= 20) { baseDmg += baseDmg * 5 / 100; }
                            if (this.activeSkill != -1) {
                                // The active skill's stats at its level: entry 1 is flat damage
                                // and entry 2 a percent applied after it.
                                short[] skillData = this.skills[this.activeSkill].buildStats(this.skills[this.activeSkill].level - 1);
                                baseDmg += skillData[1];
                                baseDmg += baseDmg * skillData[2] / 100;
                            }
                            // Weapon kind 5 heals a tenth of the blow 30 percent of the time.
                            if (MathUtil.chance(30) && this.stats[56] == 5) {
                                this.addHealth(baseDmg / 10);
                            }
                            if (GameScreen.hasBuff(1)) {
                                baseDmg += baseDmg * 10 / 100;
                            }
                            // The transformed actor deals double.
                            if (transformed) {
                                target.takeHit(this, baseDmg * 2);
                            } else {
                                target.takeHit(this, baseDmg);
                            }
                            target.criticalHit = false;
                            if (summonState > 4) {
                                Game.shake(5, 400);
                            }
                            this.hitThisTurn = true;
                            // Each landed blow adds 50, plus 2 or 3 more when a companion with
                            // stats[20] other than 3 is below or at least level 6.
                            this.score += 50;
                            if (this.companion != null && this.companion.stats[20] != 3) {
                                if (this.companion.stats[12] < 6) {
                                    this.score += 2;
                                } else {
                                    this.score += 3;
                                }
                            }
                            this.attackCooldown = 0;
                        }
                    }
                }
            }
            this.attackNearby();
        }
    }

    /**
     * The loop only repeats when a locked skill retries as state 0. Negative states and state 3
     * are refused; transformed refuses 14 to 16; summonPending diverts everything. Otherwise
     * previous states are saved, attrs[3] written, frame flags and direction synced, then case
     * work, cost checks, update() and the move speed stats[13] = animation speed * 2. With buff 2
     * a companion may turn aggressive.
     */
    @Override
    public final void setState(short state) {
        while (true) {
            if (state < 0 || state == 3) {
                return;
            }
            if (state >= 4 && state <= 7) {
                playSfx(state - 4);
            }
            if (state >= 8 && state <= 11) {
                playSfx(state - 8);
            }
            if (transformed && (state == 14 || state == 15 || state == 16)) {
                return;
            }
            if (summonPending) {
                this.tryAttack();
                if (this.isAnimDone()) {
                    summonPending = false;
                    this.attrs[3] = 0;
                    return;
                }
                return;
            }
            this.stateId = state;
            this.prevState = this.attrs[3];
            int skillSlot = 21;
            this.activeSkill = -1;
            resetEffects();
            this.lastState = this.attrs[3];
            this.attrs[3] = state;
            this.stepCount = 0;
            this.syncFrameFlags();
            this.syncDirection();
            // Leaving state 0 starts a chain at its first hit.
            switch (this.lastState) {
                case 0:
                    this.comboStep = 0;
                    break;
                default:
                    break;
            }
            switch (this.attrs[3]) {
                case 1:
                    this.pendingTarget = -1;
                    break;
                case 4:
                    this.skillIndex = 0;
                    this.comboStep = 0;
                    this.pendingTarget = -1;
                    break;
                case 5:
                    this.skillIndex = 0;
                    this.comboStep = 1;
                    this.pendingTarget = -1;
                    break;
                case 6:
                    this.skillIndex = 0;
                    this.comboStep = 2;
                    this.pendingTarget = -1;
                    break;
                case 7:
                    this.skillIndex = 0;
                    this.comboStep = 3;
                    this.pendingTarget = -1;
                    break;
                case 18:
                    this.retreatTimer = 40;
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    // Skill state 21 + n selects skill n, 0 to 11.
                    if (this.attrs[3] == 21) {
                        this.activeSkill = 0;
                        skillSlot = 0;
                    }
                    if (this.attrs[3] == 22) {
                        this.activeSkill = 1;
                        skillSlot = 1;
                    }
                    if (this.attrs[3] == 23) {
                        skillSlot = 2;
                        this.activeSkill = 2;
                    }
                    if (this.attrs[3] == 24) {
                        this.activeSkill = 3;
                        skillSlot = 3;
                    }
                    if (this.attrs[3] == 25) {
                        skillSlot = 4;
                        this.activeSkill = 4;
                    }
                    if (this.attrs[3] == 26) {
                        skillSlot = 5;
                        this.activeSkill = 5;
                    }
                    if (this.attrs[3] == 27) {
                        skillSlot = 6;
                        this.activeSkill = 6;
                    }
                    if (this.attrs[3] == 28) {
                        skillSlot = 7;
                        this.activeSkill = 7;
                    }
                    if (this.attrs[3] == 29) {
                        skillSlot = 8;
                        this.activeSkill = 8;
                    }
                    if (this.attrs[3] == 30) {
                        this.activeSkill = 9;
                        skillSlot = 9;
                    }
                    if (this.attrs[3] == 31) {
                        skillSlot = 10;
                        this.activeSkill = 10;
                    }
                    if (this.attrs[3] == 32) {
                        skillSlot = 11;
                        this.activeSkill = 11;
                    }
                    this.defaultDir = this.isOne(this.attrs[16]);
                    this.syncDirection();
                    short mpCost = this.skills[skillSlot].buildStats(this.skills[skillSlot].getLevel() - 1)[0];
                    // Lock, cooldown and mana checks run after attrs[3] has already been set to
                    // the skill state and before update() picks its animation.
                    if (!this.skills[skillSlot].isUnlocked()) {
                        Game.floatTexts.addElement(new FloatText(13, -1, this.attrs[8], this.attrs[9]));
                        state = 0;
                        continue;
                    }
                    if (this.skills[skillSlot].getReserve() > 0) {
                        Game.notify("\u6280\u80fd\u8fd8\u5728\u51b7\u5374\u4e2d");
                        return;
                    } else if (this.stats[5] - mpCost < 0) {
                        Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    } else {
                        // Starts the cooldown, then falls through to the state 19 case, so every
                        // cast also sets retreatTimer to 40 and the caster ignores blows until it
                        // counts down.
                        this.skills[skillSlot].setReserve(this.skills[skillSlot].getMaxCooldown());
                    }
                case 19:
                    this.retreatTimer = 40;
                    break;
                default:
                    break;
            }
            switch (this.attrs[3]) {
                case 4:
                case 5:
                case 6:
                    this.skillQueued = false;
                    // States 4 to 6 need stats[23] of stats[5] to start; otherwise the actor
                    // returns to state 0 with float 9.
                    if (this.stats[5] < this.stats[23]) {
                        this.setState((short) 0);
                        Game.floatTexts.addElement(new FloatText(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    }
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    if (this.lastState != state) {
                        this.skillQueued = true;
                    }
                    // The skill's entry 0 is the cost paid through addSpeed; chaining from skills
                    // 21 to 26 raises hitFlag.
                    this.addSpeed(-this.skills[skillSlot].buildStats(this.skills[skillSlot].getLevel() - 1)[0]);
                    if (this.lastState >= 21 && this.lastState <= 26) {
                        this.hitFlag = true;
                    }
                    break;
                default:
                    this.skillQueued = false;
                    break;
            }
            this.update();
            this.stats[13] = (short) (this.getAnimSpeed() * 2);
            if (this.companion != null && GameScreen.hasBuff(2)) {
                if (this.isAttackState() && MathUtil.chance(30) && !this.companion.aggressive) {
                    this.companion.aggressive = true;
                }
                if (this.isHitState() && MathUtil.chance(100) && !this.companion.aggressive) {
                    this.companion.aggressive = true;
                }
            }
            return;
        }
    }

    /**
     * State 100 uses frame 1 and state 18 frame 18; every other state reads stateActions, which
     * covers states 0 to 32. Skill states play skillBase + (state - 21), so state 25 plays
     * skillBase + 4, plus the heavy sound for 27, 28 and 30 or the extra sound for 22 and 23.
     */
    @Override
    public final void update() {
        if (this.attrs[3] == 100) {
            super.setFrameIndex((short) 1);
        } else if (this.attrs[3] == 18) {
            super.setFrameIndex((short) 18);
        } else {
            if (this.attrs[3] >= 21 && this.attrs[3] <= 32) {
                if (this.attrs[3] != 27
                        && this.attrs[3] != 28
                        && this.attrs[3] != 30) {
                    if (this.attrs[3] == 22 || this.attrs[3] == 23) {
                        Audio.player.play(SoundIds.skillExtra);
                    }
                } else {
                    Audio.player.play(SoundIds.skillHeavy);
                }
                SoundPlayer soundPlayer = Audio.player;
                int base = SoundIds.skillBase;
                int idx = this.attrs[3] - 21;
                soundPlayer.play(idx + base);
            }
            if (stateActions[this.attrs[3]][0] >= 0) {
                super.setFrameIndex(stateActions[this.attrs[3]][0]);
            }
        }
    }

    /**
     * true sets inMenu, flags 16 and 8, state 0 and a camera centred on an 800 by 480 view (x -
     * 400, y - 240); false clears inMenu, zeroes attrs[4] and takes the spawn point from columns 8
     * and 9 of Game.spawnPoints[0].
     */
    public final void setBattleMode(boolean active) {
        if (active) {
            this.inMenu = true;
            this.setFlags(16);
            this.setFlags(8);
            this.setState((short) 0);
            Game.setCameraTarget(this, 15);
            Game.setCamera(this.attrs[8] - 800 / 2, this.attrs[9] - 480 / 2);
        } else {
            this.inMenu = false;
            this.attrs[4] = 0;
            this.setState((short) 0);
            this.spawnX = Game.spawnPoints[0][8];
            this.spawnY = Game.spawnPoints[0][9];
        }
    }

    /**
     * Unknown serial returns false. Slot type maps to stats[28..33]; the mapped equippedItems
     * entry is emptied and stats[slot + 6] zeroed. A weapon also resets stats[56] and
     * lastWeaponSlot. recalcStats(1) keeps current stats[4] and stats[5]. The class 0 weapon
     * picture reset runs when lastSlotType and lastType differ, which their defaults always do
     * outside equipItem.
     */
    public final boolean unequipSlot(int itemId) {
        Equipment item = (Equipment) this.itemsById.get(String.valueOf(itemId));
        if (item == null) {
            return false;
        }
        int slot = -1;
        switch (item.getSlotType()) {
            case 0: slot = 28; break;
            case 1: slot = 29; break;
            case 2: slot = 30; break;
            case 3: slot = 31; break;
            case 4: slot = 32; break;
            case 5: slot = 33; break;
        }
        int curSlot = this.stats[slot];
        this.equippedItems[curSlot] = -1;
        this.stats[slot + 6] = 0;
        if (item.getSlotType() == 0) {
            this.stats[56] = -1;
        }
        item.attrs[7 + 4] = -1;
        this.recalcStats((byte) 1);
        // attrs[6] = 0 marks the item as not worn, so removeItem accepts it again.
        item.attrs[6] = 0;
        if (item.getSlotType() == 0) {
            lastWeaponSlot = -1;
        }
        if (lastSlotType != lastType) {
            switch (this.stats[26]) {
                case 0:
                    switch (item.getSlotType()) {
                        case 0:
                            this.weaponId = 0;
                            this.stats[60] = this.weaponId;
                            this.setEquipment(this.weaponId);
                            this.setPaletteEntry(1, 0);
                            Battle.equipEffects[item.getSlotType()][0] = 0;
                            Battle.equipEffects[item.getSlotType()][1] = 0;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        return true;
    }

    public final boolean unequipItem(Equipment item) {
        return this.unequipSlot(item.getSerial());
    }

    /**
     * Strikes each overlapping hittable actor except Monster3, without the busy test or defense
     * roll: damage is (frame damage - 1) * 20, so frame damage 3 gives 40 and 1 gives 0.
     */
    public final void attackNearby() {
        for (int i = 0; i < Game.activeCount; i++) {
            Actor target = Game.actors[Game.actorIndex[i]];
            if (target != null && !(target instanceof Monster3) && this.isNear(target) && target.isHittable() && MathUtil.overlaps(this.getHitBoxFront(), target.getHitBox())) {
                target.takeHit(this, (Game.animations[this.attrs[6]].getDamage(this.attrs[7], this.animStep[0]) - 1) * 20);
                int sparkType = MathUtil.randomInt(6) + 31;
                Effect.addFlash(Game.spriteSet, (short) sparkType, target.attrs[8], target.attrs[9]);
                this.hitThisTurn = true;
            }
        }
    }

    /**
     * Keeps fatigue stats[54] within 0 to the cap stats[55].
     */
    public final void changeFatigue(int amount) {
        this.stats[54] += amount;
        if (this.stats[54] < 0) {
            this.stats[54] = 0;
        }
        if (this.stats[54] > this.stats[55]) {
            this.stats[54] = this.stats[55];
        }
    }

    /**
     * slot is a stats index 28 to 33; the result is the worn serial or -1.
     */
    public final int getSlotItem(int slot) {
        int equipSlot = this.stats[slot];
        return this.equippedItems[equipSlot];
    }

    public final boolean isAttackState() {
        return this.attrs[3] == 4 || this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 10 || this.attrs[3] == 11 || this.attrs[3] == 21 || this.attrs[3] == 22 || this.attrs[3] == 23 || this.attrs[3] == 24 || this.attrs[3] == 25 || this.attrs[3] == 26 || this.attrs[3] == 27 || this.attrs[3] == 28 || this.attrs[3] == 29 || this.attrs[3] == 30 || this.attrs[3] == 31 || this.attrs[3] == 32;
    }

    /** A skill is being cast. */
    public final boolean isUsingSkill() {
        return this.activeSkill != -1;
    }

    /**
     * States 14 to 16 are the stagger states that transformed refuses in setState.
     */
    public final boolean isHitState() {
        return this.attrs[3] == 14 || this.attrs[3] == 15 || this.attrs[3] == 16;
    }

    /**
     * Ignored under flag 8192 or while retreatTimer is above 0; buff 2 first cuts 15 percent, so
     * 200 becomes 170. A frame with nonzero delay launches an arc from the current row. Damage is
     * strength minus stats[2], or randomInt(4) + 1 when that is not positive: 170 - 50 = 120. With
     * notifyTrack[44] set, a lethal blow leaves 1. At 0 or below: music stops, state 18 and flag
     * 16384.
     */
    @Override
    public final boolean takeHit(Actor source, int strength) {
        if (this.hasFlag(8192)) {
            return false;
        }
        if (GameScreen.hasBuff(2)) {
            strength -= (strength * 15) / 100;
        }
        if (this.retreatTimer > 0) {
            return false;
        }
        this.moveVelocity = (short) this.getFrameDelay();
        this.moveSpeed = (short) this.getFrameEvents();
        if (!this.jumping && this.moveVelocity != 0) {
            this.jumping = true;
            this.deathTimer = 0;
            this.attrs[4] = 100;
            this.baseY = this.attrs[9];
        }
        int damage = strength - this.stats[2];
        if (damage <= 0) {
            damage = MathUtil.randomInt(4) + 1;
        }
        if (Game.notifyTrack[44] > 0 && this.stats[4] < damage) {
            this.stats[4] = 1;
        } else {
            this.stats[4] -= damage;
        }
        SmsGateway.damaged = true;
        Game.refreshHud();
        this.totalDamage += damage;
        FloatText.show(String.valueOf(damage), 7, this.attrs[8] - Game.cameraX, (this.attrs[9] - 72) - Game.cameraY, this.nextDir, this);
        if (this.stats[4] <= 0) {
            Audio.stopMusic();
            Audio.player.play(SoundIds.death);
            Audio.player.play(SoundIds.deathJingle);
            this.setState((short) 18);
            this.setFlags(16384);
        }
        if (this.pendingTarget != -1) {
            Game.actors[this.pendingTarget].setState((short) 0);
            this.pendingTarget = -1;
        }
        Game.hudDirty = true;
        return true;
    }

    /**
     * Runs every tick of state 18; only once the death animation ends does it leave any transform,
     * count the round in both Battle counters, put Game.hero in state 19 and switch to screen 17.
     */
    @Override
    public final void onDie() {
        alive = false;
        if (this.isAnimDone()) {
            if (transformed) {
                transformed = false;
                this.retreatTimer = 20;
                this.attrs[6] = 0;
                TransformState.set(0);
                this.palette = Game.animations[this.attrs[6]].newPalette();
                GameScreen.refresh();
                Game.notifyTrack[60] = 0;
            }
            Battle.roundsWon++;
            Battle.roundsLost++;
            SmsGateway.refresh();
            Game.hero.setState((short) 19);
            GameScreen.enterState(20);
            Game.enterScreen((byte) 17);
        }
    }

    /**
     * In state 1: when the animation is done and nothing is grabbed, the first near, busy,
     * hittable, overlapping actor is pulled to one pixel beside this actor on the side given by
     * attrs[16], one row higher, facing back, and the tick ends. Otherwise canLink or no input
     * returns to state 0, movement codes walk at stats[13], 18 picks up or attacks, and 19 to 22
     * cast.
     */
    @Override
    public final void onIdle() {
        int flank = 0;
        if (this.attrs[15] != this.defaultDir) {
            this.syncFrameFlags();
            this.syncDirection();
        }
        if (this.isAnimDone() && this.pendingTarget == -1) {
            int check = 0;
            this.pendingTarget = -1;
            while (true) {
                if (check < Game.activeCount) {
                    if (Game.actors[Game.actorIndex[check]] != null && this.isNear(Game.actors[Game.actorIndex[check]]) && Game.actors[Game.actorIndex[check]].isBusy() && Game.actors[Game.actorIndex[check]].isHittable() && MathUtil.overlaps(this.getHitBoxFront(), Game.actors[Game.actorIndex[check]].getHitBox())) {
                        this.pendingTarget = Game.actorIndex[check];
                        flank = 1;
                        break;
                    }
                    check++;
                } else {
                    break;
                }
            }
            if (flank != 0) {
                Game.actors[this.pendingTarget].nextDir = this.attrs[16] == 0 ? (short) 1 : (short) 0;
                if (this.attrs[16] == 0) {
                    Game.actors[this.pendingTarget].attrs[8] = (short) (this.attrs[8] - 1);
                } else {
                    Game.actors[this.pendingTarget].attrs[8] = (short) (this.attrs[8] + 1);
                }
                Game.actors[this.pendingTarget].attrs[9] = (short) (this.attrs[9] - 1);
                return;
            }
        }
        if (this.canLink) {
            this.setState((short) 0);
        } else {
            switch (this.nextAction) {
                case 0:
                    this.setState((short) 0);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.attrs[15] != this.defaultDir) {
                        this.syncFrameFlags();
                        this.syncDirection();
                    }
                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    if (this.attrs[15] != this.defaultDir) {
                        this.syncFrameFlags();
                        this.syncDirection();
                    }
                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                    break;
                case 18:
                    if (inBattle ? false : processQueuedDialog()) {
                        this.setState((short) 12);
                        break;
                    } else {
                        this.setState((short) 4);
                        break;
                    }
                case 19:
                    this.useSkillSlot(0);
                    break;
                case 20:
                    this.useSkillSlot(1);
                    break;
                case 21:
                    this.useSkillSlot(2);
                    break;
                case 22:
                    this.useSkillSlot(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds to Game.gold and mirrors it into stats[17], capped at Short.MAX_VALUE: gold 40000
     * stores 32767 while bestScore takes 40000.
     */
    public final void onTimer(int amount) {
        if (this.bestScore < this.stats[17]) {
            this.bestScore = this.stats[17];
        }
        Game.gold += amount;
        if (Game.gold < Integer.MAX_VALUE) {
            if (Game.gold <= 32767) {
                this.stats[17] = (short) Game.gold;
            } else {
                this.stats[17] = Short.MAX_VALUE;
            }
            this.bestScore = Game.gold;
        } else {
            this.bestScore = Integer.MAX_VALUE;
        }
        SmsGateway.refresh();
    }

    /**
     * One game tick; always returns false. Outside inMenu: timers, revive, fatigue, arc,
     * cooldowns, combo keys, pollInput, direction, frame spawns, combo bookkeeping, the state
     * machine, regeneration. In inMenu only a four-way walk at speed 6.
     */
    @Override
    public final boolean dispatchState() {
        // regenTimer counts down by one per tick and paces the fatigue steps and the regeneration
        // below.
        Game.regenTimer -= 1L;
        Game.battleTimer -= 1L;
        GameScreen.playTime += 1L;
        if (!this.inMenu) {
            if (dead) {
                this.stats[4] = (short) this.stats[14];
                this.stats[5] = (short) this.stats[15];
            }
            // Not under flags 8192 or 16384 and not in state 20: transformed loses 1 fatigue and
            // stats[59] of stats[4] every stats[57] ticks (2 after reset); otherwise it gains 1
            // every stats[58] ticks (15), so 0 to 100 takes 1500 ticks.
            if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
                if (transformed) {
                    int interval = this.stats[57];
                    if (Game.regenTimer % interval == 0L && !this.isRetreating()) {
                        this.changeFatigue(-1);
                        this.addGold(-this.stats[59], false);
                    }
                } else {
                    int interval = this.stats[58];
                    if (Game.regenTimer % interval == 0L && !this.isRetreating()) {
                        this.changeFatigue(1);
                    }
                }
            }
            // Rows grow downward: velocity -6 with step 2 moves -6, -4, -2, 0, +2 and lands once
            // attrs[9] reaches baseY again; a zero step lands at once. Landing in state 15 turns
            // to state 19.
            if (this.jumping) {
                if (this.deathTimer % 2 == 0) {
                    this.attrs[9] += this.moveVelocity;
                    this.moveVelocity += this.moveSpeed;
                }
                if (this.attrs[9] >= this.baseY || this.moveSpeed == 0) {
                    this.attrs[9] = this.baseY;
                    if (this.attrs[3] == 15) {
                        this.setState((short) 19);
                    }
                    this.attrs[4] = 0;
                    this.jumping = false;
                }
                this.deathTimer++;
            } else {
                this.baseY = this.attrs[9];
            }
            this.idleTicks++;
            switch (this.attrs[3]) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 18:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    this.idleTicks = 0;
                    break;
                default:
                    break;
            }
            // Unlocked skills lose one reserve tick each tick; reaching 0 sets pending to 1 once.
            for (int i = 0; i < this.skills.length; i++) {
                if (this.skills[i].isUnlocked()) {
                    this.skills[i].setReserve(this.skills[i].getReserve() - 1);
                    if (this.skills[i].pending == 0 && this.skills[i].getReserve() == 0) {
                        this.skills[i].pending = 1;
                    }
                }
            }
            // Advance key-sequence combos on fresh input
            if (KeyInput.hasNewPress()) {
                // A new press matching the key at the row's step advances it and clears the tick
                // count; reaching the row length marks it complete (-1); any other new press
                // resets the row.
                for (int i = 0; i < this.skillSlots.length; i++) {
                    int step = this.skillSlots[i][SLOT_EMPTY];
                    if (step >= 0) {
                        if (KeyInput.isKeyDown(this.skillTable[i][step])) {
                            this.skillSlots[i][SLOT_EMPTY]++;
                            this.skillSlots[i][SLOT_HITS] = 0;
                            if (this.skillSlots[i][SLOT_EMPTY] >= this.skillTable[i].length) {
                                this.skillSlots[i][SLOT_EMPTY] = -1;
                            }
                        } else {
                            this.resetCombo(i);
                        }
                    }
                }
            }
            this.pollInput();
            // Only states 0 to 3 take a new direction. Codes 9 to 16 mirror 1 to 8: 1 and 9 give
            // direction 2, 2 and 10 give 3, 3 and 11 give 0, 4 and 12 give 1, 5 to 8 give 4 to 7.
            // Odd codes 3 to 15 face 0, even codes 4 to 16 face 1. Reverse pairs for canLink are 2
            // and 3, 0 and 1, 4 and 7, 5 and 6.
            if (this.attrs[3] == 0 || this.attrs[3] == 1 || this.attrs[3] == 2 || this.attrs[3] == 3) {
                this.canLink = false;
                switch (this.nextAction) {
                    case 3:
                    case 5:
                    case 7:
                    case 11:
                    case 13:
                    case 15:
                        this.nextDir = 0;
                        break;
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                    case 14:
                    case 16:
                        this.nextDir = 1;
                        break;
                    default:
                        break;
                }
                switch (this.nextAction) {
                    case 1:
                    case 9:
                        this.defaultDir = 2;
                        break;
                    case 2:
                    case 10:
                        this.defaultDir = 3;
                        break;
                    case 3:
                    case 11:
                        this.defaultDir = 0;
                        break;
                    case 4:
                    case 12:
                        this.defaultDir = 1;
                        break;
                    case 5:
                    case 13:
                        this.defaultDir = 4;
                        break;
                    case 6:
                    case 14:
                        this.defaultDir = 5;
                        break;
                    case 7:
                    case 15:
                        this.defaultDir = 6;
                        break;
                    case 8:
                    case 16:
                        this.defaultDir = 7;
                        break;
                    default:
                        break;
                }
                // Reversing direction breaks the current link
                if (this.defaultDir == 2 && this.attrs[15] == 3) {
                    this.canLink = true;
                } else if (this.defaultDir == 3 && this.attrs[15] == 2) {
                    this.canLink = true;
                } else if (this.defaultDir == 0 && this.attrs[15] == 1) {
                    this.canLink = true;
                } else if (this.defaultDir == 1 && this.attrs[15] == 0) {
                    this.canLink = true;
                } else if (this.defaultDir == 4 && this.attrs[15] == 7) {
                    this.canLink = true;
                } else if (this.defaultDir == 7 && this.attrs[15] == 4) {
                    this.canLink = true;
                } else if (this.defaultDir == 5 && this.attrs[15] == 6) {
                    this.canLink = true;
                } else if (this.defaultDir == 6 && this.attrs[15] == 5) {
                    this.canLink = true;
                }
            }
            // Frame types 6 and 7 spawn a unit group from the frame's event value; class 1 adds 16
            // and type 6 adds another 16, so event 3 in class 1 on a type 6 frame spawns group 35.
            int frameType = this.getFrameFlags();
            if (frameType == 7 || frameType == 6) {
                int spawnId = Game.animations[this.attrs[6]].getEventValue(this.attrs[7], this.animStep[0]);
                if (this.stats[26] == 1) {
                    spawnId += 16;
                }
                if (frameType == 6) {
                    spawnId += 16;
                    SpawnedUnit.spawnGroup((short) spawnId, this);
                } else {
                    SpawnedUnit.spawnGroup((short) spawnId, this);
                }
            }
            if (this.score / 50 > this.maxLevelReached) {
                this.maxLevelReached = this.score / 50;
                GameScreen.bestWave = this.maxLevelReached;
                SmsGateway.refresh();
            }
            if (this.maxLevelReached > bestLevel) {
                bestLevel = this.maxLevelReached;
            }
            if (this.attackCooldown % 50 == 49) {
                this.score = 0;
            }
            if (this.isAnimDone()) {
                int currentType = this.getFrameFlags();
                if (currentType != 2 && currentType != 3 && currentType != 4) {
                    this.applyFramePush();
                }
            }
            // Stops at -1, which isHittable and takeHit treat like 0.
            if (this.retreatTimer >= 0) {
                this.retreatTimer--;
            }
            // break stateSwitch runs the setState(0) after the switch; break stateDone skips it.
            stateDone: {
                stateSwitch: switch (this.attrs[3]) {
                    case 0:
                    case 2:
                        switch (this.nextAction) {
                            case 0:
                                this.stepCount++;
                                if (this.attrs[3] == 2) {
                                    if (this.isAnimDone()) {
                                        this.setState((short) 0);
                                    }
                                    break;
                                }
                                // More than 40 idle ticks in state 0 switch to state 2, which
                                // returns to 0 when its animation ends.
                                if (this.stepCount > 40) {
                                    this.setState((short) 2);
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                if (this.attrs[15] != this.defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                    this.setState((short) 1);
                                    break;
                                }
                                this.setState((short) 1);
                                break;
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                this.setState((short) 3);
                                if (this.attrs[15] != this.defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                    this.setState((short) 1);
                                    break;
                                }
                                this.setState((short) 1);
                                break;
                            case 18:
                                if (inBattle || !processQueuedDialog()) {
                                    this.setState((short) 4);
                                    break;
                                }
                                this.setState((short) 12);
                                break;
                            case 19:
                                this.useSkillSlot(0);
                                break;
                            case 20:
                                this.useSkillSlot(1);
                                break;
                            case 21:
                                this.useSkillSlot(2);
                                break;
                            case 22:
                                this.useSkillSlot(3);
                                break;
                            default:
                                break;
                        }
                        this.nextAction = 0;
                        break stateDone;
                    case 1:
                        this.onIdle();
                        break stateDone;
                    case 3:
                        if (!this.canLink) {
                            switch (this.nextAction) {
                                case 0:
                                    // With no input, state 3 counts down from -1 and returns to
                                    // state 0 at -6, six ticks after the input stopped.
                                    if (this.stepCount > 0) {
                                        this.stepCount = -1;
                                    } else {
                                        this.stepCount--;
                                    }
                                    if (this.stepCount < -5) {
                                        this.setState((short) 0);
                                    }
                                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    if (this.attrs[15] != this.defaultDir) {
                                        this.syncFrameFlags();
                                        this.syncDirection();
                                    }
                                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    if (this.attrs[15] != this.defaultDir) {
                                        this.syncFrameFlags();
                                        this.syncDirection();
                                    }
                                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                                    break;
                                case 18:
                                    this.defaultDir = this.isOne(this.attrs[16]);
                                    this.syncDirection();
                                    this.setState((short) 8);
                                    break;
                                case 19:
                                    this.useSkillSlot(0);
                                    break;
                                case 20:
                                    this.useSkillSlot(1);
                                    break;
                                case 21:
                                    this.useSkillSlot(2);
                                    break;
                                case 22:
                                    this.useSkillSlot(3);
                                    break;
                                default:
                                    break;
                            }
                            break stateDone;
                        }
                        break stateSwitch;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // On each finished hit the actor clamps, strikes and turns to its facing
                        // attrs[16].
                        if (this.isAnimDone()) {
                            this.clampStats();
                            this.tryAttack();
                            this.defaultDir = this.isOne(this.attrs[16]);
                            this.syncDirection();
                            if (this.attrs[15] != this.defaultDir) {
                                this.syncFrameFlags();
                                this.syncDirection();
                            }
                        }
                        if (this.isAnimDone()) {
                            Game.selectedSkillSlot = -1;
                        }
                        switch (this.nextAction) {
                            case 0:
                                if (this.isAnimDone()) {
                                    // No new input: one banked press moves to the next hit, and
                                    // past the fourth the chain ends in state 0. A press
                                    // mid-animation in state 4 banks 1, and the finished frame
                                    // spends it to enter state 5.
                                    if (this.skillIndex > 0) {
                                        this.skillIndex--;
                                        this.comboStep++;
                                        if (this.comboStep > 3) {
                                            this.comboStep = 0;
                                            break stateSwitch;
                                        }
                                        this.setState((short) (this.comboStep + 4));
                                    } else {
                                        this.setState((short) 0);
                                    }
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                if (this.isAnimDone()) {
                                    this.setState((short) 1);
                                }
                                if (this.attrs[15] != this.defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                break;
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                if (this.isAnimDone()) {
                                    this.setState((short) 1);
                                }
                                if (this.attrs[15] != this.defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                break;
                            case 18:
                                // Banks the press; on a finished frame it is spent at once.
                                this.skillIndex++;
                                if (this.isAnimDone()) {
                                    if (this.skillIndex > 0) {
                                        this.skillIndex--;
                                        this.comboStep++;
                                    } else {
                                        this.comboStep = 0;
                                    }
                                    if (this.comboStep > 3) {
                                        this.comboStep = 0;
                                    }
                                    this.setState((short) (this.comboStep + 4));
                                }
                                break;
                            case 19:
                                this.useSkillSlot(0);
                                break;
                            case 20:
                                this.useSkillSlot(1);
                                break;
                            case 21:
                                this.useSkillSlot(2);
                                break;
                            case 22:
                                this.useSkillSlot(3);
                                break;
                            default:
                                break;
                        }
                        break stateDone;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        if (this.isAnimDone()) {
                            this.clampStats();
                            this.tryAttack();
                            this.defaultDir = this.isOne(this.attrs[16]);
                            this.syncDirection();
                            if (this.attrs[15] != this.defaultDir) {
                                this.syncFrameFlags();
                                this.syncDirection();
                            }
                        }
                        switch (this.nextAction) {
                            case 0:
                                if (this.isAnimDone()) {
                                    if (this.skillIndex > 0) {
                                        this.skillIndex--;
                                        this.comboStep++;
                                        if (this.comboStep <= 3) {
                                            this.setState((short) (this.comboStep + 8));
                                        } else {
                                            this.comboStep = 0;
                                            this.setState((short) 0);
                                        }
                                    } else {
                                        this.setState((short) 0);
                                    }
                                }
                                this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                this.setState((short) 0);
                                break;
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                if (this.isAnimDone()) {
                                    this.setState((short) 3);
                                }
                                if (this.attrs[15] != this.defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                                break;
                            // Code 17 ends the chain in state 0 once the animation finishes.
                            case 17:
                                if (this.isAnimDone()) {
                                    break stateSwitch;
                                }
                                break;
                            case 18:
                                this.skillIndex++;
                                if (this.isAnimDone()) {
                                    if (this.skillIndex > 0) {
                                        this.skillIndex--;
                                        this.comboStep++;
                                    } else {
                                        this.comboStep = 0;
                                    }
                                    if (this.comboStep > 3) {
                                        this.comboStep = 0;
                                    }
                                    this.setState((short) (this.comboStep + 8));
                                }
                                break;
                            case 19:
                                this.useSkillSlot(0);
                                break;
                            case 20:
                                this.useSkillSlot(1);
                                break;
                            case 21:
                                this.useSkillSlot(2);
                                break;
                            case 22:
                                this.useSkillSlot(3);
                                break;
                            default:
                                break;
                        }
                        break stateDone;
                    case 12:
                        if (this.isAnimDone()) {
                            this.setState((short) 0);
                        }
                        break stateDone;
                    case 14:
                        if (this.isAnimDone()) {
                            this.setState((short) 19);
                            this.attrs[15] = this.attrs[16];
                            this.defaultDir = this.attrs[15];
                        }
                        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                        break stateDone;
                    case 15:
                    case 16:
                        // Stagger states 15 and 16 wait until the arc has landed before returning
                        // to state 0.
                        if (this.isAnimDone() && !this.jumping) {
                            this.attrs[9] = this.baseY;
                            this.setState((short) 0);
                            this.attrs[15] = this.attrs[16];
                            this.defaultDir = this.attrs[15];
                        }
                        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                        break stateDone;
                    case 17:
                        this.tryAttack();
                        if (this.isAnimDone()) {
                            this.setState((short) 0);
                        }
                        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                        break stateDone;
                    case 18:
                        this.onDie();
                        break stateDone;
                    case 19:
                        if (this.isAnimDone()) {
                            if (this.hasLinked) {
                                this.setState((short) 17);
                                this.hasLinked = false;
                                break stateDone;
                            }
                            this.hasLinked = true;
                        }
                        if (this.isAnimDone()) {
                            this.tryAttack();
                        }
                        break stateDone;
                    case 20:
                        // Held at 5 every tick, so the actor cannot be hit while switching.
                        this.retreatTimer = 5;
                        if (this.isAnimDone()) {
                            boolean nowTransformed;
                            // Entering switches to animation 49 with a fresh palette and counts
                            // the transform; leaving goes back to animation 0 with 20 ticks of
                            // immunity. Both end in state 0.
                            if (transformed) {
                                nowTransformed = false;
                            } else {
                                nowTransformed = true;
                            }
                            transformed = nowTransformed;
                            if (nowTransformed) {
                                com.yc.framework.plugin.feedback.Feedback.trigger();
                                this.attrs[6] = 49;
                                TransformState.set(1);
                                this.palette = Game.animations[this.attrs[6]].newPalette();
                                GameScreen.refresh();
                                Game.notifyTrack[60] = 1;
                                SmsGateway.transformCount++;
                                SmsGateway.refresh();
                                break stateSwitch;
                            }
                            this.retreatTimer = 20;
                            this.attrs[6] = 0;
                            TransformState.set(0);
                            this.palette = Game.animations[this.attrs[6]].newPalette();
                            GameScreen.refresh();
                            Game.notifyTrack[60] = 0;
                            break stateSwitch;
                        }
                        break stateDone;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                        this.stepCount++;
                        switch (this.nextAction) {
                            case 0:
                                // No input during a skill zeroes the move speed, stopping any
                                // drift.
                                this.stats[13] = 0;
                                break;
                            case 19:
                                this.useSkillSlot(0);
                                break;
                            case 20:
                                this.useSkillSlot(1);
                                break;
                            case 21:
                                this.useSkillSlot(2);
                                break;
                            case 22:
                                this.useSkillSlot(3);
                                break;
                            default:
                                break;
                        }
                        this.tryAttack();
                        if (this.isAnimDone()) {
                            this.setState((short) 0);
                        }
                        break stateDone;
                    case 100:
                        this.onMove();
                        break stateDone;
                    default:
                        break stateDone;
                }
                this.setState((short) 0);
            }
            // Every tenth tick of the nonzero regenTimer, unless Actor.frozen, restores 1 to
            // stats[4] and stats[5], or 11 and 10 with buff 5.
            if (Game.regenTimer % 10L == 0L && Game.regenTimer != 0L && !Actor.frozen) {
                if (GameScreen.hasBuff(5)) {
                    this.stats[4] += 11;
                    this.stats[5] += 10;
                } else {
                    this.stats[4]++;
                    this.stats[5]++;
                }
                this.clampStats();
            }
            if (this.hasFlag(8) && this.isAnimDone() && !this.hitThisTurn) {
                this.animStep[1] += this.getFrameLayer();
            }
            return false;
        }
        this.stats[13] = 6;
        this.pollInput();
        switch (this.nextAction) {
            case 0:
                return false;
            case 1:
                this.attrs[7] = 0;
                this.defaultDir = 2;
                break;
            case 2:
                this.attrs[7] = 0;
                this.defaultDir = 3;
                break;
            case 3:
                this.attrs[7] = 0;
                this.defaultDir = 0;
                // Codes 3 and 4 also flip the drawn facing from facingOf of the new direction.
                this.nextDir = (short) ((facingOf(this.defaultDir) + 1) % 2);
                this.syncFrameFlags();
                break;
            case 4:
                this.attrs[7] = 0;
                this.defaultDir = 1;
                this.nextDir = (short) ((facingOf(this.defaultDir) + 1) % 2);
                this.syncFrameFlags();
                break;
            default:
                break;
        }
        if (this.attrs[15] != this.defaultDir) {
            this.syncDirection();
        }
        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
        return false;
    }

    /**
     * Scripted walk to targetX, targetY: horizontal first (1 right, 0 left), then vertical (3 when
     * the target row is greater, 2 when smaller). Overshoot is snapped back using curX and curY.
     * Reaching the target or four failed moves ends in state 0 facing returnDir, clearing flag
     * 2048 and lowering activeCount.
     */
    @Override
    public final void onMove() {
        int targetDir = 1;
        if (this.attrs[8] < this.targetX) {
            targetDir = 1;
        } else if (this.attrs[8] > this.targetX) {
            targetDir = 0;
        } else if (this.attrs[9] < this.targetY) {
            targetDir = 3;
        } else if (this.attrs[9] > this.targetY) {
            targetDir = 2;
        }
        if (targetDir != this.attrs[15]) {
            this.setDirection((short) targetDir);
        }
        this.nextDir = facingOf((short) targetDir);
        this.syncFrameFlags();
        if (!this.moveInDirection(this.attrs[15], 0, 0)) {
            this.stuckCount++;
        }
        switch (this.attrs[15]) {
            case 0:
                if (this.curX < this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            case 1:
                if (this.curX > this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            case 2:
                if (this.curY < this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            case 3:
                if (this.curY > this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
        }
        if (this.stuckCount >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
            this.setState((short) 0);
            this.setDirection(this.returnDir);
            this.nextDir = facingOf(this.returnDir);
            this.syncFrameFlags();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                activeCount--;
            }
        }
    }

    @Override
    public final void onStop() {
        if (this.isAnimDone()) {
            this.setState((short) 0);
        }
        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
    }

    /**
     * Subtracts 50000 from stats[4] unless flag 8192 is set, and dies at 0 or below.
     */
    public final void applyPoison() {
        if (!this.hasFlag(8192)) {
            this.stats[4] -= 50000;
            if (this.stats[4] <= 0) {
                this.setState((short) 18);
                this.setFlags(16384);
            }
        }
    }

    /**
     * Id 0 restores palette entry 1 and defaultEquipImage; any other id loads "equip/" plus the
     * id, so 6 loads "equip/6". equipItem writes stats[60] before calling, so the check for 6 sees
     * the new id.
     */
    private void setEquipment(int id) {
        equipImage = null;
        if (id == 0) {
            this.setPaletteEntry(1, id);
            AnimationPack.parts[1].image = defaultEquipImage;
        } else {
            equipImage = MathUtil.loadImage("equip/" + id);
            AnimationPack.parts[1].image = equipImage;
        }
        if (this.stats[60] == 6) {
            equipImageAlt = equipImage;
        }
    }

    /**
     * Slot types 2 and 3 add one freshly created copy per unit through addToStock. Others merge
     * the amount into the first stocked item of the same kind, or store the item with its own
     * count raised by amount.
     */
    public final boolean stockItem(Equipment item, int amount) {
        if (item.getSlotType() == 3 || item.getSlotType() == 2) {
            for (int k = 0; k < amount; k++) {
                this.addToStock(Equipment.create((short) 0, item.attrs[1]), false, null);
            }
            return true;
        }
        Enumeration stockIds = this.stockById.keys();
        while (stockIds.hasMoreElements()) {
            Equipment stockItem = (Equipment) this.stockById.get((String) stockIds.nextElement());
            if (Equipment.isSameKind(stockItem, item)) {
                stockItem.attrs[2] += amount;
                return true;
            }
        }
        item.attrs[2] += amount;
        this.stockById.put(String.valueOf(item.getSerial()), item);
        return true;
    }

    /**
     * Unknown serial prints its low twelve bits (0x1234 prints 564) and returns false; unlike
     * removeItem a negative amount is not refused.
     */
    public final boolean removeStock(int idx, int amount) {
        Equipment item = (Equipment) this.stockById.get(String.valueOf(idx));
        if (item == null) {
            System.out.println("" + (idx & 0xFFF));
            return false;
        }
        int count = item.attrs[2] - amount;
        if (count > 0) {
            item.attrs[2] = (short) count;
        } else {
            item.attrs[2] = (short) count;
            this.stockById.remove(String.valueOf(idx));
        }
        return true;
    }

    public final boolean removeFromStock(Equipment item, int amount) {
        return this.removeStock(item.getSerial(), amount);
    }

    /**
     * Takes one unit from workById and removes the entry at 0 or below.
     */
    public final boolean removeWorkEntry(Equipment item) {
        int itemID = item.getSerial();
        Equipment workItem = (Equipment) this.workById.get(String.valueOf(itemID));
        if (workItem == null) {
            System.out.println("" + (itemID & 0xFFF));
            return false;
        }
        int count = workItem.attrs[2] - 1;
        if (count > 0) {
            workItem.attrs[2] = (short) count;
        } else {
            workItem.attrs[2] = (short) count;
            this.workById.remove(String.valueOf(itemID));
        }
        return true;
    }

    /**
     * Slot types 2 and 3 put one fresh copy in stock (the loop runs once); others raise the count
     * by one and store the item in workById.
     */
    public final boolean addStockEntry(Equipment item) {
        if (item.getSlotType() == 3 || item.getSlotType() == 2) {
            for (int k = 0; k <= 0; k++) {
                this.addToStock(Equipment.create((short) 0, item.attrs[1]), false, null);
            }
            return true;
        }
        item.attrs[2] += 1;
        this.workById.put(String.valueOf(item.getSerial()), item);
        return true;
    }
    /**
     * Event value of the current frame; tryAttack adds 12 to it to choose the target's hit state.
     */
    @Override
    public final int getFrameLength() {
        return Game.animations[this.attrs[6]].getEventValue(this.attrs[7], this.animStep[0]);
    }

    /**
     * Merges into the first same-kind entry found in Hashtable enumeration order, else stores the
     * item with its count raised by one.
     */
    public final boolean addToStock(Equipment item, boolean showFloat, Creature source) {
        Enumeration stockIds = this.stockById.keys();
        while (stockIds.hasMoreElements()) {
            Equipment stockItem = (Equipment) this.stockById.get((String) stockIds.nextElement());
            if (Equipment.isSameKind(stockItem, item)) {
                stockItem.attrs[2] += 1;
                if (showFloat) {
                    Game.floatTexts.addElement(new FloatText(4, item.getName(), this.attrs[8], this.attrs[9], source));
                }
                return true;
            }
        }
        item.attrs[2] += 1;
        this.stockById.put(String.valueOf(item.getSerial()), item);
        if (showFloat) {
            Game.floatTexts.addElement(new FloatText(4, item.getName(), this.attrs[8], this.attrs[9], source));
        }
        return true;
    }

    /**
     * The sound plays even at the cap. Levels are clipped to 100: level 98 plus 5 grants 2. Stat
     * differences between the curve values before and after are added, calcStat reading stats[12],
     * so the before pass must run first. recalcStats(0) then rebuilds stats 0 to 11, 14 and 15 and
     * refills health and mana. At 100 nothing is granted and finalWork becomes 1000000000, so
     * paint stops calling it.
     */
    public final void levelUp(int levels) {
        Audio.player.play(SoundIds.levelUp);
        if (this.stats[12] + levels > 100) {
            levels = 100 - this.stats[12];
        }
        if (levels != 0) {
            short[] before = new short[12];
            for (int i = 0; i < 12; i++) {
                if (i != 11) {
                    before[i] = (short) calcStat(i);
                }
            }
            this.stats[12] += levels;
            short[] after = new short[12];
            for (int i = 0; i < 12; i++) {
                int value = calcStat(i);
                if (i == 11) {
                    this.finalWork = value;
                } else {
                    after[i] = (short) value;
                }
            }
            this.stats[40] += after[8] - before[8];
            this.stats[14] += after[1] - before[1];
            this.stats[15] += after[3] - before[3];
            this.stats[0] += after[4] - before[4];
            this.stats[2] += after[5] - before[5];
            this.stats[0] += this.stats[0] * (after[9] - before[9]) / 100;
            this.stats[2] += this.stats[2] * (after[10] - before[10]) / 100;
            this.stats[6] += after[6] - before[6];
            this.stats[47] = after[7] - before[7] + this.stats[47];
            this.workCount = 0;
            this.stats[18] += levels;
            Game.levelUpFrame = 0;
            this.rollPending = true;
            xp += levels * 5;
            this.recalcStats((byte) 0);
            if (this.companion != null) {
                this.companion.setLevel((short) this.stats[12]);
            }
            return;
        }
        this.finalWork = 1000000000;
        this.workCount = 0;
        Game.notify("");
    }

    /**
     * Like resetState, but also loads statMultipliers from attrs, clears Battle.equipEffects, sets
     * stats[56] to -1, xp 2 and stats[18] 1, and leaves the item bags and companion alone.
     */
    @Override
    public final void onReset() {
        dead = false;
        alive = false;
        this.stats = new int[63];
        this.stats[21] = this.attrs[23];
        this.stats[22] = this.attrs[24];
        this.stats[19] = this.attrs[25];
        this.stats[23] = this.attrs[26];
        this.stats[24] = this.attrs[27];
        float f = this.attrs[35];
        statMultipliers[0] = this.attrs[29] / f;
        statMultipliers[1] = this.attrs[30] / f;
        statMultipliers[2] = this.attrs[31] / f;
        statMultipliers[3] = this.attrs[32] / f;
        statMultipliers[4] = this.attrs[33] / f;
        statMultipliers[5] = this.attrs[34] / f;
        this.stats[53] = 300;
        this.stats[54] = 0;
        this.stats[55] = 100;
        this.stats[56] = -1;
        this.stats[57] = 2;
        this.stats[58] = 15;
        this.stats[26] = 0;
        this.stats[28] = 0;
        this.stats[29] = 1;
        this.stats[30] = 2;
        this.stats[31] = 3;
        this.stats[32] = 4;
        this.stats[33] = 5;
        Battle.equipEffects = new int[6][2];
        for (int i = 0; i < Battle.equipEffects.length; i++) {
            for (int j = 0; j < 2; j++) {
                Battle.equipEffects[i][j] = 0;
            }
        }
        for (int i = 0; i < 6; i++) {
            this.equippedItems[i] = -1;
        }
        this.bestScore = Game.gold;
        this.loadSkills();
        this.stats[12] = 1;
        this.recalcStats((byte) 0);
        xp = 2;
        this.stats[18] = 1;
        this.attrs[3] = 0;
        this.defaultDir = this.attrs[15];
        this.nextDir = this.attrs[16];
        this.retreatTimer = -1;
        this.stats[5] = this.stats[15];
        this.stats[4] = this.stats[14];
        this.stats[4] = this.stats[14];
        this.stats[5] = this.stats[15];
    }

    /**
     * Refuses null or a pet already marked rollPending; a current companion is detached first,
     * then the new one takes level stats[12] and is spawned.
     */
    public final boolean attachCompanion(Monster3 pet) {
        if (pet == null || pet.rollPending) {
            return false;
        }
        if (this.companion != null) {
            this.detachCompanion();
        }
        this.companion = pet;
        this.companion.setLevel((short) this.stats[12]);
        this.spawnCompanion();
        return true;
    }

    public final boolean removeFromItems(Equipment equip, int amount) {
        return equip == null ? false : this.removeItem(equip.getSerial(), amount);
    }

    /**
     * Always null.
     */
    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    /**
     * Undoes spawnCompanion's flags (clears 16 and 8, sets 8192) and drops the reference; the pet
     * stays in Game.actors.
     */
    public final void detachCompanion() {
        if (this.companion != null) {
            this.companion.rollPending = false;
            this.companion.clearFlags(16);
            this.companion.clearFlags(8);
            this.companion.setFlags(8192);
            this.companion = null;
        }
    }

    /**
     * Places the pet in Game.actors when its attrs[1] index is out of range or holds no Monster3;
     * with no free slot it returns, leaving the pet attached but not spawned. It is then shown,
     * enabled and placed 10 rows above this actor.
     */
    public final void spawnCompanion() {
        if (this.companion != null) {
            if (this.companion.attrs[1] >= Game.actors.length || !(Game.actors[this.companion.attrs[1]] instanceof Monster3)) {
                int newSlot = Game.allocSlot();
                if (newSlot == -1) {
                    return;
                }
                Game.actors[newSlot] = this.companion;
                this.companion.attrs[1] = (short) newSlot;
            }
            this.companion.clearFlags(8192);
            this.companion.rollPending = true;
            if (!this.companion.hasFlag(16)) {
                this.companion.setFlags(16);
            }
            if (!this.companion.hasFlag(8)) {
                this.companion.setFlags(8);
            }
            this.companion.setFlags(8);
            this.companion.setState((short) 0);
            this.companion.setPosition(this.attrs[8], (short) (this.attrs[9] - 10));
        }
    }

    /**
     * stats[61] is set to 1 by addItem for the sub-type 45 item.
     */
    public final boolean isInSummon() {
        return this.stats[61] == 1;
    }

    public final boolean isSummonReady() {
        return this.isInSummon() ? ((Equipment) this.itemsById.get(String.valueOf(this.stats[62]))).hasCharges() : false;
    }

    /**
     * Refills Game.hero, then uses one of the summon item's charges; the fifth call after addItem
     * ends it with a notice, unequips, removes it and clears stats[61] and stats[62]. The current
     * stats[4] and stats[5] then become the caps and are saved to Game.savedHp and Game.savedMp
     * before the hero returns in state 17 on screen 4.
     */
    public final void endSummon() {
        Game.hero.stats[5] = Game.hero.stats[15];
        Game.hero.stats[4] = Game.hero.stats[14];
        Equipment item = (Equipment) this.itemsById.get(String.valueOf(this.stats[62]));
        item.attrs[19] -= 1;
        if (item.attrs[19] == 0) {
            Game.notify("\u590d\u6d3b\u6212\u6307\u7ed3\u675f\u4e86\u81ea\u5df1\u7684\u4f7f\u547d");
            this.unequipItem(item);
            this.removeItem(this.stats[62], 1);
            PurchaseManager.itemPlaced = false;
            this.stats[62] = -1;
            this.stats[61] = 0;
            this.recalcStats((byte) 1);
        }
        this.stats[14] = this.stats[4];
        this.stats[15] = this.stats[5];
        Game.savedHp = this.stats[14];
        Game.savedMp = this.stats[15];
        KeyInput.clearInput();
        Game.hero.clearFlags(16384);
        Game.hero.clearFlags(8192);
        Game.hero.setState((short) 17);
        Game.enterScreen((byte) 4);
        Audio.resumeMusic();
        Game.awaitingRevive = false;
    }

    /**
     * Re-applies the weapon picture from stats[60], used after releaseImages; 0 only resets
     * palette entry 1.
     */
    public final void restoreWeapon() {
        equipImage = null;
        if (this.stats[60] == 0) {
            this.setPaletteEntry(1, 0);
        } else {
            equipImage = MathUtil.loadImage("equip/" + this.stats[60]);
            AnimationPack.parts[1].image = equipImage;
        }
        if (this.stats[60] == 6) {
            equipImageAlt = equipImage;
        }
    }

}
