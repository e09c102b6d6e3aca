/*
 * Logs a playback error with its what and extra codes and hides the controller.
 */
package yc.video.appsms.egame;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * @see MediaPlayer.OnErrorListener
 */
final class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoView videoView;

	ErrorListener(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final boolean onError(MediaPlayer p, int what, int extra) {
		Log.d(videoView.logTag, "Error: " + what + "," + extra);

		if (videoView.controller != null) {
			videoView.controller.hide();
		}

		if ((videoView.errorCallback == null
				|| !videoView.errorCallback.onError(videoView.mediaPlayer, what, extra))
				&& videoView.getWindowToken() != null) {
			videoView.context.getResources();
		}
		// Returning true marks the error as handled, so MediaPlayer does not then call the
		// completion listener, and the video screen is not closed by it.
		return true;
	}
}
