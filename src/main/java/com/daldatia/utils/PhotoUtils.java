/*
 * Starts the gallery picker or camera from an activity and turns the result into an uploaded room
 * image or a file opened on the whiteboard. takePhoto stores the target file and Uri in the static
 * currentPhotoFile and currentPhotoUri. handleCameraResult reads that Uri back when the camera
 * returns no data, so the two calls must pair up. Both result handlers pass the image through
 * PersonInfo_ImageUtils to get a path and an 800x800-bounded copy, then hand that copy to
 * uploadImage or the whiteboard according to imageType. Gallery requests use request code 2 and
 * camera requests use code 1.
 */
package com.daldatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.R;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomSession;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.BlackboardManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUtils {
    public static Uri currentPhotoUri;
    public static File currentPhotoFile;

    /**
     * Storage permission is checked first, and when it is missing a toast is shown and no picker
     * starts. The intent is launched only if some app can handle it, so a device with no gallery
     * does nothing.
     */
    public static void pickImageFromGallery(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.need_storage_permission));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (isIntentAvailable(activity, intent)) {
            try {
                activity.startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When external storage is not mounted, no output Uri is attached, so handleCameraResult gets
     * the camera's own result data. On API 24 and up the file is registered in MediaStore and its
     * content Uri is passed, since file Uris cannot be shared with other apps there. Below 24 a
     * plain file Uri is used.
     */
    public static void takePhoto(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        String photoName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (PersonInfo_ImageUtils.isSdCardMounted()) {
            // The name is the current time to the second plus ".jpg", so two photos taken in the
            // same second share a name.
            photoName = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date()) + ".jpg";
            currentPhotoFile = new File(Environment.getExternalStorageDirectory(), photoName);
            if( sdkInt< 24){
                currentPhotoUri = Uri.fromFile(currentPhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
            }else{
                // Camera permission is checked before the MediaStore row is inserted, so a denied
                // permission leaves no empty row behind.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.need_camera_permission));
                    return;
                }
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, currentPhotoFile.getAbsolutePath());
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.need_storage_permission));
                    return;
                }
                currentPhotoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This check runs on every branch, including older APIs and unmounted storage, before the
        // camera is launched with request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.need_camera_permission));
            return;
        }
        activity.startActivityForResult(intent, 1);
    }

    /**
     * resolveActivity returns null when no installed activity matches the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent it) {
        return it.resolveActivity(context.getPackageManager()) != null;
    }

    public static void handleCameraResult(Activity activity, int requestCode,
                                          Intent intent, int imageType) {
        if (requestCode == Activity.RESULT_CANCELED) {
            return;
        }
        Uri imageUri;
        // Only request code 1, the camera's, is handled. Every other non-cancel code does nothing.
        if (requestCode == 1) {
            //拍照返回
            if (intent != null && (intent.getData()) != null) {
                // Data returned by the camera is preferred. Without it, the Uri saved by takePhoto
                // is used, which is why that static field must still hold the last photo.
                imageUri = intent.getData();
            } else {
                imageUri = currentPhotoUri;
            }
            if (imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
                // A file Uri is first mapped to its media-store content Uri. That Uri's DATA
                // column then gives the path used for the extension, EXIF data and output name.
                String imgPath = PersonInfo_ImageUtils.getPathFromUri(activity,PersonInfo_ImageUtils.getMediaContentUri(imageUri, activity));

                // Pixels are read through the original Uri. The result is null when the path is
                // not a supported image or the copy fails.
                String localPath = PersonInfo_ImageUtils.saveCompressedImage(imgPath, 800, 800, activity, imageUri);

                String serial = RoomInfo.getInstance().getSerial();
                // imageType 103 uploads the copy as a non-chat image, and any other value opens it
                // on the whiteboard.
                if (imageType == 103) {
                    uploadImage(localPath, serial, false);
                } else {
                    GardaVexWhiteBoardKit.getInstance().openFile(new File(localPath), activity);
                }
            }
        }
    }

    //回调处理相册
    public static void handleGalleryResult(Activity activity, Intent data, int imageType) {
        // Every failure here, including a null intent, is caught and only logged, so a bad gallery
        // result is dropped.
        try {
            String imgPath = "";
            // 选择本地照片处理图片
            //android SDK版本大于等于19，处理KitKat版本以上
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // API 19 and up may return document Uris, which need the DocumentsContract
                // handling. Older versions query the Uri directly.
                imgPath = PersonInfo_ImageUtils.getPathFromIntent(data, activity);
            } else {
                imgPath = PersonInfo_ImageUtils.getPathFromPreKitKatIntent(data, activity);
            }

            // An empty or null path means the Uri could not be resolved, so nothing is uploaded or
            // opened.
            if (!TextUtils.isEmpty(imgPath)) {
                Uri imageUri=data.getData();
                String localPath = PersonInfo_ImageUtils.saveCompressedImage(imgPath, 800, 800, activity,imageUri);
                String serial = RoomInfo.getInstance().getSerial();
                // 101 sends the image as a chat message after upload, 103 uploads it without chat,
                // and any other value opens it on the whiteboard.
                if (imageType == 101) {
                    //上传后作为聊天消息发送
                    uploadImage(localPath, serial, true);
                } else if (imageType == 103) {
                    uploadImage(localPath, serial, false);
                } else {
                    GardaVexWhiteBoardKit.getInstance().openFile(new File(localPath), activity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //上传到文件服务器
    public static void uploadImage(String filePath, String sign, boolean usedByChat) {
        // Nothing is uploaded until the local user is known in the room.
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null) return;
        String url = RoomVariable.getInstance().buildUrlWithPort(BuildVars.uploadDocumentPath);
        UploadFile loadImg = new UploadFile();
        loadImg.setUploadUrl(url);
        // The room serial is passed as sign, together with the user's peer id and nickname.
        loadImg.setUploadInfo(filePath,
                sign, user.peerId, user.nickName, 0);
        loadImg.upload();
        loadImg.setOnUploadListener(new UploadFile.onUploadListener() {
            @Override
            public void onUploadComplete(JSONObject result) {
                // The server path of the uploaded file drives both branches below.
                String serverLink = Tools.optStringSafe(result, "swfpath");
                if(!usedByChat) {
                    // For a non-chat upload whose link has exactly one dot, "-1" is inserted
                    // before the extension, e.g. "doc/img.png" becomes "doc/img-1.png", and that
                    // key goes to BlackboardManager. A link with no dot or several dots is
                    // ignored.
                    String[] fileName = serverLink.split("\\.");
                    if (fileName.length == 2) {
                        String recordkey = fileName[0] +"-1" + "." + fileName[1];
                        BlackboardManager.getInstance().uploadImage(user.peerId, recordkey);
                    }
                    return;
                }
                // The message id joins the sender's peer id with a timestamp down to milliseconds.
                // Empty recipient fields stand for everyone. Otherwise the current private-chat
                // nickname and peer id are filled in.
                SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
                Map<String, Object> map = new HashMap<>();
                map.put("type", 0);
                // The time is formatted from seconds, not milliseconds.
                map.put("time", Tools.formatHourMinute(System.currentTimeMillis() / 1000));
                map.put("msgtype", "onlyimg");//类型
                map.put("id", "chat_" + user.peerId + "_" + df1.format(new Date()));//消息id
                if (TextUtils.isEmpty(RoomSession.privateChatNickname)) {
                    map.put("toUserNickname", "");//all
                } else {
                    map.put("toUserNickname", RoomSession.privateChatNickname);//私聊
                }
                if (TextUtils.isEmpty(RoomSession.privateChatPeerId)) {
                    map.put("toUserID", ""); //all
                } else {
                    map.put("toUserID", RoomSession.privateChatPeerId);//私聊
                }
                // If building the sender object fails, the message is still sent, just without a
                // sender entry.
                try {
                    JSONObject sender = new JSONObject();
                    sender.put("id", user.peerId);//id
                    sender.put("role", user.role);//角色
                    sender.put("nickname", user.nickName);//昵称
                    map.put("sender", sender);//发送者信息
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The server link itself is the message body, broadcast under the __all type with
                // the map as extra fields.
                RoomInterface.getInstance().sendMessage(serverLink, MsgType.__all.name(), map);
            }
        });
    }
}
