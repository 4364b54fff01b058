package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfacePaintPad 基于SurfaceView
 * 画布
 *
 */
public class SurfacePaintPad extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Its holder is taken in init(), and this view registers itself as the surface callback.
     */
    public SurfaceHolder mSurfaceHolder;

    public SurfacePaintPad(Context context) {
        this(context, null);
    }

    public SurfacePaintPad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SurfacePaintPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 获取 SurfaceHolder 对象
        mSurfaceHolder = this.getHolder();
        // 给 SurfaceView 添加回调
        mSurfaceHolder.addCallback(this);
        // 背景透明
        // 设置SurfaceView的Z-Order，这样SurfaceView背景色的透明设置才有效
        this.setZOrderOnTop(true);
        // Z-order must be set before the view's window is attached. Calling it from the
        // constructor meets that. Together with the TRANSLUCENT format, this lets content behind
        // the surface show through.
        this.setZOrderMediaOverlay(true);
        // 将SurfaceHolder的格式设为半透明
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        // The view is focusable in touch mode so it can take focus from a tap. The screen stays on
        // while the view is visible.
        setFocusable(true);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);
    }


    /**
     * surfaceChanged
     *
     * @param holder
     * @param format 像素格式
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * surfaceCreated SurfaceView创建
     *
     * @param holder SurfaceHolder对象
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * surfaceDestroyed SurfaceView销毁
     *
     * @param holder SurfaceHolder对象
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 触屏事件监听
     * onTouchEvent
     *
     * @param event MotionEvent对象
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is the default SurfaceView behaviour and draws nothing.
        return super.onTouchEvent(event);
    }


}
