/*
 * Opens a PDF held entirely in memory by passing the byte array and the optional password straight
 * to PdfiumCore, with no file or descriptor involved.
 */
package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * A {@link DocumentSource} backed by an in-memory byte array.
 */
public class ByteArraySource implements DocumentSource {

    public byte[] data;

    public ByteArraySource(byte[] data) {
        this.data = data;
    }

    @Override
    public PdfDocument loadDocument(Context context, PdfiumCore core, String password)
        throws IOException {
        return core.newDocument(data, password);
    }
}
