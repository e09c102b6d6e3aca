/*
 * Works in radians, unlike MathUtil's 256-step angles; offsetX(10, 0) is 10 and offsetY(10, 0) is
 * 0.
 */
package yc.render;

/**
 * Angles in radians for touch steering: the angle of a vector and the offsets of a step along it.
 */
public final class Trig {
	public static float angleTo(int dx, int dy) {
		return (float) Math.atan2(dy, dx);
	}

	public static int offsetX(int dist, float angle) {
		return (int) Math.round(dist * Math.cos(angle));
	}

	public static int offsetY(int dist, float angle) {
		return (int) Math.round(dist * Math.sin(angle));
	}
}
