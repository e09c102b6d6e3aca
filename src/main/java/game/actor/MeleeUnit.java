/*
 * Runs an enemy whose health decides its pose. Each takeHit lowers health by the attacker's
 * stats[0] plus stunTicks and picks hurt state 1, 3 or 5 from the share of health lost. When the
 * animation is ready, onEnter settles the unit to 0, 2 or 4. At zero health it enters state 6,
 * where onDie strikes on animation events, counts a kill and drops items, potions and shards, then
 * moves it to state 7, which still strikes. attackNearby hits the hero and any Monster2 or
 * MeleeUnit overlapping its front box.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class MeleeUnit extends Actor {
    /**
     * One frame per state from 0 to 7. State 8 lies past the table, so update leaves its frame
     * unchanged.
     */
    public static final short[][] frameTable = {
        {0},
        {1},
        {2},
        {3},
        {4},
        {5},
        {6},
        {7}
    };

    private boolean attackNearby() {
        boolean attacked = false;
        short[] hitBox = this.getHitBoxFront();
        // The hero must be free of flag 8192, hittable and near before the boxes are compared.
        if (Game.hero != null
                && !Game.hero.hasFlag(8192)
                && Game.hero.isHittable()
                && this.isNear(Game.hero)) {
            short[] target = Game.hero.getHitBox();
            if (MathUtil.overlaps(hitBox, target)) {
                Game.hero.defaultDir = compareGreater(Game.hero.attrs[8], this.attrs[8]);
                // The hero's reaction state is 14 plus this unit's frame length, with 10 stun
                // ticks. Monster2 targets get 12 plus the frame length instead.
                Game.hero.setState((short) (14 + this.getFrameLength()));
                Game.hero.takeHit(this, 10);
                attacked = true;
            }
        }

        for (int i = 0; i < Game.activeCount; i++) {
            Actor actor = Game.actors[Game.actorIndex[i]];
            if (actor == null || actor.hasFlag(8192) || !actor.isHittable() || !this.isNear(actor)) {
                continue;
            }
            if (MathUtil.overlaps(hitBox, actor.getHitBox())) {
                if (actor instanceof Monster2) {
                    actor.defaultDir = compareGreater(actor.attrs[8], this.attrs[8]);
                    actor.setState((short) (12 + this.getFrameLength()));
                    actor.takeHit(this, 10);
                    attacked = true;
                }
                // Another MeleeUnit gets no state here. Its own takeHit picks the state and adds
                // the 10 to its damage.
                if (actor instanceof MeleeUnit) {
                    actor.defaultDir = compareGreater(actor.attrs[8], this.attrs[8]);
                    actor.takeHit(this, 10);
                    attacked = true;
                }
            }
        }
        return attacked;
    }

    @Override
    public final void update() {
        if (this.attrs[3] < frameTable.length) {
            super.setFrameIndex(frameTable[this.attrs[3]][0]);
        }
    }

    @Override
    public final void paint(Graphics graphics, int x, int y) {
        AnimationPack anim = this.getAnimation();
        if (anim == null) {
            return;
        }
        anim.draw(
                graphics,
                this.attrs[7],
                this.animStep[0],
                x,
                y,
                this.hasFlag(1));
        if (!this.hasFlag(8192)) {
            this.paintOverlay(graphics, x, y - 50);
        }
        // Mirroring follows flag 1. playFrame runs only when neither flag 8 nor flag 4 is set.
        if (!this.hasFlag(8) && !this.hasFlag(4)) {
            this.playFrame();
        }
    }

    @Override
    public final boolean takeHit(Actor attacker, int stunTicks) {
        boolean handled = false;
        // Hits in states 6, 7 and 8 are ignored and return false.
        if (this.attrs[3] != 6
                && this.attrs[3] != 8
                && this.attrs[3] != 7) {
            // The cast applies to stats[0] alone, and stunTicks is then added. A MeleeUnit hit
            // from attackNearby therefore loses the attacker's stats[0] plus 10.
            this.addHealth(-((short) attacker.stats[0] + stunTicks));
            if (this.stats[4] > 0) {
                // Health lost over the maximum picks the hurt state. With a maximum of 30, losing
                // 5 gives 3*5/30 = 0 and state 1, and losing 12 gives 1 and state 3. Health is
                // still above 0 here, so the loss stays below the maximum and the share is at most
                // 2.
                int state = this.stats[14] - this.stats[4];
                this.setState((short) (1 + 2 * (3 * state / this.stats[14])));
            } else {
                this.setState((short) 6);
                // Death spawns a group through SpawnedUnit, passing attrs[16] (the facing copied
                // from nextDir) and this unit.
                SpawnedUnit.spawnGroup(this.attrs[16], this);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final void syncFrameFlags() {
        // The facing in attrs[16] is copied straight from nextDir, with no other flag work.
        this.attrs[16] = this.nextDir;
    }

    @Override
    public final void setDirection(short value) {
        // Setting the direction also refreshes the frame for the current state.
        this.attrs[15] = value;
        this.update();
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void onReset() {
        this.stats = new int[20];
        // attrs[15] sets both current and maximum health, and attrs[7] is used as the starting
        // state.
        this.stats[14] = this.stats[4] = this.attrs[15];
        this.setState(this.attrs[7]);
    }

    @Override
    public final boolean isHittable() {
        return this.attrs[3] != 6
                && this.attrs[3] != 7
                && this.attrs[3] != 8
                && !this.hasFlag(8192)
                && this.hasFlag(8)
                && this.hasFlag(16);
    }

    @Override
    public final boolean dispatchState() {
        boolean update = false;
        if (!this.tryReach()) {
            // States 0, 2, 4 and 8 have no case, so they wait here until takeHit moves them.
            switch (this.attrs[3]) {
                // States 1, 3 and 5 come from takeHit. onEnter settles them once their animation
                // is ready.
                case 1:
                case 3:
                case 5:
                    this.onEnter();
                    break;
                case 6:
                    this.onDie();
                    break;
                case 7:
                    // State 7 has no exit in this class; it keeps striking on each animation
                    // event.
                    if (this.isAnimDone() && this.processEvent()) {
                        this.attackNearby();
                    }
            }
        }
        return update;
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onEnter() {
        if (this.isReady()) {
            // A unit found at zero health here goes to state 8, which isHittable and takeHit both
            // treat as out of play.
            if (this.stats[4] <= 0) {
                this.setState((short) 8);
            } else {
                int state =
                        this.stats[14]
                                - this.stats[4];
                // Same share as takeHit, giving 0, 2 or 4, one below the matching hurt state.
                // Losing 20 of 30 gives 3*20/30 = 2 and state 4.
                this.setState((short) (0 + 2 * (3 * state / this.stats[14])));
            }
        }
    }

    @Override
    public final void onDie() {
        if (this.isAnimDone() && this.processEvent()) {
            this.attackNearby();
        }
        if (this.isReady()) {
            // The kill is counted whenever state 6 completes, but drops also need health at or
            // below 0.
            Game.hero.kills++;
            if (this.stats[4] <= 0) {
                // Half of the hero's stats[40], rounded down, is added to each drop chance; for
                // example, 7 gives 3.
                int levelBonus = Game.hero.stats[40] >> 1;
                // Each drop pairs an index, where -1 means none, with a chance. attrs[17]/[18] and
                // attrs[21]/[22] use itemFrames, and attrs[19]/[20] use potionFrames. A drop
                // appears only if findActor returns a Creature template and spawn returns a
                // creature; that creature is then added to Monster3.groundLoot.
                if (this.attrs[17] != -1 && MathUtil.chance(this.attrs[18] + levelBonus)) {
                    Actor actor = Game.findActor(Creature.pickupSlot);
                    if (actor instanceof Creature) {
                        Creature creature = (Creature) Game.spawn(actor, false);
                        if (creature != null) {
                            creature.setPosition(this.attrs[8], (short) (this.attrs[9] + 3));
                            creature.attrs[7] = DataTables.itemFrames[this.attrs[17]][0];
                            // stats[20] marks the table kind, 0 for items and 1 for potions, and
                            // stats[21] keeps the index into that table.
                            creature.stats[20] = 0;
                            creature.stats[21] = this.attrs[17];
                            Monster3.groundLoot.addElement(creature);
                        }
                    }
                }
                if (this.attrs[21] != -1 && MathUtil.chance(this.attrs[22] + levelBonus)) {
                    Actor actor = Game.findActor(Creature.pickupSlot);
                    if (actor instanceof Creature) {
                        Creature creature = (Creature) Game.spawn(actor, false);
                        if (creature != null) {
                            creature.setPosition(this.attrs[8], (short) (this.attrs[9] + 3));
                            creature.attrs[7] = DataTables.itemFrames[this.attrs[21]][0];
                            creature.stats[20] = 0;
                            creature.stats[21] = this.attrs[21];
                            Monster3.groundLoot.addElement(creature);
                        }
                    }
                }
                if (this.attrs[19] != -1 && MathUtil.chance(this.attrs[20] + levelBonus)) {
                    Actor actor = Game.findActor(Creature.pickupSlot);
                    if (actor instanceof Creature) {
                        Creature creature = (Creature) Game.spawn(actor, false);
                        if (creature != null) {
                            creature.setPosition(this.attrs[8], this.attrs[9]);
                            creature.attrs[7] = DataTables.potionFrames[this.attrs[19]][0];
                            creature.stats[20] = 1;
                            creature.stats[21] = this.attrs[19];
                            Monster3.groundLoot.addElement(creature);
                        }
                    }
                }
                // attrs[25] is a count, not an index. One chance roll decides, and on success that
                // many SpriteMover shards are placed at this position.
                if (this.attrs[25] != 0 && MathUtil.chance(this.attrs[26] + levelBonus)) {
                    for (int i = 0; i < this.attrs[25]; i++) {
                        Actor actor = Game.findActor(Creature.moverSlot);
                        if (actor instanceof SpriteMover) {
                            SpriteMover shard = (SpriteMover) Game.spawn(actor, false);
                            if (shard != null) {
                                shard.setPosition(this.attrs[8], this.attrs[9]);
                                Monster3.groundLoot.addElement(shard);
                            }
                        }
                    }
                }
            }
            // The unit moves to state 7 whether or not anything dropped.
            this.setState((short) 7);
        }
    }
}
