/*
 * Base class giving a shared log TAG and four level-specific log helpers that prefix each message
 * with level, SDK version, a ChTime timestamp, thread id and the caller's file, method and line.
 * The helpers must call getLogStackTrace directly, since it finds the caller by a fixed frame
 * offset.
 */
package gardavex.rtc.utils;

import android.util.Log;

import gardavex.rtc.RtcEngine;

public class ChObject {
	public static final String TAG = "GardaVex";

	public static void CHLOG_D(final String message){
		Log.d(TAG, "[D][" + getLogVersion() + "][" + ChTime.getFormattedTimeString() + "][" + android.os.Process.myTid() + "][x]" + getLogStackTrace() + message);
	}
	public static void CHLOG_E(final String message){
		Log.e(TAG, "[E][" + getLogVersion() + "][" + ChTime.getFormattedTimeString() + "][" + android.os.Process.myTid() + "][x]" + getLogStackTrace() + message);
	}
	public static void CHLOG_I(final String message){
		Log.i(TAG, "[I][" + getLogVersion() + "][" + ChTime.getFormattedTimeString() + "][" + android.os.Process.myTid() + "][x]" + getLogStackTrace() + message);
	}
	public static void CHLOG_W(final String message){
		Log.w(TAG, "[W][" + getLogVersion() + "][" + ChTime.getFormattedTimeString() + "][" + android.os.Process.myTid() + "][x]" + getLogStackTrace() + message);
	}

	// Two frames above this method is the code that called the CHLOG_* helper.
	public static String getLogStackTrace() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		for (int i = 0; i < sts.length; i++) {
			if (sts[i].getMethodName().equals("getLogStackTrace")) {
				// The location is right-aligned in a 50-character field so messages line up; an
				// empty string is returned if the frame is not found.
				return String.format(" %50s: ", sts[i+2].getFileName() + "[" + sts[i+2].getMethodName() + "(" + sts[i+2].getLineNumber() + ")]");
			}
		}

		return "";
	}

	public static String getLogVersion(){
		try{
			// Any Exception from the version lookup falls back to UNKVER, so a failed lookup does
			// not stop the log line.
			return RtcEngine.getSdkVersion();
		}catch(Exception e){
		}

		return "UNKVER";
	}

}
