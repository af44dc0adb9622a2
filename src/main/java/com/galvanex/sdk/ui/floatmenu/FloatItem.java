package com.galvanex.sdk.ui.floatmenu;

import android.graphics.Bitmap;

/**
 * One entry of the float menu. dotNum other than "0" (and not empty) shows a red dot.
 */
public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String dotNum = "0";

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
