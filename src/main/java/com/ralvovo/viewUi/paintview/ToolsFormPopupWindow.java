/*
 * Builds a popup for picking a shape tool (hollow or solid rectangle, hollow or solid circle), a
 * stroke width and a color, and reports each choice through onToolsFormListener. initView inflates
 * the layout once from the constructor, wires the four shape icons, the seek bar and the color
 * selector, and configures the PopupWindow. The instance fields hold the current choices: click
 * handlers write selectedType, the seek bar writes strokeWidth, and the color callback writes
 * chooseColor and recolors the preview point. show() must be called to set scale before the
 * preview radius follows the width, and on each call it re-sends the current type and width to the
 * listener.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class ToolsFormPopupWindow {

    public Context context;

    public PopupWindow popupWindow;

    /**
     * Starts as hollow rectangle, which is also the icon initView first tints as selected, so the
     * highlight and the value agree before any tap.
     */
    public ToolsType selectedType = ToolsType.rectangle_hollow;

    /**
     * Held at 8 or more: each write clamps seek bar progress below 8 up to 8, so a bar at 0 still
     * yields 8.
     */
    public int strokeWidth = 8;

    public CHPointView point;

    public ColorSelectorView color_select;

    // Factor turning the stroke width into the preview point's radius
    public float scale;

    /**
     * Last color picked in the selector; it stays 0 until the first pick and nothing in this class
     * reads it back.
     */
    public int chooseColor;

    /**
     * May be null; each callback checks it first, so events before setListener are dropped, though
     * show() re-sends type and width.
     */
    public onToolsFormListener listener;

    public ToolsFormPopupWindow(Context context){
        this.context = context;
        initView();
    }

    /**
     * Runs from the constructor; calling it again inflates fresh content into the same
     * PopupWindow, and the new icons start tinted as hollow rectangle while selectedType keeps its
     * current value.
     */
    public final void initView(){

       View form = LayoutInflater.from(context).inflate(R.layout.pop_form,
                null, false);

        /**
         * 矩形（空心）
         */
        ImageView iv_frame_hollow_rectangle = form.findViewById(R.id.iv_frame_hollow_rectangle);
        ImageView iv_frame_solie_rectangle = form.findViewById(R.id.iv_frame_solie_rectangle);
        ImageView iv_frame_hollow_circle = form.findViewById(R.id.iv_frame_hollow_circle);
        ImageView iv_frame_solid_circle = form.findViewById(R.id.iv_frame_solie_circle);
        point = form.findViewById(R.id.point);
        color_select = form.findViewById(R.id.color_select);
        color_select.setColorSelectResultListen(colorListener);
        SeekBar seek_bar = form.findViewById(R.id.seek_bar);
        // Both tints are read once from the active skin, so the icons keep the skin colors current
        // when the popup was built.
        final int selectedTint = SkinCompatResources.getColor(context, R.color.ch_color4);
        int normalTint = SkinCompatResources.getColor(context, R.color.ch_color3);
        // The initial tint goes through form.post instead of running inline; it marks the hollow
        // rectangle as selected.
        form.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.tintImageWithColor(iv_frame_hollow_rectangle, selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_solie_rectangle, normalTint);
                ViewUtils.tintImageWithColor(iv_frame_hollow_circle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solid_circle, normalTint);
            }
        });

        // Each of the four shape handlers sets selectedType, gives its own icon selectedTint and
        // the other three normalTint, then notifies the listener; tapping the already selected
        // icon re-sends the same type.
        iv_frame_hollow_rectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.rectangle_hollow;
                ViewUtils.tintImageWithColor(iv_frame_hollow_rectangle,selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_solie_rectangle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_hollow_circle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solid_circle,normalTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        iv_frame_solie_rectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.rectangle_solid;
                ViewUtils.tintImageWithColor(iv_frame_hollow_rectangle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solie_rectangle,selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_hollow_circle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solid_circle,normalTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        iv_frame_hollow_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.circle_hollow;
                ViewUtils.tintImageWithColor(iv_frame_hollow_rectangle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solie_rectangle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_hollow_circle,selectedTint);
                ViewUtils.tintImageWithColor(iv_frame_solid_circle,normalTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        iv_frame_solid_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = ToolsType.circle_solid;
                ViewUtils.tintImageWithColor(iv_frame_hollow_rectangle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solie_rectangle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_hollow_circle,normalTint);
                ViewUtils.tintImageWithColor(iv_frame_solid_circle,selectedTint);
                if(listener != null){
                    listener.onToolsTypeSelected(selectedType);
                }
            }
        });

        // The listener is attached after this call, so no callback fires here. strokeWidth is
        // synced to the bar's progress right after.
        seek_bar.setProgress(10);
        // With the default max already 100, the earlier setProgress(10) is not clipped, so
        // strokeWidth becomes max(10, 8) = 10.
        seek_bar.setMax(100);
        strokeWidth = Math.max(seek_bar.getProgress(), 8);
        seek_bar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        // Measuring with UNSPECIFIED gives the content its natural size, which show() reads as the
        // measured height to center the popup.
        form.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Null only on the first call, so a repeated initView reuses the same window and swaps its
        // content.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(form);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    /**
     * The preview updates on every progress change, but the listener hears the width only when a
     * drag ends.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            strokeWidth = seekBar.getProgress();
            if (strokeWidth < 8) {
                strokeWidth = 8;
            }
            // scale is 0 until show() runs, so earlier changes give radius 0; afterwards progress
            // 30 gives (int)(30 * 0.6) = 18, and progress 5 clamps to 8 and gives (int)4.8 = 4.
            int radius = (int) (strokeWidth * scale);
            point.setRadius(radius);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Without a listener this skips the write, but onProgressChanged has already stored
            // the same clamped value.
            if(listener != null){
                strokeWidth = seekBar.getProgress();
                if (strokeWidth < 8) {
                    strokeWidth = 8;
                }
                listener.onStrokeWidthChanged(strokeWidth);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this object already exists when
     * initView hands it to color_select.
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

    public void setListener(onToolsFormListener listener){
        this.listener = listener;
    }

    public void show(View anchor) {
        if (popupWindow == null) return;
        // scale is set here, yet the point is not resized, so the preview keeps the radius from
        // the last progress change.
        scale = 0.6f;
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        // showAsDropDown places the popup under the anchor; an x offset of the anchor width moves
        // it to the right side, and the y offset centers it on the anchor, e.g. content 400 and
        // anchor 80 give -200 - 40 = -240.
        int contentViewHeight = popupWindow.getContentView().getMeasuredHeight();

        color_select.changeColorSelect();
        // An already showing popup is not shown again, but the listener calls below still run.
        if (!popupWindow.isShowing()) popupWindow.showAsDropDown(anchor, width, -contentViewHeight / 2 - height / 2);

        // Re-sending both values on each open lets a listener set after earlier changes pick up
        // the current state.
        if(listener != null){
            listener.onToolsTypeSelected(selectedType);
            listener.onStrokeWidthChanged(strokeWidth);
        }
    }

    public void dismiss(){
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public interface onToolsFormListener{
        void onToolsTypeSelected(ToolsType type);

        void onStrokeWidthChanged(int width);

        void onColorChanged(int color);
    }
}
