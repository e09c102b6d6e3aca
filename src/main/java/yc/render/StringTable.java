/*
 * Holds the asset path of the story text in one static field.
 */
package yc.render;

/** The text table of the story lines (see Game.loadStrings). */
public final class StringTable {
	public static String table = "bin/text/story.txt";
}
