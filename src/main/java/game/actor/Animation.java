/*
 * Plays a sprite sequence through an AnimationPack and counts how many times it has run. The
 * two-element frames array is the playback cursor that AnimationPack.advance moves after each
 * draw; both entries zero after an advance counts as one finished loop. draw plays only while
 * phase is 100, which the constructor sets.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class Animation
{
    public short[] frames;
    short spriteId;
    short frameNo;
    int posX;
    int posY;
    int phase;
    int offsetX;
    int offsetY;
    boolean fixed;
    public int loops;

    private void clearFrames() {
        this.frames[1] = 0;
        this.frames[0] = 0;
    }

    public final boolean isFinished() {
        return this.frames[0] == 0 && this.frames[1] == 0;
    }

    /**
     * Returns true when nothing is left to play: loops was already 0 on entry, or this call
     * finished the last loop. With loops 2, the first finished cycle leaves 1 and returns false,
     * and the second leaves 0 and returns true. A loops value of -1 never counts down, so it
     * repeats without end.
     */
    public final boolean draw(final Graphics g, final int screenX, final int screenY) {
        boolean done = true;
        boolean lastLoopEnded = false;
        if (this.loops != 0) {
            if (this.phase == 100) {
                final AnimationPack pack = Game.animations[this.spriteId];
                // fixed draws at the world point posX/posY shifted by the camera; otherwise it
                // draws at the caller's screen point plus the offsets.
                if (this.fixed) {
                    pack.draw(g, this.frameNo, this.frames[0], this.posX - Game.cameraX, this.posY - Game.cameraY, false);
                }
                else if (pack != null) {
                    pack.draw(g, this.frameNo, this.frames[0], screenX + this.offsetX, screenY + this.offsetY, false);
                }
                if (pack != null) {
                    pack.advance(this.frameNo, this.frames);
                }
                if (this.isFinished()) {
                    if (this.loops != -1) {
                        --this.loops;
                    }
                    if (this.loops == 0) {
                        lastLoopEnded = true;
                    }
                }
            }
            done = lastLoopEnded;
        }
        return done;
    }

    public Animation(final short aSpriteId, final short frameId, final int loops) {
        super();
        this.frames = new short[2];
        this.spriteId = 0;
        this.frameNo = 0;
        this.posX = -100;
        this.posY = -100;
        this.phase = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.spriteId = aSpriteId;
        this.frameNo = frameId;
        this.clearFrames();
        this.posX = 0;
        this.posY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.fixed = false;
        this.loops = loops;
        this.phase = 100;
    }

    /**
     * Reuses the object for a single play of frame set 51 at 120,160; phase and the offsets keep
     * their current values.
     */
    public final void restart(final short aSpriteId) {
        this.spriteId = aSpriteId;
        this.frameNo = 51;
        this.clearFrames();
        this.posX = 120;
        this.posY = 160;
        this.fixed = false;
        this.loops = 1;
    }
}
