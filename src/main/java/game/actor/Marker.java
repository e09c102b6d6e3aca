/*
 * An inert actor (empty update, never hittable, dispatchState returns false) tied to the map
 * overlay cell in attrs[16] and attrs[17]. onReset places it at that cell's centre, and each paint
 * draws it shifted by the camera and stores the cell's overlay position in Game.mapOffset.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public final class Marker extends Actor {
	short[] bounds;
	short phase = 0;

	@Override
	public final void update() {
	}

	@Override
	public final void paint(Graphics g, int drawX, int drawY) {
		super.paint(g, Game.cameraX + drawX, Game.cameraY + drawY);
		Game.mapOffset = MapOverlay.getPosition(stats[21], stats[22]);
	}

	@Override
	public final void setState(short newState) {
		super.setState(newState);
	}

	@Override
	public final void setPosition(short x, short y) {
		super.setPosition(x, y);
	}

	@Override
	public final void onReset() {
		stats = new int[23];
		stats[20] = attrs[15];
		stats[21] = attrs[16];
		stats[22] = attrs[17];
		bounds = MapOverlay.getPositionOffset(stats[21], stats[22]);
		// Adding half of bounds[2] and bounds[3] moves the point to the middle, e.g. x 100 with 40
		// gives 120.
		bounds[0] += bounds[2] / 2;
		bounds[1] += bounds[3] / 2;
		super.setPosition(bounds[0], bounds[1]);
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

	@Override
	public final void onDie() {
		clearFlags(16);
		clearFlags(8);
		setFlags(8192);
	}
}
