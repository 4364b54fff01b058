/*
 * Opens a PDF from a local file by wrapping it in a read-only ParcelFileDescriptor and passing
 * that descriptor, with the optional password, to PdfiumCore.
 */
package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * A {@link DocumentSource} backed by a {@link File} on the local filesystem.
 */
public class FileSource implements DocumentSource {

    public File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public PdfDocument loadDocument(Context context, PdfiumCore core, String password)
        throws IOException {
        // ParcelFileDescriptor.open throws FileNotFoundException, which is an IOException, when
        // the file is missing or unreadable, so the failure reaches the caller of loadDocument.
        ParcelFileDescriptor pfd = ParcelFileDescriptor
            .open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return core.newDocument(pfd, password);
    }
}
