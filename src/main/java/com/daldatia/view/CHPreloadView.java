/*
 * Displays preload progress as a bar and a percent label, with a skip action that stops the
 * whiteboard kit's preload. Each constructor inflates item_preload into this frame and looks up
 * the bar and both labels; setProgress updates them.
 */
package com.daldatia.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.R;

public class CHPreloadView extends FrameLayout implements View.OnClickListener {

    public CHPreloadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CHPreloadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CHPreloadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Context mContext;
    public ProgressBar mProgressBar;
    public TextView mTvContent;
    public TextView mTvSkip;
    public String mText;

    public void init(Context context) {
        mContext = context;
        // Attaches the inflated layout directly to this frame, so the lookups below find the ids
        // among its children.
        LayoutInflater.from(mContext).inflate(R.layout.item_preload, this, true);
        mProgressBar = findViewById(R.id.progress);
        mTvContent = findViewById(R.id.tv_content);
        mTvSkip = findViewById(R.id.tv_skip);

        mTvSkip.setOnClickListener(this);
        // Loaded once and used as the prefix for every label that setProgress writes.
        mText=getResources().getString(R.string.preloading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_skip) {
            GardaVexWhiteBoardKit.getInstance().stopPreload();
        }
    }

    /**
     * The bar gets the value unchanged; the label gets prefix, number and a percent sign, so 42
     * gives the preloading string followed by 42%. The null checks skip either part if the layout
     * lacked that id.
     */
    public void setProgress(int progress){
        if(mProgressBar!=null){
            mProgressBar.setProgress(progress);
        }
        if(mTvContent!=null){
            mTvContent.setText(mText+progress+"%");
        }
    }
}
