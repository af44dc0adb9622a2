/*
 * Hook that inspects a Toast and its text and returns a boolean verdict.
 */
package com.galvanex.sdk.ui.toast;

import android.widget.Toast;

/**
 * desc   : Toast 拦截器接口
 */
public interface IToastInterceptor {

    boolean intercept(Toast toast, CharSequence text);
}
