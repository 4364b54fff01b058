// Stand-in for pdfium's Size (com.shockwave.pdfium.util), served only with Android native code that can't load here: a page size in whole units.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
