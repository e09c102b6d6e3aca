/*
 * Static quick-use slots shared by the whole game, four of them, each holding a count.
 */
package game.actor;

/** The quick-use slots of the current scene and how many each holds. */
public final class Inventory {
	public static int currentScene;
	public static Slot[] slots = { new Slot(), new Slot(), new Slot(), new Slot() };

	public static final class Slot {
		public short count;
	}
}
