/*
 * Sets up a stage from its attribute row when reset. attrs[15] to attrs[23] and attrs[26] are
 * copied into stats[20] to stats[28] and stats[31], and the stage id and player start position
 * become shared static values. The scene image and its overlay are loaded unless their ids are -1.
 * The actor is never hittable and its dispatchState does nothing.
 */
package game.actor;

import yc.render.image.GameImage;

public final class StageActor extends Actor {
    public static int stageId;

    @Override
    public final void update() {
    }

    @Override
    public final void onReset() {
        this.stats = new int[32];
        this.stats[20] = this.attrs[15];
        this.stats[21] = this.attrs[16];
        this.stats[22] = this.attrs[17];
        this.stats[23] = this.attrs[18];
        this.stats[24] = this.attrs[19];
        this.stats[25] = this.attrs[20];
        this.stats[26] = this.attrs[21];
        this.stats[27] = this.attrs[22];
        this.stats[28] = this.attrs[23];
        this.stats[31] = this.attrs[26];
        stageId = this.stats[28];
        GameScreen.startX = this.attrs[24];
        GameScreen.startY = this.attrs[25];
        // Flag 16 is cleared; the other actors in this package need it set to be hittable.
        this.clearFlags(16);
        if (this.stats[27] != -1) {
            Game.sceneImage = GameImage.load("scene/" + this.stats[27], true);
        }
        if (this.stats[31] != -1) {
            Game.sceneOverlay = GameImage.load("scene/" + this.stats[31] + "s", false);
        }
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
    public final boolean dispatchState() {
        return false;
    }
}
