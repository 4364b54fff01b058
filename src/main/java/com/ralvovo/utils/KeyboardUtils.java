/*
 * Wraps the input method service to hide, show or toggle the soft keyboard and to judge whether it
 * is showing. The first methods need a view only for its context and window token.
 * isKeyboardShowing also reads the navigation bar height from the ScreenUtils singleton, so that
 * singleton's activity should be set first.
 */
package com.ralvovo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * The view only supplies the context for the service; no window token is passed.
     */
    public static void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * Returns without acting for non-Activity contexts and for activities with no focused view;
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown forced.
     */
    public static void hideKeyboardForActivity(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService == null) {
            return;
        }
        systemService.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isKeyboardShowing(Activity activity) {
        int rootHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: decor height 2400, visible bottom 1500 and navigation bar 0 give 900, so true;
        // any non-zero remainder, even a negative one, counts as showing.
        int diff = rootHeight - rect.bottom - ScreenUtils.getInstance().getNavigationBarHeight();
        return diff != 0;
    }
}
