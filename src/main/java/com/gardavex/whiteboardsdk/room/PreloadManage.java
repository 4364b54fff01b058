/*
 * Downloads and unpacks documents ahead of use and reports combined progress to the share pad.
 * startPreload launches one background task per document and gives each task downloadListener,
 * choosing the PPT/H5 task for dynamic PPT or H5 documents. Each file's percentage is weighted by
 * 1/docCount and summed, and the share pad hears of each rise. Unpacked archives are moved to a
 * -success folder and their entry page URL is recorded in pageUrls, keyed by file id. setContext
 * must be called before the storage directory helpers are used.
 */
package com.gardavex.whiteboardsdk.room;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.gardavex.whiteboardsdk.listener.sdk.OnDownloadListener;
import com.gardavex.whiteboardsdk.manage.SharePadMgr;
import com.gardavex.whiteboardsdk.model.DecompressBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.PreloadCommonTask;
import com.gardavex.whiteboardsdk.utils.PreloadPPTAndH5Task;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreloadManage {
    /**
     * Latest percentage per file, 0 to 100, which updateProgress sums.
     */
    public Map<String, Integer> taskProgress = new HashMap<>();
    /**
     * Weight of one document's percentage, 1/docCount, set by startPreload.
     */
    public double progressStep;
    /**
     * Unpack jobs awaiting their outcome, keyed by task name.
     */
    public Map<String, DecompressBean> decompressTasks = new HashMap<>();
    /**
     * Local entry page URL per file id, filled once unpacking succeeds.
     */
    public Map<String, String> pageUrls = new HashMap<>();
    public SharePadMgr sharePadMgr;
    public static PreloadManage instance;
    public Context context;

    public PreloadManage() {
        sharePadMgr = SharePadMgr.getInstance();
    }

    public static PreloadManage getInstance() {
        synchronized (PreloadManage.class) {
            if (instance == null) {
                instance = new PreloadManage();
            }
            return instance;
        }
    }

    public Map<String, String> getPageUrls() {
        return pageUrls;
    }

    /**
     * Drops the singleton; the next getInstance creates a new manager with empty maps and progress
     * at zero.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Entries whose document is null or has file id "0" start no task.
     */
    public void startPreload(Map<String, ShareDoc> docs) {
        docCount = docs == null ? 0 : docs.size();
        progressStep = 1.0D / (double) docCount;
        if (docs != null && docCount > 0) {
            if (docs.size() > 0) {
                Iterator<Map.Entry<String, ShareDoc>> entries = docs.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ShareDoc> entry = entries.next();
                    final ShareDoc shareDoc = entry.getValue();
                    if (shareDoc != null && !shareDoc.getFileId().equals("0")) {
                        if (CHDocumentUtil.isDynamicPptOrH5(shareDoc)) {
                            new PreloadPPTAndH5Task(shareDoc, downloadListener).execute();
                        } else {
                            new PreloadCommonTask(shareDoc, downloadListener).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Highest total percentage already sent to the share pad; totals that are lower or equal are
     * not sent again.
     */
    public int lastProgress = 0;

    public int docCount = 0;

    public OnDownloadListener downloadListener = new OnDownloadListener() {
        @Override
        public void onDownloadProgress(String fileId, int progress) {
            updateProgress(fileId, progress);
        }

        @Override
        public void onDownloadFinish(ShareDoc fileId) {
            sharePadMgr.onDocPreloaded(fileId);
        }

        @Override
        public void onDownloadStart(ShareDoc doc) {
            // Only finish reports the document as preloaded.
        }

        @Override
        public void onDownloadFailed(String fileid, String messsage) {
            // A failed file counts as done, as a failed unpacking does; it is fetched from its
            // host when it is shown.
            updateProgress(fileid, 100);
            // The document is looked up by its id in the share pad's pending map.
            sharePadMgr.onDocPreloaded(sharePadMgr.pendingDocs.get(fileid));
        }

        // Only stores the bean; completion is handled by onDecompressDone once the task name is
        // reported with its outcome.
        @Override
        public void onDecompressDone(String taskName, DecompressBean bean) {
            decompressTasks.put(taskName, bean);
        }
    };

    /**
     * Records one file's percentage, then recomputes the total as progressStep times the sum of
     * all stored percentages, rounded. With four documents the step is 0.25, so one file at 100
     * and one at 40 give 35, and the share pad is notified only if that exceeds lastProgress.
     */
    public final synchronized void updateProgress(String name, int progress) {
        taskProgress.put(name, progress);
        if (taskProgress.size() > 0) {
            double current = 0;
            Iterator<Map.Entry<String, Integer>> iterator = taskProgress.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                double everyProgress = progressStep * entry.getValue();
                current += everyProgress;
            }
            long value = Math.round(current);
            if (lastProgress < value) {
                lastProgress = (int) value;
                sharePadMgr.notifyPreloadProgress(lastProgress);
            }
        }
    }

    /**
     * Finishes the unpack job with this task name. On success the unpacked folder is renamed to
     * its base name plus -success inside the decompression directory, and its page URL is
     * recorded. Either way the file counts as fully loaded and is reported as preloaded, and the
     * entry is removed, with the search stopping at the first match.
     */
    public synchronized void onDecompressDone(String taskName, boolean isSuccess) {
        if (decompressTasks.size() > 0) {
            Iterator<Map.Entry<String, DecompressBean>> iterator = decompressTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DecompressBean> entry = iterator.next();
                String url = entry.getKey();
                DecompressBean bean = entry.getValue();
                if (taskName.equals(bean.getTaskName())) {
                    if (isSuccess) {
                        String path = bean.getPath();
                        File fileDoc = new File(path);
                        File sucDir = new File(getDecompressionDir(), baseName(path) + "-success");
                        boolean rrr = fileDoc.renameTo(sucDir);
                        if (rrr) {
                            Log.e("lee", "test: " + fileDoc.getAbsolutePath());
                        }
                        recordPageUrl(bean.getShareDoc(), sucDir.getAbsolutePath());
                    }
                    updateProgress(bean.getShareDoc().getFileId(), 100);
                    sharePadMgr.onDocPreloaded(bean.getShareDoc());
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Dynamic PPT folders open newppt.html and H5 folders open index.html; a document flagged as
     * both ends with index.html, because that put runs last.
     */
    public void recordPageUrl(ShareDoc doc, String path) {
        if (doc.getDynamicPPT()) { //动态PPT
            pageUrls.put(doc.getFileId(), "file://" + path + "/" + "newppt.html");
        }
        if (doc.getH5Document()){//H5课件
            pageUrls.put(doc.getFileId(), "file://" + path + "/" + "index.html");
        }
    }


    /**
     * Returns the part after the last slash, so /a/b/doc.zip gives doc.zip; a name ending in a
     * slash, or null or empty input, comes back unchanged.
     */
    public String baseName(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('/');
            if (i > -1 && i < fileName.length() - 1) {
                fileName = fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * Cuts at the last dot, so doc.v2.zip gives doc.v2; a name with no dot is unchanged.
     */
    public String stripExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length()) {
                fileName = fileName.substring(0, i);
            }
        }
        return fileName;
    }

    public File getDocCacheDir(){
        return getStorageDir(context, "DocCaches");
    }

     public File getCommonFileDir() {
        return getStorageDir(context, "CommonFileDoc");
    }

    public File getDecompressionDir() {
        return getStorageDir(context, "DecompressionFileDoc");
    }

    /**
     * Uses the app's external files directory when external storage is mounted, otherwise a folder
     * of that name under internal files, and creates the directory if it is missing.
     */
    public File getStorageDir(Context context, String name) {
        String dirPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirPath = context.getExternalFilesDir(name)
                    .getAbsolutePath();
        } else {
            dirPath = context.getFilesDir() + File.separator + name;
        }

        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
