/*
 * Static wrappers around Android's Log that write info, debug or error messages, under my_tag or a
 * caller's tag, only while isDebug is true.
 */
package com.qx.gamingroom.keymap;

import android.util.Log;

import com.qx.gamingroom.AppConstants;

public class DebugLog {
	
	/**
	 * Starts from AppConstants.DEBUG but is public and writable at runtime.
	 */
	public static boolean isDebug = AppConstants.DEBUG;
	
	public static void logInfoTagged(String tag,String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
	
	public static void logInfo(String msg) {
		if (isDebug) {
			Log.i("my_tag", msg);
		}
	}
	
	public static void logDebug(String msg) {
		if (isDebug) {
			Log.d("my_tag", msg);
		}
	}
	
	public static void logError(String msg) {
		if (isDebug) {
			Log.e("my_tag", msg);
		}
	}

}
