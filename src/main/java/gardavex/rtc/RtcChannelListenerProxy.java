/*
 * Relays channel events from whatever thread raises them onto the Android main thread, fanning
 * each one out to a single primary RtcChannelListener and a set of secondary RtcChannelListener2
 * instances. The registration methods change the shared listener fields under mLock. Each event
 * method posts a Runnable to a main-looper Handler, and that Runnable copies the primary reference
 * and the secondary set under the same lock before calling out without it. The primary is called
 * first, then each secondary, except for the few events that go to only one side. The publish and
 * unpublish events also update stream ids on the channel given by setChannel, synchronously on the
 * caller's thread before the post.
 */
package gardavex.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards channel callbacks on the main thread to the primary listener and to every registered secondary listener.
 */
public class RtcChannelListenerProxy implements RtcChannelListener2 {
    /**
     * Channel whose stream ids are kept in step with publish and unpublish events. It is read
     * directly, without mLock, on the thread that raises those events, so it must be set before
     * either of them can arrive.
     */
    public RtcChannelImpl mChannel;
    /**
     * Primary listener, at most one. Null means there is no primary, and every event that targets
     * the primary checks for null before calling it.
     */
    public RtcChannelListener mListener;
    /**
     * Secondary listeners in a HashSet. Adding the same instance twice (by equals) registers it
     * once, so it is notified once per event. Delivery order among secondaries follows hash
     * iteration, not registration order.
     */
    public final Set<RtcChannelListener2> mListener2s = new HashSet<>();
    /**
     * Bound to the main looper when the proxy is created, so every posted Runnable runs on the UI
     * thread in the order the events were posted, whichever thread called the event method.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards mListener and mListener2s only. It is held just long enough to copy them and never
     * while a callback runs, so a callback may call setListener, addListener2 or removeListener2
     * without deadlocking or disturbing an iteration in progress.
     */
    public final Object mLock = new Object();

    /**
     * Unlike the listener setters, this takes no lock. The reference is dereferenced by
     * onUserPublished and onUserUnpublished on the thread that raises them.
     */
    public void setChannel(RtcChannelImpl channel) {
        mChannel = channel;
    }

    /**
     * Replaces the primary listener, and null is accepted to stop primary delivery. An event that
     * is already posted but not yet run picks up the new value, because its Runnable reads the
     * field only when it runs.
     */
    public void setListener(RtcChannelListener listener) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    /**
     * Null is dropped instead of stored, which keeps the set null-free, so the delivery loops can
     * call each element without a null check.
     */
    public void addListener2(RtcChannelListener2 listener) {
        if (listener == null)
            return;
        synchronized (mLock) {
            // A duplicate add changes nothing, so one removeListener2 call fully unregisters a
            // listener however many times it was added.
            mListener2s.add(listener);
        }
    }

    /**
     * Removal matches by equals and hashCode. Removing a listener that was never added does
     * nothing.
     */
    public void removeListener2(RtcChannelListener2 listener) {
        if (listener == null)
            return;
        synchronized (mLock) {
            // A listener removed while an event is being delivered still gets that event if it was
            // already in the snapshot. It stops receiving from the next Runnable on.
            mListener2s.remove(listener);
        }
    }

    /**
     * Goes to secondary listeners only; the primary listener is not notified of this position
     * event.
     */
    @Override
    public void onAVFileFromLibraryPosition(final String channelId, final String uid, final int mediaType, final String streamId, final long pos) {
        // Posting instead of calling inline means this returns at once and listeners run later on
        // the main thread, even when the caller is already on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the Runnable runs, not when the event was posted. A
                // listener added in between gets this event, and one removed in between does not.
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                // Iterates the copy outside the lock, so a listener that removes itself from
                // inside its callback does not disturb this loop.
                for (RtcChannelListener2 l : listeners) {
                    l.onAVFileFromLibraryPosition(channelId, uid, mediaType, streamId, pos);
                }
                // Empties only the local copy; the shared mListener2s is left as it was.
                listeners.clear();
            }
        });
    }

    /**
     * Takes the same secondary-only path as the position event above. The arguments are final so
     * the anonymous Runnable can capture them.
     */
    @Override
    public void onAVFileFromLibraryStatus(final String channelId, final String uid, final int mediaType, final String streamId, final int status, final String attributes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                for (RtcChannelListener2 l : listeners) {
                    // If a listener throws here, the loop ends: secondaries later in iteration
                    // order miss this event, and the exception escapes onto the main looper.
                    l.onAVFileFromLibraryStatus(channelId, uid, mediaType, streamId, status, attributes);
                }
                listeners.clear();
            }
        });
    }


    /**
     * This is the shape every later event follows, apart from the stream-message event. Both the
     * primary and the secondary set are copied in one lock acquisition, so they reflect the same
     * registration state. Then the primary is notified first.
     */
    @Override
    public void onActiveSpeaker(final String channelId, final String uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    // Reading the primary under the same lock as the set means a concurrent
                    // setListener plus addListener2 pair is seen as before or after, not split
                    // across the two copies.
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                // With no primary set, only the secondaries are notified; with no secondaries, the
                // loop below simply does nothing.
                if (listener != null)
                    listener.onActiveSpeaker(channelId, uid);
                for (RtcChannelListener2 l : listeners) {
                    l.onActiveSpeaker(channelId, uid);
                }
                listeners.clear();
            }
        });
    }

    /**
     * The url is passed through unchanged to both sides. Unlike the publish events further down,
     * this does no bookkeeping on mChannel.
     */
    @Override
    public void onAddPublishStreamUrl(final String channelId, final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onAddPublishStreamUrl(channelId, url);
                for (RtcChannelListener2 l : listeners) {
                    l.onAddPublishStreamUrl(channelId, url);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Events keep their order. For example, finishing effect 1 and then effect 2 from one thread
     * reaches each listener as 1 then 2, because the main-looper queue is first in, first out.
     */
    @Override
    public void onAudioEffectFinish(final String channelId, final int soundId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onAudioEffectFinish(channelId, soundId);
                for (RtcChannelListener2 l : listeners) {
                    l.onAudioEffectFinish(channelId, soundId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Nothing is coalesced. A burst of N volume updates enqueues N Runnables, and each one copies
     * the listener set again when it runs.
     */
    @Override
    public void onAudioVolumeIndication(final String channelId, final String uid, final int volume, final boolean vad) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onAudioVolumeIndication(channelId, uid, volume, vad);
                for (RtcChannelListener2 l : listeners) {
                    l.onAudioVolumeIndication(channelId, uid, volume, vad);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Errors take the same asynchronous path as every other event, so any event posted earlier is
     * delivered before the error reaches listeners.
     */
    @Override
    public void onChannelError(final String channelId, final int error, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onChannelError(channelId, error, message);
                for (RtcChannelListener2 l : listeners) {
                    l.onChannelError(channelId, error, message);
                }
                listeners.clear();
            }
        });
    }

    /**
     * The state and error ints are forwarded uninterpreted; the proxy keeps no relay state of its
     * own.
     */
    @Override
    public void onChannelMediaRelayStateChanged(final String channelId, final int state, final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onChannelMediaRelayStateChanged(channelId, state, error);
                for (RtcChannelListener2 l : listeners) {
                    l.onChannelMediaRelayStateChanged(channelId, state, error);
                }
                listeners.clear();
            }
        });
    }

    /**
     * All ten arguments are captured and forwarded in one fixed order to both sides. A signature
     * change here has to be mirrored in both calls below.
     */
    @Override
    public void onDelMsg(final String channelId, final String msgId, final String msgName, final String fromId, final String toId, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onDelMsg(channelId, msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                for (RtcChannelListener2 l : listeners) {
                    l.onDelMsg(channelId, msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                }
                listeners.clear();
            }
        });
    }

    /**
     * This also carries no payload beyond the channel and user ids; the same two string references
     * reach every listener.
     */
    @Override
    public void onFirstRemoteAudioFrame(final String channelId, final String uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onFirstRemoteAudioFrame(channelId, uid);
                for (RtcChannelListener2 l : listeners) {
                    l.onFirstRemoteAudioFrame(channelId, uid);
                }
                listeners.clear();
            }
        });
    }

    /**
     * The single channel id is the whole payload, and each listener receives the same string
     * reference.
     */
    @Override
    public void onHistoryDataReady(final String channelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onHistoryDataReady(channelId);
                for (RtcChannelListener2 l : listeners) {
                    l.onHistoryDataReady(channelId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * A listener added from inside this callback through addListener2 misses this join, because
     * the snapshot is already taken. It receives every later event.
     */
    @Override
    public void onJoinChannelSuccess(final String channelId, final String uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onJoinChannelSuccess(channelId, uid);
                for (RtcChannelListener2 l : listeners) {
                    l.onJoinChannelSuccess(channelId, uid);
                }
                listeners.clear();
            }
        });
    }

    /**
     * The same stats reference goes to the primary and then to each secondary; the proxy makes no
     * per-listener copy.
     */
    @Override
    public void onLeaveChannel(final String channelId, final Structs.RtcStats stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onLeaveChannel(channelId, stats);
                for (RtcChannelListener2 l : listeners) {
                    l.onLeaveChannel(channelId, stats);
                }
                listeners.clear();
            }
        });
    }

    /**
     * txQuality and rxQuality keep their positions in both calls; swapping them here would swap
     * them for every listener at once.
     */
    @Override
    public void onNetworkQuality(final String channelId, final String uid, final int txQuality, final int rxQuality) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onNetworkQuality(channelId, uid, txQuality, rxQuality);
                for (RtcChannelListener2 l : listeners) {
                    l.onNetworkQuality(channelId, uid, txQuality, rxQuality);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Twelve arguments, ending with isHistory, are forwarded in the same order to both sides.
     * History and live messages share this path, because isHistory is only passed along and never
     * used to filter.
     */
    @Override
    public void onPubMsg(final String channelId, final String msgId, final String msgName, final String fromId, final String toId, final String data, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData, final boolean isHistory) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onPubMsg(channelId, msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
                for (RtcChannelListener2 l : listeners) {
                    l.onPubMsg(channelId, msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Kept separate from onJoinChannelSuccess. Each event is forwarded only to its matching
     * callback, never mapped onto the other.
     */
    @Override
    public void onRejoinChannelSuccess(final String channelId, final String uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRejoinChannelSuccess(channelId, uid);
                for (RtcChannelListener2 l : listeners) {
                    l.onRejoinChannelSuccess(channelId, uid);
                }
                listeners.clear();
            }
        });
    }

    /**
     * state and reason are forwarded as raw ints with no mapping or range check.
     */
    @Override
    public void onRemoteAudioStateChanged(final String channelId, final String uid, final int state, final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRemoteAudioStateChanged(channelId, uid, state, reason);
                for (RtcChannelListener2 l : listeners) {
                    l.onRemoteAudioStateChanged(channelId, uid, state, reason);
                }
                listeners.clear();
            }
        });
    }

    /**
     * As with the other stats events, the stats object reaches listeners as the same reference the
     * caller passed in.
     */
    @Override
    public void onRemoteAudioStats(final String channelId, final Structs.RemoteAudioStats stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRemoteAudioStats(channelId, stats);
                for (RtcChannelListener2 l : listeners) {
                    l.onRemoteAudioStats(channelId, stats);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Sizes are forwarded unchecked, so a zero width or height reaches listeners as is.
     */
    @Override
    public void onRemoteVideoSizeChange(final String channelId, final String uid, final int mediaType, final String streamId, final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRemoteVideoSizeChange(channelId, uid, mediaType, streamId, width, height);
                for (RtcChannelListener2 l : listeners) {
                    l.onRemoteVideoSizeChange(channelId, uid, mediaType, streamId, width, height);
                }
                listeners.clear();
            }
        });
    }

    /**
     * streamInfo is the seventh and last argument, and it is forwarded after state and reason in
     * both calls.
     */
    @Override
    public void onRemoteVideoStateChanged(final String channelId, final String uid, final int mediaType, final String streamId, final int state, final int reason, final String streamInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRemoteVideoStateChanged(channelId, uid, mediaType, streamId, state, reason, streamInfo);
                for (RtcChannelListener2 l : listeners) {
                    l.onRemoteVideoStateChanged(channelId, uid, mediaType, streamId, state, reason, streamInfo);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Follows the same primary-then-secondaries order as the audio stats event, using the video
     * stats type.
     */
    @Override
    public void onRemoteVideoStats(final String channelId, final Structs.RemoteVideoStats stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRemoteVideoStats(channelId, stats);
                for (RtcChannelListener2 l : listeners) {
                    l.onRemoteVideoStats(channelId, stats);
                }
                listeners.clear();
            }
        });
    }

    /**
     * This is the counterpart of onAddPublishStreamUrl. Unlike onUserUnpublished, it changes no
     * channel state.
     */
    @Override
    public void onRemovePublishStreamUrl(final String channelId, final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRemovePublishStreamUrl(channelId, url);
                for (RtcChannelListener2 l : listeners) {
                    l.onRemovePublishStreamUrl(channelId, url);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Delivery is deferred to the main thread, so any token renewal a listener starts begins only
     * after this method has returned to its caller.
     */
    @Override
    public void onRequestToken(final String channelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRequestToken(channelId);
                for (RtcChannelListener2 l : listeners) {
                    l.onRequestToken(channelId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Periodic stats follow the generic path; each call is delivered separately, with no
     * throttling.
     */
    @Override
    public void onRtcStats(final String channelId, final Structs.RtcStats stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onRtcStats(channelId, stats);
                for (RtcChannelListener2 l : listeners) {
                    l.onRtcStats(channelId, stats);
                }
                listeners.clear();
            }
        });
    }

    /**
     * properties is passed as the received string; the proxy does not parse it.
     */
    @Override
    public void onSetProperty(final String channelId, final String uid, final String fromId, final String properties) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onSetProperty(channelId, uid, fromId, properties);
                for (RtcChannelListener2 l : listeners) {
                    l.onSetProperty(channelId, uid, fromId, properties);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Primary-only: no copy of mListener2s is taken, so secondaries never see stream messages.
     * This is the mirror image of the two AV-file events at the top.
     */
    @Override
    public void onStreamMessage(final String channelId, final String uid, final byte[] message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                // Here the lock covers a single field read, matching the locked write in
                // setListener.
                synchronized (mLock) {
                    listener = mListener;
                }
                if (listener != null) {
                    listener.onStreamMessage(channelId, uid, message);
                }
            }
        });
    }

    /**
     * Carries only the channel id, and goes to the primary first and then to each secondary.
     */
    @Override
    public void onTokenPrivilegeWillExpire(final String channelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onTokenPrivilegeWillExpire(channelId);
                for (RtcChannelListener2 l : listeners) {
                    l.onTokenPrivilegeWillExpire(channelId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * This has the same four-argument shape as onChatMessageArrival below, but each is forwarded
     * only to its own callback.
     */
    @Override
    public void onTranslateMessageArrival(final String channelId, final String fromId, final String textMsg, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onTranslateMessageArrival(channelId, fromId, textMsg, extraData);
                for (RtcChannelListener2 l : listeners) {
                    l.onTranslateMessageArrival(channelId, fromId, textMsg, extraData);
                }
                listeners.clear();
            }
        });
    }

    /**
     * fromId, textMsg and extraData are forwarded in the order received.
     */
    @Override
    public void onChatMessageArrival(final String channelId, final String fromId, final String textMsg, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onChatMessageArrival(channelId, fromId, textMsg, extraData);
                for (RtcChannelListener2 l : listeners) {
                    l.onChatMessageArrival(channelId, fromId, textMsg, extraData);
                }
                listeners.clear();
            }
        });
    }

    /**
     * reason is forwarded as a raw int; the proxy takes no action of its own on eviction.
     */
    @Override
    public void onLocalUserEvicted(final String channelId, final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onLocalUserEvicted(channelId, reason);
                for (RtcChannelListener2 l : listeners) {
                    l.onLocalUserEvicted(channelId, reason);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Like every other event, a lost connection is reported asynchronously, not on the thread that
     * detected it.
     */
    @Override
    public void onConnectionLost(final String channelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onConnectionLost(channelId);
                for (RtcChannelListener2 l : listeners) {
                    l.onConnectionLost(channelId);
                }
                listeners.clear();
            }
        });
    }

    /**
     * Successive state changes reach listeners in the order they were posted.
     */
    @Override
    public void onConnectionStateChanged(final String channelId, final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onConnectionStateChanged(channelId, state);
                for (RtcChannelListener2 l : listeners) {
                    l.onConnectionStateChanged(channelId, state);
                }
                listeners.clear();
            }
        });
    }

    /**
     * isHistory and fromChannel are forwarded unchanged; the proxy does not tell replayed joins
     * from live ones.
     */
    @Override
    public void onUserJoined(final String channelId, final String uid, final String properties, final boolean isHistory, final String fromChannel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onUserJoined(channelId, uid, properties, isHistory, fromChannel);
                for (RtcChannelListener2 l : listeners) {
                    l.onUserJoined(channelId, uid, properties, isHistory, fromChannel);
                }
                listeners.clear();
            }
        });
    }

    /**
     * reason is forwarded as a raw int, and the user's streams are not touched here.
     */
    @Override
    public void onUserOffline(final String channelId, final String uid, final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onUserOffline(channelId, uid, reason);
                for (RtcChannelListener2 l : listeners) {
                    l.onUserOffline(channelId, uid, reason);
                }
                listeners.clear();
            }
        });
    }

    /**
     * The channel is updated first, on the calling thread, so the stream id has already been
     * handed to mChannel by the time any listener runs on the main thread.
     */
    @Override
    public void onUserPublished(final String channelId, final String uid, final int type, final String streamID) {
        // Runs before the post and outside mLock. It throws NullPointerException if setChannel has
        // not been called.
        mChannel.addStreamId(streamID);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onUserPublished(channelId, uid, type, streamID);
                for (RtcChannelListener2 l : listeners) {
                    l.onUserPublished(channelId, uid, type, streamID);
                }
                listeners.clear();
            }
        });
    }

    /**
     * This mirrors onUserPublished: the removal is requested from mChannel before any listener is
     * notified.
     */
    @Override
    public void onUserUnpublished(final String channelId, final String uid, final int type, final String streamID) {
        // Example: publishing and then unpublishing stream s from one thread calls addStreamId(s),
        // then removeStreamId(s), synchronously. Two Runnables then deliver the published and
        // unpublished events in that order.
        mChannel.removeStreamId(streamID);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onUserUnpublished(channelId, uid, type, streamID);
                for (RtcChannelListener2 l : listeners) {
                    l.onUserUnpublished(channelId, uid, type, streamID);
                }
                listeners.clear();
            }
        });
    }

    /**
     * oldRole comes before newRole in both calls.
     */
    @Override
    public void onClientRoleChanged(final String channelId, final int oldRole, final int newRole) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onClientRoleChanged(channelId, oldRole, newRole);
                for (RtcChannelListener2 l : listeners) {
                    l.onClientRoleChanged(channelId, oldRole, newRole);
                }
                listeners.clear();
            }
        });
    }

    /**
     * mediaFile, state and error are forwarded as received, and the proxy keeps no playback state.
     */
    @Override
    public void onLocalMovieStateChanged(final String channelId, final String mediaFile, final int state, final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onLocalMovieStateChanged(channelId, mediaFile, state, error);
                for (RtcChannelListener2 l : listeners) {
                    l.onLocalMovieStateChanged(channelId, mediaFile, state, error);
                }
                listeners.clear();
            }
        });
    }

    /**
     * pos and total are forwarded as longs. A listener computing a fraction, such as pos 30 of
     * total 120 giving 0.25, must guard a total of zero itself, since no check happens here.
     */
    @Override
    public void onMovieProgress(final String channelId, final String mediaFile, final long pos, final long total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcChannelListener listener;
                Set<RtcChannelListener2> listeners = new HashSet<>();
                synchronized (mLock) {
                    listener = mListener;
                    for (RtcChannelListener2 l : mListener2s) {
                        listeners.add(l);
                    }
                }
                if (listener != null)
                    listener.onMovieProgress(channelId, mediaFile, pos, total);
                for (RtcChannelListener2 l : listeners) {
                    l.onMovieProgress(channelId, mediaFile, pos, total);
                }
                listeners.clear();
            }
        });
    }
}
