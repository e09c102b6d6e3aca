/*
 * Loads every sound id below SoundIds.COUNT into one SoundPool, once, and plays sounds by id only
 * while Audio.soundOn is set.
 */
package yc.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * Plays the short sounds (assets/sound/<id>.wav) through a SoundPool, while the sound is on.
 */
public final class SoundPlayer {
	private SoundPool pool;
	private final int[] soundIds = new int[SoundIds.COUNT];

	void load() {
		if (pool != null) {
			return;
		}
		// At most four sounds play together.
		pool = new SoundPool.Builder().setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		for (int id = 0; id < soundIds.length; id++) {
			try (AssetFileDescriptor fd = YiCaiGameActivity.context.getAssets().openFd("sound/" + id + ".wav")) {
				// A failed load leaves the id at 0, which play treats as absent.
				soundIds[id] = pool.load(fd, 1);
			} catch (Exception e) {
				Log.w("Audio", "sound " + id + ": " + e);
			}
		}
	}

	public void play(int id) {
		if (Audio.soundOn && pool != null && id >= 0 && id < soundIds.length && soundIds[id] != 0) {
			// Full volume on both channels, priority 1, no looping, normal rate.
			pool.play(soundIds[id], 1f, 1f, 1, 0, 1f);
		}
	}

	void stopAll() {
		if (pool != null) {
			// autoPause pauses every stream this pool is playing.
			pool.autoPause();
		}
	}
}
