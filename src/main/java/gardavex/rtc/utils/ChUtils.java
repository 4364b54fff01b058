package gardavex.rtc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ChUtils extends ChObject {

	/**
	 * The application's label as shown in the launcher. Used only for logging, so any failure
	 * gives an empty string.
	 */
	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
			return (label != null) ? label.toString() : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return (context != null) ? context.getPackageName() : "";
	}
}
