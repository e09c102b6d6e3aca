/*
 * Plays frame-timed animation sequences for one actor, using tables held by a SpriteDataLoader.
 * start picks an action and loads its first frame, or its last frame with state bit 2. Each update
 * call counts ticks and steps the frame forward or backward, then loops or holds at the end. Every
 * frame change runs applyFrame, which copies the frame's two rectangles into partCoords and
 * mirrors them when facing is -1. paint draws whatever action and frame it is given, apart from
 * the playback fields. State bits: 1 freezes timing, 2 plays in reverse, 4 marks a finished pass,
 * 8 holds on the end frame.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import yc.render.Tutorial;

public abstract class ActorAction {
  /**
   * A negative actionId means no action, and update then does nothing; sequenceIndex is the
   * current frame within the action.
   */
  public int
    actionId,
    sequenceIndex;
    /**
     * facing -1 mirrors partCoords; delay adds extra duration units to the current frame and is
     * zeroed once they run out; tick counts time within a frame; state holds the bit flags.
     */
    public int
    facing,
    delay,
    pendingFrames,
    tick,
    state;
    /**
     * Layout: 0-3 the first rectangle (x, y, x, y), 4-7 the second, 8-9 the first rectangle's x
     * span, 10 its centre x, 11 its centre y.
     */
    public short[]
    partCoords = new short[12];
    public SpriteDataLoader world;
    /**
     * Static, so it changes timing for every actor at once.
     */
    public static boolean
    slowMode;
    /**
     * Buffers that loadFrame returns and that every actor shares; a returned array must be read
     * before the next load of the same kind overwrites it.
     */
    private static short[]
    scratchRight = new short[4],
    scratchLeft = new short[4];
    public ActorAction(SpriteDataLoader world) {
	this.world = world;
    }
    private void setPart(int index, int value) {
	this.partCoords[index] = (short) value;
    }
    private boolean hasFlag(int flag) {
	return (this.state & flag) == flag;
    }
    /**
     * Each frame takes two entries in sequences, and the low 10 bits of the first hold the sprite
     * index. frameRects has two bytes per sprite, indexing 4-short records in leftRects (kind 1)
     * or rightRects (kind 2); byte 3 gives offset 12. Any other kind returns null.
     */
    private short[] loadFrame(byte kind, int action, int frame) {
      int spriteIndex = this.world.sequences[this.world.actionStarts[action] + (frame << 1)] & 0x3ff;
        switch (kind) {
	    case 1 : {
	      int readPos = (this.world.frameRects[spriteIndex << 1] & 0xff) << 2;
		System.arraycopy(this.world.leftRects, readPos, scratchLeft, 0, 4);
		return scratchLeft;
	    }
	    case 2 : {
	      int readPos = (this.world.frameRects[(spriteIndex << 1) + 1] & 0xff) << 2;
		System.arraycopy(this.world.rightRects, readPos, scratchRight, 0, 4);
		return scratchRight;
	    }
	    default : return null;
        }
    }
    /**
     * Bit 4 stays set until start clears it, so callers can poll it after a loop or a held end.
     */
    private void markFinished() {
	this.state |= 4;
    }
    /**
     * A first rectangle of {-10, 0, 20, 40} facing right gives x span -10..20, centre x 5 and
     * centre y 20; facing -1 negates and swaps the x edges to -20..10 with centre -5, so the
     * smaller x stays in the lower slot.
     */
    private void applyFrame() {
      short[] rectLeft = this.loadFrame((byte) 1, this.actionId, this.sequenceIndex);
      short[] rectRight = this.loadFrame((byte) 2, this.actionId, this.sequenceIndex);
	this.setPart(1, rectLeft[1]);
	this.setPart(3, rectLeft[3]);
	this.setPart(5, rectRight[1]);
	this.setPart(7, rectRight[3]);
	this.setPart(11, rectLeft[1] + rectLeft[3] >> 1);
	if (this.facing == -1) {
	    this.setPart(0, - rectLeft[2]);
	    this.setPart(2, - rectLeft[0]);
	    this.setPart(4, - rectRight[2]);
	    this.setPart(6, - rectRight[0]);
	    this.setPart(8, - rectLeft[2]);
	    this.setPart(9, - rectLeft[0]);
	    this.setPart(10,  - (rectLeft[2] + rectLeft[0] >> 1));
	} else {
	    this.setPart(0, rectLeft[0]);
	    this.setPart(2, rectLeft[2]);
	    this.setPart(4, rectRight[0]);
	    this.setPart(6, rectRight[2]);
	    this.setPart(8, rectLeft[0]);
	    this.setPart(9, rectLeft[2]);
	    this.setPart(10, rectLeft[2] + rectLeft[0] >> 1);
	}
    }
    /**
     * A frame lasts (duration + delay) * 3 tick units. With duration 4 it holds for 4 updates
     * normally and 12 with slowMode set.
     */
    private static int frameStep() {
	return slowMode ? 1 : 3;
    }
    /**
     * Bit 2 selects the reverse branch, which mirrors the forward one. A frame advances once tick
     * reaches (duration + delay) * 3, where duration is bits 10-14 of the frame's entry.
     */
    public final void update() {
	if (this.actionId < 0) {
	    return;
	}
	if (!this.hasFlag(2)) {
	    // Under bit 1 tick never grows, so from start's -1 it stays below any threshold: the frame
	    // is held and the finished bit is set on every call.
	    if (!this.hasFlag(1)) {
		this.tick += frameStep();
	    } else {
		this.markFinished();
	    }

	    short offset = this.world.actionStarts[this.actionId];
	    try {
	      int entry = offset + (this.sequenceIndex << 1);
		if (this.tick < ((this.world.sequences[entry] >> 10 & 0x1f) + this.delay) * 3) {
		    return;
		}
		this.delay = 0;
	    } catch (Exception e) {
		e.printStackTrace();
		System.out.println("***m_actionID=" + this.actionId);
		System.out.println("m_actionSequenceID =" + this.sequenceIndex);
		System.out.println("offset =" + offset);
		System.out.println("count=" + this.world.actionFrameCounts[this.actionId]);
	    }

	    this.tick = 0;
	    ++ this.sequenceIndex;
	    // Past the last frame, with bit 8 clear the sequence loops to frame 0; with bit 8 set the
	    // index steps back so the last frame stays shown.
	    if (this.sequenceIndex < this.world.actionFrameCounts[this.actionId]) {
		this.applyFrame();
	    } else {
		this.markFinished();
		if (!this.hasFlag(8)) {
		    this.sequenceIndex = 0;
		    this.applyFrame();
		} else {
		    -- this.sequenceIndex;
		}
	    }
	} else {
	    if (!this.hasFlag(1)) {
		this.tick += frameStep();
	    } else {
		this.markFinished();
	    }

	  short offset = this.world.actionStarts[this.actionId];
	    try {
		if (this.tick < ((this.world.sequences[offset + (this.sequenceIndex << 1)] >> 10 & 0x1f) + this.delay) * 3) {
		    return;
		}

		this.delay = 0;
	    } catch (Exception e) {
		e.printStackTrace();
		System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
		System.out.println("m_actionSequenceID =" + this.sequenceIndex);
		System.out.println("offset =" + offset);
		System.out.println("count=" + this.world.actionFrameCounts[this.actionId]);
	    }

	    this.tick = 0;
	    -- this.sequenceIndex;
	    // Below frame 0, with bit 8 set the index returns to 0 and the first frame stays shown.
	    if (this.sequenceIndex >= 0) {
		this.applyFrame();
	    } else {
		this.markFinished();
		if (!this.hasFlag(8)) {
		    // wrap to the last frame when playing in reverse
		    this.sequenceIndex = this.world.actionFrameCounts[this.actionId] - 1;
		    this.applyFrame();
		} else {
		    ++ this.sequenceIndex;
		}
	    }
	}
    }
    /**
     * Uses the action and frame arguments rather than the playback fields, so any frame can be
     * drawn.
     */
    public final void paint(Graphics g, int action, int frame, int x, int y, boolean flip) {
      short[] links = this.world.stateMask;

	// Every call re-links each part's scene: the high byte of its stateMask entry picks the source
	// (0 for the part's own id, n for the n-th subLink), and the low byte goes to linkTo.
	for (int part = 0; part < this.world.count; ++ part) {
	int linkIndex = links[part] >> 8 & 255;
	int linkArg = links[part] & 255;
	this.world.indexMap[part] = linkIndex == 0 ? this.world.ids[part] : this.world.subLinks[part][linkIndex - 1];
	SpriteDataLoader.loadedScenes[this.world.indexMap[part]].linkTo(SpriteDataLoader.loadedScenes[this.world.ids[part]], linkArg);
	}
	int frameIndex = this.world.sequences[this.world.actionStarts[action] + (frame << 1)] & 1023;

	// Each frame owns a run of frameKeyCounts keys starting at frameKeyStarts, drawn in order.
	for (int j = 0; j < this.world.frameKeyCounts[frameIndex]; ++ j) {
	  int keyIndex = this.world.frameKeyStarts[frameIndex] + j;
	  // Packed key: bits 28-30 transform, 18-27 module index, 9-17 x, 0-8 y.
	  int moduleIndex = this.world.keys[keyIndex] >> 18 & 1023;
	  int offsetX = this.world.keys[keyIndex] >> 9 & 511;
	  int offsetY = this.world.keys[keyIndex] & 511;
	  // When keyPositions exists and Tutorial.enabled is set, that table replaces the packed
	  // offsets.
	  if (this.world.keyPositions != null && Tutorial.enabled) {
	    offsetX = this.world.keyPositions[keyIndex][0];
	    offsetY = this.world.keyPositions[keyIndex][1];
	  }

	  int transform = this.world.keys[keyIndex] >> 28 & 7;
	  // sign-extend the 9-bit offsets
	  if ((offsetX & 256) != 0) {
	    // For example 496 has bit 256 set and becomes -16.
	    offsetX |= -512;
	  }

	  if ((offsetY & 256) != 0) {
	    offsetY |= -512;
	  }

	  // A module packs a scene id in its high 16 bits and a frame id in its low 16; keys whose
	  // scene findScene does not return are skipped.
	  int sceneId = this.world.modules[moduleIndex] >> 16 & '\uffff';
	  int frameId = this.world.modules[moduleIndex] & '\uffff';
	  AnimationReader scene = this.world.findScene(sceneId);
	  if (scene != null) {
	    if (flip) {
	      // mirror the transform horizontally
	      if (transform == 0) {
	        transform = 4;
	      } else if (transform == 4) {
	        transform = 0;
	      } else if (transform == 2) {
	        transform = 5;
	      } else if (transform == 5) {
	        transform = 2;
	      } else if (transform == 1) {
	        transform = 6;
	      } else if (transform == 3) {
	        transform = 7;
	      }

	      // Mirrors the piece about x = 0: offset 10 with width 30 becomes -40, so the piece
	      // covers -40..-10. Transforms 6 and 7 use the height as the horizontal extent.
	      if (transform != 6 && transform != 7) {
	        offsetX = -offsetX - scene.widthOf(frameId);
	      } else {
	        offsetX = -offsetX - scene.heightOf(frameId);
	      }
	    }

	    scene.draw(g, frameId, offsetX + x, y + offsetY, transform);
	  }
	}
    }
    /**
     * A negative id returns false and changes nothing. Otherwise it starts at frame 0, or the last
     * frame under bit 2, sets tick to -1 under bit 1, clears the finished bit (state & -5) and
     * applies the frame at once.
     */
    public final boolean start(int actionId) {
	if (actionId >= 0) {
	    this.pendingFrames = 0;
	    this.actionId = actionId;
	    if (this.hasFlag(2)) {
		this.sequenceIndex = this.world.actionFrameCounts[this.actionId] - 1;
	    } else {
		this.sequenceIndex = 0;
	    }

	    if (this.hasFlag(1)) {
		this.tick = -1;
	    } else {
		this.tick = 0;
	    }

	    this.state &= -5;
	    this.applyFrame();
	    return true;
	} else {
	    return false;
	}
    }
}
