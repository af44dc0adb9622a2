/*
 * Reads device and app facts: the package name, the app's versionName, the ANDROID_ID setting, and
 * a User-Agent line. That line joins them with the SDK build, the Android release, the brand and
 * the model.
 */
package com.galvanex.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galvanex.sdk.data.SdkConstant;

/**
 * Description: Device util
 */
public class DeviceUtil {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * versionName of the app, or "" when the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * One line, e.g. "GalvaNexSdk/1.0.0 (com.galvanex.hoachi2; 1.0.0; Android 15; google/Pixel)".
     */
    public static String getUserAgent(Context context) {
        // getVersion falls back to "", so a package that can't be read gives "(pkg; ; Android …)"
        // rather than an exception.
        return "GalvaNexSdk/" + SdkConstant.SDK_BUILD + " (" + getPackageName(context) + "; " + getVersion(context)
                + "; Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + "/" + Build.MODEL + ")";
    }
}
