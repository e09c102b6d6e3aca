/*
 * Runs short-lived sprite effects from two static pools: a 90-slot effects array filled from the
 * top by the add methods, and a 9-slot overlays array addressed by fixed slot. drawAll ticks every
 * occupied slot once per frame and empties a slot when its tick returns true. tick moves the
 * effect by its kind, draws and advances the current frame, and spends one life each time a cycle
 * ends. Kind 1 tracks an actor, kinds 2 and 3 integrate velocity and acceleration, kind 4 draws at
 * a world position shifted by the camera, and other kinds draw at a fixed screen point.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class Effect
{
    public static Effect[] effects;
    public static Effect[] overlays;
    short[] frames;
    short spriteId;
    short frameNo;
    int posX;
    int posY;
    int velX;
    int velY;
    int accX;
    int accY;
    int delay;
    int maxVelY;
    public byte kind;
    /**
     * Read only by kind 1, which copies this actor's position on every tick.
     */
    Actor follow;
    /**
     * Cycles left to play: -1 never counts down, and 0 makes the next tick remove the effect
     * before it draws.
     */
    byte life;
    private boolean paused;

    public final boolean isFinished() {
        return this.frames[0] == 0 && this.frames[1] == 0;
    }

    private Effect(final short aSpriteId, final short aFrameId, final int posX, final int posY, final Actor follow, final byte aKind, final byte aLife) {
        super();
        this.frames = new short[2];
        this.spriteId = 0;
        this.frameNo = 0;
        this.posX = 0;
        this.posY = 0;
        this.velX = 0;
        this.velY = 0;
        this.accX = 0;
        this.accY = 0;
        this.delay = 0;
        this.maxVelY = 0;
        this.kind = 0;
        this.follow = null;
        this.life = 0;
        this.paused = false;
        this.spriteId = aSpriteId;
        this.frameNo = aFrameId;
        this.posX = posX;
        this.posY = posY;
        this.follow = follow;
        this.kind = aKind;
        this.life = aLife;
    }

    /**
     * Returns true when the effect should be removed. While the hero exists with stats[14] at 0 or
     * below, nothing moves, draws or expires, because this returns false straight away.
     */
    private boolean tick(final Graphics g) {
        boolean done = false;
        if (Game.hero != null && Game.hero.stats[14] <= 0) {
            done = false;
        }
        else {
            if (this.life == 0) {
                done = !done;
            }
            else {
                switch (this.kind) {
                    default: {
                        break;
                    }
                    case 2: {
                        this.posX += this.velX;
                        this.posY += this.velY;
                        this.velX += this.accX;
                        this.velY += this.accY;
                        break;
                    }
                    // Vertical speed stops growing only when it exactly equals maxVelY. With velY
                    // 0, accY 2 and maxVelY 4 it goes 0, 2, 4 and then holds at 4.
                    case 3: {
                        this.posX += this.velX;
                        this.posY += this.velY;
                        this.velX += this.accX;
                        if (this.velY != this.maxVelY) {
                            this.velY += this.accY;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.follow != null) {
                            // Stores screen coordinates (the actor's world position minus the
                            // camera), which is why this kind goes through the unshifted draw
                            // below.
                            this.posX = this.follow.attrs[8] - Game.cameraX;
                            this.posY = this.follow.attrs[9] - Game.cameraY;
                            break;
                        }
                        break;
                    }
                }
                final AnimationPack pack = Game.animations[this.spriteId];
                // A sprite id with no loaded pack removes the effect instead of drawing it.
                if (pack == null) {
                    done = !done;
                }
                else {
                    if (this.kind == 4) {
                        pack.draw(g, this.frameNo, this.frames[0], this.posX - Game.cameraX, this.posY - Game.cameraY, false);
                    }
                    else {
                        pack.draw(g, this.frameNo, this.frames[0], this.posX, this.posY, false);
                    }
                    Game.animations[this.spriteId].advance(this.frameNo, this.frames);
                    if (this.isFinished()) {
                        // Frame 45 moves on to 46 when its cycle ends without spending a life.
                        // When 46 runs out of lives it becomes 47 with one life, so a 45 effect
                        // plays 45, then 46 for its lives, then 47 once.
                        if (this.frameNo == 45) {
                            this.frameNo += 1;
                        }
                        else {
                            if (this.life != -1) {
                                this.life -= 1;
                                // On frames 43 and 44, every fourth remaining life calls the
                                // hero's takeHit with 2% of stats[4]. For example, 500 gives 10.
                                if (this.life % 4 == 0 && this.frameNo == 43) {
                                    Game.hero.takeHit(Game.hero, Game.hero.stats[4] * 2 / 100);
                                }
                                // Frame 44 also puts the hero into state 14 along with the hit.
                                if (this.life % 4 == 0 && this.frameNo == 44) {
                                    Game.hero.takeHit(Game.hero, Game.hero.stats[4] * 2 / 100);
                                    Game.hero.setState((short)14);
                                }
                            }
                            if (this.life == 0) {
                                if (this.frameNo == 46) {
                                    this.life = 1;
                                    this.frameNo += 1;
                                }
                                else {
                                    // An expiring kind-6 effect clears the hero's flag 4096.
                                    if (this.kind == 6) {
                                        Game.hero.clearFlags(4096);
                                    }
                                    done = !done;
                                }
                            }
                        }
                    }
                }
            }
        }
        return done;
    }

    public static void setSlotEffect(final byte slot, final short aSpriteId, final short aFrameId, final int posX, final int posY, final Actor follow, final byte aLife) {
        // A followed actor gives kind 1 (screen coordinates); otherwise kind 2 (moving).
        // Replaces whatever occupies the slot; slot must be 0 to 8.
        Effect.overlays[slot] = (follow != null) ? new Effect(aSpriteId, aFrameId, posX, posY, follow, (byte)1, aLife) : new Effect(aSpriteId, aFrameId, posX, posY, follow, (byte)2, aLife);
    }

    /**
     * Ticks from the highest index down, and all effects before any overlay, so overlays are
     * painted over the pooled effects.
     */
    public static void drawAll(final Graphics graphics) {
        for (int j = 89; j >= 0; --j) {
            if (Effect.effects[j] != null && Effect.effects[j].tick(graphics)) {
                Effect.effects[j] = null;
            }
        }
        for (int k = 8; k >= 0; --k) {
            if (Effect.overlays[k] != null && Effect.overlays[k].tick(graphics)) {
                Effect.overlays[k] = null;
            }
        }
    }

    /**
     * Takes the highest free slot; if all 90 are full, the effect is dropped without notice. Kind
     * 0 with one life plays a single cycle at a fixed screen point.
     */
    public static void addEffect(final short aSpriteId, final short aFrameId, final int posX, final int posY) {
        final Effect effect = new Effect(aSpriteId, aFrameId, posX, posY, null, (byte)0, (byte)1);
        for (int j = 89; j >= 0; --j) {
            if (Effect.effects[j] == null) {
                Effect.effects[j] = effect;
                break;
            }
        }
    }

    /**
     * Always replaces slot 8, so each call cancels the previous effect there.
     */
    public static void setOverlay(final short aSpriteId, final short aFrameId, final int posX, final int posY, final byte aLife, final byte aKind) {
        Effect.overlays[8] = new Effect(aSpriteId, aFrameId, posX, posY, null, aKind, aLife);
    }

    /**
     * Kind 4 means posX/posY are world coordinates, shifted by the camera when drawn; one cycle,
     * then removed.
     */
    public static void addFlash(final short aSpriteId, final short aFrameId, final int posX, final int posY) {
        final Effect effect = new Effect(aSpriteId, aFrameId, posX, posY, null, (byte)4, (byte)1);
        for (int j = 89; j >= 0; --j) {
            if (Effect.effects[j] == null) {
                Effect.effects[j] = effect;
                break;
            }
        }
    }

    /**
     * Same slot search and settings as addEffect: first free slot from the top, dropped when all
     * 90 are taken.
     */
    public static void addDust(final short aSpriteId, final short aFrameId, final int posX, final int posY) {
        final Effect effect = new Effect(aSpriteId, aFrameId, posX, posY, null, (byte)0, (byte)1);
        for (int j = 89; j >= 0; --j) {
            if (Effect.effects[j] == null) {
                Effect.effects[j] = effect;
                break;
            }
        }
    }

    /**
     * Always replaces overlay slot 5 with a single-cycle world-positioned effect.
     */
    public static void setSpark(final short aSpriteId, final short aFrameId, final int posX, final int posY) {
        Effect.overlays[5] = new Effect(aSpriteId, aFrameId, posX, posY, null, (byte)4, (byte)1);
    }

    static {
        Effect.effects = new Effect[90];
        Effect.overlays = new Effect[9];
    }
}
