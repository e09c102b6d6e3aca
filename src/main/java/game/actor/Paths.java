/*
 * Static data tables: routes, the dx, dy tracks they name, and spawn groups that list rows of the
 * entries table. Every group is first set to an empty array, so an unfilled group reads as zero
 * rows, not null. Only the groups filled in below spawn anything.
 */
package game.actor;

/**
 * Movement and spawn tables. A route is rows of {track, repeats, pause}; a track is dx, dy pairs
 * walked one pair a tick. A spawn group is rows of {entry id}; an entry is rows of 14 values
 * (see SpawnedUnit.spawnGroup): unused, pack, action, damage bonus, angle, speed, end frame,
 * x and y acceleration, x and y offset, flags, extra, kind.
 */
public final class Paths {
	/**
	 * One route: track 0 twice then pause 10, then track 1 twice then pause 10.
	 */
	public static final short[][][] routes = { { { 0, 2, 10 }, { 1, 2, 10 } } };
	/**
	 * Track 0 moves 16 pixels right over four ticks and track 1 moves the same distance back.
	 */
	public static final short[][] offsets = { { 4, 0, 4, 0, 4, 0, 4, 0 }, { -4, 0, -4, 0, -4, 0, -4, 0 } };
	public static final short[][][] groups = new short[64][][];
	public static final short[][][] entries = {
			// 0: a bolt flying forward from the shooter's chest
			{ { 0, 23, 0, 0, 0, 12, -1, 0, 0, 30, -40, 0, 0, 0 } },
			// 1: a blast on the spot
			{ { 0, 23, 1, 10, 0, 0, -1, 0, 0, 40, 0, 2, 0, 0 } } };

	static {
		for (int g = 0; g < groups.length; g++) {
			groups[g] = new short[0][];
		}
		// the hero's skills (n), the aura and pet shots (16 + n), monster shots (32 + n), monster blasts (48 + n)
		groups[1] = new short[][] { { 0 } };
		groups[2] = new short[][] { { 1 } };
		groups[16] = new short[][] { { 1 } };
		groups[18] = new short[][] { { 1 } };
		groups[17] = new short[][] { { 0 } };
		groups[32] = new short[][] { { 0 } };
		groups[33] = new short[][] { { 1 } };
		groups[48] = new short[][] { { 1 } };
	}
}
