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
        // This must run here, before any calculateSize call reads widthScale or heightScale.
        calculateMaxPages();
    }

    public SizeF calculateSize(Size optimalSize) {
        // Zero or negative dimensions return 0×0 instead of dividing by zero.
        if (optimalSize.b() > 0 && optimalSize.a() > 0) {
            float width, height;
            // With useMaxSize every page gets the same target from maxSize. Otherwise the page's
            // own dimensions are scaled by factors fixed in calculateMaxPages.
            width = useMaxSize ? maxSize.b() : optimalSize.b() * widthScale;
            height = useMaxSize ? maxSize.a() : optimalSize.a() * heightScale;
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
        // The ratio is b()/a() and the result is floored. With b()=200, a()=100 and width 500, the
        // result is floor(500 / 2) = 250.
        float height = (float) Math.floor(width / ((float)size.b() / size.a()));
        return new SizeF(width, height);
    }

    /**
     * HEIGHT sets only heightScale and WIDTH only widthScale; the other stays 0. That is harmless
     * only because the matching fit method ignores that value.
     */
    public final void calculateMaxPages() {
        switch (fitPolicy) {
            case HEIGHT:
                viewFitSize = fitToHeight(viewSize,maxSize.a());
                heightScale = viewFitSize.a() / viewSize.a();
                pageFitSize = fitToHeight(originalSize,originalSize.a()*heightScale);
                break;
            case BOTH:
                // First find the scale at which the original page fits maxSize, apply it to the
                // view, then derive pageFitSize from the view's height scale.
                float optimalWidth = fitToBounds(originalSize, maxSize.b(),maxSize.a()).b();
                float optimalWidthScale = optimalWidth / originalSize.b();
                viewFitSize = fitToBounds(viewSize, viewSize.b()*optimalWidthScale, maxSize.a());
                heightScale = viewFitSize.a() / viewSize.a();
                pageFitSize = fitToBounds(originalSize,maxSize.b(),originalSize.a()*heightScale);
                widthScale = pageFitSize.b() / originalSize.b();
                break;
            case WIDTH:
            default:
                pageFitSize = fitToWidth(originalSize,maxSize.b());
                widthScale = pageFitSize.b() / originalSize.b();
                viewFitSize = fitToWidth(viewSize,viewSize.b()*widthScale);
                break;
        }
    }

    public final SizeF fitToHeight(Size size, float height) {
        float width= (float) Math.floor(height / ((float) size.a() / (float) size.b()));
        return new SizeF(width,height);
    }

    public final SizeF fitToBounds(Size size, float maxWidth, float maxHeight) {
        // The local named width holds the derived second dimension here. Example with ratio 2 and
        // bounds 500 by 200: floor(500/2) = 250 exceeds 200, so the result becomes floor(200·2) =
        // 400 by 200.
        float ratio = (float) size.b() / size.a();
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
