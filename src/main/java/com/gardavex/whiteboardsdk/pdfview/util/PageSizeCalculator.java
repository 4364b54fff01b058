/*
 * Scales PDF page sizes to a target size under a FitPolicy. The constructor runs
 * calculateMaxPages, which fits the original page to maxSize and derives widthScale and/or
 * heightScale, together with a matching fit of viewSize. calculateSize then applies those scales
 * to any other page size and fits the result with the same policy. The three fit methods keep the
 * aspect ratio and floor the side they derive.
 */
package com.gardavex.whiteboardsdk.pdfview.util;

import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

public class PageSizeCalculator {

    public FitPolicy fitPolicy;
    public final Size originalSize;
    public SizeF viewFitSize;
    public SizeF pageFitSize;

    public final Size viewSize;
    public final Size maxSize;
    public float widthScale;
    public float heightScale;
    public boolean useMaxSize;

    public PageSizeCalculator(FitPolicy fitPolicy, Size originalSize, Size viewSize, Size maxSize, boolean useMaxSize) {
        this.fitPolicy = fitPolicy;
        this.originalSize = originalSize;
        this.viewSize = viewSize;
        this.maxSize = maxSize;
        this.useMaxSize = useMaxSize;
        // This must run before calculateSize, which reads the scales it sets.
        calculateMaxPages();
    }

    public SizeF calculateSize(Size optimalSize) {
        // A non-positive dimension yields 0x0, which also avoids dividing by zero in the fit
        // methods.
        if (optimalSize.getWidth() > 0 && optimalSize.getHeight() > 0) {
            float width, height;
            // With useMaxSize every page gets the max dimensions whatever its own size. Otherwise
            // each page is scaled by the factor derived from the original page, so pages keep
            // their relative sizes.
            width = useMaxSize ? maxSize.getWidth() : optimalSize.getWidth() * widthScale;
            height = useMaxSize ? maxSize.getHeight() : optimalSize.getHeight() * heightScale;
            switch (fitPolicy) {
                case WIDTH:
                    return fitToWidth(optimalSize, width);
                case HEIGHT:
                    return fitToHeight(optimalSize, height);
                case BOTH:
                    return fitToBounds(optimalSize, width, height);
                default:
                    return fitToWidth(optimalSize, width);
            }
        }else return new SizeF(0,0);
    }

    public SizeF getViewFitSize() {
        return viewFitSize;
    }

    public SizeF getPageFitSize(){
        return pageFitSize;
    }

    public final SizeF fitToWidth(Size size, float width) {
        // The ratio is width/height and the result is floored. With a 200x100 size and width 500, the
        // result is floor(500 / 2) = 250.
        float height = (float) Math.floor(width / ((float)size.getWidth() / size.getHeight()));
        return new SizeF(width, height);
    }

    /**
     * Only BOTH sets both scales. WIDTH leaves heightScale, and HEIGHT leaves widthScale, at their
     * earlier value (0 after construction). calculateSize tolerates this because each policy reads
     * only the dimension it fits.
     */
    public final void calculateMaxPages() {
        switch (fitPolicy) {
            case HEIGHT:
                viewFitSize = fitToHeight(viewSize,maxSize.getHeight());
                heightScale = viewFitSize.getHeight() / viewSize.getHeight();
                pageFitSize = fitToHeight(originalSize,originalSize.getHeight()*heightScale);
                break;
            case BOTH:
                // The width the original reaches inside maxSize gives optimalWidthScale. The view
                // is scaled by it, heightScale from that view fit then caps the page height, and
                // widthScale is read back from the page fit.
                float optimalWidth = fitToBounds(originalSize, maxSize.getWidth(),maxSize.getHeight()).getWidth();
                float optimalWidthScale = optimalWidth / originalSize.getWidth();
                viewFitSize = fitToBounds(viewSize, viewSize.getWidth()*optimalWidthScale, maxSize.getHeight());
                heightScale = viewFitSize.getHeight() / viewSize.getHeight();
                pageFitSize = fitToBounds(originalSize,maxSize.getWidth(),originalSize.getHeight()*heightScale);
                widthScale = pageFitSize.getWidth() / originalSize.getWidth();
                break;
            case WIDTH:
            default:
                // For example, an original of 600x800 with max width 1200 becomes 1200x1600 with
                // widthScale 2, so a later 300x400 page scales to 600x800.
                pageFitSize = fitToWidth(originalSize,maxSize.getWidth());
                widthScale = pageFitSize.getWidth() / originalSize.getWidth();
                viewFitSize = fitToWidth(viewSize,viewSize.getWidth()*widthScale);
                break;
        }
    }

    public final SizeF fitToHeight(Size size, float height) {
        // Dividing the height by height/width gives the width; for example, a 200x100 size at
        // height 50 gives floor(50/0.5) = 100.
        float width= (float) Math.floor(height / ((float) size.getHeight() / (float) size.getWidth()));
        return new SizeF(width,height);
    }

    public final SizeF fitToBounds(Size size, float maxWidth, float maxHeight) {
        float ratio = (float) size.getWidth() / size.getHeight();
        // The local named width holds the height implied by maxWidth. For example, 200x100 in
        // bounds 300x100 has ratio 2; the height of 150 exceeds 100, so the result is 200x100. In
        // bounds 300x200 the result is 300x150.
        float width = (float) Math.floor(maxWidth / ratio);
        // Page won't fit in this bounds
        if (width > maxHeight) {
            width = (float) Math.floor(maxHeight * ratio);
            return new SizeF(width, maxHeight);
        } else {
            return new SizeF(maxWidth, width);
        }
    }
}
