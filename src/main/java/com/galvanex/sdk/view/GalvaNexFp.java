/*
 * The flow spans three handlers that share the email field. Send checks the email, starts a
 * 60-second countdown that locks the send button, and requests a code. Confirm sends the email and
 * typed code and opens GalvaNexRp only on success, and back always goes to GalvaNexLi. The timer
 * field holds the latest countdown so onDestroy can cancel it, and the hardware back key is
 * ignored.
 */
package com.galvanex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.ui.toast.ToastUtils;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;

/**
 * Recovery screen. It sends a code to an email, checks it, then opens GalvaNexRp with the email
 * and reset token.
 */
public class GalvaNexFp extends Activity {
	private TextView email;
	private TextView code;
	private Button sendButton;
	/**
	 * Holds only the most recent countdown; each send that passes the checks replaces the
	 * reference.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtil.layout("qm_layout_fp"));
		initView();
	}

	private void initView() {
		email = (TextView) findViewById(ResUtil.id("email_txt"));
		code = (TextView) findViewById(ResUtil.id("code_txt"));
		sendButton = (Button) findViewById(ResUtil.id("send_button"));

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtil.isEmpty(email.getText().toString())) {
					ToastUtils.show(ResUtil.string("qm_txt_email_is_empty"));
					return;
				}
				else if(!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
					ToastUtils.show(ResUtil.string("qm_txt_email_error"));
					return;
				}else {
					// Counts down 60000 ms in 1000 ms steps. Each tick disables the button and
					// shows the whole seconds left, so 42500 ms left gives (42), and onFinish
					// re-enables the button with its plain label.
					timer = new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							sendButton.setEnabled(false);
							sendButton.setText(ResUtil.string("qm_btn_send") + "(" + millisUntilFinished / 1000 + ")");
						}

						@Override
						public void onFinish() {
							sendButton.setEnabled(true);
							sendButton.setText(ResUtil.string("qm_btn_send"));
						}
					}.start();
				
					// Sent after the timer starts, with only the email and no callback, so this
					// screen does not react to the result.
					new RequestsImpl.UserSendCodeRequest(GalvaNexFp.this).execute(email.getText().toString());
				}
			}
		});

		findViewById(ResUtil.id("confirm_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtil.isEmpty(code.getText().toString())) {
					ToastUtils.show(ResUtil.string("qm_txt_enter_verify_code"));
					return;
				}
				// The email is captured when confirm is tapped, so the callback passes on the same
				// value even if the field changes while the request runs.
				final String mail = email.getText().toString();
				new RequestsImpl.UserConfirmCodeRequest(GalvaNexFp.this,new GalvaNexCallback.ILoginCallBack(){
					@Override
					public void loginSuccess(UserModel user) {
						Intent intent = new Intent(GalvaNexFp.this, GalvaNexRp.class);
						intent.putExtra("mail",mail);
						// The reset token from the returned user goes along as the refreshtoken
						// extra, next to the email as mail.
						intent.putExtra("refreshtoken",user.getResetPwdToken());
						startActivity(intent);
						finish();
					}

					// Error and fail do nothing, so the screen stays as it is for another try.
					@Override
					public void loginError() {

					}

					@Override
					public void loginFail(UserModel user) {

					}
				}).execute(mail,code.getText().toString());
			}
		});
		findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back always returns to GalvaNexLi, whatever the login state.
				Intent intent = new Intent(GalvaNexFp.this, GalvaNexLi.class);
				startActivity(intent);
				finish();
			}
		});

		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else {
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexFp.this);
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// timer is still null if send never passed its checks; cancelling stops ticks from
		// touching the button after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed; the back image, which always goes to GalvaNexLi, is the way
		// out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
