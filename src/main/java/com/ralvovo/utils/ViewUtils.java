/*
 * Static helpers for Android views: attaching and sizing compound drawables, applying a tag span,
 * tinting bitmaps and image drawables, measuring a view's unconstrained size, changing window
 * alpha and converting Chronometer text to seconds. The methods keep no shared state and each
 * works only on its arguments. The popups in this package call measureView on their content to
 * work out offsets before showing themselves next to an anchor.
 */
package com.ralvovo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {
    /**
     * Position selects the side in setCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom;
     * any other value passes four nulls and clears every compound drawable. A size of 0 keeps the
     * drawable's minimum width and height, and any other size forces a square of size by size
     * pixels.
     */
    public static void setCompoundDrawable(Context context, TextView itemView, int position, int res, int size){
        Drawable drawable = context.getResources().getDrawable(res);
        drawable.setBounds(0, 0, size== 0 ? drawable.getMinimumWidth():size, size==0 ? drawable.getMinimumHeight():size);
        itemView.setCompoundDrawables(position == 0 ?drawable:null,position == 1 ?drawable:null,position ==2? drawable:null,position== 3? drawable:null);
    }

    /**
     * Passing 0 as the size keeps the drawable's own minimum dimensions.
     */
    public static void setCompoundDrawableDefaultSize(Context context, TextView itemView, int position, int res){
        setCompoundDrawable(context, itemView, position,res, 0);
    }

    /**
     * The TextViewTagSpan covers characters start up to end, with end excluded, and replaces the
     * TextView's whole text; start and end must lie within text.
     */
    public static void setTagSpan(TextView tv, String text, int start, int end, int textColor, int solidColor, int textSize, int radius){
        TextViewTagSpan blueSpan = new TextViewTagSpan(textColor, solidColor , textSize, radius);
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(blueSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
    }

    /**
     * 为图片染色
     */
    public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
        // SRC_IN keeps the source's alpha and replaces its colour, so opaque pixels take tintColor
        // and transparent ones stay transparent.
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        // The result is a new ARGB_8888 bitmap of the same size, drawn from inBitmap without
        // changing it.
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(inBitmap, 0, 0, paint);
        return outBitmap;
    }

    /**
     * The colour resource is resolved through ContextCompat; otherwise the steps match
     * tintImageWithColor.
     */
    public static void tintImageWithColorResource(Context context, ImageView imageView, int colorRes) {
        // The ImageView must already hold a drawable, since its constant state and intrinsic size
        // are read.
        Drawable drawable = imageView.getDrawable();
        final Drawable.ConstantState state = drawable.getConstantState();
        // A new drawable from the constant state, then mutate, gives this view its own state, so
        // the tint does not spread to other drawables that share the same resource.
        Drawable wrapped = DrawableCompat.wrap(state == null ? drawable : state.newDrawable()).mutate();
        // The wrapped copy gets the original's intrinsic size as its bounds.
        wrapped.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes));
        imageView.setImageDrawable(wrapped);
    }

    public static void tintImageWithColor(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        final Drawable.ConstantState state = drawable.getConstantState();
        Drawable wrapped = DrawableCompat.wrap(state == null ? drawable : state.newDrawable()).mutate();
        wrapped.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(wrapped, color);
        imageView.setImageDrawable(wrapped);
    }

    /**
     * Both axes are measured UNSPECIFIED, so the view reports its natural size; the result is
     * {width, height} in pixels.
     */
    public static int[] measureView(View view) {
        int width;
        int height;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    /**
     * 改变窗口透明度
     *
     * @param context
     * @param bgAlpha
     */
    public static void setWindowAlpha(Context context, Float bgAlpha) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole window, from 0 (fully transparent) to 1 (opaque).
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 获取Chronometer计时器上面的时间（秒）
     */
    public static int getChronometerSeconds(Chronometer chronometer) {
        int times;
        String timeStr = chronometer.getText().toString();
        if (timeStr.length() == 8) {//长度为8说明格式为时:分:秒
            String[] strings = timeStr.split(":");
            // For example "01:02:05" gives 1*3600 + 2*60 + 5 = 3725 seconds.
            times = Integer.parseInt(strings[0]) * 3600 + Integer.parseInt(strings[1]) * 60 + Integer.parseInt(strings[2]);
        } else
            if (timeStr.length() == 5) {
                String[] strings = timeStr.split(":");
                // For example "02:05" gives 2*60 + 5 = 125 seconds.
                times = Integer.parseInt(strings[0]) * 60 + Integer.parseInt(strings[1]);
            } else times = 0;//时间格式有误，直接给0
        return times;
    }
}
