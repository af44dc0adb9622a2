package com.galvanex.sdk.ui.toast;

import android.app.Application;

import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.ui.toast.style.ToastBlackStyle;

/**
 * desc   : Toast 工具类, black style, built for the game's Application
 */
public final class ToastUtils {

    private static final IToastInterceptor sInterceptor = new ToastInterceptor();
    private static IToastStrategy sStrategy;

    private ToastUtils() {
    }

    /**
     * Empty text is dropped; anything else is shown on the main thread.
     */
    public static synchronized void show(CharSequence text) {
        if (sInterceptor.intercept(null, text)) {
            return;
        }
        if (sStrategy == null) {
            // The strategy is made once; the Toast itself is made on the main thread at the first show.
            Application app = SdkManager.getInstance().appContext.getApplication();
            sStrategy = new ToastStrategy(app, new ToastBlackStyle(app));
        }
        sStrategy.show(text);
    }
}
