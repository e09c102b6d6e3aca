/*
 * Keeps the VideoView's recorded video size in step with the player and resizes its surface to
 * that size, which in turn fires SurfaceCallback.surfaceChanged.
 */
package yc.video.appsms.egame;

import android.media.MediaPlayer;

/**
 * @see MediaPlayer.OnVideoSizeChangedListener
 */
final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoView videoView;

    VideoSizeListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The sizes are read back from the player rather than taken from the width and height
        // arguments.
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        // 视频大小未知时不设置尺寸
        if ((videoView.videoWidth == 0) || (videoView.videoHeight == 0)) {
            return;
        }

        // Resize the surface to the video size.
        videoView.getHolder().setFixedSize(videoView.videoWidth,
                videoView.videoHeight);
    }
}
