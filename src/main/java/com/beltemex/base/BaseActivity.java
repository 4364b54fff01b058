/*
 * Base activity that sets up an immersive status bar behind a TitleBar and registers every created
 * activity with AppManager. applyImmersiveBar picks one of two window setups by API level and then
 * tells the title bar whether content now runs under the status bar.
 */
package com.beltemex.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daldatia.utils.VersionUtil;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.R;
import com.quabetra.utils.Tools;
import com.beltemex.utils.AppManager;

public class BaseActivity extends AppCompatActivity {
    public void applyImmersiveBar(TitleBar titleBar) {
        int bgColor = this.getResources().getColor(R.color.pages_bg_color);
        boolean isImmersive = false;
        // Only KitKat-level devices below Lollipop take this branch; the translucent flag makes
        // the layout extend beneath the status bar.
        if (VersionUtil.isAtLeastKitKat() && !VersionUtil.isAtLeastLollipop()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            isImmersive = true;
        } else {
            if (VersionUtil.isAtLeastLollipop()) {
                isImmersive = true;

                Window window = this.getWindow();
                // Translucent flags are cleared so that setStatusBarColor below takes effect,
                // while the layout-fullscreen flags still place content under the bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Light backgrounds need dark status bar icons
                if (Tools.isLightColor(bgColor)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.wangxiao_bg));

            }
        }
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(bgColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating the activity; it then finishes itself
        // at once, yet still registers with AppManager below.
        if (savedInstanceState != null) {
            this.finish();
        }
        AppManager.getInstance().addActivity(this);
    }
}
