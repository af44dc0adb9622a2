/*
 * Reads and edits one private SharedPreferences file named by PF_NAME, fetched again from the
 * given context on each call. Writes go through the returned Editor, which the caller must apply
 * or commit.
 */
package com.galvanex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: The SDK's one SharedPreferences file
 */
public class SPUtil {
    static final String PF_NAME = "galvanex_sdk";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferenceEdit(Context context) {
        return get(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }
}
