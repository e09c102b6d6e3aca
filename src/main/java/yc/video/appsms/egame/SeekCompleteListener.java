/*
 * Receives seek-completion events for a VideoView and ignores them: onSeekComplete has an empty
 * body and changes no state.
 */
package yc.video.appsms.egame;

import android.media.MediaPlayer;

/**
 * @see MediaPlayer.OnSeekCompleteListener
 */
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final VideoView videoView;

	SeekCompleteListener(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
	}
}
