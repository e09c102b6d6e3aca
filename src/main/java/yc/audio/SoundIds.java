/*
 * Integer sound ids, each both the index into SoundPlayer's table and the number of its asset
 * file. Every id must stay below COUNT, which sizes that table. A skill offset above 11 would run
 * into comboBase, and a combo step above 3 would pass COUNT.
 */
package yc.audio;

/**
 * The game's sound ids: sound n plays assets/sound/n.wav.
 */
public final class SoundIds {
	public static final int click = 0;
	public static final int pickup = 1;
	public static final int UPGRADE = 2;
	public static final int levelUp = 3;
	public static final int dodge = 4;
	public static final int death = 5;
	public static final int deathJingle = 6;
	public static final int playerHit = 7;
	public static final int monsterHit = 8;
	public static final int enemyDeath = 9;
	public static final int warp = 10;
	public static final int SPECIAL = 11;
	public static final int skillExtra = 12;
	public static final int skillHeavy = 13;
	/** Skill sounds follow from skillBase by the skill's offset. */
	public static final int skillBase = 14;
	/** Combo hits follow from comboBase by the combo step. */
	public static final int comboBase = 26;
	public static final int COUNT = 30;
}
