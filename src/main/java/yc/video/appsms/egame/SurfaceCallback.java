/*
 * Ties a VideoView's player to the lifecycle of its surface. Creation stores the holder and opens
 * the video, a size change can start playback, and destruction releases the player.
 */
package yc.video.appsms.egame;

import android.view.SurfaceHolder;

/**
 * @see SurfaceHolder.Callback
 */
final class SurfaceCallback implements SurfaceHolder.Callback {
    final VideoView videoView;

    SurfaceCallback(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
        videoView.surfaceWidth = width;
        videoView.surfaceHeight = height;
        // Playback starts here whenever the prepared video matches the new surface size, even if
        // no start request is pending; this completes the wait set up in PreparedListener.
        if (videoView.mediaPlayer != null && videoView.prepared
                && videoView.videoWidth == width && videoView.videoHeight == height) {
            if (videoView.seekWhenPrepared != 0) {
                videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
                videoView.seekWhenPrepared = 0;
            }
            videoView.mediaPlayer.start();
            if (videoView.controller != null) {
                videoView.controller.show();
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        videoView.surfaceHolder = holder;
        // openVideo returns early without a holder, so this is the call that actually builds the
        // player once the view is shown.
        videoView.openVideo();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        videoView.surfaceHolder = null;
        if (videoView.controller != null) {
            videoView.controller.hide();
        }
        if (videoView.mediaPlayer != null) {
            videoView.mediaPlayer.reset();
            videoView.mediaPlayer.release();
            videoView.mediaPlayer = null;
        }
    }
}
