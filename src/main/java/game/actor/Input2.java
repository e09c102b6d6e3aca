/*
 * Holds the tutorial's static state. start installs the step list and turns recording and the
 * input lock on. update runs each frame: it clears the done flag and switches both flags off once
 * stepIndex has passed the last step.
 */
package game.actor;

/**
 * The guided tutorial: while recording, only the HUD button of the current step ({group, frame}
 * of the UI layout) answers a touch (HudRenderer.hitTest), and monsters hold their moves while
 * input is locked. A step done by a touch is released on the next frame; after the last step the
 * tutorial ends.
 */
public final class Input2 {
	public static boolean recording;
	public static boolean inputLocked;
	public static Input2 current;

	public short[][] steps;
	public int stepIndex;
	public boolean stepDone;

	public static void start(short[][] steps) {
		current = new Input2();
		current.steps = steps;
		recording = true;
		inputLocked = true;
	}

	/** Once a frame: releases the step just done, and ends the tutorial after the last one. */
	public static void update() {
		// current is only set by start, so this guard keeps update from reading it before a
		// tutorial has begun.
		if (!recording) {
			return;
		}
		current.stepDone = false;
		if (current.stepIndex >= current.steps.length) {
			recording = false;
			inputLocked = false;
		}
	}
}
