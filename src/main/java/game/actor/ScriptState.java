/*
 * One static flag, shared by every class that checks for a running script.
 */
package game.actor;

/** Set while a scene script (a cut-scene of 9-byte records) is playing. */
public final class ScriptState {
	public static boolean running;
}
