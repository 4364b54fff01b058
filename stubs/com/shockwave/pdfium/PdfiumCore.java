// Stand-in for pdfium's PdfiumCore (com.shockwave.pdfium), served only with Android native code that can't load here: reads page count and sizes for real through Apache PDFBox and renders nothing.
package com.shockwave.pdfium;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /** Reads the whole file behind the descriptor, which is left open as pdfium leaves it. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        return read(Loader.loadPDF(new RandomAccessReadBuffer(in), password == null ? "" : password));
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return read(Loader.loadPDF(data, password == null ? "" : password));
    }

    /** Sizes are in PDF points, turned as the page's rotation shows them. */
    private static PdfDocument read(PDDocument document) throws IOException {
        try (PDDocument d = document) {
            Size[] sizes = new Size[d.getNumberOfPages()];
            for (int i = 0; i < sizes.length; i++) {
                PDPage page = d.getPage(i);
                PDRectangle box = page.getMediaBox();
                int width = Math.round(box.getWidth());
                int height = Math.round(box.getHeight());
                sizes[i] = page.getRotation() % 180 != 0 ? new Size(height, width) : new Size(width, height);
            }
            return new PdfDocument(sizes);
        }
    }

    /** Nothing stays open: read() has closed the file behind the sizes. */
    public void closeDocument(PdfDocument document) {
    }

    public int getPageCount(PdfDocument document) {
        return document.pageSizes.length;
    }

    public Size getPageSize(PdfDocument document, int index) {
        return document.pageSizes[index];
    }
}
