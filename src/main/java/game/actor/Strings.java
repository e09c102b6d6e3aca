/*
 * Looks up a display name by animation pack index; indexes out of range give an empty string.
 */
package game.actor;

/** Names shown for the monsters, by animation pack. */
public final class Strings {
	private static final String[] names = { "\u82f1\u96c4", "\u72fc\u5996", "\u77f3\u5996", "\u9b54\u5c06", "\u5c71\u8d3c" };

	public static String nameOf(int pack) {
		return pack >= 0 && pack < names.length ? names[pack] : "";
	}
}
