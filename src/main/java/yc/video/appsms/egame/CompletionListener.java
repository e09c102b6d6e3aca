/*
 * When playback reaches the end, hides the controller and forwards the event to the view's
 * completion callback. It then closes the playing VideoSurfaceDemo, clears Game.videoPlaying and
 * stops all game audio.
 */
package yc.video.appsms.egame;

import android.media.MediaPlayer;

import yc.audio.Audio;
import game.actor.Game;

/**
 * @see MediaPlayer.OnCompletionListener
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoView videoView;

	CompletionListener(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (videoView.controller != null) {
			videoView.controller.hide();
		}
		if (videoView.completionCallback != null) {
			videoView.completionCallback.onCompletion(videoView.mediaPlayer);
		}
		// 播放结束后关闭视频界面
		VideoSurfaceDemo.instance.finish();
		Game.videoPlaying = false;
		Audio.stopAll();
	}
}
