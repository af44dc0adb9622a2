package com.galvanex.sdk.ui.mtloadingmanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvanex.sdk.utils.ResUtil;

/**
 * Loading dialog on layout qm_layout_loading: a progress bar or a success/error icon above a text.
 */
public class LoadingDialog extends Dialog {

    public interface OnDialogDismissedListener {
        void onDialogDismissed();
    }

    private final ProgressBar progressBar;
    private final ImageView picView;
    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(context, "qm_layout_loading"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) findViewById(ResUtil.getId(context, "loading_progressbar"));
        picView = (ImageView) findViewById(ResUtil.getId(context, "loading_pic_success"));
        textView = (TextView) findViewById(ResUtil.getId(context, "loading_textView"));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Spinning progress, no icon.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        picView.setVisibility(View.GONE);
    }

    /**
     * The success (true) or error (false) icon in place of the progress bar.
     */
    public void showResult(boolean success) {
        progressBar.setVisibility(View.GONE);
        picView.setImageResource(ResUtil.getDrawableId(getContext(), success ? "qm_icon_success" : "qm_icon_error"));
        picView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the dialog if it is showing, then calls the listener if there is one.
     */
    public void dismiss(OnDialogDismissedListener listener) {
        if (isShowing()) {
            dismiss();
        }
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }
}
