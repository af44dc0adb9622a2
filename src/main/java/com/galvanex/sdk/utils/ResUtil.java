/*
 * Every lookup ends in getIdentifier with a type ("string", "drawable", "layout" or "id"),
 * searched only in context.getPackageName(), so the SDK's resources are found as part of the host
 * app's package. A name that isn't found gives 0. For strings that 0 goes on to getString, which
 * throws Resources.NotFoundException.
 */
package com.galvanex.sdk.utils;

import android.content.Context;

import com.galvanex.sdk.manager.SdkManager;

/**
 * Description: Resources looked up by name in the app's package. The forms without a Context use
 * SdkManager's appContext.
 */
public class ResUtil {
    public static int id(String name) {
        return getId(SdkManager.getInstance().appContext, name);
    }

    public static int layout(String name) {
        return getLayoutId(SdkManager.getInstance().appContext, name);
    }

    public static int drawable(String name) {
        return getDrawableId(SdkManager.getInstance().appContext, name);
    }

    public static String string(String name) {
        return string(SdkManager.getInstance().appContext, name);
    }

    public static String string(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static String getString(Context context, String name) {
        return string(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int dps(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
