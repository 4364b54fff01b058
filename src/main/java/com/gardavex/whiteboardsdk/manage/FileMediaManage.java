/*
 * Tracks media entries by id and drives their playback and on-screen renderers. Each entry is a
 * FileMediaBean in mediaBeans, and each kind of playback keeps its handle in a different bean
 * field: openMedia keeps its url in thumbnailUrl, setMediaSource and a "ready" status keep a name
 * in fileName, openLocalFile keeps a full cache path in fileMd5, and onMediaStatus keeps the
 * status url in filePath. The stop, seek and lookup methods read back the matching field.
 * Renderers are created, laid out, shown and removed inside runnables posted to the UI thread that
 * lock on this instance. setSize must give a positive size before updateLayout places any
 * renderer.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import gardavex.rtc.RtcSurfaceViewRenderer;

import com.gardavex.whiteboardsdk.model.FileMediaBean;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 多媒体文件管理
 */
public class FileMediaManage {
    /**
     * Must be an Activity: the UI-thread methods cast it to post their work, and it also resolves
     * the cache directory for local files.
     */
    public Context context;
    /**
     * Parent of every renderer view; setSize resizes it and getLayerIndex clamps insert positions
     * to its child count.
     */
    public FrameLayout container;
    /**
     * Layer indices of added views, seeded with 0; getLayerIndex sorts it in place to turn a layer
     * index into a child position.
     */
    public List<Integer> zOrders = new ArrayList<>();
    /**
     * Entries keyed by media id, or by the relative path for openLocalFile; a concurrent map, read
     * by the non-UI methods while posted runnables may write it.
     */
    public ConcurrentHashMap<String, FileMediaBean> mediaBeans = new ConcurrentHashMap<>();
    /**
     * Container size from setSize; updateLayout multiplies the percentages by these and does
     * nothing while either is 0 or less.
     */
    public int width;
    public int height;

    /**
     * Seeding zOrders with 0 gives getLayerIndex a base entry, so a first layer above 0 maps to
     * position 1, clamped to the child count.
     */
    public FileMediaManage(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        this.zOrders.add(0);
    }

    /**
     * Releases and detaches one entry's renderer, then drops the entry, all on the UI thread under
     * this instance's lock. Returns at once without a container; an entry that has no renderer
     * stays in the map.
     */
    public void removeMedia(final String mediaId) {
        if (container == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileMediaManage.this) {
                    if (mediaBeans.containsKey(mediaId)) {
                        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
                        if (fileMediaBean == null) {
                            return;
                        }
                        RtcSurfaceViewRenderer zoomableSurfaceViewRenderer = fileMediaBean.getRenderer();
                        if (zoomableSurfaceViewRenderer == null) {
                            return;
                        }
                        zoomableSurfaceViewRenderer.release();
                        container.removeView(zoomableSurfaceViewRenderer);
                        // The scan visits each key and deletes only the one equal to mediaId.
                        Iterator<String> iterator = mediaBeans.keySet().iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            if (next.equals(mediaId)) {
                                iterator.remove();
                            }

                        }
                    }
                }
            }
        });
    }


    /**
     * Stops playback started by openMedia, found through the url it stored in thumbnailUrl;
     * unknown ids do nothing.
     */
    public void stopMedia(String mediaId) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        String url = fileMediaBean.getThumbnailUrl();
        GardaVexRoomManage.getInstance().stopMovie(url);
    }


    public void deleteCachedFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Rebuilds the same path openLocalFile started with, e.g. path "clip.aac" becomes the
        // cache directory plus "/clip.aac", so the stop call names the same target.
        String filePath = FileUtils.getCacheDirPath(context) + "/" + path;
        GardaVexRoomManage.getInstance().stopVoiceClipRecording(filePath);
    }

    /**
     * Stops the library file started by setMediaSource, using the name kept in fileName.
     */
    public void releaseMedia(String mediaId) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        GardaVexRoomManage.getInstance().unplayFileFromLibrary(fileMediaBean.getFileName());
    }

    /**
     * The entry and its renderer only gate the call; the stop goes to the url passed in, not to a
     * stored value. On "completed", onMediaStatus calls this before removeMedia, so the stop is
     * issued before the posted removal releases the renderer.
     */
    public void updateMediaUrl(String mediaId, String url) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        RtcSurfaceViewRenderer zoomableSurfaceViewRenderer = fileMediaBean.getRenderer();
        if (zoomableSurfaceViewRenderer == null) {
            return;
        }
        GardaVexRoomManage.getInstance().stopRemoteVideo(url);
    }

    /**
     * Shows or hides an entry's renderer on the UI thread; hiding uses GONE, so the view also
     * gives up its layout space.
     */
    public void setMediaVisible(final String mediaId, final boolean visible) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileMediaManage.this) {
                    if (!mediaBeans.containsKey(mediaId)) {
                        return;
                    }
                    FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
                    if (fileMediaBean == null) {
                        return;
                    }
                    SurfaceView view = fileMediaBean.getRenderer();
                    if (view == null) {
                        return;
                    }
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Returns the fileName field, or "" when the id or its bean is missing.
     */
    public String getMediaPath(String mediaId) {
        if (!mediaBeans.containsKey(mediaId)) {
            return "";
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return "";
        }
        return fileMediaBean.getFileName();
    }

    /**
     * Returns the fileType field, which onMediaStatus fills with the last status string, or "" for
     * an unknown id.
     */
    public String getSourceId(String mediaId) {
        if (!mediaBeans.containsKey(mediaId)) {
            return "";
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return "";
        }
        return fileMediaBean.getFileType();
    }


    /**
     * Reads the position that setMediaPosition stored in the bean's duration field; 0 for an
     * unknown id.
     */
    public long getMediaPosition(String mediaId) {
        if (!mediaBeans.containsKey(mediaId)) {
            return 0;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return 0;
        }
        return fileMediaBean.getDuration();
    }

    public void setMediaPosition(String mediaId, long position) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        fileMediaBean.setDuration(position);
        // Re-stores the same object already changed above, so the mapping itself does not change.
        mediaBeans.put(mediaId, fileMediaBean);
    }

    /**
     * Stores the total length in the bean's size field, which isInSync compares against the
     * position.
     */
    public void setMediaDuration(String mediaId, long duration) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        fileMediaBean.setSize(duration);
        mediaBeans.put(mediaId, fileMediaBean);
    }


    /**
     * Finds the id whose fileMd5, the full cache path set by openLocalFile, equals path; path must
     * not be null. Returns "" when nothing matches, and with several matches any one of them, as
     * the map's order is unspecified.
     */
    public String findIdByPath(String path) {
        for (String key : mediaBeans.keySet()) {
            FileMediaBean fileMediaBean = mediaBeans.get(key);
            if (fileMediaBean == null) {
                continue;
            }
            if (path.equals(fileMediaBean.getFileMd5())) {
                return key;
            }
        }
        return "";
    }

    /**
     * Same search over filePath, the url last passed to onMediaStatus.
     */
    public String findIdByUrl(String url) {
        for (String key : mediaBeans.keySet()) {
            FileMediaBean fileMediaBean = mediaBeans.get(key);
            if (fileMediaBean == null) {
                continue;
            }
            if (url.equals(fileMediaBean.getFilePath())) {
                return key;
            }
        }
        return "";
    }

    /**
     * Same search over thumbnailUrl, the url passed to openMedia.
     */
    public String findIdByRoomId(String url) {
        for (String key : mediaBeans.keySet()) {
            FileMediaBean fileMediaBean = mediaBeans.get(key);
            if (fileMediaBean == null) {
                continue;
            }
            if (url.equals(fileMediaBean.getThumbnailUrl())) {
                return key;
            }
        }
        return "";
    }

    /**
     * Applies a status event: fetches or creates the bean, records url and status, then acts per
     * status. A new bean is stored only by the four listed statuses, so any other status leaves no
     * entry; status must not be null, since a switch on a null string throws.
     */
    public void onMediaStatus(String url, String mediaId, String status, String content) {

        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            fileMediaBean = new FileMediaBean();
        }
        fileMediaBean.setFilePath(url);
        fileMediaBean.setFileType(status);

        switch (status) {
            case "ready":
                // The payload must hold an h5DocMediaInfo object; missing percentages default to
                // -1 so updateLayout skips them.
                JSONObject dynamic = Tools.toJsonObject(content);
                JSONObject h5DocMedia = dynamic.optJSONObject("h5DocMediaInfo");
                String videoUrl = h5DocMedia.optString("url");
                int zIndex = h5DocMedia.optInt("zIndex");
                boolean isVisible = h5DocMedia.optBoolean("isVisible",false);
                double percentWidth = h5DocMedia.optDouble("percentWidth", -1);
                double percentHeight = h5DocMedia.optDouble("percentHeight", -1);
                double percentX = h5DocMedia.optDouble("percentX", -1);
                double percentY = h5DocMedia.optDouble("percentY", -1);
                String videoStatus = h5DocMedia.optString("videoState");
                fileMediaBean.setFileName(videoUrl);
                mediaBeans.put(mediaId, fileMediaBean);
                // Only the loading state creates a view. addMediaView comes first because both
                // post to the UI thread in order, so the layout runnable finds the new renderer.
                if ("loading".equals(videoStatus)) {
                    addMediaView(mediaId, zIndex, isVisible);
                    updateLayout(mediaId, percentX, percentY, percentWidth, percentHeight);
                }
                break;

            case "play":
                mediaBeans.put(mediaId, fileMediaBean);
                // The status url serves as the stream id; nothing happens until addMediaView has
                // attached a renderer.
                startRendering(mediaId, url);
                break;

            case "pause":
                mediaBeans.put(mediaId, fileMediaBean);
                break;

            case "completed":
                mediaBeans.put(mediaId, fileMediaBean);
                updateMediaUrl(mediaId, url);
                removeMedia(mediaId);
                break;

            default:
                break;
        }
    }

    /**
     * Starts a movie with a fresh bean, replacing any earlier entry for mediaId together with its
     * renderer reference; seek, pause and stop later find it through thumbnailUrl.
     */
    public void openMedia(String mediaId, String url, boolean lowQuality) {
        FileMediaBean fileMediaBean = new FileMediaBean();
        fileMediaBean.setThumbnailUrl(url);
        mediaBeans.put(mediaId, fileMediaBean);
        GardaVexRoomManage.getInstance().startMovie(url, false, lowQuality, false, null);
    }

    /**
     * Binds the remote stream named by mediaId to the renderer of entry id; does nothing without
     * an entry or renderer.
     */
    public void startRendering(String id, String mediaId) {
        if (!mediaBeans.containsKey(id)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(id);
        if (fileMediaBean == null) {
            return;
        }
        RtcSurfaceViewRenderer zoomableSurfaceViewRenderer = fileMediaBean.getRenderer();
        if (zoomableSurfaceViewRenderer == null) {
            return;
        }
        GardaVexRoomManage.getInstance().startRemoteVideo(mediaId, zoomableSurfaceViewRenderer, 2, 2);
    }

    /**
     * Seeks the movie opened by openMedia, passing position on unchanged.
     */
    public void seekMedia(String mediaId, long position) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        String url = fileMediaBean.getThumbnailUrl();
        GardaVexRoomManage.getInstance().setMoviePosition(url, position);
    }

    /**
     * Forwards the playing flag with the thumbnailUrl handle; unknown ids do nothing.
     */
    public void setPlaying(String mediaId, boolean playing) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        String url = fileMediaBean.getThumbnailUrl();
        GardaVexRoomManage.getInstance().pauseMovie(url, playing);
    }

    /**
     * True when the stored position and total length differ by less than 1500, e.g. position 59000
     * and length 60000 differ by 1000 and count as in sync; empty or unknown ids give false.
     */
    public boolean isInSync(String videoId) {
        if (!(TextUtils.isEmpty(videoId)) && mediaBeans.containsKey(videoId)) {
            FileMediaBean fileMediaBean = mediaBeans.get(videoId);
            if (fileMediaBean == null) {
                return false;
            }
            long size = fileMediaBean.getSize();
            long duration = fileMediaBean.getDuration();
            return Math.abs(duration - size) < 1500;
        }
        return false;
    }


    /**
     * Starts a clip at the cache path built from path and files it under the relative path as key,
     * with the full path in fileMd5 for findIdByPath and releaseAll.
     */
    public void openLocalFile(String path, int definition) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String filePath = FileUtils.getCacheDirPath(context) + "/" + path;
        FileMediaBean fileMediaBean = new FileMediaBean();
        fileMediaBean.setFileMd5(filePath);
        mediaBeans.put(path, fileMediaBean);
        GardaVexRoomManage.getInstance().startVoiceClipRecording(filePath, definition);
    }

    /**
     * Pauses or resumes the library file by its stored fileName.
     */
    public void setMediaAudio(String mediaId, boolean isOpen) {
        if (!mediaBeans.containsKey(mediaId)) {
            return;
        }
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            return;
        }
        String fileName = fileMediaBean.getFileName();
        GardaVexRoomManage.getInstance().pauseFileFromLibrary(fileName, isOpen);
    }


    /**
     * Reuses an existing bean so its renderer is kept, sets the name later used by releaseMedia
     * and setMediaAudio, then starts playback.
     */
    public void setMediaSource(String mediaId, String fileName, String path) {
        FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
        if (fileMediaBean == null) {
            fileMediaBean = new FileMediaBean();
        }
        fileMediaBean.setFileName(fileName);
        mediaBeans.put(mediaId, fileMediaBean);
        GardaVexRoomManage.getInstance().playFileFromLibrary(fileName, path);
    }

    /**
     * Creates a full-size renderer on the UI thread, inserts it at the child position derived from
     * layerIndex and attaches it to the entry, creating the entry if needed. Returns at once
     * without a container.
     */
    public void addMediaView(final String mediaId, final int layerIndex, final boolean isVisible) {
        if (container == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileMediaManage.this) {
                    // Recorded before the position is computed so getLayerIndex can find it.
                    zOrders.add(layerIndex);
                    RtcSurfaceViewRenderer zoomableSurfaceViewRenderer = new RtcSurfaceViewRenderer(context);
                    zoomableSurfaceViewRenderer.setZOrderOnTop(true);
                    zoomableSurfaceViewRenderer.setZOrderMediaOverlay(true);
                    zoomableSurfaceViewRenderer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    container.addView(zoomableSurfaceViewRenderer, getLayerIndex(layerIndex), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    FileMediaBean fileMediaBean = mediaBeans.get(mediaId);
                    if (fileMediaBean == null) {
                        fileMediaBean = new FileMediaBean();
                    }
                    fileMediaBean.setRenderer(zoomableSurfaceViewRenderer);
                    mediaBeans.put(mediaId, fileMediaBean);
                }
            }
        });
    }

    /**
     * Stores the size for updateLayout and centres the container at that size; its layout params
     * must be FrameLayout.LayoutParams, so the container must sit in a FrameLayout.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        final ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Places a renderer by fractions of the stored size, e.g. percentX 0.25 with width 800 gives
     * leftMargin 200; results truncate to whole pixels. The size check runs on the calling thread,
     * before posting.
     */
    public void updateLayout(final String id, final double percentX, final double percentY, final double percentW, final double percentH) {
        if(width<=0 || height<=0){
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileMediaManage.this) {
                    if (!mediaBeans.containsKey(id)) {
                        return;
                    }
                    FileMediaBean fileMediaBean = mediaBeans.get(id);
                    if (fileMediaBean == null) {
                        return;
                    }

                    SurfaceView view = fileMediaBean.getRenderer();

                    if (view == null) {
                        return;
                    }
                    final FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) view.getLayoutParams());

                    // 负值表示该项不调整
                    if (percentX >= 0) {
                        layoutParams.leftMargin = (int) (percentX * width);
                    }

                    if (percentY >= 0) {
                        layoutParams.topMargin = (int) (percentY * height);
                    }

                    if (percentW >= 0) {
                        layoutParams.width = (int) (percentW * width);
                    }

                    if (percentH >= 0) {
                        layoutParams.height = (int) (percentH * height);
                    }
                    view.setLayoutParams(layoutParams);

                }
            }
        });

    }

    /**
     * Sorts zOrders in place and takes the first position of index, e.g. [0, 3, 5] and index 5
     * give 2. A missing index gives 0, and the result is clamped to the child count, so addView
     * gets a position from 0 to the child count.
     */
    public final int getLayerIndex(int index) {
        Collections.sort(zOrders);
        int position = Math.max(zOrders.indexOf(index), 0);
        if (position > container.getChildCount()) {
            position = container.getChildCount();
        }
        return position;
    }

    /**
     * Runs on the calling thread; only the layer list is cleared under the lock. Each step picks
     * its cleanup from the fields that are set.
     */
    public void releaseAll() {
        synchronized (this) {
            zOrders.clear();
        }
        // Each cleanup call below looks the bean up again by key, so the entry is removed only
        // after all of them.
        Iterator<String> iterator = mediaBeans.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            FileMediaBean fileMediaBean = mediaBeans.get(next);
            if (fileMediaBean == null) {
                continue;
            }
            if (!TextUtils.isEmpty(fileMediaBean.getFileMd5())) {
                // The key here is the relative path from openLocalFile, which deleteCachedFile
                // expects; the whole cache directory is then deleted.
                deleteCachedFile(next);
                FileUtils.deleteDir(FileUtils.getCacheDirPath(context));
            }
            if (!TextUtils.isEmpty(fileMediaBean.getFileName())) {
                releaseMedia(next);
            }
            if (!TextUtils.isEmpty(fileMediaBean.getFilePath())) {
                // Stops the remote video by its status url; updateMediaUrl acts only while the
                // renderer is set.
                updateMediaUrl(next, fileMediaBean.getFilePath());
            }
            if(fileMediaBean.getRenderer()!=null){
                // The renderer is released here but stays in the container.
                fileMediaBean.getRenderer().release();
            }
            if (!TextUtils.isEmpty(fileMediaBean.getThumbnailUrl())) {
                stopMedia(next);
            }
            // Removal through the key-set iterator is supported by ConcurrentHashMap.
            iterator.remove();
        }
    }
}
