/*
 * Size popup for the text tool that also holds a ColorSelectorView. Slider changes go out through
 * onFontSizeChanged and colour taps through onColorChanged, both to the same listener.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.view.View;

import com.ralvovo.R;

/**
 * Popup for the text tool: a font size and a colour, reported through onToolsPenListener.
 */
public class ToolsFontPopupWindow extends ToolsSizePopupWindow {

    public ColorSelectorView color_select;

    public onToolsPenListener listener;

    public ToolsFontPopupWindow(Context context, boolean leftArrows) {
        // The font size starts at 24.
        super(context, R.layout.pop_font, leftArrows, 24);
        // The palette is looked up in the content view that the superclass has already inflated
        // from pop_font.
        color_select = popupWindow.getContentView().findViewById(R.id.font_color_select);
        color_select.setColorSelectResultListen(new ColorSelectorView.OnClickColorListener() {
            @Override
            public void onClickColor(int color) {
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
        });
    }

    public void setListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSizeChanged(int size) {
        if (listener != null) {
            listener.onFontSizeChanged(size);
        }
    }

    @Override
    public void show(View anchor) {
        // Before opening, the ring is moved back to the default colour, which is none if
        // cleanDefaultColor ran. super.show also reports the current size again.
        color_select.changeColorSelect();
        super.show(anchor);
    }

    public interface onToolsPenListener {
        void onFontSizeChanged(int size);

        void onColorChanged(int color);
    }
}
