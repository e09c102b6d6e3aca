/*
 * A SurfaceView that owns one MediaPlayer and exposes it to a MediaController. Playback needs both
 * a URI from setVideoUri and a surface from SurfaceCallback.surfaceCreated; openVideo builds the
 * player only when both exist and prepares it asynchronously. The listener classes in this package
 * write back into the package-private fields here, so prepared, the video and surface sizes, and
 * the pending seekWhenPrepared and startWhenPrepared requests are state shared among them. start,
 * pause and seekTo act on the player once it is prepared, and otherwise record a request that
 * PreparedListener or SurfaceCallback carries out later.
 */
package yc.video.appsms.egame;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

import yc.audio.Audio;
import game.actor.Game;

/**
 * VideoView:可视组件
 * 封装了对MediaPlayer的管理，包括创建MediaPlayer，处理播放生命周期等
 *
 * @see MediaController
 * @see MediaPlayer
 */
public final class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    String logTag = "MyVideoView";
    private Uri videoUri;

    /**
     * Cached length in milliseconds; -1 means not yet known, and getDuration fills it on the first
     * call after preparation.
     */
    private int duration;

    // All the stuff we need for playing and showing a video
    SurfaceHolder surfaceHolder = null;
    MediaPlayer mediaPlayer = null;
    int videoWidth;
    int videoHeight;

    /**
     * Last surface size reported by surfaceChanged, compared with the video size before playback
     * may begin.
     */
    int surfaceWidth;
    int surfaceHeight;

    /**
     * True from onPrepared until the next openVideo; the getters and controls touch the player
     * only while it holds.
     */
    boolean prepared;
    boolean startWhenPrepared;
    /**
     * Pending seek target in milliseconds; 0 stands for none, so a request to seek to 0 made
     * before preparation is not kept.
     */
    int seekWhenPrepared;

    Context context;

    VideoListener sizeListener;

    /**
     * @see MediaPlayer.OnVideoSizeChangedListener
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(
            this);

    /**
     * @see MediaPlayer.OnPreparedListener
     */
    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    private AudioTrack audioTrack;

    /**
     * @see MediaPlayer.OnCompletionListener API
     */
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);

    /**
     * @see MediaPlayer.OnPreparedListener API
     */
    MediaPlayer.OnPreparedListener preparedCallback;

    /**
     * @see MediaPlayer.OnSeekCompleteListener API
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(
            this);

    /**
     * @see MediaPlayer.OnCompletionListener API
     */
    MediaPlayer.OnCompletionListener completionCallback;

    /**
     * @see MediaPlayer.OnErrorListener API
     */
    private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

    /**
     * @see MediaPlayer.OnErrorListener API
     */
    MediaPlayer.OnErrorListener errorCallback;

    /**
     * @see MediaPlayer.OnBufferingUpdateListener
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingUpdateListener(this);

    /**
     * Latest value from BufferingUpdateListener, reset to 0 by openVideo.
     */
    int bufferPercentage;

    /*
    * ==========================================================================
    * ~VideoView Component
    * ==========================================================================
    */

    /**
     * @see SurfaceHolder.Callback
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    /**
     * Optional controls; callers test this field for null before use.
     */
    MediaController controller;

    public VideoView(Context context) {
        super(context);
        this.context = context;
        videoWidth = 0;
        videoHeight = 0;
        // SurfaceHolder初始化
        getHolder().addCallback(surfaceCallback);
        // Push-buffer surfaces are what older Android versions require for video output.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 响应如下事件onKeyDown/onKeyUp/onTrackballEvent/onTouchEvent
        this.setFocusable(true);
        // Focus is needed for onKeyDown to receive key presses.
        this.setFocusableInTouchMode(true);
        // 请求焦点
        this.requestFocus();
        // Builds a streaming AudioTrack at 44100 Hz on the voice-call stream, sized with the
        // minimum buffer those settings allow, at 0.7 volume per channel.
        final int mMinBufSize = AudioTrack.getMinBufferSize(44100,
                4, 2);
        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100, 4, 2, mMinBufSize, AudioTrack.MODE_STREAM);
            System.out.println("22222");
            audioTrack.setStereoVolume(0.7f, 0.7f);
        } else {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                System.out.println("33333");
                audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100, 4, 2, mMinBufSize, AudioTrack.MODE_STREAM);
            }else{
            	System.out.println("111111111");
            }
        }
    }

    /**
     * 创建MediaPlayer并异步准备播放
     */
    final void openVideo() {

        if ((videoUri == null) || (surfaceHolder == null)) {
            // 如果没有视频的路径或者surface的句柄还不存在
            // 那么播放无法进行
            return;
        }

        // Let's send the pause command using the music service.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);

        if (mediaPlayer != null) {
            // Any previous player is released before a new one is built, so the view holds one
            // player at a time.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            mediaPlayer = new MediaPlayer();
            // The listeners are attached before prepareAsync so that no callback is missed.
            mediaPlayer.setOnPreparedListener(preparedListener);

            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

            prepared = false;
            Log.v(logTag, "reset duration to -1 in openVideo");
            duration = -1;

            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            bufferPercentage = 0;

            mediaPlayer.setDataSource(context, videoUri);

            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (!Audio.soundOn) {
                // With game sound off, the video plays muted.
                mediaPlayer.setVolume(0f, 0f);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; PreparedListener.onPrepared runs when the player is
            // ready.
            mediaPlayer.prepareAsync();
            // MediaController初始化
            if ((mediaPlayer != null) && (controller != null)) {
                controller.setMediaPlayer(this);
                View anchorView = this.getParent() instanceof View ? (View) this
                        .getParent() : this;
                controller.setAnchorView(anchorView);
                // prepared is still false here, so the controller stays disabled until onPrepared
                // enables it.
                controller.setEnabled(prepared);

            }
        } catch (IOException ex) {
            // On failure the new player is kept but stays unprepared, so start and seekTo only
            // record pending requests.
            Log.w(logTag, "Unable to open content: " + videoUri, ex);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(logTag, "Unable to open content: " + videoUri, ex);
            return;
        }
    }

    /*
    * ==========================================================================
    * ~MediaController
    * ==========================================================================
    */

    /**
     * 切换MediaController组件的显示状态
     */
    private void toggleMediaController() {
        // Callers check controller for null first; this method does not.
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }

    /**
     * 设置视频文件的路径
     */
    public final void setVideoUri(Uri uri) {
        videoUri = uri;
        // The pending requests are cleared, so start must be called after setting a URI for
        // playback to begin.
        startWhenPrepared = false;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    // --------------------------------------------------------------------
    @Override
    public final boolean canPause() {
        System.out.println("aa");
        // Returning false makes MediaController disable its pause button; the two seek methods
        // below do the same for its seek buttons.
        return false;
    }

    @Override
    public final boolean canSeekBackward() {
        System.out.println("aa");
        return false;
    }

    @Override
    public final boolean canSeekForward() {
        System.out.println("aa");
        return false;
    }

    @Override
    public final int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public final int getBufferPercentage() {
        return mediaPlayer != null? bufferPercentage : 0;
    }

    @Override
    public final int getCurrentPosition() {
        return mediaPlayer != null && prepared? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final int getDuration() {

        if ((mediaPlayer != null) && prepared) {
            // Caches the first positive length; e.g. a 90000 ms video is read from the player once
            // and then returned from the cache.
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();
            return duration;
        }
        // Without a prepared player, the cache is cleared and -1 is returned.
        duration = -1;
        return duration;
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && prepared? mediaPlayer.isPlaying() : false;
    }

    // ----------------------------------------------------------------------------------------------
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Any key press, including one passed on unhandled, stops game audio and clears
    	// Game.videoPlaying before the key is examined.
    	Audio.stopAll();
    	Game.videoPlaying = false;
        // Back, volume, menu and call keys are left to the superclass, as is every key before
        // preparation or when there is no controller.
        final boolean handlesKey = prepared && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL && mediaPlayer != null && controller != null;
        if (handlesKey) {
            // 耳机键或播放/暂停键
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                // 暂停操作
                if (mediaPlayer.isPlaying()) {
                    pause();
                    controller.show();
                    // 继续播放操作
                } else {
                    start();
                    controller.hide();
                }
                // Only the play/pause branch consumes the key; the others fall through to
                // super.onKeyDown.
                return true;
            } else
                // 终止播放操作
                if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && mediaPlayer.isPlaying()) {
                    pause();
                    controller.show();
                } else {
                    toggleMediaController();
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only under an unspecified measure spec; under AT_MOST
        // or EXACTLY the view takes the spec's size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (prepared && mediaPlayer != null && controller != null) {
            toggleMediaController();
        }
        // Returning false means only the down event of each touch is delivered, so one tap toggles
        // the controls once.
        return false;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent ev) {
        if (prepared && mediaPlayer != null && controller != null) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public final void pause() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Clearing the pending start means that a pause issued before preparation cancels an
        // earlier start.
        startWhenPrepared = false;
    }

    @Override
    public final void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // Stored until onPrepared or surfaceChanged applies it.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public final void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();

            startWhenPrepared = false;
        } else {
            // Recorded so that preparation, or a surface change that matches the video size,
            // starts playback later.
            startWhenPrepared = true;
        }
    }
}
