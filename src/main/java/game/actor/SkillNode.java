/*
 * Tracks one skill's rank and reads its data from row skillBase + rank of the DataTables tables.
 * tryLevelUp checks the hero's level (stats[12]) against requiredLevels and spends skill points
 * (stats[18]). From rank 3 up the skill counts as advanced: lookups step back one row and no
 * further rank can be bought. The unlocked flag and the level together decide which row the
 * descriptions read. requiredLevels must be set through setLevelCosts before canAfford,
 * getRequirementText or tryLevelUp is called.
 */
package game.actor;

public final class SkillNode {
  public short[] requiredLevels;
    private int points;
    private int reserve;
    private int skillBase;
    public int level;
    private int bonus;
    private int maxLevel;
    private boolean unlocked;
    /**
     * effectStat and cooldownStat index the buildStats array, costColumn is the skillTable cost
     * column, and topLevel is the rank from which the skill counts as advanced.
     */
    private final byte codeZero = 0;
    private final byte codeOne = 1;
    private final byte effectStat = 2;
    private final byte topLevel = 3;
    private final byte codeFour = 4;
    private final byte codeFive = 5;
    private final byte costColumn = 6;
    private final byte cooldownStat = 7;

    /**
     * Indexed by the code that tryLevelUp returns.
     */
    public static final String[] learnMessages = {"学习成功", "技能点不足", "等级不足", "已满级"};

  public static final String[] pointMessages = {"加点成功!", "技能点不够!", "等级已满!", "无此技能"};

  /**
   * Set by setReserve: -1 after a negative reserve, 0 after a positive one.
   */
  byte pending = -1;

    public SkillNode(int skillBase) {
	this(skillBase, 5);
    }
    /**
     * points starts at 100 and is what getValue returns.
     */
    public SkillNode(int skillBase, int maxLevel) {
	this.skillBase = skillBase;
	this.level = 0;
	this.unlocked = false;
	this.bonus = 0;
	this.maxLevel = maxLevel;
	this.points = 100;
	this.reserve = 0;
    }
private int levelCostOf(int index) {
  return DataTables.skillTable[this.skillBase + index][6];
    }
    /**
     * Builds the stats for index, then reads the text row, stepping back one row when index is 3
     * or more. Only the first M, X and Y are replaced: M and X by stats[0], Y by stats[2], or by
     * 100 when that is 0. With stats[0] at 15, "X%" becomes "15%". The M step starts from the raw
     * row, and the later steps work on its result.
     */
    private String buildDescription(int index) {
      short[] stats = this.buildStats(index);
      if (index >= this.topLevel) {
	--index;
      }
      String text = DataTables.textTable[this.skillBase + index][1];

      // replace the M, X and Y placeholders with the level's values
      int pos = DataTables.textTable[this.skillBase + index][1].indexOf("M");
      if (pos != -1) {
	  String head = DataTables.textTable[this.skillBase + index][1].substring(0, pos);
	  pos += 1;
	  String tail = DataTables.textTable[this.skillBase + index][1].substring(pos, DataTables.textTable[this.skillBase + index][1].length());
	  text = head + String.valueOf(stats[0]) + tail;
      }

      pos = text.indexOf("X");
      if (pos != -1) {
	String head = text.substring(0, pos);
	pos += 1;
	String tail = text.substring(pos, text.length());
	text = head + String.valueOf(stats[0]) + tail;
      }

      pos = text.indexOf("Y");
      if (pos != -1) {
	String head = text.substring(0, pos);
	pos += 1;
	String tail = text.substring(pos, text.length());
	if (stats[2] == 0) {
	  stats[2] = 100;
	}

	text = head + String.valueOf(stats[2]) + tail;
      }

      return text;
    }
    private int computeValue() {
        return this.points;
    }
    private boolean isAdvanced() {
	return this.level >= this.topLevel;
    }
    public final void setMaxLevel(int maxLevel) {
	this.maxLevel = maxLevel;
    }
    public final void setUnlocked(boolean unlocked) {
	this.unlocked = unlocked;
    }

  public final void setLevelCosts(short[] requiredLevels) {
    this.requiredLevels = requiredLevels;
    }
    /**
     * Advanced skills always pass. Otherwise stats[12] is compared with requiredLevels[0] at rank
     * 0 and with requiredLevels[level - 1] above that, so ranks 0 and 1 share the first entry.
     */
    public final boolean canAfford() {
      boolean affordable = true;
      if (!this.isAdvanced()) {
	if (this.level == 0) {
	  if (Game.hero.stats[12] < this.requiredLevels[this.level]) {
	    affordable = false;
	  }
	} else if (Game.hero.stats[12] < this.requiredLevels[this.level - 1]) {
	  affordable = false;
	}
      }

        return affordable;
    }
    public final String getRequirementText() {
	return "需等级" + this.requiredLevels[this.isAdvanced() ? this.level - 1 : this.level];
    }
    public final void setBonus(int bonus) {
	this.bonus = bonus;
    }
    public final int getSkillId() {
	return this.skillBase;
    }
    public final void setSkillId(int skillBase) {
	this.skillBase = skillBase;
    }
  public final int getLevel() {
	return this.level;
    }
    public final void setLevel(int level) {
	this.level = level;
    }
    public final int getMaxLevel() {
	return this.maxLevel;
    }
    /**
     * computeValue returns points, so this only stores the argument.
     */
    public final void setValue(int points) {
	this.points = points;
	this.points = this.computeValue();
    }
    public final int getBonus() {
	return this.bonus;
    }
    /**
     * A negative reserve is clamped to 0; a reserve of exactly 0 leaves pending unchanged.
     */
    public final void setReserve(int reserve) {
	this.reserve = reserve;
	if (this.reserve < 0) {
	    this.reserve = 0;
	    this.pending = -1;
	}
	if (reserve > 0) {
	    this.pending = 0;
	}
    }
    public final int getValue() {
	return this.computeValue();
    }
    public final String getDescription(int index) {
      // An unlocked skill that is not advanced describes row index - 1; in every other case index
      // is used as given.
      String text = this.isAdvanced() ? this.buildDescription(index) : (!this.isUnlocked() ? this.buildDescription(index) : this.buildDescription(index - 1));
      return text;
    }
    public final int getReserve() {
	return this.reserve;
    }
    /**
     * Each call also calls Game.refreshHud. Stats: 0 is skillTable column 9, 1 is nodeTable column
     * 4, 2 is nodeTable column 9, 6 is the next cost, 7 is skillTable column 10, and the rest stay
     * 0. At rank 3 or more index drops by one, so buildStats(3) reads row skillBase + 2.
     */
    public final short[] buildStats(int index) {
	short[] stats = new short[8];
        int slot;

	for (slot = 0; slot < Game.hero.skillIds.length && Game.hero.skillIds[slot] != this.skillBase; ++ slot) {
	    ;
	}

	if (this.isAdvanced()) {
	    --index;
	}

	stats[0] = DataTables.skillTable[this.skillBase + index][9];
	stats[1] = DataTables.nodeTable[this.skillBase + index][4];
	stats[this.effectStat] = DataTables.nodeTable[this.skillBase + index][9];
	stats[6] = (short) this.getNextCost();

	stats[this.cooldownStat] = DataTables.skillTable[this.skillBase + index][10];
	this.levelCostOf(index);
	Game.refreshHud();
        return stats;
    }
    /** The cooldown, in ticks, of the current rank. */
    public final int getMaxCooldown() {
	return this.buildStats(this.level - 1)[this.cooldownStat];
    }
    public final boolean isUnlocked() {
	return this.level > 0 ? true : this.unlocked;
    }
    /**
     * 0 once advanced; otherwise column 6 of the row for the current rank.
     */
    public final int getNextCost() {
      return this.isAdvanced() ? 0 : DataTables.skillTable[this.skillBase + this.level][this.costColumn];
    }
    public final String getName() {
	return this.isAdvanced() ? DataTables.textTable[this.skillBase + this.level - 1][0] : DataTables.textTable[this.skillBase + this.level][0];
    }
    public final int getPreviousValue() {
	// At level 0 there is no previous row, and the value is 0.
	return this.level > 0 ? DataTables.skillTable[this.skillBase + this.level - 1][0] : 0;
    }
    /**
     * Only a skill with the unlocked flag set drops to rank 0; one with a rank but the flag clear
     * keeps its rank.
     */
    public final void reset() {
	if (this.unlocked) {
	    this.level = 0;
	    this.unlocked = false;
	}
    }
    /**
     * Acts only while the flag is clear: raises the rank by one unless the skill is advanced, then
     * sets unlocked.
     */
    public final void advance() {
	if (!this.unlocked) {
	    if (!this.isAdvanced()) {
		++this.level;
	    }

	    this.unlocked = true;
	}
    }
    /**
     * Returns 3 when advanced, 2 when the hero's level is below requiredLevels[level], 1 when
     * stats[18] is below this rank's cost, and otherwise 0 after spending the cost. The level
     * check runs before the points check.
     */
    public final int tryLevelUp() {
      int result = 3;
        if (!this.isAdvanced()) {
	  if (Game.hero.stats[12] < this.requiredLevels[this.level]) {
	    result = 2;
	  } else if (!this.isAdvanced()) {
	    if (Game.hero.stats[18] < this.levelCostOf(this.level)) {
	      result = 1;
	    } else {
	      // The cost comes from the row of the rank before the increment, while bonus grows by
	      // column 6 of the base row.
	      Game.hero.stats[18] = (short) (Game.hero.stats[18] - this.levelCostOf(this.level));
	      this.bonus += DataTables.skillTable[this.skillBase][6];
	      ++this.level;
	      if (this.level > 0) {
		this.unlocked = true;
	      }

	      // Called for its HUD refresh; the returned stats are not used.
	      this.buildStats(this.level);

	      SmsGateway.refresh();
	      result = 0;
	    }
	  }
	}

        return result;
    }
}
