/*
 * Turns one page of a ShareDoc into a remote URL and a cache file name, starts the download
 * through a lazily created DownloadUtil, and passes the outcome to a FileDownLoadDelegate on the
 * activity's UI thread. downloadCourseware builds the URL from the whiteboard host list entry
 * chosen by form plus the document path with "-<page>" inserted. downloadCustomCourseware takes
 * the page URL directly from the document's page address list. Both log a start event, and the
 * callbacks log success or failure. Because the single DownloadUtil cancels its previous call,
 * starting another page download stops one that is still running.
 */
package com.gardavex.whiteboardsdk.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.room.PreloadManage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownLoad {

    /**
     * Created on first use in downloadFile and then reused; the reuse is what makes each new
     * request cancel the previous one.
     */
    public DownloadUtil downloader = null;
    public FileDownLoadDelegate delegate;
    /**
     * Used only to post results to the UI thread; when it is null, results are dropped without
     * reaching the delegate.
     */
    public Activity activity;

    public FileDownLoad(FileDownLoadDelegate delegate, Activity context) {
        this.delegate = delegate;
        this.activity = context;
    }

    /**
     * form selects the entry of the whiteboard host list; an index at or beyond the list size
     * makes the call do nothing.
     */
    public void downloadCourseware(Context context, ShareDoc doc, int form) {
        if (context == null) {
            return;
        }
        String path = doc.getSwfPath();
        String filePrefix;
        String fileSuffix;
        // Takes the last path segment and splits it on dots, e.g. docs/abc/slide.pptx gives
        // [slide, pptx]; the else branch covers a path of only slashes, where split returns no
        // elements.
        String[] splits = path.split("/");
        String[] split;
        if (splits.length > 0) {
            split = splits[splits.length - 1].split("\\.");
        } else {
            split = path.split("\\.");
        }

        // Tag of the form <fileId>-<page>, e.g. 42-3; it identifies the result for the delegate
        // and prefixes the cache file name.
        String fileTag = doc.getFileId() + "-" + doc.getCurrentPage();
        String downloadUrl = fileTag;
        String loadUrl = "";
        // A non-empty COS PDF path forces the pdf suffix for both the remote name and the cache
        // name, whatever the original extension was.
        if (!TextUtils.isEmpty(doc.getCosPdfPath())) {

            filePrefix = split[0];
            fileSuffix = "pdf";
            // The remote name gets "-<page>.<suffix>" appended to the path from stripExtension.
            loadUrl = PreloadManage.getInstance().stripExtension(path) + "-" + doc.getCurrentPage() + ".pdf";

            // Tag and prefix are joined without a separator, e.g. 42-3 and slide give the cache
            // name 42-3slide.pdf.
            downloadUrl += filePrefix + "." + fileSuffix;
        } else {
            filePrefix = split[0];
            // The last dot part is the suffix, so slide.v2.png gives prefix slide and suffix png;
            // with no dot the suffix is empty.
            fileSuffix = split.length > 1 ? split[split.length - 1] : "";
            loadUrl = PreloadManage.getInstance().stripExtension(path) + "-" + doc.getCurrentPage() + (fileSuffix.isEmpty() ? "" : "." + fileSuffix);

            // With an empty suffix the cache name ends in a bare dot, e.g. 42-3slide.
            downloadUrl += filePrefix + "." + fileSuffix;
        }
        ArrayList<String> list = GardaVexRoomManage.getInstance().getWhiteBoardList();
        // When form is out of range, no download starts and the delegate is never called.
        if (list.size() > form) {
            // Final URL is scheme, chosen host, a slash, then the relative name built above.
            loadUrl = GardaVexRoomManage.getInstance().getScheme() + list.get(form) + "/" + loadUrl;
            File mFile = new File(PreloadManage.getInstance().getDocCacheDir(), downloadUrl);
            JSONObject jsonObject = Packager.toSummaryJson(doc);
            LogPoint.getInstance().record(EventType.courseware_load,
                    "课件加载",
                    list.get(form));

            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "课件开始下载  域名" + list.get(form) + "数据" + jsonObject.toString());
            downloadFile(mFile, loadUrl, fileTag, doc, context);
        }
    }


    public void downloadCustomCourseware(Context context, ShareDoc doc) {
        if (context == null) {
            return;
        }


        // The current page is treated as 1-based: page 1 reads pages.get(0).
        int form = doc.getCurrentPage();

        ArrayList<String> pages = doc.getPagesAddr();

        String fileTag = doc.getFileId() + "-" + doc.getCurrentPage();
        String downloadUrl = fileTag;
        if (pages != null
                && pages.size() > 0
                && form <= pages.size()) {
            String path = pages.get(doc.getCurrentPage() - 1);
            if (path != null) {
                String[] splits = path.split("/");
                String[] split;
                if (splits.length > 0) {
                    split = splits[splits.length - 1].split("\\.");
                } else {
                    split = path.split("\\.");
                }

                String filePrefix = split[0];
                // Here the suffix is the second dot part, not the last, so a.b.png gives b, unlike
                // downloadCourseware.
                String fileSuffix = split.length > 1 ? split[1] : "";
                downloadUrl += filePrefix + "." + fileSuffix;


                File mFile = new File(PreloadManage.getInstance().getDocCacheDir(), downloadUrl);
                JSONObject jsonObject = Packager.toSummaryJson(doc);
                LogPoint.getInstance().record(EventType.courseware_load,
                        "自定义课件加载",
                        "");
                GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "自定义课件下载  数据" + jsonObject.toString());
                // The page address itself is the download URL, with no scheme or host prepended.
                downloadFile(mFile, path, fileTag, doc, context);


            }
        }
    }

    /**
     * The parameter named downloadUrl carries the <fileId>-<page> tag; both callbacks use this
     * captured value and mFile rather than the tag and file passed back by DownloadUtil.
     */
    public final void downloadFile(final File mFile, String loadUrl, final String downloadUrl, final ShareDoc doc, final Context context) {
        if (downloader == null) {
            downloader = new DownloadUtil();
        }
        downloader.download(loadUrl, mFile, downloadUrl, doc, context, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String tag, File file, ShareDoc doc) {
                if (activity != null) {
                    // DownloadUtil calls back on an OkHttp thread, so the delegate call is posted
                    // to the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            File api = mFile;
                            String tag = downloadUrl;
                            if (tag != null) {
                                delegate.onCoursewareDownloaded(tag, api, doc);
                                JSONObject jsonObject = Packager.toSummaryJson(doc);
                                LogPoint.getInstance().record(EventType.courseware_load,
                                        "课件加载成功",
                                        "");
                                GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "课件加载成功  数据" + jsonObject.toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadError(final Exception error, String tag, final ShareDoc doc) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tag = downloadUrl;
                            if (tag != null) {
                                // The delegate hears of the failure first; the log entry then
                                // records the error text, the requested URL and a summary of the
                                // document.
                                delegate.onCoursewareFailed(tag, doc);
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("error_message", error.getMessage());
                                    jsonObject.put("error_toString", error.toString());
                                    jsonObject.put("download_url", loadUrl);
                                    jsonObject.put("doc", Packager.toSummaryJson(doc));
                                    LogPoint.getInstance().record(EventType.courseware_load,
                                            "课件加载失败",
                                            "");
                                    GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "课件加载失败__错误：+:" + jsonObject.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * pathname receives the <fileId>-<page> tag, not a file path.
     */
    public interface FileDownLoadDelegate {
        void onCoursewareDownloaded(String pathname, File mFile, ShareDoc doc);

        void onCoursewareFailed(String pathname, ShareDoc doc);
    }
}
