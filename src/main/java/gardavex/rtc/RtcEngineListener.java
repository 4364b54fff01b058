/*
 * Declares the callbacks the engine reports through: errors, channel join, rejoin and leave,
 * statistics and network quality, local and remote audio and video state, movie and effect
 * playback, token and connection events, messages, raw audio, hooked video frames, relay,
 * recording, audit alerts and forced closing. No method has a default body, so a non-abstract
 * implementer must supply every one, even callbacks it ignores. Mixing plain and abstract public
 * declarations changes nothing, since interface methods are implicitly public and abstract.
 */
package gardavex.rtc;

import org.chwebrtc.VideoFrame;

/**
 * RtcEngineListener2 extends this interface, so any method added here must also be implemented by
 * every RtcEngineListener2 implementer.
 */
public interface RtcEngineListener {
  // SDK 遇到严重错误。错误码表示了发生的错误类型。
  // @param code 错误码，错误码的定义
  // @param msg 错误描述, 错误码对应的详细地描述
  public void onError(int code, String msg);

  //* \ brief 调用 joinChannel 加入频道成功后回调
  public void onJoinChannelSuccess(String channelId, String userName);

  //* \ brief 重新加入频道成功后回调
  public void onRejoinChannelSuccess(String channelId, String userName);

  //* \ brief 离开频道回调
  public void onLeaveChannel(Structs.RtcStats stats);

  //* \ brief 用户离开回调，用户离开频道时触发
  public void onUserLeft(String channelId, int reason);

  //* \ brief 统计信息回调
  public void onRtcStats(Structs.RtcStats status);

  //* \ brief 网络和音视频质量回调
  public void onNetworkQuality(String channelId, int quality1, int quality2);

  //* \ brief 音量提示
  public void onAudioVolumeIndication(String channelId, int volume, boolean speaking);

  //* \ brief 自动选择的主讲人被该回调通知
  public void onActiveSpeaker(String channelId);

  /**
   * Unlike onLocalVideoStateChanged, this callback carries no channel id, only a status and a
   * code.
   */
  public void onLocalAudioStateChanged(int audioStatus, int code);

  //* \ brief 本地视频尺寸改变回调
  public void onLocalVideoSizeChange(String channelId, int width, int height);

  /**
   * Takes no arguments, so it identifies neither a user nor a channel.
   */
  public void onFirstLocalAudioFrame();

  //* \ brief 本地视频状态改变回调
  public void onLocalVideoStateChanged(String channelId, int videoStatus, int code);

  //* \ brief 本地视频质量回调
  public void onLocalVideoStats(Structs.LocalVideoStats status);

  //* \ brief 本地音频质量回调
  public void onLocalAudioStats(Structs.LocalAudioStats status);

  /**
   * Carries a channel id but no user name. The remote video state callback instead carries
   * userName, uid and streamUrl.
   */
  public void onRemoteAudioStateChanged(String channelId, int audioStatus, int code);

  //* \ brief 远端音频质量回调
  public void onRemoteAudioStats(Structs.RemoteAudioStats status);

  /**
   * Identifies the remote side only by userName, with no channel id or stream URL.
   */
  public void onFirstRemoteAudioFrame(String userName);

  //* \ brief 远端视频尺寸改变回调
  public void onRemoteVideoSizeChange(String userName, int userUid, String streamUrl, int width, int height);

  //* \ brief 远端视频状态改变回调
  public void onRemoteVideoStateChanged(String userName, int uid, String streamUrl, int videoStatus, int reason, String extraInfo);

  //* \ brief 远端视频质量回调
  public void onRemoteVideoStats(Structs.RemoteVideoStats status);

  //* \ brief 音乐播放过程中的进度
  public void onMovieProgress(String filePath, long Position, long duration);

  //* \ brief 播放文件状态改变回调
  public void onMovieStateChanged(String filePath, int state, int code);

  //* \ brief 请求token回调
  abstract public void onRequestToken();

  //* \ brief token即将过期回调
  abstract public void onTokenWillExpire();

  //* \ brief 网络连接状态回调
  abstract public void onConnectionStateChanged(int status);

  //* \ brief 丢失网络连接回调
  abstract public void onConnectionLost();

  //* \ brief 会议历史数据准备好时回调
  abstract public void onHistoryDataReady();

  //* \ brief 属性改变回调，包括会议属性和用户属性
  public void onSetProperty(String channelId, String key, String data);

  //* \ brief 流消息回调
  public void onStreamMessage(String streamId, byte[] message);

  //* \ brief 音频播放回调，二次开发原始音频数据用，非必选
  public void onPlaybackAudioFrame(byte[] audioBuffer, int nBitsPerSample, int sampleRate, int numOfChannels);

  //* \ brief 音频录音回调，二次开发原始音频数据用，非必选
  public void onRecordAudioFrame(byte[] audioBuffer, int nBitsPerSample, int sampleRate, int numOfChannels);

  // 消息接口
  public void onPubMsg(String userName, String qualitiyOfService, String orderPreference, String messageType, String topic, String userExtR,
                                       String content, long orderServerGenerate, long elapsedMilliSecond, String errorStr, boolean retrying);

  //* \ brief 接收到聊天信息回调
  abstract public void onChatMessageArrival(String channelId, String userName, String content);

  // 接收到翻译信息回调
  // @param userName 消息来源
  // @param content 消息内容
  abstract public void onTranslateMessageArrival(String channelId, String userName, String content);

  /**
   * Quality arrives as a bare int whose scale is not defined in this interface.
   */
  public void onLastmileQuality(int quality);

  /**
   * The result object is a Structs.LastmileProbeResult whose fields are not shown in this
   * interface.
   */
  public void onLastmileProbeResult(Structs.LastmileProbeResult result);

  /**
   * Reports user, width and height; onFirstRemoteVideoFrame additionally carries uid and
   * streamUrl.
   */
  public void onFirstLocalVideoFrame(String userName, int widdth, int height);

  public void onFirstRemoteVideoFrame(String userName, int uid, String streamUrl, int width, int height);

  //* \ brief 播放文件首帧显示回调
  public void onFirstMovieFrame(int width, int height, String userName);

  //* \ brief 用户角色改变时回调
  //* @param oldRole 老的用户角色
  //* @param newRole 新的用户角色
  abstract public void onClientRoleChanged(int oldRole, int newRole);

  abstract public void onAudioEffectFinish(int soundId);

  abstract public void onAddPublishStreamUrl(String streamUrl);

  abstract public void onRemovePublishStreamUrl(String streamUrl);

  /**
   * Identifies the joiner by channel id and stream URL rather than a user name, and adds a
   * published flag and stream info.
   */
  abstract public void onUserJoined(String channelId, String streamUrl, boolean published, String streamInfo);

  /**
   * videoOrAudio is a single int distinguishing the media kind; its values are not defined in this
   * interface, and the same applies to onUserUnpublished.
   */
  abstract public void onUserPublished(String channelId, int videoOrAudio, String streamUrl);

  abstract public void onUserUnpublished(String channelId, int videoOrAudio, String streamUrl);

  abstract public void onLocalPublishFallbackToAudioOnly(boolean b, String streamUrl);

  /**
   * Carries a user name, an int, a stream URL and a boolean. The int's meaning is not defined in
   * this interface.
   */
  abstract public void onRemoteSubscribeFallbackToAudioOnly(String userName, int i, String streamUrl, boolean isFallbackOrRecover);

  abstract public void onChannelMediaRelayStateChanged(String channelName, int state, int code);

  abstract public void onVoiceTranslateTextReady(String audioFilePath, String translateText);

  abstract public void onVoiceClipFileReady(String audioFilePath, String userName, long duration);

  /**
   * The local hook delivers an org.chwebrtc VideoFrame with only a userName; the remote one below
   * also identifies the channel and stream URL.
   */
  public void onHookLocalVideoFrame(String userName, VideoFrame videoFrame);

  public void onHookRemoteVideoFrame(String channelId, String userName, String streamUrl, VideoFrame videoFrame);

  abstract public void onDecompressFinished(String s, boolean isSuccess);

  /**
   * The route arrives as an int with no constants declared in this interface.
   */
  abstract public void onAudioRouteChanged(int i);

  //* \ brief 服务端通知本地mute状态回调
  public void onLocalUserPermissionChanged(int statusHasChanged, boolean currentState);

  //* \ brief 服务端通知本地踢出/关麦等回调
  public void onLocalUserEvicted(int second);

  //* \ brief 服务器时间回调
  public void onServerTime(long timestamp);

  /**
   * 删除消息返回
   */
  public void onDelMsg(String userName, String qualitiyOfService, String orderPreference, String messageType, String topic, String userExtR,
                                       long orderServerGenerate, long elapsedMilliSecond, String detail);

  //* \ brief 服务端通知本地服务器录制状态回调
  abstract public void onServerRecordStateChange(int status, long errorCode, long recordDatasize, long usedStorageSpace, long totalStorageSpace);

  //* \ brief 本地聊天内容审核回调
  public void onAuditAlertFromLocalChat(String channelId, String userName, String content, String auditChatUrl);

  /**
   * Unlike the chat and audio alerts, which carry content and an audit URL, the video alert
   * carries a screenshot name, a violation id and a result URL.
   */
  public void onAuditAlertFromLocalVideo(String channelId, String userName, String screenshotName, String violationId, String simpleResultUrl);

  public void onAuditAlertFromLocalAudio(String channelId, String userName, String content, String auditChatUrl);

  //* \ brief 用户被服务器踢出频道或其他服务器通知回调
  public void onChannelForceClosed(String channelId, int errFromLocal);
}
