/*
 * Declares the operations a caller invokes on one real-time channel: joining and leaving, muting
 * remote audio and video, managing sound effects and movies, publishing and subscribing to streams
 * by URL, relaying media, and sending messages. Events come back through listener objects passed
 * to setListener, addListener2 and removeListener2. getChannelID returns a String and
 * getMovieCurrentPosition returns a long; every other method returns an int.
 */
package gardavex.rtc;

public interface RtcChannel {
    int addListener2(RtcChannelListener2 listener2);

    int addPublishStreamUrl(String url);

    int adjustUserPlaybackSignalVolume(String userId, int volume);

    int delMsg(String topic, String payload, String sourceId, String msgId);

    int enableMultiStream(boolean enabled);

    int evictUser(String userId, int reason);

    String getChannelID();

    int getConnectionState();

    int getEffectsVolume();

    /**
     * The movie methods all take a movieUrl string, so the same string given to startPlayingMovie
     * is the one to pass here and to setMoviePosition, pausePlayingMovie and stopPlayingMovie.
     */
    long getMovieCurrentPosition(String movieUrl);

    int getMovieInfo(String movieUrl, Structs.LocalMovieInfo info);

    int joinChannel(String token, String channelId, String extra, boolean optionalDataStream, boolean optionalInfo);

    /**
     * Takes the same five arguments as the shorter overload, followed by isDualStreamEnabled and
     * isFecEnabled.
     */
    int joinChannel(String token, String channelId, String extra, boolean optionalDataStream, boolean optionalInfo, boolean isDualStreamEnabled, boolean isFecEnabled);

    int leaveChannel();

    int muteAllRemoteAudioStreams(boolean muted);

    int muteAllRemoteVideoStreams(boolean muted);

    int muteRemoteAudioStream(String userId, boolean muted);

    int muteRemoteVideoByStream(String userId, boolean muted);

    int muteRemoteVideoStream(String userId, boolean muted);

    int pauseAVFileFromLibrary(String sourceName, boolean enable);

    int pauseAllEffects();

    int pauseEffect(int soundId);

    int pausePlayingMovie(String movieUrl, boolean enable);

    int playAVFileFromLibrary(String fileName, String sourceName);

    /**
     * Each effect is addressed by an int soundId, the same value taken by preloadEffect,
     * pauseEffect, resumeEffect, setVolumeOfEffect, stopEffect and unloadEffect.
     */
    int playEffect(int soundId, String url, int cycleCount, int pitch, boolean enableStat, long reverseDelay, long unityGain);

    int preloadEffect(int soundId, String url);

    int pubMsg(String topic, String payload, String sourceId, String msg, String msgId, String destId, boolean publicEnable, String desc);

    int publishStream(String url);

    int release();

    int removeListener2(RtcChannelListener2 listener2);

    int removePublishStreamUrl(String url);

    int renewToken(String token);

    int resumeAllEffects();

    int resumeEffect(int soundId);

    int seekAVFileFromLibrary(String sourceName, long seek);

    int sendChatMsg(String toAccount, String text, String record);

    int sendTranslateMsg(String text, String record);

    int setClientRole(int role);

    int setEffectsVolume(int volume);

    /**
     * Takes an RtcChannelListener, while addListener2 and removeListener2 take the separate
     * RtcChannelListener2 type, so the two kinds of listener are registered through different
     * methods.
     */
    int setListener(RtcChannelListener channelListener);

    int setLiveTranscoding(Structs.LiveTranscoding liveTranscoding);

    int setMoviePosition(String movieUrl, long position);

    int setProperty(String key, String value, String sourceParamReactor);

    int setPublishStreamInfo(String url, String info);

    int setTranslatorLanguage(String language1, String language2);

    int setVolumeOfEffect(int soundId, int volume);

    /**
     * startChannelMediaRelay and updateChannelMediaRelay both take a
     * ChannelMediaRelayConfiguration, and stopChannelMediaRelay takes no argument.
     */
    int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration channelMediaRelayConfiguration);

    /**
     * The renderer parameter has type RtcSurfaceViewRenderer; the hasAudio, hasVideo and repeat
     * flags are passed alongside it.
     */
    int startPlayingMovie(String movieUrl, boolean hasAudio, boolean hasVideo, boolean repeat, RtcSurfaceViewRenderer renderer);

    int stopAllEffects();

    int stopChannelMediaRelay();

    int stopEffect(int soundId);

    int stopPlayingMovie(String movieUrl);

    int subscribeStream(String url);

    int unloadEffect(int soundId);

    int unplayAVFileFromLibrary(String sourceName);

    int unpublishStream(String url);

    int unsubscribeStream(String url);

    int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration channelMediaRelayConfiguration);
}
