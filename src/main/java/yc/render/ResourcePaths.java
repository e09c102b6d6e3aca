/*
 * Static path prefix for animation packs, relative to the assets root.
 */
package yc.render;

/** Where the game's resources lie in the app's assets. */
public final class ResourcePaths {
	public static String animPrefix = "bin/ani/";
}
