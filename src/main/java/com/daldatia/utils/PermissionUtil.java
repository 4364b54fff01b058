/*
 * Static helpers for runtime permissions and a recent-kick check. requestAllPermissions asks for
 * storage, camera, audio, overlay and phone-state access in one request. The has* methods each
 * check one permission, and isRecentlyKickedOut compares a stored room number and time read from
 * preferences.
 */
package com.daldatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.quabetra.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /** 权限请求code */
    public static int requestCode = 4;

    /**
     * 请求所用权限，包括读、写、相机、录音、悬浮窗等
     */
    public static void requestAllPermissions(Activity context) {
        String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.READ_PHONE_STATE};

        // On API 23 and up, only permissions not yet granted are requested, under requestCode, so
        // the activity's permission-result callback receives that code. If every permission is
        // already granted, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    needList.add(permission);
                }
            }
            if (needList.size() > 0) {
                ActivityCompat.requestPermissions(context, needList.toArray(new String[needList.size()]), requestCode);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { // 6.0以下使用Camera请求摄像头权限
            // On API 22 only, opening camera 0 and starting a preview exercises camera access. A
            // failure is printed, and a camera that did open is released. Below API 22 nothing
            // happens.
            Camera camera = null;
            try {
                camera = Camera.open(0);
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
        }

    }

    /**
     * 判断录音权限
     * @return true:有权限，false：无权限
     */
    public static boolean hasRecordAudioPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断相机权限
     * @return true:有权限，false：无权限
     */
    public static boolean hasCameraPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断房间号是否在3分钟内
     */
    public static boolean isRecentlyKickedOut(Context context, String roomNum){
        // Returns true only when a room number is stored, it equals roomNum, and the stored time
        // is at most 180000 ms (3 minutes) ago. Stored at t, a check at t+179999 gives true and
        // one at t+180001 gives false. roomNum must be non-null once a room number is stored,
        // since equals is called on it.
        String kickOutRoomNum = (String) SPUtils.getPreferenceValue(context, "KickOutPersonInfo", "RoomNumber", "");
        long kickOutLong = (Long) SPUtils.getPreferenceValue(context, "KickOutPersonInfo", "Time", 0L);
        if(TextUtils.isEmpty(kickOutRoomNum) || !roomNum.equals(kickOutRoomNum)) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - kickOutLong;
        if(delta > 180000) {
            return false;
        }
        return true;
    }
}
