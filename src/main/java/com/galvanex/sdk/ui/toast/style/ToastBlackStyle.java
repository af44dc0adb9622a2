/*
 * Dark toast style that overrides corners, colours, text size, start and top padding, and inherits
 * the rest from BaseToastStyle.
 */
package com.galvanex.sdk.ui.toast.style;

import android.content.Context;

/**
 * desc   : 黑色样式 Toast
 */
public class ToastBlackStyle extends BaseToastStyle {

    public ToastBlackStyle(Context context) {
        super(context);
    }

    /**
     * ToastWhiteStyle extends this class, so changes to radius, text size or padding here also
     * change the white style.
     */
    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public int getBackgroundColor() {
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        return 0xeeffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(14);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(24);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(16);
    }
}
