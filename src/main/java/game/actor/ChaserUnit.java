/*
 * Runs an enemy that moves across the screen, charges into attacks and reacts to hits through a
 * numbered state kept in attrs[3]. Each tick dispatchState runs the handler for the current state.
 * In this class attrs[3] is written only by setState, which also resets the step count, picks the
 * frame from frameTable and reloads the move speed into stats[13]. onIdle and state 3 test the
 * front hitbox on animation events, and alertNearby knocks back the hero and any overlapping
 * Monster2 or MeleeUnit. takeHit subtracts the attacker's stats[0] from health in stats[4] and
 * picks the next state; death ends with the unit walking off screen and leaving play.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class ChaserUnit extends Actor {
    /**
     * Frame index for each state, looked up by attrs[3]; states 1 and 6 share frame 1. update
     * handles state 100 itself, and any other state past the table keeps its current frame.
     */
    public static final short[][] frameTable = {
        {0},
        {1},
        {2},
        {3},
        {4},
        {5},
        {1},
        {6},
        {7}
    };
    /**
     * Holds the result of the last alertNearby call. Only alertNearby resets it, so dispatchState
     * may read a value left over from an earlier tick when it decides whether to hold animStep[1].
     */
    boolean attacked = false;

    /**
     * Shared by states 4 and 5. Once the animation is ready the unit returns to state 2; until
     * then it keeps moving in its facing direction at the speed of the current state.
     */
    private void finishMove() {
        if (this.isReady()) {
            this.setState((short) 2);
        }
        this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
    }

    /**
     * The player gets state 15 and 0 stunTicks. Monster2 and MeleeUnit get 200, which
     * MeleeUnit.takeHit adds to its damage.
     */
    private boolean alertNearby() {
        this.attacked = false;
        // The front hitbox is taken once and reused against the hero and against every listed
        // actor.
        short[] front = this.getHitBoxFront();
        if (Game.hero != null
                && !Game.hero.hasFlag(8192)
                && Game.hero.isHittable()
                && this.isNear(Game.hero)) {
            short[] playerBox = Game.hero.getHitBox();
            if (MathUtil.overlaps(front, playerBox)) {
                // The hero is turned by comparing its x (attrs[8]) with this unit's x, and it is
                // forced into state 15 before the hit lands.
                Game.hero.defaultDir = compareGreater(Game.hero.attrs[8], this.attrs[8]);
                Game.hero.setState((short) 15);
                Game.hero.takeHit(this, 0);
                this.attacked = true;
            }
        }

        // Only the first activeCount entries of actorIndex are checked. An overlapping actor that
        // is neither a Monster2 nor a MeleeUnit is passed over with no effect.
        for (int i = 0; i < Game.activeCount; i++) {
            Actor actor = Game.actors[Game.actorIndex[i]];
            if (actor == null || actor.hasFlag(8192) || !actor.isHittable() || !this.isNear(actor)) {
                continue;
            }
            short[] actorBox = actor.getHitBox();
            if (MathUtil.overlaps(front, actorBox)) {
                if (actor instanceof Monster2) {
                    actor.defaultDir = compareGreater(actor.attrs[8], this.attrs[8]);
                    actor.takeHit(this, 200);
                    this.attacked = true;
                }
                if (actor instanceof MeleeUnit) {
                    actor.defaultDir = compareGreater(actor.attrs[8], this.attrs[8]);
                    actor.takeHit(this, 200);
                    this.attacked = true;
                }
            }
        }
        return this.attacked;
    }

    @Override
    public final void update() {
        // State 100, the onMove state, lies outside frameTable and reuses frame 2.
        if (this.attrs[3] == 100) {
            super.setFrameIndex((short) 2);
        } else if (this.attrs[3] < frameTable.length) {
            super.setFrameIndex(frameTable[this.attrs[3]][0]);
        }
    }

    @Override
    public final void paint(Graphics graphics, int x, int y) {
        boolean mirrored = false;
        AnimationPack anim = this.getAnimation();
        if (anim == null) {
            return;
        }
        if (this.attrs[16] == 0) {
            mirrored = true;
        }
        anim.draw(
                graphics,
                this.attrs[7],
                this.animStep[0],
                x,
                y,
                mirrored);
        // The overlay is drawn 50 pixels above the draw point. It is skipped once flag 8192 has
        // taken the unit out of play.
        if (!this.hasFlag(8192)) {
            this.paintOverlay(graphics, x, y - 50);
        }
    }

    @Override
    public final void setState(short state) {
        // prevState keeps the state being left. update runs before getAnimSpeed, so the speed is
        // read with the new state's frame already set.
        this.prevState = this.attrs[3];
        this.attrs[3] = state;
        this.stepCount = 0;
        this.syncFrameFlags();
        this.syncDirection();
        this.update();
        this.stats[13] = (short) this.getAnimSpeed();
    }

    @Override
    public final void setAttrs(short[] attrs) {
        super.setAttrs(attrs);
    }

    @Override
    public final boolean takeHit(
            Actor attacker, int stunTicks) {
        boolean applied = false;
        if (!this.hasFlag(8192)) {
            // Damage is taken only while health is not negative, yet the method still returns true
            // for any unit not flagged 8192. stunTicks plays no part here.
            if (this.stats[4] >= 0) {
                this.stats[4] -= attacker.stats[0];
                // Example: health 10 and attacker stats[0] 4 leave 6. A unit in state 0 then goes
                // to state 1. A unit in any other state turns toward the attacker and goes to
                // state 8 with chance stats[10] in 100; otherwise it goes to state 4 if the
                // attacker's frame length is under 2, else to state 5. Damage of 10 or more goes
                // straight to state 6.
                if (this.stats[4] <= 0) {
                    this.setState((short) 6);
                } else if (this.attrs[3] == 0) {
                    this.setState((short) 1);
                } else {
                    this.defaultDir =
                            compareGreater(
                                    this.attrs[8], attacker.attrs[8]);
                    this.syncDirection();
                    if (MathUtil.chance(this.stats[10], 100)) {
                        this.setState((short) 8);
                    } else if (attacker.getFrameLength() < 2) {
                        this.setState((short) 4);
                    } else {
                        this.setState((short) 5);
                    }
                }
            }
            applied = true;
        }
        return applied;
    }

    @Override
    public final void onReset() {
        // A fresh stats array on each reset. attrs 21 to 24 supply health (also kept as the
        // maximum in stats[14]), damage dealt, the state-8 chance and the start mode.
        this.stats =
                new int[21];
        this.defaultDir = this.attrs[15];
        this.nextDir = this.attrs[16];
        this.stats[0] = this.attrs[22];
        this.stats[4] = this.attrs[21];
        this.stats[14] = this.stats[4];
        this.stats[10] = this.attrs[23];
        this.stats[20] = this.attrs[24];
        // Start mode 0 begins in state 2, moving and looking for the hero. Any other value begins
        // in state 0, which has no case in dispatchState, so in this class only takeHit moves the
        // unit on.
        if (this.stats[20] == 0) {
            this.setState((short) 2);
        } else {
            this.setState((short) 0);
        }
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final boolean isHittable() {
        // stats may still be null before onReset, and health of -1 counts as not hittable. States
        // 1, 6 and 7 are never hittable. In states 4 and 5 only the last three ticks are; for
        // example, a duration of 12 with 10 ticks done gives 2, which is under 3.
        return (this.stats == null || this.stats[4] != -1)
                && this.hasFlag(16)
                && this.hasFlag(8)
                && !this.hasFlag(8192)
                && this.attrs[3] != 1
                && this.attrs[3] != 6
                && this.attrs[3] != 7
                && (this.attrs[3] != 4
                || this.getTotalDuration() - this.getTotalTicks() < 3)
                && (this.attrs[3] != 5
                || this.getTotalDuration() - this.getTotalTicks() < 3);
    }

    @Override
    public final boolean dispatchState() {
        boolean update = false;
        // When tryReach returns true the whole tick is skipped, including the step count.
        if (!this.tryReach()) {
            this.stepCount++;
            // applyFramePush runs before the state handler, on the same tick the animation reports
            // done.
            if (this.isAnimDone()) {
                this.applyFramePush();
            }
            switch (this.attrs[3]) {
                case 1 -> {
                    if (this.isReady()) {
                        this.setState((short) 2);
                    }
                }
                case 2 -> this.onIdle();
                case 3 -> {
                    if (this.isAnimDone()
                            && this.processEvent()) {
                        // A frame whose damage value is above 1 also shakes the screen before the
                        // strike is checked.
                        if (Game.animations[this.attrs[6]].getDamage(this.attrs[7], this.animStep[0])
                                > 1) {
                            Game.shake(2, 1200);
                        }
                        this.alertNearby();
                    }
                    if (this.isReady()) {
                        this.setState((short) 2);
                    }
                    // The unit keeps moving while it attacks, at the speed of state 3.
                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                }
                case 4 -> this.finishMove();
                case 5 -> this.finishMove();
                case 6 -> {
                    if (this.isReady()) {
                        this.setState((short) 7);
                    }
                }
                case 7 -> {
                    // State 7 forces facing 0 on every tick. onMove shows this is the direction in
                    // which x decreases.
                    this.nextDir = 0;
                    this.defaultDir = 0;
                    this.syncFrameFlags();
                    this.syncDirection();
                    this.moveInDirection(this.attrs[15], this.stats[13], this.stats[13]);
                    // once it has walked out past the screen bounds, take it out of play
                    if (this.attrs[8] < Game.viewBounds[0] - 40
                            || this.attrs[8]
                            > Game.viewBounds[2] + 40) {
                        // Setting 8192 and clearing flags 16 and 8 makes isHittable false and
                        // stops the overlay from being drawn.
                        this.setFlags(8192);
                        this.clearFlags(16);
                        this.clearFlags(8);
                    }
                }
                case 8 -> {
                    if (this.isReady()) {
                        this.setState((short) 2);
                    }
                }
                case 100 -> this.onMove();
            }
            // On a finished animation animStep[1] grows by the frame layer, except while the
            // latest alertNearby result is a hit.
            if (this.isAnimDone() && !this.attacked) {
                this.animStep[1] += this.getFrameLayer();
            }
        }

        return update;
    }

    @Override
    public final void onIdle() {
        if (this.isAnimDone() && this.processEvent()) {
            this.alertNearby();
        }
        // stepCount is 1 on the first tick after setState, so the first three ticks of each state
        // 2 stand still.
        if (this.stepCount > 3) {
            this.moveInDirection(
                    this.attrs[15], this.stats[13], this.stats[13]);
        }
        // The attack roll is (boxes overlap and 10 in 100) or 1 in 100, because && binds tighter
        // than ||. For example, hero x 115 against unit x 100 gives x spans 110..120 and 85..115,
        // which overlap.
        if (MathUtil.overlaps(
                new short[]{
                        (short) (Game.hero.attrs[8] - 5),
                        (short) (Game.hero.attrs[9] - 20),
                        (short) (Game.hero.attrs[8] + 5),
                        Game.hero.attrs[9]
                },
                new short[]{
                        (short) (this.attrs[8] - 15),
                        (short) (this.attrs[9] - 10),
                        (short) (this.attrs[8] + 15),
                        (short) (this.attrs[9] + 10)
                })
                && MathUtil.chance(10, 100)
                || MathUtil.chance(1, 100)) {
            this.setState((short) 3);
        }
        // A moving unit that drifts more than 20 pixels past a view edge turns back toward the
        // screen and jumps to the hero's y, so its next pass crosses the hero's row.
        if (this.stats[13] > 0) {
            if (this.attrs[8] < Game.viewBounds[0] - 20) {
                this.nextDir = 1;
                this.defaultDir = 1;
                this.syncFrameFlags();
                this.syncDirection();
                this.attrs[9] = Game.hero.attrs[9];
            } else if (this.attrs[8] > Game.viewBounds[2] + 20) {
                this.nextDir = 0;
                this.defaultDir = 0;
                this.syncFrameFlags();
                this.syncDirection();
                this.attrs[9] = Game.hero.attrs[9];
            }
        }
    }

    @Override
    public final void onMove() {
        int direction = 1;
        // x is settled before y: direction 1 while x is below targetX and 0 while it is above.
        // Only at equal x does y choose 3 (y below target) or 2 (y above). For example, x 100 with
        // targetX 120 gives 1.
        if (this.attrs[8] >= this.targetX) {
            if (this.attrs[8] > this.targetX) {
                direction = 0;
            } else if (this.attrs[9] < this.targetY) {
                direction = 3;
            } else if (this.attrs[9] > this.targetY) {
                direction = 2;
            }
        }
        if (direction != this.attrs[15]) {
            this.setDirection((short) direction);
            this.nextDir =
                    facingOf(
                            (short) direction);
            this.syncFrameFlags();
        }
        // Here moveInDirection is called with 0, 0 instead of stats[13]. Each false return counts
        // one stuck step, and four stuck steps end the move as if the unit had arrived.
        if (!this.moveInDirection(this.attrs[15], 0, 0)) {
            this.stuckCount++;
        }

        // snap onto the target once the step has overshot it
        switch (this.attrs[15]) {
            case 0 -> {
                if (this.curX < this.targetX) {
                    this.attrs[8] = this.targetX;
                }
            }
            case 1 -> {
                if (this.curX > this.targetX) {
                    this.attrs[8] = this.targetX;
                }
            }
            case 2 -> {
                if (this.curY < this.targetY) {
                    this.attrs[9] = this.targetY;
                }
            }
            case 3 -> {
                if (this.curY > this.targetY) {
                    this.attrs[9] = this.targetY;
                }
            }
        }

        if (this.stuckCount >= 4
                || this.attrs[8]
                == this.targetX
                && this.attrs[9]
                == this.targetY) {
            // Arriving or giving up returns to state 0 facing returnDir. If flag 2048 is set, it
            // is cleared and activeCount drops by one.
            this.setState((short) 0);
            this.setDirection(this.returnDir);
            this.nextDir = facingOf(this.returnDir);
            this.syncFrameFlags();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                activeCount--;
            }
        }
    }
}
