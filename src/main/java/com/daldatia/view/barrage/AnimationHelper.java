/*
 * Builds a horizontal slide from start to end whose duration scales with the distance as a share
 * of screen width, 3000 ms per full width, and keeps the view at end afterwards.
 */
package com.daldatia.view.barrage;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    public static Animation createTranslateAnimation(Context context, int start, int end) {
        Animation anim = new TranslateAnimation(start, end, 0, 0);
        float distance = Math.abs(end - start);
        float ratio = distance * 1.0f / BarrageTools.getScreenWidth(context);
        // E.g. 540 px on a 1080 px screen lasts 1500 ms.
        anim.setDuration((long) (ratio * 3000));
        anim.setInterpolator(new DecelerateAccelerateInterpolator());
        anim.setFillAfter(true);
        return (anim);
    }
}
