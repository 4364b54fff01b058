/*
 * Holds one shared document's metadata together with its sync position: page, PPT slide and step.
 * Setters fill it and getters read it back. Suffix tests on swfPath classify the content, and the
 * key-config test decides whether toJson adds the live-room credentials. toJson writes the
 * position and file locators as a JSON object, and toString wraps that object under "filedata"
 * along with the action and the type flags. clone gives a shallow copy, and compareTo sorts by
 * numeric fileId.
 */
package com.gardavex.whiteboardsdk.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 同步的数据源来自这里
 */
public class ShareDoc implements Cloneable, Comparable<ShareDoc> {

    /**
     * Separate from pageNum: toJson writes pageNum as "pagenum", and neither toJson nor toString
     * writes pageCount.
     */
    public int pageCount;
    /**
     * Starts at 1, so an unset document still reports one page in toJson.
     */
    public int pageNum = 1;//文档页面总数
    public String fileName;//文件名包含后缀
    public String remark;
    public String swfPath;//转换后的文件地址路径
    /**
     * Defaults to "0" so that compareTo can parse it with Integer.parseInt before any id is set.
     */
    public String fileId = "0";//文件编号
    public String fileTitle;
    public String filePath;
    public String courseCode;//课程编号
    public String baseUrl;

    public String fileType;//文件类型缩写

    public String pageType;//文件下载路径 (downloadpath)
    public String fileTaskId;
    /**
     * Defaults to the empty string, so an unset path serializes as "cospdfpath":"" rather than as
     * the text "null".
     */
    public String cosPdfPath = "";//对应的PDF文件地址
    public boolean media;//是否是多媒体文件
    /**
     * The only type flag that starts true; media, dynamicPPT and h5Document start false.
     */
    public boolean generalFile = true;//是否是普通文档文件
    public boolean dynamicPPT;//标识是否是动态PPT
    public boolean h5Document;  //  标识是否h5文件

    public String fileUrl;//预加载压缩包 (preloadingzip)
    public String mediaType;//媒体类型
    public int type;//多媒体文件类型
    public String sourceUrl;

    /**
     * currentPage and pptSlide start at 1, while pptStep starts at 0.
     */
    public int currentPage = 1;//同步的页码
    public String fileMd5;
    public int pptSlide = 1;// 当前PPT页码
    public int pptStep;// 当前PPT步数
    public int fileIndex;
    public long fileSize;
    /**
     * Written by neither toJson nor toString, so it exists only in the object.
     */
    public double scale;

    public String fileDescription;
    public String fileSuffix;
    public int fileFlags;
    public long lastModified;//文件大小 (size)

    public int steptotal;//PPT总步骤数

    public String sourceInstanceId;
    public String action;// 动作同步数据类型

    /**
     * Stored by reference through setPagesAddr, and the reference is shared with clones. toJson
     * adds it only when the list is non-null and non-empty.
     */
    public ArrayList<String> pagesAddr; // 转换后的页面地址列表

    //视频直播设置的相关数据
    public boolean hasAppInfo;
    /**
     * appId, secretKey and liveRoomId go into toJson only when isKeyConfig is true.
     */
    public String appId;
    public String secretKey;
    public String liveRoomId;
    public boolean hasLiveRoom;
    public int isDefault;
    public boolean exclusive;

    public int getStepTotal() {
        return steptotal;
    }

    public String getSwfPath() {
        return swfPath;
    }

    public int getType() {
        return type;
    }

    public boolean getDynamicPPT() {
        return dynamicPPT;
    }

    public boolean getGeneralFile() {
        return generalFile;
    }

    /**
     * Returns false for a null or empty swfPath. Otherwise this is a plain suffix test with no dot
     * required, so "p1.gif" gives true.
     */
    public boolean isGif() {
        return TextUtils.isEmpty(swfPath) ? false : swfPath.endsWith("gif") ? true : false;
    }

    public boolean getH5Document() {
        return h5Document;
    }

    /**
     * Requires the dot: "index.html" gives true, while "index.htm" and a null or empty path give
     * false.
     */
    public boolean isHtml() {
        return TextUtils.isEmpty(swfPath) ? false : swfPath.endsWith(".html") ? true : false;
    }

    public boolean getMedia() {
        return media;
    }

    /**
     * The same plain suffix test as isGif, so "page.svg" gives true and null or empty gives false.
     */
    public boolean isSvg() {
        return TextUtils.isEmpty(swfPath) ? false : swfPath.endsWith("svg") ? true : false;
    }

    public boolean getHasAppInfo() {
        return hasAppInfo;
    }

    public boolean getHasLiveRoom() {
        return hasLiveRoom;
    }

    /**
     * Matches the full "result_key_config.json" file name at the end of swfPath. toJson uses this
     * result to decide whether the appId, secretKey and liveRoomId fields are written.
     */
    public boolean isKeyConfig() {
        return TextUtils.isEmpty(swfPath) ? false : swfPath.endsWith("result_key_config.json") ? true : false;
    }

    public void setPagesAddr(ArrayList<String> pagesAddr) {
        this.pagesAddr = pagesAddr;
    }

    public void setGeneralFile(boolean generalFile) {
        this.generalFile = generalFile;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCosPdfPath() {
        return cosPdfPath;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getPageType() {
        return pageType;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPptSlide(int pptSlide) {
        this.pptSlide = pptSlide;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Writes fileLevel, which is declared further down in the class, as are fileprop, stepCount,
     * fileTypeCode, createTime and contentDocument.
     */
    public void setFileLevel(int fileLevel) {
        this.fileLevel = fileLevel;
    }

    public void setSteptotal(int steptotal) {
        this.steptotal = steptotal;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPageNum() {
        return pageNum;
    }

    public ArrayList<String> getPagesAddr() {
        return pagesAddr;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setSourceInstanceId(String sourceInstanceId) {
        this.sourceInstanceId = sourceInstanceId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes as they are, so a null value becomes "null" in
        // quotes. Booleans and type go out bare, several keys are renamed (media becomes
        // "isMedia", and so on), and filedata nests toJson's object unquoted.
        return "{" +
                "\"sourceInstanceId\":\"" + sourceInstanceId + '\"' +
                ",\"action\":\"" + action + '\"' +
                ",\"isMedia\":" + media +
                ",\"isGeneralFile\":" + generalFile +
                ",\"isDynamicPPT\":" + dynamicPPT +
                ",\"isH5Document\":" + h5Document +
                ",\"mediaType\":\"" + mediaType + '\"' +
                ",\"type\":" + type +
                ",\"filedata\":" + toJson() +
                '}';
    }

    public int getPptSlide() {
        return pptSlide;
    }

    public int getPptStep() {
        return pptStep;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSourceInstanceId() {
        return sourceInstanceId;
    }

    public void setDynamicPPT(boolean dynamicPPT) {
        this.dynamicPPT = dynamicPPT;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Object.clone makes a field-by-field copy, so the clone shares the same pagesAddr list.
     * Because the class implements Cloneable, super.clone does not throw here, and the null return
     * is reached only from the catch.
     */
    @Override
    public ShareDoc clone() {
        ShareDoc clone = null;
        try {
            clone = (ShareDoc) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public void setCosPdfPath(String cosPdfPath) {
        this.cosPdfPath = cosPdfPath;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Reads the lower-case field fileprop.
     */
    public int getFileProp() {
        return fileprop;
    }

    public void setFileTaskId(String fileTaskId) {
        this.fileTaskId = fileTaskId;
    }

    /**
     * Returns the int flag contentDocument, which toJson writes as "isContentDocument".
     */
    public int getIsContentDocument() {
        return contentDocument;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSwfPath(String swfPath) {
        this.swfPath = swfPath;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setH5Document(boolean h5Document) {
        this.h5Document = h5Document;
    }

    public void setFileProp(int fileprop) {
        this.fileprop = fileprop;
    }

    public void setFileFlags(int fileFlags) {
        this.fileFlags = fileFlags;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setContentDocument(int contentDocument) {
        this.contentDocument = contentDocument;
    }

    public void setFileTypeCode(int fileTypeCode) {
        this.fileTypeCode = fileTypeCode;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public void setPptStep(int pptStep) {
        this.pptStep = pptStep;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMedia(boolean media) {
        this.media = media;
    }

    public void setHasLiveRoom(boolean hasLiveRoom) {
        this.hasLiveRoom = hasLiveRoom;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAppId() {
        return appId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int compareTo(@NonNull ShareDoc o) {
        // Orders by numeric fileId in descending order. For ids "5" and "3", comparing doc 5 with
        // doc 3 gives 3 - 5 = -2, so doc 5 sorts first. A null or non-numeric fileId makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(o.getFileId()) - Integer.parseInt(this.getFileId());
    }

    /**
     * The last key in toJson's fixed part.
     */
    public int fileprop;// 文档来源标识

    public int stepCount;

    public int fileTypeCode;

    public int fileLevel;//文件状态 (status)

    public long createTime;

    public int contentDocument;//表明是否是内容文档

    // Room-file attributes from getroomfile; the third-party (key-config) ones come from its
    // third_config.
    public String pdfPath;
    /**
     * Like the other room-file fields below, none of these are written by toJson or toString.
     * pdfPath is separate from cosPdfPath, and only cosPdfPath is serialized.
     */
    public int fileCategory;
    public boolean warmVideo;
    public String schoolId;
    public String parentAppId;
    public String parentClientId;
    public String parentSecretKey;
    public int animation;
    public String uploadUserName;
    public String newFileName;
    public int uploadUserId;
    public int isConvert;
    public int companyId;
    public int fileServerId;
    public String uploadTime;
    public double currentTime;
    public int fileSetup;

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public int getFileCategory() {
        return fileCategory;
    }

    public void setFileCategory(int fileCategory) {
        this.fileCategory = fileCategory;
    }

    public boolean isWarmVideo() {
        return warmVideo;
    }

    public void setWarmVideo(boolean warmVideo) {
        this.warmVideo = warmVideo;
    }

    /**
     * 1 marks the room's default document, opened before class (the app's WBSession). No room-file
     * field is known to carry it, so nothing sets it yet.
     */
    public int getIsDefault() {
        return isDefault;
    }

    /**
     * An exclusive document keeps others from opening beside it (the app's MultiWhiteboardManager).
     * No room-file field is known to carry it, so nothing sets it yet.
     */
    public boolean isExclusive() {
        return exclusive;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getParentAppId() {
        return parentAppId;
    }

    public void setParentAppId(String parentAppId) {
        this.parentAppId = parentAppId;
    }

    public String getParentClientId() {
        return parentClientId;
    }

    public void setParentClientId(String parentClientId) {
        this.parentClientId = parentClientId;
    }

    public String getParentSecretKey() {
        return parentSecretKey;
    }

    public void setParentSecretKey(String parentSecretKey) {
        this.parentSecretKey = parentSecretKey;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void setUploadUserName(String uploadUserName) {
        this.uploadUserName = uploadUserName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public void setUploadUserId(int uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public void setIsConvert(int isConvert) {
        this.isConvert = isConvert;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setFileServerId(int fileServerId) {
        this.fileServerId = fileServerId;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public void setFileSetup(int fileSetup) {
        this.fileSetup = fileSetup;
    }

    //转成JSON字符串
    public String toJson() {
        // Builds the object in a fixed key order. The lower-case keys differ from the field names,
        // for example currentPage becomes "currpage".
        StringBuilder result;
        result = new StringBuilder("{");
        result.append("\"currpage\":").append(currentPage).append(",");//起始页码
        result.append("\"pptslide\":").append(pptSlide).append(",");//起始滑动步骤
        result.append("\"pptstep\":").append(pptStep).append(",");//当前步数
        result.append("\"steptotal\":").append(steptotal).append(",");//总步骤数
        // fileId is written as a quoted string, although compareTo treats it as a number.
        result.append("\"fileid\":\"").append(fileId).append('\"').append(',');//文档ID
        // The page total written here comes from pageNum, not pageCount.
        result.append("\"pagenum\":").append(pageNum).append(',');//文档页面总数
        result.append("\"filename\":\"").append(fileName).append('\"').append(',');//文件名称
        result.append("\"filetype\":\"").append(fileType).append('\"').append(',');//文件类型

        result.append("\"isContentDocument\":").append(contentDocument).append(',');//表明是否是内容文档
        result.append("\"swfpath\":\"").append(swfPath).append('\"').append(',');//文件路径
        result.append("\"cospdfpath\":\"").append(cosPdfPath).append('\"').append(',');//对应的PDF文件地址
        result.append("\"baseurl\":\"").append(baseUrl).append('\"').append(',');
        // No trailing comma after fileprop. Each optional block below starts with its own comma,
        // so the object stays well-formed whichever blocks are added.
        result.append("\"fileprop\":").append(fileprop);
        if (isKeyConfig()) {
            // The credential strings are inserted as they are, and nulls become "null" in quotes.
            result.append(",\"appId\":\"").append(appId).append('\"').append(',');
            result.append("\"secretKey\":\"").append(secretKey).append('\"').append(',');
            result.append("\"liveRoomId\":\"").append(liveRoomId).append('\"');
        }
        // JSONArray quotes and escapes each entry, so ["a","b"] is appended as
        // ,"pagesAddr":["a","b"]. A null or empty list leaves the key out.
        if (pagesAddr != null && pagesAddr.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < pagesAddr.size(); i++) {
                array.put(pagesAddr.get(i));
            }
            result.append(",\"pagesAddr\":").append(array.toString());
        }
        result.append('}');
        return result.toString();
    }
}
