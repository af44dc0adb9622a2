/*
 * Reuses ToastBlackStyle's radius, text size and padding, replacing only the background and text
 * colours.
 */
package com.galvanex.sdk.ui.toast.style;

import android.content.Context;

/**
 * desc   : 白色样式 Toast
 */
public class ToastWhiteStyle extends ToastBlackStyle {

    public ToastWhiteStyle(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return 0xffeaeaea;
    }

    @Override
    public int getTextColor() {
        return 0xbb000000;
    }
}
