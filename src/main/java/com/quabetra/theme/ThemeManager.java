/*
 * Holds the school's theme settings in one shared instance and decides which skin the skin-support
 * library loads. loadTheme first reads the last skin name and strategy from SkinPreference. It
 * then copies the theme fields from the school JSON and either reloads that skin or fetches the
 * package at detailcolor.androidurl. A package already on disk is reused when its size matches the
 * length saved for its file name in CH_THEME_DATA. Download callbacks run on the main thread, load
 * the skin and fire the listener.
 */
package com.quabetra.theme;

import android.text.TextUtils;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.quabetra.utils.SPUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

public class ThemeManager {
    /**
     * Set once loadTheme finds a theme object, even one without a skin package;
     * dispatchCustomOptions checks it and reset clears it.
     */
    public boolean themeLoaded = false;
    /**
     * Theme type from the school JSON; a value of 1 makes dispatchCustomOptions send nothing.
     */
    public int type;
    public int backgroundType;
    public int whiteboardType;
    public int mobileRoomFillType;
    /**
     * With skinName, the skin that loadCurrentSkin passes to SkinCompatManager; loadTheme
     * refreshes both from SkinPreference, and -1 with an empty name is what reset and
     * clearSkinPreference write.
     */
    public int skinStrategy = -1;
    public String skinName = "";
    public String whiteboardValue;
    public String backgroundValue;
    public String mobileRoomFillValue;
    public String whiteboardSecondValue;
    public ThemeListener listener;
    public static ThemeManager instance;

    public final void fireThemeListener() {
        if (listener != null) {
            listener.onThemeChanged();
        }
    }

    /**
     * The current skin is reloaded before skinName and skinStrategy are cleared, so it still uses
     * the held values. Dropping the static instance makes the next getInstance build a new
     * manager, while the option fields of this object stay as they were.
     */
    public void reset() {
        loadCurrentSkin();
        themeLoaded = false;
        type = 0;
        skinName = "";
        skinStrategy = -1;
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Only the library's stored preference changes; the fields here keep their values until
     * loadTheme reads the preference again.
     */
    public void clearSkinPreference() {
        SkinPreference.getInstance().setSkinName("");
        SkinPreference.getInstance().setSkinStrategy(-1);
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }

        return instance;
    }

    /**
     * Each branch either reloads the remembered skin and fires the listener at once, or hands off
     * to downloadSkin, which fires it later from a callback.
     */
    public void loadTheme(JSONObject schoolData, ThemeListener themeListener) {
        skinName = SkinPreference.getInstance().getSkinName();
        skinStrategy = SkinPreference.getInstance().getSkinStrategy();
        this.listener = themeListener;

        if (schoolData == null) {
            loadCurrentSkin();
            fireThemeListener();
            return;
        }

        JSONObject theme = schoolData.optJSONObject("theme");
        if (theme == null) {
            loadCurrentSkin();
            fireThemeListener();
            return;
        }
        type = theme.optInt("type");
        backgroundType = theme.optInt("backgroundtype");
        backgroundValue = theme.optString("backgroundvalue");
        whiteboardType = theme.optInt("whiteboardtype");
        whiteboardValue = theme.optString("whiteboardvalue");
        whiteboardSecondValue = theme.optString("whiteboardsecondvalue");
        mobileRoomFillType = theme.optInt("mobileroomfilltype");
        mobileRoomFillValue = theme.optString("mobileroomfillvalue");
        // Set before the detailcolor check, so the custom options can be dispatched even when no
        // skin package is given.
        themeLoaded = true;

        JSONObject detailcolor = theme.optJSONObject("detailcolor");
        if (detailcolor == null) {
            loadCurrentSkin();
            fireThemeListener();
            return;
        }
        // This local shadows the field and holds the skin type; 1 or an empty URL keeps the
        // remembered skin.
        int type = detailcolor.optInt("type");
        String androidurl = detailcolor.optString("androidurl");
        if (type == 1 || TextUtils.isEmpty(androidurl)) {
            loadCurrentSkin();
            fireThemeListener();
        } else {
            downloadSkin(androidurl);
        }
    }

    public final long getFileLength(String skinName) {
        // The 0L default is a Long, so SPUtils reads with getLong; it returns null only when there
        // is no context, which gives 0 here.
        Object obj = SPUtils.getPreferenceValue(SkinCompatManager.getInstance().getContext(), "CH_THEME_DATA", skinName, 0L);
        if (obj == null) {
            return 0;
        }

        return (long) obj;
    }

    public final void saveFileLength(String skinName, long length) {
        SPUtils.putPreferenceValue(SkinCompatManager.getInstance().getContext(), "CH_THEME_DATA", skinName, length);
    }

    public void loadCurrentSkin() {
        SkinCompatManager.getInstance().loadSkin(skinName, null, skinStrategy);
    }

    /**
     * Integer.MAX_VALUE is the type SDCardLoader reports, so the name resolves to a file in the
     * skins folder.
     */
    public final void loadSkinFromPath(String skinName) {
        if (TextUtils.isEmpty(skinName)) {
            loadCurrentSkin();
            return;
        }

        SkinCompatManager.getInstance().loadSkin(skinName, null, Integer.MAX_VALUE);
    }

    public void dispatchCustomOptions(ThemeListener.CHSkinCustomOptionListener optionListener) {
        if (themeLoaded && type != 1) {
            optionListener.onSkinCustomOption(mobileRoomFillType, mobileRoomFillValue, backgroundType, backgroundValue, whiteboardType, whiteboardValue, whiteboardSecondValue);
        }
    }

    public final void downloadSkin(String androidurl) {
        // The last URL segment names the local file; a URL ending in /pkg/blue.skin is stored as
        // blue.skin.
        String fileName = ThemeUtils.fileNameFromUrl(androidurl);
        File file = ThemeUtils.getSkinFile(fileName);
        if (!file.isDirectory()) {
            File parentFile = file.getParentFile();
            if (!parentFile.isDirectory()) {
                loadCurrentSkin();
                fireThemeListener();
            }
        }

        long fileLength = getFileLength(fileName);
        // The download is skipped only when the file exists and its size equals the length
        // recorded after the last successful download; with no record the expected length is 0.
        if (file.exists() && file.length() == fileLength) {
            loadSkinFromPath(fileName);
            fireThemeListener();
            return;
        }

        // Both outcomes post to the main thread before they touch the skin manager or the
        // listener.
        OkHttpUtil.getInstance().downloadFile(androidurl, file, new OkHttpUtil.DownLoadFileCallBack() {
            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onDownloadFailure(Call call, final File failFile, IOException ioException) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failFile != null && failFile.exists()) {
                            failFile.delete();
                        }

                        loadCurrentSkin();
                        notifyThemeChanged(ThemeManager.this);
                    }
                });
            }

            @Override
            public void onDownloadSuccess(Call call, final File downFile) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recording the length first lets a later loadTheme with the same URL
                        // reuse this file without downloading it again.
                        storeFileLength(ThemeManager.this, downFile.getName(), downFile.length());
                        applyDownloadedSkin(ThemeManager.this, downFile.getName());
                        notifyThemeChanged(ThemeManager.this);
                    }
                });
            }
        });
    }

    public static void notifyThemeChanged(ThemeManager that) {
        that.fireThemeListener();
    }

    public static void storeFileLength(ThemeManager that, String fileName, long downFileLength) {
        that.saveFileLength(fileName, downFileLength);
    }

    public static void applyDownloadedSkin(ThemeManager that, String name) {
        that.loadSkinFromPath(name);
    }
}
