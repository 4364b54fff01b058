/*
 * Shows an agreement screen: it reads a title and an address from the launching intent, loads that
 * address into the web view, and also fetches the same address as a bitmap through Glide. The
 * bitmap is re-encoded, cut into horizontal strips of 3000 pixels by a region decoder, and each
 * strip is stacked as an ImageView in the linear container, scaled so its width fills the screen.
 * screenWidth must be set before the image arrives, because the scale and every strip's size come
 * from it, so measureScreenWidth starts the load itself. onDestroy recycles the strip bitmaps and
 * drops the container.
 */
package com.gardavex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daldatia.base.BaseActivity;
import com.daldatia.view.barview.TitleBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AgreementActivity extends BaseActivity {

    //标题栏
    public TitleBar titleBar;
    //图片
    public LinearLayout imageContainer;
    //标题
    public String title;
    //网页地址
    public String url;
    //webview
    public WebView webView;
    //屏幕宽度
    public int screenWidth;
    /**
     * Reused rectangle holding the bounds of the strip being decoded; each call to set overwrites
     * it.
     */
    public Rect region = new Rect();

    /**
     * Ratio of screen width to image width, written in splitBitmap and read by addImageView to
     * size each strip.
     */
    public double scale;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Either extra may be null; loadImage returns early when url is empty.
        title =   getIntent().getStringExtra("title");
        url =   getIntent().getStringExtra("url");
        // initViews runs first so imageContainer is found before any strip can be added.
        initViews();
        measureScreenWidth();
    }

    public final void measureScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The load starts only after screenWidth is known, since splitBitmap divides it by the
        // image width.
        loadImage();
    }

    public final void initViews(){
        setTitleBar();
        titleBar = findViewById(R.id.title_bar);
        imageContainer = findViewById(R.id.ll_img);
        webView = findViewById(R.id.webView);
        webView.loadUrl(url);
        titleBar.setTitle(title);
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void loadImage(){
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Disk caching is off, so the image is fetched again on every visit; the decoded bitmap is
        // handed to splitBitmap when ready.
        Glide.with(this)
                .asBitmap()
                .apply(
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                )
                .load(url)
                .into(
                        new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                splitBitmap(resource);
                            }
                        }
                );
    }

    /**
     * 分割图片
     */
    public final void splitBitmap(Bitmap bitmap) {
        BitmapRegionDecoder decoder;
        try {
            // BitmapRegionDecoder reads from an encoded stream, not from a Bitmap, so the bitmap
            // is compressed back into bytes first.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Addresses ending in "jpg" are encoded as JPEG at quality 80, and all others as PNG,
            // where the quality value has no effect.
            if(url.endsWith("jpg")){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            }else{
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
            }
            // Passing true lets the decoder keep a reference to the input instead of copying it.
            decoder = BitmapRegionDecoder.newInstance(new ByteArrayInputStream(baos.toByteArray()), true);
            final int imgWidth = decoder.getWidth();
            int imgHeight = decoder.getHeight();
            //每段切分的高度
            double itemHeight = 3000;
            //缩放因子
            scale = screenWidth / (double) imgWidth;

            BitmapFactory.Options options = new BitmapFactory.Options();
            //1.将图片切分
            int partAmount = (int) ((double) imgHeight/itemHeight);
            int remain = (int) ((double) imgHeight%(double)itemHeight);
            // Images shorter than one strip are shown whole as an immutable copy, and no regions
            // are decoded.
            if(partAmount == 0){
                decoder.recycle();
                addImageView(bitmap.copy(bitmap.getConfig(), false));
                return;
            }
            for (int i = 0; i < partAmount; i++) {
                region.set(0, (int) (i * itemHeight), imgWidth, (int) ((i + 1) * itemHeight));
                Bitmap subsection = decoder.decodeRegion(region, options);
                addImageView(subsection);
            }
            if(remain > 0){
                // The last strip runs from the end of the final full strip to the bottom of the
                // image.
                region.set(0, partAmount * (int)itemHeight, imgWidth, imgHeight);
                Bitmap subsection = decoder.decodeRegion(region, options);
                addImageView(subsection);
            }
            decoder.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void addImageView(Bitmap bitmap){
        final ImageView subImage = new ImageView(this);
        subImage.setImageBitmap(bitmap);
        // Each strip is laid out at screen width with its height scaled by the same factor: a 3000
        // px strip at scale 1.5 gets 4500 px.
        imageContainer.addView(subImage, screenWidth, (int) (bitmap.getHeight() * scale));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each child is cast to an ImageView holding a BitmapDrawable, which matches what
        // addImageView adds.
        if (imageContainer != null) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                ImageView smallImg = (ImageView) imageContainer.getChildAt(i);
                Bitmap map = ((BitmapDrawable) smallImg.getDrawable()).getBitmap();
                // The view lets go of the bitmap before it is recycled, so the view never draws a
                // recycled bitmap.
                smallImg.setImageBitmap(null);
                if (map != null && !map.isRecycled()) {
                    //通知系统回收
                    map.recycle();
                }
                System.gc();
            }
            imageContainer.removeAllViews();
            // Once the field is null, a second call skips this block through the null check.
            imageContainer = null;
        }
    }
}
