/*
 * Wraps one native channel behind the RtcChannel interface. Most calls reset a shared field such
 * as result, then pass a Runnable to ChThread.runOnUiThreadBlocking; the Runnable first asserts it
 * is on the main thread, stores the native return value in that field, and the method returns the
 * field afterwards. The long handle set by setNativeHandle goes to every native method, so it must
 * be set before any call reaches native code. mStreamIds collects stream and movie ids under
 * mStreamIdsLock, and leaveChannel and release pass a snapshot of them to RtcEngineImpl.
 * Transcoding and relay settings are first turned into JSON-style text, and several calls, such as
 * the effect controls, go to native code directly on the caller's thread.
 */
package gardavex.rtc;

import gardavex.rtc.utils.ChObject;
import gardavex.rtc.utils.ChThread;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.chwebrtc.ThreadUtils;

/**
 * The implementation of RtcChannel.
 */
public class RtcChannelImpl extends ChObject
        implements RtcChannel {
    /**
     * Engine that keeps the publishing, movie and leaving state. publishStream, unpublishStream,
     * startPlayingMovie, stopPlayingMovie, leaveChannel and release update it around their native
     * calls.
     */
    public RtcEngineImpl mEngine;

    /**
     * Channel id given at construction. getChannelID compares the native id with it and only logs
     * a mismatch; it never replaces the native value with this one.
     */
    public String mId;

    /**
     * Handle of the native channel. It is 0 until setNativeHandle stores one, and every native
     * method below receives it as its first argument.
     */
    public long mNativeHandle;

    /**
     * Created in the constructor and linked back to this channel. The listener methods return -1
     * instead of calling it when it is null.
     */
    public RtcChannelListenerProxy mProxy;

    /**
     * Filled by addStreamId and startPlayingMovie and emptied by removeStreamId, stopPlayingMovie,
     * leaveChannel and release. Every read and change here happens while holding mStreamIdsLock.
     * Because it is a set, adding the same id twice leaves a single entry.
     */
    public final Set<String> mStreamIds;
    /**
     * Dedicated monitor for mStreamIds, separate from this object's own monitor, so the
     * synchronized blocks here guard only the id set.
     */
    public final Object mStreamIdsLock;

    /* Cached temporay or final return values of the Java APIs. */
    public int result;
    /**
     * Holds the id read by getChannelID's Runnable until the method returns it. It is reset to
     * null before each read.
     */
    public String channelID;
    /**
     * Holds the value read by getMovieCurrentPosition's Runnable. It is reset to 0 before each
     * read, so 0 comes back if the Runnable never stores a value.
     */
    public long position;

    /**
     * Builds the proxy, the id set and its lock, and zeroes the cached return fields.
     * mNativeHandle is not assigned here, so it keeps its default 0 until setNativeHandle runs.
     */
    public RtcChannelImpl(String id, RtcEngineImpl e) {
        mProxy = new RtcChannelListenerProxy();
        mStreamIds = new HashSet<String>();
        mStreamIdsLock = new Object();

        result = 0;
        channelID = null;
        position = 0;

        mId = id;
        mEngine = e;

        // The proxy receives this reference only after mId and mEngine are assigned.
        mProxy.setChannel(this);
    }

    /**
     * Records an id so that the next leaveChannel or release passes it to the engine. Adding an id
     * that is already present leaves the set unchanged.
     */
    public void addStreamId(final String streamId) {
        synchronized (mStreamIdsLock) {
            mStreamIds.add(streamId);
        }
    }

    /**
     * Removes the id under the same lock. Removing an id that is not present does nothing.
     */
    public void removeStreamId(final String streamId) {
        synchronized (mStreamIdsLock) {
            mStreamIds.remove(streamId);
        }
    }

    public RtcChannelListenerProxy getListenerProxy() {
        return mProxy;
    }

    @Override
    public String getChannelID() {
        // Cleared first so that an id left over from an earlier call is not returned if the
        // Runnable does not assign a new one.
        channelID = null;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                channelID = nativeGetChannelID(mNativeHandle);

                // A null id or one that differs from mId is only logged. The native value is still
                // returned, so callers can receive null or an id other than mId.
                if ((channelID == null) || (!channelID.equals(mId))) {
                    CHLOG_E("unexpected channel id: " + channelID
                            + " vs. " + mId);
                }
            }
        });

        return channelID;
    }

    @Override
    public int getConnectionState() {
        // result starts at 0, the Runnable replaces it with the native connection state, and the
        // method returns the field after runOnUiThreadBlocking comes back.
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                result = nativeGetConnectionState(mNativeHandle);
            }
        });

        return result;
    }

    @Override
    public int release() {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The ids are copied out and the set is cleared while holding the lock. The engine
                // and native calls come after the lock is released, so neither runs inside
                // mStreamIdsLock. Example: with ids {"a", "movie.mp4"}, the engine receives that
                // two-element copy and mStreamIds ends empty.
                Set<String> streams = new HashSet<String>();

                synchronized (mStreamIdsLock) {
                    for (String s : mStreamIds) {
                        streams.add(s);
                    }
                    mStreamIds.clear();
                }

                // The engine is told about the streams before nativeRelease runs. That step is not
                // undone if nativeRelease then reports a failure.
                mEngine.setChannelLeavingChannel(streams);

                // The caller receives the native release status. The engine call's return value,
                // if any, is not checked here.
                result = nativeRelease(mNativeHandle);
            }
        });

        return result;
    }

    @Override
    public int renewToken(final String token) {
        // The token goes to native code unchanged, and the native status is returned as-is.
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                result = nativeRenewToken(mNativeHandle, token);
            }
        });

        return result;
    }

    @Override
    public int joinChannel(final String token,
                           final String info,
                           final String uid,
                           final boolean autoSubScribeAudio,
                           final boolean autoSubScribeVideo) {
        // Delegates to the seven-argument overload with both publish flags set to false, so
        // joining this way publishes neither local audio nor local video.
        return joinChannel(token, info, uid, autoSubScribeAudio, autoSubScribeVideo, false, false);
    }

    @Override
    public int joinChannel(final String token,
                           final String info,
                           final String uid,
                           final boolean autoSubScribeAudio,
                           final boolean autoSubScribeVideo,
                           final boolean publishLocalAudio,
                           final boolean publishLocalVideo) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // All seven arguments go to native code unchanged. This method keeps no join state
                // in Java and does not touch mStreamIds.
                result = nativeJoinChannel(mNativeHandle, token, info, uid,
                        autoSubScribeAudio, autoSubScribeVideo, publishLocalAudio, publishLocalVideo);
            }
        });
        return result;
    }

    @Override
    public int leaveChannel() {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Uses the same snapshot-and-clear sequence as release. The engine receives the
                // ids before nativeLeaveChannel runs, so mStreamIds is empty afterwards even when
                // the native leave fails.
                Set<String> streams = new HashSet<String>();

                synchronized (mStreamIdsLock) {
                    for (String s : mStreamIds) {
                        streams.add(s);
                    }
                    mStreamIds.clear();
                }

                mEngine.setChannelLeavingChannel(streams);

                result = nativeLeaveChannel(mNativeHandle);
            }
        });

        return result;
    }

    @Override
    public int sendChatMsg(final String peerId,
                           final String message,
                           final String extraStr) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // peerId, message and extraStr are not checked on the Java side before they reach
                // native code.
                result = nativeSendChatMsg(mNativeHandle, peerId, message, extraStr);
            }
        });

        return result;
    }

    @Override
    public int enableMultiStream(final boolean enabled) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The flag is passed through, and the native status becomes the return value.
                result = nativeEnableMultiStream(mNativeHandle, enabled);
            }
        });

        return result;
    }

    @Override
    public int addListener2(final RtcChannelListener2 l) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // A null listener or a missing proxy gives -1, and the proxy is left alone.
                // Otherwise result stays 0, because the proxy call returns nothing that is
                // checked.
                if (mProxy == null || l == null) {
                    result = -1;
                    return;
                }

                mProxy.addListener2(l);
            }
        });

        return result;
    }

    @Override
    public int removeListener2(final RtcChannelListener2 l) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Uses the same null rule as addListener2. When both references are present, the
                // return value is always 0, whether or not the listener had been added.
                if (mProxy == null || l == null) {
                    result = -1;
                    return;
                }

                mProxy.removeListener2(l);
            }
        });

        return result;
    }

    @Override
    public int setListener(final RtcChannelListener l) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Uses the same null rule as addListener2. The listener is handed to the proxy,
                // and whatever that does with a previously set listener happens there.
                if (mProxy == null || l == null) {
                    result = -1;
                    return;
                }

                mProxy.setListener(l);
            }
        });

        return result;
    }

    @Override
    public int setClientRole(final int role) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The role integer is passed through without any range check.
                result = nativeSetClientRole(mNativeHandle, role);
            }
        });

        return result;
    }

    @Override
    public int publishStream(final String recorderId) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The stream is marked as publishing in the engine before the native publish. If
                // the engine returns a non-zero code, native code is never called and -1 is
                // returned.
                if (mEngine.setChannelPublishing(recorderId, true) != 0) {
                    result = -1;
                    return;
                }

                // A failed native publish clears the engine flag again, so the engine does not
                // keep a stream marked that was never published. The caller sees -1, not the
                // native code.
                if (nativePublish(mNativeHandle, recorderId) != 0) {
                    mEngine.setChannelPublishing(recorderId, false);
                    result = -1;
                }
            }
        });

        return result;
    }

    @Override
    public int unpublishStream(final String recorderId) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The engine flag is cleared first and its return value is ignored. The engine
                // therefore stops marking the stream even if nativeUnpublish then fails.
                mEngine.setChannelPublishing(recorderId, false);

                result = nativeUnpublish(mNativeHandle, recorderId);
            }
        });

        return result;
    }

    @Override
    public int subscribeStream(final String recorderId) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Subscribing keeps no Java-side state and does not add the id to mStreamIds.
                result = nativeSubscribe(mNativeHandle, recorderId);
            }
        });

        return result;
    }

    @Override
    public int unsubscribeStream(final String recorderId) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                result = nativeUnsubscribe(mNativeHandle, recorderId);
            }
        });

        return result;
    }

    @Override
    public int pubMsg(final String msgId,
                      final String msgName,
                      final String toId,
                      final String data,
                      final String associatedUserId,
                      final String associatedMsgId,
                      final boolean save,
                      final String extendInfo) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // All eight message fields, including the save flag, reach native code in this
                // order. Nothing here replaces a null argument before the call.
                result = nativePubMsg(
                        mNativeHandle,
                        msgId, msgName, toId, data, associatedUserId,
                        associatedMsgId, save, extendInfo);
            }
        });

        return result;
    }

    @Override
    public int delMsg(final String msgId,
                      final String msgName,
                      final String toId,
                      final String data) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The four fields are forwarded as given, and the native status is returned.
                result = nativeDelMsg(mNativeHandle, msgId, msgName, toId, data);
            }
        });

        return result;
    }

    @Override
    public int muteRemoteAudioStream(final String recorderId, final boolean muted) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Mutes or unmutes one remote recorder's audio. muteAllRemoteAudioStreams below
                // covers every stream in a single call.
                result = nativeMuteRemoteAudioStream(mNativeHandle, recorderId, muted);
            }
        });

        return result;
    }

    @Override
    public int muteAllRemoteAudioStreams(final boolean muted) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                result = nativeMuteAllRemoteAudioStreams(mNativeHandle, muted);
            }
        });

        return result;
    }

    @Override
    public int muteRemoteVideoStream(final String recorderId, final boolean muted) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                result = nativeMuteRemoteVideoStream(mNativeHandle, recorderId, muted);
            }
        });

        return result;
    }

    @Override
    public int muteRemoteVideoByStream(final String streamId, final boolean muted) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Unlike muteRemoteVideoStream, which takes a recorder id, this method takes a
                // stream id and calls its own native method.
                result = nativeMuteRemoteVideoByStream(mNativeHandle, streamId, muted);
            }
        });

        return result;
    }

    @Override
    public int muteAllRemoteVideoStreams(final boolean muted) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // A single flag applies to all remote video, and the native status is returned.
                result = nativeMuteAllRemoteVideoStreams(mNativeHandle, muted);
            }
        });

        return result;
    }

    @Override
    public int setPublishStreamInfo(final String streamInfo, final String deviceID) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Both strings are forwarded unchanged.
                result = nativeSetPublishStreamInfo(mNativeHandle, streamInfo, deviceID);
            }
        });

        return result;
    }

    @Override
    public int setLiveTranscoding(Structs.LiveTranscoding t) {
        // Builds the transcoding layout as JSON-style text by string concatenation and calls
        // native code directly on the caller's thread, not through runOnUiThreadBlocking. t must
        // be non-null, because its fields are read without a check.
        String profile = "";

        profile += "{";
        profile += "\"width\": "        + t.width;
        profile += ", ";
        profile += "\"height\": "       + t.height;
        profile += ", ";
        profile += "\"videoBitrate\": " + t.videoBitrate;
        profile += ", ";
        profile += "\"videoFramerate\": " + t.videoFramerate;
        profile += ", ";
        profile += "\"videoGop\": " + t.videoGop;
        profile += ", ";
        profile += "\"audioSampleRate\": "    + t.audioSampleRate;
        profile += ", ";
        profile += "\"audioBitrate\": "    + t.audioBitrate;
        profile += ", ";
        profile += "\"audioChannels\": "    + t.audioChannels;
        profile += ", ";
        // streamCount is always written. The transcodingStreams key follows it only when there is
        // at least one stream. Example: a null or zero-length array ends the text with
        // "streamCount": 0}.
        profile += "\"streamCount\": ";

        if ((t.transcodingStreams == null) || (t.transcodingStreams.length <= 0)) {
            profile += "0";
        } else {
            profile += t.transcodingStreams.length;
            profile += ", ";
            profile += "\"transcodingStreams\": ";
            profile += "[";

            // Each element becomes an object with uid, type, sourceID, x, y, width, height and
            // zOrder. A comma separator goes after every element except the last, so two streams
            // produce [{...}, {...}].
            for (int i = 0; i < t.transcodingStreams.length; ++i) {
                Structs.TranscodingStream s = t.transcodingStreams[i];
                profile += "{";

                // uid is written as quoted text, while the geometry fields further down are
                // written without quotes.
                profile += "\"uid\": ";
                profile += "\"";
                profile += s.uid;
                profile += "\"";
                profile += ", ";

                profile += "\"type\": ";
                profile += "\"";
                // The numeric type is written as a name through getMediaTypeString, so any
                // unmapped value appears as "audio".
                profile += getMediaTypeString(s.type);
                profile += "\"";
                profile += ", ";

                profile += "\"sourceID\": \"";
                // A null or empty sourceId is replaced by a value chosen from the type: 3 gives
                // "default_source_id", 5 gives "file", 6 gives "screen", and any other type leaves
                // the quotes empty. Example: type 4 with no sourceId gives "sourceID": "".
                if ((s.sourceId == null) || s.sourceId.isEmpty()) {
                    switch (s.type) {
                        case 3:
                            profile += "default_source_id";
                            break;
                        case 5:
                            profile += "file";
                            break;
                        case 6:
                            profile += "screen";
                            break;
                        default:
                            break;
                    }
                } else {
                    profile += s.sourceId;
                }
                profile += "\"";
                profile += ", ";

                // Position, size and zOrder are appended in Java's default text form for their
                // field types.
                profile += "\"x\": "    + s.x;
                profile += ", ";
                profile += "\"y\": "    + s.y;
                profile += ", ";
                profile += "\"width\": "    + s.width;
                profile += ", ";
                profile += "\"height\": "    + s.height;
                profile += ", ";
                profile += "\"zOrder\": "    + s.zOrder;

                profile += "}";

                if (i < t.transcodingStreams.length - 1) {
                    profile += ", ";
                }
            }

            profile += "]";
        }

        profile += "}";

        // The assembled text goes straight to native code, and its status is returned.
        return nativeSetLiveTranscoding(mNativeHandle, profile);
    }

    @Override
    public int startChannelMediaRelay(final Structs.ChannelMediaRelayConfiguration config) {
        // A null config or a null destination map returns -1 before any text is built or native
        // code is called.
        if ((config == null) || (config.dstChannelId2Info == null)) {
            return -1;
        }

        // Builds {"name": "ChannelMediaRelayControl", "data": {"action": "start",
        // "destChannelInfos": {...}}} and passes it straight to native code on the caller's
        // thread.
        String profile = "";
        profile += "{";
        profile += "\"name\": \"ChannelMediaRelayControl\"";
        profile += ", ";
        profile += "\"data\": ";
        profile += "{";
        profile += "\"action\": \"start\"";
        profile += ", ";
        profile += "\"destChannelInfos\": ";
        profile += "{";

        for (Map.Entry<String, Structs.ChannelMediaInfo> entry : config.dstChannelId2Info.entrySet()) {
            String cid = entry.getKey();
            Structs.ChannelMediaInfo mi = entry.getValue();

            // Entries with a null or empty key are skipped entirely, so they add neither a key nor
            // a separator.
            if ((cid == null) || (cid.isEmpty())) {
                continue;
            }

            profile += "\"";
            profile += cid;
            profile += "\": ";

            profile += "{";

            // A null info value still writes the key, followed by an empty object. Otherwise uid
            // and token are written, each as an empty string when null. Example: key "c1" with uid
            // "7" and a null token gives "c1": {"uid": "7", "token": ""}.
            if (mi != null) {
                profile += "\"uid\": ";
                profile += "\"";
                profile += (mi.uid == null) ? "" : mi.uid;
                profile += "\"";

                profile += ", ";

                profile += "\"token\": ";
                profile += "\"";
                profile += (mi.token == null) ? "" : mi.token;
                profile += "\"";
            }

            profile += "}";

            // Every entry that is written ends with a separator, and only the last one is trimmed
            // after the loop.
            profile += ", ";
        }

        // Removes the final separator only. If no entry was written, the text ends in "{", nothing
        // is trimmed, and destChannelInfos comes out as {}.
        if (profile.endsWith(", ")) {
            profile = profile.substring(0, profile.length() - 2);
        }

        // Closes destChannelInfos, data and the outer object, in that order.
        profile += "}";
        profile += "}";
        profile += "}";

        return nativeStartChannelMediaRelay(mNativeHandle, profile);
    }

    @Override
    public int updateChannelMediaRelay(final Structs.ChannelMediaRelayConfiguration config) {
        // Uses the same validation and text as startChannelMediaRelay, except that the action is
        // "update" and nativeUpdateChannelMediaRelay receives the text.
        if ((config == null) || (config.dstChannelId2Info == null)) {
            return -1;
        }

        String profile = "";
        profile += "{";
        profile += "\"name\": \"ChannelMediaRelayControl\"";
        profile += ", ";
        profile += "\"data\": ";
        profile += "{";
        profile += "\"action\": \"update\"";
        profile += ", ";
        profile += "\"destChannelInfos\": ";
        profile += "{";

        for (Map.Entry<String, Structs.ChannelMediaInfo> entry : config.dstChannelId2Info.entrySet()) {
            String cid = entry.getKey();
            Structs.ChannelMediaInfo mi = entry.getValue();

            if ((cid == null) || (cid.isEmpty())) {
                continue;
            }

            profile += "\"";
            profile += cid;
            profile += "\": ";

            profile += "{";

            if (mi != null) {
                profile += "\"uid\": ";
                profile += "\"";
                profile += (mi.uid == null) ? "" : mi.uid;
                profile += "\"";

                profile += ", ";

                profile += "\"token\": ";
                profile += "\"";
                profile += (mi.token == null) ? "" : mi.token;
                profile += "\"";
            }

            profile += "}";

            profile += ", ";
        }

        // Performs the same single-separator trim as the start variant. An empty or fully skipped
        // map leaves nothing to trim.
        if (profile.endsWith(", ")) {
            profile = profile.substring(0, profile.length() - 2);
        }

        profile += "}";
        profile += "}";
        profile += "}";

        return nativeUpdateChannelMediaRelay(mNativeHandle, profile);
    }

    @Override
    public int stopChannelMediaRelay() {
        // Takes no configuration and, like start and update, calls native code directly on the
        // caller's thread.
        return nativeStopChannelMediaRelay(mNativeHandle);
    }

    @Override
    public int setProperty(final String uid, final String tellWhom, final String properties) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // uid, tellWhom and properties are forwarded unchanged.
                result = nativeSetProperty(mNativeHandle, uid, tellWhom, properties);
            }
        });

        return result;
    }

    @Override
    public int startPlayingMovie(final String movieFilePath,
                                 final boolean loopback,
                                 final boolean cycle,
                                 final boolean paused,
                                 final RtcSurfaceViewRenderer renderer) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The renderer for this path is registered with the engine first. A non-zero
                // engine result ends the call with -1 before native playback starts.
                if (mEngine.setChannelPlayingMovie(movieFilePath, renderer) != 0) {
                    result = -1;
                    return;
                }

                // If the native start fails, the engine registration is cleared by passing a null
                // renderer, so no renderer stays tied to a movie that never started.
                if (nativeStartPlayingMovie(
                        mNativeHandle, movieFilePath, loopback, cycle, paused) != 0) {
                    mEngine.setChannelPlayingMovie(movieFilePath, null);
                    result = -1;
                    return;
                }

                // Only a movie that started fully is added to mStreamIds, under the lock, so
                // leaveChannel and release later pass its path to the engine along with the stream
                // ids.
                synchronized (mStreamIdsLock) {
                    mStreamIds.add(movieFilePath);
                }
            }
        });

        return result;
    }

    @Override
    public int stopPlayingMovie(final String movieFilePath) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The engine drops the renderer first. If it returns non-zero, -1 is returned and
                // neither mStreamIds nor the native player is touched.
                if (mEngine.setChannelPlayingMovie(movieFilePath, null) != 0) {
                    result = -1;
                    return;
                }

                // The path is removed from mStreamIds before the native stop, so it is gone from
                // the set even if nativeStopPlayingMovie reports a failure.
                synchronized (mStreamIdsLock) {
                    mStreamIds.remove(movieFilePath);
                }

                result = nativeStopPlayingMovie(mNativeHandle, movieFilePath);
            }
        });

        return result;
    }

    @Override
    public int setMoviePosition(final String movieFilePath, final long position) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The position is passed in whatever unit the native player expects. Nothing here
                // checks its range.
                result = nativeSetMoviePosition(mNativeHandle, movieFilePath, position);
            }
        });

        return result;
    }

    @Override
    public int addPublishStreamUrl(final String publishUrl) {
        // Calls native code directly on the caller's thread and returns its status.
        // removePublishStreamUrl below works the same way.
        return nativeAddPublishStreamUrl(mNativeHandle, publishUrl);
    }

    @Override
    public int removePublishStreamUrl(final String publishUrl) {
        return nativeRemovePublishStreamUrl(mNativeHandle, publishUrl);
    }

    @Override
    public int pausePlayingMovie(final String movieFilePath, final boolean paused) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Pausing keeps the movie in mStreamIds and leaves the engine's renderer
                // registration unchanged.
                result = nativePausePlayingMovie(mNativeHandle, movieFilePath, paused);
            }
        });

        return result;
    }

    @Override
    public int adjustUserPlaybackSignalVolume(final String recorderId, final int volume) {
        // Runs directly on the caller's thread. The volume integer is passed without any range
        // check.
        return nativeAdjustUserPlaybackSignalVolume(mNativeHandle, recorderId, volume);
    }

    @Override
    public long getMovieCurrentPosition(final String movieFilePath) {
        // Cleared first, so 0 is returned if the Runnable does not store a position.
        position = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                position = nativeGetMovieCurrentPosition(mNativeHandle, movieFilePath);
            }
        });

        return position;
    }

    @Override
    public int getMovieInfo(final String movieFilePath, final Structs.LocalMovieInfo info) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The caller's info object is handed to native code together with the path. The
                // int returned is the native status.
                result = nativeGetMovieInfo(mNativeHandle, movieFilePath, info);
            }
        });

        return result;
    }

    @Override
    public int evictUser(final String user, final int reason) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The reason integer is passed through unchanged.
                result = nativeEvictUser(mNativeHandle, user, reason);
            }
        });

        return result;
    }

    @Override
    public int sendTranslateMsg(final String message, final String language) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The message and language strings are forwarded as given.
                result = nativeSendTranslateMsg(mNativeHandle, message, language);
            }
        });

        return result;
    }

    @Override
    public int setTranslatorLanguage(final String recorderId, final String language) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The language is set for one recorder id, and the native status is returned.
                result = nativeSetTranslatorLanguage(mNativeHandle, recorderId, language);
            }
        });

        return result;
    }

    @Override
    public int playAVFileFromLibrary(final String url, final String attributes) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Uses the same Runnable pattern as the movie calls, but this method does not add
                // anything to mStreamIds or the engine.
                result = nativePlayAVFileFromLibrary(mNativeHandle, url, attributes);
            }
        });

        return result;
    }

    @Override
    public int pauseAVFileFromLibrary(final String fileID, final boolean paused) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // fileID selects the item to pause or resume, according to the flag.
                result = nativePauseAVFileFromLibrary(mNativeHandle, fileID, paused);
            }
        });

        return result;
    }

    @Override
    public int seekAVFileFromLibrary(final String fileID, final long pos) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // The seek position is forwarded unchanged as a long.
                result = nativeSeekAVFileFromLibrary(mNativeHandle, fileID, pos);
            }
        });

        return result;
    }

    @Override
    public int unplayAVFileFromLibrary(final String fileID) {
        result = 0;

        ChThread.runOnUiThreadBlocking(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.checkIsOnMainThread();

                // Stopping the item does not update mStreamIds or the engine.
                result = nativeUnplayAVFileFromLibrary(mNativeHandle, fileID);
            }
        });

        return result;
    }

    @Override
    public int preloadEffect(final int soundId, final String filepath) {
        // Each sound effect method from here to unloadEffect calls native code directly on the
        // caller's thread, with no main-thread hop and no Java-side checks.
        return nativePreloadEffect(mNativeHandle, soundId, filepath);
    }

    @Override
    public int playEffect(final int soundId,
                          final String filepath,
                          final int loopCount,
                          final int pitch,
                          final boolean publish,
                          final long startPos,
                          final long frames) {
        // The seven arguments are passed in declaration order after the handle. Their units and
        // ranges are defined only by the native side.
        return nativePlayEffect(
                mNativeHandle,
                soundId,
                filepath,
                loopCount,
                pitch,
                publish,
                startPos,
                frames);
    }

    @Override
    public int setEffectsVolume(final int volume) {
        return nativeSetEffectsVolume(mNativeHandle, volume);
    }

    @Override
    public int setVolumeOfEffect(final int soundId, final int volume) {
        return nativeSetVolumeOfEffect(mNativeHandle, soundId, volume);
    }

    @Override
    public int getEffectsVolume() {
        // Returns the native value itself, with no cached field involved.
        return nativeGetEffectsVolume(mNativeHandle);
    }

    @Override
    public int pauseEffect(final int soundId) {
        return nativePauseEffect(mNativeHandle, soundId);
    }

    @Override
    public int pauseAllEffects() {
        return nativePauseAllEffects(mNativeHandle);
    }

    @Override
    public int resumeEffect(final int soundId) {
        return nativeResumeEffect(mNativeHandle, soundId);
    }

    @Override
    public int resumeAllEffects() {
        return nativeResumeAllEffects(mNativeHandle);
    }

    @Override
    public int stopEffect(final int soundId) {
        return nativeStopEffect(mNativeHandle, soundId);
    }

    @Override
    public int stopAllEffects() {
        return nativeStopAllEffects(mNativeHandle);
    }

    @Override
    public int unloadEffect(final int soundId) {
        return nativeUnloadEffect(mNativeHandle, soundId);
    }

    /**
     * Stores the handle that every later native call receives. Calls made before this one pass 0,
     * and nothing here checks or releases a handle that was stored earlier.
     */
    public void setNativeHandle(long h) {
        mNativeHandle = h;
    }

    /**
     * Native entry points. Each takes mNativeHandle as its first argument, and the public methods
     * above are their only callers in this class.
     */
    private native int nativeJoinChannel(long nativeHandle,
                                         String token,
                                         String info,
                                         String uid,
                                         boolean autoSubScribeAudio,
                                         boolean autoSubScribeVideo,
                                         boolean publishLocalAudio,
                                         boolean publishLocalVideo);

    private native int nativeLeaveChannel(long nativeHandle);

    private native String nativeGetChannelID(long nativeHandle);

    private native int nativeGetConnectionState(long nativeHandle);

    private native int nativeRenewToken(long nativeHandle, String token);

    private native int nativeRelease(long nativeHandle);

    private native int nativeSendChatMsg(long nativeHandle,
                                         String peerId,
                                         String message,
                                         String extraStr);

    private native int nativeEnableMultiStream(long nativeHandle, boolean enabled);

    private native int nativeSetClientRole(long nativeHandle, int role);

    private native int nativePublish(long nativeHandle, String name);

    private native int nativeUnpublish(long nativeHandle, String name);

    private native int nativeSubscribe(long nativeHandle, String name);

    private native int nativeUnsubscribe(long nativeHandle, String name);

    private native int nativePubMsg(long nativeHandle,
                                    String msgId,
                                    String msgName,
                                    String toId,
                                    String data,
                                    String associatedUserId,
                                    String associatedMsgId,
                                    boolean save,
                                    String extendInfo);

    private native int nativeDelMsg(long nativeHandle, String msgId, String msgName, String toId, String data);

    private native int nativeMuteRemoteAudioStream(long nativeHandle, String recorderId, boolean muted);

    private native int nativeMuteAllRemoteAudioStreams(long nativeHandle, boolean muted);

    private native int nativeMuteRemoteVideoStream(long nativeHandle, String recorderId, boolean muted);

    private native int nativeMuteRemoteVideoByStream(long nativeHandle, String streamId, boolean muted);

    private native int nativeMuteAllRemoteVideoStreams(long nativeHandle, boolean muted);

    private native int nativeSetPublishStreamInfo(long nativeHandle, String streamInfo, String deviceID);

    /**
     * Receives the JSON-style text built by setLiveTranscoding.
     */
    private native int nativeSetLiveTranscoding(long nativeHandle, String transcoding);

    /**
     * Receives the text that startChannelMediaRelay builds with the "start" action. The update
     * entry point below receives the same layout with "update".
     */
    private native int nativeStartChannelMediaRelay(long nativeHandle, String config);

    private native int nativeUpdateChannelMediaRelay(long nativeHandle, String config);

    private native int nativeStopChannelMediaRelay(long nativeHandle);

    private native int nativeSetProperty(long nativeHandle, String uid, String tellWhom, String properties);

    private native int nativeStartPlayingMovie(long nativeHandle,
                                               String movieFilePath,
                                               boolean loopback,
                                               boolean cycle,
                                               boolean paused);

    private native int nativeStopPlayingMovie(long nativeHandle, String movieFilePath);

    private native int nativeSetMoviePosition(long nativeHandle, String movieFilePath, long position);

    private native int nativeAddPublishStreamUrl(final long nativeHandle,
                                                 final String publishUrl);

    private native int nativeRemovePublishStreamUrl(final long nativeHandle,
                                                    final String publishUrl);

    private native int nativePausePlayingMovie(long nativeHandle, String movieFilePath, boolean paused);

    private native int nativeAdjustUserPlaybackSignalVolume(long nativeHandle,
                                                            String recorderId,
                                                            int volume);

    private native long nativeGetMovieCurrentPosition(long nativeHandle, String movieFilePath);

    /**
     * Receives the caller's LocalMovieInfo object directly.
     */
    private native int nativeGetMovieInfo(long nativeHandle,
                                          String movieFilePath,
                                          Structs.LocalMovieInfo info);

    private native int nativeEvictUser(long nativeHandle, String user, int reason);

    private native int nativeSendTranslateMsg(long nativeHandle, String message, String language);

    private native int nativeSetTranslatorLanguage(long nativeHandle, String recorderId, String language);

    private native int nativePlayAVFileFromLibrary(final long nativeHandle,
                                                   final String url,
                                                   final String attributes);

    private native int nativePauseAVFileFromLibrary(final long nativeHandle,
                                                    final String fileID,
                                                    final boolean paused);

    private native int nativeSeekAVFileFromLibrary(final long nativeHandle,
                                                    final String fileID,
                                                    final long pos);

    private native int nativeUnplayAVFileFromLibrary(final long nativeHandle,
                                                     final String fileID);

    private native int nativePreloadEffect(final long nativeHandle,
                                           final int soundId,
                                           final String filepath);

    private native int nativePlayEffect(final long nativeHandle,
                                        final int soundId,
                                        final String filepath,
                                        final int loopCount,
                                        final int pitch,
                                        final boolean publish,
                                        final long startPos,
                                        final long frames);

    private native int nativeSetEffectsVolume(long nativeHandle, int volume);

    private native int nativeSetVolumeOfEffect(final long nativeHandle,
                                               final int soundId,
                                               final int volume);

    private native int nativeGetEffectsVolume(long nativeHandle);

    private native int nativePauseEffect(final long nativeHandle, final int soundId);

    private native int nativePauseAllEffects(long nativeHandle);

    private native int nativeResumeEffect(final long nativeHandle, final int soundId);

    private native int nativeResumeAllEffects(long nativeHandle);

    private native int nativeStopEffect(final long nativeHandle, final int soundId);

    private native int nativeStopAllEffects(long nativeHandle);

    private native int nativeUnloadEffect(final long nativeHandle, final int soundId);

    /**
     * The helper function converting mediatype to string.
     *
     * @param type the integer value of mediatype.
     * @return the string value of mediatype.
     */
    private String getMediaTypeString(int type) {
        // Maps 3, 4, 5 and 6 to "video", "media", "file" and "screen". Every other value,
        // including negatives, falls back to "audio"; for example, type 0 gives "audio".
        switch (type) {
            case 3:
                return "video";

            case 6:
                return "screen";

            case 5:
                return "file";

            case 4:
                return "media";

            default:
                return "audio";
        }
    }
}
