/*
 * Drives a two-mode overlay whose mode changes slide in. mode is the mode on show and pendingMode
 * the target; needsRefresh marks a pending change, and redraw marks that its slide has begun.
 * After switchMode records a target, render calls initMode on the next frame, then nudges two
 * sprite groups each frame until both report done, and only then commits the target to mode.
 * setMode skips that init frame. Nothing is drawn unless Game.flags[66] is 1.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

import yc.purchase.PurchaseManager;

public final class SceneView {
  /**
   * Five rows of two shorts, rebuilt by initMode; slotX[i][0] holds the start x for slot i.
   */
  public static short[][] slots;
    public static short[][] slotX;
    public static int mode;
    public static int pendingMode;
    public static boolean needsRefresh;
    public static boolean redraw;
    public static boolean ready;

    /**
     * Unlike switchMode, it runs initMode at once and sets redraw, so the next render starts
     * nudging straight away, even when newMode already equals mode.
     */
    public static void setMode(int newMode) {
      pendingMode = newMode;
	initMode(newMode);
	needsRefresh = true;
	redraw = true;
    }

    public static void render(Graphics g) {
	boolean complete = true;
	if (Game.flags[66] != 1) {
	    return;
	} else {
	    Game.paintBackground(g);
	    // With no change pending, draws the current mode; mode values other than 0 and 1 draw only
	    // the background.
	    if (!needsRefresh) {
		switch (mode) {
		    case 0 : {
			renderModeZero(g);
			break;
		    }

		    case 1 : {
			renderModeOne(g);
		    }

		    default : {
		    }
		}
	    } else {
		if (!redraw) {
		    // Switches on the current mode, not the target: if mode is neither 0 nor 1, redraw
		    // stays false and the change never starts.
		    switch (mode) {
			case 0 : {
			    redraw = true;
			    break;
			}

			case 1 : {
			    redraw = true;
			}

			default : {
			}
		    }

		    if (redraw) {
			initMode(pendingMode);
		    }
		} else {
		    switch (pendingMode) {
		        case 0 : {
			  boolean firstDone = TextDraw.nudgeSprite(8, 3);
			  boolean secondDone = TextDraw.nudgeSprite(9, 2);
			  renderModeZero(g);
			  // complete is always true, so ready is simply whether both nudges are done.
			  ready = firstDone && secondDone ? complete : false;
			  break;
		      }

		        case 1 : {
			  boolean firstDone = TextDraw.nudgeSprite(8, 3);
			  boolean secondDone = TextDraw.nudgeSprite(10, 2);
			  renderModeOne(g);
			  ready = firstDone && secondDone ? complete : false;

		        }

		        // For any other pendingMode, ready keeps its previous value.
		        default : {
			  break;
		        }
		    }

		    if (ready) {
			needsRefresh = false;
			redraw = false;
			mode = pendingMode;
		    }
		}
	    }
	}
    }

  public static void drawBadge(Graphics g, int group, int index, boolean visible) {
    if (visible) {
      MapOverlay.drawInfo(g, group, index);
    }
  }
  /**
   * Shows the group 8 hint only while the touch point lies inside that entry's hit trigger.
   */
  private static void drawSlot(Graphics g, int index, boolean visible) {
    if (visible) {
	if (HudRenderer.checkHitTrigger(8, index, GameScreen.touchX, GameScreen.touchY)) {
	    MapOverlay.drawHint(g, 8, index);
	}
    }
  }
    /**
     * A request for the mode already shown is ignored; a repeat call during a slide only replaces
     * the target.
     */
    public static void switchMode(int newMode) {
	if (newMode != mode) {
	    needsRefresh = true;
	    pendingMode = newMode;
	}
    }
    public static void drawLabel(Graphics g, int group, int index, boolean visible) {
    if (visible) {
	MapOverlay.drawHint(g, group, index);
    }
    }
    /**
     * Both modes build the same slot layout, where slotX[i][0] is 850 minus the x offset of group
     * 8 entry i + 9 (offset 100 gives 750). It then pushes the two groups that render later
     * nudges: 8 and 9 for mode 0, 8 and 10 for mode 1. Other values change nothing.
     */
    private static void initMode(int newMode) {
	switch (newMode) {
	    case 0 : {
	      int[] dims = new int[]{5, 2};
	        slots = new short[dims[0]][dims[1]];
	        dims = new int[]{5, 2};
	        slotX = new short[dims[0]][dims[1]];

	        int i;
	        for (i = 0; i < slots.length; ++ i) {
		    short[] offset = MapOverlay.getPositionOffset(8, i + 9);
		    slotX[i] = new short[]{(short) (800 - offset[0] + 50), (short) 0};
		    slots[i] = new short[2];
	        }

	        TextDraw.applyImpulse(8, 3);
	        TextDraw.applyImpulse(9, 2);
	        break;
	    }

	    case 1 : {
	        int[] dims = new int[]{5, 2};
	        slots = new short[dims[0]][dims[1]];
	        dims = new int[]{5, 2};
	        slotX = new short[dims[0]][dims[1]];

	        int i;
	        for (i = 0; i < slots.length; ++ i) {
	            short[] offset = MapOverlay.getPositionOffset(8, i + 9);
	            slotX[i] = new short[]{(short) (800 - offset[0] + 50), (short) 0};
	            slots[i] = new short[2];
	        }

	        TextDraw.applyImpulse(8, 3);
	        TextDraw.applyImpulse(10, 2);

	    }

	}
    }
    /**
     * Holding key 8 swaps the frame for the gold and level readouts; badge 3 of group 8 is hidden
     * once the extra unlock is owned.
     */
    private static void renderModeZero(Graphics g) {
        drawBadge(g, 9, 0, true);
        drawBadge(g, 9, 1, true);
        drawBadge(g, 9, 2, true);
        drawBadge(g, 9, 3, true);
        drawBadge(g, 9, 4, true);
        drawBadge(g, 9, 5, true);
        drawBadge(g, 9, 6, true);
        drawBadge(g, 9, 7, true);
        drawBadge(g, 9, 8, true);
        GameScreen.paintGroup(g, 9);
        if (!KeyInput.isKeyDown((byte) 8)) {
            Game.paintFrame(g);
        } else {
            GameScreen.paintGold(g, 9, 7);
            GameScreen.paintLevel(g, 9, 8);
        }

        drawBadge(g, 8, 1, true);
        drawBadge(g, 8, 2, true);
        drawBadge(g, 8, 3, !PurchaseManager.hasExtraUnlock());
        drawBadge(g, 8, 4, true);
        drawBadge(g, 8, 5, true);
        drawBadge(g, 8, 6, true);
        drawBadge(g, 8, 7, true);
        drawBadge(g, 8, 8, true);
        drawBadge(g, 8, 24, true);
        drawBadge(g, 8, 9, true);
        drawBadge(g, 8, 10, true);
        drawBadge(g, 8, 11, true);
        drawBadge(g, 8, 12, true);
        drawBadge(g, 8, 13, true);
        drawLabel(g, 8, 17, true);
        drawLabel(g, 8, 22, true);
        drawLabel(g, 8, 25, true);
        Game.paintHud(g);
        // Touch hints and the item refresh run only when extras are shown and the screen is
        // neither death nor result.
        if (GameScreen.showExtras && Game.screenId != Game.SCREEN_DEATH && Game.screenId != Game.SCREEN_RESULT) {
          drawSlot(g, 3, !PurchaseManager.hasExtraUnlock());
          drawSlot(g, 4, true);
          drawSlot(g, 5, true);
          drawSlot(g, 6, true);
          drawSlot(g, 7, true);
          drawSlot(g, 8, true);
          drawSlot(g, 9, true);
          drawSlot(g, 10, true);
          drawSlot(g, 11, true);
          drawSlot(g, 12, true);
          drawSlot(g, 13, true);
          drawSlot(g, 22, true);

          // Four equipment slots, where -1 means empty; items are looked up by their id turned
          // into a string.
          for (int i = 0; i < 4; ++i) {
            if (Game.hero.equippedItems[i] != -1) {
              ((Equipment) Game.hero.itemsById.get(String.valueOf(Game.hero.equippedItems[i]))).refresh();
            }
          }

        }
    }
    /**
     * Draws the entries of groups 10 and 41 and the gold readout from group 41, and paints the
     * overlay last.
     */
    private static void renderModeOne(Graphics g) {
        drawBadge(g, 10, 0, true);
        drawBadge(g, 10, 1, true);
        drawBadge(g, 10, 2, true);
        drawBadge(g, 10, 3, true);
        drawBadge(g, 10, 4, true);
        drawBadge(g, 10, 5, true);
        drawBadge(g, 10, 6, true);
        drawBadge(g, 10, 7, true);
        drawBadge(g, 10, 8, true);
        drawBadge(g, 10, 9, true);
        drawBadge(g, 10, 10, true);
        GameScreen.paintGroup(g, 10);
        if (!KeyInput.isKeyDown((byte) 8)) {
            Game.paintFrame(g);
        }

        drawBadge(g, 41, 1, true);
        drawBadge(g, 41, 2, true);
        drawBadge(g, 41, 3, true);
        drawBadge(g, 41, 2, true);
        drawBadge(g, 41, 7, true);
        GameScreen.paintGold(g, 41, 8);
        Game.paintOverlay(g);
    }


}
