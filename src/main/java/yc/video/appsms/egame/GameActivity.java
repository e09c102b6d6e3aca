/*
 * Creates the full-screen window, starts billing and the game before the view exists, and ties the
 * view's frame loop to the activity's resume and pause.
 */
package yc.video.appsms.egame;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.yc.framework.core.YiCaiGameActivity;

import game.actor.Game;
import yc.purchase.PayManager;

/**
 * The launcher: starts the billing SDK and the game, and shows the game's view.
 */
public class GameActivity extends YiCaiGameActivity {
	public static GameActivity instance;
	public GameView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so Platform.exit can finish this activity.
		instance = this;
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PayManager.initSdk(this);
		Game.start();
		view = new GameView(this);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.resume();
	}

	@Override
	protected void onPause() {
		// The loop stops before the activity pauses, so no frame runs while it is paused.
		view.pause();
		super.onPause();
	}
}
