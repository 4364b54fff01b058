/*
 * Opens a PDF packaged as an app asset. The asset is first copied into the cache directory by
 * FileUtils.getAssetFile, and that copy is then opened read-only and handed to PdfiumCore along
 * with the optional password.
 */
package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.gardavex.whiteboardsdk.pdfview.util.FileUtils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * A {@link DocumentSource} backed by an android/assets/ entry.
 */
public class AssetSource implements DocumentSource {

    public final String assetName;

    public AssetSource(String assetName) {
        this.assetName = assetName;
    }

    @Override
    public PdfDocument loadDocument(Context context, PdfiumCore core, String password)
        throws IOException {
        // The asset is copied again on every load, and FileOutputStream overwrites any earlier
        // cache copy of the same name.
        File file = FileUtils.getAssetFile(context, assetName);
        ParcelFileDescriptor pfd = ParcelFileDescriptor
            .open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return core.newDocument(pfd, password);
    }
}
