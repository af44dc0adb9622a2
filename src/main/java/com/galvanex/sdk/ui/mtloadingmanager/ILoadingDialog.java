/*
 * Contract for a loading dialog: show it with default or given text, change that text while shown,
 * then close it plainly, with success or with error, passing a listener for the dismissal.
 */
package com.galvanex.sdk.ui.mtloadingmanager;

public interface ILoadingDialog {

	/**
	 * 显示dialog（默认弹出窗提示内容）
	 */
	void show();

	/**
	 * dialog显示语
	 */
	void show(String text);

	/**
	 * 改变loading显示的文本
	 */
	public void changeText(final String text);

	/**
	 * 隐藏dialog
	 */
	void hide(LoadingDialog.OnDialogDismissedListener listener);

	/**
	 * 成功状态关闭
	 */
	void hideSuccess(final String text, final LoadingDialog.OnDialogDismissedListener listener);

	/**
	 * 失败状态关闭
	 */
	void hideError(String text, final LoadingDialog.OnDialogDismissedListener listener);

}
