/*
 * A single static counter, which Game.update advances by tickRate on each play tick.
 */
package game.actor;

/** Play time in milliseconds, counted by the game loop and saved with the progress. */
public final class Clock {
	public static long elapsed;
}
