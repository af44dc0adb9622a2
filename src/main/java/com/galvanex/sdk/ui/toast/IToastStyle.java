/*
 * Describes a toast's look as plain values: gravity, offsets, z value, padding per side, corner
 * radius, colours, text size and line limit.
 */
package com.galvanex.sdk.ui.toast;

/**
 * desc   : Toast 样式接口
 */
public interface IToastStyle {

    int getGravity();

    int getXOffset();

    int getYOffset();

    int getZ();

    int getPaddingStart();

    int getPaddingTop();

    int getPaddingEnd();

    int getPaddingBottom();

    int getCornerRadius();

    int getBackgroundColor();

    int getTextColor();

    float getTextSize();

    int getMaxLines();

}
