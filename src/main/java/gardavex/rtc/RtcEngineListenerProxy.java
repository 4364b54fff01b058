/*
 * Relays engine event callbacks to application listeners, mostly by posting each event as a task
 * onto the Android main thread. It keeps two kinds of receiver, both guarded by mLock: one
 * RtcEngineListener in mListener, and any number of RtcEngineListener2 instances in the mListeners
 * set. Registration methods may change them from any thread, while posted tasks read a snapshot
 * under the same lock. Depending on the event, a task notifies only the single listener, only the
 * set, or the single listener first and then each set member, and many tasks write a log line
 * through RtcEngine.logMessage first. Raw audio frames are handed over on the calling thread
 * instead, and join, rejoin, leave and forced close update the volatile mInChannel before posting.
 */
package gardavex.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.chwebrtc.VideoFrame;

/**
 * Each override forwards the event it receives to the listeners registered here instead of acting
 * on it; the only state it changes itself is mInChannel. Events posted through mHandler run in the
 * order they were posted, so listeners see them in the order the calls arrived here, except raw
 * audio frames, which bypass the queue.
 */
public class RtcEngineListenerProxy implements RtcEngineListener2 {

    /**
     * Stores the single listener without taking mLock, which is enough while the object is still
     * being built. A null argument leaves mListener unset, so only RtcEngineListener2 instances
     * registered later through addListener2 would receive events.
     */
    public RtcEngineListenerProxy(RtcEngineListener listener) {
        mListener = listener;
    }

    /**
     * Registers one RtcEngineListener2 in the set and leaves mListener null until setListener is
     * called. A null argument gives a proxy with no receivers at all, so events reach nobody until
     * a listener is registered; broadcast events still write their log lines.
     */
    public RtcEngineListenerProxy(RtcEngineListener2 listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Adds under mLock, so it may be called from any thread, including from inside a callback,
     * because tasks iterate over a copy. The HashSet keeps one entry when the same instance is
     * added twice. A listener added after a task has taken its snapshot misses that task's event
     * but receives every task that snapshots later, including tasks already queued.
     */
    public void addListener2(RtcEngineListener2 listener) {
        if (null == listener) return;
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    /**
     * Replaces the single listener, and null detaches it. Posted tasks read the field when they
     * run, not when they were posted, so a listener set now may receive events raised earlier. A
     * single-listener event whose unlocked pre-check saw null was never posted, so a listener set
     * afterwards will not get it.
     */
    public void setListener(RtcEngineListener listener) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    /**
     * Removes under mLock and ignores null or an instance that was never added. A task that copied
     * the set before this call still calls the removed listener once for its event, so removal
     * takes full effect only for snapshots taken afterwards.
     */
    public void removeListener2(RtcEngineListener2 listener) {
        if (null == listener) return;
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * Reads the volatile flag that the join, rejoin, leave and forced-close callbacks write on the
     * calling thread before they post. The result can therefore reflect an event the listeners
     * have not yet been told about: right after onJoinChannelSuccess returns, this gives true
     * although the main thread has not yet run the join task.
     */
    public boolean isInChannel() {
        return mInChannel;
    }

    /**
     * Only the RtcEngineListener2 set receives library file position updates; mListener is never
     * called for this event, and nothing is logged. pos is passed through unchanged as a long.
     */
    @Override
    public void onAVFileFromLibraryPosition(final String uid, final int mediaType, final String streamId, final long pos) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listeners locally so they don't change.
                Set<RtcEngineListener2> listeners = new HashSet<>();
                // Copying under mLock keeps addListener2 and removeListener2 from changing the
                // HashSet while it is iterated. The callbacks below then run outside the lock, so
                // a listener may register or unregister listeners from inside its callback without
                // a ConcurrentModificationException and without blocking other threads.
                synchronized (mLock) {
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                // Iteration follows HashSet order, which is unspecified, so listeners must not
                // rely on being called before or after one another.
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAVFileFromLibraryPosition(uid, mediaType, streamId, pos);
                }
                // This only empties the local copy; mListeners itself is not touched.
                listeners.clear();
            }
        });
    }

    /**
     * Also delivered only to the set. The log line records streamId and status, while uid,
     * mediaType and attributes are passed on without being logged.
     */
    @Override
    public void onAVFileFromLibraryStatus(final String uid, final int mediaType, final String streamId, final int status, final String attributes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listeners locally so they don't change.
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                // The log line is written on the main thread after the snapshot and before any
                // listener runs, and it is written even when the set is empty.
                RtcEngine.logMessage(2, "[java-sdk] onAVFileFromLibraryStatus(), streamId=" + streamId + ", status=" + status, "RtcEngineListenerProxy.java", 0);
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAVFileFromLibraryStatus(uid, mediaType, streamId, status, attributes);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Events like this one go only to the single listener; the RtcEngineListener2 set never hears
     * about active speakers. When mListener is null at call time, no task is queued at all.
     */
    @Override
    public void onActiveSpeaker(final String uid) {
        // This unlocked read only avoids a needless post. The locked read inside the task decides
        // whether the listener is called.
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                // The check is repeated under the lock because setListener(null) may run between
                // posting and this task. For example, if the app detaches just after the engine
                // reports a speaker, the task returns here and calls nothing.
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                // The call is made after leaving the synchronized block, so threads calling
                // setListener or addListener2 are not held up while the listener works.
                listener.onActiveSpeaker(uid);
            }
        });
    }

    /**
     * Broadcast event: after logging the url, the task notifies mListener first and then each
     * RtcEngineListener2 in its snapshot.
     */
    @Override
    public void onAddPublishStreamUrl(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                // Both the single listener and the set are read in one lock hold, so this task
                // sees a pair of values that existed together at one moment.
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }

                RtcEngine.logMessage(2, "[java-sdk] onAddPublishStreamUrl(), url=" + url, "RtcEngineListenerProxy.java", 0);
                // Broadcast tasks are posted even when mListener is null, so this check is needed.
                // The set members still receive the event when there is no single listener.
                if (localListener != null) {
                    localListener.onAddPublishStreamUrl(url);
                }
                // An exception thrown by one listener ends this task, so listeners later in the
                // order do not receive this event.
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAddPublishStreamUrl(url);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast without a log line; soundId is passed unchanged to mListener and then to each set
     * member.
     */
    @Override
    public void onAudioEffectFinish(final int soundId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }

                if (localListener != null) {
                    localListener.onAudioEffectFinish(soundId);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAudioEffectFinish(soundId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event. Because the log line comes after the locked null check, nothing is
     * logged when no listener is attached.
     */
    @Override
    public void onAudioRouteChanged(final int routing) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onAudioRouteChanged(), routing=" + routing, "RtcEngineListenerProxy.java", 0);
                listener.onAudioRouteChanged(routing);
            }
        });
    }

    /**
     * Single-listener event with no log line; uid, volume and vad are passed through exactly as
     * received.
     */
    @Override
    public void onAudioVolumeIndication(final String uid, final int volume, final boolean vad) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                listener.onAudioVolumeIndication(uid, volume, vad);
            }
        });
    }

    /**
     * Broadcast event whose log line includes channelId, uid and the full jsonDesc text; atTime
     * reaches the listeners but is not logged.
     */
    @Override
    public void onAuditAlertFromLocalAudio(final String atTime, final String channelId, final String uid, final String jsonDesc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onAuditAlertFromLocalAudio(), channelId=" + channelId + ", uid=" + uid + ", desc:" + jsonDesc, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onAuditAlertFromLocalAudio(atTime, channelId, uid, jsonDesc);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAuditAlertFromLocalAudio(atTime, channelId, uid, jsonDesc);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Same delivery as the local audio alert: one log line with channelId, uid and jsonDesc, then
     * mListener, then each set member.
     */
    @Override
    public void onAuditAlertFromLocalChat(final String atTime, final String channelId, final String uid, final String jsonDesc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onAuditAlertFromLocalChat(), channelId=" + channelId + ", uid=" + uid + ", desc:" + jsonDesc, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onAuditAlertFromLocalChat(atTime, channelId, uid, jsonDesc);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAuditAlertFromLocalChat(atTime, channelId, uid, jsonDesc);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Like the other alert events, with streamId added both to the log line and to the arguments
     * passed on.
     */
    @Override
    public void onAuditAlertFromLocalVideo(final String atTime, final String channelId, final String uid, final String streamId, final String jsonDesc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onAuditAlertFromLocalVideo(), channelId=" + channelId + ", uid=" + uid + ", streamId=" + streamId + ", desc:" + jsonDesc, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onAuditAlertFromLocalVideo(atTime, channelId, uid, streamId, jsonDesc);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onAuditAlertFromLocalVideo(atTime, channelId, uid, streamId, jsonDesc);
                }
                listeners.clear();
            }
        });
    }

    /**
     * mInChannel is cleared on the calling thread before the post, so isInChannel() returns false
     * from this moment. Earlier events still queued on the main thread, such as a pending
     * onUserJoined, run afterwards.
     */
    @Override
    public void onChannelForceClosed(final String channelId, final int reason) {
        // Writing the volatile flag here, rather than inside the task, keeps isInChannel() from
        // lagging behind the main-thread queue.
        mInChannel = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onChannelForceClosed(), channelId=" + channelId + ", reason=" + reason, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onChannelForceClosed(channelId, reason);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onChannelForceClosed(channelId, reason);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs channelId, state and error together before notifying mListener and
     * then the set.
     */
    @Override
    public void onChannelMediaRelayStateChanged(final String channelId, final int state, final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onChannelMediaRelayStateChanged(), channelId=" + channelId + ", state=" + state + ", error=" + error, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onChannelMediaRelayStateChanged(channelId, state, error);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onChannelMediaRelayStateChanged(channelId, state, error);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line, so chat text and extraData are never written to the log by this
     * proxy.
     */
    @Override
    public void onChatMessageArrival(final String fromId, final String textMsg, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onChatMessageArrival(fromId, textMsg, extraData);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onChatMessageArrival(fromId, textMsg, extraData);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event. The log joins the two roles with an arrow: oldRole 1 and newRole 2 produce
     * "1->2".
     */
    @Override
    public void onClientRoleChanged(final int oldRole, final int newRole) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onClientRoleChanged(), " + oldRole + "->" + newRole, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onClientRoleChanged(oldRole, newRole);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onClientRoleChanged(oldRole, newRole);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs only its name. It does not change mInChannel; only join, rejoin,
     * leave and forced close write that flag.
     */
    @Override
    public void onConnectionLost() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onConnectionLost()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onConnectionLost();
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onConnectionLost();
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs the new state. Like onConnectionLost, it leaves mInChannel
     * unchanged whatever state arrives.
     */
    @Override
    public void onConnectionStateChanged(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onConnectionStateChanged(), state=" + state, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onConnectionStateChanged(state);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onConnectionStateChanged(state);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event whose log line records the input file name and the success flag.
     */
    @Override
    public void onDecompressFinished(final String inputFileName, final boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onDecompressFinished(), file=" + inputFileName + ", success=" + success, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onDecompressFinished(inputFileName, success);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onDecompressFinished(inputFileName, success);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line. The ts and seq longs and the seven string fields are passed on
     * unchanged in the same order.
     */
    @Override
    public void onDelMsg(final String msgId, final String msgName, final String fromId, final String toId, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onDelMsg(msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onDelMsg(msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Delivered only to the RtcEngineListener2 set and not logged; mListener never receives
     * document addresses.
     */
    @Override
    public void onDocAddr(final String docAddr, final String serial) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listeners locally so they don't change.
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onDocAddr(docAddr, serial);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs err and msg. With mListener set and two set members, onError(5,
     * "x") yields one log line, then mListener.onError(5, "x"), then the same call on each member.
     */
    @Override
    public void onError(final int err, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onError(), err=" + err + ", msg=" + msg, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onError(err, msg);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onError(err, msg);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event that logs its name only after the locked check finds a listener.
     */
    @Override
    public void onFirstLocalAudioFrame() {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onFirstLocalAudioFrame()", "RtcEngineListenerProxy.java", 0);
                listener.onFirstLocalAudioFrame();
            }
        });
    }

    /**
     * Single-listener event. The log writes the size as width*height, so 640 and 480 appear as
     * "640*480".
     */
    @Override
    public void onFirstLocalVideoFrame(final String cameraId, final int width, final int height) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onFirstLocalVideoFrame(), cameraId=" + cameraId + ", " + width + "*" + height, "RtcEngineListenerProxy.java", 0);
                listener.onFirstLocalVideoFrame(cameraId, width, height);
            }
        });
    }

    /**
     * Broadcast with no log line; width, height and movieFile go to mListener first and then to
     * each set member.
     */
    @Override
    public void onFirstMovieFrame(final int width, final int height, final String movieFile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onFirstMovieFrame(width, height, movieFile);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onFirstMovieFrame(width, height, movieFile);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event; the uid is logged just before the call, and only when a listener is
     * attached.
     */
    @Override
    public void onFirstRemoteAudioFrame(final String uid) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onFirstRemoteAudioFrame(), uid=" + uid, "RtcEngineListenerProxy.java", 0);
                listener.onFirstRemoteAudioFrame(uid);
            }
        });
    }

    /**
     * Single-listener event. The log line carries uid, streamId and the size, but mediaType is
     * passed on without being logged.
     */
    @Override
    public void onFirstRemoteVideoFrame(final String uid, final int mediaType, final String streamId, final int width, final int height) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onFirstRemoteVideoFrame(), uid=" + uid + ", streamId=" + streamId + ", " + width + "*" + height, "RtcEngineListenerProxy.java", 0);
                listener.onFirstRemoteVideoFrame(uid, mediaType, streamId, width, height);
            }
        });
    }

    /**
     * Broadcast event that logs its name before notifying mListener and then the set.
     */
    @Override
    public void onHistoryDataReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onHistoryDataReady()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onHistoryDataReady();
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onHistoryDataReady();
                }
                listeners.clear();
            }
        });
    }

    /**
     * Hooked local frames go only to mListener; the RtcEngineListener2 set never sees them. A null
     * frame returns before anything is retained or posted.
     */
    @Override
    public void onHookLocalVideoFrame(final String cameraId, final VideoFrame frame) {
        if (frame == null) {
            return;
        }
        // Keep the frame alive until the posted callback has handled it.
        frame.retain();
        // The task releases the frame after the callback, so each posted frame gets one retain and
        // one matching release, even when no listener is attached by the time the task runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                // There is no unlocked pre-check here, so a task is always posted once a non-null
                // frame arrives, and the retain taken above is always paired with the release
                // below.
                synchronized (mLock) {
                    listener = mListener;
                }
                // The proxy's own reference ends right after this call returns, so the listener
                // gets the frame only for the duration of the call.
                if (listener != null) {
                    listener.onHookLocalVideoFrame(cameraId, frame);
                }
                frame.release();
            }
        });
    }

    /**
     * Same retain, post and release handling as local frames. channelId, userId and streamId are
     * passed along with the frame to mListener only.
     */
    @Override
    public void onHookRemoteVideoFrame(final String channelId, final String userId, final String streamId, final VideoFrame frame) {
        if (frame == null) {
            return;
        }
        // Keep the frame alive until the posted callback has handled it.
        frame.retain();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    listener = mListener;
                }
                if (listener != null) {
                    listener.onHookRemoteVideoFrame(channelId, userId, streamId, frame);
                }
                frame.release();
            }
        });
    }

    /**
     * mInChannel is set before the post, so isInChannel() turns true as soon as this returns,
     * before any listener runs. The log line records uid and channelId.
     */
    @Override
    public void onJoinChannelSuccess(final String channelId, final String uid) {
        mInChannel = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onJoinChannelSuccess(), uid=" + uid + ", channelId=" + channelId, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onJoinChannelSuccess(channelId, uid);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onJoinChannelSuccess(channelId, uid);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line; the same result object is handed to mListener and to every set
     * member in turn.
     */
    @Override
    public void onLastmileProbeResult(final Structs.LastmileProbeResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onLastmileProbeResult(result);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onLastmileProbeResult(result);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line; quality is passed through as received.
     */
    @Override
    public void onLastmileQuality(final int quality) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onLastmileQuality(quality);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onLastmileQuality(quality);
                }
                listeners.clear();
            }
        });
    }

    /**
     * mInChannel is cleared before posting, as for a forced close. The same stats object is then
     * given to every listener, and the log line records only the event name.
     */
    @Override
    public void onLeaveChannel(final Structs.RtcStats stats) {
        mInChannel = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onLeaveChannel()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onLeaveChannel(stats);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onLeaveChannel(stats);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event that logs state and error after the locked check.
     */
    @Override
    public void onLocalAudioStateChanged(final int state, final int error) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onLocalAudioStateChanged(), state=" + state + ", error=" + error, "RtcEngineListenerProxy.java", 0);
                listener.onLocalAudioStateChanged(state, error);
            }
        });
    }

    /**
     * Single-listener event with no log line; the stats object is passed as received.
     */
    @Override
    public void onLocalAudioStats(final Structs.LocalAudioStats stats) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                listener.onLocalAudioStats(stats);
            }
        });
    }

    /**
     * Broadcast event that logs only its name; isFallbackOrRecover and deviceId reach the
     * listeners but not the log.
     */
    @Override
    public void onLocalPublishFallbackToAudioOnly(final boolean isFallbackOrRecover, final String deviceId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onLocalPublishFallbackToAudioOnly()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover, deviceId);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover, deviceId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs the reason. Unlike leave and forced close, it does not clear
     * mInChannel.
     */
    @Override
    public void onLocalUserEvicted(final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onLocalUserEvicted(), reason=" + reason, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onLocalUserEvicted(reason);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onLocalUserEvicted(reason);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs type and hasPermission before notifying mListener and then the
     * set.
     */
    @Override
    public void onLocalUserPermissionChanged(final int type, final boolean hasPermission) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onLocalUserPermissionChanged(), type=" + type + ", hasPermission=" + hasPermission, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onLocalUserPermissionChanged(type, hasPermission);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onLocalUserPermissionChanged(type, hasPermission);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event that logs cameraId and the new size in width*height form.
     */
    @Override
    public void onLocalVideoSizeChange(final String cameraId, final int width, final int height) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onLocalVideoSizeChange(), cameraId=" + cameraId + ", " + width + "*" + height, "RtcEngineListenerProxy.java", 0);
                listener.onLocalVideoSizeChange(cameraId, width, height);
            }
        });
    }

    /**
     * Single-listener event that logs cameraId, state and error after the locked check.
     */
    @Override
    public void onLocalVideoStateChanged(final String cameraId, final int state, final int error) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onLocalVideoStateChanged(), cameraId=" + cameraId + ", state=" + state + ", error=" + error, "RtcEngineListenerProxy.java", 0);
                listener.onLocalVideoStateChanged(cameraId, state, error);
            }
        });
    }

    /**
     * Single-listener event with no log line; the stats object is passed as received.
     */
    @Override
    public void onLocalVideoStats(final Structs.LocalVideoStats stats) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                listener.onLocalVideoStats(stats);
            }
        });
    }

    /**
     * Broadcast with no log line; pos and total are passed unchanged as longs.
     */
    @Override
    public void onMovieProgress(final String mediaFile, final long pos, final long total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onMovieProgress(mediaFile, pos, total);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onMovieProgress(mediaFile, pos, total);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs mediaFile, state and error before notifying the listeners.
     */
    @Override
    public void onMovieStateChanged(final String mediaFile, final int state, final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onMovieStateChanged(), mediaFile=" + mediaFile + ", state=" + state + ", error=" + error, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onMovieStateChanged(mediaFile, state, error);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onMovieStateChanged(mediaFile, state, error);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line; uid, txQuality and rxQuality go to mListener and then to each
     * set member.
     */
    @Override
    public void onNetworkQuality(final String uid, final int txQuality, final int rxQuality) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onNetworkQuality(uid, txQuality, rxQuality);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onNetworkQuality(uid, txQuality, rxQuality);
                }
                listeners.clear();
            }
        });
    }

    // Audio frames are forwarded synchronously on the calling thread.
    @Override
    public void onPlaybackAudioFrame(byte[] data, int sampleCount, int bytesPerSample, int channel) {
        // Here an unset listener simply means the frame is dropped. No task exists, so the
        // unlocked read and the locked read both run on the calling thread, and the locked one
        // decides.
        if (null == mListener) {
            return;
        }
        RtcEngineListener listener;
        // The lock is held only to read the field; it is released before the callback so the
        // listener's work does not block setListener on other threads.
        synchronized (mLock) {
            if (null == mListener) {
                return;
            }
            listener = mListener;
        }
        // The byte array is passed as received, with no copy, and only mListener receives raw
        // playback audio.
        listener.onPlaybackAudioFrame(data, sampleCount, bytesPerSample, channel);
    }

    /**
     * Broadcast with no log line. The message body in data and the isHistory flag are passed on
     * unchanged, with the single listener first.
     */
    @Override
    public void onPubMsg(final String msgId, final String msgName, final String fromId, final String toId, final String data, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData, final boolean isHistory) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onPubMsg(msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onPubMsg(msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
                }
                listeners.clear();
            }
        });
    }

    @Override
    public void onRecordAudioFrame(byte[] data, int sampleCount, int bytesPerSample, int channel) {
        // Recorded audio follows the same synchronous path as playback audio: checked, read under
        // mLock, then delivered on the calling thread.
        if (null == mListener) {
            return;
        }
        RtcEngineListener listener;
        synchronized (mLock) {
            if (null == mListener) {
                return;
            }
            listener = mListener;
        }
        // As with playback, the array is not copied and the set members never receive recorded
        // audio.
        listener.onRecordAudioFrame(data, sampleCount, bytesPerSample, channel);
    }

    /**
     * mInChannel is set before posting, as for the first join, so isInChannel() is true again as
     * soon as this returns.
     */
    @Override
    public void onRejoinChannelSuccess(final String channelId, final String uid) {
        mInChannel = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onRejoinChannelSuccess(), uid=" + uid + ", channelId=" + channelId, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onRejoinChannelSuccess(channelId, uid);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onRejoinChannelSuccess(channelId, uid);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event that logs uid, state and reason after the locked check.
     */
    @Override
    public void onRemoteAudioStateChanged(final String uid, final int state, final int reason) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onRemoteAudioStateChanged(), uid=" + uid + ", state=" + state + ", reason=" + reason, "RtcEngineListenerProxy.java", 0);
                listener.onRemoteAudioStateChanged(uid, state, reason);
            }
        });
    }

    /**
     * Single-listener event with no log line; the stats object is passed as received.
     */
    @Override
    public void onRemoteAudioStats(final Structs.RemoteAudioStats stats) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                listener.onRemoteAudioStats(stats);
            }
        });
    }

    /**
     * Broadcast event that logs only its name; uid, type, streamID and isFallbackOrRecover are
     * passed on unchanged.
     */
    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(final String uid, final int type, final String streamID, final boolean isFallbackOrRecover) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onRemoteSubscribeFallbackToAudioOnly()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onRemoteSubscribeFallbackToAudioOnly(uid, type, streamID, isFallbackOrRecover);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onRemoteSubscribeFallbackToAudioOnly(uid, type, streamID, isFallbackOrRecover);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Single-listener event that logs uid, streamId and the size; mediaType is passed on but not
     * logged.
     */
    @Override
    public void onRemoteVideoSizeChange(final String uid, final int mediaType, final String streamId, final int width, final int height) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onRemoteVideoSizeChange(), uid=" + uid + ", streamId=" + streamId + ", " + width + "*" + height, "RtcEngineListenerProxy.java", 0);
                listener.onRemoteVideoSizeChange(uid, mediaType, streamId, width, height);
            }
        });
    }

    /**
     * Single-listener event. The log line has uid, streamId, state and reason, while mediaType and
     * streamInfo are passed on without being logged.
     */
    @Override
    public void onRemoteVideoStateChanged(final String uid, final int mediaType, final String streamId, final int state, final int reason, final String streamInfo) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                RtcEngine.logMessage(2, "[java-sdk] onRemoteVideoStateChanged(), uid=" + uid + ", streamId=" + streamId + ", state=" + state + ", reason=" + reason, "RtcEngineListenerProxy.java", 0);
                listener.onRemoteVideoStateChanged(uid, mediaType, streamId, state, reason, streamInfo);
            }
        });
    }

    /**
     * Single-listener event with no log line; the stats object is passed as received.
     */
    @Override
    public void onRemoteVideoStats(final Structs.RemoteVideoStats stats) {
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    if (null == mListener) {
                        return;
                    }
                    listener = mListener;
                }
                listener.onRemoteVideoStats(stats);
            }
        });
    }

    /**
     * Broadcast event that logs the removed url, mirroring onAddPublishStreamUrl.
     */
    @Override
    public void onRemovePublishStreamUrl(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onRemovePublishStreamUrl(), url=" + url, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onRemovePublishStreamUrl(url);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onRemovePublishStreamUrl(url);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs its name before notifying mListener and then the set.
     */
    @Override
    public void onRequestToken() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onRequestToken()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onRequestToken();
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onRequestToken();
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line; one stats object is shared by every listener called.
     */
    @Override
    public void onRtcStats(final Structs.RtcStats stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onRtcStats(stats);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onRtcStats(stats);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line; the four long values are passed through unchanged in the order
     * received.
     */
    @Override
    public void onServerRecordStateChange(final int state, final long startTS, final long currTS, final long pauseDuration, final long recordDuration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onServerRecordStateChange(state, startTS, currTS, pauseDuration, recordDuration);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onServerRecordStateChange(state, startTS, currTS, pauseDuration, recordDuration);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs serverTime before notifying the listeners.
     */
    @Override
    public void onServerTime(final long serverTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onServerTime(), serverTime=" + serverTime, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onServerTime(serverTime);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onServerTime(serverTime);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line; uid, fromId and properties go to mListener and then to each set
     * member.
     */
    @Override
    public void onSetProperty(final String uid, final String fromId, final String properties) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onSetProperty(uid, fromId, properties);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onSetProperty(uid, fromId, properties);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Goes only to mListener and is not logged. Unlike the other single-listener events, it has no
     * unlocked pre-check, so a task is queued even when no listener is set.
     */
    @Override
    public void onStreamMessage(final String uid, final byte[] message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener;
                synchronized (mLock) {
                    // The field is read under the lock and the null check happens afterwards, so a
                    // listener detached before the task runs is not called.
                    listener = mListener;
                }
                if (listener != null) {
                    // The message array is the one the caller passed in, not a copy.
                    listener.onStreamMessage(uid, message);
                }
            }
        });
    }

    /**
     * Broadcast event that logs its name before notifying mListener and then the set.
     */
    @Override
    public void onTokenWillExpire() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onTokenWillExpire()", "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onTokenWillExpire();
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onTokenWillExpire();
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast with no log line, so translated text is not written to the log by this proxy.
     */
    @Override
    public void onTranslateMessageArrival(final String fromId, final String textMsg, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                if (localListener != null) {
                    localListener.onTranslateMessageArrival(fromId, textMsg, extraData);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onTranslateMessageArrival(fromId, textMsg, extraData);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs uid and fromChannelId; properties and isHistory are passed on but
     * not logged.
     */
    @Override
    public void onUserJoined(final String uid, final String properties, final boolean isHistory, final String fromChannelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onUserJoined(), uid=" + uid + ", fromChannelId=" + fromChannelId, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onUserJoined(uid, properties, isHistory, fromChannelId);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onUserJoined(uid, properties, isHistory, fromChannelId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event whose log line joins uid and reason with "___reason=".
     */
    @Override
    public void onUserLeft(final String uid, final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onUserLeft(), uid=" + uid + "___reason=" + reason, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onUserLeft(uid, reason);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onUserLeft(uid, reason);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs uid and streamId; mediaType is passed on without being logged.
     */
    @Override
    public void onUserPublished(final String uid, final int mediaType, final String streamId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onUserPublished(), uid=" + uid + ", streamId=" + streamId, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onUserPublished(uid, mediaType, streamId);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onUserPublished(uid, mediaType, streamId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs uid and streamId before notifying mListener and then the set.
     */
    @Override
    public void onUserUnpublished(final String uid, final int type, final String streamId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onUserUnpublished(), uid=" + uid + ", streamId=" + streamId, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onUserUnpublished(uid, type, streamId);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onUserUnpublished(uid, type, streamId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event that logs only currentClipFileName; clipBaseName and clipTs are passed on
     * unchanged.
     */
    @Override
    public void onVoiceClipFileReady(final String clipBaseName, final String currentClipFileName, final long clipTs) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onVoiceClipFileReady(), currentClipFileName=" + currentClipFileName, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onVoiceClipFileReady(clipBaseName, currentClipFileName, clipTs);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onVoiceClipFileReady(clipBaseName, currentClipFileName, clipTs);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Broadcast event whose log line includes the full recognized text after "___text:".
     */
    @Override
    public void onVoiceTranslateTextReady(final String wavFileName, final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference the listener locally so it doesn't change.
                RtcEngineListener localListener;
                Set<RtcEngineListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    localListener = mListener;
                    for (RtcEngineListener2 listener : mListeners) {
                        listeners.add(listener);
                    }
                }
                RtcEngine.logMessage(2, "[java-sdk] onVoiceTranslateTextReady(), wavFileName=" + wavFileName + "___text:" + text, "RtcEngineListenerProxy.java", 0);
                if (localListener != null) {
                    localListener.onVoiceTranslateTextReady(wavFileName, text);
                }
                for (RtcEngineListener2 listener : listeners) {
                    listener.onVoiceTranslateTextReady(wavFileName, text);
                }
                listeners.clear();
            }
        });
    }

    // Callbacks are delivered on the main thread.
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the first constructor without the lock and by setListener under mLock. Tasks read
     * it under mLock, and the single-listener pre-checks read it without the lock only to skip
     * posting.
     */
    public RtcEngineListener mListener;
    /**
     * Changed only by the second constructor, addListener2 and removeListener2; tasks only copy
     * it, always under mLock.
     */
    public final Set<RtcEngineListener2> mListeners = new HashSet<>();
    /**
     * Guards both mListener and mListeners; every block holding it only reads or writes those
     * fields and never calls a listener.
     */
    public final Object mLock = new Object();

    /**
     * Marked volatile because the event methods write it on the calling thread while isInChannel()
     * may read it from any other thread.
     */
    public volatile boolean mInChannel = false;
}
