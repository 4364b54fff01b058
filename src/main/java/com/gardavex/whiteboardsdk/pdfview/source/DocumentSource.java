package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Loads a {@link PdfDocument} from some kind of source (file, byte[], asset, ...).
 */
public interface DocumentSource {

    /**
     * Load the document.
     *
     * @param context  android context
     * @param pdfiumCore  core engine to open the document with
     * @param password  password for encrypted PDFs, or null
     * @return a fully-opened document, ready to use
     * @throws IOException  if the document cannot be opened
     */
    PdfDocument loadDocument(Context context, PdfiumCore pdfiumCore, String password)
        throws IOException;
}
