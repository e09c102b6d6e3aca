/*
 * An on-screen UI element that plays one action of the UI sprite set at a set position; setKey
 * picks and starts the action and paint draws its current frame at x, y.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * An action of the UI sprite set placed on the screen: the buttons, boxes and hints of the UI
 * layout. Its key is the action it plays.
 */
public final class InfoView extends ActorAction {
	public short currentKey = -1;
	private int x;
	private int y;

	public InfoView(SpriteDataLoader world) {
		super(world);
		// -1 means no action yet, so paint draws nothing until setKey is called.
		this.actionId = -1;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setKey(short key) {
		currentKey = key;
		start(key);
	}

	public void paint(Graphics g) {
		if (actionId >= 0) {
			paint(g, actionId, sequenceIndex, x, y, false);
		}
	}
}
