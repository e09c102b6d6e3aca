/*
 * Full-screen activity that plays the raw resource named video in a VideoView that it creates in
 * onCreate.
 */
package yc.video.appsms.egame;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏播放视频的Activity
 */
public class VideoSurfaceDemo extends Activity {
	/**
	 * The instance playing. CompletionListener finishes this one.
	 */
	public static VideoSurfaceDemo instance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        // 视频资源地址
        final String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.video;
        // VideoView
        final VideoView videoView = new VideoView(this);
        // 设置视频文件地址
        videoView.setVideoUri(Uri.parse(videoPath));
        // No surface exists yet at this point, so setVideoUri has not built a player and start
        // only sets startWhenPrepared. Playback begins after setContentView shows the view, its
        // surface is created and preparation completes.
        videoView.start();
        setContentView(videoView);
    }
}
