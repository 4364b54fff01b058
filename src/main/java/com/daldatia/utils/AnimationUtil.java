/*
 * Animates views of the room screen through one shared instance that getInstance creates. Two
 * methods shift a video layout and a room layout with property animators, and they act only while
 * the enabled flag is true. One method fades a visible toolbar out with an XML view animation and
 * then sets it to GONE. Another adds a temporary gift icon to a layout, grows it, then shrinks it
 * while flying it onto a target view, and finally detaches it.
 */
package com.daldatia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.ClassSizeInfo;

/**
 * Description: 动画工具类，单例模式
 */
public class AnimationUtil {
    /**
     * Defaults to false, so resetLayoutPositions and slideLayouts do nothing until a caller sets
     * it; the other methods ignore it.
     */
    public boolean enabled = false; //是否开启动画
    public Context context;

    public static AnimationUtil instance;//对象静态实例

    public AnimationUtil(Context context) {
        // The singleton keeps the application context rather than the caller's, so holding it does
        // not keep an Activity alive; only the first call's context is ever used.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取 AnimationUtil 实例
     * @param context Context实例对象
     * @return AnimationUtil实例
     */
    public static AnimationUtil getInstance(Context context) {
        synchronized ("") {
            if (instance == null) {
                instance = new AnimationUtil(context);
            }
            return instance;
        }
    }

    /**
     * 恢复视频和房间布局的位置
     * @param videoLayout 视图布局
     * @param roomLayout 布局
     */
    public void resetLayoutPositions(RelativeLayout videoLayout, RelativeLayout roomLayout) {//恢复布局的位置
        if (enabled) {
            // Each animator starts from the layout's current translation, so this returns both
            // layouts to zero from wherever slideLayouts left them.
            ObjectAnimator.ofFloat(videoLayout, "translationY", 0).start();
            ObjectAnimator.ofFloat(roomLayout, "translationY", 0).start();
        }
    }

    /**
     * 滑动布局：视频布局向下偏移房间布局的高度，房间布局向上偏移自身高度的一半再加20
     * @param videoLayout 视频布局
     * @param roomLayout 房间布局
     */
    public void slideLayouts(RelativeLayout videoLayout, RelativeLayout roomLayout) {
        if (enabled) {
            // The heights are read at call time, so the layouts must already be measured; for a
            // room layout 400 px tall, the video layout moves down 400 px.
            ObjectAnimator moveTopView = ObjectAnimator.ofFloat(videoLayout, "translationY", roomLayout.getHeight());//translationX,translationY
            // The same 400 px layout moves to -400 / 2 - 20 = -220, which is up 220 px; the two
            // animators start together but are not joined in a set.
            ObjectAnimator moveBottomView = ObjectAnimator.ofFloat(roomLayout, "translationY", -roomLayout.getHeight() / 2 - 20);
            moveTopView.start();
            moveBottomView.start();
        }
    }

    /**
     * 隐藏工具条动画
     * @param view 该工具条视图
     * @param context Context实例对象
     */
    public void hideWithAnimation(final View view, Context context) {
        // The view is only animated while visible, so a hidden or gone view is left alone, but a
        // second call during the fade starts it again.
        if (view.getVisibility() == View.VISIBLE) {
            // The anim resource must have a set as its root, or the cast throws
            // ClassCastException.
            AnimationSet animationSet = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.chat_button_hide_anim);
            view.startAnimation(animationSet);
            // The listener is attached after the start, but the end callback arrives later on the
            // UI thread, so GONE is still applied once the fade is over.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 礼物图标放大后缩小并飞到目标视图的位置
     * @param layout 图标要添加到的布局
     * @param view 图标飞向的目标视图
     * @param x 未使用
     * @param y 未使用
     */
    public void addGiftIcon(final RelativeLayout layout, final TextView view, int x, int y) {
        final ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setAdjustViewBounds(true);//保持宽高比
        icon.setImageResource(R.mipmap.icon_gift);//礼物图标
        // The icon is square, a quarter of the class video height; for example, a 600 px video
        // height gives a 150 px icon.
        final int iconSize = ClassSizeInfo.getInstance().getVideoHeight() / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.height = iconSize;
        params.width = iconSize;
        icon.setLayoutParams(params);
        layout.addView(icon);
        // Positions are read in a posted Runnable, so the icon just added can be laid out at the
        // centre before its window location is taken.
        layout.post(new Runnable() {
            @Override
            public void run() {
                int[] locationSend = new int[2];
                view.getLocationInWindow(locationSend);
                //计算 view 的中心位置的 x 位置
                float middleX = locationSend[0] + view.getWidth() / 2;
                //计算 view 的中心位置的 y 位置
                float middleY = locationSend[1] + view.getHeight() / 2;
                int[] locationIcon = new int[2];
                icon.getLocationInWindow(locationIcon);
                // The offset moves the icon's centre onto the target's centre; a target at x 300
                // and 100 wide has its centre at 350, so a 150 px icon at x 500 gets 350 - (75 +
                // 500) = -225.
                float offsetX = middleX - (iconSize / 2 + locationIcon[0]);
                float offsetY = middleY - (iconSize / 2 + locationIcon[1]);
                //缩放动画
                ObjectAnimator scaleXin = ObjectAnimator.ofFloat(icon, "scaleX", new float[]{1.0F, 2.0F});
                ObjectAnimator scaleYin = ObjectAnimator.ofFloat(icon, "scaleY", new float[]{1.0F, 2.0F});
                ObjectAnimator scaleXout = ObjectAnimator.ofFloat(icon, "scaleX", new float[]{2.0F, 0F});
                ObjectAnimator scaleYout = ObjectAnimator.ofFloat(icon, "scaleY", new float[]{2.0F, 0F});

                //位置动画
                ObjectAnimator positionX = ObjectAnimator.ofFloat(icon, "translationX", new float[]{0F, offsetX});
                ObjectAnimator positionY = ObjectAnimator.ofFloat(icon, "translationY", new float[]{0F, offsetY});

                //先放大然后缩小， 放大时间为1000，缩小时间为1500
                AnimatorSet animatorBig = new AnimatorSet();
                animatorBig.play(scaleXin).with(scaleYin);//同时放大
                animatorBig.setDuration(1000L);
                AnimatorSet animatorSmall = new AnimatorSet();
                animatorSmall.playTogether(scaleXout, scaleYout, positionX, positionY);//同时缩小，偏移
                animatorSmall.setDuration(1500L);

                AnimatorSet animator = new AnimatorSet();
                // The 1000 ms grow finishes before the 1500 ms shrink-and-move, 2500 ms in all;
                // the shrink uses the default centre pivot, so the centre lands on the offset as
                // the icon disappears.
                animator.play(animatorBig).before(animatorSmall);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {//动画监听
                    @Override
                    public void onAnimationEnd(Animator animation){//动画结束
                        super.onAnimationEnd(animation);
                        icon.clearAnimation();//清除动画
                        icon.setVisibility(View.GONE);
                        layout.removeView(icon);
                    }
                });
            }
        });
    }
}
