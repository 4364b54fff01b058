/*
 * Finds the app's skins folder and downloads files into it. getStorageRoot uses the app-specific
 * external files directory when external storage is mounted and that directory exists or can be
 * made. Otherwise it falls back to internal files. getSkinDir adds a skins folder, which it
 * creates when absent, and getSkinFile resolves names inside it. downloadImage saves an image
 * there under the URL's last path segment and reports a Drawable, or null, on the main thread.
 */
package com.quabetra.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import skin.support.SkinCompatManager;

public class ThemeUtils {
    /**
     * Each call recomputes the folder from the SkinCompatManager context, so that library must be
     * set up first.
     */
    public static File getSkinFile(String filePath) {
        String skinDir = getSkinDir();
        return new File(skinDir, filePath);
    }

    public static String getStorageRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalFileDir = context.getExternalFilesDir(null);
            if (externalFileDir != null && (externalFileDir.exists() || externalFileDir.mkdirs())) {
                return externalFileDir.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    public static String getSkinDir() {
        Context context = SkinCompatManager.getInstance().getContext();
        String rootPath = getStorageRoot(context);
        File file = new File(rootPath, "skins");
        if (!file.exists()) {
            // The result of mkdirs is not checked; the path is returned either way.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String fileNameFromUrl(String androidurl) {
        if (TextUtils.isEmpty(androidurl)) {
            return "";
        }

        // Takes the text after the last slash, so "a/b/c.png" gives "c.png"; with no slash
        // lastIndexOf is -1 and the whole string is kept, and a trailing slash gives "".
        return androidurl.substring(androidurl.lastIndexOf('/') + 1);
    }

    public static void downloadImage(String url, ThemeListener.CHSkinLoadImageListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onImageLoaded(null);
            return;
        }

        File file = getSkinFile(fileNameFromUrl(url));

        OkHttpUtil.getInstance().downloadFile(url, file, new OkHttpUtil.DownLoadFileCallBack() {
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
                        listener.onImageLoaded(null);
                    }
                });
            }

            @Override
            public void onDownloadSuccess(Call call, File downFile) {
                // Decoding happens in the callback before the post; the Drawable is null when the
                // file cannot be decoded, so the listener may receive null even on success.
                Drawable drawable = Drawable.createFromPath(downFile.getAbsolutePath());
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(drawable);
                    }
                });
            }
        });
    }
}
