package game.actor;

/** An actor that a scene script only moves: the script's flags leave its visibility and facing alone. */
public abstract class ScriptedProp extends Actor {
}
