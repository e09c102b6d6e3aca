/*
 * Stores the player's buffering percentage in its VideoView, where getBufferPercentage reports it
 * to the media controller.
 */
package yc.video.appsms.egame;

import android.media.MediaPlayer;

/**
 * 记录缓冲进度
 *
 * @see MediaPlayer.OnBufferingUpdateListener
 */
final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
	final VideoView videoView;

	BufferingUpdateListener(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.bufferPercentage = percent;
	}
}
