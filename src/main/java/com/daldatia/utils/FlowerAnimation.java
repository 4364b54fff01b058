/*
 * Plays a flower-giving effect on one view. For 2000 ms the view spins, flies up and to the right,
 * grows and fades in, all in one AnimationSet. When the alpha part of the set ends, a second 1000
 * ms fade to full transparency starts, and the view is then set to GONE. Each call to play
 * rebuilds all the public animation fields, so they always hold the most recent run.
 */
package com.daldatia.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Description: 献花动画
 */
public class FlowerAnimation {
    public AlphaAnimation alphaAnimation;//阿尔法动画（渐变透明动画效果）
    public AnimationSet animationSet;//动画集属性设置
    public RotateAnimation rotateAnimation;//旋转动画
    public ScaleAnimation scaleAnimation;//缩放动画
    public TranslateAnimation translateAnimation;//位移动画

    public void play(final View view) {
        //旋转特效中心点的位置为图像的x,y位置中心，开始角度为-720，结束角度为0，-720表示为逆转两圈
        rotateAnimation = new RotateAnimation(-720, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);//2000ms

        //位移值相对于父视图的尺寸计算
        //fromXDelta：动画开始的点离当前View X坐标上的差值
        //toXDelta：动画结束的点离当前View X坐标上的差值
        //fromYDelta：动画开始的点离当前View Y坐标上的差值
        //toYDelta：动画结束的点离当前View Y坐标上的差值
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1.5f);
        translateAnimation.setDuration(2000);

        //fromX : 动画开始时X方向的缩放比例
        //toX : 动画结束时X方向的缩放比例
        //fromY : 动画开始时Y方向的缩放比例
        //toY : 动画结束时Y方向的缩放比例
        //pivotXType ：缩放中心X坐标的参照类型
        //pivotXValue ：缩放中心的X坐标
        //pivotYType : 缩放中心Y坐标的参照类型
        //pivotYValue ：缩放中心的Y坐标
        scaleAnimation = new ScaleAnimation(0, 1.4f, 0, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);

        alphaAnimation = new AlphaAnimation(0.5f, 1.0f);//由0.5变到1.0
        alphaAnimation.setDuration(2000);//设置动画持续时间
        // This listener chains the fade-out stage, so the whole effect lasts about 3000 ms before
        // the view disappears.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //1.0f   ->   0.0f 不透明到完全透明
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(1000);
                // Starting this animation replaces the finished set as the view's current
                // animation, so from here on only the fade is applied to the view.
                view.startAnimation(alphaAnimation);
                //监听动画结束，视图隐藏
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //旋转、移动、放大、透明
        animationSet = new AnimationSet(true);//true表示子动画共享此集合的插值器
        animationSet.addAnimation(rotateAnimation);//先后添加了旋转，移动，放大，透明动画效果
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(2000);//添加动画后设置公共属性
        animationSet.setFillAfter(true);//动画结束后保持现有状态
        animationSet.setFillBefore(false);//动画开始前不应用初始变换
        view.startAnimation(animationSet);//开始动画
    }
}
