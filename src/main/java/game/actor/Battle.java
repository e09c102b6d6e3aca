/*
 * Battle-wide values kept in static fields that the actor classes read and update; the class has
 * no behaviour of its own.
 */
package game.actor;

/** The battle record: special equipment ids, equipment effects by slot, rounds won and lost. */
public final class Battle {
	public static short[] markedIds = { 40, 41 };
	/** Per equipment slot: {effect, value}. */
	public static int[][] equipEffects = new int[6][2];
	public static int roundsWon;
	public static int roundsLost;
}
