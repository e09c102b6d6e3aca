/*
 * Models a dropped pickup that hops out, lands and waits for the hero, then hands over an item.
 * attrs[3] holds the phase: 1 is the hop, driven by velocity and gravity in dispatchState; 0 is
 * resting, where the hero's distance is watched; 2 is collected, where the object lingers a few
 * steps before hiding. setPosition picks a free map cell and starts the hop. onReset copies the
 * item kind and id into stats for grantTo, and collection removes the object from the shared
 * Monster3.groundLoot list.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import yc.audio.Audio;
import yc.audio.SoundIds;

public class Creature extends Actor {
    // ==================== Static fields ====================
    public static final byte[] frameSequence = {-1, 21, 4, 14, 100, 20, 6, 7, 8, 9, 10, 11};

    /**
     * Most recent item handed out by grantTo, shared by all instances and replaced on each grant
     * of kind 0 or 1.
     */
    public static Equipment grantedItem;
    public static int pickupSlot = 26;
    public static int moverSlot = 27;

    // ==================== Instance fields ====================
    Enemy target;
    /**
     * Per-tick change of attrs[9] during the hop; gravity is added after each applied step, so a
     * negative start turns around.
     */
    public int velocity;
    public int gravity;
    /**
     * Value of attrs[9] that ends the hop, taken from the starting position.
     */
    public int groundY;
    public int[] stateData = null;

    short ageTicks = 0;


    @Override
    public void update() {
        // Phase 0 clears attrs[4]; phase 1 arms a new hop. Example: a start velocity of -14 with
        // gravity 2 lowers attrs[9] by 56 over eight ticks before gravity turns it around.
        switch (attrs[3]) {
            case 0:
                attrs[4] = 0;
                return;
            case 1:
                ageTicks = 0;
                velocity = MathUtil.randomInt(9) - 18;
                gravity = 2;
                groundY = attrs[9];
                attrs[4] = 100;
                return;
            default:
                return;
        }
    }

    // ===== Painting =====

    @Override
    public void paint(Graphics g, int x, int y) {
        // Phases 0 to 2 draw through Actor; any other phase draws nothing.
        switch (attrs[3]) {
            case 0:
                super.paint(g, x, y);
                return;
            case 1:
                super.paint(g, x, y);
                return;
            case 2:
                super.paint(g, x, y);
                return;
            default:
                return;
        }
    }

    /**
     * Kind 0 goes to the hero's stock, kind 1 becomes an item ranked by stats[23] when that is
     * nonzero, and any other kind grants nothing; the flag changes at the end run for every kind
     * and hide the object as onDie does.
     */
    public void grantTo(Enemy player) {
        if (stats[20] == 0) {
            grantedItem = Equipment.create((short) 0, (short) stats[21]);
            Game.hero.addToStock(grantedItem, true, this);
            Audio.player.play(SoundIds.pickup);
        }
        if (stats[20] == 1) {
            if (stats[23] != 0) {
                grantedItem = Equipment.createWithRank((short) 1, (short) stats[21], stats[23]);
            } else {
                grantedItem = Equipment.create((short) 1, (short) stats[21]);
            }
            Game.hero.addItem(grantedItem, true, this);
            Audio.player.play(SoundIds.pickup);
        }
        clearFlags(16);
        clearFlags(8);
        setFlags(8192);
    }

    @Override
    public final void setState(short state) {
        super.setState(state);
    }

    @Override
    public final void setPosition(short x, short y) {
        // Clamps each coordinate into the map, pulling an out-of-range value back to half a cell
        // inside the edge.
        if (x < 0) {
            x = (short) (Game.map.tileWidth() >> 1);
        }
        if (x > Game.map.getWidth()) {
            x = (short) (Game.map.getWidth() - (Game.map.tileWidth() >> 1));
        }
        if (y < 0) {
            y = (short) (Game.map.tileHeight() >> 1);
        }
        if (y > Game.map.getHeight()) {
            y = (short) (Game.map.getHeight() - (Game.map.tileHeight() >> 1));
        }
        int cellWidth = Game.map.tileWidth();
        int cellHeight = Game.map.tileHeight();
        // Pushes x out of a two-cell band just outside each edge of the span cameraX to cameraX +
        // 800. Example with 32-wide cells and cameraX 400: x = 350 becomes 416, and x = 1210
        // becomes 1184.
        if (x <= Game.cameraX && x > Game.cameraX - (cellWidth << 1)) {
            x = (short) (Game.cameraX + (cellWidth >> 1));
        } else if (x >= Game.cameraX + 800 && x < Game.cameraX + 800 + (cellWidth << 1)) {
            x = (short) ((Game.cameraX + 800) - (cellWidth >> 1));
        }
        // Blocked spot: walk the surrounding cells until a free one is found
        if (Game.map.isBlocked(x, y)) {
            // Starts at the bottom-right cell of the 3x3 block so the scan can step left, then up.
            x += cellWidth;
            y += cellHeight;
            boolean moved = false;
            // Checks up to eight spots, the 3x3 cells around the spot right to left, bottom row
            // first, skipping the spot itself. If every checked spot is blocked, the coordinates
            // where the scan ended are used anyway.
            for (int row = 0; row < 3; row++) {
                int col = 0;
                while (true) {
                    if (col < 3) {
                        if (row != 1 || col != 1) {
                            if (Game.map.isBlocked(x, y)) {
                                x -= cellWidth;
                                col++;
                            } else {
                                moved = true;
                                break;
                            }
                        } else {
                            x -= cellWidth;
                            col++;
                        }
                    } else {
                        break;
                    }
                }
                if (moved) {
                    break;
                }
                // Returns x to the right column and moves up one row.
                x += 3 * cellWidth;
                y -= cellHeight;
            }
        }
        // Flags 8 and 16 are set, any target is dropped, and phase 1 starts the hop from the
        // chosen spot.
        super.setPosition(x, y);
        setFlags(8);
        setFlags(16);
        if (target != null) {
            target = null;
        }
        setFlags(16);
        super.setState((short) 1);
    }

    /**
     * True only while resting, with attrs[9] within 50 and attrs[8] within 40 of the other actor,
     * edges included.
     */
    public final boolean inPickupRange(Actor actor) {
        if (attrs[3] != 0) {
            return false;
        }
        return Math.abs(actor.attrs[9] - attrs[9]) <= 50 && Math.abs(actor.attrs[8] - attrs[8]) <= 40;
    }

    @Override
    public void onReset() {
        // Index 20 is the kind and 21 the id that grantTo reads; the object then starts at rest in
        // phase 0.
        stats = new int[24];
        stats[20] = attrs[15];
        stats[21] = attrs[16];
        stats[22] = -1;
        attrs[4] = 0;
        attrs[3] = 0;
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final boolean isHittable() {
        return false;
    }

    @Override
    public boolean dispatchState() {
        this.ageTicks = (short) (this.ageTicks + 1);
        switch (this.attrs[3]) {
            case 0:
                // An attrs[8] difference of at most 50 already meets the 75 test, so pickup needs
                // only that and a hero attrs[9] from 40 less to 80 more than this one's; the -20
                // shifts that window.
                if (Game.hero != null && ((Math.abs(Game.hero.attrs[9] - this.attrs[9]) <= 75 || Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 75) && Math.abs((Game.hero.attrs[9] - 20) - this.attrs[9]) <= 60 && Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 50)) {
                    super.setState((short) 2);
                    grantTo(Game.hero);
                    clearFlags(16);
                    clearFlags(8);
                    setFlags(8192);
                    // Removal matches by hashCode and stops at the first hit; phase 2 repeats it
                    // and then finds nothing.
                    for (int index = 0; index < Monster3.groundLoot.size(); index++) {
                        Creature other = (Creature) Monster3.groundLoot.elementAt(index);
                        if (other != null && other.hashCode() == hashCode()) {
                            Monster3.groundLoot.removeElementAt(index);
                            break;
                        }
                    }
                }
                break;
            case 1:
                // A step that would take attrs[9] below zero is skipped, velocity included; a step
                // reaching groundY ends the hop without being applied.
                if (this.attrs[9] + this.velocity >= 0) {
                    if (this.attrs[9] + this.velocity >= this.groundY) {
                        super.setState((short) 0);
                    } else {
                        this.attrs[9] = (short) (this.attrs[9] + this.velocity);
                    }
                    this.velocity += this.gravity;
                }
                // Clamps attrs[9] to groundY once at or past it, also ending the hop.
                if (this.attrs[9] >= this.groundY) {
                    this.attrs[9] = (short) this.groundY;
                    super.setState((short) 0);
                }
                break;
            case 2:
                // Lingers until stepCount passes 10 and the Actor reports ready, then hides the
                // object.
                if (this.stepCount++ > 10 && isReady()) {
                    clearFlags(16);
                    clearFlags(8);
                    setFlags(8192);
                    for (int index = 0; index < Monster3.groundLoot.size(); index++) {
                        Creature other = (Creature) Monster3.groundLoot.elementAt(index);
                        if (other != null && other.hashCode() == hashCode()) {
                            Monster3.groundLoot.removeElementAt(index);
                            break;
                        }
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public final void onDie() {
        clearFlags(16);
        clearFlags(8);
        setFlags(8192);
    }
}
