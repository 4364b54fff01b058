/*
 * Fragment counterpart of the activity's immersive-bar setup: applyImmersiveBar does the same
 * API-level switch, but on the host activity's window.
 */
package com.beltemex.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daldatia.utils.VersionUtil;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.R;
import com.quabetra.utils.Tools;

public abstract class BaseFragment extends Fragment {
    public BaseFragment() {
    }

    public void applyImmersiveBar(TitleBar titleBar) {
        Activity activity = this.getActivity();
        // A detached fragment has no window, so the method returns without touching the title bar
        // either; call it only once the fragment is attached, as from onCreateView.
        if (activity == null) {
            return;
        }
        int bgColor = activity.getResources().getColor(R.color.pages_bg_color);
        boolean isImmersive = false;
        if (VersionUtil.isAtLeastKitKat() && !VersionUtil.isAtLeastLollipop()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            isImmersive = true;
        } else {
            if (VersionUtil.isAtLeastLollipop()) {
                isImmersive = true;

                Window window = activity.getWindow();
                // Clearing the translucent flags lets setStatusBarColor below apply; dark status
                // icons are picked when the page background is light.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Light backgrounds need dark status bar icons
                if (Tools.isLightColor(bgColor)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.wangxiao_bg));

            }
        }
        // Below KitKat isImmersive stays false, and only the background color is applied.
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(bgColor);
    }
}
