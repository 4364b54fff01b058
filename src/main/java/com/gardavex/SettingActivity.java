/*
 * Settings screen. onCreate binds the views, sets up the title bar and sends every row's clicks to
 * onClick. Eye protection and the two agreements open other screens. The api, release and demo
 * labels write a mode code to BuildVars (100, 101 or 102), set the matching host on the whiteboard
 * kit, and then recolor through refreshHostSelection, which reads that code back. X5Test attaches
 * a full-size web view to the rel_parent container, and onKeyDown removes it again.
 */
package com.gardavex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.HostEnums;
import com.gardavex.whiteboardsdk.widget.X5WebView;
import com.daldatia.base.BaseActivity;
import com.daldatia.common.BuildVars;
import com.daldatia.view.barview.TitleBar;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Null until X5Test creates it; onKeyDown uses the null check to decide whether a key press
     * closes the web view.
     */
    public X5WebView x5WebView;
    public RelativeLayout wbContainer;
    public TextView useragreement,privacyagreement;
    /**
     * Environment choice labels; refreshHostSelection highlights the one matching the stored mode.
     */
    public TextView api,release,demo;

    /**
     * Creates the web view once and reuses it on later calls. Removing it before addView prevents
     * the error Android raises when a view that already has a parent is added again.
     */
    public void X5Test(){
        if (x5WebView == null){
            x5WebView = new X5WebView(this,null);
            x5WebView.setBackgroundColor(Color.WHITE);

        }
        x5WebView.loadUrl("http://debugtbs.qq.com");
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        x5WebView.setLayoutParams(rlParams);
        wbContainer.removeView(x5WebView);
        wbContainer.addView(x5WebView,rlParams);
    }

    /**
     * 101 highlights release and 102 highlights demo. Every other value, including 100, highlights
     * api, matching the codes onClick writes.
     */
    public final void refreshHostSelection() {
        int mode = BuildVars.getEnvMode();
        if (mode == 101) {
            api.setTextColor(ContextCompat.getColor(this, R.color.ch_color_gray));
            release.setTextColor(ContextCompat.getColor(this, R.color.blue_btn));
            demo.setTextColor(ContextCompat.getColor(this, R.color.ch_color_gray));
        } else if (mode == 102) {
            api.setTextColor(ContextCompat.getColor(this, R.color.ch_color_gray));
            release.setTextColor(ContextCompat.getColor(this, R.color.ch_color_gray));
            demo.setTextColor(ContextCompat.getColor(this, R.color.blue_btn));
        } else {
            api.setTextColor(ContextCompat.getColor(this, R.color.blue_btn));
            release.setTextColor(ContextCompat.getColor(this, R.color.ch_color_gray));
            demo.setTextColor(ContextCompat.getColor(this, R.color.ch_color_gray));
        }
    }

    /**
     * In each environment branch, setEnvMode must run before refreshHostSelection, because the
     * recolor reads the mode back from BuildVars.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.eye){
            startActivity(new Intent(this,EyeprotectionActivity.class));
        }else if(id == R.id.agreement_user){
            LoginTool.openUserAgreement(this);
        }else if(id == R.id.agreement_privacy){
            LoginTool.openPrivacyAgreement(this);
        }else if(id == R.id.debug_webview){
        }else if(id == R.id.api){
            BuildVars.setEnvMode(100);
            GardaVexWhiteBoardKit.getInstance().setHostEnv(HostEnums.API);
            refreshHostSelection();
        }else if(id == R.id.release){
            BuildVars.setEnvMode(101);
            GardaVexWhiteBoardKit.getInstance().setHostEnv(HostEnums.RELEASE);
            refreshHostSelection();
        }else if(id == R.id.demo){
            BuildVars.setEnvMode(102);
            GardaVexWhiteBoardKit.getInstance().setHostEnv(HostEnums.DEMO);
            refreshHostSelection();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_setting);

        wbContainer = (RelativeLayout) findViewById(R.id.rel_parent);
        useragreement = (TextView)findViewById(R.id.agreement_user);
        privacyagreement = (TextView)findViewById(R.id.agreement_privacy);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

        TextView eye = (TextView)findViewById(R.id.eye);
        TextView debugwebview = (TextView)findViewById(R.id.debug_webview);

        LinearLayout rlServerSwitch = (LinearLayout) findViewById(R.id.server_switch);
        api = (TextView)findViewById(R.id.api);
        release = (TextView)findViewById(R.id.release);
        demo = (TextView)findViewById(R.id.demo);

        setTitleBar();

        // 初始化titlebar
        titleBar.setTitle(getResources().getString(R.string.setting));
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        // The back arrow only finishes this screen.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        // The debug row and the server switch row are hidden, so their click listeners below
        // cannot fire from the visible UI.
        debugwebview.setVisibility(android.view.View.GONE);

        rlServerSwitch.setVisibility(View.GONE);

        useragreement.setOnClickListener(this);
        privacyagreement.setOnClickListener(this);
        eye.setOnClickListener(this);
        debugwebview.setOnClickListener(this);
        api.setOnClickListener(this);
        release.setOnClickListener(this);
        demo.setOnClickListener(this);
    }

    /**
     * Any key, not just back, closes an attached web view and consumes the event. Nulling the
     * field makes the next X5Test build a fresh view, and without a web view the default key
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(x5WebView!=null){
            wbContainer.removeView(x5WebView);
            x5WebView=null;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
