/*
 * Models one inventory entry, such as a consumable, a piece of gear or another kind of object, as
 * a short array of attributes. Slot 0 picks the kind and slot 1 the row in the static DataTables.
 * The factory methods copy that row's stats into the instance, can scale gear by rank, and take
 * serial numbers from a counter shared by every instance. The getters, text builders and upgrade
 * all branch on slot 0 and read either the instance's own stat arrays or the table rows directly.
 * upgrade spends Game.gold and grows bonusStats, and refresh rebuilds the cached tooltip, so
 * refresh should follow any change to the shown stats.
 */
package game.actor;

import yc.audio.SoundIds;
import yc.audio.Audio;

public final class Equipment{

    /**
     * Shared by every instance; each factory call advances it before the new serial is read from
     * it.
     */
    public static int idCounter;
    /**
     * Fixed slots read in this class: 0 kind, 1 table row, 2 slot, 6 critical flag, 12 stars, 14
     * upgrade level, 16 bound, 17 sealed, 19 charges left.
     */
    public short[] attrs = new short[20];
    /**
     * Per-instance copy of the table row, so rank scaling in createWithRank changes only this
     * object and leaves DataTables intact.
     */
    public short[] baseStats = new short[12];
    /**
     * Gains added by upgrade, kept apart from baseStats so tooltips can show them in parentheses
     * after the base value.
     */
    public short[] bonusStats = new short[12];
    public short[] rawStats = new short[12];
    /**
     * Flat pairs of (index into attributeNames, value), read two entries at a time by
     * buildAttrText.
     */
    public short[] extraAttrs;
    /**
     * Flat pairs of (index into resistNames, percent), read the same way.
     */
    public short[] resistAttrs;
    /**
     * Holds the same row index that is also stored in attrs[1].
     */
    public int subId;
    public int serial;
    public static final String[] statusNames = new String[]{"燃烧", "冰冻", "中毒", "眩晕", "减速", "吸红", "吸蓝"};
    /**
     * Twelve entries, but every loop here stops at length - 1, so the last entry is never shown or
     * scaled.
     */
    static String[] attributeNames = new String[]{"攻击", "攻击上限", "防御", "防御上限", "生命值", "魔法值", "暴击率", "暴击伤害", "攻击加成", "防御加成", "闪避概率", "经验值"};
    static String[] attributeLabels = new String[]{"攻击", "攻击", "防御", "防御", "最大生命值", "最大魔法值", "暴击率", "暴击伤害", "攻击力百分比", "防御力百分比", "闪避概率", "升级经验"};
    static String[] resistNames = new String[]{"抗性燃烧", "抗性冰冻", "抗性中毒", "抗性眩晕", "抗性减速"};
    /**
     * Indexed by the rank passed to createWithRank; a rank outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] bonusPercents = new int[]{0, 10, 15, 20, 25};
    public static int[] indexTable = new int[]{1, 2, 3, 4, 5};
    public static int[][] upgradeRanges = new int[][]{{10, 15}, {25, 30}, {30, 50}, {50, 70}, {70, 100}};
    public static short[] defaultBonus = new short[]{0, 30};
    private static final int[][] statRanges = new int[][]{{15, 75}, {15, 75}, {10, 65}, {10, 55}, {10, 45}, {10, 35}, {10, 25}};

    /**
     * Gear (kind 1) and items (kind 0) get their stats copied from their tables. Any other kind
     * keeps only its kind and row, with all stats left at zero.
     */
    public static Equipment create(short type, int subId) {
        Equipment equipment = new Equipment();
        ++idCounter;
        equipment.attrs[0] = type;
        equipment.subId = subId;
        equipment.attrs[1] = (short)subId;
        equipment.serial = idCounter;
        if(equipment.attrs[0] == 1) {
            // Copies only baseStats.length entries, so the table row must be at least twelve long.
            System.arraycopy(DataTables.equipStats[equipment.attrs[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.attrs[4] = 1;
            equipment.attrs[5] = 10;
            equipment.attrs[11] = -1;
            // Plain creation leaves gear at zero stars and upgrade level zero.
            equipment.attrs[12] = 0;
            equipment.attrs[14] = 0;
        }
        else if(equipment.attrs[0] == 0) {
            System.arraycopy(DataTables.itemStats[equipment.attrs[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.attrs[4] = 1;
            equipment.attrs[5] = 6;
        }
        return equipment;
    }

    /**
     * Compares only the name text, so two pieces of gear with different stars or upgrades still
     * count as the same kind.
     */
    public static final boolean isSameKind(Equipment first, Equipment second) {
        return first.getName().equals(second.getName());
    }

    /**
     * Works like create, but raises each positive gear stat by bonusPercents[rank]. For example,
     * rank 2 gives 15%, so a stat of 40 gains 40*15/100 = 6 and becomes 46. Integer division drops
     * small gains: a stat of 5 at rank 1 gains 0.
     */
    public static Equipment createWithRank(short type, int subId, int rank) {
        Equipment equipment = new Equipment();
        idCounter=idCounter+1;
        equipment.attrs[0]=type;
        equipment.subId = subId;
        equipment.attrs[1] = (short)subId;
        // The counter advances twice in this method, and the serial takes the second value.
        ++idCounter;
        equipment.serial=idCounter;
        if(equipment.attrs[0] == 1) {
            System.arraycopy(DataTables.equipStats[equipment.attrs[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.attrs[4] = 1;
            equipment.attrs[5] = 10;
            equipment.attrs[11] = -1;
            equipment.attrs[12]=((short)rank);
            short[] statIndices = new short[equipment.baseStats.length];
            int count = 0;
            int index = 0;
            // Collects the indices of the positive stats among the first eleven, so zero stats
            // stay zero after scaling.
            while(index < Equipment.attributeNames.length - 1) {
                if(equipment.baseStats[index] > 0) {
                    statIndices[count] = (short)index;
                    ++count;
                }
                ++index;
            }
            short[] activeIndices = new short[count];
            System.arraycopy(statIndices, 0, activeIndices, 0, count);
            for(index = 0; index < activeIndices.length; ++index) {
                short bonus = (short)(equipment.baseStats[activeIndices[index]] * Equipment.bonusPercents[rank] / 100);
                equipment.baseStats[activeIndices[index]]=((short)(bonus + equipment.baseStats[activeIndices[index]]));
            }
            equipment.attrs[14] = 0;
            return equipment;
        }
        if(equipment.attrs[0] == 0) {
            System.arraycopy(DataTables.itemStats[equipment.attrs[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.attrs[4] = 1;
            equipment.attrs[5] = 6;
        }
        return equipment;
    }

    public final short getType() {
        return this.attrs[0];
    }

    public final int getSubType() {
        return this.attrs[1];
    }

    /**
     * Reads column 0 of the kind's text table; unknown kinds get a fixed fallback name.
     */
    public final String getName() {
        StringBuffer stringbuffer = new StringBuffer();
        switch(this.attrs[0]) {
            case 0: {
                stringbuffer.append(DataTables.itemTexts[this.attrs[1]][0]);
                break;
            }
            case 1: {
                stringbuffer.append(DataTables.equipTexts[this.attrs[1]][0]);
                break;
            }
            case 2: {
                stringbuffer.append(DataTables.miscTexts[this.attrs[1]][0]);
                break;
            }
            default: {
                stringbuffer.append("未命名");
            }
        }
        return stringbuffer.toString();
    }

    public final String getDisplayName() {
        StringBuffer stringbuffer = new StringBuffer();
        switch(this.attrs[0]) {
            case 0: {
                stringbuffer.append(DataTables.itemTexts[this.attrs[1]][0]);
                break;
            }
            case 1: {
                // For gear, the name is prefixed with "@" and the star count, the same marker
                // every gear text line here begins with.
                stringbuffer.append("@" + this.attrs[12]+DataTables.equipTexts[this.attrs[1]][0]);
                break;
            }
            case 2: {
                stringbuffer.append(DataTables.miscTexts[this.attrs[1]][0]);
                break;
            }
            default: {
                stringbuffer.append("未命名");
            }
        }
        return stringbuffer.toString();
    }

    /**
     * Reads column 2 of the text table; unknown kinds get a fixed fallback text.
     */
    public final String getDescription() {
        String s;
        switch(this.attrs[0]) {
            case 0: {
                s = DataTables.itemTexts[this.attrs[1]][2];
                break;
            }
            case 1: {
                s = DataTables.equipTexts[this.attrs[1]][2];
                break;
            }
            case 2: {
                s = DataTables.miscTexts[this.attrs[1]][2];
                break;
            }
            default: {
                s = "无描述";
            }
        }
        return s;
    }

    /**
     * Items and gear read property column 1, while other kinds read column 6, the same column
     * getMaxStat uses for them.
     */
    public final short getMinStat() {
        short value;
        switch(this.attrs[0]) {
            case 0: {
                value = DataTables.itemProps[this.attrs[1]][1];
                break;
            }
            case 1: {
                value = DataTables.equipProps[this.attrs[1]][1];
                break;
            }
            case 2: {
                value = DataTables.miscProps[this.attrs[1]][6];
                break;
            }
            default: {
                value = -1;
            }
        }
        return value;
    }

    public final short getMaxStat() {
        short value;
        switch(this.attrs[0]) {
            case 0: {
                value = DataTables.itemProps[this.attrs[1]][6];
                break;
            }
            case 1: {
                value = DataTables.equipProps[this.attrs[1]][6];
                break;
            }
            case 2: {
                value = DataTables.miscProps[this.attrs[1]][6];
                break;
            }
            default: {
                value = -1;
            }
        }
        return value;
    }

    /**
     * Gear whose row Enemy.containsId reports is forced to category 5, ahead of the table value.
     */
    public final short getCategory() {
        short value;
        switch(this.attrs[0]) {
            case 0: {
                value = DataTables.itemProps[this.attrs[1]][3];
                break;
            }
            case 1: {
            	if(Enemy.containsId(this.attrs[1])){
            		value = 5;
            	}else{
            		value = DataTables.equipProps[this.attrs[1]][3];
            	}
                break;
            }
            case 2: {
                value = DataTables.miscProps[this.attrs[1]][1];
                break;
            }
            default: {
                value = -1;
            }
        }
        return value;
    }

    /**
     * Kind 3 has a tier of 0 with no table lookup; other unknown kinds get -1.
     */
    public final short getTier() {
        short value;
        switch(this.attrs[0]) {
            case 0: {
                value = DataTables.itemProps[this.attrs[1]][0];
                break;
            }
            case 1: {
                value = DataTables.equipProps[this.attrs[1]][0];
                break;
            }
            case 2: {
                value = DataTables.miscProps[this.attrs[1]][0];
                break;
            }
            case 3: {
                value = 0;
                break;
            }
            default: {
                value = -1;
            }
        }
        return value;
    }

    public final short getRequiredLevel() {
        short value;
        switch(this.attrs[0]) {
            case 0: {
                value = DataTables.itemProps[this.attrs[1]][2];
                break;
            }
            case 1: {
                value = DataTables.equipProps[this.attrs[1]][2];
                break;
            }
            case 2: {
                value = DataTables.miscProps[this.attrs[1]][2];
                break;
            }
            default: {
                value = -1;
            }
        }
        return value;
    }

    /**
     * For items and gear this returns the instance's live baseStats array, so writes to the result
     * change this object. Kind 2 returns the shared table row, and unknown kinds return null.
     */
    public final short[] getStatArray() {
        short[] value;
        switch(this.attrs[0]) {
            case 0: {
                value = this.baseStats;
                break;
            }
            case 1: {
                value = this.baseStats;
                break;
            }
            case 2: {
                value = DataTables.miscStats[this.attrs[1]];
                break;
            }
            default: {
                value = null;
            }
        }
        return value;
    }

    private String getEffectText() {
        String text;
        switch(this.attrs[0]) {
            case 0: {
                text = DataTables.itemTexts[this.attrs[1]][1];
                break;
            }
            case 1: {
                text = DataTables.equipTexts[this.attrs[1]][1];
                break;
            }
            case 2: {
                text = DataTables.miscTexts[this.attrs[1]][1];
                break;
            }
            default: {
                text = "无描述";
            }
        }
        return text;
    }

    /**
     * Builds "&"-separated lines for the first eleven stats, then for extraAttrs and resistAttrs.
     * Gear reads its own baseStats and falls back to the table row where a stat is zero; other
     * kinds read itemStats.
     */
    private String buildAttrText() {
        int i=0;
        StringBuffer stringbuffer = new StringBuffer();
        String[] names = Equipment.attributeNames;
        short value = 0;
        for(i = 0; i < names.length - 1; ++i) {
            if(this.attrs[0] == 1) {
                if(this.baseStats[i] > 0) {
                    value = this.baseStats[i];
                }
                else {
                    value = DataTables.equipStats[this.attrs[1]][i];
                }
            }
            else {
                value = DataTables.itemStats[this.attrs[1]][i];
            }
            // A stat is listed only when it is positive and the row index is also within the
            // equipment table's length.
            if(this.attrs[1] < DataTables.equipStats.length && (value > 0)) {
                // Attack (0 and 1) and defence (2 and 3) are shown as min-max ranges on the lines
                // for index 0 and index 2, so indices 1 and 3 add no line of their own. For
                // example, base 12 and 18 with bonus 1 and 2 gives "攻击:   12-18(1-2)".
                if(i == 0 || i == 1 || (i == 2) || (i == 3)) {
                    if(i == 0) {
                        stringbuffer.append("@" +this.attrs[12]+ (Equipment.attributeNames[i] + ":   " ) + (this.baseStats[0]) + "-" + (this.baseStats[1]));
                        if(this.bonusStats[0] > 0) {
                            stringbuffer.append("(" + (this.bonusStats[0]) + "-" + (this.bonusStats[1])
                                    + ")");
                        }
                        stringbuffer.append("&");
                    }
                    if((i == 2)) {
                        stringbuffer.append("@" +this.attrs[12]+ (Equipment.attributeNames[i] + ": ") + (this.baseStats[2]) + "-" + (this.baseStats[3]));
                        if(this.bonusStats[2] > 0) {
                            stringbuffer.append("(" + (this.bonusStats[2]) + "-" +
                                    (this.bonusStats[3]) + ")");
                        }
                        stringbuffer.append("&");
                    }
                }
                else {
                    stringbuffer.append("@" +this.attrs[12]+ (Equipment.attributeNames[i] + ": "));
                    stringbuffer.append("+" + (value));
                    if(this.bonusStats[i] > 0) {
                        stringbuffer.append("(" + "+" + (this.bonusStats[i]) + ")");
                    }
                    stringbuffer.append("&");
                }
            }
        }
        if(this.extraAttrs != null) {
            for(i = 0; i < this.extraAttrs.length; i+=2) {
                // Entries naming attack (0) or defence (2) are skipped, as are pairs whose value
                // is not positive.
                if(this.extraAttrs[i] != 0 && ((this.extraAttrs[i]) != 2) && this.extraAttrs[i+1] > 0) {
                    stringbuffer.append(Equipment.attributeNames[this.extraAttrs[i]] + ": " + "+" + this.extraAttrs[i+1]);
                    stringbuffer.append("&");
                }
            }
        }
        if(this.resistAttrs != null) {
            for(i = 0; i < this.resistAttrs.length; i+=2) {
                if(this.resistAttrs[i+1] > 0) {
                    stringbuffer.append(Equipment.resistNames[this.resistAttrs[i]] + ": " + "+" + this.resistAttrs[i+1] + "%");
                    stringbuffer.append("&");
                }
            }
        }
        return stringbuffer.toString();
    }

    /**
     * Items choose their text by category: 1 or 4 show the stat list, 2 shows the effect text, and
     * others show the name and then the effect. Gear shows its name, required level and stats. Any
     * other kind yields an empty string.
     */
    final String buildTooltip() {
        StringBuffer stringbuffer = new StringBuffer();
        switch(this.attrs[0]) {
            case 0: {
                switch(this.getCategory()) {
                    case 1:
                    case 4: {
                        stringbuffer.append(this.buildAttrText());
                        break;
                    }
                    case 2: {
                        stringbuffer.append(this.getEffectText());
                        break;
                    }
                    default: {
                        stringbuffer.append(this.getName());
                        stringbuffer.append("&");
                        stringbuffer.append(this.getEffectText());
                        break;
                    }
                }
                break;
            }
            case 1: {
                stringbuffer.append("@" + this.attrs[12]+this.getName() + "&");
                stringbuffer.append("@" + this.attrs[12]+"需要等级: " + this.getRequiredLevel() + "&");
                stringbuffer.append(this.buildAttrText());
                break;
            }
        }
        return stringbuffer.toString();
    }
/**
 * Like buildTooltip, but item categories other than 0, 1, 2 and 4 yield nothing. Gear row 45 also
 * gets lines showing the charges left in attrs[19].
 */
final String buildDetail() {
    StringBuffer stringbuffer = new StringBuffer();
    switch(this.attrs[0]) {
        case 0: {
            switch(this.getCategory()) {
                case 0: {
                    stringbuffer.append(this.getEffectText());
                    break;
                }
                case 1:
                case 4: {
                    stringbuffer.append(this.getName());
                    stringbuffer.append("  ");
                    stringbuffer.append(this.getEffectText());
                    break;
                }
                case 2: {
                    stringbuffer.append(this.getEffectText());
                }
            }
            break;
        }
        case 1: {
            stringbuffer.append("@" + this.attrs[12]+"需要等级");
            stringbuffer.append(this.getRequiredLevel() + "&");
            stringbuffer.append(this.buildAttrText());
            if(this.attrs[1] == 45) {
                stringbuffer.append("&");
                stringbuffer.append("@"+this.attrs[12]+"传说中的复活戒指");
                stringbuffer.append("&");
                stringbuffer.append("@"+this.attrs[12]+"剩余使用次数"+this.attrs[19]);
            }
            break;
        }
    }
    return stringbuffer.toString();
}

/**
 * Returns 0 on success or 1 when the item is at the cap (level 6 with 4 stars, or level 6 or more
 * with fewer stars). It returns 2 when gold falls short. The gold check runs before the level
 * check, so a capped item with fewer than 4 stars and too little gold returns 2.
 */
public final int upgrade() {
    int result = 0;
    if((this.attrs[14]) == 6 && (this.attrs[12]) == 4) {
        result = 1;
    }
    else if(Game.gold < this.getUpgradeCost()) {
        result = 2;
    }
    else if(this.attrs[14] < 6) {
    	//升级音效
    	Audio.player.play(SoundIds.UPGRADE);
        // The cost is taken before the level rises, so it is priced at the current level.
        Game.gold = Game.gold-this.getUpgradeCost();
        short[] upgradeAttrs = this.attrs;
        upgradeAttrs[14] = (short)(upgradeAttrs[14] + 1);
        short[] statIndices = new short[this.baseStats.length];
        int count = 0;
        int index = 0;
        while(index < Equipment.attributeNames.length - 1) {
            if(this.baseStats[index] > 0) {
                statIndices[count] = (short)index;
                count=count + 1;
            }
            ++index;
        }
        short[] activeIndices = new short[count];
        System.arraycopy(statIndices, 0, activeIndices, 0, count);
        for(index = 0; index < activeIndices.length; ++index) {
            // Each upgrade adds upgradeMultipliers[stars] percent of the base stat, not of base
            // plus earlier bonus, so the gains add up linearly. For example, 2 stars give 20%, so
            // a stat of 50 adds 10 per upgrade.
            short bonus = Equipment.upgradeMultipliers[this.attrs[12]];
            short attr = this.baseStats[activeIndices[index]];
            bonus = (short)(bonus * attr / 100);
            short[] bonuses = this.bonusStats;
            bonuses[activeIndices[index]] = (short)((bonus) + bonuses[activeIndices[index]]);
        }
    }
    else {
        return result | 1;
    }
    return result;
}

public final int getUpgradeCost() {
    // Computed as minStat * multiplier / 100 * (level + 1) + 200, with the division done first.
    // For example, minStat 300 at 1 star gives 45; at level 2 that is 45*3 + 200 = 335. The star
    // count must be 0 to 4.
    return ((((this.getMinStat()) * (Equipment.upgradeMultipliers[this.attrs[12]]) / 100) * (this.attrs[14] + 1)) + 200);
}

public final int getUpgradeLevel() {
    return this.attrs[14];
}

public final int getStars() {
    return this.attrs[12];
}

public final int getSlot() {
    return this.attrs[2];
}

public final boolean isBound() {
    return this.attrs[16]==(1);
}

public final boolean isSealed() {
    return this.attrs[17]==(1);
}

public final boolean isCriticalBoosted() {
    return this.attrs[6]==0?false:true;
}

public final int getSerial() {
    return this.serial;
}

/** The table row's column of this item's type: items, equipment or other things. */
private short prop(int column) {
    // Every kind other than 0 and 1, including unknown ones, reads the misc table.
    switch(this.attrs[0]) {
        case 0:
            return DataTables.itemProps[this.attrs[1]][column];
        case 1:
            return DataTables.equipProps[this.attrs[1]][column];
        default:
            return DataTables.miscProps[this.attrs[1]][column];
    }
}

/** The slot it is worn in: 0 weapon, 1 armour, 2 to 5 the others. */
public final short getSlotType() {
    return this.prop(4);
}

/** A weapon's kind, which its hits apply as a status (see Monster.applyCommand); 0 for none. */
public final short getWeaponKind() {
    return this.prop(5);
}

/** The look it gives the hero, thousands being the picture id; empty when it gives none. */
public final String getImageCode() {
    // Only gear reads column 7; other kinds are treated as giving no look.
    short look = this.attrs[0] == 1 ? this.prop(7) : 0;
    return look == 0 ? "" : String.valueOf(look);
}

/** Uses left, as the revive ring keeps them in attrs[19]. */
public final boolean hasCharges() {
    return this.attrs[19] > 0;
}

/** The tooltip shown for it, built anew. */
public String tooltip;

/**
 * The cached tooltip stays stale after upgrade or other changes until this is called again.
 */
public final void refresh() {
    this.tooltip = this.buildTooltip();
}

public static final String[] stoneNames = new String[]{"攻击石", "防御石", "回避石", "暴击石", "幸运之石", "宝箱之石", "精华之石"};
public static final String[] statNames = new String[]{"攻击力", "防御力", "回避率", "暴击率", "幸运值", "宝箱等级", "宝箱随机概率"};
public static final String[] effectNames = new String[]{"攻击+10%", "防御+5", "回避+1", "暴击+1%", "幸运值+1", "宝箱升一级", ""};
public static final String[] upgradeMessages = new String[]{"该装备已到顶级,不能升级了!", "宝石不足,不能升级!", "恭喜你,升级成功了!"};
/**
 * Indexed by the star count in attrs[12] for both upgrade gains and upgrade cost.
 */
public static final short[] upgradeMultipliers = new short[]{10, 15, 20, 25, 30};
public static final String[] messages = new String[]{"玄铁不足", "升级成功", "等级已满", "尚未购买此装备，请到商城购买"};

/**
 * Leaves every attribute zero; the static factories are what set the kind, row, serial and stats.
 */
public Equipment() {
    }
}
