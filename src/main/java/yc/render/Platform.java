/*
 * Closes the game by finishing the running activity, if one has been created.
 */
package yc.render;

import yc.video.appsms.egame.GameActivity;

/** The host platform. */
public final class Platform {
	/** Ends the game's activity. */
	public static void exit() {
		if (GameActivity.instance != null) {
			GameActivity.instance.finish();
		}
	}
}
