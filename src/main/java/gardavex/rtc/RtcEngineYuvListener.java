/*
 * Declares local, remote and movie frame callbacks, each delivering an org.chwebrtc VideoFrame
 * with identifying strings.
 */
package gardavex.rtc;

import org.chwebrtc.VideoFrame;

public interface RtcEngineYuvListener {
  public void onLocalVideoFrame(String userName, VideoFrame videoFrame);

  public void onRemoteVideoFrame(String channelId, String userName, int uid, String streamUrl, VideoFrame videoFrame);

  public void onMovieFrame(String userName, VideoFrame videoFrame);
}
