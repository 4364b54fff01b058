/*
 * Copies streams to files, mainly so that an app asset becomes a cache file that can be opened by
 * path. getAssetFile builds the target name, creates parent folders, opens the asset and passes
 * both to copyStreamToFile, which closes both streams.
 */
package com.gardavex.whiteboardsdk.pdfview.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static File getAssetFile(Context context, String assetName) throws IOException {
        // For example, asset "docs/a.pdf" becomes cacheDir/docs/a.pdf-pdfview.pdf.
        File file = new File(context.getCacheDir(), assetName + "-pdfview.pdf");
        // A slash in the asset name gives a nested path, and its folders must exist before
        // FileOutputStream can create the file.
        if (assetName.contains("/")) {
            file.getParentFile().mkdirs();
        }
        InputStream is = context.getAssets().open(assetName);
        copyStreamToFile(is, file);
        return file;
    }

    public static void copyStreamToFile(InputStream in, File dst) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The nested finally closes out even when closing in throws.
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) out.close();
            }
        }
    }
}
