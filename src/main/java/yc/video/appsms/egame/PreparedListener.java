/*
 * Runs when the asynchronous prepare started in VideoView.openVideo finishes: it marks the view
 * prepared, notifies the callback and the controller, and records the video size. Pending seek and
 * start requests are carried out here only if the surface already has the video's size or the size
 * is unknown. Otherwise SurfaceCallback.surfaceChanged carries them out once the resized surface
 * matches.
 */
package yc.video.appsms.egame;

import android.media.MediaPlayer;

/**
 * @see MediaPlayer.OnPreparedListener
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoView videoView;

    PreparedListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Must be set first, since getCurrentPosition and isPlaying below return 0 and false until
        // it is.
        videoView.prepared = true;

        if (videoView.preparedCallback != null) {
            videoView.preparedCallback.onPrepared(videoView.mediaPlayer);
        }
        if (videoView.controller != null) {
            videoView.controller.setEnabled(true);
        }

        // 获取视频的宽高
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0)) {
            // Asking the holder for the video size triggers surfaceChanged with those dimensions.
            videoView.getHolder().setFixedSize(videoView.videoWidth,
                    videoView.videoHeight);
            // surface尺寸已与视频一致时，在这里处理待定的跳转和播放
            if ((videoView.surfaceWidth == videoView.videoWidth)
                    && (videoView.surfaceHeight == videoView.videoHeight)) {
                if (videoView.seekWhenPrepared != 0) {
                    videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
                    // Zeroed after use so the seek is not repeated; 0 means no seek is pending.
                    videoView.seekWhenPrepared = 0;
                }
                if (videoView.startWhenPrepared) {
                    videoView.mediaPlayer.start();
                    videoView.startWhenPrepared = false;
                    if (videoView.controller != null) {
                        videoView.controller.show();
                    }
                } else if (!videoView.isPlaying()
                        && ((videoView.seekWhenPrepared != 0) || (videoView
                        .getCurrentPosition() > 0))) {
                    if (videoView.controller != null) {
                        // Show the media controls when we're paused into a
                        // video and make 'em stick.
                        videoView.controller.show(0);
                    }
                }
            }
        } else {
            // 视频尺寸未知，直接处理待定的跳转和播放
            if (videoView.seekWhenPrepared != 0) {
                // Without a size there is no resize to wait for, so the pending requests run at
                // once.
                videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
                videoView.seekWhenPrepared = 0;
            }
            if (videoView.startWhenPrepared) {
                videoView.mediaPlayer.start();
                videoView.startWhenPrepared = false;
            }
        }

    }
}
