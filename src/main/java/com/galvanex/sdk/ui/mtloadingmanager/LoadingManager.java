/*
 * Drives one LoadingDialog from the main looper. show puts the dialog into progress mode with a
 * text, changeText only retitles a dialog that exists, and hide dismisses it. hideSuccess and
 * hideError swap the spinner for an icon and text, then hide after RESULT_DELAY through the
 * main-thread handler. The dialog field is the shared state and is kept after dismissal, so a
 * later show reuses it. Before the first show there is no dialog to act on, yet the hide paths
 * still run a given listener.
 */
package com.galvanex.sdk.ui.mtloadingmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvanex.sdk.utils.ResUtil;

/**
 * ILoadingDialog over one LoadingDialog, made at the first show.
 */
public class LoadingManager implements ILoadingDialog {

    /** How long the success/error icon stays before the dialog closes. */
    private static final long RESULT_DELAY = 1000;

    private final Context context;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread called
     * hideSuccess or hideError.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog dialog;

    public LoadingManager(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        show(ResUtil.getString(context, "qm_txt_loading_tip"));
    }

    @Override
    public void show(String text) {
        if (dialog == null) {
            // Made once, on the first show, from the context given to the constructor.
            dialog = new LoadingDialog(context);
        }
        // Reset to the spinner before setting the text, so a reused dialog still showing a success
        // or error icon goes back to progress mode.
        dialog.showProgress();
        dialog.setText(text);
        // The guard keeps show from being called on a dialog that is already up; show("A") then
        // show("B") only changes the text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void changeText(String text) {
        if (dialog != null) {
            dialog.setText(text);
        }
    }

    @Override
    public void hide(LoadingDialog.OnDialogDismissedListener listener) {
        if (dialog != null) {
            dialog.dismiss(listener);
        } else if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void hideSuccess(String text, LoadingDialog.OnDialogDismissedListener listener) {
        hideWithResult(true, text, listener);
    }

    @Override
    public void hideError(String text, LoadingDialog.OnDialogDismissedListener listener) {
        hideWithResult(false, text, listener);
    }

    /**
     * Shows the icon and text, then hides after RESULT_DELAY.
     */
    private void hideWithResult(boolean success, String text, final LoadingDialog.OnDialogDismissedListener listener) {
        if (dialog != null) {
            dialog.showResult(success);
            dialog.setText(text);
        }
        // Posted even when there is no dialog, so the listener runs after the delay in every case;
        // a show() made within that second is still dismissed when this hide runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(listener);
            }
        }, RESULT_DELAY);
    }
}
