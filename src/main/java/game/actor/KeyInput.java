/*
 * Tracks one bitmask of held keys per frame and derives new presses, releases and double taps from
 * it. advanceInput, called once per frame, takes the next mask either from a loaded script or from
 * a ring queue filled by enqueueInput, falling back to defaultInput when the queue is empty; the
 * query methods then read the static state it left. clearInput resets the edge, double-tap and
 * queue state but not the script.
 */
package game.actor;

import java.util.Vector;

public final class KeyInput {
    public static int keyState = 0;
    public static int pressedThisFrame = 0;
    public static int defaultInput = 0;
    public static boolean scripted = false;
    private static Vector scriptSteps = new Vector();
    private static int releasedKeys = 0;
    private static int doubleTapKeys = 0;
    private static int lastPressedKeys = 0;
    private static int framesSincePress = 0;
    /**
     * One slot always stays empty to tell full from empty, so the queue holds at most five inputs.
     */
    private static int[] inputQueue = new int[6];
    private static int queueHead = 0;
    private static int queueTail = 0;

    public static void clearInput() {
        keyState = 0;
        pressedThisFrame = 0;
        releasedKeys = 0;
        doubleTapKeys = 0;
        lastPressedKeys = 0;
        framesSincePress = 0;
        defaultInput = 0;
        for (int i = 0; i < 6; i++) {
            inputQueue[i] = 0;
        }
        queueHead = 0;
        queueTail = 0;
    }

    /**
     * Appends to any steps still queued; advanceInput reads four entries per step.
     */
    public static void loadScript(int[] script) {
        scripted = true;
        for (int i = 0; i < script.length; i++) {
            scriptSteps.addElement(String.valueOf(script[i]));
        }
    }

    public static boolean enqueueInput(int input) {
        // Full when advancing the tail would meet the head, e.g. head 0 and tail 5; the input is
        // then dropped.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        inputQueue[queueTail] = input;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    public static void advanceInput() {
        if (scripted) {
            int i = -1;
            // An empty script ends script mode, re-entering game state 8 if it is current.
            if (scriptSteps.size() == 0) {
                scripted = false;
                if (Game.currentState == 8) {
                    Game.enterState(Game.currentState);
                }
                return;
            }
            // Each script step is four entries: key index, action type, timing, repeat count
            int timingState = Integer.parseInt((String) scriptSteps.elementAt(2));
            int actionType = Integer.parseInt((String) scriptSteps.elementAt(1));
            int repeatCount = Integer.parseInt((String) scriptSteps.elementAt(3));
            // Key index n gives the same mask keyCodeToMask gives for digit key n, with 10 for
            // star and 11 for pound; any other index leaves i at -1, every bit.
            switch (Integer.parseInt((String) scriptSteps.elementAt(0))) {
                case 0:
                    i = 16;
                    break;
                case 1:
                    i = 32;
                    break;
                case 2:
                    i = 1;
                    break;
                case 3:
                    i = 128;
                    break;
                case 4:
                    i = 4;
                    break;
                case 5:
                    i = 262144;
                    break;
                case 6:
                    i = 8;
                    break;
                case 7:
                    i = 2048;
                    break;
                case 8:
                    i = 2;
                    break;
                case 9:
                    i = 8192;
                    break;
                case 10:
                    i = 16384;
                    break;
                case 11:
                    i = 32768;
                    break;
            }
            // Action type 2 drops the key from the previous state so it registers as a fresh press
            // below.
            if (actionType == 2) {
                keyState = (~i) & keyState;
            }
            // Timing counts held frames; at zero no key is held, and each repeat costs one cleared
            // frame before the step is removed. Example: key 2, timing 3, repeat 1 holds mask 1
            // for three frames, then one cleared frame, then an empty frame that removes the step.
            // A negative timing never ends the step.
            if (timingState == 0) {
                i = (~i) & i;
                if (repeatCount > 0) {
                    clearInput();
                    scriptSteps.removeElementAt(3);
                    scriptSteps.insertElementAt(String.valueOf(repeatCount - 1), 3);
                    return;
                }
                scriptSteps.removeElementAt(3);
                scriptSteps.removeElementAt(2);
                scriptSteps.removeElementAt(1);
                scriptSteps.removeElementAt(0);
            } else if (timingState > 0) {
                scriptSteps.removeElementAt(2);
                scriptSteps.insertElementAt(String.valueOf(timingState - 1), 2);
            }
            pressedThisFrame = i & (~keyState);
            releasedKeys = (~i) & keyState;
            keyState = i;
        } else {
            int keys;
            if (queueTail == queueHead) {
                keys = defaultInput;
            } else {
                keys = inputQueue[queueHead];
                queueHead = (queueHead + 1) % 6;
            }
            pressedThisFrame = (~keyState) & keys;
            releasedKeys = (~keys) & keyState;
            keyState = keys;
        }
        framesSincePress++;
        // Double tap means the same press mask again while framesSincePress is under 4: a press at
        // frame 0 and again at frame 3 qualifies, at frame 4 it starts over. Clearing
        // lastPressedKeys makes a third tap a new first press.
        if (pressedThisFrame != 0) {
            if (lastPressedKeys == 0 || framesSincePress >= 4 || lastPressedKeys != pressedThisFrame) {
                framesSincePress = 0;
                doubleTapKeys = 0;
                lastPressedKeys = pressedThisFrame;
                return;
            }
            doubleTapKeys = pressedThisFrame;
            lastPressedKeys = 0;
        } else if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
        }
    }

    public static boolean isKeyDown(int keyMask) {
        return (keyState & keyMask) != 0;
    }

    public static boolean hasNewPress() {
        return pressedThisFrame != 0;
    }

    public static boolean isNewPress(int keyMask) {
        // With mask 0, true only when nothing was pressed this frame.
        if (keyMask == 0 && pressedThisFrame == 0) {
            return true;
        }
        return (pressedThisFrame & keyMask) != 0;
    }

    public static int keyCodeToMask(int code) {
        // Codes 1 to 7, -1 and the characters '0' to '9', '*' and '#' map to masks, several
        // sharing one, e.g. 1 and '2' both give 1; unknown codes give 0.
        switch (code) {
            case -1:
                return 524288;
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 262144;
            case 6:
                return 65536;
            case 7:
                return 131072;
            case 35:
                return 32768;
            case 42:
                return 16384;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 128;
            case 55:
                return 2048;
            case 57:
                return 8192;
            default:
                return 0;
        }
    }
}
