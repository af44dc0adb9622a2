/*
 * Collects an email and a password entered twice, checks them locally, and sends the email and
 * password with a UserBindRequest that reports to UserManager's shared callback listener. The back
 * image routes by login state, the support link appears only when mail support is on, and the
 * hardware back key is ignored, so the back image is the way out.
 */
package com.galvanex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserManager;
import com.galvanex.sdk.ui.toast.ToastUtils;
import com.galvanex.sdk.utils.DataUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;

public class GalvaNexCea extends Activity{
	private TextView email;
	private TextView uppassword;
	private TextView confirmpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtil.layout("qm_layout_cea"));
		initView();
	}

	private void initView() {
		email = (TextView) findViewById(ResUtil.id("email_txt"));
		uppassword = (TextView) findViewById(ResUtil.id("new_pwd_txt"));
		confirmpassword = (TextView) findViewById(ResUtil.id("confirm_new_pwd_txt"));
		// Both password fields keep the default typeface and show their text masked.
		uppassword.setTypeface(Typeface.DEFAULT);
		uppassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmpassword.setTypeface(Typeface.DEFAULT);
		confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
		findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to the account screen when logged in and to GalvaNexMv otherwise.
				// Both paths finish this screen.
				if(SdkManager.getInstance().isLogin()){
					Intent intent = new Intent(GalvaNexCea.this, GalvaNexAl.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(GalvaNexCea.this, GalvaNexMv.class);
					startActivity(intent);
					finish();
				}
			}
		});
		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else {
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexCea.this);
				}
			});
		}

		findViewById(ResUtil.id("bind_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The checks run in this order and stop at the first failure, showing a
						// toast: empty email, email shape, empty password, password mismatch, then
						// empty confirm.
						if (StringUtil.isEmpty(email.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_email_is_empty"));
							return;
						}else if(!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
							ToastUtils.show(ResUtil.string("qm_txt_email_error"));
							return;
						}else if (StringUtil.isEmpty(uppassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_passwrod_is_empty"));
							return;
						}
						else if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_password_not_same_tip"));
							return;
						}else if (StringUtil.isEmpty(confirmpassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_confirm_password_is_empty"));
							return;
						}
						// Both values are read again from the fields at send time, and this screen
						// stays open while UserManager's listener handles the result.
						new RequestsImpl.UserBindRequest(GalvaNexCea.this,UserManager.getInstance().getParamCallbackListener()).execute(email.getText().toString(),uppassword.getText().toString());
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed here as on the account screen; only the back image leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
