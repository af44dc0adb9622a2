/*
 * Contract for making, binding, showing and cancelling a Toast, plus two duration constants.
 */
package com.galvanex.sdk.ui.toast;

import android.app.Application;
import android.widget.Toast;

/**
 * desc   : Toast 策略类接口
 */
public interface IToastStrategy {

    /**
     * Interface constants, so implicitly public static final and shared by every strategy.
     */
    int SHORT_DURATION_TIMEOUT = 2000;
    int LONG_DURATION_TIMEOUT = 3500;

    void bind(Toast toast);

    Toast create(Application app);

    void show(CharSequence text);

    void cancel();
}
