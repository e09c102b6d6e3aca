/*
 * Per-frame offset record; MapOverlay.getPosition adds posX and posY to each frame's stored
 * coordinates.
 */
package game.actor;

final class SpriteOffset
{
    public int posX;
    public int posY;
    public int limitX;
    public int limitY;
    public int idleTimer;
}
