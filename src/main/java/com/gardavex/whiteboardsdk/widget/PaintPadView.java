/*
 * RelativeLayout that hosts one full-size PaintPad and forwards tool, text, document and
 * drawing-data calls to it. Each forwarding method checks mPaint for null because release() frees
 * the pad's picture and drops the reference. After that, every call is a no-op and getChooseEvent
 * returns null. Move and scale gestures raised by the pad are passed on to the toMove listener set
 * through SetPaintToMove.
 */
package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.listener.sdk.OnEditTextInputControl;
import com.gardavex.whiteboardsdk.listener.sdk.OnFaceShareControl;
import com.gardavex.whiteboardsdk.listener.sdk.OnPaintPadActionUp;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;

import java.util.ArrayList;

public class PaintPadView extends RelativeLayout {
    /**
     * Created in the constructor, and null only after release().
     */
    public PaintPad mPaint;

    public PaintPadView(@NonNull Context context) {
        this(context, null);
    }

    public PaintPadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintPadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The pad is given the context and a back-reference to this view before any listener is
        // attached.
        mPaint = new PaintPad(context);
        mPaint.setContext(context);
        mPaint.setSoundEffectsEnabled(false);
        mPaint.setClickable(true);
        mPaint.setPaintPadView(this);
        // mtoMove is read each time a gesture arrives, so SetPaintToMove can be called at any time
        // after construction. Gestures are dropped while it is null.
        mPaint.setPaintPadMoveInterface(new PaintPad.PaintPadMoveInterface() {
            @Override
            public void moveBy(float dx, float dy) {
                if (mtoMove != null) {
                    mtoMove.move(dx, dy);
                }
            }

            @Override
            public void onScale(float f) {
                if (mtoMove != null) {
                    mtoMove.onScale(f);
                }

            }
        });

        // Added last, filling this layout in both directions, so the pad's size follows the
        // container.
        addView(mPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setWhiteBoardView(WhiteBoardView mWhiteBoardView) {
        if (null != mPaint) {
            mPaint.setWhiteBoardView(mWhiteBoardView);
        }
    }

    public void setVirtualWbId(String virtualWbId) {
        if (null != mPaint) {
            mPaint.setVirtualWbId(virtualWbId);
        }
    }

    public void setSyncInterface(OnFaceShareControl interface1) {
        if (null != mPaint) {
            mPaint.setSyncInterface(interface1);
        }
    }

    public void setInputText(String s) {
        if (null != mPaint) {
            mPaint.setInputText(s);
        }
    }

    public void setCompleteText(String s) {
        if (null != mPaint) {
            mPaint.setCompleteText(s);
        }
    }


    public void setOnTextEventListener(OnTextEventListener o) {
        if (null != mPaint) {
            mPaint.setOnTextEventListener(o);
        }
    }

    /**
     * 更新数据
     *
     * @param padActionList
     */
    public void updatePaintData(ArrayList<TL_PadAction> padActionList, final boolean isPpt) {
        // Returns early after release, so updates that arrive late are dropped instead of failing.
        if (null == mPaint) {
            return;
        }
        mPaint.updatePaintData(padActionList, isPpt);
    }

    /**
     * Returns whatever the pad reports as its current chosen item, or null once released.
     */
    public Object getChooseEvent() {
        if (null != mPaint) {
            return mPaint.getchooseEvent();
        } else {
            return null;
        }
    }

    public void onChangeActionPen(LaserPenBean penXY) {
        if (null != mPaint) {
            mPaint.onChangeActionPen(penXY);
        }
    }


    /**
     * Receiver for the pan deltas and scale factors produced by the pad's gestures.
     */
    public interface toMove {
        void move(float dx, float dy);

        void onScale(float f);
    }


    public toMove mtoMove;


    public void SetPaintToMove(toMove mtoMove) {
        this.mtoMove = mtoMove;
    }

    /**
     * Passes the drawing area's pixel dimensions to the pad; ignored after release.
     */
    public void setDrawSize(int widthPixels, int heightPixels) {
        if (null == mPaint) {
            return;
        }

        mPaint.setDrawSize(widthPixels, heightPixels);
    }

    /**
     * 清除笔记数据
     */
    public void clearPaint() {
        if (mPaint != null) {
            mPaint.clearPaint();
        }
    }


    public void setmPaintPadActionUp(OnPaintPadActionUp mPaintPadActionUp) {
        if (null == mPaint) {
            return;
        }

        mPaint.setmPaintPadActionUp(mPaintPadActionUp);
    }

    public void setmEditTextInputControl(OnEditTextInputControl mEditTextInputControl) {
        if (null == mPaint) {
            return;
        }
        mPaint.setmEditTextInputControl(mEditTextInputControl);
    }

    /**
     * Frees the pad's picture and then nulls the reference. A second release does nothing, and
     * later calls to this view have no effect.
     */
    public void release() {
        if (null != mPaint) {
            mPaint.releasePicture();
            mPaint = null;
        }
    }

    public void setToolsSize(int size) {
        if (null != mPaint) {
            mPaint.setToolsSize(size);
        }

    }

    public void setToolsColor(int color) {
        if (null != mPaint) {
            mPaint.setToolsColor(color);
        }
    }

    public void setToolsType(ToolsType type) {
        if (null != mPaint) {
            mPaint.setToolsType(type);
        }
    }

    /**
     * Hands the current document to the pad; has no effect after release.
     */
    public void updateShareDoc(ShareDoc sharedoc) {
        if (null == mPaint) {
            return;
        }
        mPaint.updateShareDoc(sharedoc);
    }
}
