/*
 * Toast style anchored bottom centre and lifted by dp2px(100), with its own corners, colours, text
 * size, start and top padding. Every getter not overridden here, such as getXOffset, getZ,
 * getMaxLines and end or bottom padding, is inherited from BaseToastStyle.
 */
package com.galvanex.sdk.ui.toast.style;

import android.content.Context;
import android.view.Gravity;

/**
 * desc   : 支付宝样式 Toast
 */

public class ToastAliPayStyle extends BaseToastStyle {

    public ToastAliPayStyle(Context context) {
        super(context);
    }

    @Override
    public int getGravity() {
        // Gravity flags combine with bitwise OR, so the toast sits at the bottom edge and is
        // centred horizontally.
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getYOffset() {
        return dp2px(100);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(5);
    }

    @Override
    public int getBackgroundColor() {
        return 0xee575757;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(16);
    }

    /**
     * Only start and top padding change here; end and bottom padding keep BaseToastStyle's values.
     */
    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(10);
    }
}
