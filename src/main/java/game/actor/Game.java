/*
 * Holds all engine state in static fields and drives it. update runs one tick: screen logic,
 * input, then the hero and every active actor through step. paint draws the title, the intro, or
 * the stage with its HUD layers, and touch routes input by the same state checks. loadLevel
 * rebuilds a stage from a text file through createUnit, which picks a slot, loads the actor's pack
 * and builds the actor by class id. The hero survives a level change by being placed back in slot
 * 0. The camera follows its target by a bounded step each tick, is clamped to the map, and its
 * view box is copied into the stage actor.
 */
package game.actor;

import android.util.Log;
import android.widget.Toast;

import com.yc.framework.core.YiCaiGameActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.audio.Audio;
import yc.render.effect.GiftAnimation;
import yc.render.effect.Particle;
import yc.render.image.GameImage;

/**
 * The engine: the state machine (title, story, play), the current stage with its map, camera and
 * actors, the actor tables and lookups, messages and hints, resources and scripts. The host calls
 * {@link #update()} every {@link #delayMs} and {@link #paint(Graphics)} each frame, and hands
 * touches to {@link #touch(int, int, boolean)}. The logical screen is 800x480.
 */
public final class Game {
	public static final int STATE_TITLE = 0;
	public static final int STATE_PLAY = 1;
	/** In-game screens (screenId). */
	public static final byte SCREEN_PLAY = 4;
	public static final byte SCREEN_RESULT = 9;
	public static final byte SCREEN_DEATH = 17;
	/** Actor classes by class id (attrs[0]). */
	public static final int CLASS_HERO = 0, CLASS_UNIT = 1, CLASS_ENEMY_UNIT = 2, CLASS_MONSTER = 3, CLASS_MONSTER2 = 4,
			CLASS_PET = 5, CLASS_CHASER = 6, CLASS_MELEE = 7, CLASS_CREATURE = 8, CLASS_SPRITE_MOVER = 9, CLASS_SUMMON_GATE = 10,
			CLASS_WAVE = 11, CLASS_MARKER = 12, CLASS_SPAWNED = 13, CLASS_STAGE = 14, CLASS_INTRO = 15, CLASS_RESULT = 16,
			CLASS_IDLE = 17, CLASS_GROUP = 18, CLASS_CHASER_NPC = 19, CLASS_LOOT = 20;
	/** Class id to type: 1 the hero, 16 a prop showing progress against stats[8]. */
	public static final short[] typeTable = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16, 16, 0, 0 };
	/** Class id to capabilities: 1 frames never advance, 2 solid (blocks other solids), 4 drawn with its palette. */
	public static final byte[] classFlags = { 2 | 4, 2, 2, 2, 2, 0, 0, 2, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1 };
	/** Events of an actor the hero reaches (attrs[5]): the next stage, the start of a wave. */
	public static final int EVENT_NEXT_STAGE = 0, EVENT_WAVE = 1;
	/**
	 * Size of the actor table: slot 0 holds the hero, slots 1 to 127 everyone else.
	 */
	public static final int MAX_ACTORS = 128;
	public static final int LAST_LEVEL = LevelConfig.LEVELS - 1;

	// ---- loop ----
	public static int currentState = STATE_TITLE;
	public static byte screenId = SCREEN_PLAY;
	/** Milliseconds between two updates: 30, 150 in slow motion. */
	public static long delayMs = 30L;
	/** Milliseconds one tick stands for. */
	public static int tickRate = 30;
	/**
	 * Counts every tick, including ticks on the title. Its low bit alternates the direction of the
	 * screen shake.
	 */
	public static long tickCount;
	/** 4 while the hero takes input. */
	public static int keyState;
	public static boolean touchLocked;
	public static boolean busy;
	public static boolean debugEnabled;
	public static int version;
	public static boolean videoPlaying;

	// ---- the hero and the stage ----
	public static Enemy hero;
	public static TileMap map;
	/**
	 * Packs by id. loadPack fills an entry once, and nothing here removes it.
	 */
	public static AnimationPack[] animations = new AnimationPack[64];
	/** The pack of the shared effects (sparks, flashes, digits, status marks). */
	public static short spriteSet = 10;
	public static Actor[] actors = new Actor[MAX_ACTORS];
	/** Slots of the actors taking part this tick, activeCount of them. */
	public static int[] actorIndex = new int[MAX_ACTORS];
	public static int activeCount;
	/** Actors a summon gate brought in this tick. */
	public static Vector actorPool = new Vector();
	public static WaveController currentWave;
	/** The hero's summoned allies, kept as a wave keeps its members; the stages summon none. */
	public static WaveController spawnGroup;
	public static StageActor camera;
	public static int cameraX;
	public static int cameraY;
	private static Actor cameraTarget;
	/**
	 * The most the camera moves per axis in one tick.
	 */
	private static int cameraSpeed = 15;
	/** The part of the map on screen: left, top, right, bottom. */
	public static short[] viewBounds = new short[4];
	/** Where the hero may walk: left, top, right, bottom. */
	public static short[] walkArea = new short[4];
	/** The stage's own walk area, which a wave's arena replaces while it runs. */
	private static final short[] stageWalkArea = new short[4];
	public static short[] mapOffset;
	public static GameImage sceneImage;
	public static GameImage sceneOverlay;
	public static int levelId;
	public static int sceneId;
	public static byte sceneType;
	public static int sceneMode;
	public static int sceneParam;
	public static short[] sceneFlags = new short[200];
	public static int currentMode;
	public static short[] stats = new short[16];
	/**
	 * Row 0 is a copy of the hero's attrs as the stage placed him.
	 */
	public static short[][] spawnPoints = new short[1][];
	public static int[] touchCenter = { 100, 380 };
	public static int[] flags = new int[100];
	public static int[] notifyTrack = new int[64];
	/** The kill quests: groups of four strings {quest, enemy pack, total, killed}. */
	public static Vector eventRecords = new Vector();

	// ---- scripts ----
	/** Per scene, its scripts of 9-byte records (Actor.updateFrame). */
	public static byte[][][] scripts = new byte[LevelConfig.LEVELS][][];
	public static int sceneIndex;
	/**
	 * A third of scriptTick, rounded down.
	 */
	public static int scriptTime;
	public static int scriptTick;
	public static int scriptDirection = -1;
	public static boolean inCutscene;

	// ---- progress ----
	public static int score;
	public static int gold;
	public static int tokens;
	public static int kills;
	public static int killCount;
	public static int stageCounter;
	public static int stagesCleared;
	public static boolean stageFinished;
	public static boolean stageRewarded;
	public static boolean levelDone;
	public static boolean levelEnded;
	public static int levelTimer;
	public static long regenTimer;
	public static long battleTimer;
	public static boolean timerEnabled;
	public static boolean timerPaused;
	public static boolean pendingFlag;
	public static boolean resetPending;
	public static boolean clearPending;
	public static boolean clearPendingB;
	public static int bonusPoints;
	public static int rewardCount;
	public static String rewardText = "";
	public static boolean awaitingRevive;
	public static int savedHp;
	public static int savedMp;
	public static int levelUpFrame;
	public static int selectedSkillSlot = -1;
	public static int skillButtonState;
	public static int startIndex = -1;
	public static boolean refresh;

	// ---- saves ----
	public static int saveSlot;
	public static boolean[] slotUsed = new boolean[1];
	public static boolean[] claimed = new boolean[1];
	public static int smsPoints;
	public static int smsTotal;
	public static boolean smsUnlocked;
	public static short heroSmsMain;
	public static short heroSmsExtra;
	public static short roleStage;
	public static boolean roleFlag;
	public static boolean progressFlag;
	public static int publicCounter;
	public static short[] loadedRoleList;

	// ---- HUD, messages and hints ----
	public static boolean dirty;
	public static boolean dirtyInventory;
	public static boolean dirtyStatus;
	public static boolean hudDirty;
	/** The target's health bar: value, maximum, name, icon pack and kind. */
	public static int hudValue;
	public static int hudMax;
	public static String hudName = "";
	public static int hudIcon = -1;
	public static int hudType;
	/** The message box of a summon gate or a wave. */
	public static boolean showHud;
	public static String hudText = "";
	public static boolean messageVisible;
	public static String messageText = "";
	public static String[] messageLines;
	public static boolean wideText;
	public static String lastMessage;
	public static boolean messagePending;
	public static String hintText = "";
	public static int hintX;
	public static int hintY;
	public static String noticeText = "";
	private static long noticeUntil;
	public static Vector floatTexts = new Vector();
	public static int viewX;
	public static int[] viewOffset = new int[2];
	public static int playerSlot;
	public static int packIndex = 11;
	public static Image shuziImage, shuziDownImage, shuziNImage, peiyangDownImage, peiyangUpImage, peiyangImage, numtimeImage,
			moneyImage, proImage, levelImage, skillLevImage, pillImage, num12Image, num13Image;
	/**
	 * Pixels of shake, already doubled by shake().
	 */
	private static int shakeStrength;
	private static long shakeUntil;
	/**
	 * One running Animation per overlay effect id. It is dropped once it has played, so the next
	 * call starts it again.
	 */
	private static final Animation[] overlayAnims = new Animation[128];
	/** The HUD action held (a direction 1-4) and the one tapped this tick, or -1. */
	static int heldAction = -1;
	/**
	 * Reset at the end of every play tick, so a tap is seen for one tick only.
	 */
	static int tappedAction = -1;

	// =============================================================================================
	// the loop

	/** Once, when the host starts: the UI layout, the HUD's pack, the gift box, the sound setting, the title. */
	public static void start() {
		// State is reset first, so the title opens on an empty journey.
		resetState();
		new MapOverlay("bin/ui/layout.bin", "bin/ui/sprites.bin");
		GiftAnimation.loadImages();
		// The HUD pack and the shared effects pack are loaded before any stage needs them.
		loadPack(packIndex);
		loadPack(spriteSet);
		SaveSlots.loadSlot("RMS_YC_SOUND", SaveSlots.defaultSlot);
		enterState(STATE_TITLE);
	}

	public static void enterState(int state) {
		currentState = state;
		if (state == STATE_TITLE) {
			MainMenu.state = 0;
			MainMenu.enterMainMenu();
		}
	}

	/** One tick of the current state. */
	public static void update() {
		// Counted before the state check, so tickCount also advances on the title.
		tickCount++;
		// Only the play state runs ticks, and none run while the opening video is up.
		if (currentState != STATE_PLAY || videoPlaying) {
			return;
		}
		GameScreen.update();
		Clock.elapsed += tickRate;
		GameScreen.playTime += 1L;
		Input2.update();
		// While the intro plays, only the screen, the clock and the input advance; actors and the
		// camera wait.
		if (IntroScene.introPlayed) {
			return;
		}
		keyState = screenId == SCREEN_PLAY ? 4 : 0;
		scriptTick++;
		// scriptTime steps once every three ticks: tick 7 gives 2.
		scriptTime = scriptTick / 3;
		// The list is built before any actor acts. An actor placed during this tick first acts on
		// the next tick.
		indexActors();
		// The hero acts first because slot 0 is never in actorIndex.
		step(hero);
		for (int i = 0; i < activeCount; i++) {
			step(actors[actorIndex[i]]);
		}
		actorPool.removeAllElements();
		tappedAction = -1;
		// The camera moves after the actors, so it follows where they ended up this tick.
		followCamera();
		// A message held back while another was showing appears once the box is free.
		if (messagePending && !messageVisible) {
			messagePending = false;
			showMessage(lastMessage);
		}
	}

	/** An active actor acts, unless it is dead (8192), as it is then not drawn either; a wave that ends gives the stage its walk area back. */
	private static void step(Actor actor) {
		if (actor != null && actor.hasFlag(8) && !actor.hasFlag(8192)) {
			// Only a wave's true return matters: it gives back the stage walk area that applyAttrs
			// replaced. Other actors' return values are ignored.
			if (actor.dispatchState() && actor instanceof WaveController) {
				System.arraycopy(stageWalkArea, 0, walkArea, 0, 4);
			}
			actor.playFrame();
		}
	}

	/** Lists the active actors other than the hero, who stands in slot 0. */
	private static void indexActors() {
		activeCount = 0;
		// Starts at 1 so the hero is not stepped twice.
		for (int i = 1; i < actors.length; i++) {
			if (actors[i] != null && actors[i].hasFlag(8)) {
				actorIndex[activeCount++] = i;
			}
		}
	}

	public static void paint(Graphics g) {
		if (currentState == STATE_TITLE) {
			MainMenu.paintScreen(g);
			return;
		}
		if (IntroScene.introPlayed) {
			IntroScene.current.drawIntro(g);
			return;
		}
		// Shake shifts cameraX only while the stage is drawn and then restores it, so followCamera
		// and clamping never see it. shake(3, ms) alternates +6 and -6 pixels by tick.
		int shakeX = 0;
		if (System.currentTimeMillis() < shakeUntil) {
			shakeX = (tickCount & 1) == 0 ? shakeStrength : -shakeStrength;
		}
		cameraX += shakeX;
		paintStage(g);
		cameraX -= shakeX;
		SceneView.render(g);
		if (showHud) {
			HudRenderer.drawMessageBox(g, hudText);
		}
		flushDialog(g);
		if (GameScreen.shopOpen) {
			GameScreen.paintShop(g);
		}
		Particle.updateAndDraw();
	}

	private static void paintStage(Graphics g) {
		drawBackdrop(g, 0);
		if (map != null) {
			map.paint(g, cameraX, cameraY);
		}
		// painter's order: lower on the screen is nearer
		ArrayList<Actor> order = new ArrayList<Actor>();
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			// Flag 16 marks an actor to be drawn; flag 8192 hides it even then.
			if (a != null && a.hasFlag(16) && !a.hasFlag(8192)) {
				order.add(a);
			}
		}
		// Sorting by y (attrs[9]) makes an actor lower on the screen draw later and cover those
		// above it. List.sort is stable, so actors with equal y stay in slot order.
		order.sort((a, b) -> a.attrs[9] - b.attrs[9]);
		for (Actor a : order) {
			a.paint(g, a.attrs[8] - cameraX, a.attrs[9] - cameraY);
		}
		if (sceneOverlay != null) {
			GameImage.draw(g, sceneOverlay, -cameraX, -cameraY, 0);
		}
		Effect.drawAll(g);
		// Walks backwards so removing a finished text does not skip the next one.
		for (int i = floatTexts.size() - 1; i >= 0; i--) {
			if (((FloatText) floatTexts.elementAt(i)).paint(g)) {
				floatTexts.removeElementAt(i);
			}
		}
	}

	/** A touch at x, y of the 800x480 screen; down is false when it is lifted. */
	public static void touch(int x, int y, boolean down) {
		GameScreen.touchX = x;
		GameScreen.touchY = y;
		if (currentState == STATE_TITLE) {
			if (down) {
				MainMenu.handleKey(x, y);
			}
			return;
		}
		if (IntroScene.introPlayed) {
			// A press at or beyond (730, 430) skips every remaining intro line. The loop stops
			// early if skipping ends the intro.
			if (down && x >= 730 && y >= 430) {
				IntroScene intro = IntroScene.current;
				while (IntroScene.introPlayed && intro.lineIndex < intro.lines.length) {
					intro.skipLine();
				}
			}
			return;
		}
		if (down) {
			Particle.spawn(x, y);
		}
		GameScreen.touch(x, y, down);
	}

	public static int keyDown() {
		// The direction held on the HUD, 1 to 4, or -1.
		return heldAction;
	}

	public static int keyPressed() {
		return tappedAction;
	}

	// =============================================================================================
	// starting, loading and leaving

	/** A new journey in slot: the hero at level 1 on the first stage, the story first. */
	public static void startGame(int slot) {
		saveSlot = slot;
		resetState();
		LevelConfig.reset();
		// Clearing the hero makes loadLevel use the scene's own hero instead of keeping one.
		setHero(null);
		loadLevel(0);
		slotUsed[0] = true;
		playVideo();
	}

	/** The opening video, full screen over the stage, which waits until it ends (or a key ends it). */
	static void playVideo() {
		android.app.Activity activity = YiCaiGameActivity.instance;
		if (activity != null) {
			// update skips play ticks while this is true.
			videoPlaying = true;
			activity.startActivity(new android.content.Intent(activity, yc.video.appsms.egame.VideoSurfaceDemo.class));
		}
	}

	/** Resumes the saved hero (SaveSlots has read every store) on its saved stage. */
	public static void loadGame(int slot) {
		saveSlot = slot;
		// SaveSlots must already have read the stores, since the hero comes from saves[0].
		Enemy saved = SaveSlots.saves[0];
		setHero(saved);
		IntroScene.introPlayed = false;
		// loadLevel finds this hero with no attrs and hands him the scene's hero line.
		loadLevel(LevelConfig.currentLevel);
		// the figures that follow from the saved level and equipment; health and mana stay as saved
		saved.recalcStats((byte) 1);
	}

	/** The back key: on the title the exit question opens or a dialog closes; a stage is left for the title. */
	public static void back() {
		if (currentState == STATE_TITLE) {
			// State 0 goes to 6; any other state goes back to 0.
			MainMenu.state = MainMenu.state == 0 ? (byte) 6 : 0;
		} else {
			returnToTitle();
		}
	}

	/** Leaves the stage for the title, saving the progress first. */
	public static void returnToTitle() {
		// Saves before clearSession, which drops the hero.
		saveGame();
		clearSession();
		enterState(STATE_TITLE);
	}

	/** Writes the progress into every store of the save. */
	public static void saveGame() {
		String[] stores = { "RMS_YC_ROL_HD2", "RMS_YC_SEN_HD2", "RMS_YC_PUB_HD2", "RMS_YC_BATTLE", "RMS_YC_SMS", "RMS_YC_HEROSMS",
				"RMS_YC_QIFUSMS" };
		for (String store : stores) {
			// Every store is written to the same default slot.
			SaveSlots.saveSlot(store, SaveSlots.defaultSlot);
		}
	}

	/** The next level, or the title after the last. */
	public static void advanceLevel(int level) {
		int next = level + 1;
		// The level is marked cleared even when it is the last one.
		LevelConfig.cleared[level][0] = true;
		// advanceLevel(2) unlocks level 3, saves and loads it. Past LAST_LEVEL, the game goes to
		// the title instead.
		if (next > LAST_LEVEL) {
			returnToTitle();
			return;
		}
		LevelConfig.unlocked[next] = true;
		LevelConfig.currentLevel = next;
		// Saves before loading, so the stored progress already points at the new level.
		saveGame();
		loadLevel(next);
	}

	private static void setHero(Enemy enemy) {
		hero = enemy;
	}

	/**
	 * Loads stage level (bin/scene/<level>.txt): its map, packs, actors and scripts. Lines:
	 * {@code map <id>}, {@code packs <id>...}, {@code effects <pack>}, {@code walk <l t r b>},
	 * {@code script <hex of 9-byte records>}, {@code actor <attrs...>} with attrs[1] its slot, and
	 * {@code wave <slot> <member slots...>} listing a wave's members. The hero, when one is playing
	 * already, takes the place of the scene's hero; a pet goes with the hero.
	 */
	static void loadLevel(int level) {
		// Taken before the slots are cleared, so the hero can be placed back in slot 0.
		Enemy keptHero = hero;
		clearStage();
		levelId = level;
		sceneIndex = level;
		sceneId = level;
		LevelConfig.currentLevel = level;
		ArrayList<byte[]> levelScripts = new ArrayList<byte[]>();
		try (BufferedReader in = openText("bin/scene/" + level + ".txt")) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] w = words(line);
				if (w[0].equals("map")) {
					map = TileMap.load(Integer.parseInt(w[1]));
				} else if (w[0].equals("packs")) {
					for (int i = 1; i < w.length; i++) {
						loadPack(Integer.parseInt(w[i]));
					}
				} else if (w[0].equals("effects")) {
					spriteSet = Short.parseShort(w[1]);
				} else if (w[0].equals("walk")) {
					for (int i = 0; i < 4; i++) {
						// The stage area is kept separately so it can be restored when a wave that
						// narrowed walkArea ends.
						walkArea[i] = stageWalkArea[i] = Short.parseShort(w[i + 1]);
					}
				} else if (w[0].equals("script")) {
					levelScripts.add(hex(w[1]));
				} else if (w[0].equals("wave")) {
					// Looks up the wave and its members by slot in actors, so they must already be
					// there when this line is read.
					for (int i = 2; i < w.length; i++) {
						((WaveController) actors[Integer.parseInt(w[1])]).addMember(actors[Integer.parseInt(w[i])]);
					}
				} else if (w[0].equals("actor")) {
					short[] attrs = AnimationPack.numbers(w);
					if (attrs[0] == CLASS_HERO && keptHero != null) {
						// A hero read from the save has no attrs yet and takes the whole line.
						if (keptHero.attrs == null) {
							// a hero read from the save: the scene places him, his stats stay as saved
							keptHero.attrs = attrs;
						} else {
							// A hero already playing keeps his attrs and only moves to the scene's
							// position.
							keptHero.attrs[8] = attrs[8];
							keptHero.attrs[9] = attrs[9];
						}
						actors[0] = keptHero;
						setHero(keptHero);
						continue;
					}
					Actor actor = createUnit(attrs);
					// Without a kept hero, an Enemy read from the file becomes the hero.
					if (actor instanceof Enemy) {
						setHero((Enemy) actor);
					} else if (actor instanceof Monster3 && hero.companion == null) {
						hero.attachCompanion((Monster3) actor);
					}
				}
			}
		} catch (IOException e) {
			// A read error is logged, and the stage goes on with whatever was read before it.
			Log.e("Game", "stage " + level, e);
		}
		scripts[level] = levelScripts.toArray(new byte[0][]);
		// Every stage must place a hero, since this reads the hero's attrs.
		spawnPoints[0] = hero.attrs.clone();
		screenId = SCREEN_PLAY;
		currentState = STATE_PLAY;
		flags[66] = 1;
		SceneView.setMode(0);
		setCameraTarget(hero, 15);
		// Centres the view (800x480) on the hero; clamping then keeps it inside the map.
		setCamera(hero.attrs[8] - 400, hero.attrs[9] - 240);
		// The story runs only on level 0, once, with rewards[0] as the record that it has played.
		if (level == 0 && !IntroScene.introPlayed && !LevelConfig.rewards[0]) {
			startStory();
		}
	}

	/** Plays the stage's story (its IntroScene actor) once, then the guided tutorial. */
	private static void startStory() {
		for (Actor actor : actors) {
			if (actor instanceof IntroScene) {
				// Set before the intro starts, so a reload of level 0 never plays it again.
				LevelConfig.rewards[0] = true;
				((IntroScene) actor).start(actor);
				GameScreen.startTutorial();
				return;
			}
		}
	}

	private static byte[] hex(String s) {
		// Two hex digits per byte, so "0aff" gives {10, -1}. A trailing odd digit is ignored.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// "ff" parses to 255 and is stored in the byte as -1.
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static void loadPack(int id) {
		// A pack that failed to load leaves its entry null, so a later call tries again. A
		// negative id means no pack.
		if (id >= 0 && animations[id] == null) {
			try {
				animations[id] = AnimationPack.load(id);
			} catch (IOException e) {
				Log.e("Game", "pack " + id, e);
			}
		}
	}

	/** Loads every pack a present actor names that is not loaded yet. */
	public static void prepare() {
		for (Actor actor : actors) {
			// attrs[6] is the actor's pack id; a negative value means it has none.
			if (actor != null && actor.attrs[6] >= 0) {
				loadPack(actor.attrs[6]);
			}
		}
	}

	private static void clearStage() {
		for (int i = 0; i < actors.length; i++) {
			// Slot 0 is cleared too, but the hero field itself is kept.
			actors[i] = null;
		}
		activeCount = 0;
		currentWave = null;
		camera = null;
		floatTexts.removeAllElements();
		Monster3.groundLoot.removeAllElements();
		showHud = false;
		messageVisible = false;
		messagePending = false;
		GameScreen.shopOpen = false;
		IntroScene.introPlayed = false;
		Input2.recording = false;
		Input2.inputLocked = false;
		for (int i = 0; i < Effect.effects.length; i++) {
			Effect.effects[i] = null;
		}
		for (int i = 0; i < Effect.overlays.length; i++) {
			Effect.overlays[i] = null;
		}
	}

	/** The stage's own state goes: the hero, the stage and the session counters. */
	public static void clearSession() {
		clearStage();
		setHero(null);
		Particle.deactivateAll();
		score = 0;
		kills = 0;
		killCount = 0;
		tickCount = 0;
		scriptTick = 0;
		scriptTime = 0;
	}

	/** Everything a journey gathered goes back to its start; the stores keep what was saved. */
	public static void resetState() {
		// Clears the stage and hero as well, through clearSession.
		clearSession();
		slotUsed[0] = false;
		gold = 0;
		tokens = 0;
		stageCounter = 0;
		stagesCleared = 0;
		bonusPoints = 0;
		eventRecords.removeAllElements();
		for (int i = 0; i < flags.length; i++) {
			flags[i] = 0;
		}
		for (int i = 0; i < sceneFlags.length; i++) {
			sceneFlags[i] = 0;
		}
		Clock.elapsed = 0;
	}

	// =============================================================================================
	// actors

	public static Actor createActor(int classId) {
		// Class 20 and any unknown id both build a LootSpawner.
		switch (classId) {
		case CLASS_HERO:
			return new Enemy();
		case CLASS_UNIT:
			return new Unit();
		case CLASS_ENEMY_UNIT:
			return new EnemyUnit();
		case CLASS_MONSTER:
			return new Monster();
		case CLASS_MONSTER2:
			return new Monster2();
		case CLASS_PET:
			return new Monster3();
		case CLASS_CHASER:
			return new ChaserUnit();
		case CLASS_MELEE:
			return new MeleeUnit();
		case CLASS_CREATURE:
			return new Creature();
		case CLASS_SPRITE_MOVER:
			return new SpriteMover();
		case CLASS_SUMMON_GATE:
			return new SummonGate();
		case CLASS_WAVE:
			return new WaveController();
		case CLASS_MARKER:
			return new Marker();
		case CLASS_SPAWNED:
			return new SpawnedUnit();
		case CLASS_STAGE:
			return new StageActor();
		case CLASS_INTRO:
			return new IntroScene();
		case CLASS_RESULT:
			return new ResultPanel();
		case CLASS_IDLE:
			return new IdleActor();
		case CLASS_GROUP:
			return new GroupActor();
		case CLASS_CHASER_NPC:
			return new TargetChaser();
		default:
			return new LootSpawner();
		}
	}

	/**
	 * A new actor of the class attrs[0] on attrs: the hero in slot 0, others in slot attrs[1], or
	 * the first free slot when that is taken or out of range (SpawnedUnit's attrs carry none);
	 * null when all are taken.
	 */
	public static Actor createUnit(short[] attrs) {
		int slot = attrs[0] == CLASS_HERO ? 0 : attrs[1];
		// Class 13, slot 0 or below, a slot past the table, and a slot already taken all go to the
		// first free slot.
		if (attrs[0] != CLASS_HERO && (attrs[0] == CLASS_SPAWNED || slot <= 0 || slot >= actors.length || actors[slot] != null)) {
			slot = allocSlot();
			if (slot == -1) {
				return null;
			}
			// The slot actually chosen is written back into attrs.
			attrs[1] = (short) slot;
		}
		// The pack is loaded before the actor is built, so the actor's setup can use it.
		loadPack(attrs[6]);
		Actor actor = createActor(attrs[0]);
		actor.setAttrs(attrs);
		return actor;
	}

	/** Puts the actor in its slot (attrs[1]); a stage actor becomes the camera's box. */
	public static void register(Actor actor) {
		// Overwrites whatever actor is already in that slot.
		actors[actor.attrs[1]] = actor;
		if (actor instanceof StageActor) {
			camera = (StageActor) actor;
		} else if (actor instanceof WaveController && currentWave == null) {
			currentWave = (WaveController) actor;
		}
	}

	public static int allocSlot() {
		// Slot 0 is never handed out, as it belongs to the hero.
		for (int i = 1; i < actors.length; i++) {
			if (actors[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** The actor of that id (its slot), or null. */
	public static Actor findActor(int id) {
		return id >= 0 && id < actors.length ? actors[id] : null;
	}

	/**
	 * A live copy of a template actor in a free slot, visible and active, at the template's
	 * place; keepDead keeps the template's dead and done flags for the caller to clear.
	 */
	public static Actor spawn(Actor template, boolean keepDead) {
		short[] attrs = template.attrs.clone();
		// A slot of -1 forces createUnit to take the first free slot.
		attrs[1] = -1;
		if (!keepDead) {
			// Clears flags 8192 and 16384 and sets 16 and 8, so the copy is drawn and steps. A
			// flags value of 0x6005 becomes 0x001D (29).
			attrs[2] = (short) (attrs[2] & ~(8192 | 16384) | 16 | 8);
		}
		// Returns null when no slot is free.
		Actor copy = createUnit(attrs);
		return copy;
	}

	/** Fires the event of an actor the hero has reached: its body, or for one without a pack its area (attrs[10..13]). */
	public static void triggerEvent(Actor actor) {
		short[] area = actor.attrs[6] >= 0 ? actor.getHitBox() : actor.getAttrSnapshot();
		if (hero == null || !MathUtil.overlaps(hero.getHitBox(), area)) {
			return;
		}
		// Marked before the event is handled.
		actor.eventFired = true;
		if (actor.attrs[5] == EVENT_NEXT_STAGE) {
			screenId = SCREEN_RESULT;
			GameScreen.showResult();
		} else if (actor.attrs[5] == EVENT_WAVE && actor instanceof WaveController) {
			((WaveController) actor).endWave();
		}
	}

	/** The box a wave keeps the hero and camera in while it runs; the hero steps inside it. */
	public static void applyAttrs(short[] box) {
		// A box whose right edge is not past its left, or whose bottom is not below its top, is
		// ignored.
		if (box[2] > box[0] && box[3] > box[1]) {
			System.arraycopy(box, 0, walkArea, 0, 4);
			// Each coordinate is clamped into the box: a hero at x 50 with a box from 100 to 600
			// moves to x 100.
			hero.setPosition((short) Math.max(box[0], Math.min(box[2], hero.attrs[8])), (short) Math.max(box[1], Math.min(box[3], hero.attrs[9])));
		}
	}

	public static short readShort(byte high, byte low) {
		// 0x01 and 0xF4 give 500. A high byte of 0xFF gives a negative value, such as -256 for
		// 0xFF and 0x00.
		return (short) ((high & 0xFF) << 8 | low & 0xFF);
	}

	// =============================================================================================
	// camera

	public static void setCameraTarget(Actor actor, int speed) {
		cameraTarget = actor;
		cameraSpeed = speed;
	}

	public static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
		clampCamera();
	}

	private static void followCamera() {
		if (cameraTarget != null) {
			// Aims to keep the target 400 pixels from the left edge and 300 from the top.
			int dx = cameraTarget.attrs[8] - 400 - cameraX;
			int dy = cameraTarget.attrs[9] - 300 - cameraY;
			// Moves at most cameraSpeed per axis per tick. A gap of 40 pixels at speed 15 closes
			// in three ticks: 15, 15, then 10.
			cameraX += Math.max(-cameraSpeed, Math.min(cameraSpeed, dx));
			cameraY += Math.max(-cameraSpeed, Math.min(cameraSpeed, dy));
		}
		clampCamera();
	}

	private static void clampCamera() {
		if (map != null) {
			// The lower bound is applied last, so a map narrower than its view keeps the camera at
			// 0.
			cameraX = Math.max(0, Math.min(cameraX, map.getWidth() - map.getViewWidth()));
			cameraY = Math.max(0, Math.min(cameraY, map.getHeight() - map.getViewHeight()));
		}
		// The view box always spans the 800x480 logical screen from the clamped camera position.
		viewBounds[0] = (short) cameraX;
		viewBounds[1] = (short) cameraY;
		viewBounds[2] = (short) (cameraX + 800);
		viewBounds[3] = (short) (cameraY + 480);
		if (camera != null) {
			// The stage actor's attrs[10..13] always mirror the view box.
			System.arraycopy(viewBounds, 0, camera.attrs, 10, 4);
		}
	}

	/** Shakes the screen for ms milliseconds by strength pixels. */
	public static void shake(int strength, int ms) {
		shakeStrength = strength * 2;
		// Measured in wall-clock time, so a shake lasts the same time even in slow motion.
		shakeUntil = System.currentTimeMillis() + ms;
	}

	// =============================================================================================
	// drawing helpers

	/** The stage's scene picture, or black. */
	public static void drawBackdrop(Graphics g, int layer) {
		MathUtil.fillRect(g, 0, 0, 800, 480, 0xFF000000);
		if (sceneImage != null) {
			// -cameraX / 2 scrolls the picture at half the camera's speed, behind the map.
			GameImage.draw(g, sceneImage, -cameraX / 2, 0, 0);
		}
	}

	/** The title's bottom layer. */
	public static void paintLayer(Graphics g, int layer) {
		MathUtil.fillRect(g, 0, 0, 800, 480, 0xFF000000);
	}

	/** Puts the view's scroll into the offset the background is drawn at. */
	public static void refreshView() {
		viewOffset[0] = -AnimationPack.viewX;
		viewOffset[1] = 0;
	}

	/** Draws overlay effect id over an actor; true once it has played through. */
	public static boolean drawEffect(Graphics g, byte layer, int id, int x, int y, boolean mirror) {
		if (overlayAnims[id] == null) {
			// Created on first use from the shared effects pack.
			overlayAnims[id] = new Animation(spriteSet, (short) id, 1);
		}
		if (overlayAnims[id].draw(g, x, y)) {
			overlayAnims[id] = null;
			return true;
		}
		return false;
	}

	public static void paintBackground(Graphics g) {
		GameScreen.paintScreenGroup(g, 7);
	}

	/** The hero's health and mana bars and the target's bar. */
	public static void paintFrame(Graphics g) {
		if (hero != null) {
			// Bars compare stats[4] against stats[14] and stats[5] against stats[15].
			bar(g, 10, 10, 200, hero.stats[4], hero.stats[14], 0xFFCC2222);
			bar(g, 10, 26, 200, hero.stats[5], hero.stats[15], 0xFF2255CC);
		}
		if (hudMax > 0) {
			bar(g, 300, 10, 200, hudValue, hudMax, 0xFFCC8800);
			FontPainter.drawString(g, hudName, 400, 24, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
		}
	}

	private static void bar(Graphics g, int x, int y, int width, int value, int max, int argb) {
		MathUtil.fillRect(g, x, y, width, 12, 0xFF222222);
		if (max > 0) {
			// A value of 50 out of 200 on a 200-pixel bar fills 50 pixels. The fill is clamped
			// between 0 and the bar width, so negative or excess values never spill.
			MathUtil.fillRect(g, x, y, Math.max(0, Math.min(width, value * width / max)), 12, argb);
		}
	}

	/** Gold, level and the hint over the stage. */
	public static void paintHud(Graphics g) {
		if (hero != null) {
			FontPainter.drawString(g, "Lv" + hero.stats[12] + "  $" + gold, 10, 42, 0, 0xFFFF66, 0);
		}
		// Shows the notice only until its two seconds have passed.
		if (noticeText.length() > 0 && System.currentTimeMillis() < noticeUntil) {
			FontPainter.drawString(g, noticeText, 400, 66, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
		}
		if (hintText.length() > 0) {
			// The hint is placed in map coordinates and moves with the camera.
			FontPainter.drawString(g, hintText, hintX - cameraX, hintY - cameraY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
		}
	}

	/** The second HUD mode's panel: the bag. */
	public static void paintOverlay(Graphics g) {
		paintHud(g);
		GameScreen.paintBag(g);
	}

	/** Draws the message box when a message is up. */
	public static void flushDialog(Graphics g) {
		if (messageVisible) {
			HudRenderer.drawMessageBox(g, messageText);
		}
	}

	/** A short notice over the stage for two seconds; an empty text takes it down. */
	public static void notify(String text) {
		noticeText = text;
		noticeUntil = System.currentTimeMillis() + 2000;
	}

	public static void showMessage(String text) {
		messageText = text;
		// Any text, even an empty one, shows the box; only null hides it.
		messageVisible = text != null;
	}

	public static void showToast(final String text) {
		Log.i("Game", "toast: " + text);
		final android.app.Activity activity = YiCaiGameActivity.instance;
		if (activity != null) {
			// Android shows a Toast only from the UI thread, so it is posted there.
			activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
		}
	}

	/** The hero's bars and figures are drawn anew. */
	public static void refreshHud() {
		hudDirty = true;
		dirtyStatus = true;
	}

	/** Music id: 14 the stage, 15 a boss wave. */
	public static void setBgm(int id) {
		Audio.playMusic(id);
	}

	/** An in-game screen: 4 play, 9 the stage result, 17 the hero's death. */
	public static void enterScreen(byte screen) {
		screenId = screen;
		// Only the death and play screens have extra work here; other screens only set screenId.
		if (screen == SCREEN_DEATH) {
			GameScreen.showDeath();
		} else if (screen == SCREEN_PLAY) {
			messageVisible = false;
		}
	}

	// =============================================================================================
	// resources

	/** An asset of the game; a missing one is an IOException. */
	public static DataInputStream openStream(String path) throws IOException {
		java.io.InputStream in = MathUtil.openStream(path);
		if (in == null) {
			// A null stream is turned into an exception, so callers never get a null stream.
			throw new java.io.FileNotFoundException(path);
		}
		return new DataInputStream(in);
	}

	/** A text asset, read a line at a time. */
	static BufferedReader openText(String path) throws IOException {
		// Text assets are read as UTF-8.
		return new BufferedReader(new InputStreamReader(openStream(path), "UTF-8"));
	}

	/** The words of a line of a text asset, without its '#' comment. */
	static String[] words(String line) {
		int comment = line.indexOf('#');
		// "map 3 # note" gives {"map", "3"}. A blank line gives a single empty word.
		return (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
	}

	public static DataInputStream openResource(String path) throws IOException {
		return openStream(path);
	}

	/**
	 * The lines of text id in table (a text file whose texts are separated by lines holding
	 * only "#"); the array ends with an empty entry.
	 */
	public static String[] loadStrings(String table, int id) {
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader in = openText(table)) {
			int text = 0;
			for (String line; (line = in.readLine()) != null; ) {
				// Texts are counted from 0 at the top. Each line holding only "#" starts the next
				// text.
				if (line.trim().equals("#")) {
					text++;
				} else if (text == id && line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			Log.e("Game", "strings " + table, e);
		}
		// Lines A, #, B, C with id 1 give {B, C, ""}. On a read error or an unknown id, the result
		// is {""}.
		lines.add("");
		return lines.toArray(new String[0]);
	}
}
