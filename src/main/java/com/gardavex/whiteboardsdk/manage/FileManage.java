/*
 * Uploads a local image to the room server and, once the server accepts it, announces the new
 * document to the room. uploadFile posts the file as a multipart form through OkHttpUtil. Its
 * callback parses the reply and, only when result is 0, passes it through handleUploadResult to
 * addShareDoc. addShareDoc turns the reply into a ShareDoc, packs it with Packager, and on the UI
 * thread both broadcasts a DocumentChange message to everyone except the sender and applies the
 * document locally through GardaVexWhiteBoardKit. Network and JSON errors are only printed, and a
 * non-zero result is ignored without notice.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManage {

    /**
     * Declared as the content type of every uploaded file part, whatever the file's real
     * extension.
     */
    public static final MediaType pngMediaType = MediaType.parse("image/png");

    /**
     * 处理上传图片之后的服务器响应
     * @param activity 当前界面
     * @param json json对象
     */
    public static void handleUploadResult(Activity activity, JSONObject json) {
        //文档控制
        addShareDoc(activity, json);
    }

    //上传成功后回调
    public static void addShareDoc(Activity activity, JSONObject json) {
        // A missing pagenum, size, status or fileprop, or a missing filename, makes a getter throw
        // JSONException, which aborts before anything is broadcast or applied.
        try {
            ShareDoc shareDoc = new ShareDoc();
            shareDoc.setSwfPath(Tools.optNullableString(json, "swfpath"));              //文件路径
            shareDoc.setPageNum(json.getInt("pagenum"));                                //页码
            shareDoc.setFileId(Tools.optNullableString(json, "fileid"));                //文件ID
            shareDoc.setPageType(Tools.optNullableString(json, "downloadpath"));        //文件下载路径
            shareDoc.setLastModified(json.getLong("size"));                             //文件大小
            shareDoc.setFileLevel(json.getInt("status"));                               //文件状态
            shareDoc.setFileName(Tools.optNullableString(json, "filename"));            //文件名称
            shareDoc.setFileProp(json.getInt("fileprop"));
            // Uploaded images are flagged as general files, not as dynamic PPT or H5 documents.
            shareDoc.setDynamicPPT(false);
            shareDoc.setGeneralFile(true);
            shareDoc.setH5Document(false);

            //docType
            String fileName = json.getString("filename");
            // Takes the text after the last dot, so "slide.jpeg" gives "jpeg". A name with no dot
            // yields the whole name, because lastIndexOf returns -1 and substring(0) keeps
            // everything. Only an empty name, or one ending in a dot, falls back to "jpg".
            String docType = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(docType)) {
                shareDoc.setFileType(docType);
            } else {
                shareDoc.setFileType("jpg");
            }

            JSONObject jsonObject = Packager.toFullJson(shareDoc);
            // Added after packing, so the broadcast JSON carries an explicit isDel=false next to
            // the ShareDoc fields.
            jsonObject.put("isDel", false);

            // Copied into a final local so the anonymous Runnable below can capture it.
            final JSONObject docJson = jsonObject;

            // With a null activity there is no UI thread to post to, so neither the broadcast nor
            // the local update happens.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msgTypeString = "DocumentChange";
                        String dataString = docJson.toString();
                        // The message goes to everyone except the sender, which is why the next
                        // line applies the same document to the local whiteboard directly.
                        GardaVexRoomManage.getInstance().publishMessageNoExtra(msgTypeString,
                                msgTypeString, MsgType.__allExceptSender.name(),
                                dataString, false, null, null);
                        GardaVexWhiteBoardKit.getInstance().updateDocument(shareDoc, false, true);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     *
     * @param imgFile  File对象
     * @param activity 当前界面
     */
    public static void uploadFile(File imgFile, final Activity activity) {
        // 检查文件
        boolean isValid = FileUtils.isFileExists(imgFile);
        if (isValid) {
            // 上传地址
            String url = GardaVexRoomManage.getInstance().getScheme() + GardaVexRoomManage.getInstance().getServerUrl() + ":" + GardaVexRoomManage.getInstance().getPort() + "/ClientAPI/uploaddocument";

            // For "/sdcard/a/pic.jpg", the next lines give fileoldname "pic.jpg", filetype "jpg"
            // and filenewname "default_mobile_pic.jpg".
            String imagePath = imgFile.getAbsolutePath();
            // 文件名称
            String oldFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            // 文件后缀名
            String suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1);
            // RequestBody
            RequestBody body = RequestBody.create(pngMediaType, imgFile);
            // The file part is always named "Image.png" with type image/png. The real name is sent
            // in fileoldname and the full local path in filename. userid comes from
            // GardaVexWhiteManage.getChannelId, which stays empty until a channel join sets it.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    // filedata   上传文件
                    .addFormDataPart("filedata", "Image.png", body)
                    // serial
                    .addFormDataPart("serial", GardaVexRoomManage.getInstance().getWhiteBoardHost())
                    // userid
                    .addFormDataPart("userid", GardaVexWhiteManage.getInstance().getChannelId())
                    // sender
                    .addFormDataPart("sender", "default")
                    // conversion
                    .addFormDataPart("conversion", "1")
                    // isconversiondone
                    .addFormDataPart("isconversiondone", "0")
                    // fileoldname 文件原始名称
                    .addFormDataPart("fileoldname", oldFileName)
                    // filename 带路径的文件原始名称
                    .addFormDataPart("filename", imagePath)
                    // filetype 文件类型
                    .addFormDataPart("filetype", suffix)
                    // alluser
                    .addFormDataPart("alluser", "1")
                    // 是否写入文件库（0或1）
                    .addFormDataPart("writedb", String.valueOf(1))
                    .addFormDataPart("filenewname", "default_mobile_" + oldFileName)
                    .build();
            // enqueue
            OkHttpUtil.getInstance().enqueuePostBody(url, requestBody, new OkHttpUtil.ResponseCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        JSONObject json = Tools.parseResponse(response);
                        // A reply that Tools.parseResponse returns as null, or any result code
                        // other than 0, is dropped without calling back.
                        if (json != null) {
                            final int result = json.getInt("result");
                            switch (result) {
                                case 0:
                                    handleUploadResult(activity, json);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failures are only printed, so the caller of uploadFile gets no
                    // signal.
                    e.printStackTrace();
                }
            });
        }

    }
}
