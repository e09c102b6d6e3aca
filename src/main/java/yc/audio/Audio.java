/*
 * Central sound control: effects go through the shared SoundPlayer, and one looping MediaPlayer
 * holds the current music. musicId remembers the chosen track even while music is stopped, so
 * turning sound back on or resuming restarts it from the beginning.
 */
package yc.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * The game's sound: effects through {@link #player}, background music (assets/music/<id>.wav)
 * through a MediaPlayer. soundOn is the player's setting, saved in RMS_YC_SOUND.
 */
public final class Audio {
	public static boolean soundOn = true;
	public static final SoundPlayer player = new SoundPlayer();
	private static MediaPlayer music;
	private static int musicId = -1;

	public static void load() {
		player.load();
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
		if (on) {
			resumeMusic();
		} else {
			stopAll();
		}
	}

	/** Loops music id from now on; it sounds while the sound is on. */
	public static void playMusic(int id) {
		// Asking for the track already chosen does not restart it.
		if (id != musicId) {
			stopMusic();
			musicId = id;
		}
		resumeMusic();
	}

	public static void stopMusic() {
		if (music != null) {
			music.release();
			music = null;
		}
	}

	public static void resumeMusic() {
		// No player is made while sound is off, when no track is chosen, or when one is already
		// playing.
		if (!soundOn || musicId < 0 || music != null) {
			return;
		}
		// Any failure, such as a missing asset, is logged and leaves music null, so a later call
		// retries.
		try (AssetFileDescriptor fd = YiCaiGameActivity.context.getAssets().openFd("music/" + musicId + ".wav")) {
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			music = mp;
		} catch (Exception e) {
			Log.w("Audio", "music " + musicId + ": " + e);
		}
	}

	public static void stopAll() {
		stopMusic();
		player.stopAll();
	}
}
