/*
 * Builds the static content tables the actors read: stat curves, item and equipment rows, skill
 * tables and drop tables. The item and equip helpers use the id as the row index, so any row not
 * named stays null and readers must allow for that. A second static block fills every row of
 * itemTable and rewardTable, so those two have no empty rows. For the hero's first curve {0, 0,
 * 300, 1000} at level 5, the curve gives 300*5/100 + 1000/100 = 15 + 10 = 25.
 */
package game.actor;

/**
 * The game's content tables. Rows that no content uses are left empty.
 */
public final class DataTables {
	/**
	 * Growth of the twelve stats (attack, attack cap, defence, defence cap, health, mana, critical
	 * rate, critical damage, attack %, defence %, dodge, experience) by level L:
	 * {a, b, c, d} gives a*L^3/100 + b*L^2/100 + c*L/100 + d/100. Type 0 is the hero, 1 the pet,
	 * 2 the monsters, 3 the bosses; 4 the EnemyUnit, whose rows are 1 health, 3 mana, 4 attack,
	 * 5 defence, 6 critical rate and 11 experience.
	 */
	public static final short[][][] statCurves = {
			{ { 0, 0, 300, 1000 }, { 0, 0, 400, 1600 }, { 0, 0, 100, 500 }, { 0, 0, 100, 800 }, { 0, 0, 2000, 10000 },
					{ 0, 0, 500, 5000 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 15000 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 500 },
					{ 0, 1000, 5000, 0 } },
			{ { 0, 0, 200, 600 }, { 0, 0, 300, 1000 }, { 0, 0, 100, 300 }, { 0, 0, 100, 500 }, { 0, 0, 1000, 6000 },
					{ 0, 0, 0, 0 }, { 0, 0, 0, 500 }, { 0, 0, 0, 15000 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
					{ 0, 1000, 5000, 0 } },
			{ { 0, 0, 200, 800 }, { 0, 0, 300, 1200 }, { 0, 0, 50, 200 }, { 0, 0, 50, 400 }, { 0, 0, 1500, 6000 },
					{ 0, 0, 0, 0 }, { 0, 0, 0, 500 }, { 0, 0, 0, 15000 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 300 },
					{ 0, 0, 1000, 2000 } },
			{ { 0, 0, 300, 1500 }, { 0, 0, 400, 2000 }, { 0, 0, 100, 500 }, { 0, 0, 100, 800 }, { 0, 0, 4000, 20000 },
					{ 0, 0, 0, 0 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 15000 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 500 },
					{ 0, 0, 3000, 5000 } },
			{ { 0, 0, 0, 0 }, { 0, 0, 1500, 6000 }, { 0, 0, 0, 0 }, { 0, 0, 0, 2000 }, { 0, 0, 200, 800 },
					{ 0, 0, 50, 200 }, { 0, 0, 0, 500 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
					{ 0, 0, 1000, 2000 } } };

	// ---- items (type 0): {tier, min stat, required level, category, unused, unused, max stat} ----
	public static final short[][] itemStats = new short[27][];
	/**
	 * Each row has the seven fields the section comment lists. itemStats instead holds twelve stat
	 * slots.
	 */
	public static final short[][] itemProps = new short[27][];
	/** {name, short text, effect text}. */
	public static final String[][] itemTexts = new String[27][];
	// ---- equipment (type 1): {tier, min stat, required level, category, slot, weapon kind, max stat, look, charges} ----
	public static final short[][] equipStats = new short[46][];
	/**
	 * The nine-field rows the equipment section comment lists, built by equip from its arguments.
	 */
	public static final short[][] equipProps = new short[46][];
	public static final String[][] equipTexts = new String[46][];
	// ---- other things (type 2) ----
	public static final short[][] miscStats = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Read with the item layout: tier 1, minimum 0, level 1, category 3.
	 */
	public static final short[][] miscProps = { { 1, 0, 1, 3, 0, 0, 0 } };
	public static final String[][] miscTexts = { { "\u4efb\u52a1\u7269\u54c1", "\u4efb\u52a1\u7269\u54c1", "\u4ea4\u7ed9\u4efb\u52a1\u4eba" } };

	static {
		item(0, "\u751f\u547d\u836f\u6c34", "\u6062\u590d\u751f\u547d", "\u6062\u590d200\u70b9\u751f\u547d", 0, 200);
		item(1, "\u9b54\u6cd5\u836f\u6c34", "\u6062\u590d\u9b54\u6cd5", "\u6062\u590d100\u70b9\u9b54\u6cd5", 0, 100);
		item(2, "\u5927\u751f\u547d\u836f\u6c34", "\u6062\u590d\u751f\u547d", "\u6062\u590d500\u70b9\u751f\u547d", 0, 500);
		item(3, "\u5927\u9b54\u6cd5\u836f\u6c34", "\u6062\u590d\u9b54\u6cd5", "\u6062\u590d300\u70b9\u9b54\u6cd5", 0, 300);
		item(4, "\u8d85\u7ea7\u751f\u547d\u836f\u6c34", "\u6062\u590d\u751f\u547d", "\u6062\u590d1000\u70b9\u751f\u547d", 0, 1000);
		item(5, "\u8d85\u7ea7\u9b54\u6cd5\u836f\u6c34", "\u6062\u590d\u9b54\u6cd5", "\u6062\u590d600\u70b9\u9b54\u6cd5", 0, 600);
		// Item ids 6 to 22 are never filled and stay null in all three item tables.
		item(23, "\u9053\u5177\u680f", "\u589e\u52a0\u9053\u5177\u683c", "\u591a\u4e00\u4e2a\u9053\u5177\u683c", 3, 0);
		item(24, "\u7ea2\u5b9d\u77f3", "\u9576\u5d4c\u7528", "\u653b\u51fb+10", 2, 10);
		item(25, "\u84dd\u5b9d\u77f3", "\u9576\u5d4c\u7528", "\u9632\u5fa1+10", 2, 10);
		item(26, "\u7eff\u5b9d\u77f3", "\u9576\u5d4c\u7528", "\u751f\u547d+50", 2, 50);
		// Equipment ids that are not named here stay null. Only row 45 has charges (5).
		equip(0, "\u94c1\u5251", "\u666e\u901a\u7684\u5251", 1, 0, 1, 1000, new short[] { 10, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 0);
		equip(1, "\u76ae\u7532", "\u666e\u901a\u7684\u76d4\u7532", 5, 1, 0, 0, new short[] { 0, 0, 6, 8, 40, 0, 0, 0, 0, 0, 0, 0 }, 0);
		equip(2, "\u6218\u65a7", "\u6c89\u91cd\u7684\u65a7\u5b50", 1, 0, 2, 2000, new short[] { 14, 20, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0 }, 0);
		equip(3, "\u7cbe\u94a2\u5251", "\u950b\u5229\u7684\u5251", 1, 0, 1, 1000, new short[] { 16, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 0);
		equip(4, "\u7384\u94c1\u5251", "\u7384\u94c1\u94f8\u7684\u5251", 1, 0, 1, 1000, new short[] { 30, 40, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0 }, 0);
		equip(12, "\u9501\u5b50\u7532", "\u94c1\u73af\u7f16\u7684\u7532", 1, 1, 0, 0, new short[] { 0, 0, 10, 14, 80, 0, 0, 0, 0, 0, 0, 0 }, 0);
		equip(15, "\u7384\u94c1\u7532", "\u7384\u94c1\u94f8\u7684\u7532", 1, 1, 0, 0, new short[] { 0, 0, 16, 20, 150, 0, 0, 0, 0, 0, 0, 0 }, 0);
		equip(25, "\u7384\u94c1\u76d4", "\u7384\u94c1\u94f8\u7684\u76d4", 1, 2, 0, 0, new short[] { 0, 0, 6, 8, 60, 0, 0, 0, 0, 0, 0, 0 }, 0);
		equip(32, "\u62a4\u8eab\u7b26", "\u62a4\u8eab\u7684\u7075\u7b26", 1, 3, 0, 0, new short[] { 0, 0, 0, 0, 60, 40, 0, 0, 0, 0, 0, 0 }, 0);
		equip(35, "\u7384\u94c1\u9774", "\u7384\u94c1\u94f8\u7684\u9774", 1, 5, 0, 0, new short[] { 0, 0, 4, 6, 0, 0, 0, 0, 0, 0, 3, 0 }, 0);
		equip(45, "\u590d\u6d3b\u6212\u6307", "\u6b7b\u4ea1\u65f6\u590d\u6d3b", 1, 4, 0, 0, new short[] { 0, 0, 0, 0, 20, 20, 0, 0, 0, 0, 0, 0 }, 5);
	}

	private static void item(int id, String name, String brief, String effect, int category, int value) {
		// A fresh row of twelve stat slots, all zero except the one set next.
		itemStats[id] = new short[12];
		// A category 2 item puts its value in slot 0; every other item puts it in slot 4. item(24,
		// ..., 2, 10) sets slot 0 to 10, and item(0, ..., 0, 200) sets slot 4 to 200.
		itemStats[id][category == 2 ? 0 : 4] = (short) value;
		// Tier and level are always 1, and the value serves as both the minimum and the maximum
		// stat.
		itemProps[id] = new short[] { 1, (short) value, 1, (short) category, 0, 0, (short) value };
		itemTexts[id] = new String[] { name, brief, effect };
	}

	private static void equip(int id, String name, String brief, int level, int slot, int weaponKind, int look, short[] stats, int charges) {
		// The stats array is stored as given, not copied.
		equipStats[id] = stats;
		// Both the category and the slot take slot, and the minimum and maximum are the first two
		// stats. Row 0 becomes {1, 10, 1, 0, 0, 1, 15, 1000, 0}.
		equipProps[id] = new short[] { 1, stats[0], (short) level, (short) slot, (short) slot, (short) weaponKind, stats[1], (short) look, (short) charges };
		// The brief text also serves as the effect text.
		equipTexts[id] = new String[] { name, brief, brief };
	}

	// ---- the hero's classes ----
	/**
	 * Per class, 12 skills of six values each: the skill's first table row, then at 1, 3 and 5
	 * the hero levels its three ranks need; a skill's cost is read at twice its index.
	 */
	public static final short[][] skillData = { {
			1, 1, 0, 3, 0, 5, 4, 2, 0, 4, 0, 6, 7, 3, 0, 5, 0, 8, 10, 2, 0, 4, 0, 6,
			1, 1, 0, 3, 0, 5, 1, 1, 0, 3, 0, 5, 1, 1, 0, 3, 0, 5, 1, 1, 0, 3, 0, 5,
			1, 1, 0, 3, 0, 5, 1, 1, 0, 3, 0, 5, 1, 1, 0, 3, 0, 5, 1, 1, 0, 3, 0, 5 } };
	/** Per class, the equipment rows it can wear. */
	public static final short[][] equipTable = { { 0, 1, 2, 45 } };
	/**
	 * Skill rows, by skill base plus rank: {.., .., .., .., .., .., cost in skill points, .., ..,
	 * mana, cooldown ticks}. Row 0 stands before every skill's first rank: not learnt.
	 */
	public static final short[][] skillTable = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 1, 0, 0, 10, 30 }, { 0, 0, 0, 0, 0, 0, 2, 0, 0, 12, 28 }, { 0, 0, 0, 0, 0, 0, 3, 0, 0, 14, 26 },
			{ 0, 0, 0, 0, 0, 0, 1, 0, 0, 20, 60 }, { 0, 0, 0, 0, 0, 0, 2, 0, 0, 24, 55 }, { 0, 0, 0, 0, 0, 0, 3, 0, 0, 28, 50 },
			{ 0, 0, 0, 0, 0, 0, 1, 0, 0, 30, 90 }, { 0, 0, 0, 0, 0, 0, 2, 0, 0, 35, 85 }, { 0, 0, 0, 0, 0, 0, 3, 0, 0, 40, 80 },
			{ 0, 0, 0, 0, 0, 0, 1, 0, 0, 40, 120 }, { 0, 0, 0, 0, 0, 0, 2, 0, 0, 45, 110 }, { 0, 0, 0, 0, 0, 0, 3, 0, 0, 50, 100 } };
	/** Skill rows: {.., .., .., .., damage bonus, .., .., .., .., effect percent}. */
	public static final short[][] nodeTable = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 20, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 30, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 40, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 50, 0, 0, 0, 0, 20 }, { 0, 0, 0, 0, 70, 0, 0, 0, 0, 30 }, { 0, 0, 0, 0, 90, 0, 0, 0, 0, 40 },
			{ 0, 0, 0, 0, 80, 0, 0, 0, 0, 50 }, { 0, 0, 0, 0, 100, 0, 0, 0, 0, 60 }, { 0, 0, 0, 0, 120, 0, 0, 0, 0, 70 },
			{ 0, 0, 0, 0, 120, 0, 0, 0, 0, 30 }, { 0, 0, 0, 0, 150, 0, 0, 0, 0, 40 }, { 0, 0, 0, 0, 180, 0, 0, 0, 0, 50 } };
	/** Skill rows: {name, text with M, X and Y for the rank's values}. */
	public static final String[][] textTable = { { "", "" },
			{ "\u65cb\u98ce\u65a9", "\u6d88\u8017M\u9b54\u6cd5\uff0c\u4f24\u5bb3\u63d0\u9ad8" }, { "\u65cb\u98ce\u65a9", "\u6d88\u8017M\u9b54\u6cd5\uff0c\u4f24\u5bb3\u63d0\u9ad8" },
			{ "\u65cb\u98ce\u65a9", "\u6d88\u8017M\u9b54\u6cd5\uff0c\u4f24\u5bb3\u63d0\u9ad8" }, { "\u70c8\u706b\u51b2\u51fb", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u71c3\u70e7" },
			{ "\u70c8\u706b\u51b2\u51fb", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u71c3\u70e7" }, { "\u70c8\u706b\u51b2\u51fb", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u71c3\u70e7" },
			{ "\u96f7\u9706\u4e07\u94a7", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u7729\u6655" }, { "\u96f7\u9706\u4e07\u94a7", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u7729\u6655" },
			{ "\u96f7\u9706\u4e07\u94a7", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u7729\u6655" },
			{ "\u51b0\u5c01\u5343\u91cc", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u51b0\u51bb" }, { "\u51b0\u5c01\u5343\u91cc", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u51b0\u51bb" },
			{ "\u51b0\u5c01\u5343\u91cc", "\u6d88\u8017M\u9b54\u6cd5\uff0cY%\u51b0\u51bb" } };

	// ---- monsters ----
	/** Per monster kind, its reward drops (rows of itemTable). */
	public static final short[][] rewardDrops = { { 0, 1 }, { 0, 1 }, { 1 }, { 45 } };
	/** Reward rows: {.., .., .., type 0-4}. */
	public static final short[][] rewardTable = new short[46][];
	/** Per monster kind, its loot (item rows of category 0 or 4). */
	public static final short[][] lootDrops = { { 0, 1 }, { 0 }, { 1 }, { 0, 1 } };
	/** Drop rows: {the item's frame in the item pack}. */
	public static final short[][] itemTable = new short[46][];
	/** The looks of a breakable object's item and potion drops. */
	public static final short[][] itemFrames = { { 0 }, { 1 } };
	/**
	 * Holds the same rows as itemFrames: row 0 is frame 0 and row 1 is frame 1.
	 */
	public static final short[][] potionFrames = { { 0 }, { 1 } };

	static {
		// Runs after the tables above exist and covers all 46 rows of both tables.
		for (int i = 0; i < itemTable.length; i++) {
			// Every drop row points at the frame equal to its own index, so row 7 gives frame 7.
			itemTable[i] = new short[] { (short) i };
			// The reward type cycles from 0 to 4 with the row: row 7 gets 7 % 5 = 2, and row 45
			// gets 0.
			rewardTable[i] = new short[] { 0, 0, 0, (short) (i % 5) };
		}
	}
}
