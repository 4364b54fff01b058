/*
 * Builds a popup for choosing a pen tool (markerPen, nitePen, straight line or arrow line), a
 * stroke width and a color, and reports each choice through onToolsPenListener. The constructor
 * flags choose which arrow indicator appears and whether the top row of pens is shown, then
 * initView inflates the layout, wires the four pen icons, the seek bar and the color selector, and
 * configures the PopupWindow. Handlers write the shared fields selectedType, strokeWidth and
 * chooseColor and update the preview point. show() sets scale and sizes the point from
 * strokeWidth, so the preview only matches the width once it has been called.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class ToolsPenPopupWindow {

    public Context context;

    public PopupWindow popupWindow;

    /**
     * Matches the icon tinted as selected at start, iv_frame_fountainPen, whose handler also sets
     * markerPen.
     */
    public ToolsType selectedType = ToolsType.markerPen;

    /**
     * Held at 8 or more: each write from the seek bar clamps values below 8 up to 8.
     */
    public int strokeWidth = 8;

    public CHPointView point;

    public ColorSelectorView color_select;

    // Factor turning the stroke width into the preview point's radius
    public float scale;

    /**
     * Last color picked in the selector; 0 until the first pick and not read inside this class.
     */
    public int chooseColor;

    /**
     * May be null; every callback checks before use, and show() re-sends type and width for a
     * listener set later.
     */
    public onToolsPenListener listener;

    /**
     * leftArrows picks the left indicator over the bottom one; topLayout shows or hides the top
     * pen row.
     */
    public ToolsPenPopupWindow(Context context, boolean leftArrows, boolean topLayout){
        this.context = context;
        initView(leftArrows, topLayout);
    }

    public final void initView(boolean leftArrows, boolean topLayout){
        View pen = LayoutInflater.from(context).inflate(R.layout.pop_pen,
                null, false);
        point = pen.findViewById(R.id.point);

        final ImageView iv_frame_fountainPen = pen.findViewById(R.id.iv_frame_fountainPen);
        final ImageView iv_frame_nitePen = pen.findViewById(R.id.iv_frame_nitePen);
        final ImageView iv_frame_line = pen.findViewById(R.id.iv_frame_line);
        final ImageView iv_frame_arrows = pen.findViewById(R.id.iv_frame_arrows);
        ImageView iv_left_arrows = pen.findViewById(R.id.frame_left_arrows);
        ImageView iv_bottom_arrows = pen.findViewById(R.id.frame_bottom_arrows);
        LinearLayout pensLayoutTop = pen.findViewById(R.id.frame_pens_top);

        // Only the chosen indicator is made visible; the other keeps whatever visibility the
        // layout gives it.
        if (leftArrows){
            iv_left_arrows.setVisibility(View.VISIBLE);
        } else {
            iv_bottom_arrows.setVisibility(View.VISIBLE);
        }

        if (topLayout){
            pensLayoutTop.setVisibility(View.VISIBLE);
        } else {
            pensLayoutTop.setVisibility(View.GONE);
        }

        color_select = pen.findViewById(R.id.pen_color_select);
        color_select.setColorSelectResultListen(colorListener);
        // Tints are read once from the current skin and captured by the handlers below.
        final int selectedTint = SkinCompatResources.getColor(context, R.color.ch_color4);
        final int normalTint = SkinCompatResources.getColor(context, R.color.ch_color3);
        // Initial highlight runs through pen.post rather than inline, marking the first pen icon
        // as selected.
        pen.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.tintImageWithColor(iv_frame_fountainPen,selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_nitePen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_line,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_arrows,normalTint);
            }
        });

        SeekBar seek_bar = pen.findViewById(R.id.seek_bar);

        // Each of the four pen handlers sets selectedType, tints its own icon selectedTint and the
        // rest normalTint, then notifies the listener, even when the same icon is tapped twice.
        iv_frame_fountainPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.markerPen;
                ViewUtils.tintImageWithColor(iv_frame_fountainPen, selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_nitePen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_line,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_arrows,normalTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        iv_frame_nitePen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.nitePen;
                ViewUtils.tintImageWithColor(iv_frame_fountainPen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_nitePen,selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_line,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_arrows, normalTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        iv_frame_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.line;
                ViewUtils.tintImageWithColor(iv_frame_fountainPen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_nitePen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_line,selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_arrows,normalTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        iv_frame_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.arrowLine;
                ViewUtils.tintImageWithColor(iv_frame_fountainPen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_nitePen,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_line,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_arrows,selectedTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        // Attached before setProgress(10), so that call fires onProgressChanged: strokeWidth
        // becomes 10 and the radius is (int)(10 * 0) = 0 because scale is still 0.
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                strokeWidth = seekBar.getProgress();
                if (strokeWidth < 8) {
                    strokeWidth = 8;
                }
                // After show() sets scale to 0.6, progress 50 gives radius 30, and progress 3
                // clamps to 8 for radius 4.
                int radius = (int) (strokeWidth * scale);
                point.setRadius(radius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The listener gets the width only when a drag ends; the clamp here repeats the
                // one in onProgressChanged.
                if(listener != null){
                    strokeWidth = seekBar.getProgress();
                    if (strokeWidth < 8) {
                        strokeWidth = 8;
                    }
                    listener.onStrokeWidthChanged(strokeWidth);
                }
            }
        });

        // 10 fits the default max of 100, so the later setMax does not change it.
        seek_bar.setProgress(10);
        seek_bar.setMax(100);

        // Natural size is measured here so show() can read the content height before the popup is
        // laid out on screen.
        pen.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // A repeated initView reuses the window and replaces its content view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(pen);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    /**
     * Created by a field initializer before the constructor body, so initView can pass it to
     * color_select.
     */
    public ColorSelectorView.OnClickColorListener colorListener = new ColorSelectorView.OnClickColorListener() {
        @Override
        public void onClickColor(int color) {
            chooseColor = color;
            if (point != null) {
                point.setColor(color);
            }
            if(listener != null){
                listener.onColorChanged(color);
            }
        }
    };

    public void setListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (popupWindow == null) return;
        scale = 0.6f;
        // Resizes the preview from the stored width, e.g. the starting 10 gives (int)6.0 = 6,
        // which replaces the 0 set during initView.
        point.setRadius((int) (strokeWidth * scale));
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        int contentViewHeight = popupWindow.getContentView().getMeasuredHeight();

        color_select.changeColorSelect();
        // The y offset centers the popup on the anchor: content height 300 and anchor height 60
        // give -150 - 30 = -180, and the x offset of the anchor width places it to the right.
        if (!popupWindow.isShowing()) popupWindow.showAsDropDown(anchor, width, -contentViewHeight / 2 - height / 2);

        // These run even when the popup was already showing, so a repeated show() still re-sends
        // the current state.
        if(listener != null){
            listener.onToolsTypeSelected(selectedType);
            listener.onStrokeWidthChanged(strokeWidth);
        }
    }

    public void dismiss(){
        // Checks isShowing first, so calling this on a closed popup does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface onToolsPenListener{
        void onToolsTypeSelected(ToolsType type);

        void onStrokeWidthChanged(int width);

        void onColorChanged(int color);
    }
}
