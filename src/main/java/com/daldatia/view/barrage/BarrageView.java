package com.daldatia.view.barrage;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 弹幕: each barrage crosses the view from right to left on a line of its own choosing or, when it
 * names none, on the first line whose last text has fully come in; with every line busy, on the
 * line that frees first. The viewer's own barrages carry a border.
 */
public class BarrageView extends RelativeLayout {
    public static final float TEXT_SIZE_SP = 16;
    public Random random = new Random();
    /**
     * Per line, the time (uptime ms) at which its last text has fully entered the view.
     */
    public long[] lineFreeAt = new long[0];

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(Barrage barrage) {
        final TextView textView = barrage.isMine()
                ? new BorderTextView(getContext(), getResources().getColor(barrage.getColor(0)))
                : new TextView(getContext());
        textView.setText(barrage.getText());
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(getResources().getColor(barrage.getColor(random.nextInt(barrage.colors.length))));
        textView.measure(0, 0);
        int textWidth = textView.getMeasuredWidth();
        int lineHeight = textView.getMeasuredHeight();

        int lines = Math.max(1, getHeight() / Math.max(1, lineHeight));
        if (lineFreeAt.length != lines) {
            lineFreeAt = new long[lines];
        }
        int line = barrage.lineIndex >= 0 && barrage.lineIndex < lines ? barrage.lineIndex : freeLine();

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = line * lineHeight;
        addView(textView, params);

        int width = getWidth() > 0 ? getWidth() : BarrageTools.getScreenWidth(getContext());
        Animation animation = AnimationHelper.createTranslateAnimation(getContext(), width, -textWidth);
        lineFreeAt[line] = SystemClock.uptimeMillis() + animation.getDuration() * textWidth / (width + textWidth);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing a view inside its own animation callback is not safe; it goes on the
                // next frame.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(textView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(animation);
    }

    public final int freeLine() {
        long now = SystemClock.uptimeMillis();
        int soonest = 0;
        for (int i = 0; i < lineFreeAt.length; i++) {
            if (lineFreeAt[i] <= now) {
                return i;
            }
            if (lineFreeAt[i] < lineFreeAt[soonest]) {
                soonest = i;
            }
        }
        return soonest;
    }

    /**
     * Stops and removes every barrage on screen.
     */
    public void destroy() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
        removeAllViews();
        lineFreeAt = new long[0];
    }
}
