// Stand-in for pdfium's PdfDocument (com.shockwave.pdfium), served only with Android native code that can't load here: the page sizes PdfiumCore read.
package com.shockwave.pdfium;

import com.shockwave.pdfium.util.Size;

public class PdfDocument {
    final Size[] pageSizes;

    PdfDocument(Size[] pageSizes) {
        this.pageSizes = pageSizes;
    }
}
