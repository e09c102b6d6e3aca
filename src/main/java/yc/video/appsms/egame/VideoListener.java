package yc.video.appsms.egame;

/**
 * 视频播放相关的监听接口
 */
public interface VideoListener {
}
