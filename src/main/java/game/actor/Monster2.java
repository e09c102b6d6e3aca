/*
 * Runs one kind of monster actor: its per-tick behaviour, damage intake, death rewards and
 * drawing. dispatchState works through status timers and a fall, then either walks a scripted
 * patrol from patrolPath or, once stats[43] is nonzero, picks nextAction from zones around the
 * monster that contain the hero. It then acts on that choice through a switch on the state in
 * attrs[3]. takeHit and takeHalfHit feed addHealth, which at 0 hp moves to state 20, where onDie
 * awards points and later spawns drops. onReset fills hp, maxHp and the stats slots the AI reads
 * from attrs and level curves, then sets up the patrol.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import yc.purchase.PurchaseManager;
import yc.audio.Audio;
import yc.audio.SoundIds;

/**
 * The attrs slots carry the shared actor state. attrs[3] is the current state, attrs[8] and
 * attrs[9] the map position that is compared with the camera and the hero, attrs[15] the movement
 * direction compared with defaultDir, and attrs[16] selects mirrored drawing when it is 0. Most
 * tuning numbers live in stats, which onReset copies from attrs.
 */
public final class Monster2 extends Actor {

    /**
     * Row i holds {i} for every state from 0 to 26; the first row is a zero-filled array of length
     * 1. update therefore sets the frame index equal to the state number. A state of 27 or more
     * other than 100 has no row and leaves the frame unchanged.
     */
    public static final short[][] STATE_FRAMES = {
            new short[1],
            {1},
            {2},
            {3},
            {4},
            {5},
            {6},
            {7},
            {8},
            {9},
            {10},
            {11},
            {12},
            {13},
            {14},
            {15},
            {16},
            {17},
            {18},
            {19},
            {20},
            {21},
            {22},
            {23},
            {24},
            {25},
            {26}
    };

    public String label;
    /**
     * Cleared each time tryAttackPlayer passes its frame check, and set when that call lands on
     * the hero or another actor. While it is set, the end of dispatchState does not advance
     * animStep[1]. A parried hit returns before it is set.
     */
    boolean hitThisTurn;
    /**
     * Set to true by states 12 to 14, 21 and 22; no code in this class sets it back to false.
     */
    public static boolean attacking = false;
    /** While set, walls do not stop a Monster2 sideways; its first free sideways step clears it. */
    public static boolean ignoreCollision;
    /**
     * Set to 30 on each tick spent in states 12 to 14, 21 or 22; this class never counts it down.
     */
    public int attackTimer;
    /**
     * The action the AI picks each tick and the state switch and onIdle read. Actions 1 to 8 lead
     * toward state 1 and 9 to 16 toward state 2, one per direction band. 17 comes from the down
     * branch, 18 leads to an attack state and 19 comes from the jump branch.
     */
    private int nextAction;
    /**
     * The direction band captured during the first ticks of the up branch, while upCounter is
     * above 10, and held for the rest of that run. Its starting value of -1 matches no case, so
     * nextAction stays 0.
     */
    int lockedDirection;
    public short[] position;
    /**
     * True when the direction the chosen action wants is the partner of the current attrs[15] in
     * the pairs 0/1, 2/3, 4/7 and 5/6. States 1 and 2 then fall back to state 0 instead of moving.
     */
    private boolean sameDirection;
    /**
     * The height a fall lands on. startFall stores it when a fall begins; between falls
     * dispatchState copies attrs[9] into it every tick, so it follows vertical movement.
     */
    public short groundY;
    public boolean falling;
    /**
     * Added to attrs[9] on each falling tick and then increased by gravity. Every startFall call
     * reloads both from the current frame's delay and events, also in the middle of a fall.
     */
    public short fallSpeed;
    public short gravity;
    private boolean hurt;
    private boolean flashing;
    private boolean animDone;
    private Animation hurtAnim;
    private Animation flashAnim;
    private Animation shieldAnim;
    /**
     * Shared countdown for the hurt, flashing and stunned effects. Hurt and flashing each take 1
     * from it per tick and stunned takes 2, so with several effects on it runs out sooner. Each
     * effect drains timerStep hp whenever timer is a multiple of Game.tickRate >> 1.
     */
    int timer;
    int timerStep;
    Animation bodyAnim;
    Animation fallAnim;
    /**
     * Counts AI ticks since the last effective hit. A hit after more than 5 such ticks first
     * refills stats[21] from stats[20]; every hit then resets this count to 0.
     */
    public int idleCount;
    /**
     * Commitment counters for the AI branches in dispatchState, with -1 meaning inactive. A branch
     * sets one counter, sets the rest to -1 and counts its own down; it keeps running while its
     * counter is the only one at 0 or above. A start value of N keeps a branch for N + 2 ticks: 15
     * gives 17 ticks, counting 15 down to 0 and then to -1.
     */
    public int leftCounter;
    public int rightCounter;
    public int upCounter;
    public int downCounter;
    public int diagCounter;
    public int jumpCounter;
    public int idleCounter;
    /**
     * When true, each attack decision has a 50% roll that skips action 18; when false, every
     * attack decision sets action 18.
     */
    private boolean canFlee;
    private boolean initialized;
    /**
     * Number of extra patrol passes already run; compared with stats[42] when the last leg ends.
     */
    int retryCount;
    /**
     * The frame taken from attrs[7] by onReset for monsters with flag 1024; dispatchState
     * reapplies it whenever the animation is ready.
     */
    private short savedFrame;
    /**
     * Splits onDie into its one-time first call and the later waiting calls.
     */
    private boolean deathStarted;
    public boolean stunned;
    /**
     * Set to true when state 15, 16, 17 or 18 reaches groundY; this class never clears it.
     */
    public static boolean levelCleared = false;
    /**
     * Set by onReset for flag 1024. Such a monster skips the patrol, the AI and every state
     * handler; dispatchState only reapplies savedFrame for it.
     */
    public boolean spawned;
    /**
     * One row per patrol leg: [0] track index into Paths.offsets, [1] repeat count, [2] repeats
     * done, [3] next step and [4] the frame to show. initPatrol builds it.
     */
    private short[][] patrolPath;
    public int hp;
    public int maxHp;
    /**
     * Twelve level-curve results computed by onReset, each truncated to short when stored.
     */
    public final int[] curveStats;
    /**
     * Ticks spent in states 25 and 26. State 25 sets flag 8192 once this passes 10 * (1000 /
     * Game.tickRate).
     */
    public int tickCount;
    /**
     * applyCommand replaces it with a fresh two-slot array.
     */
    public short[] lastPosition;
    final int spawnDelay;
    /**
     * A value from MathUtil.randomInt(3), added to 3 to pick the attack state for action 18. The
     * near-hero branches set it together with action 18, and leaving state 0 clears it.
     */
    private int randomOffset;

    /**
     * The three status overlays all start from sprite 66 of Game.spriteSet. Every counter starts
     * at -1, so the first AI tick may enter any branch; onReset sets them to -1 again before
     * filling stats.
     */
    public Monster2() {
        hurtAnim = new Animation(Game.spriteSet, (short) 66, 0);
        flashAnim = new Animation(Game.spriteSet, (short) 66, 0);
        shieldAnim = new Animation(Game.spriteSet, (short) 66, 0);
        leftCounter = -1;
        rightCounter = -1;
        upCounter = -1;
        downCounter = -1;
        diagCounter = -1;
        jumpCounter = -1;
        idleCounter = -1;
        canFlee = false;
        spawned = false;
        savedFrame = 0;
        curveStats = new int[12];
        spawnDelay = 50;
        initialized = false;
        label = null;
        position = new short[2];
        attackTimer = 0;
        lockedDirection = -1;
        lastPosition = new short[2];
    }

    /**
     * Turns the value that MathUtil.angle gives for the offset from this monster to (heroX, heroY)
     * into one of eight direction codes. It uses bands 32 wide, each with an inclusive upper
     * bound. Example: 100 falls in 80 to 112 and gives 6, while 16, 250, or anything outside the
     * seven listed bands gives 1. The codes are the ones the action switches and defaultDir use.
     */
    private short directionTo(int heroX, int heroY) {
        final int dist = MathUtil.angle(heroX - attrs[8], heroY - attrs[9]);
        short direction;
        if (16 < dist && dist <= 48) {
            direction = 7;
        }
        else if (48 < dist && dist <= 80) {
            direction = 3;
        }
        else if (80 < dist && dist <= 112) {
            direction = 6;
        }
        else if (112 < dist && dist <= 144) {
            direction = 0;
        }
        else if (144 < dist && dist <= 176) {
            direction = 4;
        }
        else if (176 < dist && dist <= 208) {
            direction = 2;
        }
        else if (208 < dist && dist <= 240) {
            direction = 5;
        }
        else {
            direction = 1;
        }
        return direction;
    }

    /**
     * Stores the kind of an Enemy attacker in stats[59] and sets stats[60] to 60. onReset starts
     * these slots at -1 and 0, and a cmd of -1 changes nothing.
     */
    private void applyCommand(final int cmd) {
        if (cmd != -1) {
            stats[59] = cmd;
            stats[60] = 60;
            lastPosition = new short[2];
        }
    }

    /**
     * fallSpeed and gravity are reloaded on every call, but only the first call of a fall sets
     * attrs[4] to 100 and records groundY. The monster therefore lands back at the height where
     * the fall began. With fallSpeed -6 and gravity 2, dispatchState moves attrs[9] by -6, -4, -2,
     * 0, 2, 4, 6 and lands on the seventh tick; a starting fallSpeed of 0 or more lands on the
     * first tick.
     */
    private void startFall() {
        fallSpeed = (short) getFrameDelay();
        gravity = (short) getFrameEvents();
        if (!falling) {
            falling = true;
            attrs[4] = 100;
            groundY = attrs[9];
        }
    }

    /**
     * Acts only on a frame where isAnimDone and processEvent both return true. It checks the hero
     * first and then each active actor that is not a Monster3, so one call can hit several
     * targets.
     */
    private void tryAttackPlayer() {
        if (isAnimDone() && processEvent()) {
            hitThisTurn = false;
            // The hero must be hittable, near, and overlapping the front hit box. The screen shake
            // and hitThisTurn follow from that overlap alone, even when isInReach returns false.
            if (Game.hero != null && Game.hero.isHittable() && isNear(Game.hero) && MathUtil.overlaps(getHitBoxFront(), Game.hero.getHitBox())) {
                if (Game.hero.isInReach(this)) {
                    // A negative hero stats[10] parries every hit; otherwise stats[10] is the
                    // parry chance passed to MathUtil.chance. A parry shows float text 15 at the
                    // hero and returns at once, so that call sets no hitThisTurn and skips the
                    // sweep over other actors.
                    final int parryChance = Game.hero.stats[10];
                    if (parryChance < 0 || MathUtil.chance(parryChance)) {
                        Game.floatTexts.addElement(new FloatText(15, -1, Game.hero.attrs[8], Game.hero.attrs[9]));
                        return;
                    }
                    // The hero is turned using compareGreater of the two x positions, and is given
                    // facing 1 when attrs[16] is 0 and facing 0 otherwise.
                    Game.hero.defaultDir = compareGreater(Game.hero.attrs[8], attrs[8]);
                    Game.hero.nextDir = attrs[16] == 0 ? (short) 1 : (short) 0;
                    // effect is read once, here. The overlay switch and the later reaction-state
                    // test both check this value, even after an overlay has been set below.
                    final Effect effect = Effect.overlays[8];
                    int state = 2;
                    // stats[53] is the chance of an extra overlay and stats[49] picks which one.
                    // Types 0 and 1 put sprite 43 or 44 in slot 8 on the hero. Type 2 uses sprite
                    // 45 five pixels lower and marks state 6, and type 3 uses sprite 48 seventy
                    // pixels higher and marks state 5. Other values add nothing, and the positions
                    // are screen coordinates.
                    if (stats[53] != 0 && MathUtil.chance(stats[53])) {
                        final int missTestX = Game.hero.attrs[8] - Game.cameraX;
                        int missTestY = Game.hero.attrs[9] - Game.cameraY;
                        switch (stats[49]) {
                            case 0: {
                                if (effect == null || effect.isFinished()) {
                                    Effect.setSlotEffect((byte) 8, Game.spriteSet, (short) 43, missTestX, missTestY, Game.hero, (byte) 15);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                if (effect == null || effect.isFinished()) {
                                    Effect.setSlotEffect((byte) 8, Game.spriteSet, (short) 44, missTestX, missTestY, Game.hero, (byte) 15);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                state = 6;
                                missTestY += 5;
                                if (effect == null || effect.isFinished()) {
                                    Effect.setOverlay(Game.spriteSet, (short) 45, missTestX, missTestY, (byte) 4, (byte) 6);
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                state = 5;
                                missTestY -= 70;
                                if (effect == null || effect.isFinished()) {
                                    Effect.setOverlay(Game.spriteSet, (short) 48, missTestX, missTestY, (byte) 10, (byte) 5);
                                    break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // The hero's reaction state needs a free slot-8 effect and either chance(100)
                    // or a stats[55] of 1. A frame length of 2 or less maps to length + 14 and
                    // anything longer to 16: length 1 gives 15, while lengths 2 and 5 both give
                    // 16.
                    if ((effect == null || effect.isFinished()) && (MathUtil.chance(100) || stats[55] == 1)) {
                        if (getFrameLength() <= 2) {
                            Game.hero.setState((short) (getFrameLength() + 14));
                        }
                        else {
                            Game.hero.setState((short) 16);
                        }
                    }
                    Game.hero.takeHit(this, stats[0]);
                    // state is 6 only for overlay type 2, and in that case the hero's animation
                    // restarts after the hit.
                    if (state == 6) {
                        Game.hero.startAnim();
                    }
                }
                // Shakes the screen whenever the current frame's damage value is above 1.
                if (Game.animations[attrs[6]].getDamage(attrs[7], animStep[0]) > 1) {
                    Game.shake(1, 400);
                }
                hitThisTurn = true;
            }
            // Every other actor in reach takes (frame damage - 1) * 20: a damage value of 3 gives
            // 40, and a value of 1 gives 0. Each such actor also gets a flash sprite numbered
            // randomInt(6) + 31 and sets hitThisTurn.
            for (int i = 0; i < Game.activeCount; ++i) {
                final Actor actor = Game.actors[Game.actorIndex[i]];
                if (actor != null && !(actor instanceof Monster3) && isNear(actor) && actor.isHittable() && MathUtil.overlaps(getHitBoxFront(), actor.getHitBox())) {
                    actor.takeHit(this, (Game.animations[attrs[6]].getDamage(attrs[7], animStep[0]) - 1) * 20);
                    int rand = MathUtil.randomInt(6);
                    rand += 31;
                    Effect.addFlash(Game.spriteSet, (short) rand, actor.attrs[8], actor.attrs[9]);
                    hitThisTurn = true;
                }
            }
        }
    }

    @Override
    public final void update() {
        // setState calls this at its end, so every state change picks the new frame before
        // stats[13] is read from it.
        if (attrs[3] == 100) {
            super.setFrameIndex((short) 1);
        }
        else if (attrs[3] < STATE_FRAMES.length) {
            super.setFrameIndex(STATE_FRAMES[attrs[3]][0]);
        }
    }

    @Override
    public final void addHealth(final int amount) {
        hp += amount;
        // Clamping happens before the popup, but damageTaken and the popup use the raw amount. With hp
        // 5 and amount -20, hp becomes 0 while damageTaken grows by 20 and the popup shows -20.
        if (hp < 0) {
            hp = 0;
        }
        else if (hp > maxHp) {
            hp = maxHp;
        }
        if (amount < 0) {
            GameScreen.damageDealt += -amount;
        }
        // nextDir is derived again from the hero's distance band on every health change, including
        // heals and an amount of 0.
        nextDir = facingOf(directionTo(Game.hero.attrs[8], Game.hero.attrs[9]));
        // The popup is placed 72 pixels above the monster in screen coordinates and uses the
        // nextDir computed just above.
        FloatText.show(String.valueOf(amount), 6, attrs[8] - Game.cameraX, attrs[9] - 72 - Game.cameraY, nextDir, this);
        this.criticalHit = false;
        // Reaching 0 hp enters state 20, starts a fall from the current height and sets flag
        // 16384. After that, takeHit and takeHalfHit go straight to state 20.
        if (hp <= 0) {
            setState((short) 20);
            startFall();
            setFlags(16384);
        }
    }

    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        // The main animation is drawn at the given x and y and mirrored when attrs[16] is 0. The
        // overlays work out their own screen positions from attrs[8], attrs[9] and the camera.
        // Nothing is drawn when getAnimation returns null.
        final AnimationPack animation = getAnimation();
        if (animation != null) {
            animation.draw(graphics, attrs[7], animStep[0], x, y, attrs[16] == 0);
            // The hurt overlay sits 40 pixels above the monster and is hidden once flag 8192 is
            // set, either by onDie or by state 25.
            if (hurt && !hasFlag(8192)) {
                hurtAnim.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - 40 - Game.cameraY);
            }
            if (flashing) {
                flashAnim.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
            if (stunned) {
                shieldAnim.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
            // bodyAnim is drawn only once hp is 0 or below.
            if (hp <= 0 && bodyAnim != null) {
                bodyAnim.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
            // onReset creates fallAnim only when stats[55] is 1, which matches this check. It is
            // drawn 16 pixels above groundY, so it stays at ground level while the monster is in
            // the air.
            if (stats[55] == 1) {
                fallAnim.draw(graphics, attrs[8] - Game.cameraX, groundY - Game.cameraY - 16);
            }
        }
    }

    /**
     * Changes to the given state, first rewriting it where the current situation forbids it. It then resets
     * stepCount, syncs frame and facing again, runs the state-entry work and sets stats[13] from
     * the new frame.
     */
    @Override
    public final void setState(short state) {
        while (true) {
            // While input is locked, any request for states 1 to 9 becomes state 0 and the loop
            // runs again with it.
            if (Input2.inputLocked && (state == 2 || state == 2 || state == 1 || state == 3 || state == 4 || state == 5 || state == 6 || state == 7 || state == 8 || state == 9)) {
                state = 0;
                continue;
            }
            // In states 25 and 26, a request for states 12 to 18 is replaced by 26 and retried,
            // and 26 then passes. Example: from state 25, setState(14) ends in state 26.
            if (attrs[3] != 25 && attrs[3] != 26 || state < 12 || state > 18) {
                this.lastState = attrs[3];
                attrs[3] = state;
                this.stepCount = 0;
                this.syncFrameFlags();
                this.syncDirection();
                // Leaving state 0 clears randomOffset. Action 18 in state 0 passes randomOffset +
                // 3, and that argument is computed before this reset, so the chosen attack state
                // survives it.
                switch (this.lastState) {
                    case 0: {
                        randomOffset = 0;
                        break;
                    }
                    default:
                        break;
                }
                switch (attrs[3]) {
                    case 20: {
                        final short s = attrs[6];
                        if (s == 11 || s == 13 || s == 15 || s == 16 || s == 17 || s == 18 || s == 19 || s == 20) {
                            Audio.player.play(SoundIds.pickup);
                        }
                        if (s == 12 || s == 14) {
                            Audio.player.play(SoundIds.SPECIAL);
                        }
                        // eventRecords is read in groups of four strings, with the kind at offset
                        // 1, the target at offset 2 and the count at offset 3. Entering state 20
                        // with stats[50] equal to the kind adds one to the count until it equals
                        // the target. Example: target 5 and count 3 become count 4, and a count of
                        // 5 stays 5.
                        if (Game.eventRecords != null) {
                            for (int i = 0; i < Game.eventRecords.size(); i += 4) {
                                final short kind = Short.parseShort((String) Game.eventRecords.elementAt(i + 1));
                                if (stats[50] == kind) {
                                    int killed = Short.parseShort((String) Game.eventRecords.elementAt(i + 3));
                                    if (killed != Short.parseShort((String) Game.eventRecords.elementAt(i + 2))) {
                                        Game.eventRecords.setElementAt(String.valueOf(++killed), i + 3);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                this.update();
                // Most moveInDirection calls use stats[13] as their step, so it is refreshed here
                // from the animation speed of the frame update just chose.
                stats[13] = (short) getAnimSpeed();
                return;
            }
            state = 26;
        }
    }

    /**
     * Handles a hit of the given strength. It returns false in states 25 and 26. A monster already flagged
     * 8192 or 16384 is sent to state 20 instead of taking damage. Every call outside 25 and 26
     * starts a fall.
     */
    @Override
    public final boolean takeHit(Actor attacker, final int strength) {
        boolean b;
        if (attrs[3] != 25 && attrs[3] != 26) {
            this.startFall();
            if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
                // Any effective hit sets stats[43] to 1, which ends the scripted patrol in
                // dispatchState and hands the monster over to the AI.
                if (stats[43] == 0) {
                    stats[43] = 1;
                }
                final int damage = strength - stats[2];
                // criticalHit doubles the damage left after defense, before the 5 to 10 bonus is added.
                // addHealth clears criticalHit, so the doubling applies to one hit only. Example: strength 30
                // against stats[2] of 12 gives 18, or 36 after a critical hit, then plus 5 to 10.
                final int dealt = (this.criticalHit ? damage * 2 : damage) + MathUtil.randomInt(5, 10);
                // maxHit records the raw strength, not the damage dealt.
                if (Math.abs(strength) > Enemy.maxHit) {
                    Enemy.maxHit = Math.abs(strength);
                }
                if (dealt <= 0) {
                    this.addHealth(-1);
                }
                else {
                    addHealth(-dealt);
                }
                Audio.player.play(SoundIds.monsterHit);
                // On a 30% roll, a hit from an Enemy passes that enemy's kind to applyCommand.
                if (attacker instanceof Enemy && MathUtil.chance(30)) {
                    this.applyCommand(((Enemy) attacker).getKind());
                }
                Enemy.hitReceived = true;
                // stats[21] is lowered by the attacker's stats[0], after a refill from stats[20]
                // when more than 5 AI ticks have passed since the last hit. Example: stats[20] 50,
                // stats[21] 10, idleCount 8 and attacker stats[0] 15 leave 35.
                if (idleCount > 5) {
                    stats[21] = stats[20];
                }
                idleCount = 0;
                stats[21] -= attacker.stats[0];
                b = true;
            }
            else {
                this.setState((short) 20);
                this.startFall();
                b = false;
            }
        }
        else {
            b = false;
        }
        return b;
    }

    @Override
    public final void onReset() {
        // Each reset adds WaveController.completedWaves to attrs[46], attrs[48], attrs[50] and
        // attrs[52] in place, so repeated resets keep adding to them. Those slots become the level
        // offset stats[51] and the chances stats[46], stats[48] and stats[53] below.
        attrs[46] += WaveController.completedWaves;
        attrs[48] += WaveController.completedWaves;
        attrs[50] += WaveController.completedWaves;
        attrs[52] += WaveController.completedWaves;
        // A new 61-slot array replaces stats, so every slot not set below is 0. stats[43] is 0
        // too, until initPatrol decides.
        this.stats = new int[61];
        defaultDir = attrs[15];
        nextDir = attrs[16];
        // stats[22] and stats[23] size the right branch's zone at 10000 by 10000 around the
        // monster, so its overlap test seldom fails and the stats[34] roll mostly decides that
        // branch.
        this.stats[22] = 10000;
        this.stats[23] = 10000;
        this.stats[24] = attrs[27];
        this.stats[25] = attrs[28];
        this.stats[26] = attrs[29];
        this.stats[27] = attrs[30];
        this.stats[28] = attrs[31];
        this.stats[29] = attrs[32];
        this.stats[30] = attrs[33];
        this.stats[31] = attrs[34];
        this.stats[32] = attrs[35];
        this.stats[33] = attrs[36];
        this.stats[34] = attrs[37];
        this.stats[37] = attrs[40];
        this.stats[38] = attrs[41];
        this.stats[35] = attrs[38];
        this.stats[36] = attrs[39];
        this.stats[10] = attrs[23];
        this.stats[39] = attrs[42];
        this.stats[40] = attrs[43];
        this.stats[44] = attrs[44];
        this.stats[45] = attrs[47];
        this.stats[46] = attrs[48];
        this.stats[47] = attrs[49];
        this.stats[48] = attrs[50];
        this.stats[49] = attrs[51];
        this.stats[53] = attrs[52];
        this.stats[50] = attrs[45];
        this.stats[51] = attrs[46];
        this.stats[52] = attrs[55];
        this.stats[54] = attrs[56];
        this.stats[57] = attrs[57];
        this.stats[58] = attrs[58];
        this.stats[59] = -1;
        this.stats[60] = 0;
        this.stats[55] = attrs[53];
        this.stats[56] = attrs[54];
        this.leftCounter = -1;
        this.rightCounter = -1;
        this.upCounter = -1;
        this.downCounter = -1;
        this.diagCounter = -1;
        this.idleCounter = -1;
        this.jumpCounter = -1;
        // level is stats[51] plus five for each GameScreen.playerLevel. Each of the 12 rows of
        // statCurves for kind stats[50] supplies cubic, square, linear and constant coefficients,
        // and each term is divided by 100 in integer arithmetic. Example: level 10 with
        // coefficients 0, 50, 200 and 1000 gives 0 + 50 + 20 + 10 = 80.
        final int level = this.stats[51] + GameScreen.playerLevel * 5;
        short cubic = 0;
        for (int i = 0; i < 12; ++i) {
            // If reading the cubic coefficient throws, the exception is dropped and cubic keeps
            // the previous row's value, which is 0 for the first row. The other three reads have
            // no such guard.
            try {
                cubic = DataTables.statCurves[this.stats[50]][i][0];
            }
            catch (Exception ex) {}
            final short square = DataTables.statCurves[this.stats[50]][i][1];
            final short linear = DataTables.statCurves[this.stats[50]][i][2];
            final short constant = DataTables.statCurves[this.stats[50]][i][3];
            // The product level * level * level * cubic is formed as an int before the division by
            // 100.
            final int cubicTerm = level * level * level * cubic / 100;
            final int value = square * (level * level) / 100 + cubicTerm + linear * level / 100 + constant / 100;
            if (i == 1) {
                maxHp = value;
            }
            // The cast keeps only the low 16 bits, which is why index 4 is read back unsigned
            // below; the other indexes are used signed.
            this.curveStats[i] = (short) value;
        }
        this.stats[4] = this.stats[14] = this.curveStats[4];
        // curveStats holds values truncated to short. Masking with 0xFFFF reads index 4 back as
        // unsigned, so a computed 40000 stored as -25536 comes back as 40000. hp and maxHp are
        // both set from this value, replacing the maxHp taken from row 1 in the loop.
        final int health = this.curveStats[4] & 0xFFFF;
        this.stats[4] = health;
        this.stats[14] = health;
        hp = (maxHp = health);
        // stats[0] is the strength this monster passes to the hero's takeHit, and stats[2] is
        // subtracted from the strength of incoming hits.
        this.stats[0] = this.curveStats[0];
        this.stats[2] = this.curveStats[2];
        this.stats[6] = this.curveStats[6];
        // Every monster gets bodyAnim from sprite 51. onDie restarts it and waits for it to finish
        // before spawning rewards.
        bodyAnim = new Animation(Game.spriteSet, (short) 51, 0);
        // With stats[55] at 1, health is tripled after the unsigned read, setting hp and maxHp
        // together: 400 becomes 1200.
        if (this.stats[55] == 1) {
            fallAnim = new Animation(Game.spriteSet, (short) 52, -1);
            this.stats[4] = this.stats[14] = this.stats[4] * 3;
            hp = (maxHp = this.stats[4]);
        }
        // Flag 1024 marks a monster that only holds its frame. savedFrame keeps attrs[7], and no
        // patrol is set up.
        if (this.hasFlag(1024)) {
            spawned = true;
            savedFrame = attrs[7];
        }
        if (!spawned) {
            this.initPatrol();
        }
        // A stats[47] below 0 builds no drop list and prints a message naming attrs[1].
        if (this.stats[47] >= 0) {
            this.buildDropLists(this.stats[45]);
        }
        else {
            System.out.println("对象编号" + attrs[1] + "没有填掉落");
        }
    }

    /**
     * Follows the same steps as takeHit, but the bonus is added before the damage is halved.
     */
    @Override
    public final boolean takeHalfHit(Actor attacker, final int strength) {
        boolean b;
        if (attrs[3] != 25 && attrs[3] != 26) {
            this.startFall();
            if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
                if (stats[43] == 0) {
                    stats[43] = 1;
                }
                // criticalHit is not read here, although addHealth still clears it.
                final int damage = strength - stats[2] + MathUtil.randomInt(5, 10);
                if (Math.abs(strength) > Enemy.maxHit) {
                    Enemy.maxHit = Math.abs(strength);
                }
                if (damage <= 0) {
                    this.addHealth(-1);
                }
                else {
                    // Halving comes after the bonus and truncates: strength 30, stats[2] 12 and a bonus
                    // of 7 give 25, then 12 damage. A damage of exactly 1 gives addHealth(0), which
                    // still shows a "0" popup.
                    addHealth(-damage / 2);
                }
                Audio.player.play(SoundIds.monsterHit);
                if (attacker instanceof Enemy && MathUtil.chance(30)) {
                    this.applyCommand(((Enemy) attacker).getKind());
                }
                Enemy.hitReceived = true;
                if (idleCount > 5) {
                    stats[21] = stats[20];
                }
                idleCount = 0;
                stats[21] -= attacker.stats[0];
                b = true;
            }
            else {
                this.setState((short) 20);
                this.startFall();
                b = false;
            }
        }
        else {
            b = false;
        }
        return b;
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final boolean isHittable() {
        boolean hittable = true;
        // Returns false outright when hp is below 0 with stats present, or in state 20 while
        // standing on groundY. Otherwise flags 16 and 8 must both be set and flag 8192 clear; the
        // state must not be 19 or 20, nor 12 with 8 or more ticks left. A stunned monster skips
        // this second group and stays hittable. Example: state 12 with 7 ticks left is hittable,
        // and with 8 left it is not.
        if (stats != null && hp < 0 || attrs[3] == 20 && groundY == attrs[9]) {
            hittable = false;
        }
        else if ((!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || attrs[3] == 12 && this.getTotalDuration() - this.getTotalTicks() >= 8 || attrs[3] == 19 || attrs[3] == 20) && !stunned) {
            hittable = false;
        }
        return hittable;
    }

    @Override
    public final boolean dispatchState() {
        // Every path returns false. A spawned monster does nothing but reapply savedFrame when the
        // animation is ready.
        if (spawned) {
            if (this.isReady()) {
                this.setFrameIndex(savedFrame);
            }
        }
        else {
            if (hurt) {
                // While hurt and without flag 8192, each ready animation drops back to state 0,
                // and timerStep hp is lost whenever timer is a multiple of Game.tickRate >> 1.
                // With tickRate 40, that happens at timer 40 and 20. Hurt ends when timer reaches
                // 0 or flag 8192 appears.
                --timer;
                if (timer > 0 && !this.hasFlag(8192)) {
                    if (this.isReady()) {
                        this.setState((short) 0);
                    }
                    if (timer % (Game.tickRate >> 1) == 0L) {
                        this.addHealth(-timerStep);
                    }
                }
                else {
                    hurt = false;
                }
            }
            if (flashing) {
                --timer;
                // Flashing keeps animDone in step with flashAnim and ends when timer reaches 0.
                // Flag 16384, set when hp reaches 0, stops its damage.
                animDone = flashAnim == null || flashAnim.isFinished();
                if (timer <= 0) {
                    flashing = false;
                }
                if (timer % (Game.tickRate >> 1) == 0L && !this.hasFlag(16384)) {
                    this.addHealth(-timerStep);
                }
            }
            // A stun only counts down while the monster is on the ground, taking two per tick, and
            // it holds flag 4096 until timer runs out.
            if (stunned && attrs[9] == groundY) {
                setFlags(4096);
                timer -= 2;
                if (timer <= 0) {
                    clearFlags(4096);
                    stunned = false;
                }
                if (timer % (Game.tickRate >> 1) == 0L && !this.hasFlag(16384)) {
                    this.addHealth(-timerStep);
                }
            }
            if (falling) {
                attrs[9] += fallSpeed;
                fallSpeed += gravity;
                if (attrs[9] >= groundY) {
                    attrs[9] = groundY;
                    attrs[4] = 0;
                    falling = false;
                }
            }
            else {
                groundY = attrs[9];
            }
            // cmdToggle10 sends the monster back to state 0, except in states 12 to 20.
            if (cmdToggle10 && attrs[3] != 20 && attrs[3] != 12 && attrs[3] != 13 && attrs[3] != 14 && attrs[3] != 15 && attrs[3] != 16 && attrs[3] != 17 && attrs[3] != 18 && attrs[3] != 19 && attrs[3] != 20) {
                this.setState((short) 0);
            }
            // A stats[43] of 0 runs the scripted patrol that initPatrol set up. An effective hit,
            // or the end of the path, sets stats[43] to 1, and the AI below takes over.
            if (stats[43] == 0) {
                if (stats[43] != 1) {
                    // follow the scripted patrol path
                    final short[][] offsets = Paths.offsets;
                    // Each tick moves by the dx, dy pair at index step of the leg's track, clamped
                    // to half a tile inside the map. Example: a result of x 0 or less becomes
                    // tileWidth / 2, and an x at or past the map width becomes that width minus
                    // the half tile.
                    final short track = patrolPath[stats[41]][0];
                    final short step = patrolPath[stats[41]][3];
                    int nextX = attrs[8] + offsets[track][step << 1];
                    int nextY = offsets[track][(step << 1) + 1] + attrs[9];
                    if (nextX <= 0) {
                        nextX = Game.map.tileWidth() >> 1;
                    }
                    else if (nextX >= Game.map.getWidth()) {
                        nextX = Game.map.getWidth() - (Game.map.tileWidth() >> 1);
                    }
                    if (nextY <= 0) {
                        nextY = Game.map.tileHeight() >> 1;
                    }
                    else if (nextY >= Game.map.getHeight()) {
                        nextY = Game.map.getHeight() - (Game.map.tileHeight() >> 1);
                    }
                    this.setPosition((short) nextX, (short) nextY);
                    // When the step passes the last pair of the track, the leg repeats from step 1
                    // until [2] reaches its count [1]. The next leg then starts with [2] at 0 and
                    // shows its frame.
                    patrolPath[stats[41]][3]++;
                    if (patrolPath[stats[41]][3] >= offsets[patrolPath[stats[41]][0]].length / 2) {
                        patrolPath[stats[41]][2]++;
                        if (patrolPath[stats[41]][2] < patrolPath[stats[41]][1]) {
                            patrolPath[stats[41]][3] = 1;
                        }
                        else {
                            stats[41]++;
                            if (stats[41] < patrolPath.length) {
                                patrolPath[stats[41]][2] = 0;
                                this.setFrameIndex(patrolPath[stats[41]][4]);
                            }
                            else if (stats[42] == -1) {
                                stats[41] = 0;
                                for (int i = 0; i < patrolPath.length; ++i) {
                                    for (int j = 0; j < patrolPath[0].length; ++j) {
                                        patrolPath[i][2] = 0;
                                        patrolPath[i][3] = 1;
                                    }
                                }
                            }
                            else {
                                if (stats[42] > retryCount + 1) {
                                    stats[41] = 0;
                                    for (int i = 0; i < patrolPath.length; ++i) {
                                        for (int j = 0; j < patrolPath[0].length; ++j) {
                                            patrolPath[i][2] = 0;
                                            patrolPath[i][3] = 1;
                                        }
                                    }
                                    retryCount++;
                                    return false;
                                }
                                stats[43] = 1;
                                this.setState((short) stats[44]);
                            }
                        }
                    }
                }
            }
            else if (!this.tryReach()) {
                // The AI runs when tryReach returns false. stepCount and idleCount count its
                // ticks, and nextAction starts at 0 each tick, where it stays while input is
                // locked.
                ++this.stepCount;
                ++this.idleCount;
                this.nextAction = 0;
                if (Input2.inputLocked) {
                    this.nextAction = 0;
                }
                else {
                    // sqrt is the straight-line distance to the hero and laneGap the vertical gap.
                    // The branches below treat a laneGap of 4 or less as the same lane.
                    final int sqrt = MathUtil.sqrt(Math.abs((attrs[8] - Game.hero.attrs[8]) * (attrs[8] - Game.hero.attrs[8]) + (attrs[9] - Game.hero.attrs[9]) * (attrs[9] - Game.hero.attrs[9])));
                    final int laneGap = Math.abs(attrs[9] - Game.hero.attrs[9]);
                    // A monster outside the view rectangle, widened by 10 pixels on each side,
                    // uses the right counter and acts in the hero's band. On an 80% roll it takes
                    // the action from 9 to 16, else on another 80% roll the action from 1 to 8,
                    // and otherwise it attacks.
                    if (!MathUtil.contains(attrs[8], attrs[9], new short[]{(short) (Game.viewBounds[0] - 10), Game.viewBounds[1], (short) (Game.viewBounds[2] + 10), Game.viewBounds[3]})) {
                        this.leftCounter = -1;
                        this.upCounter = -1;
                        this.downCounter = -1;
                        this.diagCounter = -1;
                        this.jumpCounter = -1;
                        this.idleCounter = -1;
                        if (this.rightCounter < 0) {
                            this.rightCounter = 15;
                        }
                        else if (this.rightCounter >= 0) {
                            --this.rightCounter;
                        }
                        final short dir = this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
                        if (MathUtil.chance(80, 100)) {
                            if (Game.map.isBlocked(attrs[8] + 16, attrs[9]) || Game.map.isBlocked(attrs[8] - 16, attrs[9])) {
                                this.nextAction = 2;
                            }
                            // Each band maps to one action in each range, and the defaultDir
                            // switch below maps both back to the same code. Band 6 gives action 15
                            // or 7, and both set defaultDir 6, so the monster moves in the hero's
                            // band.
                            switch (dir) {
                                case 0: {
                                    this.nextAction = 11;
                                    break;
                                }
                                case 1: {
                                    this.nextAction = 12;
                                    break;
                                }
                                case 2: {
                                    this.nextAction = 9;
                                    break;
                                }
                                case 3: {
                                    this.nextAction = 10;
                                    break;
                                }
                                case 4: {
                                    this.nextAction = 13;
                                    break;
                                }
                                case 5: {
                                    this.nextAction = 14;
                                    break;
                                }
                                case 6: {
                                    this.nextAction = 15;
                                    break;
                                }
                                case 7: {
                                    this.nextAction = 16;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        else if (MathUtil.chance(80, 100)) {
                            switch (dir) {
                                case 0: {
                                    this.nextAction = 3;
                                    break;
                                }
                                case 1: {
                                    this.nextAction = 4;
                                    break;
                                }
                                case 2: {
                                    this.nextAction = 1;
                                    break;
                                }
                                case 3: {
                                    this.nextAction = 2;
                                    break;
                                }
                                case 4: {
                                    this.nextAction = 5;
                                    break;
                                }
                                case 5: {
                                    this.nextAction = 6;
                                    break;
                                }
                                case 6: {
                                    this.nextAction = 7;
                                    break;
                                }
                                case 7: {
                                    this.nextAction = 8;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        else if (!MathUtil.chance(50) || !canFlee) {
                            this.nextAction = 18;
                        }
                    }
                    else if (this.rightCounter >= 0 && this.leftCounter < 0 && this.upCounter < 0 && this.downCounter < 0 && this.diagCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0
                            || MathUtil.overlaps(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]},
                            new short[]{(short) (attrs[8] - stats[22] / 2), (short) (attrs[9] - stats[23] / 2), (short) (attrs[8] + stats[22] / 2), (short) (attrs[9] + stats[23] / 2)}) && MathUtil.chance(stats[34])
                            && this.leftCounter < 0 && this.upCounter < 0 && this.downCounter < 0 && this.diagCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0) {
                        // With the hero within stats[26] and at most 4 off in y, the right branch
                        // hands over to the diag counter at 1, so the diag branch takes the next 2
                        // ticks, and it attacks now. Otherwise it picks the action from 1 to 8 for
                        // the hero's band.
                        if (sqrt <= stats[26] && laneGap <= 4) {
                            this.rightCounter = -1;
                            this.leftCounter = -1;
                            this.upCounter = -1;
                            this.downCounter = -1;
                            this.idleCounter = -1;
                            this.jumpCounter = -1;
                            if (this.diagCounter < 0) {
                                this.diagCounter = 1;
                            }
                            else if (this.diagCounter >= 0) {
                                --this.diagCounter;
                            }
                            if (!MathUtil.chance(50) || !canFlee) {
                                this.nextAction = 18;
                                randomOffset = MathUtil.randomInt(3);
                            }
                        }
                        else {
                            this.leftCounter = -1;
                            this.upCounter = -1;
                            this.downCounter = -1;
                            this.diagCounter = -1;
                            this.jumpCounter = -1;
                            this.idleCounter = -1;
                            if (this.rightCounter < 0) {
                                this.rightCounter = 15;
                            }
                            else if (this.rightCounter >= 0) {
                                --this.rightCounter;
                            }
                            switch (this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9])) {
                                case 0: {
                                    this.nextAction = 3;
                                    break;
                                }
                                case 1: {
                                    this.nextAction = 4;
                                    break;
                                }
                                case 2: {
                                    this.nextAction = 1;
                                    break;
                                }
                                case 3: {
                                    this.nextAction = 2;
                                    break;
                                }
                                case 4: {
                                    this.nextAction = 5;
                                    break;
                                }
                                case 5: {
                                    this.nextAction = 6;
                                    break;
                                }
                                case 6: {
                                    this.nextAction = 7;
                                    break;
                                }
                                case 7: {
                                    this.nextAction = 8;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    else if (this.leftCounter >= 0 && this.rightCounter < 0 && this.upCounter < 0 && this.downCounter < 0 && this.diagCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0
                            || MathUtil.overlaps(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]},
                            new short[]{(short) (attrs[8] - stats[24] / 2), (short) (attrs[9] - stats[25] / 2), (short) (attrs[8] + stats[24] / 2), (short) (attrs[9] + stats[25] / 2)}) && MathUtil.chance(stats[37])
                            && this.rightCounter < 0 && this.upCounter < 0 && this.downCounter < 0 && this.diagCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0) {
                        this.rightCounter = -1;
                        this.upCounter = -1;
                        this.downCounter = -1;
                        this.diagCounter = -1;
                        this.idleCounter = -1;
                        this.jumpCounter = -1;
                        if (this.leftCounter < 0) {
                            this.leftCounter = 15;
                        }
                        else if (this.leftCounter >= 0) {
                            --this.leftCounter;
                        }
                        switch (flipDirection(this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]))) {
                            case 0: {
                                this.nextAction = 3;
                                break;
                            }
                            case 1: {
                                this.nextAction = 4;
                                break;
                            }
                            case 2: {
                                this.nextAction = 1;
                                break;
                            }
                            case 3: {
                                this.nextAction = 2;
                                break;
                            }
                            case 4: {
                                this.nextAction = 5;
                                break;
                            }
                            case 5: {
                                this.nextAction = 6;
                                break;
                            }
                            case 6: {
                                this.nextAction = 7;
                                break;
                            }
                            case 7: {
                                this.nextAction = 8;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    else if (this.diagCounter >= 0 && this.leftCounter < 0 && this.upCounter < 0 && this.downCounter < 0 && this.rightCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0
                            || MathUtil.overlaps(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]},
                            new short[]{(short) (attrs[8] - stats[26] / 2), (short) (attrs[9] - stats[27] / 2), (short) (attrs[8] + stats[26] / 2), (short) (attrs[9] + stats[27] / 2)}) && MathUtil.chance(stats[38])
                            && this.leftCounter < 0 && this.upCounter < 0 && this.downCounter < 0 && this.rightCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0) {
                        // Diag branch: zone stats[26] by stats[27], roll stats[38]; it also sets
                        // Enemy.inBattle. Within range stats[24] and the same lane it only runs
                        // leftCounter and chooses no action. Otherwise it attacks on a countdown
                        // of 5.
                        Enemy.inBattle = true;
                        if (sqrt <= stats[24] && laneGap <= 4) {
                            this.rightCounter = -1;
                            this.upCounter = -1;
                            this.downCounter = -1;
                            this.diagCounter = -1;
                            this.idleCounter = -1;
                            this.jumpCounter = -1;
                            if (this.leftCounter < 0) {
                                this.leftCounter = 15;
                            }
                            else if (this.leftCounter >= 0) {
                                --this.leftCounter;
                            }
                        }
                        else {
                            this.rightCounter = -1;
                            this.leftCounter = -1;
                            this.upCounter = -1;
                            this.downCounter = -1;
                            this.idleCounter = -1;
                            this.jumpCounter = -1;
                            if (this.diagCounter < 0) {
                                this.diagCounter = 5;
                            }
                            else if (this.diagCounter >= 0) {
                                --this.diagCounter;
                            }
                            if (!MathUtil.chance(50) || !canFlee) {
                                this.nextAction = 18;
                                randomOffset = MathUtil.randomInt(3);
                            }
                        }
                    }
                    else if (this.downCounter >= 0 && this.leftCounter < 0 && this.upCounter < 0 && this.diagCounter < 0 && this.rightCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0
                            || MathUtil.overlaps(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]},
                            new short[]{(short) (attrs[8] - stats[28] / 2), (short) (attrs[9] - stats[29] / 2), (short) (attrs[8] + stats[28] / 2), (short) (attrs[9] + stats[29] / 2)}) && MathUtil.chance(stats[35])
                            && this.leftCounter < 0 && this.upCounter < 0 && this.diagCounter < 0 && this.rightCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0) {
                        this.rightCounter = -1;
                        this.leftCounter = -1;
                        this.upCounter = -1;
                        this.diagCounter = -1;
                        this.idleCounter = -1;
                        this.jumpCounter = -1;
                        if (this.downCounter < 0) {
                            defaultDir = this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
                            this.downCounter = 5;
                        }
                        else if (this.downCounter >= 0) {
                            --this.downCounter;
                        }
                        this.nextAction = 17;
                    }
                    else if (this.upCounter >= 0 && this.leftCounter < 0 && this.downCounter < 0 && this.diagCounter < 0 && this.rightCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0
                            || MathUtil.overlaps(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]},
                            new short[]{(short) (attrs[8] - stats[30] / 2), (short) (attrs[9] - stats[31] / 2), (short) (attrs[8] + stats[30] / 2), (short) (attrs[9] + stats[31] / 2)}) && MathUtil.chance(stats[36])
                            && this.leftCounter < 0 && this.downCounter < 0 && this.diagCounter < 0 && this.rightCounter < 0 && this.jumpCounter < 0 && this.idleCounter < 0) {
                        if (sqrt <= 48 && laneGap <= 4) {
                            this.rightCounter = -1;
                            this.leftCounter = -1;
                            this.upCounter = -1;
                            this.downCounter = -1;
                            this.idleCounter = -1;
                            this.jumpCounter = -1;
                            if (this.diagCounter < 0) {
                                this.diagCounter = 1;
                            }
                            else if (this.diagCounter >= 0) {
                                --this.diagCounter;
                            }
                            if (!MathUtil.chance(50) || !canFlee) {
                                this.nextAction = 18;
                                randomOffset = MathUtil.randomInt(3);
                            }
                        }
                        else {
                            this.rightCounter = -1;
                            this.leftCounter = -1;
                            this.diagCounter = -1;
                            this.downCounter = -1;
                            this.idleCounter = -1;
                            this.jumpCounter = -1;
                            if (this.upCounter < 0) {
                                this.upCounter = 15;
                            }
                            else if (this.upCounter >= 0) {
                                --this.upCounter;
                            }
                            if (this.upCounter > 10) {
                                lockedDirection = directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
                            }
                            switch (lockedDirection) {
                                case 0: {
                                    this.nextAction = 11;
                                    break;
                                }
                                case 1: {
                                    this.nextAction = 12;
                                    break;
                                }
                                case 2: {
                                    this.nextAction = 9;
                                    break;
                                }
                                case 3: {
                                    this.nextAction = 10;
                                    break;
                                }
                                case 4: {
                                    this.nextAction = 13;
                                    break;
                                }
                                case 5: {
                                    this.nextAction = 14;
                                    break;
                                }
                                case 6: {
                                    this.nextAction = 15;
                                    break;
                                }
                                case 7: {
                                    this.nextAction = 16;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    else if (this.jumpCounter >= 0 && this.leftCounter < 0 && this.upCounter < 0 && this.diagCounter < 0 && this.rightCounter < 0 && this.downCounter < 0 && this.idleCounter < 0
                            || MathUtil.overlaps(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]},
                            new short[]{(short) (attrs[8] - stats[32] / 2), (short) (attrs[9] - stats[33] / 2), (short) (attrs[8] + stats[32] / 2), (short) (attrs[9] + stats[33] / 2)}) && MathUtil.chance(stats[39])
                            && this.leftCounter < 0 && this.upCounter < 0 && this.diagCounter < 0 && this.rightCounter < 0 && this.downCounter < 0 && this.idleCounter < 0) {
                        this.rightCounter = -1;
                        this.leftCounter = -1;
                        this.upCounter = -1;
                        this.diagCounter = -1;
                        this.idleCounter = -1;
                        this.downCounter = -1;
                        if (this.jumpCounter < 0) {
                            this.jumpCounter = 5;
                        }
                        else if (this.jumpCounter >= 0) {
                            --this.jumpCounter;
                        }
                        defaultDir = this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]);
                        this.nextAction = 19;
                    }
                    else if (sqrt <= 48 && laneGap <= 4) {
                        this.rightCounter = -1;
                        this.upCounter = -1;
                        this.downCounter = -1;
                        this.diagCounter = -1;
                        this.idleCounter = -1;
                        this.jumpCounter = -1;
                        if (this.leftCounter < 0) {
                            this.leftCounter = 15;
                        }
                        else if (this.leftCounter >= 0) {
                            --this.leftCounter;
                        }
                    }
                    else {
                        this.rightCounter = -1;
                        this.leftCounter = -1;
                        this.upCounter = -1;
                        this.diagCounter = -1;
                        this.jumpCounter = -1;
                        this.downCounter = -1;
                        if (this.idleCounter < 0) {
                            this.idleCounter = 2;
                        }
                        else if (this.idleCounter >= 0) {
                            --this.idleCounter;
                        }
                        this.nextAction = 0;
                    }
                }
                // Outside states 12 to 18 and 21, the facing follows the hero's band each tick and
                // defaultDir comes from the action. Actions 0 and 17 to 19 leave defaultDir as it
                // was.
                if (attrs[3] != 21 && attrs[3] != 12 && attrs[3] != 13 && attrs[3] != 14 && attrs[3] != 15 && attrs[3] != 16 && attrs[3] != 17 && attrs[3] != 18) {
                    this.sameDirection = false;
                    nextDir = facingOf(this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9]));
                    switch (this.nextAction) {
                        case 1:
                        case 9: {
                            defaultDir = 2;
                            break;
                        }
                        case 2:
                        case 10: {
                            defaultDir = 3;
                            break;
                        }
                        case 3:
                        case 11: {
                            defaultDir = 0;
                            break;
                        }
                        case 4:
                        case 12: {
                            defaultDir = 1;
                            break;
                        }
                        case 5:
                        case 13: {
                            defaultDir = 4;
                            break;
                        }
                        case 6:
                        case 14: {
                            defaultDir = 5;
                            break;
                        }
                        case 7:
                        case 15: {
                            defaultDir = 6;
                            break;
                        }
                        case 8:
                        case 16: {
                            defaultDir = 7;
                            break;
                        }
                        default:
                            break;
                    }
                    if (defaultDir == 2 && attrs[15] == 3) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 3 && attrs[15] == 2) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 0 && attrs[15] == 1) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 1 && attrs[15] == 0) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 4 && attrs[15] == 7) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 7 && attrs[15] == 4) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 5 && attrs[15] == 6) {
                        this.sameDirection = true;
                    }
                    else if (defaultDir == 6 && attrs[15] == 5) {
                        this.sameDirection = true;
                    }
                }
                // On a finished frame the frame's push is applied. Frame flags of 7 or 6 spawn a
                // group numbered by the frame's event value plus 32 or plus 48.
                if (isAnimDone()) {
                    this.applyFramePush();
                    final int frameFlags = getFrameFlags();
                    if (frameFlags == 7) {
                        SpawnedUnit.spawnGroup((short) (Game.animations[attrs[6]].getEventValue(attrs[7], animStep[0]) + 32), this);
                    }
                    if (frameFlags == 6) {
                        SpawnedUnit.spawnGroup((short) (Game.animations[attrs[6]].getEventValue(attrs[7], animStep[0]) + 48), this);
                    }
                }
                switch (attrs[3]) {
                    // State 0 waits while hurt. With action 0 it leaves after 40 AI ticks, to
                    // state 1 on a 70% roll and to state 2 otherwise. Actions 1 to 8 enter state 1
                    // only when attrs[15] already equals defaultDir; otherwise this tick only
                    // turns.
                    case 0: {
                        if (hurt) {
                            break;
                        }
                        switch (this.nextAction) {
                            case 0: {
                                if (this.stepCount > 40) {
                                    if (MathUtil.chance(70, 100)) {
                                        this.setState((short) 1);
                                        break;
                                    }
                                    this.setState((short) 2);
                                    break;
                                }
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                if (attrs[15] == defaultDir) {
                                    this.setState((short) 1);
                                    break;
                                }
                                this.syncFrameFlags();
                                this.syncDirection();
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                this.setState((short) 2);
                                break;
                            }
                            case 18: {
                                this.setState((short) (randomOffset + 3));
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        this.onIdle();
                        break;
                    }
                    // State 2 returns to state 0 on a reversal or on action 0, and action 18 sends
                    // it to state 7. For actions 1 to 16 it turns when needed and steps by
                    // stats[13]. Each finished frame then tries a hit.
                    case 2: {
                        if (this.sameDirection) {
                            this.setState((short) 0);
                            break;
                        }
                        switch (this.nextAction) {
                            case 0: {
                                this.setState((short) 0);
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                if (attrs[15] != defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                this.moveInDirection(attrs[15], stats[13], stats[13]);
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                if (attrs[15] != defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                this.moveInDirection(attrs[15], stats[13], stats[13]);
                                break;
                            }
                            case 18: {
                                this.setState((short) 7);
                                break;
                            }
                            default:
                                break;
                        }
                        if (isAnimDone()) {
                            this.tryAttackPlayer();
                        }
                        break;
                    }
                    // States 3 to 6 face by isOne(attrs[16]), move, and try a hit on each finished
                    // frame. When the animation is ready they pass on by action: 0 and 18 to state
                    // 0, 1 to 8 to state 1, and 9 to 16 to state 2. Actions 1 to 8 move a second
                    // time in the same tick.
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        defaultDir = isOne(attrs[16]);
                        this.syncDirection();
                        this.moveInDirection(attrs[15], stats[13], stats[13]);
                        if (isAnimDone()) {
                            this.tryAttackPlayer();
                        }
                        switch (this.nextAction) {
                            case 0: {
                                if (this.isReady()) {
                                    this.setState((short) 0);
                                }
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                if (this.isReady()) {
                                    this.setState((short) 1);
                                }
                                if (attrs[15] != defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                this.moveInDirection(attrs[15], stats[13], stats[13]);
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                if (this.isReady()) {
                                    this.setState((short) 2);
                                }
                                if (attrs[15] != defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                break;
                            }
                            case 18: {
                                if (this.isReady()) {
                                    this.setState((short) 0);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    // States 7 to 9 return to state 0 when ready. They still move this tick, with
                    // the frame's animation speed as the first amount and stats[13] as the second.
                    case 7:
                    case 8:
                    case 9: {
                        if (this.isReady()) {
                            this.setState((short) 0);
                        }
                        this.moveInDirection(attrs[15], this.getAnimSpeed(), stats[13]);
                        if (isAnimDone()) {
                            this.tryAttackPlayer();
                        }
                        break;
                    }
                    case 10: {
                        this.processEvent();
                        // Facing becomes 1 when facingOf of the band is 0, and 0 otherwise.
                        defaultDir = facingOf(this.directionTo(Game.hero.attrs[8], Game.hero.attrs[9])) == 0 ? (short) 1 : (short) 0;
                        this.syncDirection();
                        if (this.isReady()) {
                            // stats[40] is the chance of chaining into state 3 or 4, each on a 30%
                            // roll and only while stats[38] is nonzero. A failed stats[40] roll
                            // returns to state 0. When it succeeds but neither chain roll wins,
                            // the monster stays in state 10 and tries again on the next ready
                            // tick.
                            if (MathUtil.chance(stats[40])) {
                                if (MathUtil.chance(30, 100) && stats[38] != 0) {
                                    this.setState((short) 3);
                                }
                                else if (MathUtil.chance(30, 100) && stats[38] != 0) {
                                    this.setState((short) 4);
                                }
                                else if (MathUtil.chance(30, 100)) {
                                    // the roll is drawn, but no further attack is chosen
                                }
                            }
                            else {
                                this.setState((short) 0);
                            }
                        }
                        this.moveInDirection(attrs[15], stats[13], stats[13]);
                        if (isAnimDone()) {
                            this.tryAttackPlayer();
                        }
                        break;
                    }
                    case 12:
                    case 13:
                    case 14: {
                        // States 12 to 14 set attackTimer and attacking on every tick. When ready,
                        // attrs[9] snaps to groundY, and if the monster is not falling, state 14
                        // goes on to 21 and states 12 and 13 to 0. stats[13] then takes the
                        // frame's damage value, negated when the frame flags are 2, and serves as
                        // the next step size.
                        attackTimer = 30;
                        Monster2.attacking = true;
                        this.syncDirection();
                        this.syncFrameFlags();
                        if (this.isReady()) {
                            attrs[9] = groundY;
                            if (!falling) {
                                if (attrs[3] == 14) {
                                    this.setState((short) 21);
                                }
                                else if (attrs[3] != 15 && attrs[3] != 16 && attrs[3] != 17 && attrs[3] != 18) {
                                    this.setState((short) 0);
                                }
                                else {
                                    this.setState((short) 22);
                                }
                            }
                        }
                        this.moveInDirection(attrs[15], this.getAnimSpeed(), stats[13]);
                        if (isAnimDone() && this.getFrameDamage() != 0) {
                            if (getFrameFlags() == 2) {
                                stats[13] = (short) (-this.getFrameDamage());
                                break;
                            }
                            stats[13] = (short) this.getFrameDamage();
                        }
                        break;
                    }
                    case 15: {
                        // State 15 restarts its animation whenever ready and moves in direction 14
                        // while flag 4096 is clear. At or below groundY it clears 4096, resets the
                        // hero's pendingTarget, sets levelCleared and enters state 21; states 16
                        // to 18 do the same but enter 22.
                        if (isReady()) {
                            this.startAnim();
                        }
                        if (attrs[9] >= this.groundY) {
                            clearFlags(4096);
                            Game.hero.pendingTarget = -1;
                            Monster2.levelCleared = true;
                            this.setState((short) 21);
                        }
                        if (!this.hasFlag(4096)) {
                            this.moveInDirection(14, this.getAnimSpeed(), this.getFrameDelay());
                        }
                        break;
                    }
                    case 16:
                    case 17:
                    case 18: {
                        if (this.isReady()) {
                            this.startAnim();
                        }
                        if (attrs[9] >= this.groundY) {
                            this.clearFlags(4096);
                            Game.hero.pendingTarget = -1;
                            Monster2.levelCleared = true;
                            this.setState((short) 22);
                        }
                        if (!this.hasFlag(4096)) {
                            this.moveInDirection(14, this.getAnimSpeed(), this.getFrameDelay());
                        }
                        break;
                    }
                    case 19: {
                        // State 19 tries a hit on every tick until the animation is ready, then
                        // returns to 0.
                        this.tryAttackPlayer();
                        if (this.isReady()) {
                            this.setState((short) 0);
                        }
                        break;
                    }
                    case 20: {
                        this.onDie();
                        break;
                    }
                    case 21:
                    case 22: {
                        // States 21 and 22 keep attackTimer and attacking set, and go on to state
                        // 19 once the animation is ready and the monster has landed.
                        attackTimer = 30;
                        Monster2.attacking = true;
                        if (this.isReady() && !falling) {
                            this.setState((short) 19);
                        }
                        break;
                    }
                    case 23: {
                        if (isReady()) {
                            setState((short) 0);
                        }
                        break;
                    }
                    case 25: {
                        // tickCount is post-incremented, so its old value is compared. With
                        // Game.tickRate 50 the limit is 10 * 20 = 200, and the flags change once
                        // tickCount has passed 200. Flag 8192 together with cleared flags 16 and 8
                        // makes isHittable return false.
                        if (this.tickCount++ > 10L * (1000L / Game.tickRate)) {
                            setFlags(8192);
                            clearFlags(16);
                            clearFlags(8);
                        }
                        break;
                    }
                    case 26: {
                        // State 26 also counts toward that limit, and moves to state 25 when the
                        // animation is ready.
                        this.tickCount++;
                        if (isReady()) {
                            this.setState((short) 25);
                        }
                        break;
                    }
                    case 100: {
                        this.onMove();
                        break;
                    }
                    default:
                        break;
                }
                // animStep[1] advances by the frame layer on each finished frame, except while
                // hitThisTurn is set.
                if (isAnimDone() && !this.hitThisTurn) {
                    animStep[1] += getFrameLayer();
                }
            }
        }
        return false;
    }

    @Override
    public final void onDie() {
        // onDie is called on each tick of state 20. The first call pays out points and restarts
        // bodyAnim; the later calls wait for a ready animation and a finished bodyAnim before
        // spawning rewards.
        if (!deathStarted) {
            hurt = false;
            final int points = curveStats[11];
            // The points are curveStats[11], doubled when stats[51] exceeds hero 0's stats[12] by more
            // than 6. Example: hero 10 against 17 doubles; hero 10 against 16 does not.
            final int amount = Game.hero.stats[12] + 6 < stats[51] ? points + points : points;
            Game.hero.addPoints(amount);
            Game.currentMode = 2;
            Game.hero.kills++;
            this.bodyAnim.restart(Game.spriteSet);
            stepCount = 2;
            deathStarted = true;
        }
        else if (this.isReady() && this.bodyAnim.isFinished()) {
            Enemy.enemyKilled = true;
            Game.rewardCount = 0;
            Game.rewardText = "";
            int dropSlot = -1;
            // The first drop needs a stats[46] chance roll, a nonzero stats[46] and a stats[45] of
            // 0 or more. It spawns a copy of the actor at Creature.pickupSlot 3 pixels below
            // groundY, sets its frame to the item table entry plus 81, and stores stats[20] 0 and
            // the loot id in stats[21].
            itemDrop:
            if (MathUtil.chance(stats[46]) && stats[46] != 0 && stats[45] >= 0) {
                final Actor prototype = Game.findActor(Creature.pickupSlot);
                if (prototype instanceof Creature) {
                    final Creature creature = (Creature) Game.spawn(prototype, false);
                    if (creature == null) {
                        // A failed spawn skips this drop; the other rewards still follow.
                        break itemDrop;
                    }
                    creature.setPosition(attrs[8], (short) (groundY + 3));
                    // When stats[45] is beyond the item table, the creature's onDie is called and
                    // the remaining rewards follow.
                    if (stats[45] > DataTables.itemTable.length) {
                        creature.onDie();
                        break itemDrop;
                    }
                    try {
                        final short lootId = pickRandomLoot();
                        creature.attrs[7] = (short) (DataTables.itemTable[lootId][0] + 81);
                        creature.stats[20] = 0;
                        creature.stats[21] = lootId;
                        Monster3.groundLoot.addElement(creature);
                        // dropSlot 0 records that a first drop was placed, also when the setup threw, and
                        // shifts the second drop.
                        dropSlot = 0;
                    }
                    catch (Exception ex) {
                        System.out.println("出错");
                        dropSlot = 0;
                    }
                }
                else {
                    System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                }
            }
            // The second drop rolls stats[48] and needs a stats[47] of 0 or more. When
            // randomInt(0, 100) gives 0, no purchase item is placed and isInSummon is false, a
            // purchase item is placed instead. Otherwise the reward lands 20 pixels right of the
            // monster when a first drop was placed and at its x when not, with stats[20] set to 1.
            if (MathUtil.chance(stats[48]) && stats[48] != 0 && stats[47] >= 0 && stats[47] >= 0) {
                if (MathUtil.randomInt(0, 100) == 0 && !PurchaseManager.itemPlaced && !Game.hero.isInSummon()) {
                    PurchaseManager.spawnItemAt(this);
                }
                else {
                    final Actor prototype = Game.findActor(Creature.pickupSlot);
                    if (prototype instanceof Creature) {
                        final int slot = dropSlot + 1;
                        final Creature reward = (Creature) Game.spawn(prototype, false);
                        if (reward != null) {
                            reward.setPosition((short) (attrs[8] + slot * 20), (short) (groundY + 3));
                            final short rewardId = this.pickRandomReward();
                            reward.attrs[7] = (short) (DataTables.itemTable[rewardId][0] + 81);
                            reward.stats[20] = 1;
                            reward.stats[22] = 0;
                            reward.stats[21] = rewardId;
                            Monster3.groundLoot.addElement(reward);
                        }
                    }
                    else {
                        System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                    }
                }
            }
            // On a stats[54] roll, stats[52] copies of the actor at Creature.moverSlot are spawned
            // at the monster's x, 3 pixels below groundY. A null spawn is skipped, and the loop
            // goes on with the next copy.
            if (stats[52] != 0 && MathUtil.chance(stats[54]) && stats[54] != 0) {
                for (int j = 0; j < stats[52]; ++j) {
                    final Actor prototype = Game.findActor(Creature.moverSlot);
                    if (prototype instanceof SpriteMover) {
                        final SpriteMover spriteMover = (SpriteMover) Game.spawn(prototype, false);
                        if (spriteMover != null) {
                            spriteMover.setPosition(attrs[8], (short) (groundY + 3));
                            spriteMover.stats[20] = 0;
                            Monster3.groundLoot.addElement(spriteMover);
                        }
                    }
                    else {
                        System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                    }
                }
            }
            Enemy.inBattle = false;
            Game.stageCounter++;
            SmsGateway.refresh();
            Game.dirtyInventory = true;
            Game.dirtyStatus = true;
            timer = 0;
            // Flag 8192 with 16 and 8 cleared makes isHittable return false and sends later hits
            // straight to state 20.
            this.setFlags(8192);
            this.clearFlags(16);
            this.clearFlags(8);
        }
        // Moves by the animation speed on every call, including the waiting calls.
        this.moveInDirection(attrs[15], this.getAnimSpeed(), stats[13]);
    }

    /**
     * Handles state 1. A reversal or action 0 returns to state 0, and actions 1 to 8 turn when
     * needed and step by stats[13]. Actions 9 to 16 move to state 2, and action 18 to state 3 plus
     * randomOffset. Unlike state 2, this handler never calls tryAttackPlayer.
     */
    @Override
    public final void onIdle() {
        if (sameDirection) {
            this.setState((short) 0);
        }
        else {
            switch (this.nextAction) {
                case 0: {
                    this.setState((short) 0);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    if (attrs[15] != defaultDir) {
                        this.syncFrameFlags();
                        this.syncDirection();
                    }
                    this.moveInDirection(attrs[15], stats[13], stats[13]);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    this.setState((short) 2);
                    break;
                }
                case 18: {
                    this.setState((short) (randomOffset + 3));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles state 100 by walking to (targetX, targetY) one axis at a time, x first. Direction 1
     * is used while x is below targetX and 0 while above. Once x matches, direction 3 is used
     * while y is below targetY and 2 while above. At the target itself dir stays 1.
     */
    @Override
    public final void onMove() {
        int dir = 1;
        if (attrs[8] >= targetX) {
            if (attrs[8] > targetX) {
                dir = 0;
            }
            else if (attrs[9] < targetY) {
                dir = 3;
            }
            else if (attrs[9] > targetY) {
                dir = 2;
            }
        }
        if (dir != attrs[15]) {
            this.setDirection((short) dir);
            nextDir = this.facingOf((short) dir);
            this.syncFrameFlags();
        }
        // Both movement amounts are 0 here; each call where moveInDirection returns false adds one
        // to stuckCount.
        if (!this.moveInDirection(attrs[15], 0, 0)) {
            ++stuckCount;
        }
        // When curX or curY has passed the target in the direction of travel, that coordinate is
        // set to the target, so the exact-arrival test below can pass. Example: heading in
        // direction 1 with targetX 100, a curX of 104 sets attrs[8] to 100.
        switch (attrs[15]) {
            case 0: {
                if (curX < targetX) {
                    attrs[8] = targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (curX > targetX) {
                    attrs[8] = targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (curY < targetY) {
                    attrs[9] = targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (curY > targetY) {
                    attrs[9] = targetY;
                    break;
                }
                break;
            }
            default:
                break;
        }
        // Stops after 4 failed moves or on exact arrival, returns to state 0 facing returnDir,
        // and removes its 2048 claim from activeCount once.
        if (stuckCount >= 4 || (attrs[8] == targetX && attrs[9] == targetY)) {
            this.setState((short) 0);
            this.setDirection(returnDir);
            nextDir = this.facingOf(returnDir);
            this.syncFrameFlags();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                --activeCount;
            }
        }
    }

    /**
     * An attrs[21] of -1 means no route, and the monster enters AI mode at once in state
     * stats[44]. Otherwise each row of Paths.routes[attrs[21]] supplies a track, a repeat count
     * and a frame. The copy adds a repeat counter at 0 and a step at 1, shows the first leg's
     * frame and sets stats[43] to 0 so that dispatchState runs the patrol.
     */
    public final void initPatrol() {
        if (attrs[21] != -1) {
            final short[][][] pathTable = Paths.routes;
            this.patrolPath = new short[pathTable[attrs[21]].length][5];
            for (int i = 0; i < this.patrolPath.length; ++i) {
                for (int j = 0; j < this.patrolPath[0].length; ++j) {
                    this.patrolPath[i][0] = pathTable[attrs[21]][i][0];
                    this.patrolPath[i][1] = pathTable[attrs[21]][i][1];
                    this.patrolPath[i][2] = 0;
                    this.patrolPath[i][3] = 1;
                    this.patrolPath[i][4] = pathTable[attrs[21]][i][2];
                }
            }
            this.setFrameIndex(this.patrolPath[0][4]);
            stats[43] = 0;
            return;
        }
        stats[43] = 1;
        this.setState((short) stats[44]);
    }
}
