package com.galvanex.sdk.ui.toast.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.galvanex.sdk.ui.toast.IToastStyle;

/**
 * desc   : 默认样式 Toast, the defaults the other styles build on; each style sets its own padding,
 * corners, colours and text size
 */
public abstract class BaseToastStyle implements IToastStyle {

    private final Context mContext;

    public BaseToastStyle(Context context) {
        mContext = context;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getZ() {
        return dp2px(30);
    }

    /**
     * End and bottom padding mirror start and top, so a style sets only those two.
     */
    @Override
    public int getPaddingEnd() {
        return getPaddingStart();
    }

    @Override
    public int getPaddingBottom() {
        return getPaddingTop();
    }

    @Override
    public int getMaxLines() {
        return 5;
    }

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    protected int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                mContext.getResources().getDisplayMetrics());
    }
}
