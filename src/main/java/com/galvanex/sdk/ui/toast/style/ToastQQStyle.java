/*
 * Toast style with a fixed z of 0 and its own corners, colours, small text and start and top
 * padding; other getters come from BaseToastStyle.
 */
package com.galvanex.sdk.ui.toast.style;

import android.content.Context;

/**
 * desc   : QQ 样式 Toast
 */

public class ToastQQStyle extends BaseToastStyle {

    public ToastQQStyle(Context context) {
        super(context);
    }

    @Override
    public int getZ() {
        // Returned as a raw 0 rather than through dp2px, replacing whatever z BaseToastStyle
        // supplies.
        return 0;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(4);
    }

    @Override
    public int getBackgroundColor() {
        return 0xff333333;
    }

    @Override
    public int getTextColor() {
        return 0xffe3e3e3;
    }

    @Override
    public float getTextSize() {
        return sp2px(12);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(14);
    }
}
