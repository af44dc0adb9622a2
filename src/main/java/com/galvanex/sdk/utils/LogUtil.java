/*
 * Gates android.util.Log calls: every level writes under SdkConstant.TAG and only while the static
 * logEnable flag, false by default, is true.
 */
package com.galvanex.sdk.utils;

import android.util.Log;

import com.galvanex.sdk.data.SdkConstant;

/**
 * Description: Log util
 */
public class LogUtil {
    /**
     * Public and static, so it can be changed directly or through setLogEnable, with the same
     * effect.
     */
    public static boolean logEnable = false;

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void setLogEnable(boolean logEnable) {
        LogUtil.logEnable = logEnable;
    }

    public static void logInfo(String info) {
        // All levels share SdkConstant.TAG.
        if (logEnable) Log.i(SdkConstant.TAG, info);
    }

    public static void logDebug(String info) {
        if (logEnable) Log.d(SdkConstant.TAG, info);
    }

    public static void logWarn(String info) {
        if (logEnable) Log.w(SdkConstant.TAG, info);
    }

    public static void logError(String info) {
        // Errors are gated too, so with logging off even DataUtil's email failure message is
        // dropped.
        if (logEnable) Log.e(SdkConstant.TAG, info);
    }
}
