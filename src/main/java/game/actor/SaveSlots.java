/*
 * Saves and restores game state in MIDP record stores: each kind of data (role, scene, public,
 * battle, purchase, sound and others) has its own named store, and the slot number is the record
 * ID. saveSlot has serializeSlot write the chosen store's fields into a byte array in a fixed
 * order. writeRecord then pads the store with one-byte records up to the slot and overwrites that
 * record. loadSlot fetches the record through readRecord and passes it to restoreSlotData, which
 * reads the same fields in the same order into static game state and into the saves array. A
 * record of one byte or fewer counts as empty, and that is what clearSlot and the padding write.
 */
package game.actor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;
import yc.audio.Audio;
import yc.purchase.PurchaseManager;

/**
 * All members are static. The saves, slotStatus and slotPlayTimes arrays each have one entry, so
 * slot 1 (index 0) is the only slot they can hold.
 */
public final class SaveSlots {
    /**
     * restoreSlotData accepts this name without reading anything from the stream and reports
     * success.
     */
    public static String recordStoreKey = "RMS_YC_ACTIVE_HD2";
    /** Default save slot (1-based) */
    public static byte  defaultSlot = 1;
    /**
     * Role data per slot, indexed by slot - 1. restoreSlotData puts a new Enemy here on each role
     * load, and the scene save stores the live Game.hero here.
     */
    public static Enemy[] saves = new Enemy[1];
    /**
     * Filled from the role record, from the short that serializeSlot writes from
     * Game.hero.stats[5].
     */
    static short deathCounter = 0;
    /**
     * Filled from the role record, from the short that serializeSlot writes from
     * Game.hero.stats[4], which comes just before the deathCounter value.
     */
    static short teleportCounter = 0;
    /** Per-slot status display strings shown in the save/load menu */
    public static String[] slotStatus = null;
    /** Per-slot play time */
    public static int[] slotPlayTimes = new int[1];
    public static boolean pendingSave = false;
    /** When true, loading fills the slot passed by the caller instead of defaultSlot */
    public static boolean useExplicitSlot = false;

    /**
     * Builds human-readable status strings for each save slot by reading
     * the level and play time from persisted records.
     */
    public static final void updateSlotStatus() {
        // Created here with one entry. clearSlot and the scene save write into this array, so this
        // method must have run before they do.
        if (slotStatus == null) slotStatus = new String[1];
        // Runs once. The body works on index 0 and record 1 directly rather than on the loop
        // variable.
        for (int slot = 0; slot <= 0; slot++) {
            // The public record fills slotUsed and slotPlayTimes, which are used below. The role
            // record is then loaded again; the slot counts as used only when that load succeeds
            // and slotUsed is set.
            loadSlot("RMS_YC_ROL_HD2", 1);
            loadSlot("RMS_YC_PUB_HD2", 1);
            if (!loadSlot("RMS_YC_ROL_HD2", 1) || !Game.slotUsed[0]) {
                slotStatus[0] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            } else {
                String status = "";
                // The role load has filled saves[0].
                String level = saves[0].stats[12] + "\u7ea7" + " ";
                // The three parts come from formatTimePart with selectors 2, 1 and 0 on the same
                // total play time, each followed by its unit text.
                String hours = MathUtil.formatTimePart((byte)2, (long)slotPlayTimes[0]) + "\u5c0f\u65f6";
                String minutes = MathUtil.formatTimePart((byte)1, (long)slotPlayTimes[0]) + "\u5206\u949f";
                String seconds = MathUtil.formatTimePart((byte)0, (long)slotPlayTimes[0]) + "\u79d2";
                slotStatus[0] = status + level + hours + minutes + seconds;
            }
        }
    }

    /**
     * Marks the slot unused in slotStatus and saves, then overwrites its record with one zero
     * byte, which loadSlot treats as empty. The stores are opened without creation, so a missing
     * store or a record ID that does not exist throws; the exception is caught and printed after
     * the in-memory status has already changed.
     */
    public static void clearSlot(String recordName, int slot) {
        try {
            slotStatus[slot - 1] = "\u6b64\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            saves[slot - 1] = null;
            // Role and scene records are always cleared together, whichever of the two names is
            // passed, because one saved game spans both stores.
            if (recordName.equals("RMS_YC_ROL_HD2") || recordName.equals("RMS_YC_SEN_HD2")) {
                RecordStore rs = RecordStore.openRecordStore("RMS_YC_ROL_HD2", false);
                if (rs != null) {
                    // One byte, the same size as writeRecord's padding records; loadSlot rejects
                    // any record of length 1 or less.
                    rs.setRecord(slot, new byte[1], 0, 1);
                }
                rs.closeRecordStore();
                RecordStore sceneStore = RecordStore.openRecordStore("RMS_YC_SEN_HD2", false);
                if (sceneStore != null) {
                    sceneStore.setRecord(slot, new byte[1], 0, 1);
                }
                sceneStore.closeRecordStore();
            } else {
                // Any other name clears only its own store's record at that slot.
                RecordStore rs = RecordStore.openRecordStore(recordName, false);
                if (rs != null) {
                    rs.setRecord(slot, new byte[1], 0, 1);
                }
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields of one record, chosen by recordName, in exactly the order serializeSlot
     * writes them. Adding, dropping or reordering a field on one side alone shifts every later
     * read. Many loops take their count from an in-memory array rather than from the stream, so
     * those arrays must have the same length at load as at save. Every branch, and any unknown
     * name, returns true.
     */
    private static boolean restoreSlotData(String recordName, int slot, DataInputStream stream) throws Exception {
        if (recordName.equals("RMS_YC_ROL_HD2")) {
            Game.roleFlag = stream.readBoolean();
            Equipment.idCounter = stream.readInt();
            Game.cameraY = stream.readInt();
            Game.cameraX = stream.readInt();
            int slotIndex;
            // With useExplicitSlot false, role data always lands in defaultSlot whatever slot was
            // read. For example, reading slot 1 with defaultSlot 1 gives index 0.
            if (useExplicitSlot) {
                slotIndex = slot - 1;
            } else {
                slotIndex = defaultSlot - 1;
            }
            // Length-prefixed list. The writer puts 0 when hero.roleList is null, which here
            // yields an empty array rather than null.
            int len = stream.readInt();
            short[] npc_instance = new short[len];
            for (int i = 0; i < len; i++) npc_instance[i] = stream.readShort();
            // Kept in Game, not on the slot's Enemy.
            Game.loadedRoleList = npc_instance;
            Enemy.roleActive = stream.readBoolean();
            // Each of the three stat arrays is read as exactly four shorts, with no length prefix,
            // so the hero's arrays must have four entries when saved.
            short[] statsBase = new short[4];
            for (int i = 0; i < statsBase.length; i++) statsBase[i] = stream.readShort();
            short[] statsBonus = new short[4];
            for (int i = 0; i < statsBonus.length; i++) statsBonus[i] = stream.readShort();
            short[] statsExtra = new short[4];
            for (int j = 0; j < 4; j++) statsExtra[j] = stream.readShort();
            // Six entries, each preceded by the array length that the writer repeats per element;
            // that int is read and dropped, so equippedItems must have six entries at save time.
            int[] attributes = new int[6];
            for (int k = 0; k < attributes.length; k++) {
                stream.readInt();
                attributes[k] = stream.readInt();
            }
            Enemy.coins = stream.readInt();
            Enemy.gems = stream.readInt();
            Game.roleStage = stream.readShort();
            // The slot gets a fresh Enemy; Game.hero itself is not changed by this load.
            saves[slotIndex] = null;
            saves[slotIndex] = new Enemy();
            saves[slotIndex].equippedItems = attributes;
            saves[slotIndex].statsBase = statsBase;
            saves[slotIndex].statsBonus = statsBonus;
            saves[slotIndex].statsExtra = statsExtra;
            saves[slotIndex].workCount = stream.readInt();
            Game.gold = stream.readInt();
            Game.bonusPoints = stream.readInt();
            len = stream.readInt();
            // Allocated only if the new Enemy has no stats array. An existing array shorter than
            // len makes the read throw, and loadSlot catches that as a failed load.
            if (saves[slotIndex].stats == null) {
                saves[slotIndex].stats = new int[len];
            }
            for (int m = 0; m < len; m++) {
                saves[slotIndex].stats[m] = stream.readInt();
            }
            // Equipped items: six short arrays in the order attrs, base, bonus, raw, extra,
            // resist, then subId and serial. Each item is stored under its serial as a string key.
            len = stream.readInt();
            for (int n = 0; n < len; n++) {
                Equipment item = new Equipment();
                item.attrs = MathUtil.readShorts(stream);
                item.baseStats = MathUtil.readShorts(stream);
                item.bonusStats = MathUtil.readShorts(stream);
                item.rawStats = MathUtil.readShorts(stream);
                item.extraAttrs = MathUtil.readShorts(stream);
                item.resistAttrs = MathUtil.readShorts(stream);
                item.subId = stream.readInt();
                item.serial = stream.readInt();
                saves[slotIndex].itemsById.put(String.valueOf(item.getSerial()), item);
            }
            // Stock and work items carry only attrs and base stats plus the two ids, matching the
            // shorter form the writer uses for them.
            int stockCount = stream.readInt();
            for (int i = 0; i < stockCount; i++) {
                Equipment stockItem = new Equipment();
                stockItem.attrs = MathUtil.readShorts(stream);
                stockItem.baseStats = MathUtil.readShorts(stream);
                stockItem.subId = stream.readInt();
                stockItem.serial = stream.readInt();
                saves[slotIndex].stockById.put(String.valueOf(stockItem.getSerial()), stockItem);
            }
            int workItemCount = stream.readInt();
            for (int j = 0; j < workItemCount; j++) {
                Equipment workItem = new Equipment();
                workItem.attrs = MathUtil.readShorts(stream);
                workItem.baseStats = MathUtil.readShorts(stream);
                workItem.subId = stream.readInt();
                workItem.serial = stream.readInt();
                saves[slotIndex].workById.put(String.valueOf(workItem.getSerial()), workItem);
            }
            // Each skill entry starts with its value from skillIds (the writer puts -1 past the
            // end of that array), then the SkillNode fields and a length-prefixed requiredLevels
            // list.
            int skillCount = stream.readInt();
            short[] skillNodes = new short[skillCount];
            SkillNode[] skills = new SkillNode[skillCount];
            for (int i = 0; i < skillCount; i++) {
                skillNodes[i] = stream.readShort();
                SkillNode sk = new SkillNode(i);
                sk.setSkillId(stream.readShort());
                sk.setLevel(stream.readShort());
                sk.setUnlocked(stream.readBoolean());
                sk.setBonus(stream.readShort());
                sk.setMaxLevel(stream.readShort());
                sk.setValue(stream.readShort());
                sk.requiredLevels = new short[stream.readInt()];
                for (int j = 0; j < sk.requiredLevels.length; j++) sk.requiredLevels[j] = stream.readShort();
                skills[i] = sk;
            }
            saves[slotIndex].skills = skills;
            saves[slotIndex].skillIds = skillNodes;
            int flagsLen = stream.readInt();
            saves[slotIndex].statBonuses = new short[flagsLen];
            for (int i = 0; i < flagsLen; i++) saves[slotIndex].statBonuses[i] = stream.readShort();
            int tlen = stream.readInt();
            saves[slotIndex].damageLog = new int[tlen];
            for (int i = 0; i < tlen; i++) saves[slotIndex].damageLog[i] = stream.readInt();
            int vlen = stream.readInt();
            Enemy.unlockedList = new short[vlen];
            for (int i = 0; i < vlen; i++) Enemy.unlockedList[i] = stream.readShort();
            // No count comes from the stream: EffectTable.activated sets the number of pairs, so
            // effectLevels must be at least as long and both must match their lengths at save
            // time.
            for (int i = 0; i < EffectTable.activated.length; i++) {
                EffectTable.activated[i] = stream.readBoolean();
                EffectTable.effectLevels[i] = stream.readInt();
            }
            saves[slotIndex].monsterCapacity = stream.readInt();
            // Pending monsters: an int key, a block, shorts, then a length-prefixed flag list read
            // into the new Monster3's existing enabled array, which must hold at least mlen
            // entries.
            len = stream.readInt();
            for (int i = 0; i < len; i++) {
                int key = stream.readInt();
                Monster3 m = new Monster3();
                m.counter = key;
                m.stats = MathUtil.readBlock(stream);
                m.attrs = MathUtil.readShorts(stream);
                int mlen = stream.readInt();
                for (int j = 0; j < mlen; j++) m.enabled[j] = stream.readBoolean();
                saves[slotIndex].pendingById.put(String.valueOf(key), m);
            }
            // The companion is looked up by the counter written for it, or by key 0 when the hero
            // had none. It resolves to whatever pending entry sits under that key, if any.
            int nk = stream.readInt();
            saves[slotIndex].companion = (Monster3) saves[slotIndex].pendingById.get(String.valueOf(nk));
            // The new Enemy sets skillSlots' length, while the writer loops over hero.skillSlots,
            // so the two lengths must agree.
            for (int i = 0; i < saves[slotIndex].skillSlots.length; i++) {
                saves[slotIndex].skillSlots[i] = MathUtil.readBlock(stream);
            }
            Game.progressFlag = stream.readBoolean();
            Game.smsPoints = stream.readInt();
            Game.smsTotal = stream.readInt();
            // The loaded SMS points are also kept on the slot's Enemy.
            saves[slotIndex].savedSmsPoints = Game.smsPoints;
            // These statics and the LevelConfig arrays below are sized in memory, not by the
            // stream.
            for (int i = 0; i < Enemy.counters.length; i++) Enemy.counters[i] = stream.readInt();
            for (int i = 0; i < Enemy.statMultipliers.length; i++) Enemy.statMultipliers[i] = stream.readFloat();
            Enemy.counterTotal = stream.readInt();
            for (int i = 0; i < LevelConfig.unlocked.length; i++) LevelConfig.unlocked[i] = stream.readBoolean();
            LevelConfig.currentLevel = stream.readInt();

            // Same order as the writer: the short from stats[4] comes first, then the one from
            // stats[5].
            teleportCounter = stream.readShort();
            deathCounter = stream.readShort();

            // Elapsed time is a long; each levelTimes row is read as exactly two ints.
            Clock.elapsed = stream.readLong();
            for (int i = 0; i < LevelConfig.levelTimes.length; i++) {
                for (int j = 0; j < 2; j++) {
                    LevelConfig.levelTimes[i][j] = stream.readInt();
                }
            }
            GameScreen.questStage = stream.readInt();
            GameScreen.questStep = stream.readInt();
            GameScreen.questTarget = stream.readInt();
            Enemy.rankValue = stream.readInt();
            Enemy.rankScore = stream.readInt();
            for (int i = 0; i < GameScreen.tutorialShown.length; i++) GameScreen.tutorialShown[i] = stream.readBoolean();
            for (int i = 0; i < GameScreen.rewardsClaimed.length; i++) GameScreen.rewardsClaimed[i] = stream.readBoolean();
            GameScreen.dailyCount = stream.readInt();
            GameScreen.dailyDay = stream.readInt();
            return true;
        }
        // Scene record. A positive scene id is copied to Inventory.currentScene and sets sceneMode
        // 2 and sceneParam 194; an id of zero or less leaves those as they were.
        if (recordName.equals("RMS_YC_SEN_HD2")) {
            Game.sceneType = stream.readByte();
            Game.sceneId = stream.readInt();
            if (Game.sceneId > 0) {
                Inventory.currentScene = Game.sceneId;
                Game.sceneMode = 2;
                Game.sceneParam = 194;
            }
            // The writer always puts 200 here, so sceneFlags must hold at least 200 entries.
            int len = stream.readInt();
            for (int k = 0; k < len; k++) Game.sceneFlags[k] = stream.readShort();
            // A count is read only for a non-null inventory slot, as the writer skips null slots.
            // The same slots must therefore be non-null at load as at save for the bytes to line
            // up.
            len = stream.readInt();
            for (int m = 0; m < len; m++) {
                if (Inventory.slots[m] != null) Inventory.slots[m].count = stream.readShort();
            }
            return true;
        }
        // Public record, shared by all slots. The slotUsed flags and play times read here are what
        // updateSlotStatus relies on.
        if (recordName.equals("RMS_YC_PUB_HD2")) {
            Game.publicCounter = stream.readInt();
            // Flag 52 is also among the 200 flags the scene record writes, so whichever record
            // loads last sets it.
            Game.sceneFlags[52] = stream.readShort();
            for (int i = 0; i < Game.slotUsed.length; i++) Game.slotUsed[i] = stream.readBoolean();
            for (int j = 0; j < slotPlayTimes.length; j++) slotPlayTimes[j] = stream.readInt();
            // Cache entries are added by serial. The caches are not emptied here, so an entry with
            // a matching serial is replaced and the others stay.
            int len = stream.readInt();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    Equipment e = new Equipment();
                    e.attrs = MathUtil.readShorts(stream);
                    e.subId = stream.readInt();
                    e.serial = stream.readInt();
                    MainMenu.textCache.put(String.valueOf(e.getSerial()), e);
                }
            }
            len = stream.readInt();
            if (len > 0) {
                for (int j = 0; j < len; j++) {
                    Equipment img = new Equipment();
                    img.attrs = MathUtil.readShorts(stream);
                    img.baseStats = MathUtil.readShorts(stream);
                    img.bonusStats = MathUtil.readShorts(stream);
                    img.rawStats = MathUtil.readShorts(stream);
                    img.extraAttrs = MathUtil.readShorts(stream);
                    img.resistAttrs = MathUtil.readShorts(stream);
                    img.subId = stream.readInt();
                    img.serial = stream.readInt();
                    MainMenu.imageCache.put(String.valueOf(img.getSerial()), img);
                }
            }
            return true;
        } else if (recordName.equals(recordStoreKey)) {
            return true;
        } else if (recordName.equals("RMS_YC_BATTLE")) {
            // cleared and perfect are read in pairs using cleared's dimensions, so perfect must be
            // at least as large in each row.
            for (int i = 0; i < LevelConfig.cleared.length; i++) {
                for (int j = 0; j < LevelConfig.cleared[i].length; j++) {
                    LevelConfig.cleared[i][j] = stream.readBoolean();
                    LevelConfig.perfect[i][j] = stream.readBoolean();
                }
            }
            for (int i = 0; i < LevelConfig.scores.length; i++) {
                for (int j = 0; j < LevelConfig.scores[i].length; j++) {
                    LevelConfig.scores[i][j] = stream.readInt();
                }
            }
            for (int i = 0; i < LevelConfig.rewards.length; i++) LevelConfig.rewards[i] = stream.readBoolean();
            return true;
        } else if (recordName.equals("RMS_YC_SMS")) {
            // Purchase record. The field order mirrors the SMS branch of serializeSlot; smsPoints
            // and smsTotal are also stored in the role record, and whichever loads last sets them.
            Game.smsUnlocked = stream.readBoolean();
            Enemy.smsEnabled = stream.readBoolean();
            PurchaseManager.rewardPoints = stream.readInt();
            Game.smsPoints = stream.readInt();
            Game.smsTotal = stream.readInt();
            for (int i = 0; i < PurchaseManager.purchasedFlags.length; i++) {
                for (int j = 0; j < PurchaseManager.purchasedFlags[i].length; j++) PurchaseManager.purchasedFlags[i][j] = stream.readBoolean();
            }
            for (int i = 0; i < LevelConfig.smsLevels.length; i++) LevelConfig.smsLevels[i] = stream.readBoolean();
            for (int i = 0; i < LevelConfig.smsStages.length; i++) {
                for (int j = 0; j < LevelConfig.smsStages[i].length; j++) LevelConfig.smsStages[i][j] = stream.readBoolean();
            }
            for (int i = 0; i < LevelConfig.smsCounts.length; i++) {
                for (int j = 0; j < LevelConfig.smsCounts[i].length; j++) LevelConfig.smsCounts[i][j] = stream.readShort();
            }
            return true;
        } else if (recordName.equals("RMS_YC_SOUND")) {
            // Three booleans are stored, each written from the same field; each is read into
            // Audio.soundOn, so the last one read decides the setting.
            Audio.soundOn = stream.readBoolean();
            Audio.soundOn = stream.readBoolean();
            Audio.soundOn = stream.readBoolean();
            return true;
        }
        if (recordName.equals("RMS_YC_HEROSMS")) {
            // Only entries 8 and 9 of the static Enemy.statBonuses are restored; the writer takes
            // them from Game.hero.statBonuses.
            Enemy.statBonuses[8] = stream.readShort();
            Enemy.statBonuses[9] = stream.readShort();
            return true;
        }
        if (recordName.equals("RMS_YC_QIFUSMS")) {
            // The record stores no dimensions; all three levels of blessingRecords are walked by
            // their in-memory lengths.
            for (int i = 0; i < GameScreen.blessingRecords.length; i++) {
                for (int j = 0; j < GameScreen.blessingRecords[i].length; j++) {
                    for (int k = 0; k < GameScreen.blessingRecords[i][j].length; k++) {
                        GameScreen.blessingRecords[i][j][k] = stream.readInt();
                    }
                }
            }
            GameScreen.blessingActive = stream.readBoolean();
            GameScreen.blessingCount = stream.readInt();
            return true;
        }
        // The config record carries no fields; serializeSlot writes it as zero bytes, so loadSlot
        // reports it as not loaded.
        if (recordName.equals("RMS_YC_CFG_HD2")) {
            return true;
        }
        return true;
    }

    /**
     * Stores data as record number slot of recordName, creating the store if needed. Record IDs
     * start at 1 and rise by one per add, so one-byte records are appended until the store has
     * slot records. For example, saving slot 3 into an empty store adds three one-byte records,
     * then overwrites record 3. Returns true only once the record is set and the store closed; any
     * exception is printed and gives false.
     */
    private static boolean writeRecord(String recordName, int slot, byte[] data) {
        boolean success;
        success = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs != null) {
                while (rs.getNumRecords() < slot) {
                    rs.addRecord(new byte[1], 0, 1);
                }
                rs.setRecord(slot, data, 0, data.length);
                rs.closeRecordStore();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Writes the fields for recordName to stream and returns what baos has gathered, so stream
     * must write into baos. The write order here is the format restoreSlotData reads. The role,
     * scene and hero-SMS branches read Game.hero, so it must be set before saving them. A name
     * with no branch returns null.
     */
    private static byte[] serializeSlot(String recordName, int slot, ByteArrayOutputStream baos, DataOutputStream stream) throws Exception {
        int k;
        byte[] data = null;
        if (recordName.equals("RMS_YC_ROL_HD2")) {
            stream.writeBoolean(Game.roleFlag);
            stream.writeInt(Equipment.idCounter);
            stream.writeInt(Game.cameraY);
            stream.writeInt(Game.cameraX);
            // A null roleList is stored as count 0, which loads back as an empty array.
            if (Game.hero.roleList == null) {
                stream.writeInt(0);
            } else {
                stream.writeInt(Game.hero.roleList.length);
                for (int i = 0; i < Game.hero.roleList.length; i++)  stream.writeShort(Game.hero.roleList[i]);
            }
            stream.writeBoolean(Enemy.roleActive);
            for (int i = 0; i < Game.hero.statsBase.length; i++) {
                stream.writeShort(Game.hero.statsBase[i]);
            }
            for (k = 0; k < Game.hero.statsBonus.length; k++) stream.writeShort(Game.hero.statsBonus[k]);
            for (k = 0; k < Game.hero.statsExtra.length; k++) stream.writeShort(Game.hero.statsExtra[k]);
            // The array length is written before every element; the loader drops it each time and
            // reads six entries.
            for (k = 0; k < Game.hero.equippedItems.length; k++) {
                stream.writeInt(Game.hero.equippedItems.length);
                stream.writeInt(Game.hero.equippedItems[k]);
            }
            stream.writeInt(Enemy.coins);
            stream.writeInt(Enemy.gems);
            stream.writeShort(Game.roleStage);
            stream.writeInt(Game.hero.workCount);
            stream.writeInt(Game.gold);
            stream.writeInt(Game.bonusPoints);
            stream.writeInt(Game.hero.stats.length);
            for (k = 0; k < Game.hero.stats.length; k++) stream.writeInt(Game.hero.stats[k]);
            // The enumeration order sets the order inside the record. The loader keys each item by
            // its serial, so that order does not change the result.
            Enumeration itemKeys = Game.hero.itemsById.keys();
            stream.writeInt(Game.hero.itemsById.size());
            while (itemKeys.hasMoreElements()) {
                Object key = itemKeys.nextElement();
                Equipment eq = (Equipment) Game.hero.itemsById.get(key);
                MathUtil.writeShorts(eq.attrs, stream);
                MathUtil.writeShorts(eq.baseStats, stream);
                // A null optional array is written as a single short 0 so the field keeps its
                // place in the stream.
                if (eq.bonusStats == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(eq.bonusStats, stream);
                }
                if (eq.rawStats == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(eq.rawStats, stream);
                }
                if (eq.extraAttrs == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(eq.extraAttrs, stream);
                }
                if (eq.resistAttrs == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(eq.resistAttrs, stream);
                }
                stream.writeInt(eq.subId);
                stream.writeInt(eq.serial);
            }
            Enumeration stockKeys = Game.hero.stockById.keys();
            stream.writeInt(Game.hero.stockById.size());
            while (stockKeys.hasMoreElements()) {
                Object key = stockKeys.nextElement();
                Equipment eq = (Equipment) Game.hero.stockById.get(key);
                MathUtil.writeShorts(eq.attrs, stream);
                MathUtil.writeShorts(eq.baseStats, stream);
                stream.writeInt(eq.subId);
                stream.writeInt(eq.serial);
            }
            Enumeration workKeys = Game.hero.workById.keys();
            stream.writeInt(Game.hero.workById.size());
            while (workKeys.hasMoreElements()) {
                Object key = workKeys.nextElement();
                Equipment eq = (Equipment) Game.hero.workById.get(key);
                MathUtil.writeShorts(eq.attrs, stream);
                MathUtil.writeShorts(eq.baseStats, stream);
                stream.writeInt(eq.subId);
                stream.writeInt(eq.serial);
            }
            // skills.length sets the count; where skillIds is shorter, -1 is written for the
            // missing ids.
            stream.writeInt(Game.hero.skills.length);
            for (k = 0; k < Game.hero.skills.length; k++) {
                stream.writeShort(k < Game.hero.skillIds.length ? Game.hero.skillIds[k] : -1);
                SkillNode sk = Game.hero.skills[k];
                stream.writeShort(sk.getSkillId());
                stream.writeShort(sk.getLevel());
                stream.writeBoolean(sk.isUnlocked());
                stream.writeShort(sk.getBonus());
                stream.writeShort(sk.getMaxLevel());
                stream.writeShort(sk.getValue());
                stream.writeInt(sk.requiredLevels.length);
                for (int j = 0; j < sk.requiredLevels.length; j++) stream.writeShort(sk.requiredLevels[j]);
            }
            stream.writeInt(Game.hero.statBonuses.length);
            for (k = 0; k < Game.hero.statBonuses.length; k++) {
                stream.writeShort(Game.hero.statBonuses[k]);
            }
            stream.writeInt(Game.hero.damageLog.length);
            for (k = 0; k < Game.hero.damageLog.length; k++) {
                stream.writeInt(Game.hero.damageLog[k]);
            }
            stream.writeInt(Enemy.unlockedList.length);
            for (k = 0; k < Enemy.unlockedList.length; k++) stream.writeShort(Enemy.unlockedList[k]);
            for (k = 0; k < EffectTable.activated.length; k++) {
                stream.writeBoolean(EffectTable.activated[k]);
                stream.writeInt(EffectTable.effectLevels[k]);
            }
            // Monster keys must parse as integers, since each is written as an int and turned back
            // into a string key on load.
            Enumeration pendingKeys = Game.hero.pendingById.keys();
            stream.writeInt(Game.hero.monsterCapacity);
            stream.writeInt(Game.hero.pendingById.size());
            while (pendingKeys.hasMoreElements()) {
                String key = (String) pendingKeys.nextElement();
                Monster3 m = (Monster3) Game.hero.pendingById.get(key);
                stream.writeInt(Integer.parseInt(key));
                MathUtil.writeBlock(m.stats, stream);
                MathUtil.writeShorts(m.attrs, stream);
                stream.writeInt(m.enabled.length);
                for (int j = 0; j < m.enabled.length; j++) stream.writeBoolean(m.enabled[j]);
            }
            // 0 marks no companion; the loader looks up key 0 in that case.
            if (Game.hero.companion != null) {
                stream.writeInt(Game.hero.companion.counter);
            } else {
                stream.writeInt(0);
            }
            for (k = 0; k < Game.hero.skillSlots.length; k++) MathUtil.writeBlock(Game.hero.skillSlots[k], stream);
            stream.writeBoolean(Game.progressFlag);
            stream.writeInt(Game.smsPoints);
            stream.writeInt(Game.smsTotal);
            for (k = 0; k < Enemy.counters.length; k++) stream.writeInt(Enemy.counters[k]);
            for (k = 0; k < Enemy.statMultipliers.length; k++) stream.writeFloat(Enemy.statMultipliers[k]);
            stream.writeInt(Enemy.counterTotal);
            for (k = 0; k < LevelConfig.unlocked.length; k++) stream.writeBoolean(LevelConfig.unlocked[k]);
            stream.writeInt(LevelConfig.currentLevel);
            // Written as shorts, so only the low 16 bits of these two stats are kept; they are
            // read into teleportCounter and deathCounter.
            stream.writeShort(Game.hero.stats[4]);
            stream.writeShort(Game.hero.stats[5]);
            stream.writeLong(Clock.elapsed);
            for (k = 0; k < LevelConfig.levelTimes.length; k++) {
                for (int j = 0; j < 2; j++)  stream.writeInt(LevelConfig.levelTimes[k][j]);
            }
            stream.writeInt(GameScreen.questStage);
            stream.writeInt(GameScreen.questStep);
            stream.writeInt(GameScreen.questTarget);
            stream.writeInt(Enemy.rankValue);
            stream.writeInt(Enemy.rankScore);
            for (k = 0; k < GameScreen.tutorialShown.length; k++) stream.writeBoolean(GameScreen.tutorialShown[k]);
            for (k = 0; k < GameScreen.rewardsClaimed.length; k++) stream.writeBoolean(GameScreen.rewardsClaimed[k]);
            stream.writeInt(GameScreen.dailyCount);
            stream.writeInt(GameScreen.dailyDay);
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_SEN_HD2")) {
            stream.writeByte(Game.sceneType);
            stream.writeInt(Game.sceneId);
            // The flag count is fixed at 200 rather than taken from sceneFlags.length.
            stream.writeInt(200);
            for (k = 0; k < 200; k++) stream.writeShort(Game.sceneFlags[k]);
            stream.writeInt(Inventory.slots.length);
            // Null inventory slots write nothing, so the count above can exceed the number of
            // shorts that follow.
            for (k = 0; k < Inventory.slots.length; k++) {
                if (Inventory.slots[k] != null) stream.writeShort(Inventory.slots[k].count);
            }
            // The slot's entry becomes a reference to the live Game.hero object.
            saves[slot - 1] = Game.hero;
            // The cast applies to slot alone: slot 1 gives (byte) 1 - 1 = 0.
            int slotIdx = (byte) slot - 1;
            // Only true when Game.hero is null, since the slot was just assigned from it.
            if (saves[slotIdx] == null) slotStatus[slotIdx] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_PUB_HD2")) {
            // Public record; the slotUsed and play-time arrays are written at their in-memory
            // lengths, with no count prefix.
            stream.writeInt(Game.publicCounter);
            stream.writeShort(Game.sceneFlags[52]);
            for (k = 0; k < Game.slotUsed.length; k++) stream.writeBoolean(Game.slotUsed[k]);
            for (k = 0; k < slotPlayTimes.length; k++) stream.writeInt(slotPlayTimes[k]);
            Enumeration textKeys = MainMenu.textCache.keys();
            stream.writeInt(MainMenu.textCache.size());
            while (textKeys.hasMoreElements()) {
                Equipment e = (Equipment) MainMenu.textCache.get(textKeys.nextElement());
                MathUtil.writeShorts(e.attrs, stream);
                stream.writeInt(e.subId);
                stream.writeInt(e.serial);
            }
            Enumeration imageKeys = MainMenu.imageCache.keys();
            stream.writeInt(MainMenu.imageCache.size());
            while (imageKeys.hasMoreElements()) {
                Equipment e = (Equipment) MainMenu.imageCache.get(imageKeys.nextElement());
                MathUtil.writeShorts(e.attrs, stream);
                MathUtil.writeShorts(e.baseStats, stream);
                if (e.bonusStats == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(e.bonusStats, stream);
                }
                if (e.rawStats == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(e.rawStats, stream);
                }
                if (e.extraAttrs == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(e.extraAttrs, stream);
                }
                if (e.resistAttrs == null) {
                    stream.writeShort(0);
                } else {
                    MathUtil.writeShorts(e.resistAttrs, stream);
                }
                stream.writeInt(e.subId);
                stream.writeInt(e.serial);
            }
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_CFG_HD2")) {
            // No fields: the record is zero bytes long, which loadSlot treats as empty.
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_BATTLE")) {
            // Pairs from cleared and perfect, walked by cleared's dimensions, as the loader
            // expects.
            for (k = 0; k < LevelConfig.cleared.length; k++) {
                for (int j = 0; j < LevelConfig.cleared[k].length; j++) {
                    stream.writeBoolean(LevelConfig.cleared[k][j]);
                    stream.writeBoolean(LevelConfig.perfect[k][j]);
                }
            }
            for (k = 0; k < LevelConfig.scores.length; k++) {
                for (int j = 0; j < LevelConfig.scores[k].length; j++) {
                    stream.writeInt(LevelConfig.scores[k][j]);
                }
            }
            for (k = 0; k < LevelConfig.rewards.length; k++) {
                stream.writeBoolean(LevelConfig.rewards[k]);
            }
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_SMS")) {
            stream.writeBoolean(Game.smsUnlocked);
            stream.writeBoolean(Enemy.smsEnabled);
            stream.writeInt(PurchaseManager.rewardPoints);
            stream.writeInt(Game.smsPoints);
            stream.writeInt(Game.smsTotal);
            for (k = 0; k < PurchaseManager.purchasedFlags.length; k++) {
                for (int j = 0; j < PurchaseManager.purchasedFlags[k].length; j++) {
                    stream.writeBoolean(PurchaseManager.purchasedFlags[k][j]);
                }
            }
            for (k = 0; k < LevelConfig.smsLevels.length; k++)  stream.writeBoolean(LevelConfig.smsLevels[k]);
            for (k = 0; k < LevelConfig.smsStages.length; k++) {
                for (int j = 0; j < LevelConfig.smsStages[k].length; j++) {
                    stream.writeBoolean(LevelConfig.smsStages[k][j]);
                }
            }
            for (k = 0; k < LevelConfig.smsCounts.length; k++) {
                for (int j = 0; j < LevelConfig.smsCounts[k].length; j++) {
                    stream.writeShort(LevelConfig.smsCounts[k][j]);
                }
            }
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_SOUND")) {
            // The same flag is written three times, keeping the three-boolean layout the loader
            // reads.
            stream.writeBoolean(Audio.soundOn);
            stream.writeBoolean(Audio.soundOn);
            stream.writeBoolean(Audio.soundOn);
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_HEROSMS")) {
            // Only entries 8 and 9 are saved, taken from the hero rather than from
            // Enemy.statBonuses.
            stream.writeShort(Game.hero.statBonuses[8]);
            stream.writeShort(Game.hero.statBonuses[9]);
            data = baos.toByteArray();
        } else if (recordName.equals("RMS_YC_QIFUSMS")) {
            for (k = 0; k < GameScreen.blessingRecords.length; k++) {
                for (int j = 0; j < GameScreen.blessingRecords[k].length; j++) {
                    for (int l = 0; l < GameScreen.blessingRecords[k][j].length; l++) {
                        stream.writeInt(GameScreen.blessingRecords[k][j][l]);
                    }
                }
            }
            stream.writeBoolean(GameScreen.blessingActive);
            stream.writeInt(GameScreen.blessingCount);
            data = baos.toByteArray();
        }
        // Stays null for a name with no branch; writeRecord then throws on data.length, catches it
        // and returns false.
        return data;
    }

    /**
     * Returns false when serialization throws or writeRecord fails; writeRecord prints its own
     * failures.
     */
    public static boolean saveSlot(String recordName, int slot) {
        boolean flag = true;
        try {
            // A fresh buffer per call, so each save holds only the fields written by this call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] serializedData = serializeSlot(recordName, slot, baos, dos);
            // The result comes from writeRecord; serialization errors skip this and are caught
            // below.
            flag = writeRecord(recordName, slot, serializedData);
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Fetches record number slot of recordName and restores it through restoreSlotData. Returns
     * false when the record is missing, is one byte or shorter, or when reading throws; otherwise
     * true, ignoring restoreSlotData's result. A failure partway through leaves the fields read so
     * far already changed.
     */
    public static boolean loadSlot(String recordName, int slot) {
        boolean flag = true;
        try {
            byte data[] = readRecord(recordName, slot);
            // Cleared and padding records are exactly one byte and the config record is empty, so
            // all of these count as no save.
            if (data == null || data.length <= 1) {
                flag = false;
            } else {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                restoreSlotData(recordName, slot, stream);
                stream.close();
            }
        } catch (Exception workItem) {
            workItem.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Opens the store with creation allowed, so the first read of a missing store creates it empty
     * and returns null. Also returns null when slot exceeds the record count, or on any store
     * error, which is printed.
     */
    private static byte[] readRecord(String recordName, int slot) {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs != null && rs.getNumRecords() >= slot) {
                data = rs.getRecord(slot);
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
