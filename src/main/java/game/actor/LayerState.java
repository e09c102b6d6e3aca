/*
 * Per-group position and visibility record; MapOverlay.readLayout creates one for each layout
 * group.
 */
package game.actor;

final class LayerState
{
    public int posX;
    public int posY;
    public boolean visible;
}
