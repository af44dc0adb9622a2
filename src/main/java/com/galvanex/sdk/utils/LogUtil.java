package com.galvanex.sdk.utils;

import android.util.Log;

/**
 * Description: Log util
 */
public class LogUtil {
    /**
     * Off by default, so every log call stays silent until it is enabled.
     */
    public static boolean logEnable = false;

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void setLogEnable(boolean logEnable) {
        LogUtil.logEnable = logEnable;
    }

    public static void logInfo(String info) {
        // All levels share the tag "GalvaNex".
        if (logEnable) Log.i("GalvaNex", info);
    }

    public static void logDebug(String info) {
        if (logEnable) Log.d("GalvaNex", info);
    }

    public static void logWarn(String info) {
        if (logEnable) Log.w("GalvaNex", info);
    }

    public static void logError(String info) {
        if (logEnable) Log.e("GalvaNex", info);
    }
}
