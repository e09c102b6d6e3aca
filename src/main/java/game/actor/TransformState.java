/*
 * Stores the hero's current look in one static field; set replaces it.
 */
package game.actor;

/** The hero's look: 0 normal, 1 transformed. */
public final class TransformState {
	public static int current;

	public static void set(int state) {
		current = state;
	}
}
