package game.actor;

/**
 * Per-frame shift added by getPosition; readLayout starts it at zero.
 */
final class SpriteOffset
{
    public int offsetX;
    public int offsetY;
    public int extraA;
    public int extraB;
    public int extraC;
}
