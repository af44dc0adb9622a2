/*
 * Login screen: takes an email and password, checks them locally and passes them to a login
 * request whose outcome goes to the listener held by UserManager rather than back to this
 * activity. The back arrow opens GalvaNexMv and the forgot-password link opens GalvaNexFp, each
 * finishing this activity so it is not left beneath the next one. The support link appears only
 * when SdkManager reports mail support enabled, and the hardware back key is swallowed, so these
 * links are the only way out.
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

public class GalvaNexLi extends Activity {

    private TextView email;
    private TextView password;
 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.layout("qm_layout_li"));
		initView();
    }
    
    private void initView(){

		email = (TextView) findViewById(ResUtil.id("email_txt"));
		password = (TextView) findViewById(ResUtil.id("password_txt"));
		// Resetting the typeface keeps the masked text in the default font, whatever the layout's
		// input type chose.
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
		findViewById(ResUtil.id("back_img")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalvaNexLi.this,GalvaNexMv.class);
				startActivity(intent);
				finish();
			}
		});
		if(!SdkManager.getInstance().isSupportMailEnable()){
			findViewById(ResUtil.id("support_txt")).setVisibility(View.GONE);
		}else{
			findViewById(ResUtil.id("support_txt")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DataUtil.sendEmail(GalvaNexLi.this);
				}
			});
		}
		findViewById(ResUtil.id("forgot_pwd_txt")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalvaNexLi.this,GalvaNexFp.class);
				startActivity(intent);
				finish();
			}
		});
		findViewById(ResUtil.id("login_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure with a single toast: empty email, then
				// malformed email, then empty password; nothing is sent until all pass.
				if(StringUtil.isEmpty(email.getText().toString())) {
					ToastUtils.show(ResUtil.string("qm_txt_email_is_empty"));
					return;
				}
				if(!email.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
					ToastUtils.show(ResUtil.string("qm_txt_email_error"));
					return;
				}
				if(StringUtil.isEmpty(password.getText().toString())) {
					ToastUtils.show(ResUtil.string("qm_txt_passwrod_is_empty"));
					return;
				}
				// Email then password are positional arguments; here the password only has to be
				// non-empty, not meet the letters-and-digits rule used at sign-up.
				new RequestsImpl.UserLoginRequest(GalvaNexLi.this, UserManager.getInstance().getParamCallbackListener())
						.execute(email.getText().toString(),
								password.getText().toString());
			}
		});
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Disable the return key
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
