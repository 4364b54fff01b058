/*
 * Converts shared documents between ShareDoc objects and JSON. loadShareDocs parses a document
 * list and registers each entry with GardaVexWhiteBoardKit. parseShareDoc reads one
 * shared-document message with its filedata object and copies fileUrl from the registered entry
 * with the same fileid. toFullJson writes that nested shape back, while toSummaryJson writes a
 * flat object. Key-config fields are read or written only when ShareDoc.isKeyConfig() is true, and
 * the two writers print a JSONException and return what was built so far.
 */
package com.gardavex.whiteboardsdk.manage;

import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据处理类
 */
public class Packager {

    /**
     * Builds a flat summary, with currentPage where the nested form uses currpage; null in gives
     * null out. pagesAddr is added only when the list is non-empty.
     */
    public static JSONObject toSummaryJson(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return null;
        }
        JSONObject localObject = null;
        try {
            localObject = new JSONObject();
            localObject.put("isContentDocument", shareDoc.getIsContentDocument());
            localObject.put("pagenum", shareDoc.getPageNum()); // 总页数
            localObject.put("swfpath", shareDoc.getSwfPath()); // swf地址
            localObject.put("fileid", shareDoc.getFileId());// 文件的服务器端fileid
            localObject.put("filename", shareDoc.getFileName()); // 文件名
            localObject.put("filetype", shareDoc.getFileType()); // 文件类型
            localObject.put("currentPage", shareDoc.getCurrentPage()); // 当前页
            localObject.put("pptslide", shareDoc.getPptSlide());
            localObject.put("pptstep", shareDoc.getPptStep());
            localObject.put("steptotal", shareDoc.getStepTotal()); // 总步数
            localObject.put("fileprop", shareDoc.getFileProp());
            // 文档属性：0 普通文档 2 动态PPT 3 H5课件
            localObject.put("baseurl", shareDoc.getBaseUrl());
            localObject.put("cospdfpath", shareDoc.getCosPdfPath());
            if (shareDoc.isKeyConfig()) {
                localObject.put("appId", shareDoc.getAppId());
                localObject.put("secretKey", shareDoc.getSecretKey());
                localObject.put("schoolId", shareDoc.getSchoolId());
                localObject.put("liveRoomId", shareDoc.getLiveRoomId());
                localObject.put("parentAppId", shareDoc.getParentAppId());
                localObject.put("parentClientId", shareDoc.getParentClientId());
                localObject.put("parentSecretKey", shareDoc.getParentSecretKey());
            }
            if (shareDoc.getPagesAddr() != null && shareDoc.getPagesAddr().size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < shareDoc.getPagesAddr().size(); i++) {
                    jsonArray.put(shareDoc.getPagesAddr().get(i));
                }
                localObject.put("pagesAddr", jsonArray);

            }

        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return localObject;
    }

    /**
     * shareDocJson must not be null. Without a filedata object only the top-level flags, ids and
     * action are set. Missing currpage, pagenum and pptslide default to 1, other missing numbers
     * to 0.
     */
    public static ShareDoc parseShareDoc(JSONObject shareDocJson) {
        ShareDoc shareDoc = new ShareDoc();
        shareDoc.setGeneralFile(Tools.toBoolean(shareDocJson.opt("isGeneralFile")));
        shareDoc.setMedia(Tools.toBoolean(shareDocJson.opt("isMedia")));
        shareDoc.setDynamicPPT(Tools.toBoolean(shareDocJson.opt("isDynamicPPT")));
        shareDoc.setH5Document(Tools.toBoolean(shareDocJson.opt("isH5Document")));
        shareDoc.setSourceInstanceId(Tools.optNullableString(shareDocJson, "sourceInstanceId"));
        shareDoc.setMediaType(Tools.optNullableString(shareDocJson, "mediaType"));
        shareDoc.setAction(Tools.optNullableString(shareDocJson, "action"));
        JSONObject fileData = shareDocJson.optJSONObject("filedata");
        if (null != fileData) {
            shareDoc.setFileId(Tools.optNullableString(fileData, "fileid"));
            shareDoc.setCurrentPage(fileData.optInt("currpage", 1));
            shareDoc.setFileType(Tools.optNullableString(fileData, "filetype"));
            shareDoc.setPageNum(fileData.optInt("pagenum", 1));
            shareDoc.setFileName(Tools.optNullableString(fileData, "filename"));
            shareDoc.setSwfPath(Tools.optNullableString(fileData, "swfpath"));
            shareDoc.setPptSlide(fileData.optInt("pptslide", 1));
            shareDoc.setPptStep(fileData.optInt("pptstep"));
            shareDoc.setSteptotal(fileData.optInt("steptotal"));
            shareDoc.setFileCategory(fileData.optInt("filecategory"));
            shareDoc.setCosPdfPath(Tools.optNullableString(fileData, "cospdfpath"));
            shareDoc.setBaseUrl(Tools.optNullableString(fileData, "baseurl"));
            shareDoc.setFileProp(fileData.optInt("fileprop"));
            shareDoc.setWarmVideo(Tools.toBoolean(fileData.optInt("warmvideo")));
            // Keep this check after the setters above, so isKeyConfig sees the parsed values.
            if (shareDoc.isKeyConfig()) {
                shareDoc.setAppId(fileData.optString("appId"));
                shareDoc.setSecretKey(fileData.optString("secretKey"));
                shareDoc.setSchoolId(fileData.optString("schoolId"));
                shareDoc.setLiveRoomId(fileData.optString("liveRoomId"));
                shareDoc.setParentAppId(fileData.optString("parentAppId"));
                shareDoc.setParentClientId(fileData.optString("parentClientId"));
                shareDoc.setParentSecretKey(fileData.optString("parentSecretKey"));
            }
            // Read as an int; only the value 1 lets page addresses be read below.
            shareDoc.setContentDocument(fileData.optInt("isContentDocument"));
            // Page addresses are taken only with a non-empty array; otherwise the ShareDoc keeps
            // its own default.
            if (fileData.optInt("isContentDocument") == 1 && fileData.has("pagesAddr")) {
                JSONArray pageUrlJsonArray = fileData.optJSONArray("pagesAddr");
                if (pageUrlJsonArray != null && pageUrlJsonArray.length() > 0) {
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < pageUrlJsonArray.length(); i++) {
                        String imURl = pageUrlJsonArray.optString(i);
                        urls.add(imURl);
                    }
                    shareDoc.setPagesAddr(urls);
                }

            }
            // Copies fileUrl, which loadShareDocs fills from preloadingzip, from the registered
            // doc with the same fileid. The loop never stops early, so the last match wins, and
            // every registered doc needs a non-null fileid since equals is called on it.
            List<ShareDoc> shareDocList = GardaVexWhiteBoardKit
                    .getInstance().getShareDocList();
            if (null != shareDocList && shareDocList.size() > 0) {
                for (int i = 0; i < shareDocList.size(); i++) {
                    ShareDoc shareDoc1 = shareDocList.get(i);
                    if (shareDoc1.getFileId().equals(shareDoc.getFileId())) {
                        shareDoc.setFileUrl(shareDoc1.getFileUrl());
                    }
                }
            }
        }
        return shareDoc;
    }

    /**
     * Writes the nested form that parseShareDoc reads; shareDoc must not be null. action is "show"
     * only for dynamic PPT or H5 documents, else "". mediaType is "video" for a media file whose
     * name Tools.isVideoFile accepts, "audio" for other media and "" for non-media.
     */
    public static JSONObject toFullJson(ShareDoc shareDoc) {
        JSONObject returnJson = new JSONObject();
        JSONObject fildDataJson = new JSONObject();
        try {
            returnJson.put("sourceInstanceId", shareDoc.getSourceInstanceId());
            // Carries pageType, the field loadShareDocs fills from the same downloadpath key.
            returnJson.put("downloadpath", shareDoc.getPageType());
            returnJson.put("isGeneralFile", shareDoc.getGeneralFile());
            returnJson.put("isMedia", shareDoc.getMedia());
            returnJson.put("isDynamicPPT", shareDoc.getDynamicPPT());
            returnJson.put("isH5Document", shareDoc.getH5Document());
            returnJson.put("action", !shareDoc.getDynamicPPT() && !shareDoc.getH5Document() ? "" : "show");
            returnJson.put("mediaType", shareDoc.getMedia() ? Tools.isVideoFile(shareDoc.getFileName()) ? "video" : "audio" : "");
            fildDataJson.put("fileid", shareDoc.getFileId());
            fildDataJson.put("currpage", shareDoc.getCurrentPage());
            fildDataJson.put("pagenum", shareDoc.getPageNum());
            fildDataJson.put("filecategory", shareDoc.getFileCategory());
            fildDataJson.put("filetype", shareDoc.getFileType());
            fildDataJson.put("filename", shareDoc.getFileName());
            fildDataJson.put("swfpath", shareDoc.getSwfPath());
            fildDataJson.put("pptslide", shareDoc.getPptSlide());
            fildDataJson.put("pptstep", shareDoc.getPptStep());
            fildDataJson.put("pptstep", shareDoc.getPptStep());
            fildDataJson.put("baseurl", shareDoc.getBaseUrl());
            fildDataJson.put("fileprop", shareDoc.getFileProp());

            fildDataJson.put("type", shareDoc.getType());
            fildDataJson.put("warmvideo", shareDoc.isWarmVideo());
            fildDataJson.put("pdfpath", shareDoc.getPdfPath());
            fildDataJson.put("cospdfpath", shareDoc.getCosPdfPath());
            fildDataJson.put("isContentDocument", shareDoc.getIsContentDocument());
            if(shareDoc.getIsContentDocument()==1) {
                fildDataJson.put("pagesAddr", new JSONArray(shareDoc.getPagesAddr()));
            }
            // This put replaces the swfpath written above: dynamic PPT documents use pageType when
            // it is set and fall back to swfPath.
            if (shareDoc.getDynamicPPT()) {
                fildDataJson.put("swfpath", shareDoc.getPageType() == null ? shareDoc
                        .getSwfPath() : shareDoc.getPageType());
            } else {
                fildDataJson.put("swfpath", shareDoc.getSwfPath());
            }
            fildDataJson.put("steptotal", shareDoc.getStepTotal());
            // Key-config fields go inside filedata, where parseShareDoc reads them.
            if (shareDoc.isKeyConfig()) {
                fildDataJson.put("appId", shareDoc.getAppId());
                fildDataJson.put("secretKey", shareDoc.getSecretKey());
                fildDataJson.put("schoolId", shareDoc.getSchoolId());
                fildDataJson.put("liveRoomId", shareDoc.getLiveRoomId());
                fildDataJson.put("parentAppId", shareDoc.getParentAppId());
                fildDataJson.put("parentClientId", shareDoc.getParentClientId());
                fildDataJson.put("parentSecretKey", shareDoc.getParentSecretKey());
            }
            returnJson.put("filedata", fildDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    /**
     * Parses a document array given as any object whose toString() is the array text, and
     * registers each doc. null and JSONObject inputs are ignored; text that is not an array is
     * printed as a JSONException and nothing is registered.
     */
    public static void loadShareDocs(Object content) {
        if (content == null || content instanceof JSONObject) {
            return;
        }
        try {
            JSONArray shareDocArray = new JSONArray(content.toString());
            for (int i = 0; i < shareDocArray.length(); i++) {
                JSONObject shareDocJson = shareDocArray.optJSONObject(i);
                ShareDoc shareDoc = new ShareDoc();
                shareDoc.setCosPdfPath(Tools.optNullableString(shareDocJson, "cospdfpath"));
                shareDoc.setFilePath(Tools.optNullableString(shareDocJson, "filepath"));
                shareDoc.setAnimation(shareDocJson.optInt("animation"));
                shareDoc.setFileLevel(shareDocJson.optInt("status"));
                shareDoc.setPageType(Tools.optNullableString(shareDocJson, "downloadpath"));
                shareDoc.setPageNum(shareDocJson.optInt("pagenum", 1));
                shareDoc.setUploadUserName(Tools.optNullableString(shareDocJson, "uploadusername"));
                shareDoc.setNewFileName(Tools.optNullableString(shareDocJson, "newfilename"));
                shareDoc.setUploadUserId(shareDocJson.optInt("uploaduserid"));
                shareDoc.setSwfPath(Tools.optNullableString(shareDocJson, "swfpath"));
                shareDoc.setWarmVideo(Tools.toBoolean(shareDocJson.optInt("warmvideo")));
                shareDoc.setPdfPath(Tools.optNullableString(shareDocJson, "pdfpath"));
                shareDoc.setFileId(Tools.optNullableString(shareDocJson, "fileid"));
                shareDoc.setIsConvert(shareDocJson.optInt("isconvert"));
                // The size key is stored through setLastModified.
                shareDoc.setLastModified(shareDocJson.optInt("size"));
                shareDoc.setCompanyId(shareDocJson.optInt("companyid"));
                shareDoc.setFileServerId(shareDocJson.optInt("fileserverid"));
                shareDoc.setUploadTime(Tools.optNullableString(shareDocJson,
                        "uploadtime"));
                shareDoc.setAction(Tools.optNullableString(shareDocJson, "action"));
                shareDoc.setFileName(Tools.optNullableString(shareDocJson, "filename"));
                shareDoc.setFileType(Tools.optNullableString(shareDocJson, "filetype"));
                // 默认第一页
                shareDoc.setCurrentPage(1);
                shareDoc.setCurrentTime(shareDocJson.optDouble("currenttime"));
                // A missing or non-numeric type reads as 0.
                shareDoc.setType(shareDocJson.optInt("type"));
                // Media status comes from the file name, not from a JSON flag.
                shareDoc.setMedia(Tools.isMediaFile(shareDoc.getFileName()));
                shareDoc.setFileProp(shareDocJson.optInt("fileprop"));// 文档属性
                shareDoc.setFileCategory(shareDocJson.optInt("filecategory"));// 文档格式
                // The three kind flags follow fileprop: 2 dynamic PPT, 0 general file, 3 H5, e.g.
                // fileprop 3 sets only the H5 flag; any other value leaves all three false.
                shareDoc.setDynamicPPT(shareDoc.getFileProp() == 2);
                shareDoc.setGeneralFile(shareDoc.getFileProp() == 0);
                shareDoc.setH5Document(shareDoc.getFileProp() == 3);
                shareDoc.setFileSetup(shareDocJson.optInt("filesetup"));
                shareDoc.setFileUrl(Tools.optNullableString(shareDocJson,
                        "preloadingzip"));
                shareDoc.setContentDocument(shareDocJson.optInt("isContentDocument"));
                // Read only when isKeyConfig() holds and a third_config object exists; its
                // snake_case keys map to the camelCase fields, the three parent values fall back
                // to fixed defaults, and liveRoomId is not read here.
                if (shareDoc.isKeyConfig()) {
                    if (null != shareDocJson.optJSONObject("third_config")) {
                        JSONObject localJSONObject2 = shareDocJson
                                .optJSONObject("third_config");
                        shareDoc.setAppId(localJSONObject2.optString("app_id"));
                        shareDoc.setSecretKey(localJSONObject2.optString("secret_key"));
                        shareDoc.setSchoolId(localJSONObject2.optString("school_id"));
                        shareDoc.setParentAppId(localJSONObject2.optString("parent_app_id","YOUR_PARENT_APP_ID"));
                        shareDoc.setParentClientId(localJSONObject2.optString("parent_client_id","YOUR_PARENT_CLIENT_ID"));
                        shareDoc.setParentSecretKey(localJSONObject2.optString("parent_secret_key","YOUR_PARENT_SECRET_KEY"));

                    }
                }
                // parseShareDoc later matches these registered docs by fileid to fill fileUrl.
                GardaVexWhiteBoardKit.getInstance().addShareDoc(shareDoc);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
