/*
 * Drives an actor that stays near the hero, collects loot listed in groundLoot and attacks other
 * actors. Each dispatchState call prunes flagged loot, picks a target and a nextAction (loot
 * within 1450 of the hero, a busy hittable actor while aggressive and the hero fights, or the
 * hero), then runs the state held in attrs[3]: 0 idle, 1 moving to the target, 2 attacking through
 * onAttack, 3 a timed gold payout, and 4 handing loot over. onReset places it beside the hero and
 * builds its stats from DataTables.statCurves for level 1; setLevel rebuilds them. groundLoot and
 * speed are static, so every instance shares them.
 */
package game.actor;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster3 extends Actor
{
    /**
     * Maps a state id in attrs[3] to its frame index; states 7 and 8 reuse the frames of 5 and 6.
     */
    public static final short[] stateMap;
    /**
     * Holds the Creature entries this actor can collect; entries flagged 8192 are removed whenever
     * they are met.
     */
    public static Vector groundLoot;
    public static Hashtable cache;
    public int counter;
    /**
     * Movement speed per tick, used by state 1 to build vx/vy. It starts at 4 and each onReset
     * overwrites it for every instance.
     */
    public static int speed;
    public static short[] frames;
    private int mode;
    /**
     * 0 means the hero, 1 another actor and 2 a loot entry; it sets the arrival radius in state 1
     * and what happens on arrival.
     */
    private byte targetType;
    private Actor target;
    /**
     * Counts arrivals at an attack target: an arrival with 0, 1 or 2 only sets it to -1, and an
     * arrival with -1 starts the attack.
     */
    private byte subState;
    public int hp;
    public int attack;
    private boolean attacked;
    boolean aggressive;
    /** Set while the pet is out with the hero; it cannot be attached again then. */
    boolean rollPending;
    boolean alerted;
    /**
     * Reset to -1 at each dispatch; set values are 0 go to loot, 1 jump beside the hero, 2 attack,
     * 4 follow the hero, 5 chase an actor, 6 stop, 7 start the payout state.
     */
    public byte nextAction;
    public boolean active5 = false;
    /**
     * Per-level curve values from computeStats, stored as short so anything outside the short
     * range wraps.
     */
    public final short[] curveStats = new short[12];
    public final boolean[] enabled = new boolean[22];
    public static final int[] stateKinds;
    public static final int[] stateWeights;
    public int vx;
    public int vy;
    public int destX;
    public int destY;

    public Monster3() {
        super();
        this.vx = 0;
        this.vy = 0;
        this.destX = 0;
        this.destY = 0;
        this.stats = new int[33];
    }

    /**
     * Evaluates twelve cubic curves for the level in stats[12], picked by the curve set in
     * stats[20]. Each term is divided by 100 separately, so the truncations add up: with a 0, b 0,
     * c 550, d 1050 at level 3 it gives 1650/100 + 1050/100 = 16 + 10 = 26. Curve 1, read back as
     * 0 to 65535, becomes current and maximum health, attack and hp; curves 4, 5 and 6 go to
     * stats[0], [2] and [6] before clampStats runs.
     */
    private void computeStats() {
        final int level = this.stats[12];
        // Each stat follows a cubic curve over the level, coefficients scaled by 100
        for (int i = 0; i < 12; ++i) {
            final short a = DataTables.statCurves[this.stats[20]][i][0];
            final short b = DataTables.statCurves[this.stats[20]][i][1];
            final short c = DataTables.statCurves[this.stats[20]][i][2];
            final short d = DataTables.statCurves[this.stats[20]][i][3];
            int v = a * (level * level * level) / 100 + b * (level * level) / 100 + c * level / 100 + d / 100;
            if (i == 1) {
                this.attack = v;
            }
            this.curveStats[i] = (short)v;
        }
        final int health = this.curveStats[1] & 0xFFFF;
        this.stats[14] = health;
        this.stats[4] = health;
        this.attack = health;
        this.hp = health;
        this.stats[0] = this.curveStats[4];
        this.stats[2] = this.curveStats[5];
        this.stats[6] = this.curveStats[6];
        this.clampStats();
    }

    /**
     * destX/destY are zeroed on arrival, so until the next retarget this measures distance
     * from the origin.
     */
    private int distanceToTarget() {
        final int dx = this.attrs[8] - this.destX;
        final int dy = this.attrs[9] - this.destY;
        return MathUtil.sqrt(dx * dx + dy * dy);
    }

    /**
     * Requires Game.hero to be non-null; dispatchState calls this without checking.
     */
    private int distanceToPlayer() {
        final int dx = this.attrs[8] - Game.hero.attrs[8];
        final int dy = this.attrs[9] - Game.hero.attrs[9];
        return MathUtil.sqrt(dx * dx + dy * dy);
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    /**
     * Leaves the frame index unchanged when the state is past the end of stateMap.
     */
    @Override
    public final void update() {
        if (this.attrs[3] < Monster3.stateMap.length) {
            super.setFrameIndex(Monster3.stateMap[this.attrs[3]]);
        }
    }

    /**
     * Draws only while flag 16 is set, flag 8192 is clear and the hero is not frozen; the overlay
     * goes 50 pixels above the sprite.
     */
    @Override
    public final void paint(final Graphics g, final int screenX, final int screenY) {
        if (this.hasFlag(16) && !this.hasFlag(8192)) {
            if (Game.hero.frozen) {
                return;
            }
            final AnimationPack pack = this.getAnimation();
            if (pack != null) {
                // Mirrored when attrs[16] is 0.
                pack.draw(g, this.attrs[7], this.animStep[0], screenX, screenY, this.attrs[16] == 0);
                if (!this.hasFlag(8192)) {
                    this.paintOverlay(g, screenX, screenY - 50);
                }
            }
        }
    }

    /**
     * Records the outgoing state in prevState and lastState before switching. The animation speed
     * is cached in stats[13], which onAttack later uses as the step size for moveInDirection.
     */
    @Override
    public final void setState(final short v) {
        this.stateId = v;
        this.prevState = this.attrs[3];
        this.lastState = this.attrs[3];
        this.attrs[3] = v;
        this.update();
        this.stats[13] = (short)this.getAnimSpeed();
    }

    @Override
    public final boolean takeHit(final Actor aActor, final int power) {
        // Damage is power minus stats[2], at least 1. Power 30 against 10 subtracts 20. Power 5
        // against 10 subtracts 1.
        this.addHealth(-Math.max(1, power - this.stats[2]));
        // Health is floored at 1 after any hit, so this actor never reaches 0 here, and the method
        // always returns false.
        if (this.stats[4] <= 0) {
            this.stats[4] = 1;
        }
        return false;
    }

    /**
     * Fills the shared frames array with consecutive ids from attrs[6]; with attrs[6] 20 it holds
     * 20, 21, 22, 23. Ranges come from attrs[17] and attrs[18], the curve set from attrs[19], and
     * the level restarts at 1 before the stats are built and health is refilled.
     */
    @Override
    public final void onReset() {
        for (int i = 0; i < Monster3.frames.length; ++i) {
            Monster3.frames[i] = (short)(this.attrs[6] + i);
        }
        this.mode = 0;
        if (this.stats == null) {
            this.stats = new int[33];
        }
        if (this.mode == 1) {
            this.stats[32] = 50;
        }
        if (this.mode == 0) {
            this.stats[32] = this.attrs[18];
        }
        this.stats[31] = this.attrs[17];
        this.stats[32] = this.attrs[18];
        this.stats[20] = this.attrs[19];
        this.stats[21] = 0;
        this.stats[12] = 0;
        ++this.stats[12];
        this.stats[21] = 0;
        this.computeStats();
        this.stats[4] = this.stats[14];
        if (Game.hero != null) {
            // With a hero present, the start point is the hero's position plus randomInt(11) - 15
            // on each axis, and any leftover velocity is cleared.
            final short dx = (short)(MathUtil.randomInt(11) - 15);
            final short dy = (short)(MathUtil.randomInt(11) - 15);
            this.attrs[8] = (short)(dx + Game.hero.attrs[8]);
            this.attrs[9] = (short)(dy + Game.hero.attrs[9]);
            this.vx = 0;
            this.vy = 0;
        }
        this.attrs[7] = 0;
        // speed is static, so it is shared by every Monster3. A zero animation speed falls back to
        // stats[31].
        Monster3.speed = (short)this.getAnimSpeed();
        if (Monster3.speed == 0) {
            Monster3.speed = this.stats[31];
        }
        this.attrs[4] = 0;
        this.setState((short)0);
    }

    /**
     * Rebuilds every curve stat for the new level; computeStats also sets current health to the
     * new maximum.
     */
    public final void setLevel(final short lvl) {
        this.stats[12] = lvl;
        this.stats[21] = 0;
        this.computeStats();
    }

    @Override
    public final boolean isHittable() {
        // Only while current health is 10 or more can others choose this actor in their hit
        // checks.
        return this.stats[4] >= 10;
    }

    /**
     * Always returns false. The idle timer, target choice and state handling run only while flag
     * 16 is set, flag 8192 is clear and the hero is not frozen.
     */
    @Override
    public final boolean dispatchState() {
        // Drops loot flagged 8192 from the shared list before any target is chosen.
        for (int j = 0; j < Monster3.groundLoot.size(); ++j) {
            final Creature m = (Creature)Monster3.groundLoot.elementAt(j);
            if (m != null && m.hasFlag(8192)) {
                // Stepping j back after a removal makes the element that shifted into slot j be
                // checked too.
                Monster3.groundLoot.removeElementAt(j--);
            }
        }
        if (this.hasFlag(16) && !this.hasFlag(8192)) {
            if (Game.hero.frozen) {
                return false;
            }
            this.nextAction = -1;
            // After 400 ticks the idle timer takes priority over picking a target
            boolean waiting = false;
            // The idle counter runs only while GameScreen.isUnlocked(4) holds. Once it reaches
            // 400, target choice is skipped for that tick, and unless already in state 3 the next
            // action starts the payout state.
            if (GameScreen.isUnlocked(4)) {
                ++this.stepCount;
                if (this.stepCount >= 400) {
                    if (this.attrs[3] != 3) {
                        this.nextAction = 7;
                    }
                    waiting = true;
                }
            }
            if (!waiting) {
                // The first loot in state 0 within 1450 of the hero becomes the target. Type 2
                // plus action 0 leads to state 1.
                if (Monster3.groundLoot.size() != 0) {
                    boolean exit = false;
                    int i = 0;
                    while (i < Monster3.groundLoot.size()) {
                    // Breaking out of the labeled block skips ++i, and exit then leaves the while
                    // loop, so the first match wins. Distance is measured from the hero, not from
                    // this actor.
                    check:
                        {
                            final Creature loot = (Creature)Monster3.groundLoot.elementAt(i);
                            if (loot.attrs[3] == 0) {
                                final int dx = Game.hero.attrs[8] - loot.attrs[8];
                                final int dy = Game.hero.attrs[9] - loot.attrs[9];
                                if (MathUtil.sqrt(dx * dx + dy * dy) < 1450) {
                                    exit = true;
                                    this.target = loot;
                                    this.targetType = 2;
                                    this.nextAction = 0;
                                    break check;
                                }
                            }
                            ++i;
                        }
                        if (exit) {
                            break;
                        }
                    }
                    if (!exit) {
                        // This needs all three: aggressive set, the hero attacking or using a
                        // skill, and health above 10. The first busy actor in actorOrder with
                        // isHittable true is taken.
                        if (this.aggressive && (Game.hero.isAttackState() || Game.hero.isUsingSkill()) && this.stats[4] > 10) {
                            for (int j = 0; j < Game.activeCount; ++j) {
                                final Actor actor = Game.actors[Game.actorIndex[j]];
                                if (actor != null && actor.isBusy() && actor.isHittable()) {
                                    this.target = actor;
                                    this.targetType = 1;
                                    this.destX = this.target.attrs[8];
                                    this.destY = this.target.attrs[9];
                                    final int far = this.stats[32];
                                    // Turns to face the target. Within stats[32] the action is
                                    // attack (2) on either outcome of the 50% roll; farther away
                                    // it switches to moving and chases with action 5. The first
                                    // matching actor ends the search.
                                    this.defaultDir = compareGreater(this.target.attrs[8], this.attrs[8]);
                                    this.nextDir = ((this.attrs[16] == 0) ? (short)1 : (short)0);
                                    if (this.attrs[15] != this.defaultDir) {
                                        this.syncFrameFlags();
                                        this.syncDirection();
                                    }
                                    final boolean close = this.distanceToTarget() <= far;
                                    if (close) {
                                        if (MathUtil.chance(50)) {
                                            this.nextAction = 2;
                                            break;
                                        }
                                        this.nextAction = 2;
                                        break;
                                    }
                                    else {
                                        if (this.attrs[3] != 1) {
                                            this.setState((short)1);
                                        }
                                        this.nextAction = 5;
                                        break;
                                    }
                                }
                            }
                        }
                        else {
                            // At 80 or more from the hero it follows (action 4) while the hero is
                            // not attacking, and stops (action 6) while the hero attacks.
                            if (this.distanceToPlayer() >= 80) {
                                if (!Game.hero.isAttackState()) {
                                    this.nextAction = 4;
                                }
                                else {
                                    this.nextAction = 6;
                                }
                            }
                            // Within 30 of an idle hero it sidesteps 10 toward the hero's facing:
                            // with the hero's defaultDir 1 and this actor at x 95, it moves to
                            // 105.
                            if (this.distanceToPlayer() <= 30) {
                                if (Game.hero.attrs[3] == 0) {
                                    int step;
                                    if (Game.hero.defaultDir == 1) {
                                        step = 10;
                                    }
                                    else {
                                        step = -10;
                                    }
                                    this.attrs[8] = (short)(this.attrs[8] + step);
                                }
                            }
                        }
                    }
                }
                else {
                    // With no loot listed, a distance of 1450 or more triggers action 1, which
                    // jumps beside Game.hero.
                    if (this.distanceToPlayer() >= 1450) {
                        this.targetType = 0;
                        this.target = Game.hero;
                        this.nextAction = 1;
                    }
                    else if (this.aggressive && (Game.hero.isAttackState() || Game.hero.isUsingSkill()) && this.stats[4] > 10) {
                        for (int j = 0; j < Game.activeCount; ++j) {
                            final Actor actor = Game.actors[Game.actorIndex[j]];
                            if (actor != null && actor.isBusy() && actor.isHittable()) {
                                this.target = actor;
                                this.targetType = 1;
                                this.destX = this.target.attrs[8];
                                this.destY = this.target.attrs[9];
                                final int far = this.stats[32];
                                this.defaultDir = compareGreater(this.target.attrs[8], this.attrs[8]);
                                this.nextDir = ((this.attrs[16] == 0) ? (short)1 : (short)0);
                                if (this.attrs[15] != this.defaultDir) {
                                    this.syncFrameFlags();
                                    this.syncDirection();
                                }
                                final boolean close = this.distanceToTarget() <= far;
                                if (close) {
                                    if (MathUtil.chance(50)) {
                                        this.nextAction = 2;
                                        break;
                                    }
                                    this.nextAction = 2;
                                    break;
                                }
                                else {
                                    if (this.attrs[3] != 1) {
                                        this.setState((short)1);
                                    }
                                    this.nextAction = 5;
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        if (this.distanceToPlayer() >= 80) {
                            if (!Game.hero.isAttackState()) {
                                this.nextAction = 4;
                            }
                            else {
                                this.nextAction = 6;
                            }
                        }
                        if (this.distanceToPlayer() <= 30) {
                            if (Game.hero.attrs[3] == 0) {
                                int step;
                                if (Game.hero.defaultDir == 1) {
                                    step = 10;
                                }
                                else {
                                    step = -10;
                                }
                                this.attrs[8] = (short)(this.attrs[8] + step);
                            }
                        }
                    }
                }
            }
            // Applies the frame's position push only once the current animation step has finished.
            if (this.isAnimDone()) {
                this.applyFramePush();
            }
            switch (this.attrs[3]) {
                case 0: {
                    switch (this.nextAction) {
                        // Jumps 15 right and 2 up from the hero and copies the hero's facing,
                        // turning the sprite only if its direction changed. Idle ignores actions 5
                        // and 6.
                        case 1: {
                            this.setPosition((short)(Game.hero.attrs[8] + 15), (short)(Game.hero.attrs[9] - 2));
                            this.nextDir = Game.hero.attrs[16];
                            this.defaultDir = isOne(this.nextDir);
                            if (this.attrs[15] != this.defaultDir) {
                                this.syncFrameFlags();
                                this.syncDirection();
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.setState((short)2);
                            break;
                        }
                        case 4: {
                            this.target = Game.hero;
                            this.targetType = 0;
                            this.setState((short)1);
                            break;
                        }
                        case 7: {
                            this.setState((short)3);
                            break;
                        }
                        case 0: {
                            this.setState((short)1);
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    // Moves by last tick's velocity before checking arrival, so the velocity
                    // computed below takes effect one tick later.
                    this.attrs[8] += this.vx;
                    this.attrs[9] += this.vy;
                    // Arrival radius by target type: 60 for the hero, 25 for an actor, 6 for a
                    // loot or any other type.
                    int arrive = 6;
                    if (this.targetType == 0) {
                        arrive = 60;
                    }
                    if (this.targetType == 1) {
                        arrive = 25;
                    }
                    if (this.targetType == 2) {
                        arrive = 6;
                    }
                    // Arrival clears velocity and the destination, and the break skips the
                    // velocity update below for this tick.
                    if (this.distanceToTarget() <= arrive) {
                        this.vx = 0;
                        this.vy = 0;
                        this.destX = 0;
                        this.destY = 0;
                        switch (this.targetType) {
                            case 0: {
                                this.setState((short)0);
                                break;
                            }
                            case 1: {
                                switch (this.subState) {
                                    case 0: {
                                        this.subState = -1;
                                        break;
                                    }
                                    case 1: {
                                        this.subState = -1;
                                        break;
                                    }
                                    case 2: {
                                        this.subState = -1;
                                        break;
                                    }
                                    case -1: {
                                        this.subState = -1;
                                        this.setState((short)2);
                                        break;
                                    }
                                }
                                // A target type outside 0, 1 and 2 leaves the state unchanged on
                                // arrival.
                                break;
                            }
                            case 2: {
                                // Snaps onto the loot. It enters state 4 if the list is
                                // non-empty, otherwise it falls back to following the hero.
                                this.attrs[8] = this.target.attrs[8];
                                this.attrs[9] = this.target.attrs[9];
                                if (Monster3.groundLoot.size() != 0) {
                                    this.setState((short)4);
                                    break;
                                }
                                this.targetType = 0;
                                this.target = Game.hero;
                                this.nextAction = 4;
                                break;
                            }
                            case 7: {
                                this.setState((short)3);
                                break;
                            }
                        }
                        break;
                    }
                    // Aims at the target's current position, so a moving target is followed each
                    // tick.
                    this.destX = this.target.attrs[8];
                    this.destY = this.target.attrs[9];
                    final int dx = this.destX - this.attrs[8];
                    final int dy = this.destY - this.attrs[9];
                    final int angle = MathUtil.angle(dx, dy);
                    // speed is split along the angle. A negative vx faces 0; zero or positive
                    // faces 1.
                    this.vx = MathUtil.rotX(Monster3.speed, angle);
                    this.vy = MathUtil.rotY(Monster3.speed, angle);
                    if (this.vx < 0) {
                        this.attrs[16] = 0;
                    }
                    else {
                        this.attrs[16] = 1;
                    }
                    this.defaultDir = isOne(this.attrs[16]);
                    if (this.attrs[15] != this.defaultDir) {
                        this.syncFrameFlags();
                        this.syncDirection();
                    }
                    // While moving, action 6 stops to idle, action 5 keeps chasing an actor, and
                    // action 4 switches the target back to the hero.
                    switch (this.nextAction) {
                        case 1: {
                            this.setPosition((short)(Game.hero.attrs[8] + 15), (short)(Game.hero.attrs[9] - 2));
                            this.nextDir = Game.hero.attrs[16];
                            this.defaultDir = isOne(this.nextDir);
                            if (this.attrs[15] != this.defaultDir) {
                                this.syncFrameFlags();
                                this.syncDirection();
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.setState((short)2);
                            break;
                        }
                        case 4: {
                            this.target = Game.hero;
                            this.targetType = 0;
                            if (this.attrs[3] != 1) {
                                this.setState((short)1);
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (this.attrs[3] != 0) {
                                this.setState((short)0);
                                break;
                            }
                            break;
                        }
                        case 5: {
                            this.targetType = 1;
                            if (this.attrs[3] != 1) {
                                this.setState((short)1);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    this.onAttack();
                    break;
                }
                case 3: {
                    // Waits for the current animation, then restarts the idle counter and pays the
                    // hero a tenth of the hero's stats[14] in gold (250 gives 25) before returning
                    // to idle.
                    if (this.isReady()) {
                        this.stepCount = 0;
                        Game.hero.addGold(Game.hero.stats[14] / 10, true);
                        this.setState((short)0);
                        break;
                    }
                    break;
                }
                case 4: {
                    // Hands the first unflagged loot near the pet to the hero; flagged entries met
                    // on the way are removed.
                    for (int k = 0; k < Monster3.groundLoot.size(); ++k) {
                        final Creature loot = (Creature)Monster3.groundLoot.elementAt(k);
                        if (loot != null) {
                            if (loot.hasFlag(8192)) {
                                Monster3.groundLoot.removeElementAt(k--);
                            }
                            else if (loot.inPickupRange(this)) {
                                loot.grantTo(Game.hero);
                                Monster3.groundLoot.removeElementAt(k);
                                break;
                            }
                        }
                    }
                    // Returns to idle whether or not a loot entry was in range.
                    this.destX = 0;
                    this.destY = 0;
                    this.setState((short)0);
                    break;
                }
            }
            this.isAnimDone();
            final int flags = this.getFrameFlags();
            // Flag values 6 and 7 spawn a group named by the event value of the current frame; 6
            // adds 16 to it, so an event value of 3 spawns group 19 under flag 6 and group 3 under
            // flag 7.
            if (flags == 7 || flags == 6) {
                final int spawnId = Game.animations[this.attrs[6]].getEventValue(this.attrs[7], this.animStep[0]);
                if (flags == 6) {
                    SpawnedUnit.spawnGroup((short)(spawnId + 16), this);
                }
                else {
                    SpawnedUnit.spawnGroup((short)spawnId, this);
                }
            }
        }
        return false;
    }

    /**
     * Returns to idle as soon as the current animation reports ready.
     */
    @Override
    public final void onEnter() {
        if (this.isReady()) {
            this.setState((short)0);
        }
    }

    @Override
    public final void onAttack() {
        // Hits land only on a finished animation step whose event processEvent accepts; attacked
        // records whether any actor took damage this time.
        if (this.isAnimDone() && this.processEvent()) {
            this.attacked = false;
            for (int j = 0; j < Game.activeCount; ++j) {
                final Actor actor = Game.actors[Game.actorIndex[j]];
                // A target must be near, busy, report isHittable, and overlap the front hitbox.
                if (actor != null && this.isNear(actor) && actor.isBusy() && actor.isHittable() && MathUtil.overlaps(this.getHitBoxFront(), actor.getHitBox())) {
                    // An actor in state 3, 4, 5 or 7 goes to state 10 with a chance of a third of
                    // its stats[10] percent, and any other actor with the full stats[10] percent:
                    // with stats[10] 30 that is 10% versus 30%. Only an actor that does not go to
                    // state 10 takes damage.
                    if ((actor.attrs[3] == 3 || actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 7) && MathUtil.chance(actor.stats[10] / 3, 100)) {
                        actor.setState((short)10);
                    }
                    else if (actor.attrs[3] != 3 && actor.attrs[3] != 4 && actor.attrs[3] != 5 && actor.attrs[3] != 7 && MathUtil.chance(actor.stats[10], 100)) {
                        actor.setState((short)10);
                    }
                    else {
                        actor.defaultDir = compareGreater(actor.attrs[8], this.attrs[8]);
                        if (!(actor instanceof MeleeUnit)) {
                            // Every actor except a MeleeUnit is set to a reaction state of this
                            // attack's frame length plus 12.
                            actor.setState((short)(this.getFrameLength() + 12));
                        }
                        int command = Game.animations[this.attrs[6]].getCommand(this.attrs[7], this.animStep[0]);
                        // Damage is based on the hero's stats, not this actor's: stats[0] times
                        // randomInt(10) over 100, plus randomInt(stats[0], stats[1]). A random
                        // flash frame from 31 upward is then drawn at the struck actor.
                        final int damage = Game.hero.stats[0] * MathUtil.randomInt(10) / 100 + MathUtil.randomInt(Game.hero.stats[0], Game.hero.stats[1]);
                        actor.takeHalfHit(this, damage);
                        final int flashFrame = MathUtil.randomInt(6) + 31;
                        Effect.addFlash(Game.spriteSet, (short)flashFrame, actor.attrs[8], actor.attrs[9]);
                        // A frame command above 4 also calls Game.shake(5, 400).
                        if (command > 4) {
                            Game.shake(5, 400);
                        }
                        this.attacked = true;
                    }
                }
            }
        }
        // After the attack animation the idle counter, aggressive and alerted reset. An Enemy
        // target sends this actor back to following the hero; otherwise it re-measures the
        // distance to choose its next step.
        if (this.isReady()) {
            this.stepCount = 0;
            this.aggressive = false;
            this.alerted = false;
            if (this.target instanceof Enemy) {
                this.setState((short)0);
                this.nextAction = 4;
                this.targetType = 0;
            }
            else {
                this.destX = this.target.attrs[8];
                this.destY = this.target.attrs[9];
                final int far = this.stats[32];
                final boolean close = this.distanceToTarget() <= far;
                if (close) {
                    // A target flagged 8192 within stats[32] is dropped and the hero becomes the
                    // target again.
                    final boolean targetGone = this.target.hasFlag(8192);
                    if (targetGone) {
                        this.nextAction = 4;
                        this.targetType = 0;
                        this.target = Game.hero;
                    }
                    else {
                        final int dx = this.attrs[8] - this.destX;
                        final int dy = this.attrs[9] - this.destY;
                        // Within 9 it returns to idle when subState is 0, 1 or 2; farther out but
                        // inside stats[32] it moves again and then attacks.
                        final boolean arrived = MathUtil.sqrt(dx * dx + dy * dy) <= 9;
                        if (arrived) {
                            switch (this.subState) {
                                case 0: {
                                    this.subState = 0;
                                    this.setState((short)0);
                                    break;
                                }
                                case 1: {
                                    this.subState = 0;
                                    this.setState((short)0);
                                    break;
                                }
                                case 2: {
                                    this.subState = 0;
                                    this.setState((short)0);
                                    break;
                                }
                            }
                        }
                        else {
                            this.nextAction = 2;
                            this.targetType = 1;
                            this.setState((short)1);
                        }
                    }
                }
                else {
                    this.setState((short)1);
                    this.targetType = 1;
                }
            }
        }
        // Applies a jump, payout or loot action chosen during this tick, after the attack
        // handling.
        switch (this.nextAction) {
            case 1: {
                this.setPosition((short)(Game.hero.attrs[8] + 15), (short)(Game.hero.attrs[9] - 2));
                this.nextDir = Game.hero.attrs[16];
                this.defaultDir = isOne(this.nextDir);
                if (this.attrs[15] != this.defaultDir) {
                    this.syncFrameFlags();
                    this.syncDirection();
                    break;
                }
                break;
            }
            case 7: {
                this.setState((short)3);
                break;
            }
            case 0: {
                this.setState((short)1);
                break;
            }
        }
        // Steps along the facing in attrs[15] by the speed cached in stats[13] on every call,
        // whatever the state.
        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
    }

    static {
        stateMap = new short[] { 0, 1, 2, 3, 4, 5, 6, 5, 6 };
        Monster3.groundLoot = new Vector();
        Monster3.cache = new Hashtable(5);
        Monster3.speed = 4;
        Monster3.frames = new short[4];
        (stateKinds = new int[22])[1] = 1;
        Monster3.stateKinds[3] = 1;
        Monster3.stateKinds[7] = 1;
        Monster3.stateKinds[9] = 1;
        Monster3.stateKinds[11] = 1;
        Monster3.stateKinds[13] = 1;
        Monster3.stateKinds[14] = 2;
        Monster3.stateKinds[15] = 3;
        Monster3.stateKinds[17] = 1;
        Monster3.stateKinds[18] = 2;
        Monster3.stateKinds[19] = 3;
        Monster3.stateKinds[20] = 4;
        Monster3.stateKinds[21] = 5;
        stateWeights = new int[] { 0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8 };
    }
}
