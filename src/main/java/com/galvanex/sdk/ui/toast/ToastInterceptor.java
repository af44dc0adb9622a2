/*
 * Interceptor returning true for null or empty text; whitespace-only text like " " returns false.
 */
package com.galvanex.sdk.ui.toast;

import android.widget.Toast;

/**
 * desc   : 空白 Toast 拦截器
 */
public class ToastInterceptor implements IToastInterceptor {

    @Override
    public boolean intercept(Toast toast, CharSequence text) {
        return text == null || "".equals(text.toString());
    }
}
