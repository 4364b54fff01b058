/*
 * Opens a PDF behind a content Uri by asking the context's ContentResolver for a descriptor and
 * passing it, with the optional password, to PdfiumCore.
 */
package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * A {@link DocumentSource} backed by a content {@link Uri}.
 */
public class UriSource implements DocumentSource {

    public Uri uri;

    public UriSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public PdfDocument loadDocument(Context context, PdfiumCore core, String password)
        throws IOException {
        // This source needs the Context, unlike the file and byte sources, because resolution goes
        // through the ContentResolver; "r" requests read-only access.
        ParcelFileDescriptor pfd = context.getContentResolver()
            .openFileDescriptor(uri, "r");
        return core.newDocument(pfd, password);
    }
}
