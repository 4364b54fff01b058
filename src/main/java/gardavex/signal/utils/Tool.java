/*
 * Static helpers. One pulls the third field out of a colon-separated id, one joins a map into a
 * key=value string for logging, and one judges a tablet by the screen's physical diagonal.
 */
package gardavex.signal.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Map;

public class Tool {

    public static String getSourceId(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            // "a:b:c" returns "c", while "a:b" or "a:b:c:d" returns null. split drops trailing
            // empty parts, so "a:b:" also returns null.
            String[] ss = sourceId.split(":");
            if (ss.length == 3) {
                return ss[2];
            }
        }
        return null;
    }

    public static String mapToString(Map<String, Object> params){
        String str = "";
        boolean isFirst = true;
        // Pairs follow the map's iteration order, so {a=1, b=2} may give "a=1&b=2". An empty map
        // gives "".
        for (String key : params.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                str += "&";
            }
            str += key + "=" + params.get(key);
        }
        return str;
    }

    public static boolean isPad(Context mContext) {
        boolean isPad = false;// 是否为平板
        if (mContext == null) {
            return false;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Each side's pixels divided by its dpi gives inches. For example, 1200x1920 at 240 dpi is
        // 5 by 8 inches, a diagonal of sqrt(25+64) ≈ 9.43.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        // Diagonals of 7 inches or more count as a tablet, and a null context always counts as a
        // phone.
        if (screenInches >= 7.0) {
            isPad = true;
        }
        return isPad;
    }

}
