/*
 * Receives calls from the whiteboard page's JavaScript through the WebView bridge and turns each
 * JSON string into calls on the room managers, the share pad, the SDK callback or the file-status
 * listener. The setters must be called first, because the callback, listener, board view, current
 * document and share-pad flag are plain fields that the bridge methods read, and most steps are
 * skipped when their target is null. Most methods parse their argument as a JSON object, then
 * print and drop a JSONException. The three h5DocHandle methods and sendBuriedPointEvent instead
 * throw it back to the bridge. Media and recording requests from H5 courseware are mapped from
 * state strings onto play, pause, stop, seek and record callbacks.
 */
package com.gardavex.whiteboardsdk.room;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.sdk.OnIWBCallBack;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteManage;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.SharePadMgr;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWhitePadInterface {
    public OnIWBCallBack callBack;
    public ShareDoc shareDoc;
    public WhiteBoardView boardView;
    public OnFileStatusListener fileStatusListener;
    /**
     * When true, messages from a board that does not sync page documents go to the share pad; when
     * false they are dropped.
     */
    public boolean sharePadEnabled;

    public void setSharePadEnabled(boolean sharePadEnabled) {
        this.sharePadEnabled = sharePadEnabled;
    }

    public void setShareDoc(ShareDoc doc) {
        this.shareDoc = doc;
    }

    public void setCallBack(OnIWBCallBack callBack) {
        this.callBack = callBack;
    }

    public void setFileStatusListener(OnFileStatusListener fileStatusListener) {
        this.fileStatusListener = fileStatusListener;
    }

    public void setBoardView(WhiteBoardView view) {
        this.boardView = view;
    }

    /**
     * Publishes a whiteboard message sent by the page. The data field must itself parse as a JSON
     * object, otherwise the JSONException ends the method before anything is published.
     */
    @JavascriptInterface
    public void pubMsg(String message) {
        String id = "";
        String name = "";
        String toID = "";
        String data = "";
        String associatedMsgID = "";
        String associatedUserID = "";
        boolean save = false;
        try {
            JSONObject jobj = new JSONObject(message);
            name = Tools.optNullableString(jobj, "name");
            id = Tools.optNullableString(jobj, "id");
            toID = Tools.optNullableString(jobj, "toID");
            data = Tools.optNullableString(jobj, "data");
            associatedMsgID = Tools.optNullableString(jobj, "associatedMsgID");
            associatedUserID = Tools.optNullableString(jobj, "associatedUserID");
            // Messages are saved by default; a do_not_save key turns saving off, whatever its
            // value.
            save = jobj.has("do_not_save") ? false : true;
            JSONObject jData = new JSONObject(data);
            // ShowPage and ExtendShowPage carry a document description in data, which is parsed
            // here.
            if (name.equals("ShowPage")) {
                ShareDoc shareDoc = Packager.parseShareDoc(jData);
                //h5文档处理
                if (!TextUtils.isEmpty(shareDoc.getBaseUrl())) {
                    shareDoc.setBaseUrl(null);
                }
            } else if (name.equals("ExtendShowPage")) {
                ShareDoc shareDoc = Packager.parseShareDoc(jData);
                //h5文档处理
                if (!TextUtils.isEmpty(shareDoc.getBaseUrl())) {
                    shareDoc.setBaseUrl(null);
                }
            }
            // With no board view set, nothing is sent. A board that syncs page documents publishes
            // through the room manager. Otherwise the message reaches the share pad only when it
            // is enabled, stamped with the current time in whole seconds and the channel id from
            // the white manager.
            if (boardView != null) {
                boolean isPubMsg = boardView.isSyncPageDoc();
                if (isPubMsg) {
                    GardaVexRoomManage.getInstance().publishMessage(name, id, toID, data, save, associatedMsgID,
                            associatedUserID, Tools.optNullableString(jobj, "expandParams"));
                } else {
                    if (sharePadEnabled) {
                        SharePadMgr.getInstance().onPubMsg(id, name, GardaVexWhiteManage.getInstance().getChannelId(), toID,
                                data, associatedUserID, associatedMsgID,
                                System.currentTimeMillis() / 1000, 0,
                                Tools.optNullableString(jobj, "expandParams"),false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the room manager to delete a published message identified by its name, id, target and
     * data; a malformed JSON string is printed and ignored.
     */
    @JavascriptInterface
    public void delMsg(String message) {
        try {
            JSONObject jobj = new JSONObject(message);
            String name = Tools.optNullableString(jobj, "name");
            String id = Tools.optNullableString(jobj, "id");
            String toID = Tools.optNullableString(jobj, "toID");
            String data = Tools.optNullableString(jobj, "data");
            GardaVexRoomManage.getInstance().deleteMessage(name, id, toID, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes text sent by the page into the room log under the courseware_line event, after a
     * fixed prefix; null is ignored.
     */
    @JavascriptInterface
    public void printLogMessage(String message) {
        if (message != null) {
            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_line.name(), "H5返回上层数据" + message);
        }
    }

    /**
     * Dispatches page status by the action field, with cmd carrying the payload; unknown actions
     * do nothing. Without a callback the whole message is dropped, including the logging and
     * file-listener steps below.
     */
    @JavascriptInterface
    public void sendActionCommand(String message) {
        if (callBack == null) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(message);
            String action = jobj.optString("action");
            String cmd = jobj.optString("cmd");
            switch (action) {
                // Passes the raw cmd string on as document info.
                case "viewStateUpdate":
                    if (callBack != null) {
                        callBack.onDocumentInfo(cmd);
                    }
                    break;
                case "preloadingFished":
                    if (callBack != null) {
                        callBack.documentPreloadingEnd();
                    }
                    break;
                case "documentLoadSuccessOrFailure":
                    // Here cmd is itself JSON whose data field is a further JSON string. Ids are
                    // read with optInt, so a missing or non-numeric fileid becomes "0". Any notice
                    // other than loadSuccess counts as a failure, both in the event record and in
                    // the callback.
                    try {
                        jobj = new JSONObject(cmd);
                        JSONObject dataObj = new JSONObject(jobj.optString("data"));
                        String fileid = dataObj.optInt("fileid") + "";
                        String currpage = dataObj.optInt("currpage") + "";
                        String notice = jobj.optString("notice");
                        if (notice.equals("loadSuccess")) {
                            LogPoint.getInstance().record(EventType.courseware_load, "H5课件加载成功", "");
                            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "H5课件加载成功" + jobj.toString());
                        } else {
                            LogPoint.getInstance().record(EventType.courseware_load, "H5课件加载失败", "");
                            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "H5课件加载失败" + jobj.toString());
                        }
                        if (callBack != null) {
                            callBack.onDocumentLoadFinished(notice.equals("loadSuccess"));
                        }
                        // The listener is told the file finished whether it loaded or failed.
                        if (fileStatusListener != null) {
                            fileStatusListener.onLoadFileFinish(fileid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Only a notice of loadTimeout is recorded; other notices are ignored.
                case "slideLoadTimeout":
                    try {
                        JSONObject jobj1 = new JSONObject(cmd);
                        if (jobj1.optString("notice").equals("loadTimeout")) {
                            LogPoint.getInstance().record(EventType.courseware_load, "H5课件加载超时", "");
                            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "H5课件加载超时" + jobj1.toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a page analytics event to the event recorder under courseware_line, passing its
     * description and extra_data. A malformed string throws JSONException to the caller.
     */
    @JavascriptInterface
    public void sendBuriedPointEvent(String message) throws JSONException {
        if (message != null) {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.optString("type");
            String description = jsonObject.optString("description");
            String extra_data = jsonObject.optString("extra_data");
            LogPoint.getInstance().record(EventType.courseware_line, description, extra_data);
        }
    }

    /***
     * 语音处理
     */
    @JavascriptInterface
    public void isPlayAudio(String message) {
        // Tells the file listener to start or stop audio for the current document. Messages
        // without audio set to true, or with an empty url, are ignored, and https URLs are
        // rewritten to http before being handed on.
        try {
            JSONObject jobj = new JSONObject(message);
            boolean isAudio = jobj.optBoolean("audio");
            if (!isAudio) {
                return;
            }
            boolean isPlay = jobj.optBoolean("isPlay");
            String url = jobj.optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.startsWith("https://")) {
                url = url.replace("https://", "http://");
            }
            if (isPlay) {
                // setShareDoc must have been called before audio messages arrive, because its file
                // id is read here.
                if (fileStatusListener != null) {
                    fileStatusListener.onStartPlayAudio(shareDoc.getFileId(), url);
                }
            } else {
                if (fileStatusListener != null) {
                    fileStatusListener.onStopPlayAudio(shareDoc.getFileId(), url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells the callback that the page finished loading; the message text is not used.
     */
    @JavascriptInterface
    public void onPageFinished(String message) {
        if (callBack != null) {
            callBack.onPageFinished();
        }
    }

    /**
     * Turns a page request to publish network media into a descriptor for the file listener, and
     * the attributes object must be present. The id is the path part of the URL, so a URL with the
     * path /media/a.mp4 gives that path. isVideo is converted with Tools.toBoolean from whatever
     * type the attribute holds.
     */
    @JavascriptInterface
    public void publishNetworkMedia(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");
            Uri uri = Uri.parse(url);
            String fileName = uri.getPath();
            JSONObject jsonObject = json.optJSONObject("attributes");
            String source = jsonObject.optString("source");
            String fileid = jsonObject.optString("fileid");
            String whiteboardId = jsonObject.optString("instanceId");
            boolean isVideo = Tools.toBoolean(jsonObject.opt("isVideo"));
            JSONObject obj = new JSONObject();
            obj.put("filename", "");
            obj.put("fileid", fileid);
            obj.put("source", source);
            obj.put("whiteboardId", whiteboardId);
            obj.put("isVideo", isVideo);
            obj.put("id", fileName);
            obj.put("url", url);

            // The target is everyone when a board view exists and disallows PPT video publishing.
            // Otherwise, including when no board view is set, it is the board id from the room
            // manager.
            if (boardView != null && !boardView.isAllowPptPubVideo()) {
                obj.put("toWho", MsgType.__all.name());
            } else {
                obj.put("toWho", GardaVexRoomManage.getInstance().getBoardId());
            }
            if (fileStatusListener != null) {
                fileStatusListener.onAddInjectStreamUrl(fileid, fileName, url, obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void unpublishNetworkMedia(String json) {
    }

    /**
     * Maps an H5 audio event onto movie playback callbacks, and audioInfo must be present. The
     * state string is first turned into a code: play 0, pause 1, delete 2, resume 3. Any other
     * string leaves -1, so nothing happens.
     */
    @JavascriptInterface
    public void h5DocHandleAudio(String dataString) throws JSONException {
        if (dataString == null || callBack == null) {
            return;
        }
        JSONObject dataJson = new JSONObject(dataString);
        JSONObject json = dataJson.optJSONObject("audioInfo");
        String id = json.optString("id");
        String url = json.optString("url");
        String audioState = json.optString("audioState");
        double currentTime = json.optDouble("currentTime");
        boolean loop = json.optBoolean("loop", false);

        byte state = -1;
        switch (audioState) {
            case "play":
                state = 0;
                break;
            case "pause":
                state = 1;
                break;
            case "delete":
                state = 2;
                break;
            case "resume":
                state = 3;
                break;
            default:
                break;
        }
        switch (state) {
            case 0: // 播放
                callBack.startPlayingMovie(id, url, loop);
                break;
            case 1: // 暂停
                callBack.pausePlayingMovie(id, true);
                break;
            case 2: // 停止
                callBack.stopPlayingMovie(id);
                break;
            case 3: // 恢复
                // Resume with a negative time stops the movie instead. Otherwise the position is
                // set in milliseconds before unpausing, so 12.5 s seeks to 12500. A missing
                // currentTime is NaN, which fails the test and seeks to 0.
                if (currentTime < 0) {
                    // 停止
                    callBack.stopPlayingMovie(id);
                } else {
                    // 恢复
                    callBack.setMoviePosition(id, (long) (currentTime * 1000));
                    callBack.pausePlayingMovie(id, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps an H5 video event onto library playback and layout callbacks, and fileInfo and
     * videoInfo must both be present. Missing size and position percentages default to -1.
     */
    @JavascriptInterface
    public void h5DocHandleVideo(String dataString) throws JSONException {
        if (dataString == null || callBack == null) {
            return;
        }
        JSONObject dataJson = new JSONObject(dataString);
        JSONObject fileInfoJson = dataJson.optJSONObject("fileInfo");
        JSONObject json = dataJson.optJSONObject("videoInfo");
        String fileId = fileInfoJson.optString("fileId");
        String fileName = fileInfoJson.optString("fileName");
        String id = json.optString("id");
        String url = json.optString("url");
        String videoState = json.optString("videoState");
        double percentWidth = json.optDouble("percentWidth", -1);
        double percentHeight = json.optDouble("percentHeight", -1);
        double percentX = json.optDouble("percentX", -1);
        double percentY = json.optDouble("percentY", -1);
        boolean isVisible = json.optBoolean("isVisible", false);

        byte state = -1;
        switch (videoState) {
            case "loading":// 加载中： 触发加载或者播放视频
                state = 0;
                break;
            case "play":
                state = 1;
                break;
            case "pause":
                state = 2;
                break;
            case "delete":
                state = 3;
                break;
            default:
                break;
        }
        switch (state) {
            case 0: // 加载中
                // loading starts library playback only when an id is given. The descriptor carries
                // the source instance as whiteboard id, this channel as user id and the whole
                // videoInfo object, and asks for a pause when playback ends.
                if (!TextUtils.isEmpty(id)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("whiteboardId", fileInfoJson.optString("sourceInstanceId"));
                    jsonObject.put("userid", GardaVexWhiteManage.getInstance().getChannelId());
                    jsonObject.put("fileid", fileId);
                    jsonObject.put("filename", fileName);
                    jsonObject.put("type", "media");
                    jsonObject.put("source", "mediaFileList");
                    jsonObject.put("isVideo", "true");
                    jsonObject.put("h5DocMediaInfo", json);
                    jsonObject.put("pauseWhenOver", true);
                    callBack.playAVFileFromLibrary(id, url, Tools.jsonToString(jsonObject));
                }
                break;
            case 1: // 播放
                callBack.pauseAVFileFromLibrary(id, false);
                break;
            case 2: // 暂停
                callBack.pauseAVFileFromLibrary(id, true);
                break;
            case 3: // 删除
                callBack.unplayAVFileFromLibrary(id);
                break;
            default:
                break;
        }
        // Layout is applied for every message, whatever its state, including unmatched ones.
        // Visibility is set only when isVisible is present, and the layer refresh runs when
        // isVisible or zIndex is present.
        callBack.layoutVideoView(id, percentX, percentY, percentWidth, percentHeight);
        if (json.has("isVisible")) {
            callBack.visibleVideoView(id, isVisible);
        }

        // 视频层级处理
        if (json.has("isVisible") || json.has("zIndex")) {
            callBack.updateH5DocRecvVideo(id);
        }
    }

    /**
     * Starts or stops a voice clip for the page: tag 1 starts it and any other tag, including a
     * missing one, stops it.
     */
    @JavascriptInterface
    public void h5DocHandleRecord(String dataString) throws JSONException {
        if (dataString == null || callBack == null) {
            return;
        }
        JSONObject dataJson = new JSONObject(dataString);
        String id = dataJson.optString("id");
        int tag = dataJson.optInt("tag");
        long cuttingTime = dataJson.optLong("cuttingTime");
        if (tag == 1) {
            // 开始录音
            int second = (int) Math.ceil(cuttingTime / 1000d);
            // The clip length is cuttingTime in milliseconds, rounded up to whole seconds with a
            // floor of one: 2500 gives 3 and 0 gives 1.
            if (second < 1) {
                second = 1;
            }
            callBack.startRecordingVoiceClip(id, second);
        } else {
            // 停止录音
            callBack.stopRecordingVoiceClip(id);
        }
    }
}
