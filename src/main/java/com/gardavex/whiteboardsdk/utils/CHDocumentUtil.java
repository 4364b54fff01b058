package com.gardavex.whiteboardsdk.utils;

import android.text.TextUtils;

import com.gardavex.whiteboardsdk.model.ShareDoc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts a ShareDoc into the layer that shows it, and wraps room messages for the H5 page.
 */
public class CHDocumentUtil {

    public enum DOCUMENT_TYPE {
        WHITEBOARD,
        IMAGE,
        PDF,
        WEBVIEW
    }

    /**
     * File id "0" is the blank board. Dynamic PPT, H5 and key-config documents are web pages;
     * a document with a PDF path is shown as PDF, any other as an image.
     */
    public static DOCUMENT_TYPE getDocumentType(ShareDoc doc) {
        if ("0".equals(doc.getFileId()) || "whiteboard".equals(doc.getFileType())) {
            return DOCUMENT_TYPE.WHITEBOARD;
        }
        if (isDynamicPptOrH5(doc) || doc.isKeyConfig()) {
            return DOCUMENT_TYPE.WEBVIEW;
        }
        if (!TextUtils.isEmpty(doc.getCosPdfPath())) {
            return DOCUMENT_TYPE.PDF;
        }
        return DOCUMENT_TYPE.IMAGE;
    }

    public static boolean isWebDocument(ShareDoc doc) {
        return getDocumentType(doc) == DOCUMENT_TYPE.WEBVIEW;
    }

    public static boolean isH5Document(ShareDoc doc) {
        return doc.getH5Document();
    }

    public static boolean isDynamicPptOrH5(ShareDoc doc) {
        return doc.getDynamicPPT() || doc.getH5Document();
    }

    /**
     * Courseware that takes the touches itself when no drawing tool is chosen.
     */
    public static boolean isInteractiveDocument(ShareDoc doc) {
        return isDynamicPptOrH5(doc);
    }

    public static boolean isMediaDocument(ShareDoc doc) {
        return doc.getMedia();
    }

    /**
     * Only dynamic PPT and H5 documents are unpacked by the preload, under their file id.
     */
    public static boolean isPreloadedDocument(ShareDoc doc) {
        return isDynamicPptOrH5(doc);
    }

    public static JSONObject toPubMsgJson(String id, String name, String fromId, JSONObject data, String extensionData,
                                          String role, long ts, long seq, String associatedMsgId, boolean save) {
        JSONObject msg = toDelMsgJson(id, name, fromId, data, ts);
        try {
            msg.put("associatedUserID", extensionData);
            msg.put("associatedMsgID", associatedMsgId);
            msg.put("role", role);
            msg.put("seq", seq);
            if (!save) {
                msg.put("do_not_save", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static JSONObject toDelMsgJson(String id, String name, String fromId, JSONObject data, long ts) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("id", id);
            msg.put("name", name);
            msg.put("fromID", fromId);
            msg.put("data", data);
            msg.put("ts", ts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
