/*
 * Exposes the engine as a set of calls that all forward to one shared RtcEngineImpl held in mImpl.
 * That instance is built when the class is first initialized, which happens on first use of any
 * static member. Each method passes its arguments through in the same order and returns the
 * implementation's result unchanged, so result codes, defaults, validation and null handling are
 * all decided there. Every caller reaches the same instance, so state such as listeners, channel
 * membership or playing effects is process-wide rather than per caller. The only value supplied at
 * this layer is in the short joinChannel overload.
 */
package gardavex.rtc;

import android.content.Context;

/**
 * The class has only the implicit default constructor. The static methods never need an instance,
 * but muteRemoteVideoByStream is an instance method and so does.
 */
public class RtcEngine {
  /**
   * Public, static and final: the reference can never be replaced, and any code may call the
   * implementation directly without going through this class. It is created in the static
   * initializer, so an exception from the RtcEngineImpl constructor surfaces as an
   * ExceptionInInitializerError on the first call to any member here. Later attempts then fail
   * with NoClassDefFoundError.
   */
  static final public RtcEngineImpl mImpl = new RtcEngineImpl();

  /**
   * The handle is returned exactly as the implementation reports it, with no check of its value
   * here.
   */
  static public long getNativeHandle() {
    return mImpl.getNativeHandle();
  }

  /**
   * Each call asks the implementation for a channel. Whether the same name yields the same
   * RtcChannel object or a new one is decided there.
   */
  static public RtcChannel createChannel(String channelName) {
    return mImpl.createChannel(channelName);
  }

  /**
   * This method and initEngine3 take the base RtcEngineListener plus the Advanced flag.
   * initEngine2 instead takes an RtcEngineListener2, which also declares the file-from-library
   * status and position callbacks and onDocAddr, and it has no Advanced flag.
   */
  static public int initEngine(Context context, RtcEngineListener listener, String appId, String extraInfo, boolean Advanced) {
    return mImpl.initEngine(context, listener, appId, extraInfo, Advanced);
  }

  /**
   * The listener is typed as RtcEngineListener2. An object passed here must therefore implement
   * the three extra callbacks that interface declares, on top of every base callback.
   */
  static public int initEngine2(Context context, RtcEngineListener2 listener, String appId, String extraInfo) {
    return mImpl.initEngine2(context, listener, appId, extraInfo);
  }

  /**
   * Same parameter list and types as initEngine. The two differ only in which implementation
   * method they reach, so a call meant for one compiles just as well against the other.
   */
  static public int initEngine3(Context context, RtcEngineListener listener, String appId, String extraInfo, boolean Advanced) {
    return mImpl.initEngine3(context, listener, appId, extraInfo, Advanced);
  }

  /**
   * Only forwards the call. The shared mImpl is neither cleared nor recreated, so any later call
   * still reaches the same instance.
   */
  static public int uninitEngine() {
    return mImpl.uninitEngine();
  }

  /**
   * Short form: passes publishLocalAudio = false and publishLocalVideo = false to the
   * implementation. It behaves exactly like the eight-argument overload with both flags false.
   */
  static public int joinChannel(String channelId, String uid, String token, String properties, boolean autoSubscribeAudio, boolean autoSubscribeVideo) {
    return mImpl.joinChannel(channelId, uid, token, properties, autoSubscribeAudio, autoSubscribeVideo, false, false);
  }

  /**
   * Takes no channel id, so which channel is left depends entirely on state kept in the shared
   * implementation.
   */
  static public int leaveChannel() {
    return mImpl.leaveChannel();
  }

  static public int startEchoTest(int interval) {
    return mImpl.startEchoTest(interval);
  }

  static public int stopEchoTest() {
    return mImpl.stopEchoTest();
  }

  /**
   * Not cached here: each call goes through to the implementation.
   */
  static public String getSdkVersion() {
    return mImpl.getSdkVersion();
  }

  /**
   * The token is forwarded without any null or empty check at this layer.
   */
  static public int renewToken(String token) {
    return mImpl.renewToken(token);
  }

  static public int enableLocalAudio(boolean enabled) {
    return mImpl.enableLocalAudio(enabled);
  }

  static public int enableAudio(boolean enabled) {
    return mImpl.enableAudio(enabled);
  }

  static public int setAudioQuality(int quality) {
    return mImpl.setAudioQuality(quality);
  }

  static public int muteLocalAudioStream(boolean mute) {
    return mImpl.muteLocalAudioStream(mute);
  }

  static public int muteAllRemoteAudioStreams(boolean mute) {
    return mImpl.muteAllRemoteAudioStreams(mute);
  }

  static public int muteRemoteAudioStream(String userName, boolean muted) {
    return mImpl.muteRemoteAudioStream(userName, muted);
  }

  /**
   * No clamping at this layer. A volume of 500 or -1 reaches the implementation as 500 or -1, so
   * any range rule is enforced there, if anywhere.
   */
  static public int adjustRecordingSignalVolume(int volume) {
    return mImpl.adjustRecordingSignalVolume(volume);
  }

  static public int adjustPlaybackSignalVolume(int volume) {
    return mImpl.adjustPlaybackSignalVolume(volume);
  }

  /**
   * Addresses one remote user by name. The volume is unclamped here, as in the other two volume
   * setters.
   */
  static public int adjustUserPlaybackSignalVolume(String userName, int volume) {
    return mImpl.adjustUserPlaybackSignalVolume(userName, volume);
  }

  static public int setEnableSpeakerphone(boolean enableSpeaker) {
    return mImpl.setEnableSpeakerphone(enableSpeaker);
  }

  static public boolean isSpeakerphoneEnabled() {
    return mImpl.isSpeakerphoneEnabled();
  }

  /**
   * The float ratio is forwarded as given. Values such as 0.0f, 2.5f or NaN are not screened at
   * this layer.
   */
  static public int setPlayoutVolumeRatio(float ratio) {
    return mImpl.setPlayoutVolumeRatio(ratio);
  }

  static public int setInEarMonitoringVolume(int volume) {
    return mImpl.setInEarMonitoringVolume(volume);
  }

  static public int setLocalVoicePitch(double pitch) {
    return mImpl.setLocalVoicePitch(pitch);
  }

  static public int setAudioEffectPreset(int preset) {
    return mImpl.setAudioEffectPreset(preset);
  }

  /**
   * Both ints go through unchanged. Because they share a type, swapping band frequency and band
   * gain in a call still compiles.
   */
  static public int setLocalVoiceEqualization(int bandfrequency, int bandgain) {
    return mImpl.setLocalVoiceEqualization(bandfrequency, bandgain);
  }

  static public int setLocalVoiceReverb(int key, double value) {
    return mImpl.setLocalVoiceReverb(key, value);
  }

  /**
   * All five values are forwarded untouched: a call with 1280, 720, 15, 1000 hands exactly those
   * numbers on. Any validation of size, frame rate or bitrate happens in the implementation.
   */
  static public int setVideoEncoderConfiguration(String userName, int width, int height, int frameRate, int bitrate) {
    return mImpl.setVideoEncoderConfiguration(userName, width, height, frameRate, bitrate);
  }

  /**
   * Unlike muteLocalAudioStream, this one takes a userName, so local video muting is addressed per
   * name.
   */
  static public int muteLocalVideoStream(String userName, boolean muted) {
    return mImpl.muteLocalVideoStream(userName, muted);
  }

  static public int muteAllRemoteVideoStreams(boolean muted) {
    return mImpl.muteAllRemoteVideoStreams(muted);
  }

  static public int muteRemoteVideoStream(String userName, boolean muted) {
    return mImpl.muteRemoteVideoStream(userName, muted);
  }

  /**
   * The stream type is a bare int. This class defines no constants for it and does not range-check
   * it.
   */
  static public int setRemoteVideoStreamType(String userName, int streamType) {
    return mImpl.setRemoteVideoStreamType(userName, streamType);
  }

  static public int setRemoteDefaultVideoStreamType(int streamType) {
    return mImpl.setRemoteDefaultVideoStreamType(streamType);
  }

  static public int setLocalVideoRenderMode(String userName, int renderMode) {
    return mImpl.setLocalVideoRenderMode(userName, renderMode);
  }

  static public int setLocalVideoMirrorMode(String userName, int mirrorMode) {
    return mImpl.setLocalVideoMirrorMode(userName, mirrorMode);
  }

  static public int setRemoteVideoRenderMode(String userName, int renderMode) {
    return mImpl.setRemoteVideoRenderMode(userName, renderMode);
  }

  static public int setRemoteVideoMirrorMode(String userName, int mirrorMode) {
    return mImpl.setRemoteVideoMirrorMode(userName, mirrorMode);
  }

  static public int sendTranslateMsg(String userName, String content) {
    return mImpl.sendTranslateMsg(userName, content);
  }

  static public int switchCamera() {
    return mImpl.switchCamera();
  }

  /**
   * The caller receives the very array object the implementation returned; no copy is made at this
   * layer.
   */
  static public String[] getLocalCameraIds() {
    return mImpl.getLocalCameraIds();
  }

  /**
   * The array of Structs.OpenedCameraInfo is handed back as received, with no copy or filtering.
   */
  static public Structs.OpenedCameraInfo[] getOpenedCameraInfos() {
    return mImpl.getOpenedCameraInfos();
  }

  static public boolean isFrontFacingCameraFired(String cameraId) {
    return mImpl.isFrontFacingCameraFired(cameraId);
  }

  /**
   * The renderer reference is passed on as is. scalingType and mirrorType are plain ints with no
   * named values in this class.
   */
  static public int startPlayingLocalVideo(String cameraId, RtcSurfaceViewRenderer surfaceViewRenderer, int scalingType, int mirrorType) {
    return mImpl.startPlayingLocalVideo(cameraId, surfaceViewRenderer, scalingType, mirrorType);
  }

  static public int stopPlayingLocalVideo(String cameraId) {
    return mImpl.stopPlayingLocalVideo(cameraId);
  }

  static public int startPlayingRemoteVideo(String userId, RtcSurfaceViewRenderer surfaceViewRenderer, int scalingType, int mirrorType) {
    return mImpl.startPlayingRemoteVideo(userId, surfaceViewRenderer, scalingType, mirrorType);
  }

  static public int stopPlayingRemoteVideo(String userId) {
    return mImpl.stopPlayingRemoteVideo(userId);
  }

  /**
   * The four floats are forwarded in order. They all share a type, so a call with two of them
   * swapped still compiles.
   */
  static public int correctCameraKeystoning(String cameraId, float topk, float bottomk, float phase, float sensitive) {
    return mImpl.correctCameraKeystoning(cameraId, topk, bottomk, phase, sensitive);
  }

  static public int setCameraFlipMode(String cameraId, boolean horizonFlip, boolean verticalFlip) {
    return mImpl.setCameraFlipMode(cameraId, horizonFlip, verticalFlip);
  }

  static public int resetCameraKeystoning(String cameraId) {
    return mImpl.resetCameraKeystoning(cameraId);
  }

  static public int pauseEffect(int soundId) {
    return mImpl.pauseEffect(soundId);
  }

  static public int pauseAllEffects() {
    return mImpl.pauseAllEffects();
  }

  static public int stopEffect(int soundId) {
    return mImpl.stopEffect(soundId);
  }

  static public int stopAllEffects() {
    return mImpl.stopAllEffects();
  }

  static public int setSdkLogFile(String logFile) {
    return mImpl.setSdkLogFile(logFile);
  }

  /**
   * The config object itself is passed, not a copy made here. Changes the caller makes to it
   * afterwards are made on that same object.
   */
  static public int startLastmileProbeTest(Structs.LastmileProbeConfig config) {
    return mImpl.startLastmileProbeTest(config);
  }

  static public int stopLastmileProbeTest() {
    return mImpl.stopLastmileProbeTest();
  }

  /**
   * length is not derived from format here. The caller supplies it separately, so the two can
   * disagree, and nothing at this layer reconciles them.
   */
  static public int logMessage(int severity, String tag, String format, int length) {
    return mImpl.logMessage(severity, tag, format, length);
  }

  static public int setRemoteSubscribeFallbackOption(int option) {
    return mImpl.setRemoteSubscribeFallbackOption(option);
  }

  static public int setClientRole(int role) {
    return mImpl.setClientRole(role);
  }

  static public int setChannelProfile(int profile) {
    return mImpl.setChannelProfile(profile);
  }

  static public int enableInEarMonitoring(boolean enabled) {
    return mImpl.enableInEarMonitoring(enabled);
  }

  /**
   * Three strings in a fixed order: key, value, userName. Passing them in another order compiles
   * but sends different data.
   */
  static public int setProperty(String key, String value, String userName) {
    return mImpl.setProperty(key, value, userName);
  }

  /**
   * Full form; the six-argument joinChannel delegates here with publishLocalAudio and
   * publishLocalVideo both false.
   */
  static public int joinChannel(
      String channelId, String uid, String token, String properties, boolean autoSubscribeAudio, boolean autoSubscribeVideo, boolean publishLocalAudio, boolean publishLocalVideo) {
    return mImpl.joinChannel(channelId, uid, token, properties, autoSubscribeAudio, autoSubscribeVideo, publishLocalAudio, publishLocalVideo);
  }

  static public int eventReport(String event) {
    return mImpl.eventReport(event);
  }

  static public int sendChatMsg(String toUserName, String content, String extraInfo) {
    return mImpl.sendChatMsg(toUserName, content, extraInfo);
  }

  static public int setBeautyEffectOptions(String userName, boolean enable, Structs.BeautyOptions beautyOptions) {
    return mImpl.setBeautyEffectOptions(userName, enable, beautyOptions);
  }

  static public int enableVideo(boolean enable) {
    return mImpl.enableVideo(enable);
  }

  /**
   * The caller's array reference is forwarded without a length or empty check, so an empty array
   * reaches the implementation as is.
   */
  static public int sendStreamMessage(byte[] message) {
    return mImpl.sendStreamMessage(message);
  }

  static public int getEffectsVolume() {
    return mImpl.getEffectsVolume();
  }

  static public int setEffectsVolume(int volume) {
    return mImpl.setEffectsVolume(volume);
  }

  static public int preloadEffect(int soundId, String filePath) {
    return mImpl.preloadEffect(soundId, filePath);
  }

  /**
   * All nine arguments are forwarded in order. Neighbouring parameters share types (pitch and pan
   * are both double, startPos and endPos both long), so a swapped pair still compiles.
   */
  static public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, int gain, boolean publish, long startPos, long endPos) {
    return mImpl.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish, startPos, endPos);
  }

  static public int unloadEffect(int soundId) {
    return mImpl.unloadEffect(soundId);
  }

  static public int resumeEffect(int soundId) {
    return mImpl.resumeEffect(soundId);
  }

  static public int resumeAllEffects() {
    return mImpl.resumeAllEffects();
  }

  static public int setVolumeOfEffect(int soundId, int volume) {
    return mImpl.setVolumeOfEffect(soundId, volume);
  }

  static public int setSdkLogLevel(int logLevel) {
    return mImpl.setSdkLogLevel(logLevel);
  }

  static public int getConnectionState() {
    return mImpl.getConnectionState();
  }

  /**
   * Playback is started with a userName parameter, but the next four movie calls identify their
   * target by a fileName parameter. How the two relate is decided by the implementation.
   */
  static public int startPlayingMovie(String userName, boolean repeat, boolean AVSync, boolean videoOnly, RtcSurfaceViewRenderer surfaceViewRenderer) {
    return mImpl.startPlayingMovie(userName, repeat, AVSync, videoOnly, surfaceViewRenderer);
  }

  static public int setMoviePosition(String fileName, long position) {
    return mImpl.setMoviePosition(fileName, position);
  }

  static public int stopPlayingMovie(String fileName) {
    return mImpl.stopPlayingMovie(fileName);
  }

  static public int pausePlayingMovie(String fileName, boolean pause) {
    return mImpl.pausePlayingMovie(fileName, pause);
  }

  /**
   * The position is returned as a long, directly from the implementation.
   */
  static public long getMovieCurrentPosition(String fileName) {
    return mImpl.getMovieCurrentPosition(fileName);
  }

  /**
   * Starts by file name and user name; the unplay, pause and seek calls that follow take only the
   * file name.
   */
  static public int playAVFileFromLibrary(String fileName, String userName) {
    return mImpl.playAVFileFromLibrary(fileName, userName);
  }

  static public int unplayAVFileFromLibrary(String fileName) {
    return mImpl.unplayAVFileFromLibrary(fileName);
  }

  static public int pauseAVFileFromLibrary(String fileName, boolean pause) {
    return mImpl.pauseAVFileFromLibrary(fileName, pause);
  }

  static public int seekAVFileFromLibrary(String fileName, long position) {
    return mImpl.seekAVFileFromLibrary(fileName, position);
  }

  /**
   * info is passed by reference. Whatever the implementation writes into it is visible to the
   * caller after the call returns.
   */
  static public int getMovieInfo(String fileName, Structs.LocalMovieInfo info) {
    return mImpl.getMovieInfo(fileName, info);
  }

  static public int hookLocalVideoFrame(String userName, boolean start) {
    return mImpl.hookLocalVideoFrame(userName, start);
  }

  static public int hookRemoteVideoFrame(String userName, boolean start) {
    return mImpl.hookRemoteVideoFrame(userName, start);
  }

  static public int setLocalVideoHD(String cameraId) {
    return mImpl.setLocalVideoHD(cameraId);
  }

  static public int hookAllRemoteVideoFrame(boolean start) {
    return mImpl.hookAllRemoteVideoFrame(start);
  }

  static public int translateWavFileToText(String filePath) {
    return mImpl.translateWavFileToText(filePath);
  }

  static public int decompress(String srcPath, String dstPath) {
    return mImpl.decompress(srcPath, dstPath);
  }

  static public int setExternalAudioSourceParameters(int sampleRate, int numOfChannels) {
    return mImpl.setExternalAudioSourceParameters(sampleRate, numOfChannels);
  }

  static public int setExternalAudioSinkParameters(int sampleRate, int numOfChannels) {
    return mImpl.setExternalAudioSinkParameters(sampleRate, numOfChannels);
  }

  /**
   * The frame buffer reference is forwarded with no size check against the rates set by
   * setExternalAudioSourceParameters.
   */
  static public int pushSourceAudioFrame(byte[] frameBuffer) {
    return mImpl.pushSourceAudioFrame(frameBuffer);
  }

  /**
   * The caller supplies the buffer, and the same array object is handed on; any data the
   * implementation writes ends up in it.
   */
  static public int pullPlaybackAudioFrame(byte[] frameBuffer) {
    return mImpl.pullPlaybackAudioFrame(frameBuffer);
  }

  static public int setUiVersion(String uiVersion) {
    return mImpl.setUiVersion(uiVersion);
  }

  static public int addPublishStreamUrl(String pushUrl) {
    return mImpl.addPublishStreamUrl(pushUrl);
  }

  static public int removePublishStreamUrl(String pushUrl) {
    return mImpl.removePublishStreamUrl(pushUrl);
  }

  static public int setLiveTranscoding(Structs.LiveTranscoding transcoding) {
    return mImpl.setLiveTranscoding(transcoding);
  }

  /**
   * Seven String parameters and a boolean, forwarded in order. Swapping any two strings compiles
   * silently, so argument order must match the signature.
   */
  static public int pubMsg(String userName, String qualitiyOfService, String orderPreference, String messageType, String topic, String userExtR, boolean userExtRMode, String content) {
    return mImpl.pubMsg(userName, qualitiyOfService, orderPreference, messageType, topic, userExtR, userExtRMode, content);
  }

  static public int delMsg(String userId, String topic, String msgId, String extra) {
    return mImpl.delMsg(userId, topic, msgId, extra);
  }

  static public int setRecordingAudioFrameParameters(int sampleRate, int channels, int mode) {
    return mImpl.setRecordingAudioFrameParameters(sampleRate, channels, mode);
  }

  static public int setVideoEffectOptions(boolean enable, Structs.VideoEffectOptions videoEffectOptions, String cameraId) {
    return mImpl.setVideoEffectOptions(enable, videoEffectOptions, cameraId);
  }

  static public int setLocalPublishFallbackOption(int option) {
    return mImpl.setLocalPublishFallbackOption(option);
  }

  static public int enableSoundPositionIndication(boolean enabled) {
    return mImpl.enableSoundPositionIndication(enabled);
  }

  static public int enableAudioVolumeIndication(int interval) {
    return mImpl.enableAudioVolumeIndication(interval);
  }

  static public int setRemoteVoicePosition(String userName, double pan, double gain) {
    return mImpl.setRemoteVoicePosition(userName, pan, gain);
  }

  static public int enableDualStreamMode(boolean enable) {
    return mImpl.enableDualStreamMode(enable);
  }

  /**
   * The delay is forwarded untouched; no unit or range is enforced here.
   */
  static public int evictUser(String userName, int delay) {
    return mImpl.evictUser(userName, delay);
  }

  static public int enableDeepLearningDenoise(boolean enable) {
    return mImpl.enableDeepLearningDenoise(enable);
  }

  static public int setTranslatorLanguage(String srcLanguage, String dstLanguage) {
    return mImpl.setTranslatorLanguage(srcLanguage, dstLanguage);
  }

  /**
   * Takes the base listener type. addListener2 and removeListener2 work with RtcEngineListener2
   * instead, and whether these share one registry is up to the implementation.
   */
  static public int setListener(RtcEngineListener listener) {
    return mImpl.setListener(listener);
  }

  /**
   * The configuration object is forwarded by reference, as it is in updateChannelMediaRelay.
   */
  static public int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration channelMediaRelayConfiguration) {
    return mImpl.startChannelMediaRelay(channelMediaRelayConfiguration);
  }

  static public int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration channelMediaRelayConfiguration) {
    return mImpl.updateChannelMediaRelay(channelMediaRelayConfiguration);
  }

  static public int stopChannelMediaRelay() {
    return mImpl.stopChannelMediaRelay();
  }

  /**
   * The path, maximum length and file type are forwarded without checks. stopRecordingVoiceClip
   * takes the same path string.
   */
  static public int startRecordingVoiceClip(String audioFilePath, int maxLengthInSeconds, int audioFileType) {
    return mImpl.startRecordingVoiceClip(audioFilePath, maxLengthInSeconds, audioFileType);
  }

  static public int stopRecordingVoiceClip(String audioFilePath) {
    return mImpl.stopRecordingVoiceClip(audioFilePath);
  }

  static public int startServerRecord() {
    return mImpl.startServerRecord();
  }

  static public int stopServerRecord() {
    return mImpl.stopServerRecord();
  }

  static public int pauseServerRecord() {
    return mImpl.pauseServerRecord();
  }

  static public int resumeServerRecord() {
    return mImpl.resumeServerRecord();
  }

  static public int enableLocalVideo(String cameraId, boolean enabled) {
    return mImpl.enableLocalVideo(cameraId, enabled);
  }

  static public int subscribeStream(String streamUrl) {
    return mImpl.subscribeStream(streamUrl);
  }

  static public int unsubscribeStream(String streamUrl) {
    return mImpl.unsubscribeStream(streamUrl);
  }

  static public int publishStream(String streamUrl) {
    return mImpl.publishStream(streamUrl);
  }

  static public int unpublishStream(String streamUrl) {
    return mImpl.unpublishStream(streamUrl);
  }

  /**
   * Unlike every other method here, this one is not static, so it needs an RtcEngine instance. It
   * still forwards to the shared mImpl, so which instance it is called on makes no difference to
   * the result.
   */
  public int muteRemoteVideoByStream(String streamUrl, boolean mute) {
    return mImpl.muteRemoteVideoByStream(streamUrl, mute);
  }

  /**
   * Both parameters are Strings, new first and old second; reversed arguments compile.
   */
  static public int publishStreamTo(String newUid, String oldUid) {
    return mImpl.publishStreamTo(newUid, oldUid);
  }

  static public int setPublishedStreamTo(String newUid, String oldUid) {
    return mImpl.setPublishedStreamTo(newUid, oldUid);
  }

  static public int removeListener2(RtcEngineListener2 listener) {
    return mImpl.removeListener2(listener);
  }

  /**
   * Takes an RtcEngineListener2; removeListener2 takes the same type.
   */
  static public int addListener2(RtcEngineListener2 listener) {
    return mImpl.addListener2(listener);
  }

  static public int setPublishStreamInfo(String streamUrl, String streamInfo) {
    return mImpl.setPublishStreamInfo(streamUrl, streamInfo);
  }

}
