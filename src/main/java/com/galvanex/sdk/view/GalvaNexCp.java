/*
 * Changes the current password. The old, new and confirm fields are checked locally, then
 * UserModifyPasswordRequest runs with the old and new values and reports to UserManager's shared
 * callback listener. The back image goes to GalvaNexAl or GalvaNexMv depending on login, the
 * support link shows only when mail support is on, and the hardware back key is ignored.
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

public class GalvaNexCp extends Activity {
	private TextView originalpassword;
	private TextView upnewpassword;
	private TextView confirmnewpassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtil.layout("qm_layout_cp"));
		initView();
	}

	private void initView() {
		//当前密码
		originalpassword = (TextView) findViewById(ResUtil.id("old_pwd_txt"));
		// Each of the three password fields gets the default typeface and masked text.
		originalpassword.setTypeface(Typeface.DEFAULT);
		originalpassword.setTransformationMethod(new PasswordTransformationMethod());
		//新密码
		upnewpassword =(TextView) findViewById(ResUtil.id("new_pwd_txt"));
		upnewpassword.setTypeface(Typeface.DEFAULT);
		upnewpassword.setTransformationMethod(new PasswordTransformationMethod());
		//确认密码
		confirmnewpassword = (TextView) findViewById(ResUtil.id("confirm_new_pwd_txt"));
		confirmnewpassword.setTypeface(Typeface.DEFAULT);
		confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());

		//重置密码点击事件
		findViewById(ResUtil.id("ret_pwd_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The checks stop at the first failure with a toast, in this order: empty
						// old password, empty new password, new password format, mismatch, then
						// empty confirm.
						if (StringUtil.isEmpty(originalpassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_old_password_is_empty"));
							return;
						}else if (StringUtil.isEmpty(upnewpassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_new_password_is_empty"));
							return;
						}else if (!upnewpassword.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
							ToastUtils.show(ResUtil.string("qm_txt_password_tip"));
							return;
						}else if (!upnewpassword.getText().toString().equals(confirmnewpassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_password_not_same_tip"));
							return;
						}else if (StringUtil.isEmpty(confirmnewpassword.getText().toString())) {
							ToastUtils.show(ResUtil.string("qm_txt_confirm_password_is_empty"));
							return;
						}

						// The screen stays open after sending, and what follows is left to the
						// callback listener.
						new RequestsImpl.UserModifyPasswordRequest(GalvaNexCp.this,UserManager.getInstance().getParamCallbackListener()).execute(originalpassword.getText().toString(),upnewpassword.getText().toString());
					}
				});

		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else{
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexCp.this);
				}
			});
		}

		findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to the account screen when logged in, otherwise to GalvaNexMv.
				if (SdkManager.getInstance().isLogin()) {
					Intent intent = new Intent(GalvaNexCp.this, GalvaNexAl.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(GalvaNexCp.this, GalvaNexMv.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed; the back image is the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
