package com.gardavex.whiteboardsdk.pdfview;

import android.content.Context;
import android.view.View;

import com.gardavex.whiteboardsdk.pdfview.source.DocumentSource;
import com.gardavex.whiteboardsdk.pdfview.source.FileSource;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * The PDF layer of the board. A Configurator names the document and load() opens it through
 * pdfium; drawing the page is left to pdfium's renderer.
 */
public class PDFView extends View {

    public PdfiumCore pdfiumCore;
    public PdfDocument pdfDocument;
    public int pageCount;

    public PDFView(Context context) {
        super(context);
        pdfiumCore = new PdfiumCore(context);
    }

    public Configurator fromFile(File file) {
        return new Configurator(new FileSource(file));
    }

    public void load(DocumentSource documentSource) {
        recycle();
        try {
            pdfDocument = documentSource.loadDocument(getContext(), pdfiumCore, null);
            pageCount = pdfiumCore.getPageCount(pdfDocument);
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the open document; a later load opens it again.
     */
    public void recycle() {
        if (pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
        }
        pdfDocument = null;
        pageCount = 0;
    }

    public class Configurator {
        public final DocumentSource documentSource;

        public Configurator(DocumentSource documentSource) {
            this.documentSource = documentSource;
        }

        public DocumentSource getDocumentSource() {
            return documentSource;
        }

        public void load() {
            PDFView.this.load(documentSource);
        }
    }
}
