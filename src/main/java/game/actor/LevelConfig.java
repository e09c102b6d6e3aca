/*
 * Static progress tables indexed by level and stage, sized by LEVELS and STAGES; reset clears them
 * to a fresh start and also runs once when the class is first used.
 */
package game.actor;

/**
 * The stages and what the player has done in them. Stage table rows: {gem item id}.
 */
public final class LevelConfig {
	public static final int LEVELS = 2;
	public static final int STAGES = 3;
	public static int currentLevel;
	public static boolean[] unlocked = new boolean[LEVELS];
	/** Best and last time of each level, in seconds. */
	public static int[][] levelTimes = new int[LEVELS][2];
	public static boolean[][] cleared = new boolean[LEVELS][STAGES];
	public static boolean[][] perfect = new boolean[LEVELS][STAGES];
	public static int[][] scores = new int[LEVELS][STAGES];
	public static boolean[] rewards = new boolean[LEVELS];
	public static boolean[] smsLevels = new boolean[LEVELS];
	public static boolean[][] smsStages = new boolean[LEVELS][STAGES];
	public static short[][] smsCounts = new short[LEVELS][STAGES];
	public static boolean[] battleFlags = new boolean[6];
	/**
	 * Indexed by stage; the last row holds -1 in place of an item id.
	 */
	public static final short[][] stageTable = { { 24 }, { 25 }, { 26 }, { -1 } };

	/** A new journey: only the first level open, nothing done. */
	public static void reset() {
		currentLevel = 0;
		for (int i = 0; i < LEVELS; i++) {
			unlocked[i] = i == 0;
			levelTimes[i][0] = levelTimes[i][1] = 0;
			rewards[i] = false;
			smsLevels[i] = false;
			for (int j = 0; j < STAGES; j++) {
				cleared[i][j] = false;
				perfect[i][j] = false;
				scores[i][j] = 0;
				smsStages[i][j] = false;
				smsCounts[i][j] = 0;
			}
		}
		// Replaced with a new array rather than cleared, so a reference kept to the old array no
		// longer sees these flags.
		battleFlags = new boolean[6];
	}

	static {
		// Runs reset at class load so the tables start with only the first level unlocked.
		reset();
	}
}
