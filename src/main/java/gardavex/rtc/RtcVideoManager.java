/*
 * Finds cameras through a Camera2 or Camera1 enumerator, maps them to source ids, and builds
 * RtcVideoCapturer instances for those ids. init must run first: until it creates the enumerator,
 * createCapturer, getRealSourceIds and the primary-facing lookups return null. In multi-camera
 * mode the source ids are camera#1 to camera#4, with front cameras numbered before back ones.
 * Otherwise there is a single default_source_id bound to the highest-priority camera. Every
 * capturer is created with this manager as its owner, so its switchCamera can ask here for the
 * primary front or back device.
 */
package gardavex.rtc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.chwebrtc.Camera1Enumerator;
import org.chwebrtc.Camera2Enumerator;
import org.chwebrtc.CameraEnumerator;
import org.chwebrtc.CameraVideoCapturer;
import org.chwebrtc.Logging;
import org.chwebrtc.ThreadUtils;

public class RtcVideoManager {
    public static final String TAG = "RtcVideoManager";

    /**
     * 카메라 Id 없을 때 default -
     */
    public static final String CAMERA_0 = "default_source_id";

    /**
     * 카메라 Id
     */
    public static final String CAMERA_N = "camera#";

    /**
     * 최대 카메라 수
     */
    public static final int MAX_N = 4;

    /**
     * Enumerator
     */
    public CameraEnumerator mEnumerator;

    /**
     * Context
     */
    public final Context mContext;

    /**
     * Observer
     */
    public final RtcVideoCapturer.RtcCapturerObserver mObserver;

    /**
     * 멀티 카메라 지원 여부
     */
    public final boolean mEnableMultiCamera;

    /**
     * Constructor
     */
    public RtcVideoManager(Context context,
                           RtcVideoCapturer.RtcCapturerObserver observer, boolean bEnableMultiCamera) {
        // Save context
        mContext = context;

        // Save capturer observer
        mObserver = observer;

        // Save multi camera flag
        mEnableMultiCamera = bEnableMultiCamera;
    }

    /**
     * 매니저 생성
     */
    public static RtcVideoManager create(Context context,
                                         RtcVideoCapturer.RtcCapturerObserver observer, boolean bEnableMultiCamera) {
        ThreadUtils.checkIsOnMainThread();
        // Returns null when the context or the observer is missing.
        if (context == null || observer == null) return null;

        return new RtcVideoManager(context, observer, bEnableMultiCamera);
    }

    /**
     * 대상 : 목록 중 처음으로 생성 가능한 capturer를 생성하여 리턴
     */
    private RtcVideoCapturer createCapturerAuto(String sourceId,
                                                Map<String, String> nameMap, boolean bEnableSwitch) {
        // Tries entries in the HashMap's iteration order, which is not insertion order, and
        // returns the first capturer whose camera the enumerator can create. The source id passed
        // in is given to that capturer whatever map key the camera came from.
        if (sourceId == null || nameMap == null) return null;

        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            final String deviceName = entry.getValue();
            RtcVideoCapturer capturer;
            CameraVideoCapturer camera;

            // The facing flag comes from the enumerator, so switchCamera later knows which side to
            // switch to.
            if (mEnumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer");
                capturer = RtcVideoCapturer.create(mObserver, this,
                        sourceId, bEnableSwitch, true);
            } else {
                Logging.d(TAG, "Creating back facing camera capturer");
                capturer = RtcVideoCapturer.create(mObserver, this,
                        sourceId, bEnableSwitch, false);
            }
            // The new RtcVideoCapturer also serves as the camera events handler for the device.
            camera = mEnumerator.createCapturer(deviceName, capturer);
            if (camera != null) {
                capturer.init(mContext, camera);
                return capturer;
            }
        }

        return null;
    }

    /**
     * 특정 소스아이디 가지는 capturer 생성하여 리턴
     */
    private RtcVideoCapturer createCapturerBySourceId(String sourceId,
                                                      Map<String, String> nameMap, boolean bEnableSwitch) {
        if (sourceId == null || nameMap == null) return null;

        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            final String realSourceId = entry.getKey();
            final String deviceName = entry.getValue();
            // Only the entry whose key equals the requested id is tried. Map keys are unique, so
            // at most one camera is created.
            if (!realSourceId.equals(sourceId)) continue;

            RtcVideoCapturer capturer = RtcVideoCapturer.create(mObserver, this,
                    sourceId, bEnableSwitch, mEnumerator.isFrontFacing(deviceName));
            CameraVideoCapturer camera = mEnumerator.createCapturer(deviceName, capturer);
            if (camera != null) {
                capturer.init(mContext, camera);
                return capturer;
            }
        }

        // nothing to do
        return null;
    }

    /**
     * 실제 사용해야 할 소스아이디와 디바이스 이름 리턴
     */
    private Map<String, String> getRealSourceIdAndNames() {
        final String[] deviceNames = mEnumerator.getDeviceNames();

        // First, try to find front facing camera
        if (deviceNames == null || deviceNames.length <= 0) return null;
        // Front cameras are numbered first, then back cameras. For example, devices [back A, front
        // B, back C] give camera#1=B, camera#2=A and camera#3=C.
        Map<String, String> map = new HashMap<String, String>();
        int nNumber = 1;
        for (String deviceName : deviceNames) {
            // Numbering stops at MAX_N in both passes, so six cameras yield only camera#1 to
            // camera#4.
            if (nNumber > MAX_N) break;
            if (mEnumerator.isFrontFacing(deviceName)) {
                map.put(CAMERA_N + nNumber, deviceName);
                nNumber++;
            }
        }

        // Second, try to find back facing camera
        for (String deviceName : deviceNames) {
            if (nNumber > MAX_N) break;
            if (!mEnumerator.isFrontFacing(deviceName)) {
                map.put(CAMERA_N + nNumber, deviceName);
                nNumber++;
            }
        }

        // nothing to do
        if (map.isEmpty()) return null;

        // 멀티 카메라 지원 여부
        if (!mEnableMultiCamera) {
            // 가장 우선하는 1번 디바이스만 소스아이디를 default 상수로 변경시켜준다
            String deviceName = map.get(CAMERA_N + 1);
            // In single-camera mode only camera#1 survives, which is a front camera if any exists,
            // renamed to default_source_id. For example, {camera#1=B, camera#2=A} becomes
            // {default_source_id=B}.
            map.clear();
            map.put(CAMERA_0, deviceName);
        }

        // result list
        return map;
    }

    /**
     * Capturer 생성
     */
    public RtcVideoCapturer createCapturer(String sourceId) {
        ThreadUtils.checkIsOnMainThread();

        // A null or empty id falls back to camera#1 in multi-camera mode, or to default_source_id
        // otherwise.
        final String realSourceId = (sourceId != null && !sourceId.isEmpty()) ? sourceId : getDefaultSourceId();
        if (mEnumerator == null) return null;

        Map<String, String> nameMap = getRealSourceIdAndNames();
        if (nameMap == null || nameMap.isEmpty()) return null;

        RtcVideoCapturer ret;

        // Specific id
        ret = createCapturerBySourceId(realSourceId, nameMap, !mEnableMultiCamera);
        // A match by id returns here, with switching enabled only when multi-camera mode is off.
        // The automatic fallback below runs only when the caller passed no id, so an explicit
        // unknown id such as camera#9 yields null.
        if (ret != null) return ret;

        // Auto
        if (sourceId == null || sourceId.isEmpty())
            ret = createCapturerAuto(realSourceId, nameMap, !mEnableMultiCamera);

        // Return
        return ret;
    }

    /**
     * 기본 사용할 소스아이디 리턴
     */
    public String getDefaultSourceId() {
        // Matches the keys built in getRealSourceIdAndNames: camera#1 or default_source_id.
        return (mEnableMultiCamera)
                ? CAMERA_N + 1 : CAMERA_0;
    }

    /**
     * 기본으로 사용할 소스아이디 배열 리턴
     */
    public String[] getDefaultSourceIds() {
        String[] arrIds;

        // 멀티 카메라
        if (mEnableMultiCamera) {
            // Lists every id multi-camera mode can produce, camera#1 to camera#4, whether or not
            // that many cameras exist; getRealSourceIds lists only those present.
            arrIds = new String[MAX_N];
            for (int i = 1; i <= MAX_N; i++) {
                arrIds[i - 1] = CAMERA_N + i;
            }
        }
        // 하나의 카메라
        else {
            arrIds = new String[1];
            arrIds[0] = CAMERA_0;
        }

        // result list
        return arrIds;
    }



    /**
     * 후면 대표 리턴
     */
    public String getPrimaryBackFacing() {
        ThreadUtils.checkIsOnMainThread();
        if (mEnumerator == null) return null;

        final String[] deviceNames = mEnumerator.getDeviceNames();
        if (deviceNames == null || deviceNames.length <= 0) return null;

        // Returns the first back-facing device name in enumerator order, not a source id.
        // RtcVideoCapturer.switchCamera passes this name to the camera.
        for (String deviceName : deviceNames) {
            if (!mEnumerator.isFrontFacing(deviceName)) {
                return deviceName;
            }
        }

        return null;
    }

    /**
     * 전면 대표 리턴
     */
    public String getPrimaryFrontFacing() {
        ThreadUtils.checkIsOnMainThread();
        if (mEnumerator == null) return null;

        final String[] deviceNames = mEnumerator.getDeviceNames();
        if (deviceNames == null || deviceNames.length <= 0) return null;

        // The same scan, here for the first front-facing device name.
        for (String deviceName : deviceNames) {
            if (mEnumerator.isFrontFacing(deviceName)) {
                return deviceName;
            }
        }

        return null;
    }

    /**
     * 지원하는 소스아이디 배열 리턴
     */
    public String[] getRealSourceIds() {
        ThreadUtils.checkIsOnMainThread();
        if (mEnumerator == null) return null;

        Map<String, String> nameMap = getRealSourceIdAndNames();
        if (nameMap == null || nameMap.isEmpty()) return null;

        // source id array list
        String[] arrIds = new String[nameMap.size()];
        int i = 0;
        // Keys come out in HashMap iteration order, so the array is not guaranteed to be sorted by
        // camera number.
        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            arrIds[i++] = entry.getKey();
        }

        // result list
        return arrIds;
    }

    /**
     * 초기화
     */
    public boolean init() {
        ThreadUtils.checkIsOnMainThread();

        // Create enumerator if needed.
        if (mEnumerator != null) return true;

        // An existing enumerator makes init return true at once. Camera2 is used when the device
        // supports it; otherwise Camera1 is used with capture to texture enabled.
        if (Camera2Enumerator.isSupported(mContext)) {
            Logging.d(TAG, "Creating dummy capturer using camera2 API");
            mEnumerator = new Camera2Enumerator(mContext);
        } else {
            Logging.d(TAG, "Creating dummy capturer using camera1 API (capture to texture)");
            mEnumerator = new Camera1Enumerator(true);
        }

        // check device count
        String[] deviceNames = mEnumerator.getDeviceNames();
        // Returns false when no camera is found, but the enumerator stays assigned, so a later
        // init returns true from the early check.
        if (deviceNames == null || deviceNames.length <= 0) return false;

        return true;
    }

    /**
     * 소스 아이디 유효성 검사
     */
    public boolean isValidSourceId(String sourceId) {
        // null check
        if (sourceId == null || sourceId.isEmpty()) return false;

        // 한개의 카메라만 설정되었을 경우
        if (!mEnableMultiCamera)
            return sourceId.equals(CAMERA_0);

        // 지원하는 id 검사
        for (int i = 1; i <= MAX_N; i++) {
            // Checks only the id format for the current mode, not whether such a camera is
            // present. For example, camera#4 is valid on a two-camera device.
            if (sourceId.equals(CAMERA_N + i)) {
                return true;
            }
        }

        return false;
    }
}
