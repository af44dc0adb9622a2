/*
 * Shows text in a single reused Toast whose view is a TextView built from an IToastStyle. show
 * posts to the main looper, and there the Toast is made and bound on first use, gets the new text,
 * and gets a duration chosen by text length. create only builds a Toast, and bind stores it in
 * mToast, which show and cancel share. cancel acts on the current Toast from the calling thread,
 * without posting.
 */
package com.galvanex.sdk.ui.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * desc   : Toast 默认策略, one Toast whose view is a TextView styled by an IToastStyle
 */
public class ToastStrategy implements IToastStrategy {

    /** Text longer than this stays up for LENGTH_LONG. */
    private static final int LONG_TEXT_LENGTH = 20;

    /**
     * All showing goes through this main-looper handler, so the Toast is created and changed on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Application mApplication;
    private final IToastStyle mStyle;
    private Toast mToast;

    public ToastStrategy(Application application, IToastStyle style) {
        mApplication = application;
        mStyle = style;
    }

    @Override
    public void bind(Toast toast) {
        mToast = toast;
    }

    @Override
    public Toast create(Application app) {
        TextView textView = new TextView(app);
        // The style's padding and text size are already pixels; COMPLEX_UNIT_PX below keeps the
        // text size from being scaled a second time.
        textView.setPaddingRelative(mStyle.getPaddingStart(), mStyle.getPaddingTop(),
                mStyle.getPaddingEnd(), mStyle.getPaddingBottom());
        GradientDrawable background = new GradientDrawable();
        background.setColor(mStyle.getBackgroundColor());
        background.setCornerRadius(mStyle.getCornerRadius());
        textView.setBackground(background);
        textView.setTextColor(mStyle.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStyle.getTextSize());
        textView.setMaxLines(mStyle.getMaxLines());
        textView.setZ(mStyle.getZ());

        // show later casts getView() back to TextView, so the view set here must stay a TextView.
        Toast toast = new Toast(app);
        toast.setView(textView);
        toast.setGravity(mStyle.getGravity(), mStyle.getXOffset(), mStyle.getYOffset());
        return toast;
    }

    @Override
    public void show(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    bind(create(mApplication));
                }
                ((TextView) mToast.getView()).setText(text);
                // Length is counted in chars: 20 chars gives LENGTH_SHORT, 21 gives LENGTH_LONG.
                mToast.setDuration(text.length() > LONG_TEXT_LENGTH ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    @Override
    public void cancel() {
        // Only a Toast that is already bound is cancelled; a show already posted to the handler
        // still runs afterwards.
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
