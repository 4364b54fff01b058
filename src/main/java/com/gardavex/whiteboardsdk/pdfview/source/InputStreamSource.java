package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;

import com.gardavex.whiteboardsdk.pdfview.util.Util;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link DocumentSource} backed by a streaming {@link InputStream}. The stream is fully
 * copied to a byte array before the document is opened.
 */
public class InputStreamSource implements DocumentSource {

    public InputStream stream;

    public InputStreamSource(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public PdfDocument loadDocument(Context context, PdfiumCore core, String password)
        throws IOException {
        // The stream is read to its end into heap memory before opening, so a second load from the
        // same consumed stream gets no bytes.
        return core.newDocument(Util.toByteArray(stream), password);
    }
}
