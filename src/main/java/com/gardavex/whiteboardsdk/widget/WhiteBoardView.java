package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The container the app puts in its layouts for a board. obtainBoard adds the board's views to it,
 * and it holds the settings they read: who may draw, page sync, media rights, role, and the
 * board's look.
 */
public class WhiteBoardView extends FrameLayout {

    public boolean brushControl;
    public boolean canDraw;
    public boolean canHandleCourseWare = true;
    public boolean scaleTranslation = true;
    public boolean showWrite;
    public boolean syncPageDoc;
    public boolean allowPptPubVideo;
    public boolean allowPptPubAudio;
    public int userRole;
    /**
     * Width to height of the blank board, 16:9 until the app sets it.
     */
    public double canvasRatio = 16.0 / 9.0;
    public Drawable whiteBoardDrawable;
    public int whiteBoardColor = Color.WHITE;
    public int whiteWindowsBgColor = Color.TRANSPARENT;
    public float laserPenRadius = 10f;
    /**
     * Gradient colors of the laser dot, centre first; null keeps the paint pad's red one.
     */
    public int[] laserPenColor;

    public WhiteBoardView(Context context) {
        super(context);
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Where documents smaller than the board sit.
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    public boolean isBrushControl() {
        return brushControl;
    }

    public void setBrushControl(boolean brushControl) {
        this.brushControl = brushControl;
    }

    public boolean isCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public boolean isCanHandleCourseWare() {
        return canHandleCourseWare;
    }

    public boolean isScaleTranslation() {
        return scaleTranslation;
    }

    public boolean isShowWrite() {
        return showWrite;
    }

    public boolean isSyncPageDoc() {
        return syncPageDoc;
    }

    public void setSyncPageDoc(boolean syncPageDoc) {
        this.syncPageDoc = syncPageDoc;
    }

    public boolean isAllowPptPubVideo() {
        return allowPptPubVideo;
    }

    public void setAllowPptPubVideo(boolean allowPptPubVideo) {
        this.allowPptPubVideo = allowPptPubVideo;
    }

    public boolean isAllowPptPubAudio() {
        return allowPptPubAudio;
    }

    public void setAllowPptPubAudio(boolean allowPptPubAudio) {
        this.allowPptPubAudio = allowPptPubAudio;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public double getCanvasRatio() {
        return canvasRatio;
    }

    public void setCanvasRatio(double canvasRatio) {
        this.canvasRatio = canvasRatio;
    }

    public Drawable getWhiteBoardDrawable() {
        return whiteBoardDrawable;
    }

    public void setWhiteBoardDrawable(Drawable whiteBoardDrawable) {
        this.whiteBoardDrawable = whiteBoardDrawable;
    }

    public int getWhiteBoardColor() {
        return whiteBoardColor;
    }

    public void setWhiteBoardColor(int whiteBoardColor) {
        this.whiteBoardColor = whiteBoardColor;
    }

    public int getWhiteWindowsBgColor() {
        return whiteWindowsBgColor;
    }

    public void setWhiteWindowsBgColor(int whiteWindowsBgColor) {
        this.whiteWindowsBgColor = whiteWindowsBgColor;
    }

    public float getLaserPenRadius() {
        return laserPenRadius;
    }

    public int[] getLaserPenColor() {
        return laserPenColor;
    }
}
