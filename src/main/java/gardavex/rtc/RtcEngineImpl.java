package gardavex.rtc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import gardavex.rtc.utils.ChObject;
import gardavex.rtc.utils.ChThread;
import gardavex.rtc.utils.ChUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.chwebrtc.ContextUtils;
import org.chwebrtc.Logging;
import org.chwebrtc.ThreadUtils;
import org.chwebrtc.VideoFrame;
import org.chwebrtc.voiceengine.WebRtcAudioRecord;
import org.chwebrtc.voiceengine.WebRtcAudioUtils;

/**
 * The engine registers itself as the callback for several components: the video manager gets it as
 * capturer observer, nativeInitEngine gets it as the YUV listener, WebRtcAudioRecord gets it as
 * the sample callback, and the audio manager gets it as the event listener. Its callbacks can
 * therefore run on capture, native and audio threads as well as the main thread.
 */
public class RtcEngineImpl extends ChObject
    implements RtcVideoCapturer.RtcCapturerObserver,
    RtcEngineYuvListener,
    WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback,
    AppRTCAudioManager.AudioManagerEvents {
  public final static String TAG = "RtcEngineImpl";
  /**
   * Goes into the device info sent to native code and names the resource cache directory, so
   * changing it makes resources unpack into a new directory.
   */
  public final static String SDK_VER = "3.6.2";
  /**
   * Static and mutable: setUiVersion changes it for every instance, and only logDeviceInfo reads
   * it, so a new value only reaches native code if it is set before an initEngine call.
   */
  public static String UI_VER = "0.0.0";

  // seconds
  public final static int LOG_FRAME_INTERVAL = 30;
  /**
   * Period of the MonitorCameras loop, which re-posts itself every 3000 ms until the engine is
   * uninitialized or multi-camera mode is on.
   */
  public final static int MONITOR_DELAY_MS = 3 * 1000;
  /**
   * Wait between a capturer error and the RestartCamera task that stops and starts that capturer
   * again.
   */
  public final static int RESTART_DELAY_MS = 3 * 1000;

  /**
   * Starting capture and output size for every LocalVideoInfo: 320*240 = 76 800 pixels.
   */
  public final static int DEFAULT_SD_W = 320;
  public final static int DEFAULT_SD_H = 240;
  /**
   * Lower bound used by setLocalVideoHD: 1280*720 = 921 600 pixels, compared by pixel count rather
   * than by each side.
   */
  public final static int DEFAULT_HD_W = 1280;
  public final static int DEFAULT_HD_H = 720;

  /**
   * Passed to WebRtcAudioUtils.setDefaultSampleRateHz by initEngine and initEngine2; initEngine3
   * does not set it, because that path uses external audio devices.
   */
  public final static int AUDIO_SAMPLE_RATE = 16000;

  /**
   * Checked with checkCallingOrSelfPermission in initAudioDevice; a missing grant is only reported
   * through the proxy, and setup goes on.
   */
  public final static String MIC_PERMISSIONS =
      android.Manifest.permission.RECORD_AUDIO;
  public final static String CAMERA_PERMISSIONS =
      android.Manifest.permission.CAMERA;

  /**
   * A non-null value is the marker that the engine is initialized: most methods return -1 or do
   * nothing while it is null, and queued handler tasks use it to become no-ops after uninitEngine.
   */
  public Context mContext;
  /**
   * Created by the initEngine variants and set to null by uninitEngine; callbacks reach the
   * application's listeners only through it.
   */
  public RtcEngineListenerProxy mProxy;
  /**
   * Created once by initVideoDevice; it stays null after initEngine2, so the camera methods that
   * check it return -1 on that path.
   */
  public RtcVideoManager mVdm;
  public final MonitorCameras mMonitor;
  /**
   * Stays null after initEngine3, which marks audio as external instead; methods that need audio
   * accept either a manager or mExternalAudioDevices.
   */
  public AppRTCAudioManager mAdm;

  /**
   * Bound to the main looper whatever thread builds the engine, so the monitor and restart tasks
   * run on the same thread as the blocking wrappers.
   */
  public final Handler mHandler;
  /**
   * Guards the renderer field of LocalVideoInfo entries. The main thread swaps renderers under it,
   * and the capture and native frame callbacks read them under it.
   */
  public final Object mLocalInfoLock;
  /**
   * Keyed by capture source id. Entries are only added in initVideoDevice, one per default source
   * id, and removed only by uninitEngine, so a camera id not in that set falls back to the default
   * source or gets -1.
   */
  public final Map<String, LocalVideoInfo> mId2LocalInfo;
  /**
   * Guards both remote maps for writes from the main thread and reads from the frame callbacks.
   */
  public final Object mRemoteRenderLock;
  /**
   * Keyed by stream id, or by media file path for movies. An entry with a null renderer exists
   * only to carry a hook flag.
   */
  public final Map<String, RemoteVideoInfo> mId2RemoteInfo;
  /**
   * Keyed by remote user id and filled only by the private ...WithUserID methods.
   * onRemoteVideoFrame checks it after the stream map.
   */
  public final Map<String, RemoteVideoInfo> mUserID2RemoteInfo;
  /**
   * Media files started by startPlayingMovie and not yet stopped; leaveChannel stops each of them.
   */
  public final Set<String> mLocalMovies;
  /**
   * Set by initVideoDevice. While true, the monitor loop stops, switchCamera fails, and the
   * ...WithUserID methods return -1.
   */
  public boolean mEnableMultiCamera;
  /**
   * Global hook switch set by hookAllRemoteVideoFrame and cleared by leaveChannel and
   * uninitEngine; onRemoteVideoFrame ORs it into each entry's own flag.
   */
  public boolean mHookAllRemoteVideoFrame;

  /**
   * Counts every recorded audio buffer seen by onWebRtcAudioRecordSamplesReady. It is only reset
   * by uninitEngine.
   */
  public volatile long mTotalFrames;
  public volatile long mLogFrameTick;

  /**
   * Set to true only by initEngine3. It makes the speakerphone methods return -1, and lets the
   * audio and voice-clip methods proceed without an audio manager.
   */
  public boolean mExternalAudioDevices;

  // results handed back from the ui thread
  public int ret;
  /**
   * Holds a long result: getNativeHandle and getMovieCurrentPosition both use it. Each wrapper
   * resets it before posting and reads it after the blocking call returns, so the value is the one
   * written by the most recent call.
   */
  public long handle;
  /**
   * Results of getLocalCameraIds, isFrontFacingCameraFired, getOpenedCameraInfos and createChannel
   * follow the same reset-then-read pattern as ret.
   */
  public String[] cameraIds;
  public boolean mIsFrontFacing;
  public Structs.OpenedCameraInfo[] cameraInfos;
  public RtcChannelImpl channel;

  /**
   * Builds only the Java-side containers and the handler. Nothing native runs until an initEngine
   * variant succeeds, and before that most wrappers fail the mContext check.
   */
  public RtcEngineImpl() {
    mHandler = new Handler(Looper.getMainLooper());
    mLocalInfoLock = new Object();
    mId2LocalInfo = new HashMap<>();
    mRemoteRenderLock = new Object();
    mId2RemoteInfo = new HashMap<>();
    mUserID2RemoteInfo = new HashMap<>();
    mLocalMovies = new HashSet<>();

    mEnableMultiCamera = false;

    mHookAllRemoteVideoFrame = false;

    mMonitor = new MonitorCameras();

    mTotalFrames = 0;
    mLogFrameTick = 0;

    // results handed back from the ui thread
    ret = 0;
    handle = 0;
    cameraIds = null;
    mIsFrontFacing = false;
    cameraInfos = null;
    channel = null;
  }

  /**
   * Declared natives are bound when the JNI library loads. Callers in this class treat a nonzero
   * int result as failure, and many wrappers hand that int straight back to the caller.
   */
  private native int nativeAddPublishStreamUrl(String url);
  private native int nativeAdjustPlaybackSignalVolume(int volume);
  private native int nativeAdjustRecordingSignalVolume(int volume);
  private native int nativeAdjustUserPlaybackSignalVolume(String userId, int volume);
  private native int nativeCorrectCameraKeystoning(String cameraId, float fromX, float fromY,
                                                   float toX, float toY);
  private native int nativeCreateChannel(String channelId, RtcChannelImpl channel, RtcChannelListenerProxy proxy);
  private native int nativeDecompress(String inputPath, String outputPath);
  private native int nativeDelMsg(String msgId, String msgName, String toId, String data);
  private native int nativeEnableAudio(boolean enable);
  private native int nativeEnableAudioVolumeIndication(int interval);
  private native int nativeEnableDeepLearningDenoise(boolean enable);
  private native int nativeEnableDualStreamMode(boolean enabled);
  private native int nativeEnableInEarMonitoring(boolean enable);
  private native int nativeEnableLocalAudio(boolean enable);
  private native int nativeEnableLocalVideo(String cameraId, boolean enable);
  private native int nativeEnableMultiCamera(boolean enableMulticamera);
  private native int nativeEnableSoundPositionIndication(boolean enable);
  private native int nativeEnableVideo(boolean enable);
  private native int nativeEventReport(String event);
  private native int nativeEvictUser(String uid, int reason);
  private native int nativeGetConnectionState();
  private native int nativeGetEffectsVolume();
  private native long nativeGetMovieCurrentPosition(String mediaFile);
  private native int nativeGetMovieInfo(String mediaFile, Structs.LocalMovieInfo info);
  private native long nativeGetNativeHandle(); //用于java层获得native层的handler
  /**
   * The engine passes itself as the YUV listener. initEngine and initEngine2 pass initFlags 0, and
   * initEngine3 passes 4 + 8, that is 12.
   */
  private native int nativeInitEngine(RtcEngineListener l, RtcEngineYuvListener yl, String configs, String appId, int initFlags);
  private native int nativeJoinChannel(String channelId, String uid, String token, String properties,
                                       boolean autoSubscribeAudio, boolean autoSubscribeVideo,
                                       boolean publishLocalAudio, boolean publishLocalVideo);
  private native int nativeLeaveChannel();
  private native int nativeLogMessage(int level, String message, String file, int line);
  private native int nativeMuteAllRemoteAudioStreams(boolean muted);
  private native int nativeMuteAllRemoteVideoStreams(boolean muted);
  private native int nativeMuteLocalAudioStream(boolean muted);
  private native int nativeMuteLocalVideoStream(String cameraId, boolean muted);
  private native int nativeMuteRemoteAudioStream(String uid, boolean muted);
  private native int nativeMuteRemoteVideoByStream(String streamId, boolean muted);
  private native int nativeMuteRemoteVideoStream(String uid, boolean muted);
  private native int nativeNotifyEarPhonePlugged(boolean plugged);
  private native int nativePauseAVFileFromLibrary(String url, boolean pause);
  private native int nativePauseAllEffects();
  private native int nativePauseEffect(int soundId);
  private native int nativePausePlayingMovie(String mediaFile, boolean pause);
  private native int nativePauseServerRecord();
  private native int nativePlayAVFileFromLibrary(String url, String attributes);
  private native int nativePlayEffect(int soundId, String url, int loopCount,
                                      double pitch, double pan, int gain,
                                      boolean toPublish, long startPos, long stopPos);
  private native int nativePreloadEffect(int soundId, String url);
  private native int nativePubMsg(String msgId, String msgName, String toId, String data,
                                  String associatedUserId, String associatedMsgId, boolean save, String extendInfo);
  private native int nativePublishStream(String cameraId);
  private native int nativePublishStreamTo(String cameraId, String to);
  /**
   * The byte arrays are filled or read in place by native code. Their size and sample layout
   * follow the rates given to setPlaybackAudioFrameParameters and
   * setExternalAudioSourceParameters.
   */
  private native int nativePullPlaybackAudioFrame(byte[] data);
  private native int nativePushSourceAudioFrame(byte[] data);
  /**
   * The publishing flag is the per-source LocalVideoInfo.publishing value, snapshotted in
   * onCapturerFrame.
   */
  private native int nativePushVideoFrame(String cameraId, VideoFrame frame, boolean publishing);
  private native int nativeReleaseEngine();
  private native int nativeRemovePublishStreamUrl(String url);
  private native int nativeRenewToken(String token);
  private native int nativeResetCameraKeystoning(String cameraId);
  private native int nativeResumeAllEffects();
  private native int nativeResumeEffect(int soundId);
  private native int nativeResumeServerRecord();
  private native int nativeSeekAVFileFromLibrary(String url, long pos);
  private native int nativeSendChatMsg(String toId, String message, String extraData);
  private native int nativeSendStreamMessage(byte[] data);
  private native int nativeSendTranslateMsg(String message, String fromTranslateLanguage);
  private native int nativeSetAudioEffectPreset(int preset);
  private native int nativeSetAudioQuality(int quality);
  private native int nativeSetBeautyEffectOptions(String cameraId, boolean enable, Structs.BeautyOptions options);
  private native int nativeSetCameraFlipMode(String cameraId, boolean horizontalFlip, boolean verticalFlip);
  private native int nativeSetChannelProfile(int profile);
  private native int nativeSetClientRole(int role);
  private native int nativeSetDeviceInfo(String sdk, String ver,
                                         String os_ver, String manufacturer, String model, String device,
                                         String cpu, String resPath, String workPath, String packName);
  private native int nativeSetEffectsVolume(int volume);
  private native int nativeSetExternalAudioSinkParameters(int sampleRate, int samplesPerCall);
  private native int nativeSetExternalAudioSourceParameters(int sampleRate, int samplesPerCall);
  private native int nativeSetInEarMonitoringVolume(int volume);
  private native int nativeSetLiveTranscoding(String json);
  private native int nativeSetLocalPublishFallbackOption(int option);
  private native int nativeSetLocalVoiceEqualization(int bandFrequency, int bandGain);
  private native int nativeSetLocalVoicePitch(double pitch);
  private native int nativeSetLocalVoiceReverb(int reverb, double level);
  private native int nativeSetMoviePosition(String mediaFile, long pos);
  private native int nativeSetPlaybackAudioFrameParameters(int sampleRate, int channel, int mode);
  private native int nativeSetPlayoutVolumeRatio(float ratio);
  private native int nativeSetProperty(String uid, String tellWhom, String properties);
  private native int nativeSetPublishStreamInfo(String streamInfo, String cameraId);
  private native int nativeSetPublishedStreamTo(String cameraId, String to);
  private native int nativeSetRecordingAudioFrameParameters(int sampleRate, int channel, int mode);
  private native int nativeSetRemoteDefaultVideoStreamType(int type);
  private native int nativeSetRemoteSubscribeFallbackOption(int option);
  private native int nativeSetRemoteVideoStreamType(String uid, int streamType);
  private native int nativeSetRemoteVoicePosition(String uid, double pan, double gain);
  private native int nativeSetSdkLogFile(String file);
  private native int nativeSetSdkLogLevel(int level);
  private native int nativeSetTranslatorLanguage(String uid, String language);
  private native int nativeSetVideoEffectOptions(boolean enable, float sharpLevel, float thinFaceLevel, float bigEyesLevel, int sticker, String sourceID);
  private native int nativeSetVideoEncoderConfiguration(String cameraId, int w, int h, int f, int mode);
  private native int nativeSetVolumeOfEffect(int soundId, int volume);
  private native int nativeStartChannelMediaRelay(String configuration);
  private native int nativeStartEchoTest(int intervalInSeconds);
  private native int nativeStartLastmileProbeTest(Structs.LastmileProbeConfig config);
  private native int nativeStartPlayingAllRemoteVideo();
  private native int nativeStartPlayingMovie(String mediaFile, boolean toPublish, boolean cycle, boolean paused);
  private native int nativeStartPlayingRemoteVideo(String streamId);
  private native int nativeStartRecordingVoiceClip(String file, int length, int type);
  private native int nativeStartServerRecord();
  private native int nativeStopAllEffects();
  private native int nativeStopChannelMediaRelay();
  private native int nativeStopEchoTest();
  private native int nativeStopEffect(int soundId);
  private native int nativeStopLastmileProbeTest();
  private native int nativeStopPlayingAllRemoteVideo();
  private native int nativeStopPlayingMovie(String mediaFile);
  private native int nativeStopPlayingRemoteVideo(String streamId);
  private native int nativeStopRecordingVoiceClip(String file);
  private native int nativeStopServerRecord();
  private native int nativeSubscribeStream(String streamId);
  private native int nativeTranslateWavFileToText(String file);
  private native int nativeUnloadEffect(int soundId);
  private native int nativeUnplayAVFileFromLibrary(String url);
  private native int nativeUnpublishStream(String cameraId);
  private native int nativeUnsubscribeStream(String streamId);
  private native int nativeUpdateChannelMediaRelay(String configuration);

  static {
    // Runs once when the class is first initialized. imgprocess is loaded before the library that
    // holds this class's native methods, and a missing library makes class initialization fail
    // with UnsatisfiedLinkError.
    System.loadLibrary("imgprocess");
    System.loadLibrary("gardavex_rtc_jni");
  }

  /**
   * Retries capturer creation on the main thread every MONITOR_DELAY_MS: each source that
   * enableLocalVideo wants open but has no capturer gets one created and started. It is started by
   * initVideoDevice.
   */
  private class MonitorCameras implements Runnable {
    public void run() {
      // Returning here also skips the repost below, so the loop ends for good once the engine is
      // uninitialized.
      if (mContext == null || mVdm == null) {
        return;
      }
      // In multi-camera mode the first run returns before reposting, so no retries happen in that
      // mode.
      if (mEnableMultiCamera) {
        return;
      }
      // Walks the map directly rather than a copy, which works because it only changes fields of
      // the entries and never adds or removes keys.
      Iterator<Map.Entry<String, LocalVideoInfo>> iter = mId2LocalInfo.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, LocalVideoInfo> entry = iter.next();
        String sourceId = entry.getKey();
        LocalVideoInfo info = entry.getValue();
        // Example: enableLocalVideo(id, true) set toOpenCapturer but createCapturer returned null,
        // for instance while the camera was busy; this branch tries again every 3 s until a
        // capturer is created and started.
        if (info.toOpenCapturer && info.capturer == null) {
          info.capturer = mVdm.createCapturer(sourceId);
          // A failed creation leaves capturer null, so the next tick tries that source again.
          if (info.capturer == null) {
            continue;
          }
          info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
        }
      }
      // Reposting at the end makes it a fixed-delay loop: the next run is 3 s after this one
      // finishes.
      mHandler.postDelayed(this, MONITOR_DELAY_MS);
    }
  }

  /**
   * Returns 0 on success, or -1 for a null context or a failed native init. On an already
   * initialized engine it only swaps the listener and fills in any device manager that is still
   * missing. Because initVideoDevice returns early once mVdm exists, a second call cannot change
   * enableMultiCamera.
   */
  public int initEngine(final Context context, final RtcEngineListener listener, final String configs, final String appId, final boolean enableMultiCamera) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (context == null) {
          ret = -1;
          return;
        }

        CHLOG_I("app name: " + ChUtils.getAppName(context) + " package name: " + ChUtils.getPackageName(context));
        logMessage(2, "[java-sdk] initEngine(), enableMultiCamera=" + enableMultiCamera + ", listener=" + listener,
          "RtcEngineImpl.java", 0);

        // Re-entry path. The native engine is not touched again, but initVideoDevice and
        // initAudioDevice still create managers that an earlier initEngine2 call skipped.
        if (mContext != null) {
          mProxy.setListener(listener);
          initVideoDevice(enableMultiCamera);
          initAudioDevice();
          AudioManager mode = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
          CHLOG_I("AudioManager mode: " + mode.getMode());
          return;
        }

        // init webrtc-specific modules
        ContextUtils.initialize(context);
        // Applied before native init, so WebRTC's audio layer starts with the 16 kHz default.
        WebRtcAudioUtils.setDefaultSampleRateHz(AUDIO_SAMPLE_RATE);

        // mContext and mProxy are assigned before nativeInitEngine so that anything called back
        // during init already sees them. The failure branch resets both so the engine reads as
        // uninitialized.
        mContext = context;
        mProxy = new RtcEngineListenerProxy(listener);
        if (nativeInitEngine(mProxy, RtcEngineImpl.this, configs, appId, 0) != 0) {
          logMessage(4, "[java-sdk] initEngine(), nativeInitEngine() failed",
            "RtcEngineImpl.java", 0);
          mContext = null;
          mProxy = null;
          ret = -1;
          return;
        }

        // Runs before the device managers, so native code has the resource and cache paths before
        // any capture starts.
        logDeviceInfo();
        initVideoDevice(enableMultiCamera);
        initAudioDevice();
        // Reports the headset state the audio manager selected at start-up; later changes arrive
        // through onAudioDeviceChanged.
        nativeNotifyEarPhonePlugged(mAdm.selectedAudioDevice == AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
        AudioManager mode = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        CHLOG_I("AudioManager mode: " + mode.getMode());
      }
    });
    return ret;
  }

  /**
   * Idempotent: it returns at once while uninitialized or when a video manager already exists.
   * Permission and init failures are reported to the listener as state 3 with error 2 or 1, but
   * setup continues, so map entries and the monitor loop still exist afterwards.
   */
  private void initVideoDevice(boolean enableMultiCamera) {
    if (mContext == null) {
      return;
    }
    if (mVdm != null) {
      return;
    }

    logMessage(2, "[java-sdk] initVideoDevice(), enableMultiCamera=" + enableMultiCamera,
      "RtcEngineImpl.java", 0);

    // prepare resources for capturer
    mVdm = RtcVideoManager.create(mContext, this, enableMultiCamera);
    // Recorded only here, so the flag always matches the manager created just above.
    mEnableMultiCamera = enableMultiCamera;
    if (mContext.checkCallingOrSelfPermission(CAMERA_PERMISSIONS) != PackageManager.PERMISSION_GRANTED) {
      logMessage(4, "[java-sdk] initVideoDevice(), Failed to check camera permissions",
        "RtcEngineImpl.java", 0);
      Logging.e(TAG, "Failed to check camera permissions");
      mProxy.onLocalVideoStateChanged(mVdm.getDefaultSourceId(), 3, 2);
    }

    // A failed init does not stop the setup; later capturer creation goes through the same manager
    // and is retried by the monitor loop.
    if (!mVdm.init()) {
      logMessage(4, "[java-sdk] initVideoDevice(), mVdm.init() failed",
        "RtcEngineImpl.java", 0);
      mProxy.onLocalVideoStateChanged(mVdm.getDefaultSourceId(), 3, 1);
    }

    // These default source ids become the only keys in mId2LocalInfo; each starts with SD capture
    // size, 10 fps and every flag off.
    String[] sourceIds = mVdm.getDefaultSourceIds();
    for (String sourceId : sourceIds) {
      mId2LocalInfo.put(sourceId, new LocalVideoInfo());
    }

    // Native code is told the mode before the monitor's first run, which comes 3 s later.
    nativeEnableMultiCamera(enableMultiCamera);
    mHandler.postDelayed(mMonitor, MONITOR_DELAY_MS);
  }

  /**
   * Idempotent like initVideoDevice. A missing microphone permission is reported as state 3 with
   * error 2, but the audio manager is still created and started.
   */
  private void initAudioDevice() {
    if (mContext == null) {
      return;
    }
    if (mAdm != null) {
      return;
    }

    logMessage(2, "[java-sdk] initAudioDevice()", "RtcEngineImpl.java", 0);

    // prepare resources for recorder
    if (mContext.checkCallingOrSelfPermission(MIC_PERMISSIONS) != PackageManager.PERMISSION_GRANTED) {
      logMessage(4, "[java-sdk] initAudioDevice(), Failed to check mic permissions",
        "RtcEngineImpl.java", 0);
      Logging.e(TAG, "Failed to check mic permissions");
      mProxy.onLocalAudioStateChanged(3, 2);
    }

    // start(this) makes this engine the receiver of audio route changes handled in
    // onAudioDeviceChanged.
    mAdm = AppRTCAudioManager.create(mContext);
    mAdm.start(this);

    // Registered after the manager starts. uninitEngine clears it with null so recorded samples
    // stop reaching the engine.
    WebRtcAudioRecord.setOnAudioSamplesReady(this);
  }

  /**
   * Collects app, OS and hardware descriptors, unpacks the bundled resources into the cache, and
   * hands everything to nativeSetDeviceInfo. An empty resource path is passed as is when unpacking
   * fails.
   */
  private void logDeviceInfo() {
    if (mContext == null) {
      return;
    }

    String appVer = "";
    try {
      PackageInfo info = mContext.getPackageManager().getPackageInfo(
        mContext.getPackageName(), 0);
      appVer = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Example: with the default UI_VER and an app versionName of 2.1 this gives "3.6.2 (UI 0.0.0,
    // APK 2.1)"; if the package lookup fails, the APK part is empty.
    String sdkVer = SDK_VER + " (UI " + UI_VER + ", APK " + appVer + ")";
    String osVer = "Android " + Build.VERSION.RELEASE;
    // Joined with a dash, for example "Maker-Model"; hardwareCpu has the same form with the board
    // name and the primary ABI.
    String manufacturerModel = Build.MANUFACTURER + "-" + Build.MODEL;
    String hardwareCpu = Build.HARDWARE + "-" + Build.CPU_ABI;

    List<String> resources = new ArrayList<>();
    // The first resource is added without an existence check; if that asset is missing its copy
    // fails and prepareResourceFiles returns an empty path.
    resources.add("cloudhubres001");
    // The optional resources are only added when a file with that exact name sits in the asset
    // root.
    if (checkAssertFileExist("cloudhubres002")) {
       resources.add("cloudhubres002");
    }
    if (checkAssertFileExist("cloudhubres003")) {
      resources.add("cloudhubres003");
    }

    String[] res = new  String[resources.size()];
    resources.toArray(res);

    // Returns the directory holding the unpacked files, or an empty string if the directory or any
    // copy fails.
    String resPath = prepareResourceFiles(res);
    String workPath = prepareCacheDirectory();

    // get package name for android
    String packName = mContext.getPackageName();

    String info = "setDeviceInfo(), " + sdkVer + " on " + osVer + " with " + hardwareCpu;
    Logging.d(TAG, info);
    logMessage(2, "[java-sdk] logDeviceInfo(), info=" + info, "RtcEngineImpl.java", 0);

    // The manufacturer and model go in both separately and joined as manufacturerModel; packName
    // lets native code identify the host app.
    nativeSetDeviceInfo("Android", sdkVer, osVer, Build.MANUFACTURER, Build.MODEL, manufacturerModel, hardwareCpu,
        resPath, workPath, packName);
  }

  /**
   * Copies one asset to the given file in 1024-byte chunks and returns the file's path, or an
   * empty string on any exception. Example: a 2500-byte asset is written as 1024, 1024 and 452
   * bytes before read returns -1.
   */
  private String writeTmpFileFromAssets(String name, File files) {
    try (InputStream inputStream = mContext.getAssets().open(name);
         FileOutputStream outputStream = new FileOutputStream(files)) {
      // available() is only an estimate of the asset size and is used here only for logging.
      Log.e("jdoe", name + " size: " + inputStream.available());
      File outFile = files;

      byte[] buf = new byte[1024];
      int len = inputStream.read(buf);
      // Taken from the first chunk and only logged; for an asset shorter than 514 bytes these stay
      // 0 from the fresh array rather than throwing.
      byte a = buf[512];
      byte b = buf[513];
      // Writes only len bytes each time, so the short final chunk does not copy stale bytes from
      // the previous read.
      while (len != -1) {
        outputStream.write(buf, 0, len);
        len = inputStream.read(buf);
      }
      inputStream.close();
      outputStream.close();
      Log.e("jdoe", "outsize: " + outFile.length() + " byte " + a + " " + b);
      // Reached only after all bytes were written; prepareResourceFiles treats any other outcome
      // as failure.
      return outFile.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Returns the app cache directory, or the java.io.tmpdir system property, or "." when that
   * property is unset; native code receives the result as its work path.
   */
  private String prepareCacheDirectory() {
    File file = null;
    file = mContext.getCacheDir();
    if (file == null) {
      file = new File(System.getProperty("java.io.tmpdir", "."));
    }
    if (file == null) {
      return "";
    }
    return file.toString();
  }

  /**
   * Resources are unpacked into <cache dir>/gardavex/<first word of SDK_VER>. With SDK_VER at
   * 3.6.2 the directory ends in gardavex/3.6.2, so each SDK version gets its own copy.
   */
  private String prepareResourceFiles(String[] resourceFiles) {
    // prepare directory for resources
    String version = SDK_VER;
    // Keeps only the text before the first space. SDK_VER has no space, so the whole "3.6.2" is
    // used.
    String[] result = version.split(" ", 2);
    String v = (result.length > 0) ? result[0] : "";
    // An empty version would give a new timestamped directory on every start, so nothing cached
    // earlier is reused.
    if (v == null || v.isEmpty()) {
      v = "temp" + System.currentTimeMillis();
    }
    // Uses the same fallback order as prepareCacheDirectory, so resources and the work path sit
    // under the same root.
    File cacheDirectory = mContext.getCacheDir();
    if (cacheDirectory == null) {
      cacheDirectory = new File(System.getProperty("java.io.tmpdir", "."));
    }
    if (cacheDirectory == null) {
      return "";
    }

    File resPath = new File(cacheDirectory + "/gardavex/" + v);
    // mkdirs creates missing parents too; if it fails, an empty path tells the caller no resources
    // are available.
    if (!resPath.exists()) {
      if (!resPath.mkdirs()) {
        return "";
      }
    }

    // prepare resource files
    for (String resource : resourceFiles) {
      // Files are checked one by one. A cached file is kept when its length equals the asset's
      // available() size; otherwise it is deleted and copied again.
      File file = new File(resPath + "/" + resource);
      if (file.exists()) {
        try (InputStream assetStream = mContext.getAssets().open(resource)) {
          // Example: a cached file of 1000 bytes against an asset reporting 1200 is logged as
          // "1000 ---> 1200", deleted and rewritten; a match of 1200 and 1200 skips to the next
          // resource.
          int availableSize = assetStream.available();
          long size = file.length();
          if (size != availableSize) {
            CHLOG_W("update resource file(" + resource + "), size: " + size + " ---> " + availableSize);
            file.delete();
            file = new File(resPath + "/" + resource);
          } else {
            continue;
          }
        } catch (Exception e) {
          e.printStackTrace();
          // If the asset cannot be opened for the size check, the cached file is left as it is and
          // not rewritten.
          continue;
        }
      }
      // One failed copy makes the whole result empty, even when earlier resources were written.
      if (writeTmpFileFromAssets(resource, file).isEmpty()) {
        return "";
      }
    }

    return resPath.toString();
  }

  /**
   * Tears down in dependency order: closes every local capturer and renderer, leaves the channel
   * while native code is still alive, releases native code, stops audio, then clears the maps and
   * resets fields. It returns 0 whether or not any step failed.
   */
  public int uninitEngine() {
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        CHLOG_D("uninitEngine() in");
        ThreadUtils.checkIsOnMainThread();

        // enableLocalVideo and stopPlayingLocalVideo only change entry fields, so iterating the
        // live map here does not break the iterator.
        Iterator<Map.Entry<String, LocalVideoInfo>> item = mId2LocalInfo.entrySet().iterator();
        while (item.hasNext()) {
          Map.Entry<String, LocalVideoInfo> entry = item.next();
          enableLocalVideo(entry.getKey(), false);
          stopPlayingLocalVideo(entry.getKey());
        }

        // Called before nativeReleaseEngine so remote renderers, movies and the native leave all
        // run against a live engine.
        leaveChannel();

        nativeReleaseEngine();

        // mAdm is null after initEngine2 or initEngine3, so the stop is guarded.
        if (mAdm != null) {
          mAdm.stop();
          mAdm = null;
        }
        WebRtcAudioRecord.setOnAudioSamplesReady(null);

        // Clearing the maps after the native release means no frame callback finds an entry
        // holding a renderer that was already released.
        mId2LocalInfo.clear();
        mId2RemoteInfo.clear();
        mUserID2RemoteInfo.clear();
        mLocalMovies.clear();

        // Pending MonitorCameras and RestartCamera tasks stay queued on the handler but return at
        // once because mContext is null. mVdm is only dropped here, not disposed.
        mContext = null;
        mProxy = null;
        mVdm = null;
        mTotalFrames = 0;
        mLogFrameTick = 0;
        mEnableMultiCamera = false;
        mExternalAudioDevices = false;
        mHookAllRemoteVideoFrame = false;
        CHLOG_D("uninitEngine() out");
      }
    });

    return 0;
  }

  /**
   * Registers a second-generation listener. On an engine that is already running it adds the
   * listener to the existing proxy; a fresh start initializes native code and resources only, so
   * mVdm and mAdm stay null and camera and local audio methods return -1.
   */
  public int initEngine2(final Context context, final RtcEngineListener2 listener2, final String configs, final String appId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (context == null || listener2 == null) {
          ret = -1;
          return;
        }

        CHLOG_I("app name: " + ChUtils.getAppName(context) + " package name: " + ChUtils.getPackageName(context));

        // Unlike initEngine, re-entry here adds a listener instead of replacing one and creates no
        // device managers.
        if (mContext != null) {
          mProxy.addListener2(listener2);
          AudioManager mode = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
          CHLOG_I("AudioManager mode: " + mode.getMode());
          ret = 0;
          return;
        }

        logMessage(2, "[java-sdk] initEngine2()", "RtcEngineImpl.java", 0);

        // init webrtc-specific modules
        ContextUtils.initialize(context);
        WebRtcAudioUtils.setDefaultSampleRateHz(AUDIO_SAMPLE_RATE);

        mContext = context;
        mProxy = new RtcEngineListenerProxy(listener2);
        // Uses the same native flags as initEngine; only the proxy is built from listener2 instead
        // of a RtcEngineListener.
        if (nativeInitEngine(mProxy, RtcEngineImpl.this, configs, appId, 0) != 0) {
          logMessage(4, "[java-sdk] initEngine2(), nativeInitEngine() failed",
            "RtcEngineImpl.java", 0);
          mContext = null;
          mProxy = null;
          ret = -1;
          return;
        }

        logDeviceInfo();
        AudioManager mode = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        CHLOG_I("AudioManager mode: " + mode.getMode());
      }
    });
    return ret;
  }

  /**
   * Start-up for apps that bring their own audio: the camera path is set up, no audio manager is
   * created, and mExternalAudioDevices becomes true. It returns -1 when the engine is already
   * initialized, unlike the other two variants.
   */
  public int initEngine3(final Context context, final RtcEngineListener listener, final String configs,
                         final String appId, final boolean enableMultiCamera) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (context == null || listener == null) {
          ret = -1;
          return;
        }

        CHLOG_I("app name: " + ChUtils.getAppName(context) + " package name: " + ChUtils.getPackageName(context));
        logMessage(2, "[java-sdk] initEngine3(), enableMultiCamera=" + enableMultiCamera + ", listener=" + listener,
          "RtcEngineImpl.java", 0);

        if (mContext != null) {
          ret = -1;
          return;
        }

        // init webrtc-specific modules
        ContextUtils.initialize(context);

        mContext = context;
        mProxy = new RtcEngineListenerProxy(listener);
        // The flag value 12 is the only difference in the native call from the other variants.
        if (nativeInitEngine(mProxy, RtcEngineImpl.this, configs, appId, 4 + 8) != 0) {
          logMessage(4, "[java-sdk] initEngine3(), nativeInitEngine() failed",
            "RtcEngineImpl.java", 0);
          mContext = null;
          mProxy = null;
          ret = -1;
          return;
        }

        logDeviceInfo();

        initVideoDevice(enableMultiCamera);
        // Set after video setup. From here on enableLocalAudio and the voice-clip methods proceed
        // without mAdm, and the speakerphone methods return -1.
        mExternalAudioDevices = true;

        AudioManager mode = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        CHLOG_I("AudioManager mode: " + mode.getMode());
      }
    });
    return ret;
  }

  /**
   * Replaces the RtcEngineListener held by the proxy; returns -1 before initialization because
   * mProxy does not exist yet.
   */
  public int setListener(final RtcEngineListener listener) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null) {
          ret = -1;
          return;
        }
        mProxy.setListener(listener);
      }
    });
    return ret;
  }

  /**
   * Returns -1 for a null listener or an uninitialized engine, otherwise adds the listener to the
   * proxy and returns 0.
   */
  public int addListener2(final RtcEngineListener2 listener2) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (listener2 == null || mContext == null) {
          ret = -1;
          return;
        }
        mProxy.addListener2(listener2);
      }
    });
    return ret;
  }

  public int removeListener2(final RtcEngineListener2 listener2) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (listener2 == null || mContext == null) {
          ret = -1;
          return;
        }
        mProxy.removeListener2(listener2);
      }
    });
    return ret;
  }

  public int logMessage(int level, String message, String file, int line) {
    return nativeLogMessage(level, message, file, line);
  }

  /**
   * Both log settings are forwarded directly on the caller's thread.
   */
  public int setSdkLogFile(String file) {
    return nativeSetSdkLogFile(file);
  }

  public int setSdkLogLevel(int level) {
    return nativeSetSdkLogLevel(level);
  }

  /**
   * ret is overwritten with the native value, so any int native code returns, including negatives,
   * reaches the caller unchanged.
   */
  public int getConnectionState() {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        ret = nativeGetConnectionState();
      }
    });
    return ret;
  }

  /**
   * Like most setters below, it logs and forwards on the main thread. ret is written inside the
   * runnable and read after runOnUiThreadBlocking returns.
   */
  public int setChannelProfile(final int profile) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setChannelProfile(), profile=" + profile,
          "RtcEngineImpl.java", 0);
        ret = nativeSetChannelProfile(profile);
      }
    });
    return ret;
  }

  public int setClientRole(final int role) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setClientRole(), role=" + role, "RtcEngineImpl.java", 0);
        ret = nativeSetClientRole(role);
      }
    });
    return ret;
  }

  /**
   * The publish flags go only to native code; no LocalVideoInfo.publishing flag changes, so
   * onCapturerFrame keeps using the flag set by publishStream, publishStreamTo,
   * setChannelPublishing or unpublishStream.
   */
  public int joinChannel(final String channelId, final String uid, final String token, final String properties,
                         final boolean autoSubscribeAudio, final boolean autoSubscribeVideo,
                         final boolean publishLocalAudio, final boolean publishLocalVideo) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] joinChannel(), channelId=" + channelId + ", uid=" + uid,
          "RtcEngineImpl.java", 0);
        ret = nativeJoinChannel(channelId, uid, token, properties, autoSubscribeAudio, autoSubscribeVideo,
          publishLocalAudio, publishLocalVideo);
      }
    });
    return ret;
  }

  /**
   * Stops everything this class tracks for the channel before telling native code to leave: local
   * publishing flags, user-keyed renderers, stream-keyed renderers and movies. The nested wrappers
   * each write ret, so the native leave result is assigned last and is what the caller gets.
   */
  public int leaveChannel() {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        // stop all publishing streams
        Iterator<Map.Entry<String, LocalVideoInfo>> item = mId2LocalInfo.entrySet().iterator();
        // Only the Java flags change here; capturers keep running, so frames go on reaching native
        // code marked as not publishing.
        while (item.hasNext()) {
          Map.Entry<String, LocalVideoInfo> entry = item.next();
          LocalVideoInfo info = entry.getValue();
          info.publishing = false;
        }

        // stop all playing remote streams
        Map<String, RemoteVideoInfo> tmpInfo = new HashMap<>(mUserID2RemoteInfo);
        // Iterates a copy because stopPlayingRemoteVideoWithUserID removes keys from the live map.
        // Outside multi-camera mode only; in that mode the call returns -1 and leaves each entry
        // in place.
        Iterator<Map.Entry<String, RemoteVideoInfo>> entries = tmpInfo.entrySet().iterator();
        while (entries.hasNext()) {
          Map.Entry<String, RemoteVideoInfo> entry = entries.next();
          String uid = entry.getKey();
          stopPlayingRemoteVideoWithUserID(uid);
        }

        // Hook flags are cleared on the live entries first, then the keys are copied for the same
        // reason as above. Entries with no renderer are rejected by stopPlayingRemoteVideo, so
        // they remain in the map with hooking false.
        tmpInfo = new HashMap<>();
        entries = mId2RemoteInfo.entrySet().iterator();
        while (entries.hasNext()) {
          Map.Entry<String, RemoteVideoInfo> entry = entries.next();
          tmpInfo.put(entry.getKey(), entry.getValue());
          entry.getValue().hooking = false;
        }
        entries = tmpInfo.entrySet().iterator();
        while (entries.hasNext()) {
          Map.Entry<String, RemoteVideoInfo> entry = entries.next();
          String streamId = entry.getKey();
          stopPlayingRemoteVideo(streamId);
        }

        // stop all playing movies
        Set<String> tmpSet = new HashSet<>();
        // Copied into a separate set because stopPlayingMovie removes each file from mLocalMovies.
        Iterator<String> i = mLocalMovies.iterator();
        while (i.hasNext()) {
          String mediaFile = i.next();
          tmpSet.add(mediaFile);
        }
        Iterator<String> iter = tmpSet.iterator();
        while (iter.hasNext()) {
          String mediaFile = iter.next();
          stopPlayingMovie(mediaFile);
        }

        logMessage(2, "[java-sdk] leaveChannel()", "RtcEngineImpl.java", 0);
        // Cleared before the native leave so onRemoteVideoFrame stops passing frames of
        // unregistered streams to the hook.
        mHookAllRemoteVideoFrame = false;
        ret = nativeLeaveChannel();
      }
    });
    return ret;
  }

  /**
   * Needs an initialized engine plus either an audio manager or external audio. Enabling also
   * unmutes the manager's microphone; disabling leaves the manager's mute state alone and relies
   * on native code.
   */
  public int enableLocalAudio(final boolean enable) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        // Example: after initEngine2 (no manager, not external) this returns -1; after initEngine3
        // it passes with mAdm null and the unmute is skipped.
        if ((mContext == null) || (!mExternalAudioDevices && mAdm == null)) {
          ret = -1;
          return;
        }
        if (enable) {
          if (mAdm != null) {
            mAdm.setMicrophoneMute(false);
          }
        }
        logMessage(2, "[java-sdk] enableLocalAudio(), enable=" + enable,
          "RtcEngineImpl.java", 0);
        ret = nativeEnableLocalAudio(enable);
      }
    });
    return ret;
  }

  /**
   * Reuses ret as a 0/-1 carrier and converts it to a boolean: true only when the audio manager's
   * default device is SPEAKER_PHONE. External audio or an uninitialized engine gives false.
   */
  public boolean isSpeakerphoneEnabled() {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mExternalAudioDevices) {
          ret = -1;
          return;
        }
        if (mContext == null || mAdm == null) {
          ret = -1;
          return;
        }
        ret = (mAdm.getDefaultAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) ? 0 : -1;
      }
    });
    return ret == 0;
  }

  /**
   * Sets the audio manager's default device rather than calling native code: true picks
   * SPEAKER_PHONE, false picks EARPIECE. ret stays 0 on success.
   */
  public int setEnableSpeakerphone(final boolean enable) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mExternalAudioDevices) {
          ret = -1;
          return;
        }
        if (mContext == null || mAdm == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] setEnableSpeakerphone(), enable=" + enable,
          "RtcEngineImpl.java", 0);
        if (enable) {
          mAdm.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
          mAdm.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
      }
    });
    return ret;
  }

  public int muteAllRemoteAudioStreams(final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] muteAllRemoteAudioStreams(), mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteAllRemoteAudioStreams(mute);
      }
    });
    return ret;
  }

  public int muteRemoteAudioStream(final String uid, final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] muteRemoteAudioStream(), uid=" + uid + ", mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteRemoteAudioStream(uid, mute);
      }
    });
    return ret;
  }

  public int muteLocalAudioStream(final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        logMessage(2, "[java-sdk] muteLocalAudioStream(), mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteLocalAudioStream(mute);
      }
    });
    return ret;
  }

  /**
   * Forwarded on the caller's thread, unlike the muting methods above, which hop to the main
   * thread.
   */
  public int adjustUserPlaybackSignalVolume(final String uid, final int volume) {
    return nativeAdjustUserPlaybackSignalVolume(uid, volume);
  }

  public int enableAudioVolumeIndication(final int interval) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] enableAudioVolumeIndication(), interval=" + interval,
          "RtcEngineImpl.java", 0);
        ret = nativeEnableAudioVolumeIndication(interval);
      }
    });
    return ret;
  }

  /**
   * The messaging wrappers write no log line and return the native result unchanged.
   */
  public int sendChatMsg(final String toId, final String message, final String extraData) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        ret = nativeSendChatMsg(toId, message, extraData);
      }
    });
    return ret;
  }

  public int pubMsg(final String msgId, final String msgName, final String toId, final String data,
                    final String associatedUserId, final String associatedMsgId, final boolean save,
                    final String extendInfo) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        ret = nativePubMsg(msgId, msgName, toId, data, associatedUserId, associatedMsgId, save, extendInfo);
      }
    });
    return ret;
  }

  public int delMsg(final String msgId, final String msgName, final String toId, final String data) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        ret = nativeDelMsg(msgId, msgName, toId, data);
      }
    });
    return ret;
  }

  public int setProperty(final String uid, final String tellWhom, final String properties) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        ret = nativeSetProperty(uid, tellWhom, properties);
      }
    });
    return ret;
  }

  /**
   * Direct on the caller's thread; the byte array is handed to native code as it is.
   */
  public int sendStreamMessage(byte[] data) {
    return nativeSendStreamMessage(data);
  }

  /**
   * The stream-URL and publishing-control methods from here on run on the caller's thread and only
   * add a log line before the native call.
   */
  public int addPublishStreamUrl(String url) {
    logMessage(2, "[java-sdk] addPublishStreamUrl(), url=" + url,
      "RtcEngineImpl.java", 0);
    return nativeAddPublishStreamUrl(url);
  }

  public int removePublishStreamUrl(String url) {
    logMessage(2, "[java-sdk] removePublishStreamUrl(), url=" + url,
      "RtcEngineImpl.java", 0);
    return nativeRemovePublishStreamUrl(url);
  }

  /**
   * Serializes the transcoding settings into the JSON string the native layer expects. The numeric
   * fields come first, then streamCount; the transcodingStreams array is added only when the array
   * is non-null and non-empty.
   */
  public int setLiveTranscoding(Structs.LiveTranscoding transcoding) {
    String jsonString = "";
    jsonString += "{";
    jsonString += "\"width\": ";
    jsonString += transcoding.width;
    jsonString += ", ";

    jsonString += "\"height\": ";
    jsonString += transcoding.height;
    jsonString += ", ";

    jsonString += "\"videoBitrate\": ";
    jsonString += transcoding.videoBitrate;
    jsonString += ", ";

    jsonString += "\"videoFramerate\": ";
    jsonString += transcoding.videoFramerate;
    jsonString += ", ";

    jsonString += "\"videoGop\": ";
    jsonString += transcoding.videoGop;
    jsonString += ", ";

    jsonString += "\"audioSampleRate\": ";
    jsonString += transcoding.audioSampleRate;
    jsonString += ", ";

    jsonString += "\"audioBitrate\": ";
    jsonString += transcoding.audioBitrate;
    jsonString += ", ";

    jsonString += "\"audioChannels\": ";
    jsonString += transcoding.audioChannels;
    jsonString += ", ";

    jsonString += "\"streamCount\": ";
    // Example: two streams give "streamCount": 2, "transcodingStreams": [{...}, {...}]; a null or
    // empty array gives "streamCount": 0 and no array key.
    if (transcoding.transcodingStreams != null && transcoding.transcodingStreams.length > 0) {
      jsonString += transcoding.transcodingStreams.length;
      jsonString += ", ";

      jsonString += "\"transcodingStreams\": ";
      jsonString += "[";
      for (int i = 0; i < transcoding.transcodingStreams.length; ++i) {
        Structs.TranscodingStream stream = transcoding.transcodingStreams[i];
        jsonString += "{";

        jsonString += "\"uid\": \"";
        jsonString += stream.uid;
        jsonString += "\", ";

        jsonString += "\"type\": \"";
        // The type text comes from getMediaTypeString, while the default sourceID below uses its
        // own names for the same codes.
        jsonString += getMediaTypeString(stream.type);
        jsonString += "\", ";

        jsonString += "\"sourceID\": \"";
        // When no sourceId is given it is derived from the type: 3 gives "default_source_id", 5
        // gives "file", 6 gives "screen", and any other type leaves "sourceID": "".
        if (stream.sourceId != null && !stream.sourceId.isEmpty()) {
          jsonString += stream.sourceId;
        } else {
          switch (stream.type) {
            case 3:
              jsonString += "default_source_id";
              break;
            case 5:
              jsonString += "file";
              break;
            case 6:
              jsonString += "screen";
              break;
          }
        }
        jsonString += "\", ";

        jsonString += "\"x\": ";
        jsonString += stream.x;
        jsonString += ", ";

        jsonString += "\"y\": ";
        jsonString += stream.y;
        jsonString += ", ";

        jsonString += "\"width\": ";
        jsonString += stream.width;
        jsonString += ", ";

        jsonString += "\"height\": ";
        jsonString += stream.height;
        jsonString += ", ";

        jsonString += "\"zOrder\": ";
        jsonString += stream.zOrder;
        jsonString += "}";

        // The comma goes only between objects: for i from 0 to length-2, so the last object is not
        // followed by one.
        if (i < transcoding.transcodingStreams.length - 1) {
          jsonString += ", ";
        }
      }
      jsonString += "]";
    } else {
      jsonString += "0";
    }
    jsonString += "}";

    // The full JSON goes into the log, including user ids and layout.
    logMessage(2, "[java-sdk] setLiveTranscoding(), json=" + jsonString,
      "RtcEngineImpl.java", 0);
    return nativeSetLiveTranscoding(jsonString);
  }

  public int translateWavFileToText(String json) {
    return nativeTranslateWavFileToText(json);
  }

  /**
   * Keystone correction for one capture source. It returns -1 while no video manager exists or
   * when the resolved source has no local entry, and otherwise the native result.
   */
  public int correctCameraKeystoning(final String cameraId, final float fromX, final float fromY,
                                     final float toX, final float toY) {
    ret = 0;

    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        // Resolution pattern shared by most camera methods: a null or unknown id falls back to the
        // default source, so a wrong id silently targets the default camera rather than failing.
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] correctCameraKeystoning(), cameraId=" + sourceId + " ,"
          + " (" + fromX + ", " + fromY + ")" + "->" + "(" + toX + ", " + toY + ")",
          "RtcEngineImpl.java", 0);
        ret = nativeCorrectCameraKeystoning(sourceId, fromX, fromY, toX, toY);
      }
    });

    return ret;
  }

  public int resetCameraKeystoning(final String cameraId) {
    ret = 0;

    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] resetCameraKeystoning(), cameraId=" + sourceId,
          "RtcEngineImpl.java", 0);
        ret = nativeResetCameraKeystoning(sourceId);
      }
    });

    return ret;
  }

  /**
   * The audio effect and monitoring wrappers from here to resumeAllEffects run directly on the
   * caller's thread, log, and return the native result.
   */
  public int enableSoundPositionIndication(boolean enabled) {
    logMessage(2, "[java-sdk] enableSoundPositionIndication(" + enabled + ")",
      "RtcEngineImpl.java", 0);
    return nativeEnableSoundPositionIndication(enabled);
  }

  public int setRemoteVoicePosition(String uid, double pan, double gain) {
    return nativeSetRemoteVoicePosition(uid, pan, gain);
  }

  public int setLocalVoicePitch(double pitch) {
    logMessage(2, "[java-sdk] setLocalVoicePitch(" + pitch + ")", "RtcEngineImpl.java", 0);
    return nativeSetLocalVoicePitch(pitch);
  }

  public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
    logMessage(2, "[java-sdk] setLocalVoiceEqualization(" + bandFrequency + ", " + bandGain + ")",
      "RtcEngineImpl.java", 0);
    return nativeSetLocalVoiceEqualization(bandFrequency, bandGain);
  }

  public int setLocalVoiceReverb(int reverb, double level) {
    logMessage(2, "[java-sdk] setLocalVoiceReverb(" + reverb + ", " + level + ")",
      "RtcEngineImpl.java", 0);
    return nativeSetLocalVoiceReverb(reverb, level);
  }

  public int setAudioEffectPreset(int preset) {
    logMessage(2, "[java-sdk] setAudioEffectPreset(" + preset + ")",
      "RtcEngineImpl.java", 0);
    return nativeSetAudioEffectPreset(preset);
  }

  public int setAudioQuality(int quality) {
    logMessage(2, "[java-sdk] setAudioQuality(" + quality + ")",
      "RtcEngineImpl.java", 0);
    return nativeSetAudioQuality(quality);
  }

  public int startEchoTest(int intervalInSeconds) {
    logMessage(2, "[java-sdk] startEchoTest(), intervalInSeconds=" + intervalInSeconds,
      "RtcEngineImpl.java", 0);
    return nativeStartEchoTest(intervalInSeconds);
  }

  public int stopEchoTest() {
    logMessage(2, "[java-sdk] stopEchoTest()", "RtcEngineImpl.java", 0);
    return nativeStopEchoTest();
  }

  public int enableInEarMonitoring(boolean enabled) {
    logMessage(2, "[java-sdk] enableInEarMonitoring(" + enabled + ")",
      "RtcEngineImpl.java", 0);
    return nativeEnableInEarMonitoring(enabled);
  }

  public int setInEarMonitoringVolume(int volume) {
    logMessage(2, "[java-sdk] setInEarMonitoringVolume(" + volume + ")",
      "RtcEngineImpl.java", 0);
    return nativeSetInEarMonitoringVolume(volume);
  }

  public int pauseAllEffects() {
    logMessage(2, "[java-sdk] pauseAllEffects()", "RtcEngineImpl.java", 0);
    return nativePauseAllEffects();
  }

  public int resumeEffect(int soundId) {
    logMessage(2, "[java-sdk] resumeEffect(), soundId=" + soundId,
      "RtcEngineImpl.java", 0);
    return nativeResumeEffect(soundId);
  }

  public int resumeAllEffects() {
    logMessage(2, "[java-sdk] resumeAllEffects()", "RtcEngineImpl.java", 0);
    return nativeResumeAllEffects();
  }

  /**
   * Unlike the voice-effect calls above, this one hops to the main thread before the native call.
   */
  public int enableDualStreamMode(final boolean enabled) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] enableDualStreamMode(), enabled=" + enabled,
          "RtcEngineImpl.java", 0);
        ret = nativeEnableDualStreamMode(enabled);
      }
    });
    return ret;
  }

  // for channel methods

  public int setPublishStreamInfo(final String streamInfo, final String cameraId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        // Resolves the camera id with the usual fallback but has no init check before it, so it
        // expects mVdm to exist.
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        logMessage(2, "[java-sdk] setPublishStreamInfo(), streamInfo=" + streamInfo + ", cameraId=" + sourceId,
          "RtcEngineImpl.java", 0);
        ret = nativeSetPublishStreamInfo(streamInfo, sourceId);
      }
    });
    return ret;
  }

  /**
   * Publishes one source to the target given by "to". It returns -1 for an uninitialized engine,
   * an empty target, a missing entry or a native failure; the publishing flag becomes true only
   * after native code accepts.
   */
  public int publishStreamTo(final String cameraId, final String to) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        if (to == null || to.isEmpty()) {
          ret = -1;
          return;
        }

        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] publishStreamTo()[[[, cameraId=" + sourceId + ", to=" + to,
          "RtcEngineImpl.java", 0);
        // The two log lines bracket the native call, so only the first appears in the log when
        // native code fails.
        if (nativePublishStreamTo(sourceId, to) != 0) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] publishStreamTo()]]], cameraId=" + sourceId + ", to=" + to,
          "RtcEngineImpl.java", 0);

        info.publishing = true;
      }
    });
    return ret;
  }

  /**
   * Same contract as publishStreamTo without a target. onCapturerFrame marks frames of this source
   * as publishing only after a successful native call.
   */
  public int publishStream(final String cameraId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();

        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] publishStream()[[[, cameraId=" + sourceId,
          "RtcEngineImpl.java", 0);
        if (nativePublishStream(sourceId) != 0) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] publishStream()]]], cameraId=" + sourceId,
          "RtcEngineImpl.java", 0);
        info.publishing = true;
      }
    });
    return ret;
  }

  /**
   * Runs on the caller's thread with no native call: it only sets the flag that onCapturerFrame
   * passes to nativePushVideoFrame. The field is volatile, so the capture thread sees the change.
   */
  public int setChannelPublishing(String cameraId, boolean enable) {
    if (mContext == null || mVdm == null) {
      return -1;
    }

    String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();

    LocalVideoInfo info = mId2LocalInfo.get(sourceId);
    if (info == null) {
      return -1;
    }
    info.publishing = enable;
    return 0;
  }

  /**
   * Retargets a stream that is already published: -1 if the source is not currently marked
   * publishing or "to" is null or empty.
   */
  public int setPublishedStreamTo(final String cameraId, final String to) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();

        if (to == null || to.isEmpty()) {
          ret = -1;
          return;
        }

        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null || !info.publishing) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] setPublishedStreamTo(), cameraId=" + sourceId + ", to=" + to,
          "RtcEngineImpl.java", 0);
        ret = nativeSetPublishedStreamTo(sourceId, to);
      }
    });
    return ret;
  }

  /**
   * The flag is cleared before the native call and the native result is ignored, so frames stop
   * being marked publishing and the caller gets 0 whenever the source entry exists.
   */
  public int unpublishStream(final String cameraId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();

        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] unpublishStream(), cameraId=" + sourceId,
          "RtcEngineImpl.java", 0);
        info.publishing = false;

        nativeUnpublishStream(sourceId);
      }
    });
    return ret;
  }

  /**
   * Subscription calls only forward the stream id; which streams are rendered is tracked
   * separately by startPlayingRemoteVideo and hookRemoteVideoFrame.
   */
  public int subscribeStream(final String streamId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] subscribe(), streamId=" + streamId,
          "RtcEngineImpl.java", 0);
        ret = nativeSubscribeStream(streamId);
      }
    });
    return ret;
  }

  public int unsubscribeStream(final String streamId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] unsubscribe(), streamId=" + streamId,
          "RtcEngineImpl.java", 0);
        ret = nativeUnsubscribeStream(streamId);
      }
    });
    return ret;
  }

  public int muteAllRemoteVideoStreams(final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] muteAllRemoteVideoStreams(), mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteAllRemoteVideoStreams(mute);
      }
    });
    return ret;
  }

  public int muteRemoteVideoStream(final String uid, final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] muteRemoteVideoStream(), uid=" + uid + ", mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteRemoteVideoStream(uid, mute);
      }
    });
    return ret;
  }

  public int muteRemoteVideoByStream(final String streamId, final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] muteRemoteVideoByStream(), streamId=" + streamId + ", mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteRemoteVideoByStream(streamId, mute);
      }
    });
    return ret;
  }

  /**
   * Needs an initialized engine, while enableVideo below forwards without that check.
   */
  public int enableAudio(final boolean enable) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] enableAudio(), enable=" + enable, "RtcEngineImpl.java", 0);
        ret = nativeEnableAudio(enable);
      }
    });
    return ret;
  }

  public int enableVideo(final boolean enable) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] enableVideo(), enable=" + enable, "RtcEngineImpl.java", 0);
        ret = nativeEnableVideo(enable);
      }
    });
    return ret;
  }

  /**
   * Opens or closes the capturer of one source and then tells native code. The wanted state is
   * stored in toOpenCapturer so that MonitorCameras can finish a failed open later; the native
   * result becomes the return value.
   */
  public int enableLocalVideo(final String cameraId, final boolean enable) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = cameraId != null ? new String(cameraId) : null;
        // isValidSourceId is asked first and the default id is used for anything it rejects, null
        // included.
        if (!mVdm.isValidSourceId(sourceId)) {
          sourceId = mVdm.getDefaultSourceId();
        }
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] enableLocalVideo(), cameraId=" + sourceId + ", enable=" + enable,
          "RtcEngineImpl.java", 0);
        // Set before trying to open, so a failed creation still leaves the source marked for the
        // monitor to retry.
        info.toOpenCapturer = enable;
        if (enable) {
          // An existing capturer is reused and start is called again with the stored size and fps.
          if (info.capturer == null) {
            info.capturer = mVdm.createCapturer(sourceId);
          }
          // createCapturer may return null; in that case only native code hears about the enable,
          // and the monitor loop opens the camera later.
          if (info.capturer != null) {
            info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
          }
        } else {
          // The capturer is stopped, disposed and dropped, so the next enable or monitor tick
          // creates a new one.
          if (info.capturer != null) {
            info.capturer.stop();
            info.capturer.dispose();
            info.capturer = null;
          }
          // Reports state 0 with error 0 directly, because a disposed capturer sends no further
          // callbacks.
          mProxy.onLocalVideoStateChanged(sourceId, 0, 0);
        }
        ret = nativeEnableLocalVideo(sourceId, enable);
      }
    });
    return ret;
  }

  /**
   * Only native code is told; the capturer keeps running and its frames keep being pushed.
   */
  public int muteLocalVideoStream(final String cameraId, final boolean mute) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] muteLocalVideoStream(), cameraId=" + sourceId + ", mute=" + mute,
          "RtcEngineImpl.java", 0);
        ret = nativeMuteLocalVideoStream(sourceId, mute);
      }
    });
    return ret;
  }

  /**
   * 获得本地摄像头的ID列表
   * @return 摄像头ID列表，如果获取失败则返回null
   */
  public String[] getLocalCameraIds() {
    // Reset before posting so that an uninitialized engine makes the method return null.
    cameraIds = null;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        if (mContext == null || mVdm == null) {
          return;
        }

        // Asks the video manager for its real source ids rather than listing the keys of
        // mId2LocalInfo.
        cameraIds = mVdm.getRealSourceIds();
        if (cameraIds != null) {
          logMessage(2, "[java-sdk] getLocalCameraIds(), cameraIds=" + cameraIds.length,
            "RtcEngineImpl.java", 0);
        } else {
          logMessage(2, "[java-sdk] getLocalCameraIds(), cameraIds=null",
            "RtcEngineImpl.java", 0);
        }
      }
    });
    return cameraIds;
  }

  /**
   * 获得指定摄像头是否为前置摄像头
   * @param cameraId 指定的摄像头编号
   * @return true表示前置摄像头；摄像头未开启或获取失败时返回false
   */
  public boolean isFrontFacingCameraFired(final String cameraId) {
    mIsFrontFacing = false;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        if (mContext == null || mVdm == null) {
          return;
        }

        // Looks the id up directly with no fallback to the default source, so a null or unknown id
        // yields false.
        LocalVideoInfo info = mId2LocalInfo.get(cameraId);
        if (info == null || info.capturer == null) {
          return;
        }

        mIsFrontFacing =  info.capturer.isFrontFacing();
      }
    });
    return mIsFrontFacing;
  }

  /**
   * 获得所有已开启摄像头的信息
   * @return 已开启摄像头的信息，没有已开启的摄像头或获取失败时返回null
   */
  public Structs.OpenedCameraInfo[] getOpenedCameraInfos() {
    cameraInfos = null;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          return;
        }

        // Two passes over the same map on the main thread: the first counts open capturers so the
        // array can be sized exactly, the second fills it. Example: three sources with two
        // capturers open give an array of length 2.
        int fired = 0;
        Iterator<Map.Entry<String, LocalVideoInfo>> iterator = mId2LocalInfo.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, LocalVideoInfo> entry = iterator.next();
          LocalVideoInfo info = entry.getValue();
          if (info.capturer != null) {
            fired++;
          }
        }
        if (fired == 0) {
          return;
        }

        // Reached only when at least one capturer is open, so callers get null rather than an
        // empty array.
        Structs.OpenedCameraInfo[] list = new Structs.OpenedCameraInfo[fired];
        int i = 0;
        iterator = mId2LocalInfo.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, LocalVideoInfo> entry = iterator.next();
          String sourceId = entry.getKey();
          LocalVideoInfo info = entry.getValue();
          if (info.capturer == null) {
            continue;
          }

          Structs.OpenedCameraInfo cameraInfo = new Structs.OpenedCameraInfo();
          cameraInfo.cameraId = sourceId;
          cameraInfo.isFrontFacing = info.capturer.isFrontFacing();
          list[i++] = cameraInfo;
        }
        cameraInfos = list;
      }
    });
    return cameraInfos;
  }

  /**
   * Attaches a renderer to one local source. An older renderer is released first, and the new one
   * is initialized and configured before it becomes visible to the frame thread.
   */
  public int startPlayingLocalVideo(final String cameraId,
                                    final RtcSurfaceViewRenderer renderer,
                                    final int renderMode,
                                    final int mirrorMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null || renderer == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        // The previous renderer is released before the locked swap below.
        if (info.renderer != null) {
          info.renderer.release();
        }

        logMessage(2, "[java-sdk] startPlayingLocalVideo(), cameraId=" + sourceId,
          "RtcEngineImpl.java", 0);
        renderer.init();
        // Only renderMode 2 gives a true scaling type and only mirrorMode 1 turns on mirroring;
        // every other value takes the false branch.
        renderer.setScalingType(renderMode == 2);
        renderer.setMirror(mirrorMode == 1);
        // Assigned under the lock because onLocalVideoFrame reads the renderer from another thread
        // under the same lock.
        synchronized (mLocalInfoLock) {
          info.renderer = renderer;
        }
      }
    });
    return ret;
  }

  /**
   * Both local mode setters need a renderer that is already attached and return -1 otherwise. They
   * use the same 2 and 1 mapping as startPlayingLocalVideo.
   */
  public int setLocalVideoRenderMode(final String cameraId, final int renderMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        info.renderer.setScalingType(renderMode == 2);
        logMessage(2, "[java-sdk] setLocalVideoRenderMode(), cameraId=" + sourceId + ", renderMode=" + renderMode,
          "RtcEngineImpl.java", 0);
      }
    });
    return ret;
  }

  public int setLocalVideoMirrorMode(final String cameraId, final int mirrorMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        info.renderer.setMirror(mirrorMode == 1);
        logMessage(2, "[java-sdk] setLocalVideoMirrorMode(), cameraId=" + sourceId + ", mirrorMode=" + mirrorMode,
          "RtcEngineImpl.java", 0);
      }
    });
    return ret;
  }

  public int hookLocalVideoFrame(final String cameraId, final boolean hook) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] hookLocalVideoFrame(), cameraId=" + sourceId + ", hook=" + hook,
          "RtcEngineImpl.java", 0);
        // Read by onLocalVideoFrame, which then passes each native frame of this source to the
        // proxy's onHookLocalVideoFrame.
        info.hooking = hook;
      }
    });
    return ret;
  }

  /**
   * Detaches the renderer under the lock and releases it outside, so the frame thread stops
   * drawing on it before it is released. Returns 0 even when no renderer was attached.
   */
  public int stopPlayingLocalVideo(final String cameraId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] stopPlayingLocalVideo(), cameraId=" + sourceId, "RtcEngineImpl.java", 0);
        RtcSurfaceViewRenderer renderer = null;
        synchronized (mLocalInfoLock) {
          renderer = info.renderer;
          info.renderer = null;
        }
        if (renderer != null) {
          renderer.release();
        }
      }
    });
    return ret;
  }

  /**
   * Raises the capture size and never lowers it: first to at least 1280x720 by pixel count, then
   * to the encoder's maximum output size if that is larger. A running capturer is restarted;
   * native code is not called.
   */
  public int setLocalVideoHD(final String cameraId) {
    ret = 0;

    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] setLocalVideoHD()[[[, cameraId=" + sourceId + ", " +
          info.capWidth + "*" + info.capHeight, "RtcEngineImpl.java", 0);
        // Example: 320x240 (76 800 pixels) is below 921 600, so capture becomes 1280x720; with
        // maxOut at 1920x1080 (2 073 600) the next check raises it again to 1920x1080.
        if (info.capWidth * info.capHeight < DEFAULT_HD_W * DEFAULT_HD_H) {
          info.capWidth = DEFAULT_HD_W;
          info.capHeight = DEFAULT_HD_H;
        }
        if (info.capWidth * info.capHeight < info.maxOutWidth * info.maxOutHeight) {
          info.capWidth = info.maxOutWidth;
          info.capHeight = info.maxOutHeight;
        }
        logMessage(2, "[java-sdk] setLocalVideoHD()]]], cameraId=" + sourceId + ", " +
          info.capWidth + "*" + info.capHeight, "RtcEngineImpl.java", 0);
        // Stop and start apply the new size; a closed camera only keeps the size for its next
        // open.
        if (info.capturer != null) {
          info.capturer.stop();
          info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
        }
      }
    });
    return ret;
  }

  /**
   * Only for single-camera mode and only for the default source with an open capturer; otherwise
   * it returns -1. The capturer does the switch itself, and native code is not told.
   */
  public int switchCamera() {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null || mEnableMultiCamera) {
          ret = -1;
          return;
        }
        String sourceId = mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null || info.capturer == null) {
          ret = -1;
          return;
        }
        info.capturer.switchCamera();
        logMessage(2, "[java-sdk] switchCamera()", "RtcEngineImpl.java", 0);
      }
    });
    return ret;
  }

  /**
   * Remote stream-type settings go straight to native code; Java keeps no copy.
   */
  public int setRemoteDefaultVideoStreamType(final int streamType) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setRemoteDefaultVideoStreamType(), streamType=" + streamType,
          "RtcEngineImpl.java", 0);
        ret = nativeSetRemoteDefaultVideoStreamType(streamType);
      }
    });
    return ret;
  }

  public int setRemoteVideoStreamType(final String uid, final int streamType) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setRemoteVideoStreamType(), uid=" + uid + ", streastreamTypemId=" + streamType,
          "RtcEngineImpl.java", 0);
        ret = nativeSetRemoteVideoStreamType(uid, streamType);
      }
    });
    return ret;
  }

  /**
   * Flip settings go only to native code. The source id is resolved as usual, but the capturer
   * itself is not changed.
   */
  public int setCameraFlipMode(final String cameraId, final boolean horizontalFlip, final boolean verticalFlip) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] setCameraFlipMode(), cameraId=" + sourceId + ", horizontalFlip=" + horizontalFlip + ", verticalFlip=" + verticalFlip,
          "RtcEngineImpl.java", 0);
        ret = nativeSetCameraFlipMode(sourceId, horizontalFlip, verticalFlip);
      }
    });
    return ret;
  }

  /**
   * Beauty options are passed as the structure itself and read by native code.
   */
  public int setBeautyEffectOptions(final String cameraId, final boolean enabled, final Structs.BeautyOptions options) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }
        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] setBeautyEffectOptions(), cameraId=" + sourceId + ", enabled=" + enabled,
          "RtcEngineImpl.java", 0);
        ret = nativeSetBeautyEffectOptions(sourceId, enabled, options);
      }
    });
    return ret;
  }

  /**
   * Needs only an initialized engine, not a video manager, and hands sourceID to native code as
   * given, without the usual default-source fallback.
   */
  public int setVideoEffectOptions(final boolean enabled, final Structs.VideoEffectOptions options, final String sourceID) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] setVideoEffectOptions(), sourceID=" + sourceID + ", enabled=" + enabled,
          "RtcEngineImpl.java", 0);
        // The options object is unpacked into its four fields here, so native code receives plain
        // values.
        ret = nativeSetVideoEffectOptions(enabled, options.sharpLevel, options.thinFaceLevel,
          options.bigEyesLevel, options.sticker, sourceID);
      }
    });
    return ret;
  }

  /**
   * Sets the encoder's maximum output for one source. The size is first normalized to the
   * orientation mode; only after native code accepts are the limits stored, the capture size
   * raised if needed, and a running capturer restarted at the new fps.
   */
  public int setVideoEncoderConfiguration(final String cameraId, final int maxWidth, final int maxHeight, final int maxFps, final int orientationMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mVdm == null) {
          ret = -1;
          return;
        }

        String sourceId = (mVdm.isValidSourceId(cameraId)) ? cameraId : mVdm.getDefaultSourceId();
        LocalVideoInfo info = mId2LocalInfo.get(sourceId);
        if (info == null) {
          ret = -1;
          return;
        }

        int W = maxWidth;
        int H = maxHeight;
        // 1: landscape, width is the long side; 2: portrait, width is the short side
        if (orientationMode == 1) {
          // Example: 640x1280 with mode 1 becomes W=1280, H=640; equal sides stay as they are.
          int longSide = (W >= H) ? W : H;
          H = (W >= H) ? H : W;
          W = longSide;
        } else if (orientationMode == 2) {
          // Example: 1280x640 with mode 2 becomes W=640, H=1280. Modes other than 1 and 2 keep the
          // size as given.
          int shortSide = (W <= H) ? W : H;
          H = (W <= H) ? H : W;
          W = shortSide;
        }

        logMessage(2, "[java-sdk] setVideoEncoderConfiguration()[[[, cameraId=" + sourceId + ", " + W + "*" + H + "/" + maxFps + "/" + orientationMode,
          "RtcEngineImpl.java", 0);
        // A native failure returns before any Java state changes, so the stored limits always
        // match what native code last accepted.
        ret = nativeSetVideoEncoderConfiguration(sourceId, W, H, maxFps, orientationMode);
        if (ret != 0) {
          return;
        }

        // maxOutFps also becomes the frame rate for later capturer starts in enableLocalVideo, the
        // monitor and RestartCamera.
        info.maxOutWidth = W;
        info.maxOutHeight = H;
        info.maxOutFps = maxFps;
        info.orientationMode = orientationMode;
        // Raised only by pixel count: capture of 320x240 with an output of 640x480 (307 200
        // pixels) becomes 640x480, while 1280x720 capture stays for a 640x480 output.
        if (info.capWidth * info.capHeight < W * H) {
          info.capWidth = W;
          info.capHeight = H;
        }
        if (info.capturer != null) {
          info.capturer.stop();
          info.capturer.start(info.capWidth, info.capHeight, maxFps);
        }
      }
    });
    return ret;
  }

  /**
   * The remote mode setters are keyed by stream id and need an entry that has a renderer, so a
   * hook-only entry gives -1.
   */
  public int setRemoteVideoRenderMode(final String streamId, final int renderMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || streamId == null) {
          ret = -1;
          return;
        }
        RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        info.renderer.setScalingType(renderMode == 2);
        logMessage(2, "[java-sdk] setRemoteVideoRenderMode(), streamId=" + streamId + ", renderMode=" + renderMode,
          "RtcEngineImpl.java", 0);
      }
    });
    return ret;
  }

  public int setRemoteVideoMirrorMode(final String streamId, final int mirrorMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || streamId == null) {
          ret = -1;
          return;
        }
        RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        info.renderer.setMirror(mirrorMode == 1);
        logMessage(2, "[java-sdk] setRemoteVideoMirrorMode(), streamId=" + streamId + ", mirrorMode=" + mirrorMode,
          "RtcEngineImpl.java", 0);
      }
    });
    return ret;
  }

  /**
   * 设置指定用户远端视频的渲染模式
   * @param userID 指定远端发布用户的唯一ID
   * @param renderMode 渲染模式
   * @return 设置是否成功，0表示成功
   */
  private int setRemoteVideoRenderModeWithUserID(final String userID, final int renderMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        // Like the other ...WithUserID methods, it refuses in multi-camera mode.
        if (mEnableMultiCamera || mContext == null || userID == null) {
          ret = -1;
          return;
        }

        RemoteVideoInfo info = mUserID2RemoteInfo.get(userID);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }

        info.renderer.setScalingType(renderMode == 2);
      }
    });
    return ret;
  }

  /**
   * 设置指定用户远端视频的镜像模式
   * @param userID 指定远端发布用户的唯一ID
   * @param mirrorMode 1：镜像反转；其他：正常方向
   * @return 设置是否成功，0表示成功
   */
  private int setRemoteVideoMirrorModeWithUserID(final String userID, final int mirrorMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mEnableMultiCamera || mContext == null || userID == null) {
          ret = -1;
          return;
        }
        RemoteVideoInfo info = mUserID2RemoteInfo.get(userID);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        info.renderer.setMirror(mirrorMode == 1);
      }
    });
    return ret;
  }

  /**
   * Starts native delivery of one stream, then attaches the renderer. Nothing on the Java side
   * changes when native code refuses.
   */
  public int startPlayingRemoteVideo(final String streamId,
                                     final RtcSurfaceViewRenderer renderer,
                                     final int renderMode,
                                     final int mirrorMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || streamId == null || renderer == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] startPlayingRemoteVideo()[[[, streamId=" + streamId, "RtcEngineImpl.java", 0);
        ret = nativeStartPlayingRemoteVideo(streamId);
        if (ret != 0) {
          return;
        }
        logMessage(2, "[java-sdk] startPlayingRemoteVideo()]]], streamId=" + streamId, "RtcEngineImpl.java", 0);

        // An earlier renderer for the same stream is released; the entry is then replaced by a new
        // one whose hooking is false, so a hook set earlier for this stream is dropped.
        RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
        if (info != null && info.renderer != null) {
          info.renderer.release();
        }
        renderer.init();
        renderer.setScalingType(renderMode == 2);
        renderer.setMirror(mirrorMode == 1);
        // The put happens under the lock that onRemoteVideoFrame and onMovieFrame take, after the
        // renderer is fully set up.
        synchronized (mRemoteRenderLock) {
          info = new RemoteVideoInfo();
          info.renderer = renderer;
          info.hooking = false;
          mId2RemoteInfo.put(streamId, info);
        }
      }
    });
    return ret;
  }

  /**
   * 开始播放指定发布用户的视频流
   * @param userID 指定发布用户的唯一ID
   * @param renderer 显示视频的SurfaceViewRenderer
   * @param renderMode 渲染模式
   * @param mirrorMode 1:镜像；其他：正常
   * @return 播放是否成功，0表示成功
   */
  private int startPlayingRemoteVideoWithUserID(final String userID,
                                                final RtcSurfaceViewRenderer renderer,
                                                final int renderMode,
                                                final int mirrorMode) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mEnableMultiCamera || mContext == null || userID == null || renderer == null) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] startPlayingRemoteVideoWithUserID()[[[, userID=" + userID, "RtcEngineImpl.java", 0);
        // The user id is passed to the same native call as a stream id, and the entry goes into
        // the user-keyed map that onRemoteVideoFrame checks second.
        ret = nativeStartPlayingRemoteVideo(userID);
        if (ret != 0) {
          return;
        }
        logMessage(2, "[java-sdk] startPlayingRemoteVideo()[[[, userID=" + userID, "RtcEngineImpl.java", 0);

        RemoteVideoInfo info = mUserID2RemoteInfo.get(userID);
        if (info != null && info.renderer != null) {
          info.renderer.release();
        }
        renderer.init();
        renderer.setScalingType(renderMode == 2);
        renderer.setMirror(mirrorMode == 1);
        synchronized (mRemoteRenderLock) {
          info = new RemoteVideoInfo();
          info.renderer = renderer;
          info.hooking = false;
          mUserID2RemoteInfo.put(userID, info);
        }
      }
    });
    return ret;
  }

  /**
   * Turns frame hooking on or off for one stream without needing a renderer. On "on", native
   * playback is started so frames flow; on "off", native playback is stopped only if no renderer
   * still needs it.
   */
  public int hookRemoteVideoFrame(final String streamId, final boolean hook) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null) {
          ret = -1;
          return;
        }

        if (hook) {
          // This local ret shadows the field, so the failure code is copied out explicitly through
          // RtcEngineImpl.this.ret.
          int ret = nativeStartPlayingRemoteVideo(streamId);
          if (ret != 0) {
            RtcEngineImpl.this.ret = ret;
            return;
          }
        } else {
          // A stream still shown on a renderer keeps playing natively; only its hook flag is
          // cleared further down.
          RemoteVideoInfo current = mId2RemoteInfo.get(streamId);
          if (current == null || current.renderer == null) {
            nativeStopPlayingRemoteVideo(streamId);
          }
        }

        logMessage(2, "[java-sdk] hookRemoteVideoFrame(), streamId=" + streamId + ", hook=" + hook,
          "RtcEngineImpl.java", 0);

        // A missing entry is created without a renderer, so the stream is hooked without being
        // drawn; stopPlayingRemoteVideo refuses such entries.
        RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
        if (info == null) {
          synchronized (mRemoteRenderLock) {
            info = new RemoteVideoInfo();
            info.renderer = null;
            mId2RemoteInfo.put(streamId, info);
          }
        }
        info.hooking = hook;
      }
    });
    return ret;
  }

  /**
   * Switches the global hook used by onRemoteVideoFrame. The flag is set only after native code
   * starts all remote video; turning it off ignores the native result.
   */
  public int hookAllRemoteVideoFrame(final boolean hook) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null) {
          ret = -1;
          return;
        }

        if (hook) {
          if (nativeStartPlayingAllRemoteVideo() != 0) {
            ret = -1;
            return;
          }
        } else {
          nativeStopPlayingAllRemoteVideo();
        }
        mHookAllRemoteVideoFrame = hook;
      }
    });
    return ret;
  }

  /**
   * Stops one rendered stream: -1 for a null id, an uninitialized engine, or an entry without a
   * renderer (hook-only entries stay as they are).
   */
  public int stopPlayingRemoteVideo(final String streamId) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (streamId == null || mContext == null) {
          ret = -1;
          return;
        }
        RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] stopPlayingRemoteVideo(), streamId=" + streamId, "RtcEngineImpl.java", 0);
        // Removing under the lock first means no frame callback can pick up the renderer once it
        // is released below.
        synchronized (mRemoteRenderLock) {
          mId2RemoteInfo.remove(streamId);
        }
        // Native playback stops even if the stream is also hooked globally, so hooked frames of
        // this stream stop too.
        nativeStopPlayingRemoteVideo(streamId);
        info.renderer.release();
      }
    });
    return ret;
  }

  /**
   * 停止播放指定发布用户的视频流
   * @param userID 指定发布用户的唯一ID
   * @return 停止播放是否成功，0表示成功
   */
  private int stopPlayingRemoteVideoWithUserID(final String userID) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        // Same teardown as stopPlayingRemoteVideo, applied to the user-keyed map.
        if (mEnableMultiCamera || userID == null || mContext == null) {
          ret = -1;
          return;
        }
        RemoteVideoInfo info = mUserID2RemoteInfo.get(userID);
        if (info == null || info.renderer == null) {
          ret = -1;
          return;
        }
        logMessage(2, "[java-sdk] stopPlayingRemoteVideo(), userID=" + userID, "RtcEngineImpl.java", 0);
        synchronized (mRemoteRenderLock) {
          mUserID2RemoteInfo.remove(userID);
        }
        nativeStopPlayingRemoteVideo(userID);
        info.renderer.release();
      }
    });
    return ret;
  }

  /**
   * The channel object is built with this engine so its calls can come back here. If native
   * registration fails the object is dropped and null is returned.
   */
  public RtcChannel createChannel(final String channelId) {
    channel = null;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();

        channel = new RtcChannelImpl(channelId, RtcEngineImpl.this);
        if (nativeCreateChannel(channelId, channel, channel.getListenerProxy()) != 0) {
          channel = null;
        }
      }
    });
    return channel;
  }

  /**
   * Stops the renderers of the streams of a channel that is leaving. It stops at the first stream
   * without a rendered entry and returns -1; streams handled before it are already stopped.
   */
  public int setChannelLeavingChannel(final Set<String> streamIds) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null) {
          ret = -1;
          return;
        }
        for (String streamId : streamIds) {
          RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
          // Example: for streams A, B and C where B has no renderer, A is stopped, the loop ends
          // at B, and C stays registered.
          if (info == null || info.renderer == null) {
            ret = -1;
            break;
          }
          synchronized (mRemoteRenderLock) {
            mId2RemoteInfo.remove(streamId);
          }
          nativeStopPlayingRemoteVideo(streamId);
          info.renderer.release();
        }
      }
    });
    return ret;
  }

  /**
   * Changes only the Java-side renderer for a media file, with no native call: an old renderer is
   * removed and released, and a non-null new one is registered with scaling set to true.
   */
  public int setChannelPlayingMovie(final String mediaFile, final RtcSurfaceViewRenderer rendererOrNull) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mediaFile == null || mediaFile.isEmpty()) {
          ret = -1;
          return;
        }

        // Removal takes the lock; the release happens outside it, once the frame callbacks can no
        // longer find the renderer.
        RemoteVideoInfo info = mId2RemoteInfo.get(mediaFile);
        if (info != null) {
          synchronized (mRemoteRenderLock) {
            mId2RemoteInfo.remove(mediaFile);
          }
          if (info.renderer != null) {
            info.renderer.release();
          }
        }

        if (rendererOrNull != null) {
          rendererOrNull.init();
          rendererOrNull.setScalingType(true);
          synchronized (mRemoteRenderLock) {
            info = new RemoteVideoInfo();
            info.renderer = rendererOrNull;
            info.hooking = false;
            mId2RemoteInfo.put(mediaFile, info);
          }
        }
      }
    });
    return ret;
  }

  /**
   * startPlayingMovie: 开始播放媒体文件
   * @param mediaFile 媒体文件
   * @param toPublish 是否发布
   * @param cycle 是否循环播放
   * @param paused 是否以暂停状态开始
   * @param rendererOrNull 显示视频的SurfaceViewRenderer，可以为null
   */
  public int startPlayingMovie(final String mediaFile,
                               final boolean toPublish,
                               final boolean cycle,
                               final boolean paused,
                               final RtcSurfaceViewRenderer rendererOrNull) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mediaFile == null || mediaFile.isEmpty()) {
          ret = -1;
          return;
        }

        logMessage(2, "[java-sdk] startPlayingMovie()[[[, mediaFile=" + mediaFile +
          ", toPublish=" + toPublish + ", cycle=" + cycle + ", paused=" + paused, "RtcEngineImpl.java", 0);

        // Native code is started first, so a refused file changes neither the renderer map nor
        // mLocalMovies.
        ret = nativeStartPlayingMovie(mediaFile, toPublish, cycle, paused);
        if (ret != 0) {
          return;
        }
        logMessage(2, "[java-sdk] startPlayingMovie()]]], mediaFile=" + mediaFile +
          ", toPublish=" + toPublish + ", cycle=" + cycle + ", paused=" + paused, "RtcEngineImpl.java", 0);

        // Any renderer already registered for this file is replaced, and the new entry is keyed by
        // the file path so onMovieFrame can find it.
        RemoteVideoInfo info = mId2RemoteInfo.get(mediaFile);
        if (info != null) {
          synchronized (mRemoteRenderLock) {
            mId2RemoteInfo.remove(mediaFile);
          }
          if (info.renderer != null) {
            info.renderer.release();
          }
        }

        if (rendererOrNull != null) {
          rendererOrNull.init();
          rendererOrNull.setScalingType(true);
          synchronized (mRemoteRenderLock) {
            info = new RemoteVideoInfo();
            info.renderer = rendererOrNull;
            info.hooking = false;
            mId2RemoteInfo.put(mediaFile, info);
          }
        }

        // Added even when no renderer was given, so leaveChannel still stops a movie that is only
        // published.
        mLocalMovies.add(mediaFile);
      }
    });
    return ret;
  }

  /**
   * stopPlayingMovie: 停止播放媒体文件
   * @param mediaFile 媒体文件
   */
  public int stopPlayingMovie(final String mediaFile) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || mediaFile == null || mediaFile.isEmpty()) {
          ret = -1;
          return;
        }

        // When a renderer entry exists, native playback under the file key is stopped before the
        // renderer is released.
        RemoteVideoInfo info = mId2RemoteInfo.get(mediaFile);
        if (info != null) {
          synchronized (mRemoteRenderLock) {
            mId2RemoteInfo.remove(mediaFile);
          }
          nativeStopPlayingRemoteVideo(mediaFile);
          if (info.renderer != null) {
            info.renderer.release();
          }
        }

        // The file is removed from tracking before the native stop, and the native result alone
        // decides ret.
        mLocalMovies.remove(mediaFile);

        logMessage(2, "[java-sdk] stopPlayingMovie(), mediaFile=" + mediaFile, "RtcEngineImpl.java", 0);
        ret = nativeStopPlayingMovie(mediaFile);
      }
    });
    return ret;
  }

  /**
   * pausePlayingMovie: 暂停或恢复播放媒体文件
   * @param mediaFile 媒体文件
   * @param pause 是否暂停
   */
  public int pausePlayingMovie(final String mediaFile, final boolean pause) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] pausePlayingMovie(), mediaFile=" + mediaFile + ", pause=" + pause,
          "RtcEngineImpl.java", 0);
        ret = nativePausePlayingMovie(mediaFile, pause);
      }
    });
    return ret;
  }

  /**
   * setMoviePosition: 设置媒体文件的播放位置
   * @param mediaFile 媒体文件
   * @param pos 播放位置
   */
  public int setMoviePosition(final String mediaFile, final long pos) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setMoviePosition(), mediaFile=" + mediaFile + ", pos=" + pos,
          "RtcEngineImpl.java", 0);
        ret = nativeSetMoviePosition(mediaFile, pos);
      }
    });
    return ret;
  }

  /**
   * getMovieCurrentPosition: 获得媒体文件的当前播放位置
   * @param mediaFile 媒体文件
   */
  public long getMovieCurrentPosition(final String mediaFile) {
    // The movie position travels through the shared long field handle, which is reset to 0 first.
    handle = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        handle = nativeGetMovieCurrentPosition(mediaFile);
      }
    });
    return handle;
  }

  /**
   * getMovieInfo: 获得媒体文件的信息
   * @param mediaFile 媒体文件
   * @param info 用于接收媒体文件信息
   */
  public int getMovieInfo(final String mediaFile, final Structs.LocalMovieInfo info) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        ret = nativeGetMovieInfo(mediaFile, info);
      }
    });
    return ret;
  }

  /**
   * The library playback wrappers only log and forward the url; no renderer is registered for
   * them.
   */
  public int playAVFileFromLibrary(final String url, final String attributes) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] playAVFileFromLibrary(), url=" + url + ", attributes=" + attributes,
          "RtcEngineImpl.java", 0);
        ret = nativePlayAVFileFromLibrary(url, attributes);
      }
    });
    return ret;
  }

  public int pauseAVFileFromLibrary(final String url, final boolean pause) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] pauseAVFileFromLibrary(), url=" + url + ", pause=" + pause,
          "RtcEngineImpl.java", 0);
        ret = nativePauseAVFileFromLibrary(url, pause);
      }
    });
    return ret;
  }

  public int seekAVFileFromLibrary(final String url, final long pos) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] seekAVFileFromLibrary(), url=" + url + ", pos=" + pos,
          "RtcEngineImpl.java", 0);
        ret = nativeSeekAVFileFromLibrary(url, pos);
      }
    });
    return ret;
  }

  public int unplayAVFileFromLibrary(final String url) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] unplayAVFileFromLibrary(), url=" + url,
          "RtcEngineImpl.java", 0);
        ret = nativeUnplayAVFileFromLibrary(url);
      }
    });
    return ret;
  }

  /**
   * Moderation and token calls forward on the main thread; renewToken does not log the token.
   */
  public int evictUser(final String uid, final int reason) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] evictUser(), uid=" + uid + ", reason=" + reason, "RtcEngineImpl.java", 0);
        ret = nativeEvictUser(uid, reason);
      }
    });
    return ret;
  }

  public int renewToken(final String token) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] renewToken()", "RtcEngineImpl.java", 0);
        ret = nativeRenewToken(token);
      }
    });
    return ret;
  }

  public int setRemoteSubscribeFallbackOption(final int streamOptions) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setRemoteSubscribeFallbackOption(), streamOptions=" + streamOptions,
          "RtcEngineImpl.java", 0);
        ret = nativeSetRemoteSubscribeFallbackOption(streamOptions);
      }
    });
    return ret;
  }

  public String getSdkVersion() {
    return SDK_VER;
  }

  /**
   * Reuses handle and returns 0 if the blocking call does not set it.
   */
  public long getNativeHandle() {
    handle = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        handle = nativeGetNativeHandle();
      }
    });
    return handle;
  }

  public int setTranslatorLanguage(final String uid, final String language) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setTranslateLanguage(), language=" + language, "RtcEngineImpl.java", 0);
        ret = nativeSetTranslatorLanguage(uid, language);
      }
    });
    return ret;
  }

  /**
   * A null version is ignored and 0 is returned in every case. The value only reaches native code
   * through logDeviceInfo at the next initialization.
   */
  public int setUiVersion(String version) {
    if (version != null) {
      UI_VER = version;
    }
    return 0;
  }

  public int sendTranslateMsg(final String message, final String fromTranslateLanguage) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] sendTranslateMsg()", "RtcEngineImpl.java", 0);
        ret = nativeSendTranslateMsg(message, fromTranslateLanguage);
      }
    });
    return ret;
  }

  public int eventReport(final String value) {
    return nativeEventReport(value);
  }

  /**
   * Server recording and denoise calls log and forward on the caller's thread.
   */
  public int enableDeepLearningDenoise(boolean enable) {
    logMessage(2, "[java-sdk] enableDeepLearningDenoise(" + enable + ")", "RtcEngineImpl.java", 0);
    return nativeEnableDeepLearningDenoise(enable);
  }

  public int startServerRecord() {
    logMessage(2, "[java-sdk] startServerRecord()", "RtcEngineImpl.java", 0);
    return nativeStartServerRecord();
  }

  public int pauseServerRecord() {
    logMessage(2, "[java-sdk] pauseServerRecord()", "RtcEngineImpl.java", 0);
    return nativePauseServerRecord();
  }

  public int resumeServerRecord() {
    logMessage(2, "[java-sdk] resumeServerRecord()", "RtcEngineImpl.java", 0);
    return nativeResumeServerRecord();
  }

  public int stopServerRecord() {
    logMessage(2, "[java-sdk] stopServerRecord()", "RtcEngineImpl.java", 0);
    return  nativeStopServerRecord();
  }

  /**
   * Builds the relay control JSON. Example with one destination: {"name":
   * "ChannelMediaRelayControl", "data": {"action": "start", "destChannelInfos": {"ch1": {"uid":
   * "u1", "token": "t1"}}}}. Returns -1 without a configuration or map.
   */
  public int startChannelMediaRelay(Structs.ChannelMediaRelayConfiguration configuration) {
    if (configuration == null || configuration.dstChannelId2Info == null) {
      return -1;
    }

    String jsonString = "";
    jsonString += "{";
    jsonString += "\"name\": \"ChannelMediaRelayControl\"";
    jsonString += ", ";
    jsonString += "\"data\": ";
    jsonString += "{";
    jsonString += "\"action\": \"start\"";

    jsonString += ", ";
    jsonString += "\"destChannelInfos\": ";
    jsonString += "{";

    Iterator<Map.Entry<String, Structs.ChannelMediaInfo>> iter = configuration.dstChannelId2Info.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Structs.ChannelMediaInfo> entry = iter.next();
      String key = entry.getKey();
      Structs.ChannelMediaInfo value = entry.getValue();

      // Destinations with a null or empty channel id are left out; a null info value gives an
      // empty object {}.
      if (key == null || key.isEmpty()) {
        continue;
      }

      jsonString += "\"";
      jsonString += key;
      jsonString += "\": ";

      jsonString += "{";
      // A null uid or token becomes an empty string, so every included destination carries both
      // keys.
      if (value != null) {
        jsonString += "\"uid\": \"";
        jsonString += ((value.uid != null) ? value.uid : "");
        jsonString += "\", ";

        jsonString += "\"token\": \"";
        jsonString += ((value.token != null) ? value.token : "");
        jsonString += "\"";
      }
      jsonString += "}, ";
    }
    // Each destination ends with ", ", so only the last separator is stripped. With no
    // destinations the text ends in "{" and nothing is removed, giving "destChannelInfos": {}.
    if (jsonString.endsWith(", ")) {
      jsonString = jsonString.substring(0, jsonString.length() - 2);
    }
    jsonString += "}";

    jsonString += "}";

    jsonString += "}";

    // the json carries tokens, so it is not logged
    logMessage(2, "[java-sdk] startChannelMediaRelay()",
        "RtcEngineImpl.java", 0);
    return nativeStartChannelMediaRelay(jsonString);
  }

  /**
   * Same builder as startChannelMediaRelay; only the action value differs.
   */
  public int updateChannelMediaRelay(Structs.ChannelMediaRelayConfiguration configuration) {
    if (configuration == null || configuration.dstChannelId2Info == null) {
      return -1;
    }

    String jsonString = "";
    jsonString += "{";
    jsonString += "\"name\": \"ChannelMediaRelayControl\"";
    jsonString += ", ";
    jsonString += "\"data\": ";
    jsonString += "{";
    jsonString += "\"action\": \"update\"";

    jsonString += ", ";
    jsonString += "\"destChannelInfos\": ";
    jsonString += "{";

    Iterator<Map.Entry<String, Structs.ChannelMediaInfo>> iter = configuration.dstChannelId2Info.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Structs.ChannelMediaInfo> entry = iter.next();
      String key = entry.getKey();
      Structs.ChannelMediaInfo value = entry.getValue();

      if (key == null || key.isEmpty()) {
        continue;
      }

      jsonString += "\"";
      jsonString += key;
      jsonString += "\": ";

      jsonString += "{";
      if (value != null) {
        jsonString += "\"uid\": \"";
        jsonString += ((value.uid != null) ? value.uid : "");
        jsonString += "\", ";

        jsonString += "\"token\": \"";
        jsonString += ((value.token != null) ? value.token : "");
        jsonString += "\"";
      }
      jsonString += "}, ";
    }
    if (jsonString.endsWith(", ")) {
      jsonString = jsonString.substring(0, jsonString.length() - 2);
    }
    jsonString += "}";

    jsonString += "}";

    jsonString += "}";

    // the json carries tokens, so it is not logged
    logMessage(2, "[java-sdk] updateChannelMediaRelay()",
        "RtcEngineImpl.java", 0);
    return nativeUpdateChannelMediaRelay(jsonString);
  }

  public int stopChannelMediaRelay() {
    logMessage(2, "[java-sdk] stopChannelMediaRelay()", "RtcEngineImpl.java", 0);
    return nativeStopChannelMediaRelay();
  }

  public int setLocalPublishFallbackOption(final int streamOptions) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        logMessage(2, "[java-sdk] setLocalPublishFallbackOption(), streamOptions=" + streamOptions,
          "RtcEngineImpl.java", 0);
        ret = nativeSetLocalPublishFallbackOption(streamOptions);
      }
    });
    return ret;
  }

  /**
   * The external audio frame methods run directly on the caller's thread with no init check, so
   * they can be called from an audio thread without waiting on the main thread.
   */
  public int setExternalAudioSinkParameters(int sampleRate, int samplesPerCall) {
    return nativeSetExternalAudioSinkParameters(sampleRate, samplesPerCall);
  }

  public int setExternalAudioSourceParameters(int sampleRate, int samplesPerCall) {
    return nativeSetExternalAudioSourceParameters(sampleRate, samplesPerCall);
  }

  public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode) {
    return nativeSetPlaybackAudioFrameParameters(sampleRate, channel, mode);
  }

  public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode) {
    return nativeSetRecordingAudioFrameParameters(sampleRate, channel, mode);
  }

  public int setPlayoutVolumeRatio(float ratio) {
    return nativeSetPlayoutVolumeRatio(ratio);
  }

  /**
   * The caller owns the buffer; native code fills it in place, or reads from it in the push case.
   */
  public int pullPlaybackAudioFrame(byte[] data) {
    return nativePullPlaybackAudioFrame(data);
  }

  public int pushSourceAudioFrame(byte[] data) {
    return nativePushSourceAudioFrame(data);
  }

  public int adjustRecordingSignalVolume(int volume) {
    return nativeAdjustRecordingSignalVolume(volume);
  }

  public int adjustPlaybackSignalVolume(int volume) {
    return nativeAdjustPlaybackSignalVolume(volume);
  }

  public int setVolumeOfEffect(int soundId, int volume) {
    logMessage(2, "[java-sdk] setVolumeOfEffect(), soundId=" + soundId + ", volume=" + volume,
      "RtcEngineImpl.java", 0);
    return nativeSetVolumeOfEffect(soundId, volume);
  }

  /**
   * Logs the effect settings but not startPos and stopPos, which are passed on to native code.
   */
  public int playEffect(int soundId, String url, int loopCount, double pitch, double pan, int gain,
                        boolean publish, long startPos, long stopPos) {
    logMessage(2, "[java-sdk] playEffect(), soundId=" + soundId + ", filePath" + url +
              ", loopCount=" + loopCount + ", pitch=" + pitch + ", pan" + pan +
              ", gain=" + gain + ", toPublish" + publish, "RtcEngineImpl.java", 0);
    return nativePlayEffect(soundId, url, loopCount, pitch, pan, gain, publish, startPos, stopPos);
  }

  public int stopEffect(int soundId) {
    logMessage(2, "[java-sdk] stopEffect(), soundId=" + soundId, "RtcEngineImpl.java", 0);
    return nativeStopEffect(soundId);
  }

  public int preloadEffect(int soundId, String url) {
    logMessage(2, "[java-sdk] preloadEffect(), soundId=" + soundId + ", filePath=" + url,
      "RtcEngineImpl.java", 0);
    return nativePreloadEffect(soundId, url);
  }

  public int unloadEffect(int soundId) {
    logMessage(2, "[java-sdk] unloadEffect(), soundId=" + soundId, "RtcEngineImpl.java", 0);
    return nativeUnloadEffect(soundId);
  }

  public int pauseEffect(int soundId) {
    logMessage(2, "[java-sdk] pauseEffect(), soundId=" + soundId, "RtcEngineImpl.java", 0);
    return nativePauseEffect(soundId);
  }

  public int setEffectsVolume(int volume) {
    logMessage(2, "[java-sdk] setEffectsVolume(), volume=" + volume, "RtcEngineImpl.java", 0);
    return nativeSetEffectsVolume(volume);
  }

  public int getEffectsVolume() {
    return nativeGetEffectsVolume();
  }

  public int stopAllEffects() {
    logMessage(2, "[java-sdk] stopAllEffects()", "RtcEngineImpl.java", 0);
    return nativeStopAllEffects();
  }

  /**
   * Needs an initialized engine with either an audio manager or external audio, and unmutes the
   * manager's microphone before native recording starts.
   */
  public int startRecordingVoiceClip(String clipBaseName, int clipDurationSeconds, int fileType) {
    final String baseName = clipBaseName;
    final int duration = clipDurationSeconds;
    final int extention = fileType;
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || (!mExternalAudioDevices && mAdm == null)) {
          ret = -1;
          return;
        }
        if (mAdm != null) {
          mAdm.setMicrophoneMute(false);
        }
        logMessage(2, "[java-sdk] startRecordingVoiceClip(), clipBaseName=" + baseName,
          "RtcEngineImpl.java", 0);
        ret = nativeStartRecordingVoiceClip(baseName, duration, extention);
      }
    });
    return ret;
  }

  /**
   * Also unmutes the manager's microphone, mirroring the start call, before asking native code to
   * stop the clip.
   */
  public int stopRecordingVoiceClip(final String clipBaseName) {
    ret = 0;
    ChThread.runOnUiThreadBlocking(new Runnable() {
      @Override
      public void run() {
        ThreadUtils.checkIsOnMainThread();
        if (mContext == null || (!mExternalAudioDevices && mAdm == null)) {
          ret = -1;
          return;
        }
        if (mAdm != null) {
          mAdm.setMicrophoneMute(false);
        }
        logMessage(2, "[java-sdk] stopRecordingVoiceClip(), clipBaseName=" + clipBaseName,
          "RtcEngineImpl.java", 0);
        ret = nativeStopRecordingVoiceClip(clipBaseName);
      }
    });
    return ret;
  }

  public int startLastmileProbeTest(Structs.LastmileProbeConfig config) {
    logMessage(2, "[java-sdk] startLastmileProbeTest()", "RtcEngineImpl.java", 0);
    return nativeStartLastmileProbeTest(config);
  }

  public int stopLastmileProbeTest() {
    logMessage(2, "[java-sdk] stopLastmileProbeTest()", "RtcEngineImpl.java", 0);
    return nativeStopLastmileProbeTest();
  }

  /**
   * Maps transcoding media types to names: 5 gives "file", 3 "video", 4 "media", 6 "screen", and
   * every other value, negatives included, gives "audio".
   */
  private String getMediaTypeString(int mediaType) {
    switch (mediaType) {
      case 5:
        return "file";
      case 3:
        return "video";
      case 4:
        return "media";
      case 6:
        return "screen";
    }
    return "audio";
  }

  /**
   * Remote render state for one stream, movie or user. A null renderer marks an entry that only
   * carries a hook flag.
   */
  private static class RemoteVideoInfo {
    public RtcSurfaceViewRenderer renderer;
    /**
     * Volatile because frame callbacks read it from native threads while the main thread sets it.
     */
    public volatile boolean hooking;

    RemoteVideoInfo() {
      renderer = null;
      hooking = false;
    }
  }

  /**
   * Per-source capture state owned by the main thread. Capture size only ever grows through
   * setLocalVideoHD and setVideoEncoderConfiguration, while the maxOut fields record the last
   * accepted encoder limits.
   */
  private static class LocalVideoInfo {
    /**
     * The wanted capturer state, which MonitorCameras keeps trying to reach while a capturer is
     * missing.
     */
    public boolean toOpenCapturer;
    /**
     * Requested from the capturer on every start; it can be larger than the encoder output.
     */
    public int capWidth;
    public int capHeight;
    public int maxOutWidth;
    public int maxOutHeight;
    /**
     * Frame rate for capturer starts; 10 until setVideoEncoderConfiguration succeeds.
     */
    public int maxOutFps;
    public int orientationMode;

    public RtcVideoCapturer capturer;
    public RtcSurfaceViewRenderer renderer;

    /**
     * Volatile so the capture thread reads the flag set on the main thread without taking
     * mLocalInfoLock for writes.
     */
    public volatile boolean publishing;
    public volatile boolean hooking;
    /**
     * Per-source log throttle state, updated only inside mLocalInfoLock by onCapturerFrame.
     */
    public volatile long totalFrames;
    public volatile long logFrameTick;

    LocalVideoInfo() {
      toOpenCapturer = false;
      capWidth = DEFAULT_SD_W;
      capHeight = DEFAULT_SD_H;
      maxOutWidth = DEFAULT_SD_W;
      maxOutHeight = DEFAULT_SD_H;
      maxOutFps = 10;
      orientationMode = 0;

      capturer = null;
      renderer = null;

      publishing = false;
      hooking = false;
      totalFrames = 0;
      logFrameTick = 0;
    }
  }

  /**
   * Checks whether a file of that name sits in the asset root: names are compared exactly after
   * trimming the argument. A listing failure counts as missing.
   */
  private boolean checkAssertFileExist(String fileName) {
    System.out.println(fileName + " checkAssertFileExist");
    String[] names;
    try {
      // list("") returns only the root entries, so a name inside a subfolder is not found.
      names = mContext.getAssets().list("");
    } catch (IOException e) {
      System.out.println(fileName + " not exists");
      return false;
    }
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(fileName.trim())) {
        System.out.println(fileName + " exists");
        return true;
      }
    }
    System.out.println(fileName + " exists");
    return false;
  }

  /**
   * Forwards the two paths to native code on the caller's thread and returns its result.
   */
  public int decompress(String inputPath, String outputPath) {
    return nativeDecompress(inputPath, outputPath);
  }

  /**
   * The capturer callbacks are ignored once the engine is uninitialized. A start is reported as
   * state 1 with error 0.
   */
  @Override
  public void onCapturerStarted(RtcVideoCapturer capturer, final String sourceId) {
    if (capturer == null || mContext == null) {
      return;
    }
    logMessage(2, "[java-sdk] onCapturerStarted(), sourceId=" + sourceId,
      "RtcEngineImpl.java", 0);
    Logging.d(TAG, "onCapturerStarted()");
    mProxy.onLocalVideoStateChanged(sourceId, 1, 0);
  }

  /**
   * The size comes from the capturer and is forwarded to the proxy's first-frame callback.
   */
  @Override
  public void onCapturerFirstFrame(RtcVideoCapturer capturer, final String sourceId, final int width, final int height) {
    if (capturer == null || mContext == null) {
      return;
    }
    logMessage(2, "[java-sdk] onCapturerFirstFrame(), sourceId=" + sourceId + ", " + width + "*" + height,
      "RtcEngineImpl.java", 0);
    mProxy.onFirstLocalVideoFrame(sourceId, width, height);
  }

  /**
   * Reports each size change the capturer sees, for example after a restart at a new size.
   */
  @Override
  public void onCapturerFrameSize(RtcVideoCapturer capturer, final String sourceId, final int width, final int height) {
    if (capturer == null || mContext == null) {
      return;
    }
    logMessage(2, "[java-sdk] onCapturerFrameSize(), sourceId=" + sourceId + ", " + width + "*" + height,
      "RtcEngineImpl.java", 0);
    mProxy.onLocalVideoSizeChange(sourceId, width, height);
  }

  /**
   * Called for every captured frame. Under the lock it snapshots the publishing flag, counts the
   * frame and decides whether to log; logging and the native push happen outside the lock.
   */
  @Override
  public void onCapturerFrame(RtcVideoCapturer capturer, final String sourceId, final VideoFrame frame) {
    if (capturer == null || frame == null || mContext == null) {
      return;
    }

    boolean publishing = false;
    long totalFrames = 0;
    // Nanoseconds since boot converted to milliseconds, so the interval is not affected by
    // wall-clock changes.
    long currTime = SystemClock.elapsedRealtimeNanos() / 1000 / 1000;
    synchronized (mLocalInfoLock) {
      LocalVideoInfo info = mId2LocalInfo.get(sourceId);
      if (info == null) {
        return;
      }
      publishing = info.publishing;
      totalFrames = ++info.totalFrames;
      // Example: with logFrameTick 0 the first frame logs once uptime passes 30 000 ms; frames
      // arriving within 30 000 ms of the last log do not log.
      if (currTime - info.logFrameTick >= LOG_FRAME_INTERVAL * 1000L) {
        info.logFrameTick = currTime;
      } else {
        // Only the local copy is zeroed as a "do not log" marker; the stored count keeps growing.
        totalFrames = 0;
      }
    }
    if (totalFrames > 0) {
      logMessage(2, "[java-sdk] onCapturerVideoFrame(), sourceId=" + sourceId + ", totalFrames=" + totalFrames,
        "RtcEngineImpl.java", 0);
    }

    // Every frame goes to native code, published or not, so local preview and hooks work without
    // publishing.
    nativePushVideoFrame(sourceId, frame, publishing);
  }

  /**
   * Reports the capturer's state and error to the listener, then schedules a restart of that
   * source after RESTART_DELAY_MS. Each error posts its own restart task.
   */
  @Override
  public void onCapturerError(RtcVideoCapturer capturer, String sourceId, int state, int error) {
    if (capturer == null || mContext == null) {
      return;
    }
    logMessage(4, "[java-sdk] onCapturerError(), sourceId=" + sourceId + ", state=" + state + ", error=" + error,
      "RtcEngineImpl.java", 0);
    Logging.w(TAG, "onCapturerError(" + sourceId + ")");
    mProxy.onLocalVideoStateChanged(sourceId, state, error);
    RestartCamera task = new RestartCamera(sourceId);
    mHandler.postDelayed(task, RESTART_DELAY_MS);
  }

  /**
   * Called back by native code with the processed local frame. The renderer and hook flag are read
   * under the lock, then used outside it so renderer swaps on the main thread are not held up by
   * drawing.
   */
  @Override
  public void onLocalVideoFrame(String sourceId, VideoFrame frame) {
    if (sourceId == null || frame == null) {
      return;
    }

    RtcSurfaceViewRenderer renderer = null;
    boolean hooking = false;
    synchronized (mLocalInfoLock) {
      LocalVideoInfo info = mId2LocalInfo.get(sourceId);
      if (info == null) {
        return;
      }
      renderer = info.renderer;
      hooking = info.hooking;
    }

    // The frame goes to the renderer first and to the hook second, so both see the same frame
    // object.
    if (renderer != null) {
      renderer.onFrame(frame);
    }

    if (hooking) {
      mProxy.onHookLocalVideoFrame(sourceId, frame);
    }
  }

  /**
   * Movie frames arrive keyed by the media file path that startPlayingMovie or
   * setChannelPlayingMovie registered; a file with no renderer is dropped.
   */
  @Override
  public void onMovieFrame(String streamId, VideoFrame frame) {
    if (streamId == null || frame == null) {
      return;
    }
    RtcSurfaceViewRenderer renderer = null;
    synchronized (mRemoteRenderLock) {
      RemoteVideoInfo info = mId2RemoteInfo.get(streamId);
      if (info != null) {
        renderer = info.renderer;
      }
    }
    if (renderer != null) {
      renderer.onFrame(frame);
    }
  }

  /**
   * Checks two maps in turn: the stream map keyed by sourceId, then the user map keyed by uid.
   * Rendering and hook callbacks run while mRemoteRenderLock is held.
   */
  @Override
  public void onRemoteVideoFrame(String cid, String uid, int vol, String sourceId, VideoFrame frame) {
    if (frame == null) {
      return;
    }

    RtcSurfaceViewRenderer renderer = null;
    boolean hooking = false;
    synchronized (mRemoteRenderLock) {
      RemoteVideoInfo info = mId2RemoteInfo.get(sourceId);
      if (info != null) {
        renderer = info.renderer;
        // The global hook flag is ORed in for streams that have an entry. A stream with no entry in
        // either map is handed to onHookRemoteVideoFrame below while mHookAllRemoteVideoFrame is
        // true.
        hooking = (info.hooking || mHookAllRemoteVideoFrame);

        if (renderer != null) {
          renderer.onFrame(frame);
        }

        if (hooking) {
          mProxy.onHookRemoteVideoFrame(cid, uid, sourceId, frame);
        }
      } else if (mHookAllRemoteVideoFrame && !mUserID2RemoteInfo.containsKey(uid)) {
        mProxy.onHookRemoteVideoFrame(cid, uid, sourceId, frame);
      }

      // An independent second lookup: a frame whose stream and user both have entries is drawn on
      // both renderers and, with hooking on, reaches onHookRemoteVideoFrame twice.
      info = mUserID2RemoteInfo.get(uid);
      if (info != null) {
        renderer = info.renderer;
        hooking = (info.hooking || mHookAllRemoteVideoFrame);

        if (renderer != null) {
          renderer.onFrame(frame);
        }

        if (hooking) {
          mProxy.onHookRemoteVideoFrame(cid, uid, sourceId, frame);
        }
      }
    }
  }

  /**
   * Restart task posted by onCapturerError. It holds only the source id and looks the capturer up
   * again when it runs.
   */
  private class RestartCamera implements Runnable {
    public final String cameraId;

    public RestartCamera(String cameraId) {
      this.cameraId = cameraId;
    }

    public void run() {
      if (mContext == null || mVdm == null) {
        return;
      }
      // Does nothing if the capturer was disposed in the meantime, for example by
      // enableLocalVideo(false); otherwise it restarts at the stored size and fps.
      LocalVideoInfo info = mId2LocalInfo.get(cameraId);
      if (info != null && info.capturer != null) {
        info.capturer.stop();
        info.capturer.start(info.capWidth, info.capHeight, info.maxOutFps);
      }
    }
  }

  /**
   * Synchronized on the engine because recording threads call it. It counts every buffer, and the
   * samples themselves are not read here.
   */
  @Override
  public synchronized void onWebRtcAudioRecordSamplesReady(WebRtcAudioRecord.AudioSamples samples) {
    ++mTotalFrames;
    long currTime = SystemClock.elapsedRealtimeNanos() / 1000 / 1000;
    // Same throttle as onCapturerFrame: the count is logged at most once per 30 000 ms of uptime.
    if (currTime - mLogFrameTick >= LOG_FRAME_INTERVAL * 1000L) {
      mLogFrameTick = currTime;
    } else {
      return;
    }
    logMessage(2, "[java-sdk] onCapturerAudioFrame(), totalFrames=" + mTotalFrames,
      "RtcEngineImpl.java", 0);
  }

  /**
   * Tells native code whether a wired headset is now the route, then reports the route to the
   * listener.
   */
  @Override
  public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
    nativeNotifyEarPhonePlugged(device == AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
    Log.e("@@@", "selectedAudioDevice:" + device.name() + "__ordinal:" + device.ordinal()  + "__availableAudioDevices:" + availableDevices.toString());
    // The listener receives the enum ordinal, so reordering AudioDevice constants changes the
    // numbers apps get.
    mProxy.onAudioRouteChanged(device.ordinal());
  }
}
